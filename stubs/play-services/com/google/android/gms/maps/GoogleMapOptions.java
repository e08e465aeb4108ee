/*
 * Stand-in for Google Play services' GoogleMapOptions (com.google.android.gms.maps): the stand-in map has no
 * compass and no gestures beyond long press and tap, so the options change nothing.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    public GoogleMapOptions mapType(int mapType) {
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        return this;
    }
}
