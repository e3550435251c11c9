package com.telnenex.driverapp;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Stands in for the map renderer: shows what the map would be asked to draw. Place, title and
 * route are set by the caller before startActivity.
 */
public class Map extends TileScreen {
    public static String Place, title, route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setTitle(title);

        TextView map = (TextView) findViewById(R.id.map);
        if (route != null)
            map.setText(Place + "\n" + route);
        else
            map.setText(Place);
    }
}
