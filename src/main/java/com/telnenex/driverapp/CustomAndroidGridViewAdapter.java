/*
 * Backs a menu grid in which each cell shows a label from names and an icon from Imageid at the
 * same index, and a tap on the icon dispatches on that label to open a screen. Before launching,
 * most tiles check connectivity through isNetworkAvailable, and the map-based ones also check GPS
 * through isLocationAvailable; if a check fails, a short toast is shown instead. Several tiles
 * also require the static Gridmenu.points to be non-null with exactly eight entries. Map-bound
 * tiles write the static Map.Place and Map.title fields first. Most launches also record the
 * choice through ActivityLog, which reads the current location and posts it from a background
 * thread.
 */
package com.telnenex.driverapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**** GridView Adapter Class For Menu Grid View Items */
public class CustomAndroidGridViewAdapter  extends BaseAdapter {

    /**
     * Menu labels. names.length sets the cell count, and each label is also the key the click
     * handler switches on, so it must match a case string exactly.
     */
    private final String[] names;
    /**
     * Drawable resource ids, indexed in step with names; it needs at least names.length entries,
     * or getView throws an ArrayIndexOutOfBoundsException on the extra positions.
     */
    private final Integer[] Imageid;
    /**
     * Used for inflating, for GPS and inflater service lookups and for starting screens; only
     * isNetworkAvailable goes through mActivity instead.
     */
    private Context mContext;
    private Activity mActivity;
    private ProgressDialog progressDialog;

