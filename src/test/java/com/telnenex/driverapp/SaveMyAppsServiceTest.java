/*
 * Runs SaveMyAppsService against the fleet server and checks its background ticks: locking the
 * phone while the vehicle moves and logging that lock once, storing road spots in the "totaljrmdb"
 * database and limits in the "totaljrm" preferences, keeping stored spots when a new list fails to
 * parse, and releasing the screen wake lock once the screen is on. Tests run in name order so the
 * first sees vehicle_speed as loaded. lockScreens drains started activities into the locks count,
 * spots counts stored rows, and fleetWith starts a server on edited data.
 */
package com.telnenex.driverapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.LocationManager;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import fleet.FleetService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service's executors never stop, so this class has a sandbox of its own (the extra
 * instrumented package only makes its configuration differ): their ticks cannot reach other
 * classes' statics, and the first test here sees SaveMyAppsService's statics as loaded.
 */
@org.robolectric.annotation.Config(instrumentedPackages = "com.telnenex.driverapp.servicetest")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveMyAppsServiceTest extends FleetSetup {
    /**
     * Running total of LockScreenActivity starts that lockScreens has drained in this test.
     */
    int locks;

    @Before
    public void driverWithVehicle() {
        // A driver record with a vehicle, fetched from the server for each test.
        Gridmenu.points = new WebserviceCall().GetDriver_Incentives(IMEI).replace("\"", " ").split(",");
        // deviceid is a static; clearing it keeps an earlier test's value out of this service.
        SaveMyAppsService.deviceid = null;
    }

    // Runs first (by name): it relies on vehicle_speed as loaded, before any AlarmReceiver reply.
    @Test
    public void locksTheMovingPhoneAndStoresSpotsAndLimits() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        LockScreenActivity.speed = 42;
        // The service sets flag to false when it opens the lock screen, which the assert after the
        // first lock checks.
        LockScreenActivity.flag = true;
        SaveMyAppsService.blocked = false;
        // Empty before the run; the later wait shows the service stores the server's password
        // "4321".
        App_lock.applockPassword = "";

        // startCommand(0, 1) delivers a start with no flags and start id 1 after onCreate.
        Robolectric.buildService(SaveMyAppsService.class).create().startCommand(0, 1);
        waitFor(() -> lockScreens(1));
        assertFalse(LockScreenActivity.flag);

        // with the vehicle's own speed and its lock on
        SaveMyAppsService.vehicle_speed = new AlarmReceiver().CheckVehicleSpeed(IMEI).split(",");
        // locks keeps counting, so the target is taken from the value already reached.
        int before = locks;
        waitFor(() -> lockScreens(before + 3) && fleet.posted("Keepuseractivitylog").size() > 0);
        // Three or more lock starts produce exactly one "Mobile Locked#32" log row.
        assertEquals(1, fleet.posted("Keepuseractivitylog").stream()
                .filter(p -> p.get("page").equals("Mobile Locked#32")).count());

        // Two spot rows and the password show the spot and settings tasks both ran.
        waitFor(() -> spots() == 2 && "4321".equals(App_lock.applockPassword));
        SharedPreferences limits = app.getSharedPreferences("totaljrm", 0);
        // Each limit is compared with the value the server data holds for this device.
        assertEquals(9, limits.getInt("dayHr", 0));
        assertEquals(45, limits.getInt("dayMin", 0));
        assertEquals(2130, limits.getInt("nightStart", 0));
        assertEquals(530, limits.getInt("nightEnd", 0));
        assertEquals(30, limits.getInt("minRest", 0));
        assertEquals(80, limits.getInt("maxRest", 0));
        assertEquals(60, limits.getInt("maxSpeed", 0));
    }

    @Test
    public void malformedSpotsKeepTheStoredOnes() throws Exception {
        // with the refresh the service starts with, each start runs the spot task once
        String spot = "18.7400 18.7600 73.4000 73.4200 ghat";
        // The running server is replaced because its data has to change before the service starts.
        fleet.stop();
        // Replacing the spot with itself changes only the edited number triple.
        fleet = fleetWith(spot, spot);
        ServiceController<SaveMyAppsService> service =
                Robolectric.buildService(SaveMyAppsService.class).create().startCommand(0, 1);
        waitFor(() -> spots() == 2);

        fleet.stop();
        // The second server's spot line lacks two of its numbers, so that list cannot be parsed.
        fleet = fleetWith(spot, "18.7400 18.7600 ghat");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // stderr is captured because the failed parse shows only there.
        System.setErr(new PrintStream(err, true));
        try {
            // A second start on the same service, with id 2, runs the spot task again.
            service.startCommand(0, 2);
            // the spot task prints the failed parse as its last step
            waitFor(() -> err.toString().contains("ArrayIndexOutOfBoundsException"));
        } finally {
            // Restored in finally, so a timeout does not leave stderr redirected.
            System.setErr(stderr);
        }
        // The failed parse leaves the two stored rows in place.
        assertEquals(2, spots());
    }

    // A tick with the screen off must not take a new bright wake lock and hold it for a day.
    @Test
    public void wakesTheScreenWithoutKeepingItOn() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // A screen that is not interactive is the case where the service takes a wake lock.
        shadowOf(power).setIsInteractive(false);
        Robolectric.buildService(SaveMyAppsService.class).create().startCommand(0, 1);
        // The wait passes once the most recent wake lock is held.
        waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld());

        shadowOf(power).setIsInteractive(true);
        // Once the screen is on, that same lock must be released.
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private boolean lockScreens(int atLeast) {
        Intent next;
        // Drains every started activity, and any activity other than LockScreenActivity fails the
        // test.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
            locks++;
        }
        return locks >= atLeast;
    }

    private long spots() {
        // Opens the app's database, creating an empty one if none exists yet.
        SQLiteDatabase db = app.openOrCreateDatabase("totaljrmdb", Context.MODE_PRIVATE, null);
        try {
            return DatabaseUtils.queryNumEntries(db, "jrmspots");
        } catch (SQLiteException noTableYet) {
            // -1 marks a missing table, so it can be told apart from a table with no rows.
            return -1;
        } finally {
            db.close();
        }
    }

    private FleetService fleetWith(String spot, String replacement) throws Exception {
        Path data = Files.createTempFile("devices", ".txt");
        try {
            // The copy changes the "86400 600 300" triple and swaps the spot text, leaving the
            // shared data file itself untouched.
            Files.writeString(data, Files.readString(Path.of("stubs/server/fleet/devices.txt"))
                    .replace("86400 600 300", "2592000 600 300").replace(spot, replacement));
            // The property is set only around FleetService.start and cleared in finally.
            System.setProperty("fleet.data", data.toString());
            FleetService started = FleetService.start(0);
            Config.DOMAINURL1 = started.url();
            Config.DOMAINURL2 = started.url();
            return started;
        } finally {
            System.clearProperty("fleet.data");
            // The temporary file is deleted once start has returned.
            Files.delete(data);
        }
    }
}
