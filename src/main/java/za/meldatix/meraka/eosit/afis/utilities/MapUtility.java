/*
 * Wraps a GoogleMap held by a MapFragment, keeps markers in named lists, and moves the camera. The
 * constructor finds the fragment and requests the map asynchronously with the caller's callback,
 * and the caller is expected to hand the delivered map to setGoogleMap. Markers live in mMarkerMap
 * by list name and are matched by exact coordinates. focusOnPoint records zoom, focus and tilt,
 * which rotate reuses, so rotate needs an earlier focusOnPoint.
 */
package za.meldatix.meraka.eosit.afis.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class MapUtility {

    private final static String TAG = "MapUtility"; // For debugging purposes


    private GoogleMap mMap;
    private MapFragment mMapFragment;
    private GoogleMapOptions mMapOptions;

    /**
     * Hybrid map type by default; setMapType replaces it.
     */
    private int mMapFragmentId, mMapType = GoogleMap.MAP_TYPE_HYBRID;
    private Activity mActivity;
    private View mView;
    private boolean mMapCompassEnabled = false, mMapRotationEnabled = false,
            mCurrentLocationVisible = false, mMapTiltEnabled = false,
            mZoomGesturesEnabled = true;

    /**
     * Lists are created on demand by getMarkerList, so even a lookup registers the name.
     */
    private HashMap<String, ArrayList<Marker>> mMarkerMap;
    /**
     * mCurrentFocus stays null until focusOnPoint runs.
     */
    private float mCurrentZoomLevel = 16, mCurrentTilt;
    private LatLng mCurrentFocus;
    OnMapReadyCallback mOnMapLoaded;

    public MapUtility(Activity activity, int mapFragmentId, OnMapReadyCallback onMapLoaded) {
        mActivity = activity;
        mMarkerMap = new HashMap<>();
        mMapFragmentId = mapFragmentId;
        // The activity layout must hold a MapFragment with this id; a null result would fail at
        // getMapAsync below.
        mMapFragment = (MapFragment) mActivity.getFragmentManager().findFragmentById(mMapFragmentId);

        mMapOptions = new GoogleMapOptions();
        mMapOptions.mapType(mMapType)
                .compassEnabled(mMapCompassEnabled)
                .rotateGesturesEnabled(mMapRotationEnabled)
                .tiltGesturesEnabled(mMapTiltEnabled)
                .zoomGesturesEnabled(mZoomGesturesEnabled);

        Log.d(TAG,"Mag Fragment Assigned");
        mOnMapLoaded = onMapLoaded;
        // The callback runs later on the main thread, and the map it receives should be passed to
        // setGoogleMap.
        mMapFragment.getMapAsync(onMapLoaded);

    }

    public void setGoogleMap(GoogleMap googleMap){
        mMap = googleMap;
    }

    /**
     * Prefers the map given to setGoogleMap, and otherwise looks the fragment up again. Callers
     * below use the result directly, so a map must be available when they run.
     */
    public GoogleMap getGoogleMap(){
        GoogleMap map;
        if (mMap == null) {
            if (mMapFragment != null) {
                MapFragment fragment = (MapFragment) mActivity.getFragmentManager().findFragmentById(mMapFragmentId);
                map =  fragment == null ? null : fragment.getMap();
            } else
                map = ((MapView)mView.findViewById(mMapFragmentId)).getMap();
        } else {
            map = mMap;
        }
        return map;
    }

    /**
     * The new marker is placed first and is not yet in the list, so hasMarker finds only an older
     * marker at the exact same position. That marker is removed from the map and the list, which
     * keeps at most one marker per position in each list.
     */
    public Marker addMarker(String listName, MarkerOptions markerOptions, boolean showInfo){
        Marker m = getGoogleMap().addMarker(markerOptions);
        if (showInfo)
            m.showInfoWindow();

        if (hasMarker(listName, markerOptions)){
            removeMarker(listName, markerOptions.getPosition());
        }
        getMarkerList(listName).add(m);
        return m;
    }

    public Marker addMarker(String listName, MarkerOptions markerOptions){
        return addMarker(listName, markerOptions, false);
    }

    public boolean clear(){
        getGoogleMap().clear();
        return true;
    }

    /**
     * clear() alone removes markers from the map but leaves the lists holding them; this also
     * drops every list.
     */
    public boolean clearAll(){
        clear();
        mMarkerMap = new HashMap<>();
        return true;

    }

    private ArrayList<Marker> getMarkerList(String listName){
        ArrayList<Marker> markers = mMarkerMap.get(listName);
        if (markers == null) {
            markers = new ArrayList<>();
            mMarkerMap.put(listName, markers);
        }
        return markers;
    }

    public void removeMarker(String listName, LatLng markerLocation){

        Marker m = getMarker(listName,markerLocation);
        if(m != null) {
            m.remove();
            getMarkerList(listName).remove(m);
        }
    }

    /**
     * Returns the first list name with a marker at the same position, or null. HashMap key order
     * is unspecified, so if several lists match, which name comes back is not fixed.
     */
    public String getMarkerList(Marker marker){
        String s;
        for(int i = 0; i < mMarkerMap.size(); i++){
            ArrayList<Object> keys = new ArrayList<>(mMarkerMap.keySet());
            s = "" + keys.get(i) ;
            if(hasMarker(s, marker.getPosition()))
                return s;
        }
        return null;
    }

    /**
     * Removes each marker from the map, then drops the name. An unknown name is created and
     * removed, and still returns true.
     */
    public boolean clearMarkerList(String listName){

        try {
            ArrayList<Marker> markers = getMarkerList(listName);
            for (int i = 0; i < markers.size(); i++)
                markers.get(i).remove();
            mMarkerMap.remove(listName);
            return true;
        } catch(Exception e){}
        return false;
    }

    public boolean hasMarker(String listName, MarkerOptions markerOptions){
        return hasMarker(listName, markerOptions.getPosition());
    }


    public boolean hasMarker(String listName, LatLng markerPos){
        return getMarker(listName,markerPos) != null;

    }

    /**
     * Compares latitude and longitude with exact double equality, and refetches the list on each
     * access.
     */
    public Marker getMarker(String listName, LatLng markerLocation){
        for (int i = 0; i < getMarkerList(listName).size(); i++)
            if (getMarkerList(listName).get(i).getPosition().latitude == markerLocation.latitude &&
                    getMarkerList(listName).get(i).getPosition().longitude == markerLocation.longitude)
                return getMarkerList(listName).get(i);
        return null;
    }

    /**
     * Tilt is always set to 70 degrees; zoom, point and tilt are kept for rotate.
     */
    public void focusOnPoint(LatLng point, float bearing, float zoom) {
        mCurrentZoomLevel = zoom;
        mCurrentFocus = point;
        mCurrentTilt = 70;
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(point)      // Sets the center of the map
                .zoom(zoom).bearing(bearing).tilt(mCurrentTilt).build();                   // Sets the zoom level
        getGoogleMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Wraps a single turn: -30 becomes 330 and 400 becomes 40, but -400 only becomes -40.
     */
    public void rotate(float bearing) {
        if (bearing < 0)
            bearing += 360;
        else if(bearing > 360)
            bearing -= 360;
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(mCurrentFocus)      // Sets the center of the map
                .zoom(mCurrentZoomLevel).tilt(mCurrentTilt).bearing(bearing).build();                   // Sets the zoom level
        getGoogleMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public void setMapType(int mapType){
        mMapType = mapType;
        getGoogleMap().setMapType(mMapType);
    }

    /**
     * setMyLocationEnabled needs a location permission, so with neither fine nor coarse granted
     * nothing changes, including the flag.
     */
    public void hideCurrentLocation(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            mCurrentLocationVisible = false;
            getGoogleMap().setMyLocationEnabled(mCurrentLocationVisible);
        }
    }

    public void showCurrentLocation(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            mCurrentLocationVisible = true;
            getGoogleMap().setMyLocationEnabled(mCurrentLocationVisible);
        }
    }

    public void setCenter(LatLng mapCenter) {
        // Moves the centre while keeping the current zoom.
        getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, getGoogleMap().getCameraPosition().zoom));
    }


}
