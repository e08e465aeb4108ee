/*
 * Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps): a move of the camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current);
}
