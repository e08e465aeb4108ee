/*
 * Sends HTTP GET or POST requests with form parameters and returns the response body as a string.
 * Both makeServiceCall overloads pass through to doRequest. doRequest builds a new client per call
 * and takes its user agent from the http.agent system property, which SystemUtility.setUserAgent
 * may rewrite. With persist set, failed connections are retried with a doubling delay. When I/O
 * fails for good, callers receive the literal GET_REQUEST_TIMEOUT_STRING instead of a body.
 */
package za.meldatix.meraka.eosit.afis.utilities;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServiceHandler {

    /**
     * Method selectors passed to doRequest and makeServiceCall.
     */
    public final static int GET = 1;
    public final static int POST = 2;
    private static final String TAG = "ServiceHandler";

    /**
     * Eager singleton; every member is static, so the instance carries no state.
     */
    private static  ServiceHandler ourInstance = new ServiceHandler();

    public static ServiceHandler getInstance() {
        return ourInstance;
    }

    private ServiceHandler() {
    }

    /**
     * Making service call
     *
     * @param url
     *            url to make request
     * @param method
     *            http request method
     * @param params
     *            http request params
     * @return the response body, or null if the request failed
     */

    private static String doRequest(String url, int method, List<NameValuePair> params) throws IOException, UnknownHostException {
        // Only GET and POST are handled, so method must be one of them.
        // Each call keeps its own body; a caught protocol, encoding or state error returns null
        // rather than an earlier body, and only IOException reaches the caller.
        String response = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Reads the process-wide http.agent value at call time, so a later setUserAgent change
            // affects only later requests.
            httpClient.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
            HttpResponse httpResponse = null;

            // Checking http request method type
            if (method == POST) {
                Log.i("POST URL: ", url);
                Log.i("POST Params: ", String.valueOf(params));
                HttpPost httpPost = new HttpPost(url);
                // adding post params
                if (params != null) {
                    // Parameters go in the body as a UTF-8 form entity; with null params the POST
                    // is sent with no body.
                    UrlEncodedFormEntity parameters = new UrlEncodedFormEntity(params, "utf-8");
                    httpPost.setEntity(parameters);
                }

                httpResponse = httpClient.execute(httpPost);

            } else if (method == GET) {
                // appending params to url
                if (params != null) {
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    // Commas and hyphens are put back after encoding, so for example a=1%2C2 is
                    // sent as a=1,2.
                    paramString = replaceEncodedCharacters(paramString);
                    url += "?" + paramString;
                }
                Log.i("URL", url);
                HttpGet httpGet = new HttpGet(url);

                httpResponse = httpClient.execute(httpGet);

            }


            // An I/O error while reading the entity also propagates as IOException, the same as a
            // failed execute.
            response = EntityUtils.toString(httpResponse.getEntity());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.e("IllegalStateException", "URL or Params are incorrect");
        }


        return response;

    }

    public static String makeServiceCall(String url, int method, List<NameValuePair> params) {
        return makeServiceCall(url, method, params, false);
    }

    /**
     * Only IOException from doRequest triggers a retry; a null result from a caught protocol or
     * encoding error is returned at once.
     */
    public static String makeServiceCall(String url, int method, List<NameValuePair> params, boolean persist) {
        if (persist) {
            final int maxAttempts = 4;
            final int backoffDelayMs = 2000;
            int attempt = 1;
            // The first wait is 2000 ms plus up to 999 ms of jitter and doubles after each
            // failure, e.g. 2500, 5000, 10000 ms, so four attempts sleep at most three times.
            long backoffMs = backoffDelayMs + new Random().nextInt(1000);
            while (attempt <= maxAttempts) {
                Log.i(TAG, "Attempt #" + attempt + " to update");

                try {
                    return doRequest(url, method, params);

                } catch (IOException e) {
                    // The fourth failure ends the loop without sleeping.
                    if (attempt == maxAttempts) {
                        Log.e(TAG, "Aborting update for now ...");
                        return "GET_REQUEST_TIMEOUT_STRING";
                    }

                    try {
                        Log.e(TAG, "Sleeping for " + backoffMs + " ms before retrying update");
                        Thread.sleep(backoffMs);
                        backoffMs *= 2;
                        attempt++;

                    } catch (InterruptedException ie) {
                        Log.e(TAG, "Thread interrupted: abort remaining retries!");
                        // Restores the interrupt flag for the caller; attempt stays below
                        // maxAttempts, so control reaches the single request after this block.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            if (attempt >= maxAttempts) {
                Log.e(TAG, "Aborting update for now ...");
                return "GET_REQUEST_TIMEOUT_STRING";
            }
        }

        // Reached without persist or after an interrupted retry; one attempt is made, and the
        // sentinel is kept if it throws IOException.
        String response = "GET_REQUEST_TIMEOUT_STRING";
        try {
            response = doRequest(url, method, params);

        } catch (IOException ie) {
            //Do nothing here as already returning default response above
        }
        return response;

    }

    /**
     * replaceAll takes regex patterns, but these hold no metacharacters, so they match literally;
     * input without them comes back unchanged.
     */
    private static String replaceEncodedCharacters(String encodedParams){
        String decodedParams = encodedParams.replaceAll("%2C", ",");
        decodedParams = decodedParams.replaceAll("%2D", "-");
        return decodedParams;
    }

}
