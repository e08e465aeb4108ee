/*
 * Stand-in for Google Play services' TileOverlay (com.google.android.gms.maps.model).
 */
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions options) {
        this.options = options;
    }

    public TileProvider getTileProvider() {
        return options.getTileProvider();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
