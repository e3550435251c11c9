/*
 * Builds the dashboard grid from the parallel names and Imageid arrays. On each creation it asks
 * RestarterBroadcastReceiver to start the background services when SaveMyAppsService has no
 * instance, and it arms a repeating AlarmReceiver broadcast. Its static fields are state shared
 * with other screens: Driver_Incentives reads points[0] to points[7], and Map reads points[0] and
 * passes device_id to the emergency vehicle lookup, so both must be filled before those screens
 * open.
 */
package com.telnenex.driverapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

/**
 * The dashboard. Each tile's label is what CustomAndroidGridViewAdapter dispatches on, so names
 * must match its cases exactly; Imageid holds the tile images in the same order.
 */
public class Gridmenu extends AppCompatActivity {
    public static String device_id;
    /**
     * Entries are read and trimmed with no null check, so the array must hold at least eight
     * non-null strings before Driver_Incentives opens; entry 0 is the driver's name for both
     * readers.
     */
    public static String[] points;

    /**
     * 25 labels; label i pairs with Imageid[i], so adding, removing or moving a tile here needs
     * the same change there.
     */
    String[] names = {"Hospital", "ATM", "Ambulance", "Fire Brigade", "Puncture Shop", "Motor Garage",
            "Police", "Cranes", "JRM Route", "Emergency Vehicle", "Locate Vehicle", "Unload Quantity",
            "Incentive Points", "Notifications", "Customer Feedback", "Send Notification",
            "Vehicle Runtime", "Deviation Report", "Daily Checklist", "Self Appraisal",
            "Driver Manual", "See JRM Route", "Taging", "Dashboard", "QRScan"};

    Integer[] Imageid = {R.drawable.tile_hospital, R.drawable.tile_atm, R.drawable.tile_ambulance,
            R.drawable.tile_fire_brigade, R.drawable.tile_puncture_shop, R.drawable.tile_motor_garage,
            R.drawable.tile_police, R.drawable.tile_cranes, R.drawable.tile_jrm_route,
            R.drawable.tile_emergency_vehicle, R.drawable.tile_locate_vehicle,
            R.drawable.tile_unload_quantity, R.drawable.tile_incentive_points,
            R.drawable.tile_notifications, R.drawable.tile_customer_feedback,
            R.drawable.tile_send_notification, R.drawable.tile_vehicle_runtime,
            R.drawable.tile_deviation_report, R.drawable.tile_daily_checklist,
            R.drawable.tile_self_appraisal, R.drawable.tile_driver_manual,
            R.drawable.tile_see_jrm_route, R.drawable.tile_taging, R.drawable.tile_dashboard,
            R.drawable.tile_qrscan};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridmenu);

        GridView grid = findViewById(R.id.gridview);
        grid.setAdapter(new CustomAndroidGridViewAdapter(this, getApplicationContext(), names, Imageid));

        // RestarterBroadcastReceiver starts SaveMyAppsService and MyService1, unless they run already.
        if (SaveMyAppsService.instance == null)
            sendBroadcast(new Intent(this, RestarterBroadcastReceiver.class));

        // AlarmReceiver polls the server every minute, the first time a minute from now.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // With request code 0, the same target and FLAG_UPDATE_CURRENT, every onCreate gets the
        // same PendingIntent back, so setRepeating replaces the earlier alarm instead of stacking
        // a second one; FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // From API 19 repeating alarms are inexact, so each 60000 ms period may be delivered late.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, 60 * 1000, pendingIntent);
    }
}
