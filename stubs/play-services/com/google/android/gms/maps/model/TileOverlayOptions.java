/*
 * Stand-in for Google Play services' TileOverlayOptions (com.google.android.gms.maps.model).
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
