/*
 * Stand-in for the Facebook SDK's UiLifecycleHelper: while its screen is resumed it hands
 * session state changes to the screen's callback.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) { }

    public void onResume() {
        Session.addCallback(mCallback);
    }

    public void onPause() {
        Session.removeCallback(mCallback);
    }

    public void onDestroy() {
        Session.removeCallback(mCallback);
    }

    public void onSaveInstanceState(Bundle outState) { }
}
