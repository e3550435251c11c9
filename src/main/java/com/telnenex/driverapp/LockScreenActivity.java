package com.telnenex.driverapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the current speed. Opened by SaveMyAppsService as a lock (flag false) it cannot be left
 * with Back and closes itself once flag is true again; opened from the Dashboard tile
 * (isdashboard true) it closes normally.
 */
public class LockScreenActivity extends AppCompatActivity {
    public static String deviceid;
    public static boolean flag = true, isdashboard;
    public static float speed;

    private Handler handler = new Handler(Looper.getMainLooper());
    private TextView speedText;

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            speedText.setText(Math.round(speed) + " km/h");
            if (!isdashboard && flag) {
                finish();
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen);

        if (isdashboard) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }

        speedText = findViewById(R.id.speed);
        tick.run();
    }

    @Override
    public void onBackPressed() {
        // As a lock, Back does nothing.
        if (isdashboard) {
            isdashboard = false;
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            isdashboard = false;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
