/*
 * Stand-in for Google Play services' TileOverlay (com.google.android.gms.maps.model).
 */
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private final Runnable onRemove;
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public TileProvider getTileProvider() {
        return options.getTileProvider();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only stored; Google's map shows or hides the overlay's tiles.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        onRemove.run();
    }
}
