/*
 * Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps): Play services is an app on the
 * device and its map a renderer. This map keeps its markers, map type, camera, tile overlays and listeners;
 * its MapView draws the markers and turns touches into the listeners' calls.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private View view;
    OnMapLongClickListener onMapLongClickListener;
    OnMarkerClickListener onMarkerClickListener;

    void setView(View view) {
        this.view = view;
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        redraw();
    }

    public int getMapType() {
        return mapType;
    }

    /** The stand-in map draws no my-location dot. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] added = new Marker[1];
        added[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                markers.remove(added[0]);
                redraw();
            }
        });
        markers.add(added[0]);
        redraw();
        return added[0];
    }

    /** The markers on the map, oldest first: what the map view draws. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        tileOverlays.clear();
        redraw();
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        final TileOverlay[] added = new TileOverlay[1];
        added[0] = new TileOverlay(options, new Runnable() {
            @Override
            public void run() {
                tileOverlays.remove(added[0]);
            }
        });
        tileOverlays.add(added[0]);
        return added[0];
    }

    /** The tile overlays added to the map. */
    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.apply(camera);
        redraw();
    }

    public Projection getProjection() {
        return new Projection(camera, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
    }
}
