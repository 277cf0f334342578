/*
 * Hosts the battery screen and starts BatteryNotifierService when created. It reports its start,
 * stop, resume and pause to MyApplication's static flags. When a new intent carrying a "Capacity"
 * extra arrives, it re-reads the battery, redraws the bar and labels, and, once the reported value
 * passes 99, plays an alarm at most once per process. The alarm players sit in package fields so
 * the fragment's stop icon can stop them.
 */
package com.gmail.cjpthoughts.batterynotifier;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gmail.cjpthoughts.batterynotifier.Service.BatteryNotifierService;

public class BatteryInformation extends AppCompatActivity {

    /**
     * This activity's own copy of the battery snapshot, separate from the fragment's fields.
     */
    long capacity = 5L;
    int status = -1;
    int chargePlug = -1;
    int health = -1;
    int temperature = -1;
    int voltage = -1;
    /**
     * Fallback alarm, set only when MediaPlayer.create returned null; the fragment's stop icon
     * reads it.
     */
    Ringtone r = null;
    /**
     * Assigned on every alarm attempt and null when creation failed; the fragment checks it before
     * r.
     */
    MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery_information);

        // Runs on every onCreate; starting a service that is already running delivers another
        // start request instead of creating a second instance.
        Intent intent = new Intent(getApplicationContext(), BatteryNotifierService.class);
        startService(intent);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Together with onStart, this keeps MyApplication's started flag true only between onStart
        // and onStop.
        MyApplication.activityStopped();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyApplication.activityStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Likewise, the visible flag is true only between onResume and onPause.
        MyApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityPaused();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents without this extra are ignored.
        if (intent.hasExtra("Capacity")) {
            // Read with a default of 0, so a missing or non-int value never reaches the alarm
            // threshold.
            long c = intent.getIntExtra("Capacity", 0);
            // Refreshes before the alarm check so the screen shows the state that triggered it.
            getBatteryLevel();
            updateLayout();

            // Only 100 or more passes; the flag in MyApplication stops the alarm from repeating
            // until the process restarts.
            if (c > 99 && !MyApplication.isAlaramPlayed()) {

                ImageView imageView = (ImageView) findViewById(R.id.imageView_AlarmStop);
                // The stop icon is shown before either player is tried.
                imageView.setVisibility(View.VISIBLE);

                // MediaPlayer.create returns null when the default ringtone cannot be prepared,
                // and that null selects the notification-sound fallback below.
                mediaPlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    // Marked as played only once a player has started, so a failed attempt lets
                    // the next intent try again.
                    MyApplication.alaramPlayed();
                } else {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        // When getRingtone returns null, neither player runs and the flag stays
                        // unset.
                        if (r != null) {
                            r.play();
                            MyApplication.alaramPlayed();
                        }
                    } catch (Exception e) {
                        // An alarm failure is only logged.
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    public void getBatteryLevel() {

        // The same sticky-intent snapshot as in the fragment; nothing stays registered, so the
        // values go stale until the next call.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        double batteryPct = level * 100.0 / scale;

        capacity = (int) batteryPct;

        status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

    }

    /**
     * Looks up the views through the activity's hierarchy, so every id below must be present there
     * when this runs, or findViewById returns null.
     */
    public void updateLayout() {

        TextView textView = (TextView) findViewById(R.id.textView_Capacity);
        textView.setText(Long.toString(capacity) + "%");

        TextView textViewStatus = (TextView) findViewById(R.id.textView_ChargingStatus);
        textViewStatus.setText("Unknown");
        if (BatteryManager.BATTERY_STATUS_CHARGING == status) {
            textViewStatus.setText("Charging");
        }
        if (BatteryManager.BATTERY_STATUS_DISCHARGING == status) {
            textViewStatus.setText("Discharging");
        }
        if (BatteryManager.BATTERY_STATUS_NOT_CHARGING == status) {
            textViewStatus.setText("Not Charging");
        }
        if (BatteryManager.BATTERY_STATUS_FULL == status) {
            textViewStatus.setText("Fully Charged");
        }
        if (BatteryManager.BATTERY_STATUS_UNKNOWN == status) {
            textViewStatus.setText("Unknown");
        }

        TextView textViewPlug = (TextView) findViewById(R.id.textView_ChargingType);
        textViewPlug.setText("None");

        if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
            textViewPlug.setText("Plugged AC");
        }
        if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
            textViewPlug.setText("Plugged USB");
        }
        if (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            textViewPlug.setText("Wireless Charging");
        }

        TextView textViewHealth = (TextView) findViewById(R.id.textView_Health);

        // As in the fragment, a health value matching no constant leaves the previous text.
        if (health == BatteryManager.BATTERY_HEALTH_COLD) {
            textViewHealth.setText("Cold");
        }
        if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
            textViewHealth.setText("Dead");
        }
        if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
            textViewHealth.setText("Good");
        }
        if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            textViewHealth.setText("Over Voltage");
        }
        if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            textViewHealth.setText("Over Heat");
        }
        if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            textViewHealth.setText("Unspecified Failure");
        }
        if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
            textViewHealth.setText("Unknown");
        }

        TextView textViewTemperature = (TextView) findViewById(R.id.textView_Temperature);

        textViewTemperature.setText("Unknown");
        if (temperature != -1) {
            // As in the fragment: temperature in tenths of a degree, voltage above 12 in millivolts.
            textViewTemperature.setText(String.valueOf(temperature / 10f) + " C");
        }

        TextView textViewVoltage = (TextView) findViewById(R.id.textView_Voltage);
        textViewVoltage.setText("Unknown");
        if (voltage != -1) {
            // For example, 3700 millivolts becomes 3.7 Volts.
            float tmp = voltage > 12 ? voltage / 1000f : voltage;
            textViewVoltage.setText(String.valueOf(tmp) + " Volts");
        }

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.batteryImageLinearLayout);

        // Removing the old segments keeps the bar at 101 across repeated intents.
        if (linearLayout.getChildCount() > 0) linearLayout.removeAllViews();

        // Even at capacity 100, the first segment added (i = 100) stays white, leaving 100 orange.
        for (int i = 100; i >= 0; i--) {
            BatteryLine v = new BatteryLine(getApplicationContext());
            linearLayout.addView(v);

            if (i < capacity)
                v.setBackgroundColor(Color.parseColor("#ffb347"));
            else
                v.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

}
