/*
 * Stand-in for Google Play services' analytics (com.google.android.gms.analytics): no network; each tracker
 * and hit is written to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setLocalDispatchPeriod(int seconds) {
        Log.i(TAG, "dispatch period " + seconds + " s");
    }

    public Tracker newTracker(String trackingId) {
        Log.i(TAG, "tracker " + trackingId);
        return new Tracker(trackingId);
    }
}
