/*
 * Caches user profile settings in static fields: several "read" flags, the temperature and wind
 * units, the current-location switch, the map type and the burned-sum toggle. Values come in from
 * a saved-state Bundle or from preferences through PreferenceUtility. They go out to a Bundle
 * through saveAll or to preferences through the setters. Every getter also overwrites the cached
 * field, so the last getter called decides what the cache holds. getAll is the startup path: it
 * reads the Bundle first and falls back to preferences.
 */
package za.meldatix.meraka.eosit.afis.stores;

import android.content.Context;
import android.os.Bundle;

import za.meldatix.meraka.eosit.afis.utilities.PreferenceUtility;

public class ProfileStore {
    private static final String TAG = "ProfileStore";
    /**
     * The instance carries no state of its own; every value lives in static fields, so getInstance
     * and the static methods all see the same process-wide data.
     */
    private static ProfileStore ourInstance = new ProfileStore();

    //keywords for saving to bundle
    private static final String VERSION_READ_TAG = "VERSION_READ_TAG";
    /**
     * Each tag is both the Bundle key, used by saveAll and the Bundle getters, and the preference
     * name, used by get and set. Renaming one moves the value in both stores and leaves anything
     * saved under the old name unread.
     */
    private static final String MAP_READ_TAG = "MAP_READ_TAG";
    private static final String FDI_READ_TAG = "FDI_READ_TAG";
    private static final String HISTORY_READ_TAG = "HISTORY_READ_TAG";
    private static final String CURR_TAG = "CURR_TAG";
    private static final String TEMP_TAG = "TEMP_TAG";
    private static final String WIND_TAG = "WIND_TAG";
    private static final String BURNED_SUM_TAG = "BURNED_SUM_TAG";
    private static final String MAP_TAG = "MAP_TAG";

    //actual stored values
    private static Boolean version_read = false;
    private static Boolean map_read = false;
    private static Boolean fdi_read = false;
    private static Boolean history_read = false;
    /**
     * These initial values match the defaults the context getters pass to preferences, so a fresh
     * process and an empty preference store start out the same.
     */
    private static String temperature_unit = "°C";
    private static String wind_unit = "km/h";
    private static Boolean currentLocationSwitch = true;
    private static String mapType = "Normal";
    private static Boolean burnedSumEnabled = true;

    //constants
    public static final String temperature_units_c = "°C";
    /**
     * Only the Celsius, km/h and Normal constants are used inside this class, as preference
     * defaults; the others are values callers can hand to the setters.
     */
    public static final String temperature_units_f = "°F";
    public static final String wind_units_mh = "m/h";
    public static final String wind_units_kmh = "km/h";
    public static final String map_type_normal = "Normal";
    public static final String map_type_satellite = "Satellite";
    public static final String map_type_hybrid = "Hybrid";


    public static ProfileStore getInstance() {
        return ourInstance;
    }

    private ProfileStore() {
    }

    //get
    public static void getAll(Bundle savedInstanceState, Context context){
        // For each value, the Bundle getter runs first and writes its result into the cache;
        // preferences are read only when the Bundle is null or that result is null. Only the two
        // String units can come back null from a non-null Bundle, so the flags fall back to
        // preferences only when there is no Bundle. Burned-sum and map type are not loaded here.
        if (savedInstanceState==null || getVersionRead(savedInstanceState)==null) getVersionRead(context);
        if (savedInstanceState==null || getMapRead(savedInstanceState)==null) getMapRead(context);
        if (savedInstanceState==null || getFdiRead(savedInstanceState)==null) getFdiRead(context);
        if (savedInstanceState==null || getHistoryRead(savedInstanceState)==null) getHistoryRead(context);
        if (savedInstanceState==null || getTempUnit(savedInstanceState)==null) getTempUnit(context);
        if (savedInstanceState==null || getWindUnit(savedInstanceState)==null) getWindUnit(context);
        if (savedInstanceState==null || getCurrentLocationSwitch(savedInstanceState)==null) getCurrentLocationSwitch(context);
    }
    /**
     * Writes all nine cached values, including the two that getAll does not reload; a null Bundle
     * writes nothing.
     */
    public static void saveAll(Bundle savedInstanceState){
        if (savedInstanceState!=null) {
            savedInstanceState.putBoolean(VERSION_READ_TAG, version_read);
            savedInstanceState.putBoolean(MAP_READ_TAG, map_read);
            savedInstanceState.putBoolean(FDI_READ_TAG, fdi_read);
            savedInstanceState.putBoolean(HISTORY_READ_TAG, history_read);
            savedInstanceState.putBoolean(CURR_TAG, currentLocationSwitch);
            savedInstanceState.putString(TEMP_TAG, temperature_unit);
            savedInstanceState.putString(WIND_TAG, wind_unit);
            savedInstanceState.putBoolean(BURNED_SUM_TAG, burnedSumEnabled);
            savedInstanceState.putString(MAP_TAG, mapType);
        }
    }

