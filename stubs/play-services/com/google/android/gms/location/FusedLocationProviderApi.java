/*
 * Stand-in for Google Play services' fused location provider (com.google.android.gms.location): it hands on
 * to Android's LocationManager, the GPS fix first, then the network's.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        Location fix = locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return fix != null ? fix : locationManager(client).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        updates.put(listener, forward);
        // Asks only the GPS provider, with no minimum distance, on the main looper; the fused
        // provider also draws on network sources and follows the request's priority.
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, forward, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = updates.remove(listener);
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
    }
}
