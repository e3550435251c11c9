/*
 * Runs Splash against the fleet service and follows where it sends the user. Splash fills statics
 * that later screens read (Gridmenu.points, the incentive results, Error.error_text and
 * Config.DOMAINURL1), so setup clears them first. A registered device reaches Gridmenu, or Map for
 * the birthday greeting when the service holds today's date for the driver; an unknown device
 * reaches Error; no network stops at a dialog before any call.
 */
package com.telnenex.driverapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import fleet.FleetService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends FleetSetup {

    @Before
    public void resetSplash() {
        // Statics survive between tests in one run, so values left by an earlier Splash would hide
        // a missing fetch.
        Splash.isAuthorised = "false";
        Splash.isBirthday = "false";
        Splash.time_span = 0;
        Gridmenu.points = null;
        Transporter_Incentive.result = null;
        Best_Driver.result = null;
        Error.error_text = null;
    }

    private Intent nextScreen() throws InterruptedException {
        return nextScreen(Robolectric.buildActivity(Splash.class).setup().get());
    }

    /**
     * getNextStartedActivity removes each intent it returns, so the first non-null one is kept in
     * the array, which the lambda can assign where a local could not.
     */
    private static Intent nextScreen(Splash splash) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Restarts the stand-in with the registered driver born on this date, or with no birth dates. */
    private void fleetWithBirthDate(LocalDate born) throws Exception {
        // The service takes its data file when it starts, so a new instance is started on the
        // edited copy.
        fleet.stop();
        Path data = Files.createTempFile("devices", ".txt");
        List<String> lines = Files.readAllLines(Path.of("stubs/server/fleet/devices.txt"));
        lines.removeIf(line -> line.trim().startsWith("born"));
        if (born != null)
            lines.add(lines.indexOf("[device " + IMEI + "]") + 1, "born = " + born);
        Files.write(data, lines);
        System.setProperty("fleet.data", data.toString());
        // The property and the temp file are removed even if the start fails, so no later start
        // reads this copy.
        try {
            fleet = FleetService.start(0);
        } finally {
            System.clearProperty("fleet.data");
            Files.delete(data);
        }
        Config.PORTALURL = fleet.url() + "/Forms/Service.asmx";
        // Both domain addresses refuse connections, so calls reach this instance only once Splash
        // replaces DOMAINURL1 with the address from the portal.
        Config.DOMAINURL1 = "http://127.0.0.1:1";
        Config.DOMAINURL2 = "http://127.0.0.1:1";
    }

    @Test
    public void registeredDeviceReachesDashboardWithDomainFromPortal() throws Exception {
        // On the driver's birthday Splash opens Map instead: a stand-in without birth dates keeps
        // the flow the same on every day.
        fleetWithBirthDate(null);

        Intent next = nextScreen();

        assertEquals(Gridmenu.class.getName(), next.getComponent().getClassName());
        assertEquals(fleet.url(), Config.DOMAINURL1);
        // The version check is the first request Splash makes.
        assertTrue(fleet.calls().get(0).startsWith("GetAppCurrentVersion "));
        // Eight fields, one for each Driver_Incentives label; index 7 is the vehicle number.
        assertEquals(8, Gridmenu.points.length);
        assertEquals("MH12AB1234", Gridmenu.points[7].trim());
        assertTrue(Transporter_Incentive.result, Transporter_Incentive.result.contains("Sharma Roadlines"));
        assertTrue(Best_Driver.result, Best_Driver.result.contains("Ravi Kumar"));
    }

    // The birthday start greets the driver instead of showing an empty map that closes the app.
    @Test
    public void birthdayGreetsTheDriverThenOpensTheDashboard() throws Exception {
        fleetWithBirthDate(LocalDate.now().minusYears(40));
        // A leftover Place would suppress the greeting, so seeing it below shows that Splash
        // clears Map.Place before opening Map.
        Map.Place = "1";

        Intent next = nextScreen();

        assertEquals(Map.class.getName(), next.getComponent().getClassName());
        Map map = Robolectric.buildActivity(Map.class, next).setup().get();
        assertEquals("Happy Birthday Ravi Kumar", ((TextView) map.findViewById(R.id.map)).getText().toString());
        // Back finishes the greeting and finish opens Gridmenu; the up button on a fresh Map must
        // do the same.
        map.onBackPressed();
        assertEquals(Gridmenu.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        map = Robolectric.buildActivity(Map.class, next).setup().get();
        shadowOf(map).clickMenuItem(android.R.id.home);
        assertEquals(Gridmenu.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unregisteredDeviceReachesError() throws Exception {
        // An IMEI that is not registered with the service.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("111111111111111");

        Intent next = nextScreen();

        assertEquals(Error.class.getName(), next.getComponent().getClassName());
        String text = "UnAuthorised device, Contact ACME FUELS to register your IMEI ";
        assertEquals(text, Error.error_text);
        Error error = Robolectric.buildActivity(Error.class, next).setup().get();
        assertEquals(text, ((TextView) error.findViewById(R.id.error_message)).getText().toString());
    }

    // A device id that can't be read is toasted on the UI thread, not from the worker thread,
    // where the toast would throw.
    @Test
    public void anUnreadableDeviceIdIsToldAndEndsOnError() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Takes the permission request intent, so nextScreen sees only what Splash starts after
        // the grant.
        shadowOf(splash).getNextStartedActivity();  // the permission request
        // The grant resumes Splash, but the telephony service still refuses the id, so Splash
        // takes the unreadable-id path.
        splash.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});

        assertEquals(Error.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertEquals("Give READ_PHONE_STATE permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkShowsDialogAndCallsNothing() {
        // With no active network Splash should stop at its dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("No Network connection", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The check comes before any request, so the service records nothing.
        assertTrue(fleet.calls().isEmpty());
    }
}
