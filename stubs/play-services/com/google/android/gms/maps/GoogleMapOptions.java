/*
 * Stand-in for Google Play services' GoogleMapOptions (com.google.android.gms.maps): the settings are kept,
 * the stand-in map has no gestures beyond long press and tap.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private int mapType;
    private boolean compass, rotateGestures, tiltGestures, zoomGestures;

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compass = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
        return this;
    }
}
