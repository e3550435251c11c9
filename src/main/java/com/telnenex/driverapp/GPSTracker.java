package com.telnenex.driverapp;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the last known position as "lat,lng", or "0,0" when there is none or location permission
 * is missing. Callers split the result on the comma.
 */
public class GPSTracker {
    private Context mContext;

    public GPSTracker(Context context) {
        this.mContext = context;
    }

    public String getLocation() {
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null)
                return location.getLatitude() + "," + location.getLongitude();
        } catch (SecurityException e) {
            // no location permission
        }
        return "0,0";
    }
}
