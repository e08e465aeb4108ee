/*
 * Stand-in for Google Play services' UrlTileProvider (com.google.android.gms.maps.model): a tile provider
 * that names the URL of each tile's image.
 */
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {

    /** Tiles of width x height pixels; the stand-in map fetches and draws none. */
    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
