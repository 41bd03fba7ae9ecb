/*
 * Stand-in for the InMobi SDK, which can't be had here: it logs the app id it is given.
 */
package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

public class InMobi {

    public static void initialize(Context context, String appId) {
        Log.i("InMobi", "initialize " + appId);
    }
}
