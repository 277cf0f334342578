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

            // Worked example: level 57 over scale 100 gives 0.57. If both extras are missing they
            // default to -1, so the ratio is 1.0.
            double batteryPct = level / (double) scale;
            // The cast truncates, so 0.996 becomes 99 and only level equal to scale reaches 100.
            int capacity = (int)(batteryPct * 100.0);

            // 2 is the charging status
            if (status==2) {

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
                }

                // This check is independent of the two above, so one broadcast can start the
                // activity up to three times.
                if (capacity > 99) {

                    Intent sendIntent = new Intent(context, BatteryInformation.class);
                    sendIntent.putExtra("Capacity", capacity);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(sendIntent);
                }

            }
        }
    }
}
