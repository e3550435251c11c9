/*
 * Runs as a sticky background service that brings up a lock screen while the vehicle is moving and
 * pulls driving rules from a SOAP web service. onStartCommand reads the device id and starts a
 * one-second lock check. It then schedules three jobs: one that copies restricted spots into a
 * local SQLite table, one that parses driving limits into the "totaljrm" preferences every two
 * minutes, and one that caches run and continuous time. The limits job stores refresh rates in
 * preferences, and the spots and runtime jobs reschedule themselves when those rates change. All
 * jobs, and the lock branch of the check, act only when Gridmenu.points has eight entries and the
 * eighth does not contain "NA".
 */
package com.telnenex.driverapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Static fields are shared with other classes. instance and context are set on each start, and
 * every job identifies the phone by the static deviceid.
 */
public class SaveMyAppsService extends Service {
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    Context context;
    public static SaveMyAppsService instance = null;
    public static boolean app_allow = true;
    /**
     * blocked turns true on the first tick that shows the lock screen and false in every unlock
     * branch, so "Mobile Locked" is logged once per lock, not once per second.
     */
    public static boolean blocked = false, allow = true;
    /**
     * Used only from the single lock-check thread, which releases it at the start of each tick and
     * may acquire a new one at the end.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * The "totaljrm" preferences: the limits job writes them, and the spots and runtime jobs read
     * their refresh rates from them.
     */
    private SharedPreferences pref;
    /**
     * Six entries. Index 1 is parsed as a float speed and index 3 is checked for "1". They start
     * as "0", which matches no server setting, until AlarmReceiver stores the first reply.
     */
    public static String[] vehicle_speed = {"0", "0", "0", "0", "0", "0"};
    private ScheduledExecutorService scheduledExecutorServiceForJRMspots;
    private ScheduledExecutorService scheduledExecutorServiceForRuntime;
    /**
     * The futures are kept so that a rate change can cancel the old schedule before a new one
     * starts.
     */
    private ScheduledFuture<?> futureTaskForJRMspots;
    private ScheduledFuture<?> futureTaskForRuntime;
    private Runnable taskForJRMspots;
    private Runnable taskForRuntime;

    //JRMSpotsRefreshRate is Number of seconds to update JRM spots in background
    //It will be invoked every one month
    int JRMSpotsRefreshRate = 2592000;

    //runtimeRefreshRate is Number of seconds to update runtime and continuous run time in background
    //default refresh rate is invoked every 10 mins
    int runtimeRefreshRate = 600;

    /**
     * Static, so the telephony lookup runs once per process and later starts reuse the value; it
     * is sent as the IMEI parameter of every web call.
     */
    static String deviceid;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only the first start asks TelephonyManager, and the id is copied into LockScreenActivity
        // so both classes use the same value.
        if (deviceid == null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceid = telephonyManager.getDeviceId();
            LockScreenActivity.deviceid = deviceid;
        }

        // The per-second lock check and isNetworkAvailable use context, so it is set first.
        instance = this;
        context = getApplicationContext();
        scheduleMethod();

        // The lock check never reads pref, so it can start before pref is assigned; the three jobs
        // below do read it.
        pref = getApplicationContext().getSharedPreferences("totaljrm", 0);

