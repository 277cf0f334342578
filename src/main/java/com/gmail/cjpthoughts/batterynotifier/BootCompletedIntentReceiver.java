/*
 * Ignores the received intent's action and extras, so it starts BatteryNotifierService through an
 * explicit intent for every broadcast it gets.
 */
package com.gmail.cjpthoughts.batterynotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gmail.cjpthoughts.batterynotifier.Service.BatteryNotifierService;

/**
 * Starts the service once boot is completed.
 */
public class BootCompletedIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent pushIntent = new Intent(context, BatteryNotifierService.class);
        context.startService(pushIntent);
    }
}
