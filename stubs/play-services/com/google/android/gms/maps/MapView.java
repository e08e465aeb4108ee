/*
 * Stand-in for Google Play services' MapView (com.google.android.gms.maps): a plain view that paints the map
 * type's background and each marker's image where it stands (its bottom centre on the point), and turns a
 * long press into OnMapLongClickListener.onMapLongClick and a tap on a marker into OnMarkerClickListener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class MapView extends View {
    private final GoogleMap map;
    private final GestureDetector gestures;
    private final Paint paint = new Paint();

    public MapView(Context context) {
        this(context, new GoogleMap());
    }

    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.setView(this);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (MapView.this.map.onMapLongClickListener != null) {
                    MapView.this.map.onMapLongClickListener.onMapLongClick(
                            MapView.this.map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                if (marker != null && MapView.this.map.onMarkerClickListener != null) {
                    // The listener's result is ignored; on false Google's map moves the camera to
                    // the marker and opens its info window, which this view never does.
                    MapView.this.map.onMarkerClickListener.onMarkerClick(marker);
                }
                return true;
            }
        });
    }

    public GoogleMap getMap() {
        return map;
    }

    private Bitmap icon(Marker marker) {
        return marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
    }

    /** The topmost marker whose image covers the point, or null. */
    private Marker markerAt(float x, float y) {
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Bitmap icon = icon(markers.get(i));
            Point p = map.getProjection().toScreenLocation(markers.get(i).getPosition());
            if (icon != null && Math.abs(x - p.x) <= icon.getWidth() / 2f && y <= p.y && y >= p.y - icon.getHeight()) {
                return markers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints one flat colour for the map type, then the markers, with no tiles, roads or
        // labels as Google's map draws.
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? Color.rgb(232, 228, 216) : Color.rgb(70, 90, 60));
        for (Marker marker : map.getMarkers()) {
            Bitmap icon = icon(marker);
            if (icon != null) {
                Point p = map.getProjection().toScreenLocation(marker.getPosition());
                paint.setAlpha((int) (255 * marker.getAlpha()));
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), paint);
            }
        }
    }
}
