/*
 * Stand-in for the Facebook SDK's Session (3.x API). Facebook sign-in is a sign-in service and
 * is not rebuilt here: LoginButton opens a session as the stand-in's account, and each state
 * change is handed to the callbacks of the screens that are resumed.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session sActiveSession;
    private static final List<StatusCallback> sCallbacks = new ArrayList<StatusCallback>();

    private SessionState mState = SessionState.CREATED;

    public Session(Context context) { }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    /**
     * Signs in as the stand-in's account.
     */
    public void open() {
        setState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        setState(SessionState.CLOSED);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    static void addCallback(StatusCallback callback) {
        if (!sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
        }
    }

    static void removeCallback(StatusCallback callback) {
        sCallbacks.remove(callback);
    }

    private void setState(SessionState state) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(sCallbacks)) {
            callback.call(this, state, null);
        }
    }
}
