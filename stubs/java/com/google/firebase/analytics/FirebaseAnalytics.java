// Stand-in for FirebaseAnalytics (firebase-analytics is served but its measurement code can't run
// on the JVM): accepts events and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Nothing leaves the device: the event is dropped. */
    public void logEvent(String name, Bundle params) {
    }

    public static class Param {
        public static final String SEARCH_TERM = "search_term";
    }
}
