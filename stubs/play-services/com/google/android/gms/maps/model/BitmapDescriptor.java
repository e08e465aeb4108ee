/*
 * Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms.maps.model): a marker image,
 * either a bitmap or a drawable resource that the map view decodes when it draws.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap(Resources resources) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, resourceId);
        }
        return bitmap;
    }
}
