package com.telnenex.driverapp;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fleet.FleetService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs against its own fleet stand-in, with the app pointed at it, its permissions
 * granted and a registered IMEI on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FleetSetup {
    static final String IMEI = "356938035643809";
    FleetService fleet;
    Application app;

    @Before
    public void startFleet() {
        fleet = FleetService.start(0);
        Config.PORTALURL = fleet.url() + "/Forms/Service.asmx";
        Config.DOMAINURL1 = fleet.url();
        Config.DOMAINURL2 = fleet.url();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        Gridmenu.device_id = IMEI;
    }

    @After
    public void stopFleet() {
        fleet.stop();
    }

    /** Runs the main looper, where the app's threads post their results, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The calls of one operation that the stand-in got, each as it printed it. */
    List<String> calls(String operation) {
        List<String> found = new ArrayList<>();
        for (String call : fleet.calls())
            if (call.startsWith(operation + " "))
                found.add(call);
        return found;
    }
}
