package za.meldatix.meraka.eosit.afis.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.meldatix.meraka.eosit.afis.Constants;
import za.meldatix.meraka.eosit.afis.R;
import za.meldatix.meraka.eosit.afis.models.CuringSnapshot;
import za.meldatix.meraka.eosit.afis.models.FdiWeather;
import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;
import za.meldatix.meraka.eosit.afis.utilities.ComputationUtility;
import za.meldatix.meraka.eosit.afis.utilities.ServiceHandler;

/**
 * Background task that fetches the forecast for one location. It fills the given FireInfo with
 * daily FDI weather, land cover, curing and fire history, then stores it and runs the callbacks on
 * the UI thread.
 */
public class GetFdiForecast extends AsyncTask<FireInfo, Void, Integer> {

    private static final String forecastUrl = "http://fire-service.example/mobileFireReport/";

    private static final String TAG = "GetFdiForecast";

    /**
     * Parse outcome codes: PARSE_VALID means a good response, PARSE_NO_DATA means an error response
     * or a bad date key, PARSE_ERROR means malformed JSON, PARSE_INVALID_DATA means a day whose
     * LFDI index is -1, and PARSE_SERVER_DOWN means an unknown type. onPostExecute hands the code
     * to setStatusParse.
     */
    private int status;

    private FireInfo mFireInfo;

    private Context mContext;

    private FireInfo mOldFireInfo;

    /**
     * Each callback may be null and is then skipped. always runs before onSuccess or onFail.
     */
    private Callable<Boolean> onSuccess;
    private Callable<Boolean> onFail;
    private Callable<Boolean> always;

    public GetFdiForecast(FireInfo mFireInfo, Context mContext) {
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

        params.add(new BasicNameValuePair("lat", "" + fireInfo.getLatitude()));
        params.add(new BasicNameValuePair("lon", "" + fireInfo.getLongitude()));
        params.add(new BasicNameValuePair("tz", "" + ComputationUtility.getTzOffset()));
        params.add(new BasicNameValuePair("l", "" + fireInfo.getType()));
        return params;
    }

    @Override
    protected Integer doInBackground(FireInfo... fireInfos) {
        // The FireInfo varargs given to execute are ignored; the instance from the constructor is
        // queried. SUCCESS means fetched and parsed, FAIL means no response or a failed parse, and
        // onPostExecute acts only on these two values.
        String jsonStr = ServiceHandler.makeServiceCall(forecastUrl, 1, prepareFireInfoForGet(mFireInfo), true);

        if (jsonStr != null && parseResponse(jsonStr)){
            return Constants.GET_REQUEST_STATUS_SUCCESS;
        } else {
            return Constants.GET_REQUEST_STATUS_FAIL;
        }
    }

    /**
     * Function will parse results from the forecast service
     *
     * @param results - the string response from the service call
     * @return boolean, true if valid response, false otherwise
     */
    private boolean parseResponse(String results) {
        boolean result = false;
        // The type comes from characters 2 to 4 of the raw text, so the first key decides it:
        // {"FDI":... gives "fdi" and {"error":... gives "err". A response shorter than 5
        // characters has no type and counts as unrecognised.
        String responseType = results.length() < 5 ? "" : results.substring(2, 5).toLowerCase();


        mFireInfo.setStatus(status);
        switch (responseType) {
            case "evi":
                status = Constants.PARSE_VALID; // Response is considered good
                result = parseValidResponse(results);
                break;
            case "fdi":
                status = Constants.PARSE_VALID; // Response is considered good
                result = parseValidResponse(results);
                break;
            // No parsing is done, so this returns false and doInBackground yields FAIL.
            case "err":
                status = Constants.PARSE_NO_DATA; // Response from service is considered bad as there is no data
                break;
            default:
                status = Constants.PARSE_SERVER_DOWN; // Unrecognised response type
        }

        return result;
    }