        scheduledExecutorServiceForJRMspots = Executors.newScheduledThreadPool(5);
        taskForJRMspots = new Runnable() {
            @Override
            public void run() {
                // Each run has its own database: a run started at once by a reschedule must not
                // share it with the run that is still closing it.
                SQLiteDatabase db = null;
                try {
                    // If this gate fails the run does nothing, db stays null and nothing needs
                    // closing.
                    if (Gridmenu.points != null && Gridmenu.points.length == 8 && !Gridmenu.points[7].contains("NA")) {

                        db = openOrCreateDatabase("totaljrmdb", MODE_PRIVATE, null);
                        db.execSQL("CREATE TABLE IF NOT EXISTS jrmspots(minlat DECIMAL(9,6),maxlat DECIMAL(9,6),minlng DECIMAL(9,6),maxlng DECIMAL(9,6),type VARCHAR);");

                        // A reply is made of records separated by "|", each holding fields
                        // separated by "#" in the order minlat, maxlat, minlng, maxlng, type, for
                        // example "1.5#1.6#2.5#2.6#A|…".
                        String jrmspots = GetjrmSpots(deviceid);
                        // A reply with no "#" counts as no data: the table is left as it is, and
                        // the refresh rate drops to one day.
                        if (jrmspots.contains("#")) {

                            String jrmspotsarray[] = jrmspots.split("\\|");
                            String query = "INSERT INTO jrmspots(minlat ,maxlat ,minlng ,maxlng ,type) VALUES (?,?,?,?,?);";
                            List<String[]> rows = new ArrayList<>();
                            for (int i = 0; i < jrmspotsarray.length; i++) {
                                String jrmspotsInnerArray[] = jrmspotsarray[i].split("\\#");
                                // Fields after the fifth are ignored; a record with fewer than
                                // five throws ArrayIndexOutOfBoundsException, which the catch
                                // below handles before any row is written.
                                rows.add(new String[]{jrmspotsInnerArray[0], jrmspotsInnerArray[1], jrmspotsInnerArray[2], jrmspotsInnerArray[3], jrmspotsInnerArray[4]});
                            }

                            // The table is cleared only after every row has parsed, so a malformed
                            // reply keeps the previous spots. Clearing and filling are one
                            // transaction, so a run started at once by a reschedule replaces this
                            // run's spots instead of adding to them.
                            db.beginTransaction();
                            try {
                                db.delete("jrmspots", null, null);
                                // Server values are bound as parameters, not concatenated into the SQL
                                for (String[] row : rows)
                                    db.execSQL(query, row);
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }

                            // The preference value comes from field 8 of the limits reply.
                            // Rescheduling with delay 0 starts a new run at once, which fetches
                            // the spots again at the new rate.
                            if (JRMSpotsRefreshRate != pref.getInt("JRMSpotsRefreshRate", JRMSpotsRefreshRate)) {
                                JRMSpotsRefreshRate = pref.getInt("JRMSpotsRefreshRate", JRMSpotsRefreshRate);
                                //Number of seconds to update JRM spots in background
                                if (JRMSpotsRefreshRate > 0) {
                                    if (futureTaskForJRMspots != null)
                                        futureTaskForJRMspots.cancel(true);
                                    futureTaskForJRMspots = scheduledExecutorServiceForJRMspots.scheduleAtFixedRate(taskForJRMspots, 0, JRMSpotsRefreshRate, TimeUnit.SECONDS);
                                }
                            }
                        } else {
                            // 60 * 24 * 60 = 86400 seconds, one day. Once the rate is one day,
                            // later replies without "#" do not reschedule.
                            if (JRMSpotsRefreshRate != 60 * 24 * 60) {
                                JRMSpotsRefreshRate = 60 * 24 * 60;
                                //Number of seconds to update JRM spots in background
                                if (JRMSpotsRefreshRate > 0) {
                                    if (futureTaskForJRMspots != null)
                                        futureTaskForJRMspots.cancel(true);
                                    futureTaskForJRMspots = scheduledExecutorServiceForJRMspots.scheduleAtFixedRate(taskForJRMspots, 0, JRMSpotsRefreshRate, TimeUnit.SECONDS);
                                }
                            }
                        }

                        // Closes on the success path; the catch closes the database when any step
                        // above throws.
                        db.close();
                    }
                } catch (Exception e) {
                    if (db != null)
                        db.close();
                    e.printStackTrace();
                }
            }
        };

        //Number of seconds to update JRM spots in background
        if (JRMSpotsRefreshRate > 0) {
            if (futureTaskForJRMspots != null)
                futureTaskForJRMspots.cancel(true);
            // First schedule at the default 2592000 seconds (30 days), with delay 0 so the first
            // fetch happens at start.
            futureTaskForJRMspots = scheduledExecutorServiceForJRMspots.scheduleAtFixedRate(taskForJRMspots, 0, JRMSpotsRefreshRate, TimeUnit.SECONDS);
        }