    /**
     * Bundle.getBoolean yields false when the key is absent, so reading a Bundle that lacks the
     * key resets the cached flag to false. A null Bundle leaves the cache untouched and returns
     * it.
     */
    public static Boolean getVersionRead(Bundle savedInstanceState){
        if (savedInstanceState!=null) version_read = savedInstanceState.getBoolean(VERSION_READ_TAG);
        return version_read;
    }
    public static Boolean getMapRead(Bundle savedInstanceState){
        if (savedInstanceState!=null) map_read = savedInstanceState.getBoolean(MAP_READ_TAG);
        return map_read;
    }
    public static Boolean getFdiRead(Bundle savedInstanceState){
        if (savedInstanceState!=null) fdi_read = savedInstanceState.getBoolean(FDI_READ_TAG);
        return fdi_read;
    }
    public static Boolean getHistoryRead(Bundle savedInstanceState){
        if (savedInstanceState!=null) history_read = savedInstanceState.getBoolean(HISTORY_READ_TAG);
        return history_read;
    }
    public static String getTempUnit(Bundle savedInstanceState){
        // Bundle.getString yields null when the key is absent, so the cached unit becomes null.
        // That null is what makes getAll fall back to preferences for the units.
        if (savedInstanceState!=null) temperature_unit = savedInstanceState.getString(TEMP_TAG);
        return temperature_unit;
    }
    public static String getWindUnit(Bundle savedInstanceState){
        if (savedInstanceState!=null) wind_unit = savedInstanceState.getString(WIND_TAG);
        return wind_unit;
    }
    public static Boolean getCurrentLocationSwitch(Bundle savedInstanceState){
        if (savedInstanceState!=null) currentLocationSwitch = savedInstanceState.getBoolean(CURR_TAG);
        return currentLocationSwitch;
    }
    public static String getMapType(Bundle savedInstanceState){
        if (savedInstanceState!=null) mapType = savedInstanceState.getString(MAP_TAG);
        return mapType;
    }

    //get
    public static Boolean getVersionRead(Context context){
        // get returns the stored value as text, and Boolean.valueOf gives true only for a
        // case-insensitive "true", so any other stored text reads as false.
        version_read = Boolean.valueOf(get(context, VERSION_READ_TAG, false));
        return version_read;
    }
    public static Boolean getMapRead(Context context){
        map_read = Boolean.valueOf(get(context, MAP_READ_TAG, false));
        return map_read;
    }
    public static Boolean getFdiRead(Context context){
        fdi_read = Boolean.valueOf(get(context, FDI_READ_TAG, false));
        return fdi_read;
    }
    public static Boolean getHistoryRead(Context context){
        history_read = Boolean.valueOf(get(context, HISTORY_READ_TAG, false));
        return history_read;
    }
    public static String getTempUnit(Context context){
        temperature_unit = get(context, TEMP_TAG, temperature_units_c);
        return temperature_unit;
    }
    public static String getWindUnit(Context context){
        wind_unit = String.valueOf(get(context, WIND_TAG, wind_units_kmh));
        return wind_unit;
    }
    public static Boolean getCurrentLocationSwitch(Context context){
        currentLocationSwitch = Boolean.valueOf(get(context, CURR_TAG, true));
        return currentLocationSwitch;
    }
    public static Boolean getBurnedSumEnabled(Context context){
        burnedSumEnabled = Boolean.valueOf(get(context, BURNED_SUM_TAG, true));
        return burnedSumEnabled;
    }
    public static String getMapType(Context context){
        mapType = String.valueOf(get(context, MAP_TAG, map_type_normal));
        return mapType;
    }


    //get
    public static Boolean getBurnedSumEnabled(Bundle savedInstanceState){
        if (savedInstanceState!=null) burnedSumEnabled = savedInstanceState.getBoolean(BURNED_SUM_TAG);
        return burnedSumEnabled;
    }


    //set
    public static void setVersionRead(Context context, Boolean read){
        // set returns the very object it saved, so the cast matches the argument; the cache is
        // assigned only after the preference write returns.
        version_read = (Boolean) set(read, context, VERSION_READ_TAG);
    }
    public static void setMapRead(Context context, Boolean read){
        map_read = (Boolean) set(read, context, MAP_READ_TAG);
    }
    public static void setFdiRead(Context context, Boolean read){
        fdi_read = (Boolean) set(read, context, FDI_READ_TAG);
    }
    public static void setHistoryRead(Context context, Boolean read){
        history_read = (Boolean) set(read, context, HISTORY_READ_TAG);
    }
    public static void setTempUnit(Context context, String unit){
        // String.valueOf on the returned Object turns a null unit into the text "null" in the
        // cache.
        temperature_unit = String.valueOf(set(unit, context, TEMP_TAG));
    }
    public static void setWindUnit(Context context, String unit){
        wind_unit = String.valueOf(set(unit, context, WIND_TAG));
    }
    public static void setCurrentLocationSwitch(Context context, Boolean unit){
        currentLocationSwitch = (Boolean) set(unit, context, CURR_TAG);
    }
    public static void setMapType(Context context, String type){
        mapType = String.valueOf(set(type, context, MAP_TAG));
    }
    public static void setBurnedSumEnabled(Context context, Boolean enabled){
        burnedSumEnabled = (Boolean) set(enabled, context, BURNED_SUM_TAG);
    }


    //generic
    private static String get(Context context, String name, Object _default){
        // Lookup and default handling both belong to PreferenceUtility; callers always receive
        // text and parse it themselves.
        return PreferenceUtility.readFromPreferences(context, name, _default);
    }
    private static Object set(Object _new, Context context, String name){
        // Hands back its input so each setter can save to preferences and refresh its cached field
        // in a single statement.
        PreferenceUtility.saveToPreferences(context, name, _new);
        return _new;
    }
}
