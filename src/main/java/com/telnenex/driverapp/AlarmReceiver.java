/*
 * On each alarm broadcast, reads the device ID and GPS position, then, if a network is connected,
 * starts a short worker thread that talks to SOAP web services through WebserviceCall. That thread
 * uploads the position once at least five alarms have been counted. It also fetches unread
 * notifications and a speed reply, and posts one grouped notification whose sound follows the
 * latest subject. Along the way it gathers priority messages into PriorityNotification.message.
 * Static counters (poscount, count, previouscount, priority_count) carry state between broadcasts
 * and decide whether a notification is posted or the PriorityNotification screen is opened. Each
 * request method sets SOAP_ACTION itself before calling, and the notification and speed calls also
 * set OPERATION_NAME.
 */
package com.telnenex.driverapp;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Raw reply of the last CheckNotifications call, parsed below as a JSON array of notification
     * entries; set back to "0" at the start of each broadcast.
     */
    public String result;
    /**
     * Each request method overwrites this before its call, so the initial value is never the one
     * sent.
     */
    public String SOAP_ACTION = "http://tempuri.org/SendSMS";
    public String OPERATION_NAME = "SendSMS";
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    /**
     * Unread count taken from the first entry of the last notification reply; shown in the
     * notification text and its summary line.
     */
    public static int count;
    public static String latest_notification = "";
    public static int poscount;
    Context cont;
    /**
     * Position as "lat,lng" text; InsertPositionData splits it at the first comma, so it must
     * contain one.
     */
    public String latlng = "0,0";
    /**
     * Stays "0" when READ_PHONE_STATE is not granted; sent as the IMEI parameter of every request.
     */
    String device_id = "0";
    /**
     * previouscount is the count last posted as a notification, so polls with an unchanged count
     * do not post again; priority_count tallies unread priority entries in the current poll and is
     * cleared when the thread ends.
     */
    private static int previouscount,priority_count;
    Timer timer;
    TimerTask timerTask;

    /**
     * Used both as the notification ID and as the PendingIntent request code, so each post
     * replaces the previous notification instead of adding another.
     */
    public static int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Counts alarms; the worker thread sends the position and resets it to 0 once it reaches 5.
        poscount++;
        result = "0";
        // Kept in a field because the worker thread uses it after onReceive returns;
        // isNetworkAvailable also reads it, so it must be set first.
        cont=context;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            device_id = ((TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }

        /*
         * getting GPS coordinates
         */
        latlng = new GPSTracker(cont).getLocation();

        // The SOAP calls run on this thread rather than the main thread, where onReceive is
        // called.
        final Thread thread = new Thread() {

            @Override
            public void run() {
                try {

                    // runs for 500 ms; the server is checked once, after the first 100 ms
                    int elapsedtime = 0, additiontime = 100;
                    // Five sleeps take elapsedtime through 100, 200, 300, 400, 500, so the
                    // PriorityNotification launch below comes about half a second after the poll.
                    while (elapsedtime < 500) {
                        sleep(100);
                        elapsedtime += additiontime;
                        if (elapsedtime == 100) {
                            // The reset happens before the upload and its reply is not checked, so
                            // the next upload waits for five more alarms whatever this one
                            // returns.
                            if (poscount >= 5) {
                                poscount = 0;
                                InsertPositionData(device_id);
                            }

                            result = CheckNotifications(device_id);
                            String speed=CheckVehicleSpeed(device_id);
                            // A reply containing "Exception" leaves the previous speed array in
                            // place and sets SaveMyAppsService.allow instead; otherwise the reply
                            // is split on commas, e.g. "60,80" gives {"60","80"}.
                            if(!speed.contains("Exception"))
                            {
                                String [] speed_limits=speed.split(",");
                                SaveMyAppsService.vehicle_speed=speed_limits;
                            }
                            else {
                                SaveMyAppsService.allow=true;
                            }

                            try {
                                // A non-JSON reply, an empty array or a missing key lands in the
                                // empty catch below, so nothing is posted and previouscount is
                                // unchanged.
                                JSONArray array = new JSONArray(result);


                                // Cleared only after the reply parses as an array, so a failed
                                // poll leaves the earlier priority text in place.
                                PriorityNotification.message = "";
                                //getting only first value
                                JSONObject c = array.getJSONObject(0);
                                // Count and subject come from the first entry only.
                                count = Integer.parseInt(c.getString("count"));
                                latest_notification = c.getString("Subject");
                                // Resetting on zero lets a later nonzero count post even if it
                                // equals the one posted before: counts 3, 3, 0, 3 post on the
                                // first and fourth polls only.
                                if (count == 0) {
                                    previouscount = 0;
                                }
                                if (count > 0) {

                              /*
                                * notification is sent only when latest notification count
                                * differs from the previous count
                                */

                                    if (previouscount != count) {
                                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(cont);
                                        Intent intent = new Intent(cont, Notification1.class);
                                        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent
                                        // for this request code and replaces its extras with those
                                        // of the new intent.
                                        PendingIntent pendingIntent = PendingIntent.getActivity(cont, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        NotificationCompat.Builder builder = new
                                                NotificationCompat.Builder(cont);
                                        builder.setContentTitle("Smart_Driver app");

                                        builder.setContentText(AlarmReceiver.count + "  new notification(s)");
                                        builder.setSmallIcon(R.mipmap.icon);
                                        builder.setTicker("New Notification(s) from Smart_Driver");
                                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();


                                        // Walks every entry, not just the first; only entries
                                        // whose Isnotified is 0 add a line, and setGroup is called
                                        // again with the same key for each.
                                        for (int j = 0; j < array.length(); j++) {
                                            c = array.getJSONObject(j);
                                            if (Integer.parseInt(c.getString("Isnotified")) == 0) {
                                                //getting all unnotified notifications
                                                String message_notified = c.getString("Subject") + " : " + c.getString("Info");
                                                //adding message to inbox style layout
                                                inboxStyle.addLine(message_notified);
                                                //setting group key for notification
                                                builder.setGroup(GROUP_KEY_NOTIFICATIONS);
                                                //appending one priority notification
                                                if (Integer.parseInt(c.getString("Priority")) > 0) {
                                                    // The first priority entry starts the message and
                                                    // later ones are appended after "<br><br>", e.g. two
                                                    // entries give "A : x<br><br>B : y".
                                                    if (priority_count == 0) {
                                                        PriorityNotification.message = c.getString("Subject") + " : " + c.getString("Info");
                                                        priority_count++;
                                                    } else {
                                                        //adding subsequent unread priority notifications
                                                        PriorityNotification.message = PriorityNotification.message + "<br><br>" + c.getString("Subject") + " : " + c.getString("Info");
                                                        priority_count++;
                                                    }
                                                }
                                            }
                                        }

                                        inboxStyle.setSummaryText(AlarmReceiver.count + "  new notification(s)");
                                        //setting style for notification
                                        builder.setStyle(inboxStyle);
                                        //setting group summary as true
                                        builder.setGroupSummary(true);
                                        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                        Uri maxDrivingSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.max_driving);
                                        Uri nightDrivingSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.night_driving);
                                        Uri overspeedingSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.overspeeding);
                                        Uri continuousDrivingSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.continuous_driving);
                                        // The sound follows the subject of the first entry,
                                        // matched exactly and case-sensitively; any other subject
                                        // gets the default notification sound.
                                        if (latest_notification.equals("Maximum driving")) {
                                            builder.setSound(maxDrivingSound);

                                        } else if (latest_notification.equals("NIGHT DRIVING Alert")) {
                                            builder.setSound(nightDrivingSound);

                                        } else if (latest_notification.equals("OVERSPEEDING Alert")) {
                                            builder.setSound(overspeedingSound);
                                        } else if (latest_notification.equals("CONTINUOUS DRIVING Alert")) {
                                            builder.setSound(continuousDrivingSound);
                                        } else {

                                            builder.setSound(defaultSound);
                                        }
                                        builder.setContentIntent(pendingIntent);
                                        builder.setAutoCancel(true);
                                        Notification notification = builder.build();
                                        notificationManager.notify(NOTIFICATION_ID, notification);
                                        // Recorded only after a successful post, so an exception
                                        // while building retries on the next poll with the same
                                        // count.
                                        previouscount = count;
                                    }
                                }

                            } catch (Exception e) {
                                //exceptions if there is no data to json object
                            }
                        }
                    }

                    // Opens the priority screen once per poll when any unread priority entry was
                    // found, then clears the tally so the next broadcast starts from zero.
                    if (priority_count > 0) {
                        try {
                            Intent a = new Intent(cont, PriorityNotification.class);
                            // NEW_TASK is needed because cont is the receiver's Context, not an
                            // Activity.
                            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            cont.startActivity(a);
                        } catch (Exception e) {

                        }
                    }
                    priority_count = 0;
                } catch (InterruptedException e) {
                    // If a sleep after the poll is interrupted, the entries already gathered still
                    // open the priority screen.
                    if (priority_count > 0) {
                        try {
                            Intent a = new Intent(cont, PriorityNotification.class);
                            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            cont.startActivity(a);
                        } catch (Exception e1) {

                        }
                    }
                    priority_count = 0;

                } finally {
                    // Both branches above end with priority_count = 0, so this acts only when the
                    // try exits through an unchecked exception thrown outside the JSON catch, such
                    // as from a request method.
                    if (priority_count > 0) {
                        try {
                            Intent a = new Intent(cont, PriorityNotification.class);
                            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            cont.startActivity(a);
                        } catch (Exception e) {

                        }
                    }
                    priority_count = 0;
                }
            }
        };

        // With no connected network the thread never starts, so nothing is polled and poscount is
        // not reset: the next alarm with a network sends the position.
        if (isNetworkAvailable()) {
            //starting thread
            thread.start();
        }
    }

    /**
     * Set on the builder, which is also marked as the group summary.
     */
    static final String GROUP_KEY_NOTIFICATIONS = "group_key_emails";

    /**
     * Returns false when there is no active network or it is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public String InsertPositionData(String IMEI) {
        String lat, lng;
        // Splits at the first comma: "12.5,77.3" gives lat "12.5" and lng "77.3"; with no comma
        // indexOf returns -1 and substring throws.
        lat = latlng.substring(0, latlng.indexOf(","));
        lng = latlng.substring(latlng.indexOf(",") + 1);
        // Only SOAP_ACTION changes here; the operation name is passed as a literal, so
        // OPERATION_NAME keeps what the last call set.
        SOAP_ACTION = "http://tempuri.org/PositionData";
        // Three string parameters, IMEI, lat and lng, in that order.
        PropertyInfo[] info = new PropertyInfo[3];
        PropertyInfo pI = new PropertyInfo();
        pI.setName("IMEI");
        pI.setValue(IMEI);
        pI.setType(String.class);
        info[0] = pI;
        pI = new PropertyInfo();
        pI.setName("lat");
        pI.setValue(lat);
        pI.setType(String.class);
        info[1] = pI;
        pI = new PropertyInfo();
        pI.setName("lng");
        pI.setValue(lng);
        pI.setType(String.class);
        info[2] = pI;
        return new WebserviceCall().callWebservice(Config.DOMAINURL1, Config.DOMAINURL2, "PositionData", info, SOAP_ACTION);
    }

    public String CheckNotifications(String IMEI) {

        // Both shared fields are set just before the call; the worker thread calls this and
        // CheckVehicleSpeed one after the other, so each call sends its own values.
        SOAP_ACTION = "http://tempuri.org/CheckNotification";
        OPERATION_NAME = "CheckNotification";
        PropertyInfo[] pi = new PropertyInfo[1];
        PropertyInfo p = new PropertyInfo();
        p.setName("IMEI");
        p.setValue(IMEI);
        p.setType(String.class);
        pi[0] = p;

        return new WebserviceCall().callWebservice(Config.DOMAINURL1, Config.DOMAINURL2, OPERATION_NAME, pi, SOAP_ACTION);
    }
    /**
     * Same pattern as CheckNotifications with another operation; onReceive splits its reply on
     * commas unless it contains "Exception".
     */
    public String CheckVehicleSpeed(String IMEI) {

        SOAP_ACTION = "http://tempuri.org/GetVehicleSpeedByIMEI";
        OPERATION_NAME = "GetVehicleSpeedByIMEI";
        PropertyInfo[] pi = new PropertyInfo[1];
        PropertyInfo p = new PropertyInfo();
        p.setName("IMEI");
        p.setValue(IMEI);
        p.setType(String.class);
        pi[0] = p;

        return new WebserviceCall().callWebservice(Config.DOMAINURL1, Config.DOMAINURL2, OPERATION_NAME, pi, SOAP_ACTION);
    }

}
