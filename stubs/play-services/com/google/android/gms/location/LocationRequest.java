/*
 * Stand-in for Google Play services' LocationRequest (com.google.android.gms.location): Android's location
 * manager is asked at the interval; the fastest interval and the priority are left to it.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_LOW_POWER = 104;

    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
