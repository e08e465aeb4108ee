/*
 * Sends app data to Google Analytics: setUp configures the shared GoogleAnalytics instance and a
 * tracker, report sends an event hit and reportException sends an exception hit. Every method gets
 * its tracker afresh through newTracker with the ID built by getAnalyticsKey, and none of them
 * keeps a tracker between calls.
 */
package za.meldatix.meraka.eosit.afis.utilities;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import za.meldatix.meraka.eosit.afis.R;

public class GAnalyticsHelper {

    public static void setUp(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // Hits are batched locally and dispatched every 1800 seconds, that is, every half hour.
        analytics.setLocalDispatchPeriod(1800);


        Tracker t = analytics.newTracker(getAnalyticsKey(context));
        t.enableExceptionReporting(true);
        t.enableAutoActivityTracking(true);
    }

    public static void report(Context context, String event_name, String category, String action, String label) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        Tracker t = analytics.newTracker(getAnalyticsKey(context));
        // The screen name is set on the tracker just created here, so it goes out with this event.
        t.setScreenName(event_name);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void reportException(Context context, Exception e, boolean fatal) {
        GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
        Tracker mGaTracker = mGaInstance.newTracker(getAnalyticsKey(context));
        mGaTracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(context, null) // Context and optional collection of package names
                                        // to be used in reporting the exception.
                                        .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
                                                e) // The exception.

                        )
                        .setFatal(fatal)
                        .build()
        );

    }

    public static String getAnalyticsKey(Context application) {
        // The tracking ID is the string resource with a dash inserted at position 2, then another
        // at the length of the already lengthened text minus one, as StringUtility.insertStringAt
        // places them.
        String tracker_key_string = StringUtility.insertStringAt(application.getString(R.string.analytics_key), "-",2);
        tracker_key_string = StringUtility.insertStringAt(tracker_key_string, "-", tracker_key_string.length() - 1);
        return tracker_key_string;
    }
}
