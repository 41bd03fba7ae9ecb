/*
 * Stand-in for InMobi analytics, which can't be had here: sessions and events are logged and
 * sent nowhere.
 */
package com.inmobi.analytics;

import android.util.Log;

public class InMobiAnalytics {

    public static void startSessionManually() {
        Log.i("InMobiAnalytics", "session start");
    }

    public static void endSessionManually() {
        Log.i("InMobiAnalytics", "session end");
    }

    public static void tagEvent(String event) {
        Log.i("InMobiAnalytics", "event " + event);
    }
}
