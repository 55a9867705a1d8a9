// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android): keeps the
// screen name and logs each hit it is sent, with the tracking id and screen name added.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        Log.i(GoogleAnalytics.TAG, "hit: " + sent);
    }
}
