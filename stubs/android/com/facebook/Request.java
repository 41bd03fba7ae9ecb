/*
 * Stand-in for the Facebook SDK's Request. The /me request answers with the stand-in's account:
 * the settings file that the system property mgf.facebook.profile names, by default
 * stubs/facebook-profile.properties (first_name, last_name, email, gender, birthday). A field
 * left out or empty is absent from the user's map.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final GraphUserCallback mCallback;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Answers on the main thread after the caller returns; a closed session gets no user.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ProfileUser user = mSession.isOpened() ? new ProfileUser(readProfile()) : null;
                mCallback.onCompleted(user, new Response(user));
            }
        });
    }

    private static Map<String, Object> readProfile() {
        Properties properties = new Properties();
        String path = System.getProperty("mgf.facebook.profile", "stubs/facebook-profile.properties");
        try (Reader reader = new FileReader(path)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("No Facebook stand-in profile at " + path, e);
        }
        Map<String, Object> profile = new HashMap<String, Object>();
        for (String key : properties.stringPropertyNames()) {
            if (!properties.getProperty(key).isEmpty()) {
                profile.put(key, properties.getProperty(key));
            }
        }
        return profile;
    }

    private static class ProfileUser implements GraphUser {

        private final Map<String, Object> mFields;

        ProfileUser(Map<String, Object> fields) {
            mFields = fields;
        }

        @Override
        public Map<String, Object> asMap() {
            return mFields;
        }

        @Override
        public String getFirstName() {
            return (String) mFields.get("first_name");
        }

        @Override
        public String getLastName() {
            return (String) mFields.get("last_name");
        }

        @Override
        public String getBirthday() {
            return (String) mFields.get("birthday");
        }
    }
}
