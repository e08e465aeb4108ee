package za.meldatix.meraka.eosit.afis.utilities;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;

/**
 * Retries the service call up to four times and returns null if every attempt throws.
 */
public class DoGet extends AsyncTask<String, String, String> {
    private final String TAG = "DoGet";
    private int mRequestType;
    private String mUrl;
    List<NameValuePair> mParams;
    private final int MAX_ATTEMPTS = 4;
    private final int BACKOFF_MILLI_SECONDS = 2000;
    private final Random random = new Random();

    public DoGet( int requestType, String url, ArrayList<NameValuePair> params){
        mRequestType = requestType;
        mUrl = url;
        mParams = params;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * vals is ignored; the URL, type and params come from the constructor.
     */
    protected String doInBackground(String... vals) {

        // Random jitter makes the first wait 2000 to 2999 ms. It doubles after each failure,
        // giving roughly 2, 4 and 8 s. There is no wait after the fourth attempt.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Loop while the number of attempts is less than the max
        // attempts.
        String response = null;
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.i(TAG, "Attempt #" + i + " to connect");
            try {
                // Try making the HTTP GET request
                response = ServiceHandler.makeServiceCall(mUrl, mRequestType, mParams);
                // Any returned response, null included, ends the loop; only exceptions cause a
                // retry.
                return response;
            } catch (Exception e) {

                // Check if we reached the maximum attempts
                if (i == MAX_ATTEMPTS) {
                    break;
                }

                try {
                    Log.i(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);

                } catch (InterruptedException e1) {
                    // Interrupted - exit.
                    Log.i(TAG, "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag so cancellation stays visible to the caller.
                    Thread.currentThread().interrupt();
                    break;
                }

                // Increase backoff exponentially
                backoff *= 2;
            }
        }

        // Got nothing, so return null
        return null;
    }

    // This method is executed in the UIThread
    // with access to the result of the long running task
    protected void onPostExecute(String result) {
    }
}
