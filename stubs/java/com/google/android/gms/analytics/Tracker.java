// Stand-in for the Google Analytics Tracker (play-services-analytics; only an empty wrapper is
// served here): keeps the screen name and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Nothing leaves the device: the hit is dropped. */
    public void send(Map<String, String> hit) {
    }
}
