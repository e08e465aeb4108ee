package za.meldatix.meraka.eosit.afis.utilities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates and provides an interface to the Google Maps API
 *
 */
public class ReverseGeoCoder {

    /**
     * Set by the task on success, or to the API status text when the web fallback gets a non-OK
     * status.
     */
    String mAddress;
    Context mContext = null;

    public ReverseGeoCoder(Context context){
        mContext = context;
    }

    public String getAddress(){
        return mAddress;
    }

    /**
     * Without callbacks, the result can only be read via getAddress after the task finishes.
     */
    public void getGeocodeAddress(LatLng location) {
        GetAddressTask getAddressTask = new GetAddressTask(mContext, null, null, location);
        getAddressTask.execute();
    }

    public void getGeocodeAddress(LatLng location, Callable<Boolean> onSuccessFunction,
                                  Callable<Boolean> onFailFunction) {
        GetAddressTask getAddressTask = new GetAddressTask(mContext, onSuccessFunction, onFailFunction, location);
        getAddressTask.execute();
    }

    /**
     * Runs a network call on the calling thread; here it is called from doInBackground. Each
     * coordinate is cut to at most its first 7 characters (e.g. -25.7479 becomes "-25.747", and
     * -31.0 stays as it is). Returns "-1" on no response, a non-OK status or a JSON error.
     */
    public String reverseGeocodeAjax(LatLng location) {
        List<NameValuePair> params = new ArrayList<>();
        String lat = Double.toString(location.latitude), lon = Double.toString(location.longitude);
        lat = lat.substring(0, Math.min(7, lat.length()));
        lon = lon.substring(0, Math.min(7, lon.length()));
        params.add(new BasicNameValuePair("lat", lat));
        params.add(new BasicNameValuePair("lon", lon));
        params.add(new BasicNameValuePair("result_type", "street_address"));
        params.add(new BasicNameValuePair("key", "YOUR_GOOGLE_MAPS_API_KEY"));
        String jsonStr = ServiceHandler.makeServiceCall("https://maps.googleapis.com/maps/api/geocode/json", 1, params);
        String address = "-1";
        try {
            if (jsonStr != null) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                String status = jsonObj.getString("status");
                JSONObject results = jsonObj.getJSONObject("results");
                if (status.equals("OK")) {
                    address = results.getString("formatted_address");
                } else {
                    address = "-1";
                    mAddress = status;
                }
            }
        } catch (JSONException e) {
            address = "-1";
        }
        return address;
    }

    // This returns the address text
    protected class GetAddressTask extends AsyncTask<LatLng, Void, String> {

        private Callable<Boolean> onSuccess, onFail;
        private Context localContext;
        /**
         * Set in onPreExecute on the UI thread, before doInBackground reads it.
         */
        private boolean mLocationValid = false;
        private LatLng mLocation;

        public GetAddressTask(Context context, Callable<Boolean> success, Callable<Boolean> fail, LatLng location) {
            onSuccess = success;
            onFail = fail;
            localContext = context;
            mLocation = location;
        }

        @Override
        protected void onPreExecute() {
            mLocationValid = false;
            if (mLocation != null)
                mLocationValid = true;

        }

        @Override
        protected String doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());
            String address = null;
            if (mLocationValid) {
                List<Address> addresses;
                try {
                    addresses = geocoder.getFromLocation(mLocation.latitude, mLocation.longitude, 1);
                } catch (IOException ioExceptions) {
                    //Catch network or other IO problems
                    return reverseGeocodeAjax(mLocation);

                } catch (IllegalArgumentException illegalArgumentException) {
                    //Catch invalid latitude or longitude values
                    return  "Illegal params: " + mLocation.latitude + ", " + mLocation.longitude;
                }

                if (addresses != null && addresses.size() > 0) {
                    Address addressObj = addresses.get(0);
                    // The first address line is used when the address has any line (a maximum
                    // line index of 0 or more). A null locality appears as the text "null".
                    address = ((addressObj.getMaxAddressLineIndex() >= 0) ? addressObj.getAddressLine(0) : "") + " " + addressObj.getLocality();
                }

            }
            return address;
        }

        @Override
        protected void onPostExecute(String address) {
            try {
                // The web lookup's "-1" and the invalid-coordinate text are failures, not addresses.
                if (address == null || address.equals("-1") || address.startsWith("Illegal params: ")) {
                    if (onFail != null)
                        onFail.call();
                } else {
                    mAddress = address;

                    if (onSuccess != null)
                        onSuccess.call();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
