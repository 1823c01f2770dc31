/*
 * Both logEvent overloads turn the event into one debug line. The single instance is created when
 * the class loads, and getInstance always returns that same object.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service: each event is written to the Android log under
 * the tag "Analytics".
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    /**
     * params may be null.
     */
    public void logEvent(String name, Bundle params) {
        // String concatenation turns a null params into the text "null"; a Bundle prints through
        // its toString.
        Log.d(TAG, name + " " + params);
    }

    public void logEvent(String name, String key, String value) {
        Log.d(TAG, name + " " + key + "=" + value);
    }
}
