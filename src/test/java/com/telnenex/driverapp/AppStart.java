/*
 * Starts FleetService and points Config.PORTALURL at it, grants permissions, sets the phone's
 * device id, then builds Splash. It polls the main looper until Splash starts another activity,
 * builds that activity from the same intent and prints its title. Gridmenu prints its tile labels,
 * Error prints its message, and any other screen prints its map text.
 */
package com.telnenex.driverapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fleet.FleetService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (not run with the tests): README's start command runs it. It starts
 * the fleet stand-in, gives the phone an IMEI (-Dimei, else a registered one), launches Splash,
 * follows it to the screen it opens and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The finally block stops the server on every path, including the early return and
        // exceptions.
        FleetService fleet = FleetService.start(0);
        try {
            // Only the server's base URL changes; the service path stays the same.
            Config.PORTALURL = fleet.url() + "/Forms/Service.asmx";
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            // The default IMEI is used when the imei system property is absent.
            shadowOf(phone).setDeviceId(System.getProperty("imei", "356938035643809"));

            Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
            Intent next = null;
            // Up to 200 polls of 50 ms each, so Splash has about 10 s to open a screen.
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(50);
                // Runs the tasks that Splash's background work posted to the main thread,
                // including any startActivity call.
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println("Splash opened no screen");
                return;
            }
            // Building from the recorded intent passes its extras on; asSubclass throws if the
            // named class is not an Activity.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
            if (screen instanceof Gridmenu) {
                GridView grid = screen.findViewById(R.id.gridview);
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    // A null convertView makes the adapter build a fresh view for each tile.
                    View tile = grid.getAdapter().getView(i, null, grid);
                    System.out.println("  tile: " + ((TextView) tile.findViewById(R.id.gridview_text)).getText());
                }
            } else if (screen instanceof Error) {
                System.out.println("  " + ((TextView) screen.findViewById(R.id.error_message)).getText());
            } else {
                // Any other screen is expected to have a TextView with id map, as Map's layout
                // does.
                System.out.println("  " + ((TextView) screen.findViewById(R.id.map)).getText());
            }
        } finally {
            fleet.stop();
        }
    }
}
