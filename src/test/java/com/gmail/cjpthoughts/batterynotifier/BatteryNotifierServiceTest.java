/*
 * Tests, under Robolectric, when the notifier service brings the battery screen up, and that boot
 * starts the service. Each battery broadcast goes through sendBattery, which idles the main looper
 * so queued receivers run. It then returns the activity start that the broadcast caused, if any.
 * MyApplication's static screen flags are reset before each test.
 */
package com.gmail.cjpthoughts.batterynotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.gmail.cjpthoughts.batterynotifier.Service.BatteryNotifierService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BatteryNotifierServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void screenNotStarted() {
        // MyApplication's flags are static and outlive the screens of earlier tests.
        MyApplication.activityPaused();
        MyApplication.activityStopped();
    }

    /**
     * Clears the earlier recorded starts first, so a null result means this broadcast started no
     * activity. A level of 64 out of 100 makes the expected Capacity 64.
     */
    private Intent sendBattery(int status) {
        shadowOf(app).clearNextStartedActivities();
        app.sendStickyBroadcast(BatteryInformationTest.battery(64, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void chargingBringsUpTheScreenUntilTheServiceIsDestroyed() {
        sendBattery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        ServiceController<BatteryNotifierService> service =
                Robolectric.buildService(BatteryNotifierService.class).create().startCommand(0, 1);
        // While discharging, the running service must start no screen.
        assertNull(sendBattery(BatteryManager.BATTERY_STATUS_DISCHARGING));

        Intent started = sendBattery(BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(BatteryInformation.class.getName(), started.getComponent().getClassName());
        assertEquals(64, started.getIntExtra("Capacity", 0));
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service context, not
        // from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // One charging broadcast must cause exactly one start.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once a screen has been built, paused and stopped, charging must start the screen again.
        Robolectric.buildActivity(BatteryInformation.class).setup().pause().stop();
        assertEquals(BatteryInformation.class.getName(),
                sendBattery(BatteryManager.BATTERY_STATUS_CHARGING).getComponent().getClassName());

        service.destroy();
        // After the service is destroyed, charging starts nothing.
        assertNull(sendBattery(BatteryManager.BATTERY_STATUS_CHARGING));
    }

    @Test
    public void bootStartsTheService() {
        // Idling the looper delivers ACTION_BOOT_COMPLETED to the app's receivers. The first
        // recorded service start must then be the notifier service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BatteryNotifierService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