    /**
     * Function will parse valid response from the forecast service
     *
     * @param results - the string response from the service call
     * @return boolean, true success parsing the good response, false otherwise
     */
    private boolean parseValidResponse(String results) {
        ArrayList<FdiWeather> forecasts = new ArrayList<>();

        try {
            JSONObject jresults = new JSONObject(results);


            if (jresults.has("error")) {
                Log.e(TAG, jresults.getString("error"));
                status = Constants.PARSE_NO_DATA;
                return false;
            } else {



                // Each key of the FDI object must be a yyyy-MM-dd day. One key that fails to parse
                // aborts the whole parse with PARSE_NO_DATA.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");


                JSONObject value = jresults.getJSONObject("FDI");
                Iterator<String> FDI_keys = value.keys();

                while (FDI_keys.hasNext()) {
                    String key = FDI_keys.next();
                    Date date = null;

                    try {
                        date = df.parse(key);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        status = Constants.PARSE_NO_DATA;
                        mFireInfo.setStatus(status);
                        return false;
                    }


                    JSONObject perDateValues = value.getJSONObject(key);

                    // -1 marks a missing value for every numeric field below, while missing wind
                    // components default to 0. The colour falls back to black.
                    int fdi = -1;
                    String fdiCol = "#000000";
                    if (perDateValues.has("LFDI")) {
                        JSONArray myLFDIPair = perDateValues.getJSONArray("LFDI");
                        // LFDI is a pair of index and colour. The index is read through toString,
                        // so it may arrive as a number or a string.
                        fdi = Integer.parseInt(myLFDIPair.get(0).toString());
                        fdiCol = myLFDIPair.get(1).toString();


                        // An explicit -1 index rejects the whole forecast with PARSE_INVALID_DATA.
                        // A missing LFDI instead keeps -1 and parsing continues.
                        if (fdi == -1) {
                            status = Constants.PARSE_INVALID_DATA;
                            return false;
                        }
                    }

                    int peakHour = -1;
                    if (perDateValues.has("peak_hour")) {
                        peakHour = perDateValues.getInt("peak_hour");
                    }

                    double temp = -1;
                    if (perDateValues.has("temp_c")) {
                        temp = Double.parseDouble(perDateValues.getString("temp_c"));
                    }

                    double rainfall = -1;
                    if (perDateValues.has("rain_mm")) {
                        rainfall = Double.parseDouble(perDateValues.getString("rain_mm"));
                    }

                    double windSpeed = -1;
                    if (perDateValues.has("ws_kmh")) {
                        windSpeed = Double.parseDouble(perDateValues.getString("ws_kmh"));
                    }

                    double humidity = -1;
                    if (perDateValues.has("rh_pct")) {
                        humidity = Double.parseDouble(perDateValues.getString("rh_pct"));
                    }

                    double windU = 0,windV = 0;
                    if (perDateValues.has("uwind_ms")) {
                        windU = Double.parseDouble(perDateValues.getString("uwind_ms"));
                    }
                    if (perDateValues.has("vwind_ms")) {
                        windV = Double.parseDouble(perDateValues.getString("vwind_ms"));
                    }

                    FdiWeather forecast = new FdiWeather(date, fdi, fdiCol, temp, humidity, rainfall, windSpeed, windU, windV, peakHour);
                    forecasts.add(forecast);
                }



                // A JSONException in the land cover or EVI sections below reaches the outer catch
                // and returns false with PARSE_ERROR. The forecasts set here stay on mFireInfo.
                mFireInfo.setFdiWeathers(forecasts);


                // A missing NLC object, or a missing class or desc inside it, is stored as
                // "Unknown".
                if(jresults.has("NLC")) {
                    JSONObject NLC = jresults.getJSONObject("NLC");

                    if(NLC.has("class")){
                        mFireInfo.setLandCoverType(NLC.getString("class"));
                    } else {
                        mFireInfo.setLandCoverType("Unknown");
                    }

                    if(NLC.has("desc")){
                        mFireInfo.setLandCoverDescription(NLC.getString("desc"));
                    } else {
                        mFireInfo.setLandCoverDescription("Unknown");
                    }
                } else {
                    mFireInfo.setLandCoverType("Unknown");
                    mFireInfo.setLandCoverDescription("Unknown");
                }


                if (jresults.has("EVI")) {
                    JSONObject curingResults = jresults.getJSONObject("EVI");

                    ArrayList<CuringSnapshot> curing = new ArrayList<>();

                    // Extract data from JSON response.
                    JSONArray eviValues = curingResults.getJSONArray("y");
                    // Timestamps come from the top-level "time" array, not from inside EVI. Each
                    // is decoded with Long.decode as epoch milliseconds and paired by index with
                    // the curing value at that position.
                    JSONArray dateSONArray = jresults.getJSONArray("time");

                    // Any exception while computing or pairing, such as fewer curing values than
                    // times, keeps the earlier curing history and only logs.
                    try {
                        List<Integer> curings = curingCalc(eviValues);
                        // Create Curing Model Objects with extracted data to be used by other classes in the application.
                        if (dateSONArray != null) {
                            int len = dateSONArray.length();
                            for (int i = 0; i < len; i++) {
                                curing.add(new CuringSnapshot(curings.get(i),new Date(Long.decode(dateSONArray.get(i).toString()))));
                            }
                        }
                        mFireInfo.setCuringHistory(curing);
                    } catch (Exception e) {
                        Log.i(TAG,mFireInfo.getLocationName() + " has no curing history");
                    }
                } else {
                    Log.i(TAG,mFireInfo.getLocationName() + " has no curing history");
                }



                // Fire history
                try{
                    // Fire history is optional, and a JSONException here only logs, so the parse
                    // still returns true. A missing "frequency" or "dates" stops this block,
                    // possibly after earlier fields were set.
                    if(jresults.has("burndate")){
                        JSONObject burnStats = jresults.getJSONObject("burndate");

                        // A frequency of exactly "0.0" is stored as "Unknown".
                        if(!burnStats.getString("frequency").equals("0.0")){
                            mFireInfo.setBurnFreq(burnStats.getString("frequency"));
                        } else {
                            mFireInfo.setBurnFreq("Unknown");
                        }
                        if(burnStats.has("lastBurnDate")) {
                            mFireInfo.setLastBurnDate(burnStats.getString("lastBurnDate"));
                        } else {
                            mFireInfo.setLastBurnDate(mContext.getString(R.string.none_2000));
                        }

                        ArrayList<Date> historicFiresDates = new ArrayList<>();
                        JSONArray historicFires = burnStats.getJSONArray("dates");
                        for (int i = 0; i < historicFires.length(); i++) {
                            historicFiresDates.add(new Date(Long.decode(historicFires.get(i).toString())));
                        }
                        mFireInfo.setFireHistory(historicFiresDates);
                    }
                }
                catch(JSONException e){
                    Log.i(TAG,mFireInfo.getLocationName() + " has no fire history");
                }

                return true;
            }
        } catch (JSONException | NumberFormatException e) {
            status = Constants.PARSE_ERROR;
            e.printStackTrace();

            return false;
        }

    }

