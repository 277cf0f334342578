/*
 * Tests, under Robolectric, how the battery screen turns the sticky ACTION_BATTERY_CHANGED
 * broadcast into text, a bar of coloured views and a full-charge alarm. Each test posts the sticky
 * intent before building the activity, so the intent is already in place when the activity is set
 * up. Later newIntent calls drive the alarm path through the Capacity extra. The static battery
 * helper is also used by the service test.
 */
package com.gmail.cjpthoughts.batterynotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gmail.cjpthoughts.batterynotifier.Service.BatteryNotifierService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BatteryInformationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's part: the sticky battery broadcast with only level and scale. */
    static Intent battery(int level, int scale) {
        // The screen is expected to show level as a percentage of scale, so 45 of 50 reads 90% and
        // 57 of 100 reads 57%.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale);
    }

    /**
     * Reads the current text of the view with this id; the cast fails if that id names something
     * other than a TextView.
     */
    private String text(BatteryInformation activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBatteryAndStartsTheService() {
        // Temperature is in tenths of a degree Celsius and voltage in millivolts, so 275 and 4200
        // must read 27.5 C and 4.2 Volts.
        app.sendStickyBroadcast(battery(45, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 275)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
        BatteryInformation activity = Robolectric.buildActivity(BatteryInformation.class).setup().get();

        assertEquals("90%", text(activity, R.id.textView_Capacity));
        assertEquals("Charging", text(activity, R.id.textView_ChargingStatus));
        assertEquals("Plugged AC", text(activity, R.id.textView_ChargingType));
        assertEquals("Good", text(activity, R.id.textView_Health));
        assertEquals("27.5 C", text(activity, R.id.textView_Temperature));
        assertEquals("4.2 Volts", text(activity, R.id.textView_Voltage));
        LinearLayout bars = (LinearLayout) activity.findViewById(R.id.batteryImageLinearLayout);
        // The bar holds 101 child views. At 90% exactly 90 of them carry the #ffb347 background,
        // so the count checks how much of the bar is filled rather than any one view. Every
        // child's background must be a ColorDrawable or the cast fails.
        assertEquals(101, bars.getChildCount());
        int coloured = 0;
        for (int i = 0; i < bars.getChildCount(); i++) {
            if (((ColorDrawable) bars.getChildAt(i).getBackground()).getColor() == Color.parseColor("#ffb347")) {
                coloured++;
            }
        }
        assertEquals(90, coloured);
        // getNextStartedService returns the earliest recorded service start, so just opening the
        // screen must have started the notifier service.
        assertEquals(BatteryNotifierService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void showsUnknownForMissingExtras() {
        // Only level and scale are present. Missing status, temperature and voltage must read
        // Unknown, and a missing plug type must read None, rather than showing zeros.
        app.sendStickyBroadcast(battery(45, 50));
        BatteryInformation activity = Robolectric.buildActivity(BatteryInformation.class).setup().get();

        assertEquals("Unknown", text(activity, R.id.textView_ChargingStatus));
        assertEquals("None", text(activity, R.id.textView_ChargingType));
        assertEquals("Unknown", text(activity, R.id.textView_Temperature));
        assertEquals("Unknown", text(activity, R.id.textView_Voltage));
    }

    @Test
    public void aNewIntentShowsTheBatteryAsOnOpening() {
        app.sendStickyBroadcast(battery(57, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 275)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
        ActivityController<BatteryInformation> controller = Robolectric.buildActivity(BatteryInformation.class).setup();
        assertEquals("57%", text(controller.get(), R.id.textView_Capacity));

        // An intent carrying only Capacity refreshes the screen as at opening; temperature and
        // voltage still come from the sticky broadcast.
        controller.newIntent(new Intent().putExtra("Capacity", 57));
        assertEquals("57%", text(controller.get(), R.id.textView_Capacity));
        assertEquals("27.5 C", text(controller.get(), R.id.textView_Temperature));
        assertEquals("4.2 Volts", text(controller.get(), R.id.textView_Voltage));
    }

    @Test
    public void fullChargePlaysTheAlarmOnceAndTheIconStopsIt() {
        app.sendStickyBroadcast(battery(100, 100));
        // Robolectric's media player shadow needs media info registered for a data source before
        // playing it, so the default ringtone URI is registered for the alarm.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo());
        ActivityController<BatteryInformation> controller = Robolectric.buildActivity(BatteryInformation.class).setup();
        BatteryInformation activity = controller.get();
        View stop = activity.findViewById(R.id.imageView_AlarmStop);

        // An intent with no Capacity extra must neither show the stop icon nor create a media
        // player.
        controller.newIntent(new Intent());
        assertEquals(View.GONE, stop.getVisibility());
        assertNull(activity.mediaPlayer);

        // Capacity 100 creates and starts the player, shows the stop icon and sets MyApplication's
        // static played flag.
        controller.newIntent(new Intent().putExtra("Capacity", 100));
        MediaPlayer player = activity.mediaPlayer;
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertTrue(player.isPlaying());
        assertTrue(MyApplication.isAlaramPlayed());

        // Clicking the icon stops that same player instance and hides the icon.
        stop.performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, stop.getVisibility());

        // A second full charge after stopping must neither restart the player nor show the icon
        // again, so the alarm sounds only once.
        controller.newIntent(new Intent().putExtra("Capacity", 100));
        assertEquals(View.GONE, stop.getVisibility());
        assertFalse(player.isPlaying());
    }
}