    /**
     * Stores the references as given; the arrays are assigned directly, so later changes to them
     * show up the next time a cell is built.
     */
    public CustomAndroidGridViewAdapter(Activity mActivity, Context mContext, String[] names,Integer[] Imageid) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.Imageid = Imageid;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The cell count comes from names alone, so any Imageid entries beyond names.length are
        // never shown.
        return names.length;
    }

    @Override
    public Object getItem(int position) {

        // No item object is exposed; click handling reads the label from the cell's own TextView
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
         // Every position reports id 0, so ids cannot tell cells apart.
         return 0;
    }

    /**
     * When run, this changes the text of whatever dialog progressDialog refers to at that moment;
     * because it touches a dialog, it has to run on the UI thread.
     */
    private Runnable changeMessage = new Runnable() {
        @Override
        public void run()
        {
            progressDialog.setMessage("Slow loading, please wait...");
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh cell is inflated on every call and convertView is never reused, so each cell
        // gets its own views and its own listener bound to its own label.
        View gridView = inflater.inflate(R.layout.gridview_custom_layout, null);
        final TextView textView = gridView.findViewById(R.id.gridview_text);
        ImageView imageView = gridView.findViewById(R.id.gridview_image);
        // Replaces the id that findViewById matched with the cell position; for example, the third
        // cell's image gets id 2.
        imageView.setId(position);
        textView.setText(names[position]);
        imageView.setImageResource(Imageid[position]);

        // Only the icon responds to taps, and the label is read when the tap happens, not captured
        // from names[position] here.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A string switch on the displayed label; a label with no matching case falls out
                // of the switch, and the tap does nothing.
                switch(textView.getText().toString())
                {
                    // Map tiles share one pattern: network check, then GPS check, then the Map
                    // statics, the log and the launch. With no network the GPS state is never
                    // checked, so "No internet" is shown when both are off.
                    case "Hospital":
                        /************* Open map to pinpoint Nearest Hospitals****************/
                        if(isNetworkAvailable()) {
                            if(isLocationAvailable()) {
                                Intent intent = new Intent(mContext, Map.class);
                                // mContext may not be an Activity, and starting an activity from a
                                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK; every
                                // launch in this switch sets it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Map.Place and Map.title are static, so all tiles share them and
                                // they hold whatever the most recent tap wrote; they are assigned
                                // before startActivity so they are already in place when Map
                                // starts.
                                Map.Place = "1"; //value to be passed
                                Map.title = "Nearest Hospitals";
                                // Logging runs before the launch. Its location read happens on
                                // this UI thread, and only the upload moves to a background
                                // thread.
                                ActivityLog("hospital");
                                mContext.startActivity(intent);
                            }
                            else
                            Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            // Each network-gated tile repeats this same check and toast on its
                            // own, rather than sharing one check before the switch.
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Same flow as Hospital, but Place gets a text code instead of a numeric one.
                    case "ATM":
                        /***************** Open map To pinpoint Nearest ATMs*/
                        if(isNetworkAvailable()) {
                            if(isLocationAvailable()) {
                                Intent intent = new Intent(mContext, Map.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Map.Place = "atm"; //value to be passed
                                Map.title = "Nearest ATMs";
                                ActivityLog("atm");
                                mContext.startActivity(intent);
                            }
                            else
                            Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Ambulance":
                        /****************** Open map to pinpoint Nearest Ambulances******************/
                        if(isNetworkAvailable()) {
                            if(isLocationAvailable()) {
                                Intent intent = new Intent(mContext, Map.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Map.Place = "2"; //value to be passed
                                Map.title = "Nearest Ambulances";
                                ActivityLog("ambulances");
                                mContext.startActivity(intent);
                            }
                            else
                            Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Fire Brigade":
                        /*********************** Open map to Pinpoint Nearest Fire Stations***********/
                        if(isNetworkAvailable()) {
                            if(isLocationAvailable()) {
                                Intent intent = new Intent(mContext, Map.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Map.Place = "3"; //value to be passed
                                Map.title = "Nearest Fire Station";
                                ActivityLog("fire station");
                                mContext.startActivity(intent);
                            }
                            else
                            Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Puncture Shop":
                        /***************************** Open map to pinpoint Nearest Puncture Shops****************/
                        if(isNetworkAvailable()) {
                            if(isLocationAvailable()) {
                                Intent intent = new Intent(mContext, Map.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Map.Place = "4"; //value to be passed
                                Map.title = "Nearest Puncture Shops";
                                ActivityLog("puncture shop");
                                mContext.startActivity(intent);
                            }
                            else
                            Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "Motor Garage":
                        /********************************* Open map to Pinpoint Nearest Motor Garages************/
                        if(isNetworkAvailable()) {
                            if(isLocationAvailable()) {
                                Intent intent = new Intent(mContext, Map.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Map.Place = "5"; //value to be passed
                                Map.title = "Nearest Motor Garages";
                                ActivityLog("garages");
                                mContext.startActivity(intent);
                            }
                            else
                            Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "Police":
                        /********************************* Open map To Pinpoint Nearest Police Stations****************/
                        if(isNetworkAvailable()) {
                            if(isLocationAvailable()) {
                                Intent intent = new Intent(mContext, Map.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The Place codes are plain strings chosen per tile, and they need
                                // not be consecutive.
                                Map.Place = "9"; //value to be passed
                                Map.title = "Nearest Police Stations";
                                ActivityLog("police station");
                                mContext.startActivity(intent);
                            }
                            else
                            Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "Cranes":
                        /************************************ Open map to Pinpoint Nearest Cranes*******************/
                        if(isNetworkAvailable()) {
                            if(isLocationAvailable()) {
                                Intent intent = new Intent(mContext, Map.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Map.Place = "10"; //value to be passed
                                Map.title = "Nearest Cranes";
                                ActivityLog("cranes");
                                mContext.startActivity(intent);
                            }
                            else
                            Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "JRM Route":
                        /************************************** Open map to show the JRM Route*******************/
                        if(isNetworkAvailable()) {
                            if(isLocationAvailable()) {
                                Intent intent = new Intent(mContext, Map.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Map.Place = "route"; //value to be passed
                                Map.title = "JRM Route";
                                ActivityLog("route");
                                mContext.startActivity(intent);
                            }
                            else
                             Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "Emergency Vehicle":
                        /******************************************* Open map To Pinpoint Emergency Vehicles*****************/
                        if(isNetworkAvailable()) {
                            if(isLocationAvailable()) {
                                Intent intent = new Intent(mContext, Map.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Map.Place = "emergencyVehicles"; //value to be passed
                                Map.title = "Emergency Vehicles";
                                ActivityLog("emergency vehicles");
                                mContext.startActivity(intent);
                            }
                            else
                           Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Sets the Map statics even though the screen launched here is ERV_Driver, not
                    // Map.
                    case "Locate Vehicle":
                        /************************************** Show Vehicle Position****************************/
                        if(isNetworkAvailable()) {
                            if(isLocationAvailable())
                            {
                                Intent intent = new Intent(mContext, ERV_Driver.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Map.Place = "ERV"; //value to be passed
                                Map.title = "Vehicle Position";
                                ActivityLog("ERV");
                                mContext.startActivity(intent);
                            }
                            else
                               Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Needs only the network; the GPS state is not checked for this tile.
                    case "Unload Quantity":
                        if(isNetworkAvailable()) {
                            Intent intent = new Intent(mContext, Unload_QTY.class); //Start Unload Quantity Activity
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ActivityLog("Unload QTY");
                            mContext.startActivity(intent);

                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "Incentive Points":
                        if(isNetworkAvailable()) {
                            // Gridmenu.points gates the vehicle-bound screens: null gives the
                            // restart hint, exactly eight entries counts as a vehicle assigned,
                            // and any other length, such as seven, gives "No vehicle assigned".
                            if(Gridmenu.points==null)
                               Toast.makeText(mContext,"Could not find vehicle id, please restart app",Toast.LENGTH_SHORT).show();
                            else
                            if(Gridmenu.points.length == 8) {
                                Intent intent = new Intent(mContext, Driver_Incentives.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ActivityLog("Incentive Points");
                                mContext.startActivity(intent);
                            }
                            else
                            {
                                Toast.makeText(mContext,"No vehicle assigned",Toast.LENGTH_SHORT).show();
                            }
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;
                     case "Notifications":
                        if(isNetworkAvailable()) {
                            // The log entry written here is "Notification", which differs from the
                            // tile label "Notifications".
                            Intent intent = new Intent(mContext, Notification1.class);  //Notifications Activity
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ActivityLog("Notification");
                            mContext.startActivity(intent);
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Launched without an ActivityLog entry, unlike most of the surrounding tiles.
                    case "Customer Feedback":
                        if(isNetworkAvailable()) {
                            Intent intent = new Intent(mContext, Driver_Feedback.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "Send Notification":
                        if(isNetworkAvailable()) {
                            Intent intent = new Intent(mContext, NotifyTransporter.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ActivityLog("Send Notification");
                            mContext.startActivity(intent);
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "Vehicle Runtime":
                        if(isNetworkAvailable()) {

                            // Same points gate as Incentive Points, applied only after the network
                            // check passes.
                            if(Gridmenu.points==null)
                                Toast.makeText(mContext,"Could not find vehicle id, please restart app",Toast.LENGTH_SHORT).show();
                            else
                            if(Gridmenu.points.length == 8) {
                                Intent in = new Intent(mContext, RunTime.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ActivityLog("Running Time");
                                mContext.startActivity(in);
                            }else
                            {
                                Toast.makeText(mContext,"No vehicle assigned",Toast.LENGTH_SHORT).show();
                            }
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Uses the network-then-GPS gate but writes no Map statics; DeviationReportMap
                    // is launched directly.
                    case "Deviation Report":
                        /*********************** Open Deviation Report map***********/
                        if(isNetworkAvailable()) {
                            if(isLocationAvailable()) {
                                Intent intent = new Intent(mContext, DeviationReportMap.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ActivityLog("Deviation Report");
                                mContext.startActivity(intent);
                            }
                            else
                               Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Daily Checklist":
                        if(isNetworkAvailable()) {
                            Intent intent = new Intent(mContext, Daily_Checklist.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ActivityLog("Daily Checklist");
                            mContext.startActivity(intent);
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // The checks run in order: network, points null, points length, then GPS, so
                    // the "Enable GPS" toast appears only once a vehicle is assigned.
                    case "Self Appraisal":
                        if(isNetworkAvailable()) {
                            if(Gridmenu.points==null)
                                Toast.makeText(mContext,"Could not find vehicle id, please restart app",Toast.LENGTH_SHORT).show();
                            else
                            if(Gridmenu.points.length == 8) {
                                if (isLocationAvailable()) {
                                Intent intent = new Intent(mContext, DriverSelfAppraisal.class); //DriverSelfAppraisal Class
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ActivityLog("DriverSelfAppraisal");
                                mContext.startActivity(intent);
                            }
                            else
                                Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                            {
                                Toast.makeText(mContext,"No vehicle assigned",Toast.LENGTH_SHORT).show();
                            }
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Driver Manual":
                        if(isNetworkAvailable()) {
                            Intent intent = new Intent(mContext, Driver_Manual_List.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "See JRM Route":
                        /************************************** Show the JRM Route*******************/
                        if(isNetworkAvailable()) {
                                // Needs only the network, unlike JRM Route, which also requires
                                // GPS and goes through Map; no log entry is made.
                                Intent intent = new Intent(mContext, See_Route.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Both network and GPS are required here, but no activity log is written.
                    case "Taging":
                        /************************************** Launch Taging Activity*******************/
                       if(isNetworkAvailable()) {
                            if(isLocationAvailable())
                            {
                               Intent intent = new Intent(mContext, Taging.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                 mContext.startActivity(intent);
                            }
                           else
                               Toast.makeText(mContext,"Enable GPS",Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(mContext,"No internet",Toast.LENGTH_SHORT).show();
                        }
                      break;


                    // No network or GPS check; only the points gate applies before launching.
                    case "Dashboard":
                        /* Launch Dashboard Activity*/
                            if(Gridmenu.points==null)
                                Toast.makeText(mContext,"Could not find vehicle id, please restart app",Toast.LENGTH_SHORT).show();
                            else
                            if(Gridmenu.points.length == 8) {
                            // This static flag is raised before the launch so it is already set
                            // when LockScreenActivity starts, and nothing in this class sets it
                            // back to false.
                            LockScreenActivity.isdashboard = true;
                            Intent intent = new Intent(mContext, LockScreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(mContext,"No vehicle assigned",Toast.LENGTH_SHORT).show();
                        }
                            break;

                    // Like Dashboard, this is gated only by points, with neither connectivity nor
                    // GPS checked.
                    case "QRScan":
                        /********** Launch QRScanner Activity *************/
                        if(Gridmenu.points==null)
                            Toast.makeText(mContext,"Could not find vehicle id, please restart app",Toast.LENGTH_SHORT).show();
                        else
                        if(Gridmenu.points.length == 8) {
                            Intent intent = new Intent(mContext, QRScanner.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                             mContext.startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(mContext,"No vehicle assigned",Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        // Returned with the listener already attached; nothing is cached, so a cell that scrolls
        // back into view is inflated again.
        return gridView;
    }

    /**
     * Reports whether an active network exists and is connected, looked up through mActivity; a
     * null active network gives false. If the lookup throws, the exception is swallowed and
     * control falls through to return true, so callers then proceed as if online.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        catch(Exception e){

        }
        return true;
    }

    /*************** Returns Status for GPS Location access */
    public boolean isLocationAvailable()
    {
        // Only the GPS provider is consulted, so a device that can locate itself through the
        // network alone still counts as unavailable here.
        LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return true;

        return false;
    }

    /**
     * Records a menu choice with the device id and the current coordinates. GPSTracker.getLocation
     * runs on the caller's thread, and the web call runs on a new thread so the caller does not
     * wait for it. Any exception inside that thread is caught and dropped, so a failed log never
     * stops the launch that follows.
     */
    private void ActivityLog(final String activity)
    {
        final String location[];
        GPSTracker gps = new GPSTracker(mContext);
        String str = gps.getLocation();
        // For a string such as "12.9,77.6" this gives {"12.9","77.6"}. The two elements are
        // indexed inside the thread's try block, so a string with fewer than two parts is caught
        // there.
        location = str.split(",");
        new Thread()
        {
            public void run()
            {
                try
                {
                    // Gridmenu.device_id is read when the thread runs, not when ActivityLog is
                    // called.
                    new WebserviceCall().KeepActivityLog(Gridmenu.device_id,activity,location[0],location[1]);
                } catch (Exception e) {}
            }
        }.start();
    }

}
