/*
 * Drives See_Route against the fleet service each test starts. Setup clears the static route lists
 * and waits until both fields have adapters, then each test types a pair and presses the button. A
 * known pair must open Map with Map.Place and Map.route set, while an unknown source or a disabled
 * GPS provider only shows a toast. Map reads those static fields, not intent extras, so building
 * Map from the started intent shows what it would draw.
 */
package com.telnenex.driverapp;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SeeRouteTest extends FleetSetup {
    private See_Route screen;
    private AutoCompleteTextView source, destination;

    @Before
    public void openWithTheLoadedRoutes() throws InterruptedException {
        // The lists are static, so entries from an earlier test would otherwise be added to those
        // loaded here.
        See_Route.sources.clear();
        See_Route.destinations.clear();
        See_Route.device_id = IMEI;
        Map.Place = null;
        Map.route = null;
        // GPS is on for every test; the refusal test turns it off to reach the Enable GPS check.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen = Robolectric.buildActivity(See_Route.class).setup().get();
        source = screen.findViewById(R.id.source);
        destination = screen.findViewById(R.id.destination);
        // The lists arrive through the main looper, so this idles it until both adapters are set.
        waitFor(() -> source.getAdapter() != null && destination.getAdapter() != null);
    }

    private void go(String from, String to) {
        source.setText(from);
        destination.setText(to);
        screen.findViewById(R.id.btn).performClick();
    }

    private static String shown(Intent map) {
        return ((TextView) Robolectric.buildActivity(Map.class, map).setup().get().findViewById(R.id.map)).getText().toString();
    }

    @Test
    public void aValidPairOpensItsRouteOnTheMap() {
        ListAdapter sources = source.getAdapter(), destinations = destination.getAdapter();
        // One source comes back for this device and two destinations, in this order.
        assertEquals(1, sources.getCount());
        assertEquals("Pune Depot", sources.getItem(0));
        assertEquals(2, destinations.getCount());
        assertEquals("Mumbai Terminal", destinations.getItem(0));
        assertEquals("Nashik Plant", destinations.getItem(1));

        go("Pune Depot", "Mumbai Terminal");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Map.class.getName(), next.getComponent().getClassName());
        // The route is the two typed names joined by a comma.
        assertEquals("Pune Depot,Mumbai Terminal", Map.route);
        assertEquals("NonDCRoute", Map.Place);
        assertEquals("NonDCRoute\nPune Depot,Mumbai Terminal", shown(next));

        // A later map does not show the route.
        Map.Place = "Violations";
        // Map.route still holds the pair here, yet the text is only the Place.
        assertEquals("Violations", shown(new Intent(app, Map.class)));
    }

    @Test
    public void anUnknownSourceOrNoGpsIsRefused() {
        go("Chennai Port", "Mumbai Terminal");
        assertEquals("Please select valid source", ShadowToast.getTextOfLatestToast());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        go("Pune Depot", "Mumbai Terminal");
        assertEquals("Enable GPS", ShadowToast.getTextOfLatestToast());
        // Neither refused press started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
