/*
 * Static helpers with no shared mutable state: millisecond duration constants, Julian-day to
 * calendar conversion, u/v component to angle and compass-point conversion, spherical-earth
 * geometry for offset points and midpoints, and date and duration text. It also computes colour
 * brightness for picking a contrasting text colour, and rounds and caps numbers. Each method works
 * only on its arguments, the constants and, where it formats dates or reads offsets, the default
 * time zone or locale, so calls need no particular order.
 */
package za.meldatix.meraka.eosit.afis.utilities;

import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import za.meldatix.meraka.eosit.afis.models.MyDirection;

public class ComputationUtility {
    /**
     * Holds nothing; every member is static and getInstance only returns this empty object.
     */
    private static ComputationUtility ourInstance = new ComputationUtility();
    private static final String TAG = "ComputationUtility";

    /**
     * Durations in milliseconds. Weeks is 604,800,000, which still fits an int; months and years
     * do not, so they are long.
     */
    public final static int mSeconds = 1000;
    public final static int mMinutes = mSeconds*60;
    public final static int mHours = mMinutes*60;
    public final static int mDays = mHours*24;
    public final static int mWeeks = mDays*7;
    /**
     * A month is taken as exactly 30 days and a year as exactly 365, with no calendar awareness.
     */
    public final static long mMonths = mDays*30L;
    public final static long mYears = mDays*365L;

    public static ComputationUtility getInstance() {
        return ourInstance;
    }

    private ComputationUtility() {
    }

    public static int getTzOffset(){
        // getRawOffset leaves out daylight saving; a zone two hours ahead of UTC gives 7200000 /
        // 1000 / 60 = 120.
        return TimeZone.getDefault().getRawOffset()/1000/60; //returns offset in minutes!
    }

    public static Date convertJulianToDate(Double julian) {
        // Splits the Julian day into a whole day number and a fraction; the 0.5 shift moves the
        // day boundary from noon to midnight.
        double Z = Math.floor(julian+0.5);
        double F = julian+0.5-Z;
        double alpha = Math.floor((Z-1867216.25)/36524.25);
        double B = Z+1+alpha-Math.floor(alpha/4.0);

        B=B+1524;
        double C = Math.floor((B-122.1)/365.25);
        double D = Math.floor(365.25*C);
        double E = Math.floor((B-D)/30.6001);
        double day_with_decimal = B-D-Math.floor(30.6001*E)+F;
        double month = (E<13.5) ? E-1 : E-13;
        double year = (month<2.5) ? C-4715 : C-4716;
        // Calendar months are zero-based, so the computed 1 to 12 month is shifted down by one
        // here.
        month = month - 1;

        // The fraction of the day is dropped, so the returned Date is always midnight UTC. For
        // example, JD 2451545.0 gives Z 2451545 and F 0.5, then B 2453082, C 6715, E 14, day 1.5,
        // month 1 and year 2000, which becomes 1 January 2000, 00:00 UTC.
        double d = Math.floor(day_with_decimal);

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set((int) year, (int) month, (int) d);
        return calendar.getTime();
    }

    public static Double convertUvToDegree(double u, double v){
        // The angle comes from atan(u/v) plus a quadrant offset. u 0, v 5 gives 180; u -3, v -3
        // gives 45; u 3, v -3 gives -45 + 360 = 315. v of zero, or a negative v with u of zero,
        // returns null.
        double deg = 0;
        if (v>0) {
            deg = 180/Math.PI*Math.atan(u/v) + 180;
        } else if (u<0 && v<0 ){
            deg = 180/Math.PI*Math.atan(u/v) + 0;
        } else if (u>0 && v<0 ){
            deg = 180/Math.PI*Math.atan(u/v)+360;
        } else {
            return null;
        }

        return deg;
    }

    /**
     * Sixteen compass points 22.5° apart. The degrees are truncated first, and the nearest point
     * wins: the first whose sector, 11.25° either side of it, reaches them. 30.7 becomes 30, which
     * is within 11.25 of 22.5, so the result is "NNE". Negative values give "N". Values from 349
     * to 359 wrap to "N". 360 and above return null.
     */
    public static String convertDegreesToDirection(Float deg){
        int degrees = deg.intValue();
        String[] dirs = new String[]{"N","NNE","NE","ENE","E","ESE","SE","SSE","S","SSW","SW","WSW","W","WNW","NW","NNW"};
        MyDirection[] dirMap = new MyDirection[16];
        for (int i = 0; i < dirMap.length; i++) {
            dirMap[i] = new MyDirection(dirs[i], i * 22.5f);
            if (degrees <= dirMap[i].getDegrees() + 11.25f) return dirMap[i].getDirection();
        }
        // dirMap[0] is always filled here, because the first loop pass creates it before any
        // return.
        if (degrees < 360) return dirMap[0].getDirection();
        return null;
    }