        // Not kept in a field. Every 120 seconds it starts a new Thread for the web call, so a
        // slow call does not hold up the next tick, and two calls can run at once.
        ScheduledExecutorService scheduledExecutorServiceForLimits = Executors.newScheduledThreadPool(5);
        scheduledExecutorServiceForLimits.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            if (Gridmenu.points != null && Gridmenu.points.length == 8 && !Gridmenu.points[7].contains("NA")) {

                                // The reply needs at least fifteen "#" fields. Time fields split
                                // on spaces, the first token ending in "h" (hours) and the third
                                // ending in "min" (minutes); night times start with "h:mm".
                                String strCheck = GetLimitations(deviceid);
                                SharedPreferences.Editor editor = pref.edit();
                                if (strCheck.contains("#")) {
                                    String[] limitArr = strCheck.split("#");
                                    String arr[] = limitArr[0].split(" ");
                                    int hour = Integer.parseInt(arr[0].split("h")[0]);
                                    int min = Integer.parseInt(arr[2].split("min")[0]);
                                    // Takes 30 minutes off the day limit, borrowing an hour when
                                    // needed: "8h x 15min" gives 7 hours 45 minutes, "8h x 40min"
                                    // gives 8 hours 10 minutes.
                                    if (min >= 30) {
                                        min -= 30;
                                    } else {
                                        hour--;
                                        min += 60;
                                        min -= 30;
                                    }
                                    editor.putInt("dayHr", hour);
                                    editor.putInt("dayMin", min);

                                    arr = limitArr[5].split(" ");
                                    editor.putInt("tripHr", Integer.parseInt(arr[0].split("h")[0]));
                                    editor.putInt("tripMin", Integer.parseInt(arr[2].split("min")[0]));

                                    // nightStart adds 12 to the hour and stores HHMM, so "9:30"
                                    // becomes 2130. nightEnd at 186 adds nothing, so "5:00"
                                    // becomes 500.
                                    arr = limitArr[1].split(" ")[0].split(":");
                                    editor.putInt("nightStart", (12 + Integer.parseInt(arr[0])) * 100 + Integer.parseInt(arr[1]));

                                    arr = limitArr[2].split(" ")[0].split(":");
                                    editor.putInt("nightEnd", (Integer.parseInt(arr[0])) * 100 + Integer.parseInt(arr[1]));

                                    // minDrive keeps only the hours of field 3; maxDrive reads the
                                    // hours of field 5, the same field as tripHr.
                                    editor.putInt("minDrive", Integer.parseInt(limitArr[3].split(" ")[0].split("h")[0]));
                                    editor.putInt("maxDrive", Integer.parseInt(limitArr[5].split(" ")[0].split("h")[0]));

                                    arr = limitArr[4].split(" ");
                                    int restMinutes = 0;

                                    // The hours count only when positive. Minutes are rounded down
                                    // to a multiple of ten: "1h x 25min" gives 60 + 20 = 80
                                    // minutes.
                                    if (Integer.valueOf(arr[0].split("h")[0]) > 0)
                                        restMinutes = Integer.valueOf(arr[0].split("h")[0]) * 60;

                                    restMinutes += Integer.valueOf(arr[2].split("min")[0]) - Integer.valueOf(arr[2].split("min")[0]) % 10;

                                    editor.putInt("minRest", restMinutes);

                                    arr = limitArr[6].split(" ");
                                    restMinutes = 0;

                                    if (Integer.valueOf(arr[0].split("h")[0]) > 0)
                                        restMinutes = Integer.valueOf(arr[0].split("h")[0]) * 60;

                                    restMinutes += Integer.valueOf(arr[2].split("min")[0]) - Integer.valueOf(arr[2].split("min")[0]) % 10;

                                    editor.putInt("maxRest", restMinutes);

                                    // Fields 7 to 13 must be plain integers. Any parse failure up
                                    // to here throws before apply, so nothing from that reply is
                                    // saved.
                                    editor.putInt("maxSpeed", Integer.parseInt(limitArr[7]));
                                    editor.putInt("JRMSpotsRefreshRate", Integer.parseInt(limitArr[8]));
                                    editor.putInt("runtimeRefreshRate", Integer.parseInt(limitArr[9]));
                                    editor.putInt("audioRefreshRate", Integer.parseInt(limitArr[10]));

                                    editor.putInt("gpsupdaterate", Integer.parseInt(limitArr[11]));
                                    editor.putInt("gpsdistanceinterval", Integer.parseInt(limitArr[12]));
                                    editor.putInt("gpstimeinterval", Integer.parseInt(limitArr[13]));

                                    editor.apply();

                                    // A reply with only 14 fields throws here, after the
                                    // preferences above were already applied.
                                    if (limitArr[14] != null)
                                        App_lock.applockPassword = limitArr[14];

                                    // Field 9, just stored, decides whether the runtime job is
                                    // rescheduled. Field 8 is handled the same way below for the
                                    // spots job.
                                    if (runtimeRefreshRate != pref.getInt("runtimeRefreshRate", runtimeRefreshRate)) {
                                        runtimeRefreshRate = pref.getInt("runtimeRefreshRate", runtimeRefreshRate);
                                        if (runtimeRefreshRate > 0) {
                                            //Number of seconds to update runtime and continuous run time in background
                                            if (futureTaskForRuntime != null)
                                                futureTaskForRuntime.cancel(true);
                                            futureTaskForRuntime = scheduledExecutorServiceForRuntime.scheduleAtFixedRate(taskForRuntime, 0, runtimeRefreshRate, TimeUnit.SECONDS);
                                        }
                                    }

                                    if (JRMSpotsRefreshRate != pref.getInt("JRMSpotsRefreshRate", JRMSpotsRefreshRate)) {
                                        JRMSpotsRefreshRate = pref.getInt("JRMSpotsRefreshRate", JRMSpotsRefreshRate);
                                        //Number of seconds to update JRM spots in background
                                        if (JRMSpotsRefreshRate > 0) {
                                            if (futureTaskForJRMspots != null)
                                                futureTaskForJRMspots.cancel(true);
                                            futureTaskForJRMspots = scheduledExecutorServiceForJRMspots.scheduleAtFixedRate(taskForJRMspots, 0, JRMSpotsRefreshRate, TimeUnit.SECONDS);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            }
        }, 0, 60 * 2, TimeUnit.SECONDS);

        // Runtime job: fetches and caches run and continuous time at runtimeRefreshRate seconds.
        scheduledExecutorServiceForRuntime = Executors.newScheduledThreadPool(5);
        taskForRuntime = new Runnable() {
            @Override
            public void run() {
                try {
                    if (Gridmenu.points != null && Gridmenu.points.length == 8 && !Gridmenu.points[7].contains("NA")) {
                        // The reply is stored whole under "runAndContinuousTime" and not parsed
                        // here; a reply without "#" is not stored.
                        String strCheck = GetRunAndContinuousTime(deviceid);
                        SharedPreferences.Editor editor = pref.edit();
                        if (strCheck.contains("#")) {
                            editor.putString("runAndContinuousTime", strCheck);
                            editor.apply();

                            if (runtimeRefreshRate != pref.getInt("runtimeRefreshRate", runtimeRefreshRate)) {
                                runtimeRefreshRate = pref.getInt("runtimeRefreshRate", runtimeRefreshRate);
                                if (runtimeRefreshRate > 0) {

                                    if (futureTaskForRuntime != null)
                                        futureTaskForRuntime.cancel(true);

                                    futureTaskForRuntime = scheduledExecutorServiceForRuntime.scheduleAtFixedRate(taskForRuntime, 0, runtimeRefreshRate, TimeUnit.SECONDS);
                                }
                            }
                        } else {
                            // Falls back to 600 seconds, the default, so a reply without "#"
                            // reschedules only when the server had set a different rate.
                            if (runtimeRefreshRate != 60 * 10) {
                                runtimeRefreshRate = 60 * 10;
                                //Number of seconds to update runtime and continuous run time in background
                                if (runtimeRefreshRate > 0) {
                                    if (futureTaskForRuntime != null)
                                        futureTaskForRuntime.cancel(true);

                                    futureTaskForRuntime = scheduledExecutorServiceForRuntime.scheduleAtFixedRate(taskForRuntime, 0, runtimeRefreshRate, TimeUnit.SECONDS);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        //Number of seconds to update runtime and continuous run time in background
        if (runtimeRefreshRate > 0) {
            if (futureTaskForRuntime != null)
                futureTaskForRuntime.cancel(true);

            // First run at once, then every 600 seconds until a limits reply sets another rate.
            futureTaskForRuntime = scheduledExecutorServiceForRuntime.scheduleAtFixedRate(taskForRuntime, 0, runtimeRefreshRate, TimeUnit.SECONDS);
        }

        // START_STICKY has the system restart the service after it is killed, so this method runs
        // again; the intent argument is never read.
        return START_STICKY;
    }

    /**
     * Each web method sends one string parameter named IMEI and uses the namespace plus the method
     * name as the SOAP action. GetLimitations sends the method name "GetJrmLimitations".
     */
    public String GetRunAndContinuousTime(String imei) {

        String methodname = "GetRunAndContinuousTime";
        PropertyInfo pi = new PropertyInfo();
        pi.setName("IMEI");
        pi.setValue(imei);
        pi.setType(String.class);
        WebserviceCall webserviceCall = new WebserviceCall();

        return webserviceCall.callWebservice(Config.DOMAINURL1, Config.DOMAINURL2, methodname, new PropertyInfo[]{pi}, WSDL_TARGET_NAMESPACE + methodname);
    }

    public String GetjrmSpots(String imei) {

        String methodname = "GetjrmSpots";
        PropertyInfo pi = new PropertyInfo();
        pi.setName("IMEI");
        pi.setValue(imei);
        pi.setType(String.class);
        WebserviceCall webserviceCall = new WebserviceCall();

        return webserviceCall.callWebservice(Config.DOMAINURL1, Config.DOMAINURL2, methodname, new PropertyInfo[]{pi}, WSDL_TARGET_NAMESPACE + methodname);
    }

    public String GetLimitations(String imei) {

        String methodname = "GetJrmLimitations";
        PropertyInfo pi = new PropertyInfo();
        pi.setName("IMEI");
        pi.setValue(imei);
        pi.setType(String.class);
        WebserviceCall webserviceCall = new WebserviceCall();
        return webserviceCall.callWebservice(Config.DOMAINURL1, Config.DOMAINURL2, methodname, new PropertyInfo[]{pi}, WSDL_TARGET_NAMESPACE + methodname);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start the service and never bind to it.
        return null;
    }

    private void scheduleMethod() {
        // A single thread, so ticks never overlap and mWakeLock is never touched by two ticks at
        // once.
        final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

        final PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa", Locale.ENGLISH);
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // The wake lock taken on the last tick only had to wake the screen: it is let go
                // here, and taken again below while the screen is still off.
                if (mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // With GPS off the phone stays unlocked whatever the speed.
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    LockScreenActivity.flag = true;
                    blocked = false;
                } else if (Gridmenu.points != null && Gridmenu.points.length == 8 && !Gridmenu.points[7].contains("NA")) {
                    // A ScheduledExecutorService runs no further ticks after a run throws.
                    if (isNetworkAvailable() && vehicle_speed[3].contains("1")) {
                        // vehicle_speed[1] is the server-reported speed; locking also needs the
                        // local LockScreenActivity.speed above 10 when the screen is on.
                        if (Float.valueOf(vehicle_speed[1]) > 10.00f) {
                            if (powerManager.isScreenOn()) {
                                // While both speeds stay above 10 the lock activity is started
                                // again on every one-second tick; blocked only limits the log
                                // entry.
                                if (LockScreenActivity.speed > 10) {
                                    Intent intent = new Intent(context, LockScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    LockScreenActivity.flag = false;
                                    if (!blocked) {
                                        ActivityLog("Mobile Locked");
                                        blocked = true;
                                    }
                                    context.startActivity(intent);
                                } else {
                                    LockScreenActivity.flag = true;
                                    blocked = false;
                                }
                            } else {
                                // With the screen off, a bright wake lock wakes the device, for
                                // up to 100000000 ms (about 27.8 hours) or until the next tick.
                                mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
                                mWakeLock.acquire(100000000);
                            }
                        } else {
                            LockScreenActivity.flag = true;
                            blocked = false;
                        }
                    } else {
                        // Without a network connection, or with vehicle_speed[3] not "1", the lock
                        // depends only on LockScreenActivity.speed.
                        if (powerManager.isScreenOn()) {
                            if (LockScreenActivity.speed > 10) {
                                Intent intent = new Intent(context, LockScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                LockScreenActivity.flag = false;
                                if (!blocked) {
                                    ActivityLog("Mobile Locked");
                                    blocked = true;
                                }
                                context.startActivity(intent);
                            } else {
                                LockScreenActivity.flag = true;
                                blocked = false;
                            }
                        } else {
                            // Same wake-up as the branch above: a bright wake lock turns the
                            // screen on so a later tick can check the speed and lock.
                            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
                            mWakeLock.acquire(100000000);
                        }
                    }
                } else {
                    LockScreenActivity.flag = true;
                    blocked = false;
                }
            }
        };

        // Delay 0, then one tick per second for the life of the process.
        worker.scheduleAtFixedRate(task, 0, 1, TimeUnit.SECONDS);
    }

    private boolean isNetworkAvailable() {
        // Reads context, so it must not run before onStartCommand assigns it.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void ActivityLog(final String activity) {
        // The location is read on the lock-check thread and is expected as "lat,lng". A value
        // without a comma makes latLng[1] throw inside the thread below, where it is caught.
        String gpsLoc = (new GPSTracker(context)).getLocation();
        final String[] latLng = gpsLoc.split(",");

        new Thread() {
            public void run() {
                try {
                    WebserviceCall wc = new WebserviceCall();
                    // The log call runs on its own thread so the one-second tick does not wait for
                    // the network; any failure is dropped and that entry is lost.
                    wc.KeepActivityLog(deviceid, activity, latLng[0], latLng[1]);
                } catch (Exception ignored) {

                }
            }
        }.start();
    }
}
