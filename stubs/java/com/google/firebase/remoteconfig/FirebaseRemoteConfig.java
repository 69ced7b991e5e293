// Stand-in for Firebase Remote Config's (firebase-config <= 19) FirebaseRemoteConfig: no config
// server can be reached, so fetch() returns a task that is already complete and NOT successful,
// activateFetched() returns false, and the active values are always the in-app defaults read by
// setDefaults(int) from a res/xml <defaultsMap> of <entry><key/><value/></entry>.
// getInstance() takes no Context: the instance is tied to the running Application (found through
// the hidden ActivityThread.currentApplication()) and is recreated when that Application changes,
// as happens when many test Applications run one after another in one JVM.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instance;

    private final Application application;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Application current = currentApplication();
        if (instance == null || instance.application != current) {
            instance = new FirebaseRemoteConfig(current);
        }
        return instance;
    }

    /** Replaces the defaults with those of the given res/xml resource. */
    public void setDefaults(int resourceId) {
        // Only in this stub: with no Application found, the earlier defaults stay as they were.
        if (application == null) {
            Log.w(TAG, "setDefaults: no running Application, defaults not read");
            return;
        }
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = application.getResources().getXml(resourceId);
        try {
            String element = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    element = parser.getName();
                    if ("entry".equals(element)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(element)) {
                        key = parser.getText();
                    } else if ("value".equals(element)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key.trim(), value == null ? "" : value);
                    }
                    element = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w(TAG, "setDefaults: cannot read the defaults XML", e);
            return;
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(read);
    }

    /** Always a completed, unsuccessful task: there is no server to fetch from. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new FailedTask();
    }

    /** Nothing was ever fetched, so there is nothing to activate. */
    public boolean activateFetched() {
        return false;
    }

    /** The active (default) value as a long; 0 when absent or not a number. */
    public long getLong(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "cannot reach the running Application", e);
            return null;
        }
    }

    private static final class FailedTask extends Task<Void> {

        @Override
        public Task<Void> addOnCompleteListener(OnCompleteListener<Void> listener) {
            // Runs on the calling thread before this returns; the Tasks library posts listeners to
            // the main thread, even for a task that is already complete.
            listener.onComplete(this);
            return this;
        }

        @Override
        public boolean isSuccessful() {
            return false;
        }
    }
}
