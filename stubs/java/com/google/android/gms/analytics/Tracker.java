// Stand-in for the Google Analytics Tracker (play-services-analytics; only an empty wrapper is
// served here): sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    /**
     * The name is dropped, not kept for later hits.
     */
    public void setScreenName(String screenName) {
    }

    /** Nothing leaves the device: the hit is dropped. */
    public void send(Map<String, String> hit) {
    }
}
