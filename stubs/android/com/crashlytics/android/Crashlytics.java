/*
 * Stand-in for the Crashlytics crash reporting SDK, which can't be had here: it logs the start
 * and reports nothing.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    public static void start(Context context) {
        Log.i("Crashlytics", "start " + context.getPackageName());
    }
}