    public static String getStringForDifference(int diffInDays){
        // Integer division already floors: 800 days gives 25 months and 2 years, read as "2 years,
        // 1 month"; 400 days gives "1 year". From five years up, only years are shown.
        int month = (int) Math.floor(diffInDays/31);
        int year = (int) Math.floor(month/12);
        return diffInDays<31
                ? diffInDays+(diffInDays==1?" day":" days")
                : month<12
                ? month+(month==1?" month":" months")
                : year<5
                ? year+(year==1?" year":" years")+(month%12>0?", "+(month%12)+(month%12==1?" month":" months"):"") : year+" years";
    }

    public static String calculateTimeFrameBetweenDates(Date first, Date second){
        // The absolute difference makes the order of the two dates irrelevant.
        long diffInMs = Math.abs(second.getTime() - first.getTime());
        Log.i(TAG, "" + diffInMs);
        Log.i(TAG, "" + new Date(diffInMs));
        // The long millisecond difference is divided as a long before becoming a double, so the
        // numbers are whole but print with ".0": 400 days gives 13 months and 1 year, read as "1.0
        // year, 1.0 month".
        double diffInDay = Math.floor(diffInMs/mDays);
        double diffInMonth = Math.floor(diffInMs/mMonths);
        double diffInYear = Math.floor(diffInMs/mYears);
        return diffInDay<30
                ? diffInDay+(diffInDay==1?" day":" days")
                : diffInMonth<12
                ? diffInMonth+(diffInMonth==1?" month":" months")
                : diffInYear<5
                ? diffInYear+(diffInYear==1?" year":" years")+(diffInMonth%12>0?", "+(diffInMonth%12)+(diffInMonth%12==1?" month":" months"):"") : diffInYear+" years";
    }

    public static LatLng calculateLatLngWith2(LatLng startPoint, float dist, float angle){
        // Uses a spherical earth radius in kilometres, so dist is turned from metres into an
        // angular distance and angle is a bearing in degrees, 0 pointing north. Starting at (0,0),
        // 111195 m at angle 0 gives d of about 0.01745 rad, which is a point at latitude 1,
        // longitude 0.
        float R = 6371;
        double d = (dist / 1000.0f) / R;
        double brng = Math.toRadians(angle);
        double lat1 = Math.toRadians(startPoint.latitude);
        double lon1 = Math.toRadians(startPoint.longitude);

        double startLat = Math.asin(Math.sin(lat1)*Math.cos(d)+Math.cos(lat1)*Math.sin(d)*Math.cos(brng));
        double a = Math.atan2(Math.sin(brng)*Math.sin(d)*Math.cos(lat1),Math.cos(d)-Math.sin(lat1)*Math.sin(startLat));
        double lon2 = lon1+a;

        // normalise longitude to [-PI, PI)
        lon2 = (lon2+3*Math.PI)%(2*Math.PI) - Math.PI;
        return new LatLng(Math.toDegrees(startLat), Math.toDegrees(lon2));
    }

    /**
     * Uses the same destination-point formula as calculateLatLngWith2, with radius 6371.01 km, but
     * does not wrap the longitude itself.
     */
    public static LatLng calculateLatLngWith(LatLng startPoint, float dist, float angle){
        double earth_radius = 6371.01;
        double distance = dist / 1000.0f;
        double radial_distance = distance / earth_radius;

        double radial_distance_sin = Math.sin(radial_distance);
        double radial_distance_cos = Math.cos(radial_distance);

        double user_lat_rad = Math.toRadians(startPoint.latitude);
        double user_lon_rad = Math.toRadians(startPoint.longitude);

        double user_lat_rad_sin = Math.sin(user_lat_rad);
        double user_lat_rad_cos = Math.cos(user_lat_rad);

        double destination_lat_rad = Math.asin(user_lat_rad_sin * radial_distance_cos + user_lat_rad_cos * radial_distance_sin * Math.cos(Math.toRadians(angle)));
        double destination_lon_rad = user_lon_rad + Math.atan2( Math.sin(Math.toRadians(angle)) * radial_distance_sin * user_lat_rad_cos, radial_distance_cos - user_lat_rad_sin * Math.sin(destination_lat_rad));

        return new LatLng(Math.toDegrees(destination_lat_rad), Math.toDegrees(destination_lon_rad));
    }

