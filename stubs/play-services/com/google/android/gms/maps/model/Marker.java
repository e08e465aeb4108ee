/*
 * Stand-in for Google Play services' Marker (com.google.android.gms.maps.model): a marker that its map keeps
 * and draws until it is removed.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable onRemove;

    public Marker(MarkerOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public float getAlpha() {
        return options.alpha;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void remove() {
        onRemove.run();
    }

    /** The stand-in map draws no info windows. */
    public void showInfoWindow() {
    }
}
