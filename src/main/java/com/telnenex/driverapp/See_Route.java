/*
 * Lets the user pick a source and a destination from lists supplied by a web service, then opens
 * the Map activity with that route. onCreate reads the device id once and fetches the lists on a
 * background thread if either one is empty; otherwise it binds the lists already held to both
 * autocomplete fields. The lists and the device id are static, so later instances of this activity
 * reuse them. The button checks connectivity, then GPS, then that each typed value is an exact
 * entry of its list, before setting Map's static fields and starting it.
 */
package com.telnenex.driverapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class See_Route extends AppCompatActivity {
    AutoCompleteTextView destination;
    AutoCompleteTextView source;
    /**
     * Read from TelephonyManager only while null, so every later instance reuses the first value
     * and passes it to the fetch.
     */
    public static String device_id;
    static String values = "";
    ProgressDialog pd;
    /**
     * Filled by GetSourceDestinations and kept across instances; the button also uses these lists
     * to reject any typed text that is not an exact entry.
     */
    static ArrayList<String> sources = new ArrayList<>();
    static ArrayList<String> destinations = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jrm_route_input);

        if (device_id == null) {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            device_id = manager.getDeviceId();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        destination = findViewById(R.id.destination);
        source = findViewById(R.id.source);

        // The lists are static, so they outlive this activity and are only fetched while either is
        // empty. Both are cleared first, as the fetch appends to them.
        if (destinations.size() == 0 || sources.size() == 0) {
            sources.clear();
            destinations.clear();
            // Not cancelable, so the screen stays blocked until the fetch thread's finally block
            // dismisses it, whether parsing succeeds or fails.
            pd = new ProgressDialog(See_Route.this);
            pd.setCancelable(false);
            pd.setMessage("Loading Please wait...");
            pd.show();

            GetSourceDestinations(device_id);
        } else {
            // The one adapter field is reused for both views; each view keeps its own adapter, so
            // replacing the field does not affect the source field.
            adapter = new ArrayAdapter<String>(this, R.layout.mylist, sources);
            source.setAdapter(adapter);

            adapter = new ArrayAdapter<String>(this, R.layout.mylist, destinations);
            destination.setAdapter(adapter);
        }

        // Opens the full list on tap, without the user first typing a prefix.
        destination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destination.showDropDown();
            }
        });

        source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                source.showDropDown();
            }
        });

        Button btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only open the route map when there is network connectivity and GPS
                // Connectivity and GPS are checked before the fields, so their messages take
                // precedence.
                if (isNetworkAvailable()) {
                    if (isLocationAvailable()) {
                        if (source.getText().length() == 0) {
                            Toast.makeText(getApplicationContext(), "Please select source", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Exact, case-sensitive match: with sources ["Pune"], typing "Pun" or
                        // "pune" shows this message even though the dropdown offered Pune.
                        if (sources.indexOf(source.getText().toString()) < 0) {
                            Toast.makeText(getApplicationContext(), "Please select valid source", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (destination.getText().length() == 0) {
                            Toast.makeText(getApplicationContext(), "Please select destination", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (destinations.indexOf(destination.getText().toString()) < 0) {
                            Toast.makeText(getApplicationContext(), "Please select valid destination", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Started from the application context, which has no task of its own, so
                        // FLAG_ACTIVITY_NEW_TASK is set on the intent.
                        Intent intent = new Intent(getApplicationContext(), Map.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Map reads these static fields, so they must be assigned before
                        // startActivity.
                        Map.Place = "NonDCRoute";
                        Map.title = "JRM Route";
                        // Joined with a comma, e.g. source "A" and destination "B" give "A,B".
                        Map.route = source.getText().toString() + "," + destination.getText().toString();
                        getApplicationContext().startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Enable GPS", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes this screen for the up arrow, returning to the activity below it.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the web service call off the UI thread and appends each JSON array element to one list:
     * an element with a non-null Source goes to sources, any other goes to destinations. For
     * [{"Source":"A"},{"Destination":"B"}] the result is sources [A] and destinations [B].
     */
    void GetSourceDestinations(final String device_id) {
        Thread thread = new Thread() {
            public void run() {
                final String reply = new WebserviceCall().GetDestinations(device_id);
                try {
                    JSONArray jarray = new JSONArray(reply);
                    for (int i = 0; i < jarray.length(); i++) {
                        try {
                            // An element that fails to parse, or has a null Source and no
                            // Destination key, throws here and is skipped by the empty catch, so
                            // one bad entry does not stop the loop.
                            JSONObject json = new JSONObject(jarray.get(i).toString());
                            if (!json.isNull("Source"))
                                sources.add(json.getString("Source"));
                            else
                                destinations.add(json.getString("Destination"));
                        } catch (JSONException e) {

                        }
                    }
                } catch (JSONException e) {
                    // Reached when the whole reply is not a JSON array; the toast is posted to the
                    // UI thread because this code runs on the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Server not responding, try later", Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // Runs after both success and failure, so the progress dialog is always
                    // dismissed once the fetch ends.
                    pd.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty list gets no adapter; it also stays empty, so the next
                            // onCreate fetches both lists again.
                            if (sources.size() > 0) {
                                adapter = new ArrayAdapter<String>(See_Route.this, R.layout.mylist, sources);
                                source.setAdapter(adapter);
                            }
                            if (destinations.size() > 0) {
                                adapter = new ArrayAdapter<String>(See_Route.this, R.layout.mylist, destinations);
                                destination.setAdapter(adapter);
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }

    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo gives null when no network is active, which counts as
            // unavailable.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            return true;
        }
    }

    public boolean isLocationAvailable() {
        LocationManager manager = (LocationManager) getApplicationContext().getSystemService(
                Context.LOCATION_SERVICE);

        // Only the GPS provider counts; a device with network-based location alone is treated as
        // having no location.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    private void ActivityLog(final String activity) {
        GPSTracker gpstracker = new GPSTracker(getApplicationContext());
        final String latlng = gpstracker.getLocation();
        final String[] arrlatlng = latlng.split(",");
        Thread t = new Thread() {
            public void run() {
                try {
                    new WebserviceCall().KeepActivityLog(Gridmenu.device_id, activity, arrlatlng[0], arrlatlng[1]);
                } catch (Exception e) {

                }
            }
        };
        t.start();
    }
}
