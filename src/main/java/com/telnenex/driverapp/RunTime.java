/*
 * Shows the vehicle's driving run time against a daily limit on a 0–12 hour gauge. onCreate sets
 * up the gauge and a progress dialog, then starts an outer thread. After 100 ms that thread starts
 * and joins an inner one. The inner thread fetches a '#'-separated record from the
 * GetRunAndContinuousTime SOAP operation, caches it in the "totaljrm" preferences, parses the
 * hours and minutes, works out the time remaining against dayHr/dayMin and posts the results to
 * the UI. The fields hr and min are written on the worker thread and read on the UI thread.
 */
package com.telnenex.driverapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.widget.TextView;

import org.ksoap2.serialization.PropertyInfo;

public class RunTime extends AppCompatActivity {

    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    private SpeedometerView speedometer;

    /**
     * hr/min hold the remaining time. dayHr/dayMin are the daily limit, 9h30 unless stored
     * preferences override it.
     */
    int hr=0, min=0, dayHr=9, dayMin=30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runtime);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        speedometer = findViewById(R.id.speedometer);
        speedometer.setLabelConverter(new SpeedometerView.LabelConverter() {
            @Override
            public String getLabelFor(double progress, double maxProgress) {
                // Labels show the tick value rounded to a whole number.
                return String.valueOf((int) Math.round(progress));
            }
        });
        // A 12-unit scale with one tick per unit, coloured green up to 8, yellow from 8 to 10 and
        // red from 10 to 12.
        speedometer.setMaxSpeed(12);
        speedometer.setMajorTickStep(1);
        speedometer.setMinorTicks(1);
        speedometer.addColoredRange(0, 8, Color.GREEN);
        speedometer.addColoredRange(8, 10, Color.YELLOW);
        speedometer.addColoredRange(10, 12, Color.RED);

        final TextView vehicle = findViewById(R.id.vehicle);
        final TextView runtime = findViewById(R.id.runtime);
        final TextView remainingtime = findViewById(R.id.remainingtime);
        final TextView updatetime = findViewById(R.id.updatetime);

        final ProgressDialog mProgressDialog = new ProgressDialog(RunTime.this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Loading Please wait...");
        mProgressDialog.show();

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("totaljrm", Context.MODE_PRIVATE);
        // Read on the UI thread before the worker starts, so the limit is already set when the
        // remaining time is computed.
        dayHr= sharedPreferences.getInt("dayHr",dayHr);
        dayMin= sharedPreferences.getInt("dayMin",dayMin);

        Thread thread = new Thread() {
            public void run() {
                try {
                    // Eight passes of 100 ms, but only the first does any work. After the join,
                    // the other seven passes keep the dialog up about 700 ms longer.
                    for (int i = 100; i <= 800; i+=100) {
                        sleep(100);
                        if(i==100){
                            Thread thread = new Thread(new Runnable() {
                                public void run() {
                                    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("totaljrm", Context.MODE_PRIVATE);
                                    TelephonyManager tMgr =(TelephonyManager)RunTime.this.getSystemService(Context.TELEPHONY_SERVICE);
                                    // The device ID is the key the service uses to find the
                                    // record.
                                    String imei = tMgr.getDeviceId();
                                    String runAndContinuousTime = GetRunAndContinuousTime(imei);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // Only replies containing '#' are cached, so an error text
                                    // never replaces the last good record.
                                    if (runAndContinuousTime.contains("#")) {
                                        editor.putString("runAndContinuousTime", runAndContinuousTime);
                                        editor.apply();
                                    }
                                    // Falls back to the cached record. If nothing was ever stored,
                                    // it uses a default that means zero run time.
                                    runAndContinuousTime = sharedPreferences.getString("runAndContinuousTime", "0h  0min#01-01-2017 00:00:01 AM#0h  0min#0#VehicleId");
                                    if (runAndContinuousTime.contains("#")) {
                                        // data[0] is the run time, data[1] the update time and
                                        // data[4] the vehicle ID. data[2] and data[3] are not used
                                        // here.
                                        final String[] data = runAndContinuousTime.split("#");
                                        // "3h  15min" has two spaces, so splitting on one space
                                        // gives ["3h", "", "15min"]. That is why the minutes are
                                        // at index 2.
                                        String[] chronometerArray = data[0].split(" ");
                                        String[] hour = chronometerArray[0].split("h");
                                        String[] minute = chronometerArray[2].split("m");

                                        final int pick_hr;
                                        final double dec;
                                        pick_hr = Integer.parseInt(hour[0]);
                                        // For 3h 15min, dec = 3 + 15/60.0 = 3.25 hours.
                                        dec = pick_hr+(Integer.parseInt(minute[0]) / 60.0);
                                        // The limit counts as reached when the hours pass it, or
                                        // when the hours equal it and the minutes are not below
                                        // the limit's. For example, 9h30 against 9h30 gives 0h
                                        // 0min.
                                        if(Integer.parseInt(hour[0]) >= dayHr && !(Integer.parseInt(hour[0]) == dayHr && Integer.parseInt(minute[0]) < dayMin)){
                                            hr=0;
                                            min=0;
                                        }else{
                                            // Subtracts the time without borrowing when it can.
                                            // 9h30 − 3h15 gives 6h 15min. For 3h45 it borrows an
                                            // hour: min = 30 + 60 − 45 = 45 and hr = 9 − 1 − 3 =
                                            // 5.
                                            if(dayMin >= Integer.parseInt(minute[0])){
                                                min = dayMin - Integer.parseInt(minute[0]);
                                                hr = dayHr - Integer.parseInt(hour[0]);
                                            }else{
                                                min = dayMin + 60 - Integer.parseInt(minute[0]);
                                                hr = (dayHr - 1) - Integer.parseInt(hour[0]);
                                            }
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                vehicle.setText(data[4]);
                                                updatetime.setText(data[1]);
                                                runtime.setText(data[0]);
                                                remainingtime.setText(hr + "h " + min + "min");
                                                // The gauge is left alone when the run time is zero.
                                                if(dec > 0) {
                                                    speedometer.setSpeed(dec, pick_hr*1000, 1000);
                                                }
                                            }
                                        });
                                    }

                                }
                            });
                            thread.start();
                            // The dialog stays until the data is shown.
                            thread.join();
                        }
                    }
                }catch(InterruptedException e) {
                    e.printStackTrace();
                }finally {
                    mProgressDialog.dismiss();
                }
            }
        };
        thread.start();
    }

    /**
     * Sends a one-property SOAP request holding the IMEI and returns the raw response text.
     */
    public String GetRunAndContinuousTime(String imei) {
        PropertyInfo[] n = new PropertyInfo[1];

        PropertyInfo imeiObj = new PropertyInfo();
        imeiObj.setName("IMEI");
        imeiObj.setValue(imei);
        imeiObj.setType(String.class);
        n[0] = imeiObj;

        return new WebserviceCall().callWebservice(Config.DOMAINURL1, Config.DOMAINURL2, "GetRunAndContinuousTime", n, WSDL_TARGET_NAMESPACE + "GetRunAndContinuousTime");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen. The item is still passed to super afterwards.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
