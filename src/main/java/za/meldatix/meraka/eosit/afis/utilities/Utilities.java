/*
 * Runs a callable on the main thread after a delay, and turns a yyyy-MM-dd date into its Julian
 * day number using integer arithmetic only.
 */
package za.meldatix.meraka.eosit.afis.utilities;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Delayed calls on the main thread and Julian day numbers.
 */
public class Utilities {

    public static void doSomethingAfterTime(final Callable callable, int milliseconds) {
        // Bound to the main looper, so the callable runs on the UI thread whichever thread posts
        // it; its exceptions are only printed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    callable.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, milliseconds);
    }

    /**
     * The Julian day number of a "yyyy-MM-dd" day, e.g. 2000-01-01 gives 2451545.
     */
    public static double toJulian(String date) {
        String[] parts = date.split("-");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        // a is 1 for January and February, which count as months 10 and 11 of the year before, so
        // a leap day falls last.
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }
}
