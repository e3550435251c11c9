/*
 * Exercises the driver feedback form through helpers that pick radio buttons, enter the customer
 * code and press Submit; the tests then read the dialog or toast and the fields the fleet server
 * stored. A code matching the current trip posts InsertDriverFeedback and shows a thank-you dialog
 * whose OK button closes the screen. A wrong code, an empty code, an unanswered section or a
 * missing network is refused, and nothing is posted.
 */
package com.telnenex.driverapp;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends FleetSetup {

    /**
     * Builds a fresh form through create, start and resume on each call.
     */
    private Driver_Feedback open() {
        return Robolectric.buildActivity(Driver_Feedback.class).setup().get();
    }

    /**
     * Clicks each radio in the given order, so a later pick in the same section replaces an
     * earlier one.
     */
    private static void pick(Driver_Feedback screen, int... radios) {
        for (int radio : radios)
            screen.findViewById(radio).performClick();
    }

    private static void submit(Driver_Feedback screen, String code) {
        ((EditText) screen.findViewById(R.id.customercode)).setText(code);
        ArrayList<View> found = new ArrayList<>();
        // Submit is found by its text; FIND_VIEWS_WITH_TEXT matches views whose text contains it,
        // and the first match is clicked.
        screen.getWindow().getDecorView().findViewsWithText(found, "Submit", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static AlertDialog dialogTitled(String title) throws InterruptedException {
        // The server reply arrives on another thread, so this idles until the latest alert dialog
        // has exactly this title, trailing spaces included.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theTripsCustomerCodeSendsTheScoresAsPicked() throws InterruptedException {
        Driver_Feedback screen = open();
        // radio1 then radio2: a changed pick counts, not the first one
        pick(screen, R.id.radio1, R.id.radio2, R.id.radio8, R.id.radio9, R.id.radio15, R.id.radio18);
        ((EditText) screen.findViewById(R.id.comment)).setText("on time");
        submit(screen, "C1001");

        AlertDialog done = dialogTitled("Thank You ");
        // Reaching this dialog means the post completed, so the stored row can be read at once.
        assertEquals("Feedback Submitted.", shadowOf(done).getMessage().toString());
        Map<String, String> sent = fleet.posted("InsertDriverFeedback").get(0);
        assertEquals(IMEI, sent.get("IMEI"));
        assertEquals("C1001", sent.get("customercode"));
        assertEquals("2", sent.get("cooperative"));
        // The expected scores fit four radios per section: radio8 is the fourth of radio5 to
        // radio8, radio9 the first of radio9 to radio12, radio15 the third of radio13 to radio16
        // and radio18 the second of radio17 to radio20.
        assertEquals("4", sent.get("attitude"));
        assertEquals("1", sent.get("cleanness"));
        assertEquals("3", sent.get("PPE"));
        assertEquals("2", sent.get("unload_procedure"));
        assertEquals("on time", sent.get("comments"));

        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handler run finish before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anotherCustomerCodeIsWrongInput() throws InterruptedException {
        Driver_Feedback screen = open();
        // One radio in each of the five sections, so only the customer code can cause the refusal.
        pick(screen, R.id.radio1, R.id.radio5, R.id.radio9, R.id.radio13, R.id.radio17);
        submit(screen, "C2002");

        AlertDialog wrong = dialogTitled("Wrong Input");
        assertEquals("Enter current trip customer code", shadowOf(wrong).getMessage().toString());
        // A code other than the trip's is stopped before any feedback is stored.
        assertEquals(0, fleet.posted("InsertDriverFeedback").size());
    }

    @Test
    public void anEmptyCodeAMissingRatingOrNoNetworkIsRefusedUnsent() {
        Driver_Feedback screen = open();
        // Only four sections are answered, which leaves radio17 to radio20 unpicked.
        pick(screen, R.id.radio1, R.id.radio5, R.id.radio9, R.id.radio13);
        // The empty code is reported even though a section is unanswered, so the code is checked
        // first.
        submit(screen, "");
        assertEquals("Enter customer code", ShadowToast.getTextOfLatestToast());

        submit(screen, "C1001");
        assertEquals("Give feedback for all sections", ShadowToast.getTextOfLatestToast());
        // These two refusals use toasts only; no alert dialog has been created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no network the progress dialog must not stay up and block the screen.
        pick(screen, R.id.radio17);
        // After radio17, every input is valid and only the network is missing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(screen, "C1001");
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // calls checks the server's call log, so this shows no request was sent at all, not just
        // that nothing was stored.
        assertTrue(calls("InsertDriverFeedback").isEmpty());
    }
}