    public static float mod(float x, float m) {
        // Java's % keeps the sign of x, so adding m and taking % again gives a result in [0, m)
        // for positive m: mod(-30, 360) is -30 + 360 = 330.
        return ((x % m) + m) % m;
    }

    /**
     * Only points[0] and points[1] are used; later elements are ignored, and fewer than two
     * throws. The midpoint follows the great circle: (0,0) and (0,90) give Bx 0, By 1, lat3 0 and
     * lon3 atan2(1,1), which is 45 degrees.
     */
    public static LatLng calculateLatLngMiddleOf(LatLng[] points){
        double lat1=points[0].latitude, lon1=points[0].longitude, lat2=points[1].latitude, lon2=points[1].longitude;
        double dLon = Math.toRadians(lon2 - lon1);

        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        lon1 = Math.toRadians(lon1);

        double Bx = Math.cos(lat2) * Math.cos(dLon);
        double By = Math.cos(lat2) * Math.sin(dLon);
        double lat3 = Math.atan2(
                Math.sin(lat1) + Math.sin(lat2),
                Math.sqrt((Math.cos(lat1) + Bx) * (Math.cos(lat1) + Bx) + By * By));
        double lon3 = lon1 + Math.atan2(By, Math.cos(lat1) + Bx);
        return new LatLng(Math.toDegrees(lat3), Math.toDegrees(lon3));
    }

    public static String dateToString(Date date){
        // Month/day/year then the 24-hour hour and a literal "h"; SimpleDateFormat formats in the
        // default time zone and locale.
        return dateToString(date, "MM/dd/yyyy HH")+"h";
    }

    public static String dateToString(Date date, String format){
        DateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }


    public static String longToDateString(long longDate){
        // Each unit is taken modulo the next larger one, and whole years are dropped through %365.
        // Zero parts are left out: 90061000 ms gives "1 days, 1 hours, 1 minutes, 1 seconds", and
        // anything under one second gives an empty string.
        long days_since_epoch = longDate/mDays%365;
        long hours_since_epoch = longDate/mHours%24;
        long minutes_since_epoch = longDate/mMinutes%60;
        long seconds_since_epoch = longDate/mSeconds%60;

        String days_since_epoch_string = days_since_epoch==0 ? "" : "" + days_since_epoch +" days, ";
        String hours_since_epoch_string = hours_since_epoch==0 ? "" : "" + hours_since_epoch +" hours, ";
        String minutes_since_epoch_string = minutes_since_epoch==0 ? "" : "" + minutes_since_epoch +" minutes, ";
        String seconds_since_epoch_string = seconds_since_epoch==0 ? "" : "" + seconds_since_epoch +" seconds";


        String stringDate = "" + days_since_epoch_string
                + hours_since_epoch_string
                + minutes_since_epoch_string
                + seconds_since_epoch_string
                ;

        Log.i(TAG, stringDate);

        return stringDate;
    }

    public static int brightness(int color) {
        // The three weights sum to 1.0 and alpha is ignored, so the result runs from 0 for black
        // to 255 for white. Pure red gives sqrt(255² × 0.241), about 125.
        return (int) Math.sqrt(
                Color.red(color) * Color.red(color) * .241 +
                        Color.green(color) * Color.green(color) * .691 +
                        Color.blue(color) * Color.blue(color) * .068);
    }

    //@return white (#FFFFFFFF) or black (#FF000000)
    public static int setForeGroundColor(int brightness) {
        // Backgrounds darker than 215 get white text, all others black; pure red at 125 gets
        // white.
        final int THRESHOLD = 215;
        return brightness < THRESHOLD ? Color.WHITE : Color.BLACK;
    }


    /**
     * Applies the same 215 cut-off as setForeGroundColor.
     */
    public static int setFDITextColor(int brightness) {
        final int THRESHOLD = 215;
        return brightness < THRESHOLD ? Color.WHITE : Color.BLACK;
    }


    /**
     *
     * @param d the value to be rounded off.
     * @param decimalPlace no of decimal places to round off to.
     * @return the rounded off value as a float.
     */
    public static float round(double d, int decimalPlace){
        // Going through Double.toString keeps the short decimal form: 2.675 stays "2.675" and
        // rounds half-up to 2.68, where new BigDecimal(2.675) would be slightly below it. NaN or
        // infinity make the BigDecimal constructor throw NumberFormatException.
        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Caps only from above; there is no lower bound, and a NaN x is returned unchanged because the
     * comparison is false.
     */
    public static double roof(double x, double max){
        if (x>max) return max;
        return x;
    }


}
