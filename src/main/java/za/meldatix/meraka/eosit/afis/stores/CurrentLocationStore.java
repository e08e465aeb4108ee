package za.meldatix.meraka.eosit.afis.stores;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Date;
import java.util.concurrent.Callable;

import za.meldatix.meraka.eosit.afis.Constants;
import za.meldatix.meraka.eosit.afis.utilities.SystemUtility;
import za.meldatix.meraka.eosit.afis.utilities.Utilities;

/**
 * Class to access location services and keep track of the user's location through the
 * {@code getLastLocation} call which returns the {@code lastLocation}
 *
 */
public class CurrentLocationStore
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
                   LocationListener {

    static final String TAG = "CurrentLocationStore";

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored before the listener runs, so a throwing listener still leaves it
        // cached.
        mLastLocation = location;

        try {
            mChangeEventListener.onLocationObtained(mLastLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An interface to be implemented by objects interested in change events raised by this Store.
     *
     *
     */
    public interface ChangeEventListener {
        void onLocationFailed(ConnectionResult connectionResult);

        void onLocationObtained(Location location);

        void onLocationNotPermitted(String[] permissionsToCheck);

    }

    /**
     * This method sets the change event listener for this Store, which actually just sets an Observer pattern
     *
     * @param changeEventListener
     */
    public void setChangeEventListener(ChangeEventListener changeEventListener) {
        mChangeEventListener = changeEventListener;
    }

    /**
     * Only when true does the constructor build mLocationRequest and connect() start periodic
     * updates; the request must exist before startLocationUpdates passes it on.
     */
    private boolean mContinuousCheckingEnabled = false;
    /**
     * Interval at which to update the location in milliseconds
     */
    int refreshInterval = 30 * 60 * 1000;
    /**
     * The fastest rate for active location updates. Updates will never be more
     * frequent than this value.
     */
    int refreshIntervalFastest = 20 * 60 * 1000;

    /**
     * The {@link Location} object used for storing the user's location
     */
    protected static Location mLastLocation;
    /**
     * Static, like mLastLocation and status, so every instance shares the same cached fix and
     * timestamp.
     */
    private static Date mLastUpdated;

    /**
     * Store state: SUCCESS once connected, FAIL after a failed connection, IN_PROGRESS blocks
     * connecting
     */
    private static int status = Constants.GET_REQUEST_STATUS_NONE;

    /**
     * The context of this Store, required to get location services from the OS
     */
    Context mContext;

    private ChangeEventListener mChangeEventListener;

    protected LocationRequest mLocationRequest;

    /**
     * The {@link GoogleApiClient} used to start continuous locating of the device
     */
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Creates a {@link GoogleApiClient} client for access to the Google location services
     * @param activity
     */
    public CurrentLocationStore(Context activity) {
        mContext = activity;

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (mContinuousCheckingEnabled) {
            createLocationRequest();
        }

        Log.d(TAG, "Store Active!");
    }

    /**
     * Checks that GPS is activated and connects to Google Play Services if not yet connected
     */
    public void connect() {

        // Only IN_PROGRESS stops connecting, the GPS check included; FAIL after a failure still
        // lets a later call retry.
        if (status != Constants.GET_REQUEST_STATUS_IN_PROGRESS) {

            SystemUtility.checkGPSActivated(mContext);

            // An already connected client is left alone, so repeated calls do not reconnect.
            if (!mGoogleApiClient.isConnected()) {
                Log.d(TAG, "Connecting...");
                mGoogleApiClient.connect();

                if (mContinuousCheckingEnabled) {
                    startLocationUpdates();
                }

            }
        }
    }

    /**
     * Called when the class is no longer needed and we want to disconnect from
     * Google Play Services
     */
    public void disconnect() {
        // Updates are removed only while connected, before the client goes away. A client that
        // is still connecting is stopped as well, so it does not connect afterwards.
        if (mGoogleApiClient.isConnected()) {
            if (mContinuousCheckingEnabled) {
                stopLocationUpdates();
            }
        }
        Log.d(TAG, "Disconnecting...");
        mGoogleApiClient.disconnect();
    }

    /**
     * Reads the last known location; an accurate one is passed to the listener, otherwise
     * the client reconnects after a delay to try again
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "Connected!");

        status = Constants.GET_REQUEST_STATUS_SUCCESS;

        // The timestamp marks the connection, not the fix; locationNeedsUpdate measures staleness
        // from here.
        mLastUpdated = new Date();

        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

        }

        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

        }

        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        Log.d(TAG, mLastLocation + "");

        if (mLastLocation != null) {

            // getAccuracy is in metres, so only a fix within 100 m is accepted. The client
            // disconnects before the listener runs, making each connect() a one-shot read.
            if (mLastLocation.hasAccuracy() && mLastLocation.getAccuracy() < 100.0F) {

                mGoogleApiClient.disconnect();

                try {
                    mChangeEventListener.onLocationObtained(mLastLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.i(TAG, "Improving location_list_activity accuracy...");
                // Too coarse a fix leads to a reconnect 15000 ms (15 s) later, which calls
                // onConnected again; this repeats until the accuracy test passes or the store is
                // disconnected.
                Utilities.doSomethingAfterTime(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        if (mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.reconnect();
                        }
                        return null;
                    }
                }, 15000);

            }

        } else {
            // No ConnectionResult exists here because the connection itself worked, so null is
            // passed.
            mChangeEventListener.onLocationFailed(null);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Marks the failure; the listener receives the result to resolve or report it.
        status = Constants.GET_REQUEST_STATUS_FAIL;

        try {
            mChangeEventListener.onLocationFailed(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the user's {@link #mLastLocation}; the last known location of the user.
     *
     * @return The {@link Location} object storing the user's coordinates, or null if not permitted
     */
    public Location getLastLocation() {

        boolean fine_permitted = ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                            == PackageManager.PERMISSION_GRANTED;

        boolean coarse_permitted = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;


        // Either permission is enough; the listener only hears of it when both are missing, and
        // then gets both names to request.
        if (!fine_permitted && !coarse_permitted) {
            mChangeEventListener.onLocationNotPermitted(
                    new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION});

            return null;
        } else {

            // A cached fix is returned as is until it is missing or older than refreshInterval.
            // connect() works in the background: until the client is connected the cached fix
            // stays, and onConnected stores the new one.
            if (locationNeedsUpdate()) {
                this.connect();
                if (mGoogleApiClient.isConnected()) {
                    mLastLocation
                            = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                }
            }

            return mLastLocation;
        }
    }

    private boolean locationNeedsUpdate() {
        // A missing fix always counts as stale; otherwise the age since mLastUpdated is compared
        // with refreshInterval, 30 * 60 * 1000 = 1,800,000 ms.
        if ((mLastLocation == null)
                || ((SystemUtility.getTimeDifference(new Date(), mLastUpdated)) > refreshInterval)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Intervals are 30 and 20 minutes at low-power priority, so updates are neither frequent nor
     * precise.
     */
    protected void createLocationRequest() {
        // Create the LocationRequest object
        mLocationRequest = new LocationRequest();
        // Set the request interval for location updates, in milliseconds
        mLocationRequest.setInterval(refreshInterval);
        // set the fastest update interval
        mLocationRequest.setFastestInterval(refreshIntervalFastest);
        // Use low power
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    }

    protected void startLocationUpdates() {

        boolean fine_permitted = ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        boolean coarse_permitted = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;


        // With neither permission, no updates are requested and the listener is asked to obtain
        // both.
        if (!fine_permitted && !coarse_permitted) {
            mChangeEventListener.onLocationNotPermitted(
                    new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION});
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

}
