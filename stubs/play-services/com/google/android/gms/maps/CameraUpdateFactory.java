/*
 * Stand-in for Google Play services' CameraUpdateFactory (com.google.android.gms.maps).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }
}
