/*
 * Holds the shared integer and string codes for the app: parse outcomes, request states and retry
 * settings, marker list keys, location types, a forecast cap and durations in milliseconds. Every
 * value is a static final field, so callers read them from the class without using the singleton
 * instance.
 */
package za.meldatix.meraka.eosit.afis;

/**
 * Stores constants used by the application
 *
 */
public class Constants {
    /**
     * Eagerly created single instance; none of the fields below depend on it.
     */
    private static Constants ourInstance = new Constants();

    public static Constants getInstance() {
        return ourInstance;
    }

    private Constants() {

    }

    /**
     * Parse outcome codes, read through a FireInfo's parse status; the phone fire fragment maps
     * PARSE_ERROR, PARSE_INVALID_DATA, PARSE_NO_DATA and PARSE_SERVER_DOWN to error messages.
     */
    public final static int PARSE_VALID = 1001;
    public final static int PARSE_SERVER_DOWN = 0;
    public final static int PARSE_NONE = -1000;
    public final static int PARSE_NO_DATA = 2002;
    public final static int PARSE_ERROR = 3003;
    public final static int PARSE_INVALID_DATA = 4004;

    /**
     * Request states kept on each FireInfo; the fragments choose between loading, error and
     * forecast views from these.
     */
    public final static int GET_REQUEST_STATUS_NONE = 0;
    public final static int GET_REQUEST_STATUS_IN_PROGRESS = 10001;
    public final static int GET_REQUEST_STATUS_SUCCESS = 20002;
    public final static int GET_REQUEST_STATUS_FAIL = 30003;
    public final static int GET_REQUEST_MAX_ATTEMPTS = 4;
    public final static int GET_REQUEST_BACKOFF_MILLI_SECONDS = 2000;
    public final static int GET_REQUEST_TIMEOUT = 7000;
    public final static String GET_REQUEST_TIMEOUT_STRING = "GET_REQUEST_TIMEOUT_STRING";
    public final static int EXIT_CODE = 0x401;

    /**
     * String keys naming the marker lists.
     */
    public final static String CURRENT_LOCATION_MARKER_LIST = "CURRENT_LOCATION_MARKER_LIST";
    public final static String PIN_MARKER_LIST = "PIN_MARKER_LIST";
    public final static String ACTIVE_FIRE_MARKER_LIST = "ACTIVE_FIRE_MARKER_LIST";
    public final static String FIRE_INFO_MARKER_LIST = "FIRE_INFO_MARKER_LIST";

    /**
     * Cap on forecast rows; the phone fragment limits its shown count to this, so 8 entries become
     * 5.
     */
    public final static int MAX_FORECAST = 5;
    /**
     * Location type codes; TYPE_PIN_LOCATION is the only type whose phone page shows a remove
     * button.
     */
    public final static int TYPE_NONE = -1;
    public final static int TYPE_CURRENT_LOCATION = 0;
    public final static int TYPE_SAVED_LOCATION = 1;
    public final static int TYPE_PIN_LOCATION = 2;

    // Durations in milliseconds; MONTHS and YEARS are long, as they do not fit an int.
    public final static int SECONDS = 1000;
    public final static int MINUTES = 60*SECONDS;
    public final static int HOURS = 60*MINUTES;
    public final static int DAYS = 24*HOURS;
    public final static int WEEKS = 7*DAYS;
    /**
     * 30 days is 2,592,000,000 ms, above the int limit of 2,147,483,647, hence the long multiply;
     * WEEKS at 604,800,000 still fits an int.
     */
    public final static long MONTHS = 30L*DAYS;
    public final static long YEARS = 365L*DAYS;
}
