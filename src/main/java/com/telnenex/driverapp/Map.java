package com.telnenex.driverapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the map renderer: shows what the map would be asked to draw. Place, title and
 * route are set by the caller before startActivity; route belongs to Place "NonDCRoute" alone.
 * Opened by Splash with no Place on the driver's birthday, it greets the driver and leads on to
 * the dashboard.
 */
public class Map extends TileScreen {
    public static String Place, title, route;
    boolean birthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setTitle(title);

        final TextView map = findViewById(R.id.map);
        birthday = Place == null && "true".equals(Splash.isBirthday);
        if (birthday) {
            setTitle("Happy Birthday");
            map.setText("Happy Birthday " + Gridmenu.points[0].trim());
        } else if ("NonDCRoute".equals(Place))
            map.setText(Place + "\n" + route);
        else
            map.setText(Place);

        if ("emergencyVehicles".equals(Place)) {
            final StringBuilder text = new StringBuilder(Place);
            new Thread() {
                public void run() {
                    try {
                        JSONArray vehicles = new JSONArray(new WebserviceCall().GetEmergencyVehicle(Gridmenu.device_id));
                        for (int i = 0; i < vehicles.length(); i++) {
                            JSONObject v = vehicles.getJSONObject(i);
                            text.append("\n").append(v.getString("vehicle")).append(" : ").append(v.getString("driver"))
                                    .append(" (").append(v.getString("lat")).append(",").append(v.getString("lng")).append(")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            map.setText(text);
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public void onBackPressed() {
        // As the first screen Back would only hide the app: the greeting is left as by up.
        if (birthday)
            finish();
        else
            super.onBackPressed();
    }

    @Override
    public void finish() {
        // Leaving the birthday greeting, by up or Back, opens the dashboard.
        if (birthday)
            startActivity(new Intent(this, Gridmenu.class));
        super.finish();
    }
}
