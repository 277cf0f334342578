/*
 * Shows the device's current battery figures inside a fragment. getBatteryLevel copies the latest
 * battery-changed broadcast into the fields, and updateLayout turns those fields into text and a
 * 101-segment bar. Both run in that order when the view is created and again on each resume,
 * because nothing listens for live changes. The stop icon reaches into the hosting
 * BatteryInformation activity to stop whichever alarm player it holds, so the fragment must be
 * hosted by that activity or the cast fails.
 */
package com.gmail.cjpthoughts.batterynotifier;

import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BatterInformationFragment extends Fragment {

    /**
     * Shown until getBatteryLevel overwrites it with a whole percent.
     */
    long capacity = 5L;
    /**
     * -1 matches no BatteryManager constant, so until the first read each view keeps its default
     * text.
     */
    int status = -1;
    int chargePlug = -1;
    int health = -1;
    int temperature = -1;
    int voltage = -1;
    /**
     * Kept so that updateLayout, which also runs after onCreateView has returned, can find the
     * child views.
     */
    View rootView;

    public BatterInformationFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_battery_information, container, false);

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Must run before updateLayout, which only renders the fields and reads nothing itself.
        getBatteryLevel();
        updateLayout();

        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView_AlarmStop);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The media player is checked first because the activity creates it first and only
                // falls back to a Ringtone when creating the player fails. The icon is hidden only
                // when one of the two was stopped.
                if (((BatteryInformation)getActivity()).mediaPlayer != null) {
                    ((BatteryInformation) getActivity()).mediaPlayer.stop();
                    v.setVisibility(View.GONE);
                } else {
                    if (((BatteryInformation)getActivity()).r != null) {
                        ((BatteryInformation) getActivity()).r.stop();
                        v.setVisibility(View.GONE);
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume because the values are a one-time snapshot that goes stale while
        // paused.
        getBatteryLevel();
        updateLayout();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void updateLayout() {

        TextView textView = (TextView) rootView.findViewById(R.id.textView_Capacity);
        textView.setText(Long.toString(capacity) + "%");

        TextView textViewStatus = (TextView) rootView.findViewById(R.id.textView_ChargingStatus);
        // Default for any status the checks below do not match; the checks are independent, but
        // the constants differ, so at most one applies.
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

        TextView textViewPlug = (TextView) rootView.findViewById(R.id.textView_ChargingType);
        textViewPlug.setText("None");

        // Exact equality, so 0 (on battery) or any value other than these three constants leaves
        // "None".
        if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
            textViewPlug.setText("Plugged AC");
        }
        if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
            textViewPlug.setText("Plugged USB");
        }
        if (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            textViewPlug.setText("Wireless Charging");
        }

        TextView textViewHealth = (TextView) rootView.findViewById(R.id.textView_Health);

        // No default is set here, so a health value matching none of these checks keeps whatever
        // text the view already had.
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

        TextView textViewTemperature = (TextView) rootView.findViewById(R.id.textView_Temperature);

        textViewTemperature.setText("Unknown");
        if (temperature != -1) {
            // The battery reports tenths of a degree Celsius, so 305 becomes 30.5 C.
            textViewTemperature.setText(String.valueOf(temperature / 10f) + " C");
        }

        TextView textViewVoltage = (TextView) rootView.findViewById(R.id.textView_Voltage);
        textViewVoltage.setText("Unknown");
        if (voltage != -1) {
            float tmp = voltage;
            // Readings above 12 are taken as millivolts and scaled, so 4200 becomes 4.2 Volts; 12
            // or less is shown as is.
            if (voltage > 12) {
                tmp = voltage / 1000f;
            }
            textViewVoltage.setText(String.valueOf(tmp) + " Volts");
        }

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.batteryImageLinearLayout);

        // Clears the old segments; otherwise each refresh would append another 101.
        if (linearLayout.getChildCount() > 0) linearLayout.removeAllViews();

        // Adds one segment for each value from 100 down to 0, and segment i is orange when i <
        // capacity. With capacity 90, the first 11 added (100 to 90) are white and the last 90 (89
        // to 0) are orange.
        for (int i = 100; i >= 0; i--) {
            BatteryLine v = new BatteryLine(getActivity().getApplicationContext());
            linearLayout.addView(v);

            if (i < capacity)
                v.setBackgroundColor(Color.parseColor("#ffb347"));
            else
                v.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    public void getBatteryLevel() {

        // With a null receiver nothing is registered; the call just returns the sticky
        // ACTION_BATTERY_CHANGED intent holding the latest battery state.
        Intent batteryIntent = getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        // Level 45 on scale 50 gives 90.0, so capacity is 90. The int cast truncates, so 99.9
        // gives 99.
        double batteryPct = level * 100.0 / scale;

        capacity = (int) batteryPct;

        // Each extra falls back to -1 when absent, and updateLayout treats -1 as unknown.
        status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

    }

}
