/*
 * Stand-in for Google Play services' Projection (com.google.android.gms.maps): a plain projection around the
 * camera target, 256 * 2^zoom pixels for 360 degrees on both axes.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, camera.zoom) / 360;
    }

    /**
     * Linear in latitude and ignores tilt and bearing; Google's map uses the Mercator projection.
     */
    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(width / 2.0 + (location.longitude - camera.target.longitude) * pixelsPerDegree()),
                (int) Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * pixelsPerDegree()));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(camera.target.latitude - (point.y - height / 2.0) / pixelsPerDegree(),
                camera.target.longitude + (point.x - width / 2.0) / pixelsPerDegree());
    }
}
