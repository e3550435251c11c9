/*
 * Checks QRScanner's round trip: it starts a scan through zxing's IntentIntegrator, takes the
 * returned code and reports it with the device IMEI to the fleet server as NFCData. scan registers
 * an activity that answers the SCAN intent, so the integrator sees a scanner installed and starts
 * it for a result. It then feeds the code back and idles until the wait dialog closes before tests
 * read the toast, alert and server records.
 */
package com.telnenex.driverapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QRScannerTest extends FleetSetup {

    /**
     * Opens the scanner with a Barcode Scanner app installed, hands it the scanned code and waits
     * until its report is done (its wait dialog closed).
     */
    private QRScanner scan(String code) throws InterruptedException {
        // The package and class of the Barcode Scanner app; with the SCAN filter below, a query
        // for that action resolves to it.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, filter);

        QRScanner screen = Robolectric.buildActivity(QRScanner.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The request code shows the start came through IntentIntegrator, whose result parsing
        // expects it.
        assertEquals(IntentIntegrator.REQUEST_CODE, asked.requestCode);
        // SCAN_RESULT and SCAN_RESULT_FORMAT are the extras IntentIntegrator reads from the
        // returned intent.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // Taken right after the result, the latest dialog is the wait dialog the report shows.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        return screen;
    }

    @Test
    public void aScannedCodeIsReportedWithTheDevicesImei() throws InterruptedException {
        QRScanner screen = scan("TAG-0042");
        // A successful report finishes the scanner screen and thanks the driver by toast.
        assertTrue(screen.isFinishing());
        assertEquals("Successfully Reported, Thank You", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = fleet.posted("NFCData").get(0);
        assertEquals(IMEI, sent.get("IMEI"));
        assertEquals("TAG-0042", sent.get("NFC"));
    }

    @Test
    public void anUnregisteredDevicesScanGetsServerNotResponding() throws InterruptedException {
        String unknown = "111111111111111";
        // An IMEI the server does not know, set on both the phone and Gridmenu.device_id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(unknown);
        Gridmenu.device_id = unknown;
        scan("TAG-0042");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server not responding, try later", shadowOf(error).getMessage().toString());
        // The request was sent once, yet the server stored nothing for it.
        assertEquals(1, calls("NFCData").size());
        assertTrue(fleet.posted("NFCData").isEmpty());
    }
}
