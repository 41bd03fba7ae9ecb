package com.valvato.mgf.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.Session;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ph.valvato.droidext.util.AppUtil;
import ph.valvato.droidext.util.NetworkUtil;

/**
 * App-wide helpers: sync scheduling, password hashing, network and app checks, HTML and the
 * Facebook session.
 */
public final class MgfUtil {

    /**
     * A sync recorded under a key is due again once this much time has passed.
     */
    public static final long SYNC_INTERVAL_MILLIS = 24 * 60 * 60 * 1000L;

    private static final String SYNC_PREFERENCES = "MgfSync";

    private MgfUtil() { }

    /**
     * True when no sync was recorded under key or the last one is older than the sync interval;
     * now is then recorded as the last sync.
     */
    public static synchronized boolean shouldSync(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(SYNC_PREFERENCES, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (preferences.contains(key) && now - preferences.getLong(key, 0) < SYNC_INTERVAL_MILLIS) {
            return false;
        }
        preferences.edit().putLong(key, now).commit();
        return true;
    }

    /**
     * Lowercase hex SHA-256 of the text's UTF-8 bytes.
     */
    public static String textToSHA256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isInternetConnectionAvailable(context);
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        return AppUtil.isAppInstalled(context.getPackageManager(), packageName);
    }

    public static String removeHTMLTags(String html) {
        return html.replaceAll("<[^>]*>", "");
    }

    /**
     * Closes and clears the active Facebook session, if there is one, and unsets it.
     */
    public static void clearFacebookSession() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
            Session.setActiveSession(null);
        }
    }
}
