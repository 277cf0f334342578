package com.gmail.cjpthoughts.batterynotifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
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

/**
 * The start: runs the app in Robolectric, which stands in for Android, and does the system's and
 * the device's part. The battery comes from the properties -Dlevel, -Dscale, -Dstatus, -Dplugged,
 * -Dhealth, -Dtemperature and -Dvoltage, the names of BatteryManager's extras. It prints what the
 * screen shows. Run with: mvn -q test -Dtest=Launch -Dlevel=100 -Dscale=100
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();

        String[] extras = {"level", "scale", "status", "plugged", "health", "temperature", "voltage"};
        int[] defaults = {45, 50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC,
                BatteryManager.BATTERY_HEALTH_GOOD, 275, 4200};
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        for (int i = 0; i < extras.length; i++) {
            battery.putExtra(extras[i], (int) Integer.getInteger(extras[i], defaults[i]));
        }
        app.sendStickyBroadcast(battery);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo());

        ActivityController<BatteryInformation> screen = Robolectric.buildActivity(BatteryInformation.class).setup();
        Robolectric.buildService(BatteryNotifierService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // The screen is singleTask, so Android hands each start that the service makes to it.
        for (Intent start; (start = shadowOf(app).getNextStartedActivity()) != null; ) {
            screen.newIntent(start);
        }

        BatteryInformation activity = screen.get();
        int[] ids = {R.id.textView_Capacity, R.id.textView_ChargingStatus, R.id.textView_ChargingType,
                R.id.textView_Health, R.id.textView_Temperature, R.id.textView_Voltage};
        for (int id : ids) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
        boolean shown = activity.findViewById(R.id.imageView_AlarmStop).getVisibility() == View.VISIBLE;
        boolean playing = activity.mediaPlayer != null && activity.mediaPlayer.isPlaying();
        System.out.println("stop icon: " + (shown ? "shown" : "hidden"));
        System.out.println("alarm: " + (playing ? "playing" : "silent"));
    }
}
