/*
 * Collects seven yes/no answers from the radio groups rb1 to rb7 when the add menu item is chosen
 * and sends them with the device id to the InsertDriverSelfAppraisalNew web method. The groups are
 * checked in a fixed order, and the first unanswered one stops the submission with an alert. The
 * seven int fields are the state shared between steps: the UI thread writes them during
 * validation, and a worker thread reads them when it calls InsertAppraisal. The reply is shown in
 * a dialog back on the UI thread, and confirming a success opens the Map activity and closes this
 * one.
 */
package com.telnenex.driverapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.ksoap2.serialization.PropertyInfo;

public class DriverSelfAppraisal extends AppCompatActivity {
    /**
     * Joined with the method name in InsertAppraisal to form the SOAP action string.
     */
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    /**
     * Each holds 1 when the first option of its group was picked and 0 otherwise. They are set on
     * the UI thread during validation and read later by the worker thread, so they keep their last
     * values between submissions.
     */
    int checklist = 0, rest = 0, overspeed = 0, jrmoverspeed = 0, nightdriving = 0, contdriving = 0, maxdriving = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the RadioGroups rb1 to rb7 that onOptionsItemSelected looks up,
        // or findViewById returns null there.
        setContentView(R.layout.activity_driver_appraisal);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes
            // this activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Prepared again on every opening: the items of the last one go first.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Item ids other than these two fall straight through to the superclass call at the end.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;

            case R.id.menu_add:
                // every group must be answered; the first option means "yes"
                RadioGroup checklistGroup = findViewById(R.id.rb1);
                int checklistId = checklistGroup.getCheckedRadioButtonId();
                // getCheckedRadioButtonId gives -1 when nothing in the group is selected. The
                // break leaves the whole switch, so the later groups are not checked and no
                // request is sent. Fields already set in this pass keep their new values.
                if (checklistId == -1) {
                    alert("Before submit you need to check all points");
                    break;
                } else {
                    View radioButton = checklistGroup.findViewById(checklistId);
                    // The answer comes from the button's position among the group's children, not
                    // from its view id, so the layout order decides the meaning. For example,
                    // picking the second button gives idx 1, which stores 0.
                    int idx = checklistGroup.indexOfChild(radioButton);
                    if (idx == 0) {
                        checklist = 1;
                    } else {
                        checklist = 0;
                    }
                }

                // Same pattern as the checklist group: stop on no selection, otherwise map
                // position 0 to 1 and any other position to 0.
                RadioGroup restGroup = findViewById(R.id.rb2);
                int restId = restGroup.getCheckedRadioButtonId();
                if (restId == -1) {
                    alert("Before submit you need to check all points");
                    break;
                } else {
                    View radioButton = restGroup.findViewById(restId);
                    int idx = restGroup.indexOfChild(radioButton);
                    if (idx == 0) {
                        rest = 1;
                    } else {
                        rest = 0;
                    }
                }

                RadioGroup overspeedGroup = findViewById(R.id.rb3);
                int overspeedId = overspeedGroup.getCheckedRadioButtonId();
                if (overspeedId == -1) {
                    alert("Before submit you need to check all points");
                    break;
                } else {
                    View radioButton = overspeedGroup.findViewById(overspeedId);
                    int idx = overspeedGroup.indexOfChild(radioButton);
                    if (idx == 0) {
                        overspeed = 1;
                    } else {
                        overspeed = 0;
                    }
                }

                RadioGroup jrmOverspeedGroup = findViewById(R.id.rb4);
                int jrmOverspeedId = jrmOverspeedGroup.getCheckedRadioButtonId();
                if (jrmOverspeedId == -1) {
                    alert("Before submit you need to check all points");
                    break;
                } else {
                    View radioButton = jrmOverspeedGroup.findViewById(jrmOverspeedId);
                    int idx = jrmOverspeedGroup.indexOfChild(radioButton);
                    if (idx == 0) {
                        jrmoverspeed = 1;
                    } else {
                        jrmoverspeed = 0;
                    }
                }

                RadioGroup nightDrivingGroup = findViewById(R.id.rb5);
                int nightDrivingId = nightDrivingGroup.getCheckedRadioButtonId();
                if (nightDrivingId == -1) {
                    alert("Before submit you need to check all points");
                    break;
                } else {
                    View radioButton = nightDrivingGroup.findViewById(nightDrivingId);
                    int idx = nightDrivingGroup.indexOfChild(radioButton);
                    if (idx == 0) {
                        nightdriving = 1;
                    } else {
                        nightdriving = 0;
                    }
                }

                RadioGroup contDrivingGroup = findViewById(R.id.rb6);
                int contDrivingId = contDrivingGroup.getCheckedRadioButtonId();
                if (contDrivingId == -1) {
                    alert("Before submit you need to check all points");
                    break;
                } else {
                    View radioButton = contDrivingGroup.findViewById(contDrivingId);
                    int idx = contDrivingGroup.indexOfChild(radioButton);
                    if (idx == 0) {
                        contdriving = 1;
                    } else {
                        contdriving = 0;
                    }
                }

