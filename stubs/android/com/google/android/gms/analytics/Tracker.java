/*
 * Stand-in for the Google Analytics tracker: it logs each hit with its screen name and sends
 * nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", "screen " + mScreenName + " " + hit);
    }
}
