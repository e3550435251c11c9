/*
 * Checks that Driver_Incentives shows three sources: the driver's points record in
 * Gridmenu.points, the transporter ranking in Transporter_Incentive.result and the best-driver
 * result in Best_Driver.result. loadPoints fills all three through WebserviceCall from the fleet
 * server before every test, so the activity only reads statics. The second test points the calls
 * at a dead address to show the screen with failed results.
 */
package com.telnenex.driverapp;

import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IncentivesTest extends FleetSetup {

    @Before
    public void loadPoints() {
        WebserviceCall service = new WebserviceCall();
        // Quotes are replaced by spaces before splitting on commas, so the fields keep their
        // padding, as in the record DashboardTest uses.
        Gridmenu.points = service.GetDriver_Incentives(IMEI).replace("\"", " ").split(",");
        Transporter_Incentive.result = service.GetTransporter_Incentives(IMEI);
        Best_Driver.result = service.BestDriver_Incentives(IMEI);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the row's award drawable was created from, so rank images compare as
     * R.drawable ids.
     */
    private static int award(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.award)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsDriverPointsTransporterRankingAndBestDriver() {
        Driver_Incentives incentives = Robolectric.buildActivity(Driver_Incentives.class).setup().get();
        View screen = incentives.getWindow().getDecorView();
        // The menu holds no item that nothing would handle.
        Menu menu = new RoboMenu(incentives);
        incentives.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());

        String points = text(screen, R.id.driver_points);
        // Only the first two lines and the last line are pinned; the full text is the failure
        // message.
        assertTrue(points, points.startsWith("Driver : Ravi Kumar\nThis month points : 120\n"));
        assertTrue(points, points.endsWith("\nVehicle : MH12AB1234"));

        ListView list = screen.findViewById(R.id.transporter_list);
        // The ranking reply yields two rows.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(row, R.id.title));
        assertEquals("Sharma Roadlines", text(row, R.id.desc));
        assertEquals(R.drawable.firstrank, award(row));
        // The second row recycles the first one's view: its rank image must be replaced too.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("2", text(row, R.id.title));
        assertEquals("Deccan Carriers", text(row, R.id.desc));
        assertEquals(R.drawable.secondrank, award(row));

        assertEquals("Ravi Kumar", text(screen, R.id.drivername));
        assertEquals("This month Points : 120", text(screen, R.id.points));
        assertEquals("Sharma Roadlines", text(screen, R.id.transporter));
    }

    @Test
    public void serverDownLeavesRankingAndBestDriverEmpty() {
        // Port 1 on the loopback address is not the fleet server, so every call in loadPoints
        // fails.
        Config.DOMAINURL1 = "http://127.0.0.1:1";
        Config.DOMAINURL2 = "http://127.0.0.1:1";
        loadPoints();
        // loadPoints also failed for the driver record, so a record is restored here to let the
        // screen build.
        Gridmenu.points = " Ravi Kumar , 120 , 1 , 860 , Sharma Roadlines , 160 , 1 , MH12AB1234 ".split(",");

        View screen = Robolectric.buildActivity(Driver_Incentives.class).setup().get().getWindow().getDecorView();

        // The failed ranking call leaves the list empty rather than holding stale rows.
        assertEquals(0, ((ListView) screen.findViewById(R.id.transporter_list)).getAdapter().getCount());
        assertEquals("", text(screen, R.id.drivername));
    }
}
