/*
 * Scans a QR code and reports its text, the device ID and the current GPS position to a SOAP web
 * service. onCreate launches the ZXing scanner straight away. onActivityResult takes the scanned
 * text, shows a progress dialog that can't be cancelled and starts a background thread that calls
 * InsertQRCodeData. That method reads the location from GPSTracker, builds five SOAP properties
 * and calls the NFCData operation. The outcome is shown on the UI thread, and the activity
 * finishes once the server has replied, whether the reply is a success or an error.
 */
package com.telnenex.driverapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.ksoap2.serialization.PropertyInfo;

public class QRScanner extends AppCompatActivity {
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";

    /**
     * Holds the last location string that InsertQRCodeData read, in "lat,lng" form. Being static,
     * other classes can see it.
     */
    public static String latlng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridmenu);
        // The scan starts from onCreate, so each time the activity is created the scanner opens,
        // with the gridmenu layout behind it.
        IntentIntegrator integrator = new IntentIntegrator(QRScanner.this);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Returns null when the request code is not the scanner's, and those results go to super
        // below.
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                resultCode, intent);
        if(result != null) {
            // Null contents mean the scan was cancelled or nothing was read. Only a toast appears
            // and the activity stays open.
            if(result.getContents() == null) {
                Toast.makeText(getApplicationContext(), "QR code Not Found", Toast.LENGTH_LONG).show();
            } else {
                final String qrcode = result.getContents();
                final ProgressDialog mProgressDialog = new ProgressDialog(QRScanner.this);
                mProgressDialog.setMessage("Loading please wait ...");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                // The network call has to run off the UI thread, so every dialog and toast goes
                // through runOnUiThread.
                Thread thread = new Thread() {
                    public void run() {
                        try {
                            // The loop runs for i = 100, 200 and 300, but only the first pass does
                            // any work. The call therefore happens once, after 10 ms, followed by
                            // two more 10 ms sleeps.
                            for (int i = 100; i <= 300; i+=100) {
                                sleep(10);
                                if(i==100){
                                    // The scanned text goes in as nfcId and Gridmenu.device_id as
                                    // the IMEI.
                                    String res=InsertQRCodeData(qrcode,Gridmenu.device_id);
                                    // Failure is judged from the response text alone. For example,
                                    // a reply containing "SocketTimeoutException" leads to the
                                    // error dialog.
                                    if(res.contains("Exception") || res.equals("Server Error")){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(QRScanner.this);
                                                builder.setIcon(R.drawable.error);
                                                builder.setTitle("Error ");
                                                builder.setMessage("Server not responding, try later")
                                                        .setCancelable(false)
                                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.cancel();
                                                                // Pressing OK closes the dialog and ends the
                                                                // activity.
                                                                finish();
                                                            }
                                                        });
                                                AlertDialog alert = builder.create();
                                                alert.show();
                                            }
                                        });
                                    }else {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Toast.makeText(QRScanner.this.getApplicationContext(), "Successfully Reported, Thank You", Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                        });
                                    }
                                }
                            }
                        }catch (Exception e){
                            // Any exception thrown on this thread lands here, such as a location
                            // string without a comma. It shows a short toast and leaves the
                            // activity open for another try.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Sorry, Failed to report, Try again", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // Runs whether the call returned or threw, so the dialog never
                            // outlives the attempt.
                            mProgressDialog.dismiss();
                        }
                    }
                };
                thread.start();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * nfcId carries the scanned QR text. The properties are sent in the fixed order IMEI, NFC,
     * lat, lng, tagid.
     */
    public String InsertQRCodeData(String nfcId,String imei) {

        PropertyInfo[] n = new PropertyInfo[5];
        GPSTracker gpstracker = new GPSTracker(getApplicationContext());
        latlng = gpstracker.getLocation();
        // For "12.97,77.59" this gives lat "12.97" and lng "77.59". A string without a comma makes
        // latlng2[1] throw, and the thread's catch handles it.
        String[] latlng2 = latlng.split(",");
        PropertyInfo IMEI = new PropertyInfo();
        IMEI.setName("IMEI");
        IMEI.setValue(imei);
        IMEI.setType(String.class);
        n[0] = IMEI;

        PropertyInfo NFC = new PropertyInfo();
        NFC.setName("NFC");
        NFC.setValue(nfcId);
        NFC.setType(String.class);
        n[1] = NFC;

        PropertyInfo LAT = new PropertyInfo();
        LAT.setName("lat");
        LAT.setValue(latlng2[0]);
        LAT.setType(String.class);
        n[2] = LAT;

        PropertyInfo LNG = new PropertyInfo();
        LNG.setName("lng");
        LNG.setValue(latlng2[1]);
        LNG.setType(String.class);
        n[3] = LNG;

        PropertyInfo TAGID = new PropertyInfo();
        TAGID.setName("tagid");
        // tagid is always sent as an empty string.
        TAGID.setValue("");
        TAGID.setType(String.class);
        n[4] = TAGID;

        // The SOAP action is the namespace with the operation name appended.
        return new WebserviceCall().callWebservice(Config.DOMAINURL1, Config.DOMAINURL2, "NFCData", n, WSDL_TARGET_NAMESPACE + "NFCData");
    }

}
