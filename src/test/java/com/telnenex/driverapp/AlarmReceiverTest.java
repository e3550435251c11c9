/*
 * Runs AlarmReceiver.onReceive directly against the fleet server set up by FleetSetup. The tests
 * check the posted summary notification, the PriorityNotification screen it opens, how often
 * positions are uploaded, and SaveMyAppsService.vehicle_speed. The receiver works on its own
 * threads, so every check waits with waitFor. Its static counters and outputs are reset before
 * each test, and its threads are joined both before the reset and after each test so no late
 * thread changes state another test reads.
 */
package com.telnenex.driverapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import fleet.FleetService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmReceiverTest extends FleetSetup {
    NotificationManager manager;
    ShadowNotificationManager notifications;

    @Before
    public void resetCounters() throws Exception {
        // Joining first keeps a thread from the previous test from changing the counters after
        // they are reset.
        endAlarms();
        AlarmReceiver.poscount = 0;
        // Starting at −1 rather than 0 means a later wait for count == 0 cannot pass before an
        // alarm has set it.
        AlarmReceiver.count = -1;
        // private: an earlier alarm in this JVM may have left the last posted count at 2
        Field previous = AlarmReceiver.class.getDeclaredField("previouscount");
        previous.setAccessible(true);
        // The field is static, so setInt takes null as its target.
        previous.setInt(null, 0);
        PriorityNotification.message = "";
        // Cleared so the assertions only see what this test's alarms write.
        SaveMyAppsService.vehicle_speed = new String[0];
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    /** An alarm's thread resets the shared priority count when it ends: let earlier ones end first. */
    @After
    public void endAlarms() throws InterruptedException {
        // Matches threads whose class is declared inside AlarmReceiver and waits up to 5 s for
        // each one.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getEnclosingClass() == AlarmReceiver.class)
                thread.join(5000);
    }

    private void alarm() {
        // Calls onReceive directly, not by broadcast, so no alarm schedule is involved.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
    }

    @Test
    public void postsTheUnreadAndOpensThePriorityOnes() throws Exception {
        alarm();
        // The receiver starts the priority screen from its thread, so the test waits until a start
        // has been recorded.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(PriorityNotification.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("OVERSPEEDING Alert : 72 km/h on a 60 km/h stretch near Lonavala", PriorityNotification.message);
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        Notification shown = posted.get(0);
        // The double space must match the receiver's text exactly; 2 is the count of unread items
        // listed in the next assertion.
        assertEquals("2  new notification(s)", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("2  new notification(s)", shown.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertArrayEquals(new String[] {"OVERSPEEDING Alert : 72 km/h on a 60 km/h stretch near Lonavala",
                        "Trip Assigned : Pune Depot to Mumbai Terminal, customer C1001"},
                Arrays.stream(shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)).map(CharSequence::toString).toArray());
        // The speed reply is split into six fields; only fields 1 and 3 are checked.
        assertEquals(6, SaveMyAppsService.vehicle_speed.length);
        assertEquals("42", SaveMyAppsService.vehicle_speed[1]);
        assertEquals("1", SaveMyAppsService.vehicle_speed[3]);
    }

    @Test
    public void sendsThePositionEveryFifthAlarm() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // Checked before each alarm, so the upload can only come from the fifth one.
            assertTrue(fleet.posted("PositionData").isEmpty());
            alarm();
            final int alarms = i;
            // Waiting for i speed calls makes sure alarm i has finished its request before the
            // next alarm starts.
            waitFor(() -> calls("GetVehicleSpeedByIMEI").size() == alarms);
        }
        assertEquals(1, fleet.posted("PositionData").size());
        assertEquals(IMEI, fleet.posted("PositionData").get(0).get("IMEI"));
        // After the fifth alarm the counter starts over.
        assertEquals(0, AlarmReceiver.poscount);

        // A fifth alarm without network must not stop the positions for good.
        ConnectivityManager phone = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = phone.getActiveNetworkInfo();
        // Setting the counter to 4 makes the next alarm a fifth one, and that alarm runs with no
        // network.
        AlarmReceiver.poscount = 4;
        shadowOf(phone).setActiveNetworkInfo(null);
        alarm();
        shadowOf(phone).setActiveNetworkInfo(network);
        alarm();
        // Six calls means the alarm without network made no speed call and the restored one made
        // one; 5 + 1 = 6.
        waitFor(() -> calls("GetVehicleSpeedByIMEI").size() == 6);
        // The second upload comes from the alarm after the network is restored, which shows the
        // skipped fifth alarm did not block later uploads.
        assertEquals(2, fleet.posted("PositionData").size());
        assertEquals(0, AlarmReceiver.poscount);
    }

    @Test
    public void postsAgainWhenNewOnesComeAfterNone() throws Exception {
        alarm();
        waitFor(() -> notifications.getAllNotifications().size() == 1);
        manager.cancelAll();
        alarm();
        // The second alarm on the same server reports zero unread, and no notification is expected
        // for it.
        waitFor(() -> AlarmReceiver.count == 0);

        // a fresh stand-in has the same two unread again
        fleet.stop();
        fleet = FleetService.start(0);
        Config.DOMAINURL1 = fleet.url();
        // The new server has a new url(), so both domain settings are pointed at it again.
        Config.DOMAINURL2 = fleet.url();
        alarm();
        waitFor(() -> notifications.getAllNotifications().size() == 1);
        // After a count of 0, an alarm that finds 2 unread posts the summary again.
        assertEquals("2  new notification(s)", notifications.getAllNotifications().get(0)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
