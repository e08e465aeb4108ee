/*
 * Device-level helpers: rewriting the process-wide http.agent property, prompting the user to
 * enable GPS, and subtracting dates. ServiceHandler reads that property on each request, so only
 * requests made after setUserAgent(Context) carry the app prefix.
 */
package za.meldatix.meraka.eosit.afis.utilities;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import java.util.Date;
import java.util.concurrent.Callable;

import za.meldatix.meraka.eosit.afis.R;

public class SystemUtility {

    private static SystemUtility ourInstance = new SystemUtility();

    public static SystemUtility getInstance() {
        return ourInstance;
    }

    private SystemUtility() {
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static void setUserAgent(Context context) {
        String userAgent = System.getProperty("http.agent");
        // The resource must hold at least three space-separated words; the first and third form
        // the prefix, e.g. "A v 1" gives "A/1".
        String[] appVersion = context.getString(R.string.appVersion).split(" ");
        // Skips the rewrite when that prefix is already present, so repeated calls do not stack
        // it.
        if ( userAgent.indexOf(appVersion[0]+"/"+appVersion[2]) == -1) {
            // Build.MODEL must occur in the agent, since the split below uses its index.
            int index = userAgent.indexOf(Build.MODEL);
            String substring1 = userAgent.substring(0, index);
            String substring2 = userAgent.substring(index);

            // Capitalises the first letter of the manufacturer, e.g. xyz becomes Xyz.
            String manufac  = Build.MANUFACTURER.substring(0,1).toUpperCase()+Build.MANUFACTURER.substring(1,Build.MANUFACTURER.length());

            // Insert the manufacturer name in front of the device model, then prefix the app name and version
            userAgent = substring1+manufac+" "+substring2;
            setUserAgent(appVersion[0]+"/"+appVersion[2]+" " +userAgent.trim());
        }
    }

    private static void setUserAgent(String newAgent) {
        System.setProperty("http.agent", newAgent);
        Log.i("System_Utils", "User Agent: " + System.getProperty("http.agent"));
    }

    public static void checkGPSActivated(final Context context) {
        LocationManager service = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Log.i("System_Utils", "GPS Enabled: "
                + service.isProviderEnabled(LocationManager.GPS_PROVIDER));
        // Nothing is shown when GPS is on; the callback given to the dialog opens the system
        // location settings.
        if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialogUtility.buildAlertMessage(context, null,
                    "Your GPS seems to be disabled, do you want to enable it?", "Yes", "No", new Callable() {
                        @Override
                        public Object call() throws Exception {
                            context.startActivity(new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            return null;
                        }
                    });
        }
    }

    /**
     * Milliseconds between the dates; negative when recent is earlier than old.
     */
    public static long getTimeDifference(Date recent, Date old) {
        return recent.getTime() - old.getTime();
    }
}
