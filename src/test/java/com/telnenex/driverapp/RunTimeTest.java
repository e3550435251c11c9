/*
 * Checks RunTime, which shows the run time and vehicle from GetRunAndContinuousTime and the time
 * left of a daily limit taken from the "totaljrm" preferences or a default. shown stores the
 * limit, builds the screen and waits for the remaining time before it returns all three texts.
 */
package com.telnenex.driverapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class RunTimeTest extends FleetSetup {

    /** Opens the screen with the stored day limit (none when hr is null) and returns runtime, vehicle, remaining. */
    private String[] shown(Integer hr, int min) throws InterruptedException {
        // clear() drops limits from earlier calls, so a null hr really means no stored limit.
        SharedPreferences.Editor limits = app.getSharedPreferences("totaljrm", Context.MODE_PRIVATE).edit().clear();
        if (hr != null)
            limits.putInt("dayHr", hr).putInt("dayMin", min);
        limits.commit();
        RunTime screen = Robolectric.buildActivity(RunTime.class).setup().get();
        TextView remaining = screen.findViewById(R.id.remainingtime);
        // The remaining time is filled in only after the server reply, so a non-empty text marks
        // it as done.
        waitFor(() -> remaining.getText().length() > 0);
        return new String[] {((TextView) screen.findViewById(R.id.runtime)).getText().toString(),
                ((TextView) screen.findViewById(R.id.vehicle)).getText().toString(), remaining.getText().toString()};
    }

    @Test
    public void theRunTimeAndWhatIsLeftOfTheDefaultDayLimit() throws InterruptedException {
        String[] shown = shown(null, 0);
        assertEquals("6h  20min", shown[0]);
        assertEquals("MH12AB1234", shown[1]);
        assertEquals("3h 10min", shown[2]);  // 9h 30min - 6h 20min
        // Exactly one GetRunAndContinuousTime call, carrying the device IMEI.
        assertEquals(List.of("GetRunAndContinuousTime IMEI=" + IMEI), calls("GetRunAndContinuousTime"));
    }

    @Test
    public void aStoredDayLimitSetsTheRemainingTime() throws InterruptedException {
        // A 6h 0min limit minus 6h 20min would go negative, and the screen shows 0h 0min instead.
        assertEquals("0h 0min", shown(6, 0)[2]);     // already over the limit
        assertEquals("3h 55min", shown(10, 15)[2]);  // borrows an hour: 10h 15min - 6h 20min
    }
}
