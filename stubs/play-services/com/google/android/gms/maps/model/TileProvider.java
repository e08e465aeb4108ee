/*
 * Stand-in for Google Play services' TileProvider (com.google.android.gms.maps.model): the source of a tile
 * overlay's images. The stand-in map draws no tiles.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {
}
