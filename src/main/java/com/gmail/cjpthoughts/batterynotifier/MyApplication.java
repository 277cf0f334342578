package com.gmail.cjpthoughts.batterynotifier;

import android.app.Application;

/**
 * Process-wide static flags. BatteryInformation sets and clears the activity flags as it starts,
 * resumes, pauses and stops; the alarm flag returns to its default only when the process restarts.
 */
public class MyApplication extends Application {

    /**
     * False until the activity's first onResume.
     */
    private static boolean activityVisible;
    /**
     * Set only by alaramPlayed() and never cleared here.
     */
    private static boolean alarmPlayed = false;
    private static boolean activityStarted = false;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static boolean isAlaramPlayed() {
        return alarmPlayed;
    }

    public static boolean isActivityStarted() {
        return activityStarted;
    }

    public static void alaramPlayed() {
        alarmPlayed = true;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void activityStarted() {
        activityStarted = true;
    }

    public static void activityStopped() {
        activityStarted = false;
    }

}