    /**
     * Function computes curing values from EVI data.
     *
     * @param eviList - from returned JSON object.
     * @return list of integers including fill values.
     */
    public static List<Integer> curingCalc(JSONArray eviList) {


        double modisFillValue = -0.3;
        double minPercentile;
        double maxPercentile;
        double curingPercentile = .95; // Default percentile;
        double delta;

        double eviPercentile, curingValue = 0;


        // lots of unfilled values, so create a second array to do the filled range
        ArrayList<Double> eviNoFill = new ArrayList<Double>();
        ArrayList<Double> eviCurings = new ArrayList<Double>();
        ArrayList<Double> curing = new ArrayList<Double>();
        ArrayList<Integer> curingFinal = new ArrayList<Integer>();


        for (int i = 0; i < eviList.length(); i++) {

            try {
                eviCurings.add(modisFillValue);
                // Exact comparison works because fill entries carry the literal -0.3, which parses
                // to the same double as modisFillValue.
                if (eviList.getDouble(i) != modisFillValue) {
                    eviNoFill.add(eviList.getDouble(i));
                }
            } catch (NumberFormatException | JSONException e) {
                e.printStackTrace();
            }

        }

        // The percentiles below are read by index from eviNoFill sorted ascending, so the low
        // index gives the low percentile.
        if (eviNoFill.isEmpty()) {
            // no data
            for (int i = 0; i < eviList.length(); i++) {
                curing.add(modisFillValue);
            }
        } else {
            // sort the array to find our percentiles
            Collections.sort(eviNoFill);

            // Percentile indices are capped at the last element
            minPercentile = eviNoFill.get(Math.min((int) (eviNoFill.size() * (1 - curingPercentile) + 0.5), eviNoFill.size() - 1));
            // Example: with 20 non-fill values the indices are (int)(20*0.05+0.5)=1 and
            // (int)(20*0.95+0.5)=19.
            maxPercentile = eviNoFill.get(Math.min((int) (eviNoFill.size() * curingPercentile + 0.5), eviNoFill.size() - 1));
            // If all non-fill values are equal, delta is 0. Each value then yields NaN, which skips
            // both clamps and rounds to 0.
            delta = maxPercentile - minPercentile;


            for (int i = 0; i < eviList.length(); i++) {
                try {
                    if (eviList.getDouble(i) != modisFillValue) {
                        eviPercentile = eviList.getDouble(i) - minPercentile;
                        // Higher EVI gives lower curing. Example: with min 0.2 and max 0.6, EVI 0.3
                        // gives 1-0.1/0.4=0.75, which becomes 75 below. Values beyond the percentiles
                        // clamp to 0 or 1.
                        curingValue = 1 - eviPercentile / delta;
                        if (curingValue < 0)
                            curingValue = 0;
                        else if (curingValue > 1)
                            curingValue = 1;
                    } else
                        curingValue = modisFillValue;
                } catch (NumberFormatException | JSONException e) {
                    // After an exception, curingValue still holds the previous element's result (0 for
                    // the first), and that value is added again.
                    e.printStackTrace();
                }
                curing.add(curingValue);
            }
        }

        for (int i = 0; i < curing.size(); i++) {
            int curingPercentage = (int) Math.round(curing.get(i) * 100);
            curingFinal.add(i, curingPercentage);
        }

        return curingFinal;
    }

    @Override
    protected void onPreExecute() {
    }


    /**
     * Runs on the UI thread. The FireInfo is written back to the store in every outcome before the
     * callbacks. Only SUCCESS with PARSE_VALID refreshes lastUpdated and runs onSuccess. An
     * exception in always, or in the store write, is printed and skips the remaining callback.
     */
    @Override
    protected void onPostExecute(Integer reqStatus) {
        mFireInfo.setStatus(reqStatus);
        mFireInfo.setStatusParse(status);

        Log.i(TAG,mFireInfo.getLocationName() + " [" + mFireInfo.getStatusText() + "] " + mFireInfo.getStatusParseText());

        switch (reqStatus) {
            case Constants.GET_REQUEST_STATUS_SUCCESS:
                switch (status){
                    case Constants.PARSE_VALID:
                        try {

                            // Stored as epoch milliseconds.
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
