/*
 * Checks DriverSelfAppraisal, whose seven Yes/No radio groups must all be answered before the add
 * menu item posts them. A full set is sent as InsertDriverSelfAppraisalNew with the IMEI, and the
 * success dialog's positive button finishes the screen and opens Map on the violations. A missing
 * answer stops at a warning dialog and sends no request.
 */
package com.telnenex.driverapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelfAppraisalTest extends FleetSetup {

    private static final int[] GROUPS = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5, R.id.rb6, R.id.rb7};

    /** answers[i]: 0 = Yes, 1 = No for group i; fewer answers leave the later groups open. */
    private static void answer(Activity screen, int... answers) {
        for (int i = 0; i < answers.length; i++)
            ((RadioGroup) screen.findViewById(GROUPS[i])).getChildAt(answers[i]).performClick();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null before any alert dialog has been shown, so a wait can poll it from the start.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void allPointsAnsweredAreReportedThenViolationsShown() throws InterruptedException {
        // Map reads these statics, so clearing them makes the title and text checked below come
        // from this submit.
        Map.Place = null;
        Map.title = null;
        Map.route = null;
        DriverSelfAppraisal screen = Robolectric.buildActivity(DriverSelfAppraisal.class).setup().get();
        // Yes becomes "1" and No "0", in group order: Yes, No, Yes, No, No, Yes, No gives 1, 0, 1,
        // 0, 0, 1, 0 for checklist through maxDriving.
        answer(screen, 0, 1, 0, 1, 1, 0, 1);
        shadowOf(screen).clickMenuItem(R.id.menu_add);

        // The post completes asynchronously, so this idles the main looper until the success
        // dialog appears.
        waitFor(() -> "Reported successfully".equals(latestMessage()));
        // The first recorded post of this operation, as parameter name to value.
        java.util.Map<String, String> sent = fleet.posted("InsertDriverSelfAppraisalNew").get(0);
        assertEquals(IMEI, sent.get("IMEI"));
        assertEquals("1", sent.get("checklist"));
        assertEquals("0", sent.get("restTaken"));
        assertEquals("1", sent.get("overspeed"));
        assertEquals("0", sent.get("jrmOverspeed"));
        assertEquals("0", sent.get("nightDriving"));
        assertEquals("1", sent.get("continuesDriving"));
        assertEquals("0", sent.get("maxDriving"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the finish and the started Map are visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Map.class.getName(), next.getComponent().getClassName());
        Activity map = Robolectric.buildActivity(Map.class, next).setup().get();
        assertEquals("Your Violations", map.getTitle().toString());
        assertEquals("Violations", ((TextView) map.findViewById(R.id.map)).getText().toString());
    }

    @Test
    public void anUnansweredPointStopsTheSubmit() {
        DriverSelfAppraisal screen = Robolectric.buildActivity(DriverSelfAppraisal.class).setup().get();
        // Six answers leave the seventh group unanswered.
        answer(screen, 0, 0, 0, 0, 0, 0);  // the last point left open
        shadowOf(screen).clickMenuItem(R.id.menu_add);
        assertEquals("Before submit you need to check all points", latestMessage());
        // the request would start behind a progress dialog
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(calls("InsertDriverSelfAppraisalNew").isEmpty());
    }
}
