/*
 * Checks three lock-style activities without a fleet server: App_lock unlocks only on its stored
 * password and then sets the flags that let SaveMyAppsService allow apps, LockScreenActivity shows
 * the speed and closes only when its flag turns or, in dashboard mode, on back, and
 * PriorityNotification shows an HTML message and closes from its button. Each test sets the
 * statics the activity reads before it builds the activity.
 */
package com.telnenex.driverapp;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    @Test
    public void appLockOpensOnlyWithItsPassword() {
        // The password the screen compares the field against.
        App_lock.applockPassword = "4321";
        App_lock.isopened = false;
        SaveMyAppsService.app_allow = false;
        App_lock lock = Robolectric.buildActivity(App_lock.class).setup().get();
        EditText password = lock.findViewById(R.id.text);

        // An empty field gets its own toast before any comparison.
        lock.findViewById(R.id.submit).performClick();
        assertEquals("Enter password", ShadowToast.getTextOfLatestToast());

        password.setText("1111");
        lock.findViewById(R.id.submit).performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // Back on a locked screen neither finishes it nor allows apps.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        assertFalse(SaveMyAppsService.app_allow);

        // The stored password sets both flags and finishes the screen in one click.
        password.setText("4321");
        lock.findViewById(R.id.submit).performClick();
        assertTrue(SaveMyAppsService.app_allow);
        assertTrue(App_lock.isopened);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockScreenShowsSpeedAndStaysUntilFlagTurns() {
        LockScreenActivity.isdashboard = false;
        LockScreenActivity.flag = false;
        // 42.4 is shown as "42 km/h", without the fraction.
        LockScreenActivity.speed = 42.4f;
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();

        assertEquals("42 km/h", ((TextView) lock.findViewById(R.id.speed)).getText().toString());
        lock.onBackPressed();
        // idleFor runs the timed work due within 2 s; with flag false, even a pressed back leaves
        // the screen open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(lock.isFinishing());

        LockScreenActivity.flag = true;
        // With flag true, timed work on the main looper finishes the screen within the next 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void dashboardClosesWithBack() {
        // Dashboard mode is the one LockTest checks for closing on back.
        LockScreenActivity.isdashboard = true;
        LockScreenActivity dashboard = Robolectric.buildActivity(LockScreenActivity.class).setup().get();

        dashboard.onBackPressed();

        assertTrue(dashboard.isFinishing());
        // Closing clears isdashboard, so the next lock screen is not treated as the dashboard.
        assertFalse(LockScreenActivity.isdashboard);
    }

    @Test
    public void priorityNotificationShowsMessageAndCloses() {
        PriorityNotification.message = "<b>OVERSPEEDING Alert</b>";
        PriorityNotification notice = Robolectric.buildActivity(PriorityNotification.class).setup().get();

        WebView web = notice.findViewById(R.id.webview);
        // The message is loaded as data unchanged, markup included.
        assertEquals("<b>OVERSPEEDING Alert</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        ((ViewGroup) web.getParent()).getChildAt(1).performClick();
        assertTrue(notice.isFinishing());
    }
}
