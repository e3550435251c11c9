/*
 * A started service that listens to the GPS provider and writes each fix's speed into the static
 * LockScreenActivity.speed, so the service and that screen share the value without binding. It
 * subscribes in onCreate and unsubscribes in onDestroy.
 */
package com.telnenex.driverapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

/**
 * Follows the GPS and keeps LockScreenActivity.speed in km/h, the speed that SaveMyAppsService's
 * lock check reads.
 */
public class MyService1 extends Service {
    /**
     * Kept so onDestroy can remove the same listener that onCreate registered.
     */
    private LocationManager locationManager;

    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // getSpeed() is in m/s
            LockScreenActivity.speed = location.getSpeed() * 3.6f;
        }

        // Still abstract before API 30.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Asks for updates at most every 1000 ms with a minimum distance of 0, so a standing
            // vehicle still reports speed; callbacks run on the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // no location permission: the speed stays as it is
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, which registers the
        // listener again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means no client can bind; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(listener);
        super.onDestroy();
    }
}
