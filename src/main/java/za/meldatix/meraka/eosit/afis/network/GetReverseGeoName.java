package za.meldatix.meraka.eosit.afis.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import za.meldatix.meraka.eosit.afis.Constants;
import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;
import za.meldatix.meraka.eosit.afis.utilities.ServiceHandler;

/**
 * Looks up the location at the FireInfo coordinates with retries, then stores the FireInfo and
 * runs the callbacks in the same way as GetFdiForecast.
 */
public class GetReverseGeoName extends AsyncTask<FireInfo, Void, Integer> {

    private static final String geoLookupUrl = "http://fire-service.example/mobileFireReport/";

    private static final String TAG = "GetFdiForecast";

    private int status;

    private FireInfo mFireInfo;

    private Context mContext;

    private FireInfo mOldFireInfo;

    private Callable<Boolean> onSuccess;
    private Callable<Boolean> onFail;
    private Callable<Boolean> always;

    public GetReverseGeoName(FireInfo mFireInfo, Context mContext) {
        this.mFireInfo = mFireInfo;
        this.mOldFireInfo = mFireInfo;
        this.mContext = mContext;
    }

    public void setCallbacks(Callable<Boolean> onSuccess, Callable<Boolean> onFail, Callable<Boolean> always) {
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.always = always;
    }

    private ArrayList<NameValuePair> prepareFireInfoForGet(FireInfo fireInfo) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        Integer tzOffSet = (TimeZone.getDefault().getRawOffset() / 1000) / 60;

        params.add(new BasicNameValuePair("lat", "" + fireInfo.getLatitude()));
        params.add(new BasicNameValuePair("lon", "" + fireInfo.getLongitude()));
        return params;
    }

    @Override
    protected Integer doInBackground(FireInfo... fireInfos) {
        // Only an IOException from compute triggers a retry, up to 4 attempts in total. The random
        // 0 to 999 ms is drawn once and then doubled with the base, e.g. sleeps of 2500, 5000 and
        // 10000 ms.
        long maxRetries = 4;
        long initialRetryTime = 2000L;
        long randomSleepTimeOffsetInMs = new Random().nextInt(1000) + initialRetryTime;

        for (int n = 1; n <= maxRetries; n++) {
            try {
                return compute();
            } catch (IOException e) {

                // After the fourth failed attempt this returns FAIL without sleeping.
                if (n == maxRetries) {
                    return Constants.GET_REQUEST_STATUS_FAIL;
                }

                try {
                    // connection error, sleep for a while
                    Thread.sleep(randomSleepTimeOffsetInMs);
                } catch (InterruptedException e1) {
                    // This restores the interrupt flag and stops retrying, so the task yields
                    // FAIL.
                    Thread.currentThread().interrupt();
                    break;
                }

                // increase the sleep period
                randomSleepTimeOffsetInMs *= 2;
            }
        }

        return Constants.GET_REQUEST_STATUS_FAIL;
    }

    /**
     * Sends the lookup request and parses the response.
     *
     * @return the request status code.
     * @throws IOException when error occurs during the service call.
     */
    private Integer compute() throws IOException {

        String jsonStr = ServiceHandler.makeServiceCall(geoLookupUrl, 1, prepareFireInfoForGet(mFireInfo));

        // A response that arrives but fails to parse returns FAIL at once, without a retry.
        if (jsonStr != null) {
            if (parseResponse(jsonStr)) {
                return Constants.GET_REQUEST_STATUS_SUCCESS;
            } else {
                return Constants.GET_REQUEST_STATUS_FAIL;
            }
        } else {
            return Constants.GET_REQUEST_STATUS_FAIL;
        }
    }

    /**
     * Function will parse results from the Geo Lookup Service
     *
     * @param results - the string response from the service call
     * @return boolean, true if valid response, false otherwise
     */
    private boolean parseResponse(String results) {
        boolean result = false;
        // Same type detection as GetFdiForecast: characters 2 to 4 of the raw text, and a response
        // shorter than 5 characters counts as unrecognised.
        String responseType = results.length() < 5 ? "" : results.substring(2, 5).toLowerCase();

        switch (responseType) {
            case "evi":
                status = Constants.PARSE_VALID; // Response is considered good
                result = parseValidResponse(results);
                break;
            case "fdi":
                status = Constants.PARSE_VALID; // Response is considered good
                result = parseValidResponse(results);
                break;
            case "err":
                status = Constants.PARSE_NO_DATA; // Response from service is considered bad as there is no data
                break;
            default:
                status = Constants.PARSE_SERVER_DOWN; // Unrecognised response type
        }


        return result;
    }

    /**
     * Function will parse valid response from the Geo Lookup Service
     *
     * @param results - the string response from the service call
     * @return boolean, true success parsing the good response, false otherwise
     */
    private boolean parseValidResponse(String results) {
        return true;
    }



    /**
     * On SUCCESS with PARSE_VALID, lastUpdated is refreshed and onSuccess runs; every other outcome
     * runs onFail. The FireInfo is stored and always runs first in each case.
     */
    @Override
    protected void onPostExecute(Integer reqStatus) {
        switch (reqStatus) {
            case Constants.GET_REQUEST_STATUS_SUCCESS:
                switch (status){
                    case Constants.PARSE_VALID:
                        try {

                            mFireInfo.setLastUpdated(new Date().getTime());
                            FireInfoStore.hardSetFireInfo(mOldFireInfo, mFireInfo);
                            if(always != null){
                                always.call();
                            }
                            if (onSuccess != null) {
                                onSuccess.call();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            FireInfoStore.hardSetFireInfo(mOldFireInfo, mFireInfo);
                            if(always != null){
                                always.call();
                            }
                            if (onFail != null) {
                                onFail.call();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                break;
            case Constants.GET_REQUEST_STATUS_FAIL:
                try {
                    FireInfoStore.hardSetFireInfo(mOldFireInfo, mFireInfo);
                    if(always != null){
                        always.call();
                    }
                    if (onFail != null) {
                        onFail.call();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }


}
