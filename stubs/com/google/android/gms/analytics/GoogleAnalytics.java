package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics (not served here): it makes trackers that only log their hits. */
public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        // Returns a new object on each call, unlike the real singleton.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
