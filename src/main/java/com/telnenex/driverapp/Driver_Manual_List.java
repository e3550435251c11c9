/*
 * Shows a fixed list of driver manual chapters and opens the manual page for the one tapped. On
 * start it logs a start event, shows a blocking dialog and fetches the driver's language on a
 * background thread, storing the language in a static field. A tap stores the chapter label in the
 * static page field, logs the label and starts Driver_Manual. Leaving through the up arrow or back
 * logs an end event, and each log call reads the location and posts it with the device ID on its
 * own thread.
 */
package com.telnenex.driverapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class Driver_Manual_List extends AppCompatActivity {
   /**
    * Labels shown in the list; the tapped label itself is what gets stored in page and logged.
    */
   String[] lists={"General Safety Rules","Before Your Journey","Seeing Clearly",
           "Good Reaction","Good Health","Incident_Accident","Loading Procedure","On the Way Enroute to Customers",
           "Unloading Procedure"};
    ArrayAdapter<String> adapter;
    /**
     * These are static, so their values outlive this activity. language is replaced only by a
     * usable server reply, and page is overwritten with the list label on each tap.
     */
    public static String language="English-English";
    public static String page="General Safety Rules/General Safety Rules.html";
    public static long start;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drivermanual_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

        }
       final ProgressDialog prg = new ProgressDialog(Driver_Manual_List.this);
        prg.setCancelable(false);
        prg.setMessage("Loading Please wait...");
        prg.show();

        ActivityLog("Driver_Manual_Start");
        Thread thread= new Thread(){
            public void run(){
                int wait = 0;
                try {
                    // Sleeps in 100 ms steps until 500 ms and does the lookup on the first step,
                    // so the dialog stays up for at least about half a second.
                    while(wait < 500){
                            sleep(100);
                            wait = wait + 100;
                            if(wait == 100){
                               WebserviceCall call=new WebserviceCall();
                                String response=call.GetDriver_Language(Gridmenu.device_id);
                                // A reply that mentions "Exception" or has two characters or fewer
                                // keeps the previous language, such as the default
                                // "English-English".
                                if(!response.contains("Exception") && response.length()>2){
                                    language=response;
                                }
                            }
                    }
                }catch (InterruptedException e) {
                }finally {
                    prg.dismiss();
                }
            }
        };thread.start();

        ListView listView=findViewById(R.id.list);
        adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,lists);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 String item= parent.getItemAtPosition(position).toString();
                 Toast.makeText(getApplicationContext(), item, Toast.LENGTH_SHORT).show();
                 Intent intent = new Intent(getApplicationContext(), Driver_Manual.class);
                 // Starting an activity from the application context rather than from the activity
                 // requires this new-task flag.
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Set before startActivity so the new screen can read the chosen chapter from the
                // static field.
                page=item;
                ActivityLog(item);
                getApplicationContext().startActivity(intent);
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id ==  android.R.id.home) {
            // The end event is logged both here and in onBackPressed, so either way out records
            // it.
            ActivityLog("Driver_Manual_End");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    private void ActivityLog(final String activity) {
        // The location string is split on commas, and its first two parts are sent as latitude and
        // longitude; the location is read on the calling thread and the request runs on a new one.
        final String[] latlng = new GPSTracker(getApplicationContext()).getLocation().split(",");
        Thread thread=new Thread(){
            public void run(){
                try {
                    WebserviceCall call=new WebserviceCall();
                    // Any exception from the log request is caught and ignored, so a failed log
                    // does not reach the screen.
                    call.KeepActivityLog(Gridmenu.device_id,activity,latlng[0],latlng[1]);
                }catch (Exception e){}
            }
        };thread.start();
    }
    @Override
    public void onBackPressed() {
        ActivityLog("Driver_Manual_End");
        super.onBackPressed();
    }
}
