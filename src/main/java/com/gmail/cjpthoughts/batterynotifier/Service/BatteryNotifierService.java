package com.gmail.cjpthoughts.batterynotifier.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.gmail.cjpthoughts.batterynotifier.BatteryInformation;
import com.gmail.cjpthoughts.batterynotifier.MyApplication;

public class BatteryNotifierService extends Service{

    /**
     * Kept as one instance so onDestroy unregisters the object that was registered.
     */
    PowerConnectionReceiver powerConnectionReceiver = new PowerConnectionReceiver();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The battery broadcast is sticky, so registering delivers the current state immediately.
        // onCreate has registered the receiver already; it is taken off first so that it is
        // registered once and gets each broadcast once.
        unregisterReceiver(powerConnectionReceiver);
        registerReceiver(powerConnectionReceiver, ifilter);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {

        super.onCreate();

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(powerConnectionReceiver, ifilter);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(powerConnectionReceiver);
    }

    public static class PowerConnectionReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,-1);

            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Worked example: level 57 over scale 100 gives 57.0. If both extras are missing they
            // default to -1, so the percentage is 100.0.
            double batteryPct = level * 100.0 / scale;
            // The cast truncates, so 99.6 becomes 99 and only level equal to scale reaches 100.
            int capacity = (int) batteryPct;

            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {

                if (!MyApplication.isActivityStarted()) {

                    Intent sendIntent = new Intent(context, BatteryInformation.class);
                    sendIntent.putExtra("Capacity",capacity);
                    // Required because a receiver context is not an activity.
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(sendIntent);
                }

                if (MyApplication.isActivityVisible()) {

                    Intent sendIntent = new Intent(context, BatteryInformation.class);
                    sendIntent.putExtra("Capacity", capacity);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(sendIntent);
                } else if (capacity > 99) {
                    // A visible screen has had the capacity from the start above. Otherwise this
                    // start reaches the screen's onNewIntent, which plays the alarm.

                    Intent sendIntent = new Intent(context, BatteryInformation.class);
                    sendIntent.putExtra("Capacity", capacity);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(sendIntent);
                }

            }
        }
    }
}
