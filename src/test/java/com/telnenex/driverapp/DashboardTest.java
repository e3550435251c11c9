/*
 * Drives the dashboard grid (Gridmenu) under Robolectric and checks where each tile leads: which
 * activity it starts, which statics it sets for the next screen, which activity-log row reaches
 * the fleet server, and which toast it shows when a vehicle, GPS or network is missing.
 * openDashboard runs before every test. It clears the statics the tiles write, seeds
 * Gridmenu.points with a driver record, enables GPS and builds the activity, so that click can
 * find tiles by their label. The last two tests cover the services and polling alarm the dashboard
 * starts, and the manifest entries those rely on.
 */
package com.telnenex.driverapp;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends FleetSetup {
    /**
     * The dashboard's GridView, rebuilt by openDashboard for each test; click walks its adapter.
     */
    private GridView grid;

    @Before
    public void openDashboard() {
        // Map.Place and Map.title are statics written by the map tiles. They are reset so a value
        // left by an earlier test cannot satisfy the asserts, and so the refusal test can check
        // that Place stays null.
        Map.Place = null;
        Map.title = null;
        // With no running instance recorded, the dashboard starts SaveMyAppsService, which the
        // service test counts; the last part of that test sets it non-null to show the opposite.
        SaveMyAppsService.instance = null;
        // An eight-field comma-separated driver record with its padding kept; the refusal test
        // swaps in a one-field record to get "No vehicle assigned".
        Gridmenu.points = " Ravi Kumar , 120 , 1 , 860 , Sharma Roadlines , 160 , 1 , MH12AB1234 ".split(",");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // setup() takes the activity through create, start and resume, so the grid and its adapter
        // exist before click runs.
        grid = Robolectric.buildActivity(Gridmenu.class).setup().get().findViewById(R.id.gridview);
    }

    /** Clicks the tile with this label: its image view, whose id the adapter set to the position. */
    private void click(String label) {
        // getView with a null convertView inflates a new tile for each position, so labels are
        // read from freshly built views rather than from the laid-out grid.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (((TextView) tile.findViewById(R.id.gridview_text)).getText().toString().equals(label)) {
                // The clickable view is found by an id equal to the position i, the id the adapter
                // gave it, not by a resource id.
                tile.findViewById(i).performClick();
                return;
            }
        }
        // An unknown label fails the test instead of letting it pass with no click.
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void mapTileOpensMapAndLogsTheVisit() throws Exception {
        click("Hospital");

        // getNextStartedActivity pops the oldest intent the shadow application recorded, or
        // returns null when none was started.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Map.class.getName(), next.getComponent().getClassName());
        assertEquals("1", Map.Place);
        assertEquals("Nearest Hospitals", Map.title);
        // The visit is posted off the main thread, so waitFor keeps idling the looper until the
        // server has the row; the page value carries a "#32" suffix.
        waitFor(() -> !fleet.posted("Keepuseractivitylog").isEmpty());
        assertEquals("hospital#32", fleet.posted("Keepuseractivitylog").get(0).get("page"));
        assertEquals(IMEI, fleet.posted("Keepuseractivitylog").get(0).get("imei"));
    }

    // Emergency Vehicle lists its vehicles, and Locate Vehicle is a map too.
    @Test
    public void vehicleTilesShowTheirVehiclesOnTheMap() throws Exception {
        click("Emergency Vehicle");
        // The Map activity is built from the intent the tile started, so it runs with that intent
        // and the statics the tile set.
        Map map = Robolectric.buildActivity(Map.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView shown = map.findViewById(R.id.map);
        // The newline separates the heading from the vehicle lines that arrive later from the
        // server, so its presence means the reply was applied.
        waitFor(() -> shown.getText().toString().contains("\n"));
        assertEquals("emergencyVehicles\nKA01CD5678 : Anil Deshmukh (18.6298,73.7997)", shown.getText().toString());
        assertEquals("Emergency Vehicles", map.getTitle().toString());
        // Exactly one GetEmergencyVehiclesNew call was made, and it carried the device IMEI.
        assertEquals(List.of("GetEmergencyVehiclesNew IMEI=" + IMEI), calls("GetEmergencyVehiclesNew"));

        // grid still belongs to the dashboard built in openDashboard, so a second tile can be
        // clicked after the Map activity was built.
        click("Locate Vehicle");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ERV_Driver.class.getName(), next.getComponent().getClassName());
        map = Robolectric.buildActivity(ERV_Driver.class, next).setup().get();
        assertEquals("ERV", ((TextView) map.findViewById(R.id.map)).getText().toString());
        assertEquals("Vehicle Position", map.getTitle().toString());
    }

    // QRScan must not make the next driving lock behave as the Dashboard tile's screen.
    @Test
    public void onlyTheDashboardTileOpensTheLockScreenAsDashboard() {
        // isdashboard is a static shared by the tiles and LockScreenActivity; starting it at false
        // lets the test see which tile turns it on.
        LockScreenActivity.isdashboard = false;
        click("QRScan");
        assertEquals(QRScanner.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LockScreenActivity.isdashboard);

        click("Dashboard");
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LockScreenActivity.isdashboard);
        // Reset so lock screens in later tests do not start in dashboard mode.
        LockScreenActivity.isdashboard = false;
    }

    @Test
    public void tilesRefuseWithoutVehicleGpsOrNetwork() {
        // A one-field record counts as no assigned vehicle for the Incentive Points tile.
        Gridmenu.points = new String[] {" Not registered "};
        click("Incentive Points");
        assertEquals("No vehicle assigned", ShadowToast.getTextOfLatestToast());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // points is still the one-field record here, yet the toast asks for GPS, so the Hospital
        // tile checks GPS but not the vehicle.
        click("Hospital");
        assertEquals("Enable GPS", ShadowToast.getTextOfLatestToast());

        // GPS is still off, yet the next toast is "No internet", so the Hospital tile checks the
        // network before GPS.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click("Hospital");
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        // None of the three refusals started an activity or set Map.Place.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(Map.Place);
    }

    // The dashboard starts the background parts.
    @Test
    public void dashboardStartsBothServicesAndThePollingAlarm() {
        // Idling runs the work posted during creation, so the service starts and the alarm are
        // recorded before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> started = new HashSet<>();
        // Two pops go into a set, so the check does not depend on which service started first.
        started.add(shadowOf(app).getNextStartedService().getComponent().getClassName());
        started.add(shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Set.of(SaveMyAppsService.class.getName(), MyService1.class.getName()), started);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats every 60 000 ms, and its PendingIntent targets AlarmReceiver.
        assertEquals(60 * 1000, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A later dashboard leaves the running service as it is.
        SaveMyAppsService.instance = Robolectric.buildService(SaveMyAppsService.class).get();
        // A second dashboard is built while an instance is set; idling and then finding no started
        // service shows that neither service is started again.
        Robolectric.buildActivity(Gridmenu.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void manifestRestartsOnBootAndKeepsOneLockScreen() throws Exception {
        // These checks read the merged manifest through the package manager, not the app's code.
        PackageManager pm = app.getPackageManager();
        List<ResolveInfo> boot = pm.queryBroadcastReceivers(
                new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()), 0);
        // Exactly one receiver in the app's own package answers BOOT_COMPLETED.
        assertEquals(1, boot.size());
        assertEquals(RestarterBroadcastReceiver.class.getName(), boot.get(0).activityInfo.name);
        // singleTask launch mode keeps one LockScreenActivity task however often it is started.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                pm.getActivityInfo(new ComponentName(app, LockScreenActivity.class), 0).launchMode);
        // AlarmReceiver's notification and PendingIntent need a target below 26;
        // Splash's permission requests need 23 or more.
        int target = app.getApplicationInfo().targetSdkVersion;
        // The target value is the failure message, so a failing run shows the SDK level that broke
        // the range.
        assertTrue(String.valueOf(target), target >= 23 && target < 26);
    }
}
