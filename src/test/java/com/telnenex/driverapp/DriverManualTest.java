/*
 * Checks the driver manual screens: the list asks the server for the driver's language, logs a
 * start visit, opens a tapped section in Driver_Manual, and logs that section and an end visit
 * when the list is closed. useDevice sets the phone IMEI and the statics the two screens share,
 * before any activity is built. loggedPages flattens the server's activity-log posts into "imei
 * page" strings, so the order and content of visits can be compared as one list.
 */
package com.telnenex.driverapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DriverManualTest extends FleetSetup {
    /**
     * An IMEI for which the server replies with "Marathi-English" rather than the default
     * language.
     */
    private static final String SECOND_IMEI = "490154203237518";

    private void useDevice(String imei) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        Gridmenu.device_id = imei;
        // language and page are statics read by both screens; resetting them keeps an earlier
        // test's values out.
        Driver_Manual_List.language = "English-English";
        Driver_Manual_List.page = "General Safety Rules/General Safety Rules.html";
    }

    private List<String> loggedPages() {
        List<String> pages = new ArrayList<>();
        // Each post becomes one "imei page" entry, in the order the server received them.
        for (Map<String, String> log : fleet.posted("Keepuseractivitylog"))
            pages.add(log.get("imei") + " " + log.get("page"));
        return pages;
    }

    @Test
    public void aTappedSectionOpensInTheDriversLanguageAndTheVisitIsLogged() throws InterruptedException {
        useDevice(SECOND_IMEI);
        ActivityController<Driver_Manual_List> list = Robolectric.buildActivity(Driver_Manual_List.class).setup();
        // The language arrives from a background request, so the test idles the looper until both
        // it and the start visit are in.
        waitFor(() -> "Marathi-English".equals(Driver_Manual_List.language) && loggedPages().size() == 1);
        assertEquals(List.of(SECOND_IMEI + " Driver_Manual_Start#32"), loggedPages());

        // Tapping row 1 sets page to that section's title, which Driver_Manual then shows with the
        // language.
        shadowOf((ListView) list.get().findViewById(R.id.list)).performItemClick(1);
        assertEquals("Before Your Journey", Driver_Manual_List.page);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Driver_Manual.class.getName(), next.getComponent().getClassName());
        Activity manual = Robolectric.buildActivity(Driver_Manual.class, next).setup().get();
        assertEquals("Before Your Journey", manual.getTitle().toString());
        assertEquals("Before Your Journey\nLanguage: Marathi-English",
                ((TextView) manual.findViewById(R.id.manual)).getText().toString());

        waitFor(() -> loggedPages().size() == 2);
        // Back on the list logs the end visit as the third entry, after the section visit.
        list.get().onBackPressed();
        waitFor(() -> loggedPages().size() == 3);
        assertEquals(List.of(SECOND_IMEI + " Driver_Manual_Start#32", SECOND_IMEI + " Before Your Journey#32",
                SECOND_IMEI + " Driver_Manual_End#32"), loggedPages());
    }

    @Test
    public void anUnregisteredDevicesReplyKeepsTheLanguage() throws InterruptedException {
        // An IMEI the server does not know, so its language reply cannot change the setting.
        useDevice("111111111111111");
        Robolectric.buildActivity(Driver_Manual_List.class).setup();
        // the wait dialog closes once the language request is done
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The request is made exactly once, and language keeps the value useDevice set.
        assertEquals(1, calls("GetLanguage").size());
        assertEquals("English-English", Driver_Manual_List.language);
    }
}
