package za.meldatix.meraka.eosit.afis.network;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.meldatix.meraka.eosit.afis.Constants;
import za.meldatix.meraka.eosit.afis.models.ActiveFire;
import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.utilities.ServiceHandler;

/**
 * Fetches the active fires within a given distance of a location.
 */
public class GetNearbyFires extends AsyncTask<FireInfo, Void, Integer> {

    private static final String nearbyFiresUrl = "http://fire-service.example/modis_active_fires_today/";
    private int status;
    private FireInfo mFireInfo;
    /**
     * Search radius in kilometres, turned into degrees of latitude in prepareFireInfoForGet.
     */
    private int mDistanceKm;
    private Callable<Boolean> onSuccess;
    private Callable<Boolean> onFail;

    private static final String TAG = "GetNearbyFires";


    public GetNearbyFires(FireInfo mFireInfo, int mDistanceKm) {
        this.mFireInfo = mFireInfo;
        this.mDistanceKm = mDistanceKm;
    }

    public void setCallbacks(Callable<Boolean> onSuccess, Callable<Boolean> onFail) {
        this.onSuccess = onSuccess;
        this.onFail = onFail;
    }

    private ArrayList<NameValuePair> prepareFireInfoForGet(FireInfo fireInfo) {
        // The raw offset in minutes, excluding daylight saving. Example: 7200000 ms / 1000 / 60
        // gives 120.
        Integer tzOffSet = (TimeZone.getDefault().getRawOffset() / 1000) / 60;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // Set the values to center with a radius of mDistanceKm
        LatLng center = new LatLng(fireInfo.getLatitude(), fireInfo.getLongitude());

        // Radius in degrees of latitude, taken from a point due north of the center
        LatLng northside = SphericalUtil.computeOffset(center, mDistanceKm * 1000, 0);
        // latDiff is the radius in degrees, about 0.009 per kilometre, so 10 km gives roughly
        // 0.09.
        double latDiff = Math.abs(center.latitude - northside.latitude);

        // The service expects the order longitude, latitude, radius.
        params.add(new BasicNameValuePair("dfrom", center.longitude + "," + center.latitude + "," + latDiff));
        params.add(new BasicNameValuePair("tz", "" + tzOffSet));
        params.add(new BasicNameValuePair("relax", "true"));
        params.add(new BasicNameValuePair("l", "" + fireInfo.getType()));
        return params;
    }

    @Override
    protected Integer doInBackground(FireInfo... fireInfos) {
        String jsonStr = ServiceHandler.makeServiceCall(nearbyFiresUrl, 1, prepareFireInfoForGet(mFireInfo), true);

        if (jsonStr != null && parseResponse(jsonStr)) {
            return Constants.GET_REQUEST_STATUS_SUCCESS;
        } else {
            return Constants.GET_REQUEST_STATUS_FAIL;
        }
    }

    /**
     * Function will parse results from the Hotspot Service
     *
     * @param results - the string response from the service call
     * @return boolean, true if valid response, false otherwise
     */
    private boolean parseResponse(String results) {
        boolean result = false;

        // An empty array means no fires: PARSE_NO_DATA and a false result, so onFail runs.
        if (results.equals("[]")) {
            status = Constants.PARSE_NO_DATA; // no data
        } else {
            // Characters 3 and 4 of a response starting [{"brightness" give "br". Any other
            // leading key, or a response shorter than 5 characters, counts as unrecognised.
            String responseType = results.length() < 5 ? "" : results.substring(3, 5).toLowerCase();

            switch (responseType) {
                case "br":
                    status = Constants.PARSE_VALID; // Response is considered good
                    // The fetch time is recorded before parsing, so it is set even if the parse
                    // then fails.
                    mFireInfo.setLastFireFetched(new Date().getTime());
                    result = parseValidResponse(results);
                    break;
                default:
                    status = Constants.PARSE_SERVER_DOWN; // Unrecognised response type
            }
        }

        return result;
    }

    /**
     * Function will parse valid response from the Hotspot service call
     *
     * @param results - the string response from the service call
     * @return boolean, true success parsing the good response, false otherwise
     */
    private boolean parseValidResponse(String results) {
        Log.i(TAG, "BEFORE PARSE");
        ArrayList<ActiveFire> fires = new ArrayList<>();

        try {
            JSONArray jresults = new JSONArray(results);


            if (jresults.length() == 0) {
                status = Constants.PARSE_NO_DATA; //no data
                return false;
            } else {

                for (int i = 0; i < jresults.length(); i++) {

                    JSONObject object = jresults.getJSONObject(i);

                    // Every fire needs all of these fields, and coords is ordered longitude then
                    // latitude. One missing field fails the whole list with PARSE_ERROR and leaves
                    // the previous active fires in place.
                    double brightness = object.getDouble("brightness");
                    double frp = object.getDouble("frp");
                    long time = object.getLong("time");
                    JSONArray coords = object.getJSONArray("coords");
                    double lon = coords.getDouble(0);
                    double lat = coords.getDouble(1);


                    fires.add(new ActiveFire(brightness, frp, lat, lon, time));

                }
                mFireInfo.setActiveFires(fires);
            }
        } catch (JSONException e) {
            status = Constants.PARSE_ERROR;
            e.printStackTrace();
            return false;

        }

        Log.i(TAG, "AFTER PARSE");
        return true;
    }


    @Override
    protected void onPostExecute(Integer reqStatus) {
        // The request leaves its in-progress state, so a later request for this place goes out.
        // onFail covers no data, an unrecognised type, a parse failure and no response. Callback
        // exceptions are swallowed.
        mFireInfo.setStatusFires(reqStatus);
        mFireInfo.setStatusFiresParse(status);

        switch (reqStatus) {
            case Constants.GET_REQUEST_STATUS_SUCCESS:
                switch (status) {
                    case Constants.PARSE_VALID:
                        try {
                            if (onSuccess != null) {
                                onSuccess.call();
                            }
                        } catch (Exception e) {
                            // Ignore
                        }
                        break;
                    default:
                        try {
                            if (onFail != null) {
                                onFail.call();
                            }
                        } catch (Exception e) {
                            // Ignore
                        }
                }
                break;
            case Constants.GET_REQUEST_STATUS_FAIL:
                try {
                    if (onFail != null) {
                        onFail.call();
                    }
                } catch (Exception e) {
                    // Ignore
                }
                break;
            default:
        }
    }
}
