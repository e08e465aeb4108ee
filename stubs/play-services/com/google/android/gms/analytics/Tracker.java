/*
 * Stand-in for Google Play services' analytics Tracker (com.google.android.gms.analytics): logs each hit.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * This stub only logs. The real tracker installs a handler that reports uncaught exceptions.
     */
    public void enableExceptionReporting(boolean enable) {
        Log.i(GoogleAnalytics.TAG, trackingId + " exception reporting " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.i(GoogleAnalytics.TAG, trackingId + " activity tracking " + enable);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(GoogleAnalytics.TAG, trackingId + " " + screenName + " " + hit);
    }
}