                RadioGroup maxDrivingGroup = findViewById(R.id.rb7);
                int maxDrivingId = maxDrivingGroup.getCheckedRadioButtonId();
                if (maxDrivingId == -1) {
                    alert("Before submit you need to check all points");
                    break;
                } else {
                    View radioButton = maxDrivingGroup.findViewById(maxDrivingId);
                    int idx = maxDrivingGroup.indexOfChild(radioButton);
                    if (idx == 0) {
                        maxdriving = 1;
                    } else {
                        maxdriving = 0;
                    }
                }
                // Reached only after all seven groups have an answer.
                if (isNetworkAvailable()) {
                    // progress dialog shown while the request runs
                    final ProgressDialog mDialog = new ProgressDialog(DriverSelfAppraisal.this);

                    // set the progress loading message
                    mDialog.setMessage("Loading please wait ...");
                    // Not cancelable, so the user cannot touch the form while the request runs.
                    // The finally block in the worker thread is what closes it.
                    mDialog.setCancelable(false);
                    mDialog.show();

                    // network operation on thread
                    Thread mThread = new Thread() {
                        @Override
                        public void run() {
                            try {

                                // Gridmenu.device_id is sent as the IMEI parameter. The fields are
                                // read at this moment, not copied when the menu item was handled.
                                String result = InsertAppraisal(Gridmenu.device_id, checklist, rest, overspeed, jrmoverspeed, nightdriving, contdriving, maxdriving);
                                // Any reply containing the text "Exception" is treated as a server
                                // failure, and any other string counts as success. A null reply
                                // throws here and is handled by the catch block.
                                if (result.contains("Exception")) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                    // The wrapper applies the Holo light dialog theme to the alert
                                    // no matter what the activity's own theme is.
                                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(DriverSelfAppraisal.this, android.R.style.Theme_Holo_Light_Dialog));
                                    mBuilder.setIcon(R.drawable.error);
                                    mBuilder.setTitle("Error ").setMessage("Server not responding, try later").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    AlertDialog mAlert = mBuilder.create();
                                    mAlert.show();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(DriverSelfAppraisal.this, android.R.style.Theme_Holo_Light_Dialog));
                                            mBuilder.setIcon(R.drawable.success);
                                            mBuilder.setTitle("Success ").setMessage("Reported successfully").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    // FLAG_ACTIVITY_NEW_TASK is needed because the
                                                    // activity is started from the application context
                                                    // rather than from an activity.
                                                    Intent intent = new Intent(getApplicationContext(), Map.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // These static fields are set before startActivity
                                                    // so the Map activity can find them when it starts.
                                                    Map.Place = "Violations";
                                                    Map.title = "Your Violations";
                                                    getApplicationContext().startActivity(intent);
                                                    // Finishing here removes the form from the back
                                                    // stack after a successful report.
                                                    DriverSelfAppraisal.this.finish();
                                                }
                                            });
                                            AlertDialog mAlert = mBuilder.create();
                                            mAlert.show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Any failure during the call, including a null reply, ends up as
                                // this toast instead of a dialog.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Server not responding, try later", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } finally {
                                // Runs on every path, including an exception such as one from a
                                // null reply, so the non-cancelable progress dialog never stays
                                // open.
                                mDialog.dismiss();
                            }
                        }
                    };

                    // starting thread
                    mThread.start();
                } else {
                    Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Reached for every item, including the handled ones, so the superclass result is always
        // what gets returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The parameters shadow the fields of the same names, so only the values passed in are sent.
     * It blocks until the web call returns and must not run on the main thread.
     */
    public String InsertAppraisal(String IMEI, int checklist, int restTaken, int overspeed, int jrmOverspeed, int nightDriving, int continuesDriving, int maxDriving) {
        String methodName = "InsertDriverSelfAppraisalNew";
        String soapAction = WSDL_TARGET_NAMESPACE + methodName;
        // The eight properties are added in a fixed order, and their names must match the web
        // method's parameter names.
        PropertyInfo[] pi = new PropertyInfo[8];
        PropertyInfo p1 = new PropertyInfo();
        p1.setName("IMEI");
        p1.setValue(IMEI);
        p1.setType(String.class);
        pi[0] = p1;

        PropertyInfo p2 = new PropertyInfo();
        p2.setName("checklist");
        p2.setValue(checklist);
        p2.setType(Integer.class);
        pi[1] = p2;

        PropertyInfo p3 = new PropertyInfo();
        p3.setName("restTaken");
        p3.setValue(restTaken);
        p3.setType(Integer.class);
        pi[2] = p3;

        PropertyInfo p4 = new PropertyInfo();
        p4.setName("overspeed");
        p4.setValue(overspeed);
        p4.setType(Integer.class);
        pi[3] = p4;

        PropertyInfo p5 = new PropertyInfo();
        p5.setName("jrmOverspeed");
        p5.setValue(jrmOverspeed);
        p5.setType(Integer.class);
        pi[4] = p5;

        PropertyInfo p6 = new PropertyInfo();
        p6.setName("nightDriving");
        p6.setValue(nightDriving);
        p6.setType(Integer.class);
        pi[5] = p6;

        PropertyInfo p7 = new PropertyInfo();
        p7.setName("continuesDriving");
        p7.setValue(continuesDriving);
        p7.setType(Integer.class);
        pi[6] = p7;

        PropertyInfo p8 = new PropertyInfo();
        p8.setName("maxDriving");
        p8.setValue(maxDriving);
        p8.setType(Integer.class);
        pi[7] = p8;

        WebserviceCall mWebserviceCall = new WebserviceCall();
        // Returns whatever string callWebservice produces. The caller decides between success and
        // failure only by looking for "Exception" in it.
        return mWebserviceCall.callWebservice(Config.DOMAINURL1, Config.DOMAINURL2, methodName, pi, soapAction);
    }

    /**
     * Reports true only when there is an active network that is connected. It does not check that
     * the server can be reached, so a request can still fail later.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, which the check below
        // treats as offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Shows a validation message in a dialog that cannot be dismissed by tapping outside. Its only
     * button closes it, and nothing else happens.
     */
    void alert(String message) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(DriverSelfAppraisal.this, android.R.style.Theme_Holo_Light_Dialog));
        mBuilder.setIcon(android.R.drawable.ic_menu_info_details);
        mBuilder.setTitle("Self Appraisal ").setMessage(message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog mAlert = mBuilder.create();
        mAlert.show();
    }
}
