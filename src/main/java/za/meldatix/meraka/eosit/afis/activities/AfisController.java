/*
 * Runs the app's main screen. It shows a Google map with one marker for each location held in
 * FireInfoStore, next to swipeable FDI cards, using tabs and a drawer on phones and a single
 * layout on tablets. Locations come from CurrentLocationStore fixes or from map long-presses and
 * go through addLocation, which draws a marker at once and hands the FireInfo to the store. The
 * store's callbacks rebuild the cards with fdiPageSetUp and redraw the marker from
 * getMarkerOptionsForFireInfo. All popups share the popUpWin field. The notification banner used
 * by showNotification exists only after onCreate has set the content view and buildGUI has looked
 * it up.
 */
package za.meldatix.meraka.eosit.afis.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.DrawerLayout;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.Callable;

import za.meldatix.meraka.eosit.afis.Constants;
import za.meldatix.meraka.eosit.afis.CustomSpinner;
import za.meldatix.meraka.eosit.afis.FdiFragmentAdapter;
import za.meldatix.meraka.eosit.afis.GMapFragment;
import za.meldatix.meraka.eosit.afis.HistoryAdapter;
import za.meldatix.meraka.eosit.afis.ImageShare;
import za.meldatix.meraka.eosit.afis.LocationsFragment;
import za.meldatix.meraka.eosit.afis.R;
import za.meldatix.meraka.eosit.afis.SegmentedRadioGroup;
import za.meldatix.meraka.eosit.afis.SlideNavAdapter;
import za.meldatix.meraka.eosit.afis.StartPage;
import za.meldatix.meraka.eosit.afis.TileProviderFactory;
import za.meldatix.meraka.eosit.afis.fdiCalculator.FDICalculator;
import za.meldatix.meraka.eosit.afis.fdiCalculator.FDIFragment;
import za.meldatix.meraka.eosit.afis.models.ActiveFire;
import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.stores.CurrentLocationStore;
import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;
import za.meldatix.meraka.eosit.afis.stores.ProfileStore;
import za.meldatix.meraka.eosit.afis.utilities.AlertDialogUtility;
import za.meldatix.meraka.eosit.afis.utilities.ComputationUtility;
import za.meldatix.meraka.eosit.afis.utilities.GAnalyticsHelper;
import za.meldatix.meraka.eosit.afis.utilities.ImageUtility;
import za.meldatix.meraka.eosit.afis.utilities.Logger;
import za.meldatix.meraka.eosit.afis.utilities.MapUtility;
import za.meldatix.meraka.eosit.afis.utilities.SystemUtility;
import za.meldatix.meraka.eosit.afis.utilities.Utilities;

/**
 * The activity holds the map, card pager, drawer, banner and popup state for one screen. Most of
 * its work happens in callbacks from the map, FireInfoStore, CurrentLocationStore and views, so
 * these methods run on whatever schedule those callers choose.
 */
@SuppressLint({"ShowToast", "WorldReadableFiles"})
public class AfisController extends FragmentActivity {

    protected static final String TAG = "AfisController";

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";

    // These four tags name the tabs in tabSetUp. tabChangeListener also uses them as fragment tags
    // to find and detach each tab's fragment, and as the switch keys for the selected tab.
    private static final String TAB_MAP = "mapTab";
    private static final String TAB_FDI = "fdiTab";
    private static final String TAB_LOCATIONS = "locationsTab";
    private static final String TAB_HISTORY = "historyTab";

    // A constant Integer value used to identify Run time permission request
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 0;
    public static final int PERMISSION_REQUEST_ACCESS_COARSE_LOCATION = 1;

    // Used only by getRealPathFromURI to log URIs, paths and whether thumbnails exist.
    private static Logger logger = new Logger("AfisController");

    // Maps a colour string from FireInfo.getCurrentFDIColor to a filled marker drawable. It is
    // static and filled in startUpFireInfoList. Lookup is exact string matching, so "ffa500" finds
    // the orange marker but "FFA500" does not.
    static HashMap<String, Integer> colorMap = new HashMap<String, Integer>();
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    // Static, so it is shared by every instance of this activity. The drawing helpers check it for
    // null before use, and map-bound work waits for the OnMapReadyCallback given to its
    // constructor.
    private static MapUtility mMapUtility;

    // Registered at the end of startUpFireInfoList and unregistered in onDestroy. Each
    // connectivity broadcast reloads the markers and restarts location tracking.
    BroadcastReceiver mNetworkStateReceiver;
    // Locations whose parse error has had its one fresh request
    private final HashSet<FireInfo> mParseErrorRetried = new HashSet<>();

    // Placed in the fireInfoFragmentMainPage slot when the store has no locations. The long-click
    // handler, loadFireInfo and the location listener remove it with startPageClear once a
    // location exists.
    StartPage startFragment = new StartPage();
    // The share spinner found in buildGUI. Position 0 starts the camera and position 1 starts the
    // library chooser.
    CustomSpinner imageShareOpts = null;
    // Set only by spinnerClick and cleared by the selection listener, so the spinner reacts only
    // to a selection the user opened through spinnerClick.
    boolean spinnerNotDefault = false;
    // One reference shared by every popup in the class. Showing a new popup overwrites it, and
    // several methods test it for null to decide whether to act.
    PopupWindow popUpWin = null;
    // keys and keyDrawables are parallel arrays of drawer labels and icons. addDrawerItem grows
    // them together, size counts their entries, and clickActions uses the same index.
    String[] keys;
    int[] keyDrawables;

    // Taken once when the activity object is built. The start-page transactions and the long-click
    // handler use it for the fireInfoFragmentMainPage slot.
    FragmentManager fragmentManager = getSupportFragmentManager();

    // Pixel size of the display, read in setUpScreenOrientation. settings and setUpPopUp multiply
    // these by fractions to size popups.
    int screenWidth;
    int screenHeight;

    // Location variables
    CurrentLocationStore currentLocationStore;

    // Name field and button of the popup built by promptAreaName. They are kept as fields so the
    // button's listener can read the field.
    EditText locationNameEditText;
    Button addLocationButton;
    static ListView locationListView;
    // Rebuilt by setLocationsListMap each time the phone's locations list is refreshed.
    LocationListAdapter locationListAdapter;

    // MediaStore row created by captureImage for the camera to write into. onActivityResult reads
    // it back for TAKE_IMAGE, so it must survive until the camera returns.
    Uri mCapturedImageURI;
    // URI picked in the library chooser, taken from the result intent for BROWSE_IMAGE.
    Uri mLibraryImageURI;

    // The FDI card pager. fdiPageSetUp and the delete dialog reassign it, and the history tab
    // reads its current item.
    ViewPager mPager;
    // Replaced on every fdiPageSetUp call. The previous adapter is notified before it is replaced.
    FdiFragmentAdapter fragmentPagerAdapter;
    TabHost tHost;
    // Set in setUpScreenOrientation from isTablet. It selects layouts, popup sizes, marker text
    // size and where popups appear.
    boolean isPhone = false;
    // "portrait" or "landscape" from the configuration, or "" for any other value. It is passed to
    // FdiFragmentAdapter and HistoryAdapter.
    String orientation = "";
    // Row index chosen for deletion in the locations list. The delete button sets it, and the
    // confirm dialog removes that entry from the adapter's data. It starts at -1.
    int delPos = -1;

    // Whichever page-indicator row was set up last, either the FDI row or the history row.
    // btnAction highlights buttons inside this row.
    LinearLayout page_indicator_layout = null;

    // The burned-area tile overlay and the time it was added. They are set together in the
    // map-layers popup, which compares the time to decide whether the overlay is old.
    TileOverlay tileOverlay = null;
    Date burnedSumUpdated;
    // Static provider created from TileProviderFactory each time the burned-area switch is turned
    // on.
    static TileProvider wmsTileProvider;

    // Banner views looked up in buildGUI. Every showNotification and hideNotification call needs
    // them, so no banner call may come before buildGUI.
    RelativeLayout appNotificationLayout;
    TextView appNotificationTextView;
    ContentLoadingProgressBar appNotificationProgressBar;

    // Map fragment id, used as the content of the map tab and given to MapUtility.
    final int mapId = R.id.myMapFragment;
    // Number of drawer items added so far. It is also the index the next addDrawerItem call writes
    // to.
    int size = 0;

    // Request codes for startActivityForResult, matched in onActivityResult. fdiCalculatorActivity
    // uses the literal 2, which none of these cases match.
    public static final int TAKE_IMAGE = 111;

    public static final int BROWSE_IMAGE = 112;

    public static final int LOCATIONS_OF_INTEREST = 114;

    public AfisController() {
    }

    // Drawer views found in drawerSetUp. They exist only in the phone layout.
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    // Click handlers in drawer order. Row position n runs clickActions.get(n).
    final ArrayList<ClickAction> clickActions = new ArrayList<ClickAction>();

    // One handler per drawer row, called with the clicked row's view.
    interface ClickAction {
        void click(View view);
    }

    // Sets up the map and the location data. It registers marker colours, creates MapUtility with
    // a callback that configures the map once it is ready, starts current-location tracking, loads
    // the saved store and registers the connectivity receiver. onCreate calls it last, after
    // checkFireInfoStore, so the store check runs a second time here.
    public void startUpFireInfoList(Bundle savedInstanceState) {
        // Keys are six lowercase hex digits, matching the strings getCurrentFDIColor is compared
        // against. Blue is also the base marker for locations without data.
        colorMap.put("00ff00", R.drawable.marker_filled_green);
        colorMap.put("ffff00", R.drawable.marker_filled_yellow);
        colorMap.put("ffa500", R.drawable.marker_filled_orange);
        colorMap.put("ff0000", R.drawable.marker_filled_red);
        colorMap.put("0000ff", R.drawable.marker_filled_blue);

        // The callback runs once the map is ready, which may be well after this method returns.
        // Until then, map calls in other methods must tolerate getGoogleMap returning null.
        mMapUtility = new MapUtility(this, R.id.myMapFragment, new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Log.d(TAG, "onMapReady");
                if (googleMap != null) {
                    mMapUtility.setGoogleMap(googleMap);
                    // Uses the same names that switchMapLayers stores. Any other stored value
                    // leaves the map's default type.
                    String maptype = ProfileStore.getMapType(AfisController.this.getApplicationContext());
                    switch (maptype) {
                        case "Hybrid":
                            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            break;
                        case "Normal":
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                        case "Satellite":
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            break;
                    }
                    // A long-press drops a pin. At most one pin exists: the old pin's markers and
                    // store entry go first, then the new pin is added at the pressed point.
                    googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

                        @Override
                        public void onMapLongClick(LatLng point) {
                            GAnalyticsHelper.report(getApplicationContext(), "AfisController", "UserFire", "Location", "Pin");
                            // The pin marker list is cleared at once because removeLocation only
                            // redraws through a store callback that may run later.
                            if (FireInfoStore.getPinLocation() != null) {
                                mMapUtility.clearMarkerList(Constants.PIN_MARKER_LIST);
                                removeLocation(FireInfoStore.getPinLocation());
                            }
                            addLocation(point, getString(R.string.pin_location_name), Constants.TYPE_PIN_LOCATION);
                            try {
                                // The cast sits inside try because the slot may hold a fragment
                                // other than StartPage. A ClassCastException is printed and the
                                // pin stays added.
                                StartPage startFragmentClear = (StartPage) fragmentManager.findFragmentById(R.id.fireInfoFragmentMainPage);
                                if (startFragmentClear != null) {
                                    startPageClear();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // A tap shows the location's popup, asks the store for fresh data and, on
                    // tablets, centres the map. The marker's list name decides how its FireInfo is
                    // found.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            FireInfo fireInfo;
                            // getMarkerList returns the name of the list holding the marker, one
                            // of the Constants marker-list names.
                            String marker_list = mMapUtility.getMarkerList(marker);
                            switch (marker_list) {
                                case Constants.PIN_MARKER_LIST:
                                    fireInfo = FireInfoStore.getPinLocation();
                                    showLocationPopUp(fireInfo);
                                    updateFireInfo(fireInfo);
                                    if (isTablet(getApplicationContext())) {
                                        mMapUtility.setCenter(fireInfo.getLatLng());
                                    }
                                    break;
                                case Constants.FIRE_INFO_MARKER_LIST:
                                    // Saved locations are found by the marker's position, so a
                                    // FireInfo is matched by its LatLng rather than by the marker
                                    // object.
                                    fireInfo = FireInfoStore.getFireInfo(marker.getPosition());
                                    showLocationPopUp(fireInfo);
                                    updateFireInfo(fireInfo);
                                    if (isTablet(getApplicationContext())) {
                                        mMapUtility.setCenter(fireInfo.getLatLng());
                                    }
                                    break;
                                // For the current location, updateFireInfo runs before the popup
                                // is shown. For the other types the popup comes first.
                                case Constants.CURRENT_LOCATION_MARKER_LIST:
                                    updateFireInfo(FireInfoStore.getCurrentLocation());
                                    showLocationPopUp(FireInfoStore.getCurrentLocation());
                                    if (isTablet(getApplicationContext())) {
                                        mMapUtility.setCenter(FireInfoStore.getCurrentLocation().getLatLng());
                                    }
                                    break;
                                // Active-fire markers get no popup here. Their title and snippet
                                // come from getMarkerOptionsForActiveFire.
                                case Constants.ACTIVE_FIRE_MARKER_LIST:
                                default:
                                    break;
                            }
                            // Returning false lets the map's default tap handling run as well,
                            // which can move the camera and open the marker's info window.
                            return false;
                        }
                    });
                }
            }
        });
        // Starts the first CurrentLocationStore. Later calls in onResume, the network receiver and
        // the location switch replace it.
        setUpCurrentLocation();
        checkFireInfoStore(savedInstanceState);

        // Allow map to refresh when map was offline and comes on again or when app first starts up without connection
        mNetworkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on every connectivity broadcast, including one for a lost connection. It
                // redraws all markers, requests updates for every location and restarts location
                // tracking.
                loadFireInfo();
                setUpCurrentLocation();
            }
        };
        // If registration throws, the exception is printed and startup continues without refreshes
        // on network changes.
        try {
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(mNetworkStateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The same callable handles every outcome the store reports, so the FDI pages are rebuilt and
    // the marker is redrawn whatever the result. Its return value is always null. A null fireInfo
    // is ignored.
    private void updateFireInfo(final FireInfo fireInfo) {
        if (fireInfo != null) {
            Callable<Boolean> drawFireInfoCallable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    fdiPageSetUp();
                    drawFireInfo(fireInfo);
                    return null;
                }
            };
            // The three arguments are the store's outcome callbacks. Passing the same object in
            // each slot makes the pages and the marker refresh on every result.
            FireInfoStore.updateFireInfo(getApplicationContext(), fireInfo, drawFireInfoCallable, drawFireInfoCallable, drawFireInfoCallable);
        }
    }

    // Builds a marker icon in layers. The location type picks a base drawable, the request status
    // may replace it and chooses the text, then the pin ball, the text and the refresh symbol are
    // drawn in that order, so later layers cover earlier ones. Example: a saved location with
    // SUCCESS, FDI 42.7 and colour "ffa500" uses the orange marker with "42" drawn in a colour
    // chosen against ffa500.
    private MarkerOptions getMarkerOptionsForFireInfo(FireInfo fireInfo) {

        MarkerOptions markerOptions = new MarkerOptions().position(fireInfo.getLatLng());

        int markerId;
        Integer markerInternalIcon = null;
        Integer extraMarkerIcon = null;
        String markerText = null;
        String markerColour;
        // Every type except a pin starts with the blue marker, and the status below may still
        // replace it.
        switch (fireInfo.getType()) {
            case Constants.TYPE_CURRENT_LOCATION:
                markerId = R.drawable.marker_filled_blue;
                break;
            case Constants.TYPE_SAVED_LOCATION:
                markerId = R.drawable.marker_filled_blue;
                break;
            case Constants.TYPE_PIN_LOCATION:
                // A pin keeps the cyan base unless its status replaces it. Its ball image is laid
                // over it further down.
                markerId = R.drawable.marker_cyan;
                extraMarkerIcon = R.drawable.map_marker_ball;
                break;
            default:
                markerId = R.drawable.marker_filled_blue;
                break;
        }
        // Statuses NONE and IN_PROGRESS show a refresh symbol and no text, SUCCESS shows FDI data,
        // and FAIL shows a red marker with a code from getStatusParse. Any other status shows "="
        // on blue.
        switch (fireInfo.getStatus()) {
            // NONE and IN_PROGRESS set no text, so addTextToMarker is skipped and only the refresh
            // symbol is drawn over the base marker.
            case Constants.GET_REQUEST_STATUS_NONE:
                markerInternalIcon = R.drawable.ic_action_refresh;
                markerColour = "FFFFFF";
                break;
            case Constants.GET_REQUEST_STATUS_IN_PROGRESS:
                markerInternalIcon = R.drawable.ic_action_refresh;
                markerColour = "000000";
                break;
            case Constants.GET_REQUEST_STATUS_SUCCESS:
                // -1.0 means the location has no current FDI value. The marker then keeps its
                // type's base drawable and shows "?".
                if (fireInfo.getCurrentFDI() != -1.0) {
                    // The map result is unboxed into an int, so the colour string must be one of
                    // the keys registered in startUpFireInfoList.
                    markerId = colorMap.get(fireInfo.getCurrentFDIColor());
                    // The int cast truncates toward zero, so 42.7 shows as "42" and 0.9 as "0".
                    markerText = "" + (int) fireInfo.getCurrentFDI();
                    markerColour = fireInfo.getCurrentFDIColor();
                } else {
                    markerText = "?";
                    markerColour = "000000";
                }
                break;
            case Constants.GET_REQUEST_STATUS_FAIL:
                // Every failure uses the red marker with black-based text. The two-letter code
                // shows why the request failed.
                markerId = R.drawable.marker_filled_red;
                markerColour = "000000";
                switch (fireInfo.getStatusParse()) {
                    case Constants.PARSE_SERVER_DOWN:
                        markerText = "SE";
                        break;
                    case Constants.PARSE_NO_DATA:
                        markerText = "ND";
                        break;
                    case Constants.PARSE_ERROR:
                        markerText = "PE";
                        // "PE" asks the store once for a fresh update. Its callbacks call
                        // drawFireInfo, which builds these options again; a second parse error is
                        // then only shown, so a server that keeps failing is not asked again.
                        if (mParseErrorRetried.add(fireInfo)) {
                            updateFireInfo(fireInfo);
                        }
                        break;
                    case Constants.PARSE_INVALID_DATA:
                        markerText = "ID";
                        break;
                    default:
                        // Any getStatusParse value not listed shows "!" so the failure still
                        // appears on the map.
                        markerText = "!";
                        break;
                }
                break;
            default:
                // A status outside the four known ones shows "=" on the blue marker.
                markerId = R.drawable.marker_filled_blue;
                markerText = "=";
                markerColour = "000000";
                break;
        }

        // decodeResource returns an immutable bitmap. The mutable ARGB_8888 copy is needed because
        // the helpers below draw on it with a Canvas.
        Bitmap icon_orig = BitmapFactory.decodeResource(getResources(), markerId);
        Bitmap iconBitmap = icon_orig.copy(Bitmap.Config.ARGB_8888, true);
        if (extraMarkerIcon != null) {
            // The ball is drawn at full size from the top edge, shifted 25 px left of centre. For
            // a 100 px wide marker it starts at x = 25.
            iconBitmap = addImageToMarker(iconBitmap, extraMarkerIcon, 1, iconBitmap.getWidth() / 2 - 25, 0);
        }
        // The text goes on after the ball, so text drawn near the centre is not hidden by it.
        if (markerText != null) {
            iconBitmap = addTextToMarker(iconBitmap, markerText, markerColour);
        }
        // The refresh symbol is decoded at half size and placed at width/9 and width/6. For a 90
        // px wide marker it starts at (10, 15).
        if (markerInternalIcon != null) {
            iconBitmap = addImageToMarker(iconBitmap, markerInternalIcon, 2, iconBitmap.getWidth() / 9, iconBitmap.getWidth() / 6);
        }
        // The finished bitmap becomes the icon. The position was already set when markerOptions
        // was created.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(iconBitmap);
        markerOptions = markerOptions.icon(icon);

        return markerOptions;
    }

    // Draws the resource imageId onto bitmap at (outX, outY) and returns the same bitmap that was
    // drawn on, so the argument must be mutable.
    private Bitmap addImageToMarker(Bitmap bitmap, int imageId, int sampleSize, int outX, int outY) {
        Bitmap image_orig;
        Bitmap image;
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of n decodes every n-th pixel in each direction. 2 gives a quarter-area
        // image, and 1 keeps full size.
        opts.inSampleSize = sampleSize;
        image_orig = BitmapFactory.decodeResource(this.getResources(), imageId, opts);
        image = image_orig.copy(Bitmap.Config.ARGB_8888, true);
        // The Canvas writes straight into the caller's bitmap, so no separate result buffer
        // exists.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.MONOSPACE);
        canvas.drawBitmap(image, outX, outY, paint);

        // Wrapping in a BitmapDrawable and unwrapping it hands back the bitmap it was given.
        BitmapDrawable draw = new BitmapDrawable(getResources(), bitmap);
        return draw.getBitmap();
    }

    // Writes text centred on bitmap. The text colour comes from the brightness of the marker's
    // colour string through ComputationUtility, and a shadow is added for contrast.
    private Bitmap addTextToMarker(Bitmap bitmap, String text, String colour) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // parseColor needs a valid colour after the "#", so colour must be six or eight hex digits
        // such as "ffa500". Otherwise it throws IllegalArgumentException.
        int rgb = Color.parseColor("#" + colour);
        int lum = ComputationUtility.brightness(rgb);
        int forecolor = ComputationUtility.setForeGroundColor(lum);
        paint.setColor(forecolor);

        int textSize;
        // Phones draw 35 px text and tablets 15 px, fixed pixel sizes not scaled by density.
        if (isPhone) {
            textSize = 35;
        } else {
            textSize = 15;
        }

        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextAlign(Paint.Align.CENTER);
        // A background darker than brightness 215 gets a black shadow, and a lighter one gets a
        // white shadow. The -1 y offset puts the shadow one pixel above the text.
        if (lum < 215) {
            paint.setShadowLayer(0.1f, 0.0f, -1f, Color.BLACK);
        } else {
            paint.setShadowLayer(0.1f, 0.0f, -1f, Color.WHITE);
        }

        // A null text is drawn as an empty string rather than passed to drawText.
        if (text == null) {
            text = "";
        }
        // With centre alignment, x is the text's midpoint. The baseline sits 4 px below the
        // vertical centre, so on an 80 px tall marker it is at y = 44.
        canvas.drawText(text, bitmap.getWidth() / 2, bitmap.getHeight() / 2 + 4, paint);

        BitmapDrawable draw = new BitmapDrawable(getResources(), bitmap);
        return draw.getBitmap();
    }

    // Picks a flame icon from getFrp: above 300 is high, above 150 is medium, and anything else,
    // including the -1.0 no-value case, is low. Example: 200 gives medium, exactly 300 gives
    // medium and 150 gives low.
    private MarkerOptions getMarkerOptionsForActiveFire(FireInfo fireInfo, ActiveFire activeFire) {
        int iconId = R.drawable.marker_flame_low;

        MarkerOptions markerOptions = new MarkerOptions().position(activeFire.getLatLng());

        if (activeFire.getFrp() != -1.0) {
            if (activeFire.getFrp() > 300) {
                iconId = R.drawable.marker_flame_high;
            } else if (activeFire.getFrp() > 150) {
                iconId = R.drawable.marker_flame_medium;
            }
        }

        // Flame icons are used from resources as they are, without the layering applied to
        // location markers.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(iconId);

        markerOptions = markerOptions.icon(icon);
        // Title and snippet feed the info window that opens on tap, since onMarkerClick returns
        // false.
        markerOptions = markerOptions.title("Fire radiative power: " + activeFire.getFrp() + " MW");
        markerOptions = markerOptions.snippet("Brightness: " + activeFire.getBrightness() + "K, " + activeFire.getDateText());

        // Transparency comes from the owning location's getAlphaForFire, so the same fire can look
        // different under another reference location.
        return markerOptions.alpha(fireInfo.getAlphaForFire(activeFire));
    }

    // Redraws every location. The current-location and saved-location lists are cleared first, but
    // the pin list is not, so the pin's marker is replaced through drawMarker instead. It does
    // nothing until MapUtility exists.
    private void drawFireInfoList() {
        if (mMapUtility != null) {
            mMapUtility.clearMarkerList(Constants.CURRENT_LOCATION_MARKER_LIST);
            mMapUtility.clearMarkerList(Constants.FIRE_INFO_MARKER_LIST);
            MarkerOptions markerOptions;
            // getAllLocations is read again on every pass, so the loop follows the list as the
            // store currently holds it.
            for (int i = 0; i < FireInfoStore.getAllLocations().size(); i++) {
                FireInfo fireInfo = FireInfoStore.getAllLocations().get(i);
                markerOptions = getMarkerOptionsForFireInfo(fireInfo);
                drawFireInfo(fireInfo, markerOptions);
            }
        }
    }

    // Adds a marker to the named list, first removing one in that list that matches the options.
    // This keeps repeated redraws of a location from stacking markers.
    private void drawMarker(FireInfo fireInfo, String list_name, MarkerOptions markerOptions) {
        if (mMapUtility != null) {
            // The check uses the new options but removal uses the location's LatLng, so the old
            // marker is found by position.
            if (mMapUtility.hasMarker(list_name, markerOptions)) {
                mMapUtility.removeMarker(list_name, fireInfo.getLatLng());
            }
            mMapUtility.addMarker(list_name, markerOptions);
        }
    }

    // Convenience overload that builds fresh options from the location's current status.
    private void drawFireInfo(FireInfo fireInfo) {
        MarkerOptions markerOptions = getMarkerOptionsForFireInfo(fireInfo);
        drawFireInfo(fireInfo, markerOptions);
    }

    // The target list comes from the FireInfo itself, so pins, current and saved locations each
    // land in their own list.
    private void drawFireInfo(FireInfo fireInfo, MarkerOptions markerOptions) {
        drawMarker(fireInfo, fireInfo.getListName(), markerOptions);
    }

    // Finds the stored FireInfo at this point. A position with no entry leads to a null that the
    // other overload ignores.
    private void removeLocation(LatLng latLng) {
        FireInfo fireInfo = FireInfoStore.getFireInfo(latLng);
        removeLocation(fireInfo);
    }

    // Removes a location from the store and redraws all markers once the store reports back. No
    // second callback is given.
    private void removeLocation(final FireInfo fireInfo) {
        if (fireInfo != null) {
            // Active-fire markers belong to no particular location, so all of them are cleared
            // whenever the removed location had a fire list.
            if (fireInfo.getActiveFires() != null) {
                mMapUtility.clearMarkerList(Constants.ACTIVE_FIRE_MARKER_LIST);
            }
            FireInfoStore.removeFireInfo(this, fireInfo, new Callable() {
                @Override
                public Object call() throws Exception {
                    drawFireInfoList();
                    return null;
                }
            }, null);
        }
    }

    // Adds a location of the given type. A marker is drawn at once, before the store has any data,
    // and the FireInfo is then handed to FireInfoStore. Its three callbacks refresh the pages and
    // redraw as results arrive.
    private void addLocation(LatLng latLng, String name, int type) {
        final FireInfo fireInfo = new FireInfo(latLng, name);
        fireInfo.setType(type);
        MarkerOptions markerOptions = getMarkerOptionsForFireInfo(fireInfo);
        drawFireInfo(fireInfo, markerOptions);
        // Only current-location fixes fetch nearby fires automatically. Pins and saved locations
        // do it through the popup's nearby-fires button.
        if (type == Constants.TYPE_CURRENT_LOCATION) {
            boolean lat_change_5_decimals = false;
            boolean lon_change_5_decimals = false;
            if (FireInfoStore.getCurrentLocation() != null) {
                // A fetch happens only if the fix moved at the fifth decimal. 25.746111 and
                // 25.746114 both round to 25.74611, so the second fix triggers no fetch.
                lat_change_5_decimals = (ComputationUtility.round(FireInfoStore.getCurrentLocation().getLatitude(), 5) != ComputationUtility.round(fireInfo.getLatitude(), 5));
                lon_change_5_decimals = (ComputationUtility.round(FireInfoStore.getCurrentLocation().getLongitude(), 5) != ComputationUtility.round(fireInfo.getLongitude(), 5));
                if (lat_change_5_decimals || lon_change_5_decimals) {
                    // Automatic fetches use a 400 km radius. The popup buttons can choose other
                    // distances.
                    getNearbyFires(fireInfo, 400);
                }
            } else {
                // With no earlier current location, the first fix always fetches.
                getNearbyFires(fireInfo, 400);
            }
        }
        // Each callback rebuilds the card pages before redrawing, so the pager and the map agree
        // on the location list.
        FireInfoStore.addFireInfo(this, fireInfo, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        fdiPageSetUp();
                        drawFireInfo(fireInfo);
                        return null;
                    }
                },

                 new Callable() {
                    @Override
                    public Object call() throws Exception {
                        fdiPageSetUp();
                        // For a pin, the pin list is cleared and the store's pin is drawn rather
                        // than this local object, so only one pin marker stays.
                        if (fireInfo.getType() == Constants.TYPE_PIN_LOCATION) {
                            mMapUtility.clearMarkerList(Constants.PIN_MARKER_LIST);
                            drawFireInfo(FireInfoStore.getPinLocation());
                        } else
                            drawFireInfo(fireInfo);
                        return null;
                    }
                },

                new Callable() {
                    @Override
                    public Object call() throws Exception {
                        fdiPageSetUp();
                        // Only FAIL statuses produce a message. PARSE_NO_DATA shows red for 2 s,
                        // and the other failure codes use the default dark grey banner. The marker
                        // is redrawn in every case.
                        switch (fireInfo.getStatus()) {
                            case Constants.GET_REQUEST_STATUS_FAIL:
                                switch (fireInfo.getStatusParse()) {
                                    case Constants.PARSE_SERVER_DOWN:
                                        showNotification("Error fetching data from server");
                                        drawFireInfo(fireInfo);
                                        break;
                                    case Constants.PARSE_NO_DATA:
                                        showNotification("No forecast data for " + fireInfo.getLocationName(), Color.RED, 2000);
                                        drawFireInfo(fireInfo);
                                        break;
                                    case Constants.PARSE_ERROR:
                                        showNotification("Error fetching data from server");
                                        drawFireInfo(fireInfo);
                                        break;
                                    default:
                                        showNotification("Error fetching data from server");
                                        drawFireInfo(fireInfo);
                                        break;
                                }
                                break;
                            default:
                                drawFireInfo(fireInfo);
                        }
                        return null;
                    }
                });
    }

    // Fetches active fires within distance_km of the location. A blue banner stays until one of
    // the callbacks hides it. Success replaces every active-fire marker with the new set, and
    // failure shows a message chosen by getStatusFiresParse.
    private void getNearbyFires(final FireInfo fireInfo, final int distance_km) {
        GAnalyticsHelper.report(getApplicationContext(), "AfisController", "NearbyFires", "Distance", distance_km + "km");
        // A null duration keeps the banner shown until hideNotification runs.
        showNotification(fireInfo.getLocationName() + ": " + getResources().getText(R.string.fetch_fires).toString(), Color.parseColor("#2196F3"), null);
        FireInfoStore.getNearbyFires(fireInfo, distance_km, new Callable<Boolean>() {

                    @Override
                    public Boolean call() throws Exception {

                        GAnalyticsHelper.report(getApplicationContext(), "AfisController", "NearbyFires", "Response", "SUCCESS");

                        // The old set is cleared first, so the map shows fires for one reference
                        // location at a time.
                        mMapUtility.clearMarkerList(Constants.ACTIVE_FIRE_MARKER_LIST);
                        for (int i = 0; i < fireInfo.getActiveFires().size(); i++) {
                            ActiveFire activeFire = fireInfo.getActiveFires().get(i);
                            MarkerOptions markerOptions = getMarkerOptionsForActiveFire(fireInfo, activeFire);
                            mMapUtility.addMarker(Constants.ACTIVE_FIRE_MARKER_LIST, markerOptions, false);
                        }
                        // The banner slides out only after all markers are added.
                        hideNotification();
                        return null;
                    }
                },
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        //remove progress bar from screen
                        hideNotification();

                        // Reports the store's failure text before the message is chosen.
                        GAnalyticsHelper.report(getApplicationContext(), "AfisController", "NearbyFires", "Response", fireInfo.getStatusFiresParseText());

                        // The codes come from getStatusFiresParse: PARSE_SERVER_DOWN is a server
                        // error, PARSE_NO_DATA means no fires in range, and PARSE_ERROR is an error
                        // the user cannot resolve. Anything else is reported as a network fault.
                        switch (fireInfo.getStatusFiresParse()) {
                            case Constants.PARSE_SERVER_DOWN:
                                showNotification("Error fetching data from server", Color.RED, 2000);
                                break;

                            case Constants.PARSE_NO_DATA:
                                // For example: "No fires within 400km of" followed by the location
                                // name.
                                String text = "No fires within " + distance_km + "km of " + fireInfo.getLocationName();
                                showNotification(text, Color.RED, 2000);
                                break;

                            case Constants.PARSE_ERROR:
                                showNotification("Error: Please contact tech team", Color.RED, 2000);
                                break;

                            default:
                                showNotification("Faulty Network connection detected");
                        }
                        return null;
                    }
                });
    }

    // Loads markers and pages only when FireInfoStore reports that it restored data from the
    // bundle or, for a null bundle as in onResume, from its own storage.
    public void checkFireInfoStore(Bundle savedInstanceState) {
        // Passes this activity as the Context the store may need for reading.
        if (FireInfoStore.loadFromSavedInstanceState(savedInstanceState, this)) {
            loadFireInfo();
        }
    }

    // Refreshes the screen from the store: the start page goes if there is any location, all
    // markers are redrawn, each location gets an update request and the phone list is rebuilt.
    private void loadFireInfo() {
        if (FireInfoStore.getAllLocations().size() != 0) {
            try {
                StartPage startFragmentClear = (StartPage) fragmentManager.findFragmentById(R.id.fireInfoFragmentMainPage);
                if (startFragmentClear != null) {
                    startPageClear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Markers are drawn before the updates, so stored values appear while fresh data is being
        // requested.
        drawFireInfoList();
        // Each update redraws its own marker and rebuilds the pages when its callback runs.
        for (int i = 0; i < FireInfoStore.getAllLocations().size(); i++) {
            updateFireInfo(FireInfoStore.getAllLocations().get(i));
        }
        // Has effect only on phones, which have the locations list.
        setLocationsList();
    }

    private void setUpCurrentLocation() {
        // The store being replaced stops, so no earlier one keeps looking for a fix.
        if (currentLocationStore != null) {
            currentLocationStore.disconnect();
        }
        // Each call builds a fresh store and listener, so the failure count below starts at zero
        // again.
        currentLocationStore = new CurrentLocationStore(this);
        currentLocationStore.setChangeEventListener(new CurrentLocationStore.ChangeEventListener() {

            // The listener allows up to 5 failure messages. The 6th and later failures only hide
            // the banner.
            final int max_tries = 5;
            int num_tries = 0;

            @Override
            public void onLocationObtained(Location location) {
                LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                // Every fix goes through addLocation, which draws the marker, decides whether to
                // fetch fires and hands the location to the store.
                addLocation(loc, getString(R.string.current_location), Constants.TYPE_CURRENT_LOCATION);
                // As for a pin, the start page goes once the first location exists.
                if (fragmentManager.findFragmentById(R.id.fireInfoFragmentMainPage) instanceof StartPage) {
                    startPageClear();
                }
                // The list is rebuilt on each fix so the current-location row shows the new
                // coordinates.
                setLocationsList();
            }

            // A permission refusal is ignored here, so the user sees no message about it.
            @Override
            public void onLocationNotPermitted(String[] permissions) {
            }

            @Override
            public void onLocationFailed(ConnectionResult connectionResult) {
                // num_tries counts per listener. Example: failures 1 to 5 show the red message,
                // and failure 6 only slides the banner away.
                if (num_tries < max_tries) {
                    showNotification(getResources().getText(R.string.curr_loc_fail).toString(), Color.RED, 2000);
                    ++num_tries;
                } else {
                    hideNotification();
                }
            }
        });
        // connect runs after the listener is set, so the first fix or failure is reported.
        currentLocationStore.connect();
    }


    // Receives the answer to a location permission request. The length check covers an empty
    // result, which the platform gives when the request is interrupted.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Not used yet
                }
                break;

            case PERMISSION_REQUEST_ACCESS_COARSE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Not used yet
                }
                break;
        }
    }

    // Picks the layout. requestWindowFeature must be called before setContentView, which is why it
    // comes first. Phones get the tabbed drawer layout locked to portrait. Tablets get a portrait
    // or landscape layout with locations and settings buttons.
    private void setUpScreenOrientation() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = "portrait";
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "landscape";
        }

        // Fixed for the life of the activity and used throughout for layout and size decisions.
        isPhone = !isTablet(this);
        DisplayMetrics dMetrics = this.getResources().getDisplayMetrics();
        screenWidth = dMetrics.widthPixels;
        screenHeight = dMetrics.heightPixels;

        // On phones, the tab host must be set up before tabSetUp adds tabs, and the drawer before
        // the title bar's drawer icon is wired.
        if (isPhone) {
            setContentView(R.layout.drawer_layout);
            tHost = (TabHost) findViewById(android.R.id.tabhost);
            tHost.setup();
            tabSetUp();
            // The custom title layout can be set only after the content view exists.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title_phone);
            drawerSetUp();
            // Phones always run in portrait, so only tablets use the landscape popup scales.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Any orientation other than portrait or landscape sets no content view here.
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setContentView(R.layout.afis_controller_tablet_portrait);
            } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.afis_controller_tablet_landscape_);
            }
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title_tab);
            ImageButton locationsButton = (ImageButton) findViewById(R.id.locationBtn);
            locationsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), LocationActivity.class);
                    // The store's contents travel to LocationActivity inside the intent returned
                    // by FireInfoStore.save.
                    intent = FireInfoStore.save(intent);
                    startActivity(intent);
                }
            });
            ImageButton settingsBtn = (ImageButton) findViewById(R.id.settingsBtn);
            settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settings(view);
                }
            });
        }
    }

    // Dark grey banner that slides out on its own 2 s after sliding in.
    private void showNotification(String notificationText) {
        showNotification(notificationText, Color.DKGRAY, 2000);
    }

    // Uses a 2000 ms delay, which only matters when visible is true.
    private void animateNotification(boolean visible) {
        animateNotification(visible, 2000);
    }

    // backgroundResource is passed to setBackgroundColor, so callers give a colour int such as
    // Color.RED. A null reverseAfterMilliseconds keeps the banner until hideNotification is
    // called.
    private void showNotification(final String notificationText, int backgroundResource, Integer reverseAfterMilliseconds) {
        appNotificationLayout.setBackgroundColor(backgroundResource);
        appNotificationTextView.setText(notificationText);
        appNotificationTextView.setTextColor(Color.WHITE);
        // Each call restarts the slide-in from the top, even when the banner is already showing.
        animateNotification(true, reverseAfterMilliseconds);
    }

    // Slides the banner between one height above its place and its place over 1.5 s. After a
    // slide-in with a delay, it schedules the slide-out. Example: showNotification(text, colour,
    // 2000) is fully shown after 1.5 s, starts leaving 2 s later and is gone after about 5 s in
    // all.
    private void  animateNotification(boolean visible, final Integer reverseAfterMilliseconds) {
        int[] originalPos = new int[2];
        appNotificationLayout.getLocationOnScreen(originalPos);
        final TranslateAnimation anim;
        int start, end;
        // The slide distance is the banner's measured height, so it depends on the layout having
        // been measured.
        if (visible) {
            appNotificationLayout.setVisibility(View.VISIBLE);
            start = -appNotificationLayout.getMeasuredHeight();
            end = 0;
        } else {
            start = 0;
            end = -appNotificationLayout.getMeasuredHeight();
        }
        // Only the y position changes, and the x offsets are zero.
        anim = new TranslateAnimation(0, 0, start, end);
        anim.setDuration(1500);
        // setFillAfter keeps the banner where the animation ends instead of jumping back to its
        // layout position.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The delay is counted from the end of the slide-in, not from the call.
                if (visible && reverseAfterMilliseconds != null) {
                    Utilities.doSomethingAfterTime(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            animateNotification(!visible);
                            return null;
                        }
                    }, reverseAfterMilliseconds);
                }
                // The banner becomes invisible only after sliding out, so the slide itself stays
                // visible.
                if (!visible)
                    appNotificationLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        appNotificationLayout.startAnimation(anim);
    }

    // Starts the slide-out now, whatever delay a pending slide-in scheduled.
    private void hideNotification() {
        animateNotification(false);
    }

    // Looks up the banner and share spinner in the content view set by setUpScreenOrientation, so
    // it must run after that method. It also loads the profile and shows the version message until
    // dismissed once.
    private void buildGUI(Bundle savedInstanceState) {
        appNotificationLayout = (RelativeLayout) findViewById(R.id.app_notification_layout);
        appNotificationTextView = (TextView) findViewById(R.id.app_notification_text);
        appNotificationProgressBar = (ContentLoadingProgressBar) findViewById(R.id.app_notification_progressbar);
        // The banner starts hidden, and showNotification makes it visible before sliding it in.
        appNotificationLayout.setVisibility(View.INVISIBLE);

        // ### Image upload setup ### //
        imageShareOpts = (CustomSpinner) findViewById(R.id.imageShareSpinner);
        // The spinner must be found first, since imageUploadSetup attaches its listener to it.
        imageUploadSetup();
        // The profile is loaded here, before any code reads units, map type or the read flags.
        ProfileStore.getAll(savedInstanceState, this);

        // The version message shows on every start until its DISMISS callback stores the read
        // flag.
        if (!ProfileStore.getVersionRead(this)) {
            AlertDialogUtility.buildAlertMessage(this, getString(R.string.version_title), getString(R.string.version_message), "DISMISS", null, new Callable() {
                @Override
                public Object call() throws Exception {
                    ProfileStore.setVersionRead(getApplicationContext(), true);
                    Log.i(TAG, "Version Read: " + ProfileStore.getVersionRead(getApplicationContext()));
                    return null;
                }
            });
        }
    }

    // Order matters: the layout comes before the GUI lookups, stored locations load before the
    // first card pages are built, and the map and location tracking start last.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setUserAgent(this);
        // Also decides isPhone and the layout, which every later step relies on.
        setUpScreenOrientation();
        buildGUI(savedInstanceState);
        // On a first start MapUtility may not exist yet, and the drawing helpers check for that.
        checkFireInfoStore(savedInstanceState);
        fdiPageSetUp();
        // Creates the MapUtility and the first CurrentLocationStore that later lifecycle methods
        // use.
        startUpFireInfoList(savedInstanceState);
    }

    // Back asks before leaving. The dialog cannot be cancelled, so the user must choose yes or no.
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Yes calls finish, and No just closes the dialog.
        builder.setMessage(getResources().getText(R.string.exit_app))
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Saves profile and store into the bundle and stops location tracking. currentLocationStore is
    // set in onCreate, so it is never null here.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ProfileStore.getAll in buildGUI and onRestoreInstanceState reads this state back.
        ProfileStore.saveAll(outState);
        FireInfoStore.save(outState);
        // Tracking resumes from onRestoreInstanceState or from onResume, which builds a new store.
        currentLocationStore.disconnect();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        // Profile and locations are restored before tracking restarts.
        ProfileStore.getAll(savedInstanceState, this);
        checkFireInfoStore(savedInstanceState);
        // Reconnects the store kept since onCreate or the last onResume.
        currentLocationStore.connect();
    }

    // Unregistering a receiver that was never registered throws IllegalArgumentException. That
    // case is printed instead of stopping destruction.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            this.unregisterReceiver(mNetworkStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Stops location tracking and saves the store through the Context. onResume reads it back with
    // checkFireInfoStore(null).
    @Override
    protected void onPause() {
        super.onPause();
        // onResume replaces this store with a new one rather than reconnecting it.
        currentLocationStore.disconnect();
        FireInfoStore.save(this);
    }

    // Each resume reloads stored locations and builds a fresh location store, which also
    // disconnects the one paused here.
    @Override
    protected void onResume() {
        super.onResume();
        // A null bundle makes the store load from its own storage.
        checkFireInfoStore(null);
        setUpCurrentLocation();
    }

    /**
     * Consumes the menu key; all other keys are passed on.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // Handles results from the camera, the image chooser and the locations screen. A media rescan
    // is requested first for every result, including cancels.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ask the media scanner to rescan external storage
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

        // Unknown request codes, such as 2 from fdiCalculatorActivity, fall through to default.
        switch (requestCode) {

            // Request for a photo from the camera
            case TAKE_IMAGE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // mCapturedImageURI is the row captureImage inserted. A null here means no
                        // row was created.
                        if (mCapturedImageURI != null) {
                            // Resolves the MediaStore row to a file path for the upload task.
                            String imagePath = getRealPathFromURI(mCapturedImageURI, "camera");
                            hideNotification();
                            // The upload banner would stay for up to 300000 ms (five minutes) but
                            // is normally hidden by the upload callback first.
                            showNotification(getResources().getText(R.string.img_upload).toString(), Color.parseColor("#2196F3"), 300000);
                            Log.i(TAG, "photo taken...");
                            // Each upload uses a new ImageShare, which reports one status code to
                            // the listener set below.
                            ImageShare photoUpload = new ImageShare(this);
                            photoUpload.setOnPostExecute(new ImageShare.PostExecuteListener() {
                                @Override
                                public void onPostExecute(Integer status_code) {
                                    Log.i(TAG, "photoUpload: POST " + ImageUtility.getStatusString(status_code));

                                    // The uploading banner is hidden before any result message is
                                    // shown.
                                    hideNotification();

                                    switch (status_code) {
                                        case ImageUtility.IMAGE_NOT_EXIST:
                                            showNotification(getString(R.string.img_upload_error), Color.RED, 6000);
                                            GAnalyticsHelper.report(getApplicationContext(), "ImageShare", "Photo", "Response", "IMAGE_NOT_EXIST");
                                            break;
                                        case ImageUtility.IMAGE_NOT_GEOTAGGED:
                                            GAnalyticsHelper.report(getApplicationContext(), "ImageShare", "Photo", "Response", "IMAGE_NOT_GEOTAGGED");
                                            showNotification(getString(R.string.img_loc), Color.RED, 6000);
                                            break;
                                        case ImageUtility.IMAGE_TYPE_EXCEPTION:
                                            GAnalyticsHelper.report(getApplicationContext(), "ImageShare", "Photo", "Response", "IMAGE_TYPE_EXCEPTION");
                                            showNotification(getString(R.string.img_jpg), Color.RED, 6000);
                                            break;
                                        case ImageUtility.SUCCESS:
                                            GAnalyticsHelper.report(getApplicationContext(), "ImageShare", "Photo", "Upload", "SUCCESS");
                                            showNotification(getString(R.string.img_upload_success), Color.parseColor("#43A047"), 3000);
                                            break;
                                        case ImageUtility.ERROR:
                                            GAnalyticsHelper.report(getApplicationContext(), "ImageShare", "Photo", "Upload", "ERROR");
                                            showNotification(getString(R.string.img_gps), Color.RED, 6000);
                                            break;
                                        default:
                                            Log.e(TAG, "photoUpload: Unknown Error");
                                            showNotification(getString(R.string.img_upload_error), Color.RED, 6000);
                                            GAnalyticsHelper.report(getApplicationContext(), "ImageShare", "Photo", "Response", "UNKNOWN");
                                            break;
                                    }
                                }
                            });
                            // From Honeycomb on, plain execute runs AsyncTasks one at a time. The
                            // thread pool lets this upload run alongside other tasks.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                photoUpload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
                            } else {
                                photoUpload.execute(imagePath);
                            }
                        } else {
                            // A null URI means the capture had no row to read, so the upload fails
                            // without contacting the server.
                            GAnalyticsHelper.report(getApplicationContext(), "AfisController", "Photo", "Response", "Null");
                            showNotification("" + getResources().getText(R.string.img_upload_fail), Color.RED, 2000);
                        }
                        break;
                    // Cancelling the camera does nothing beyond the rescan above.
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;

            case BROWSE_IMAGE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The chooser returns the picked item's URI in the result data.
                        mLibraryImageURI = data.getData();
                        String imagePath;
                        // A failed path lookup shows an error and leaves this case, so no upload
                        // starts.
                        try {
                            imagePath = getRealPathFromURI(mLibraryImageURI, "browse");
                        } catch (NullPointerException e) {
                            showNotification(getResources().getText(R.string.img_upload_error).toString(), Color.RED, 2000);
                            break;
                        }
                        // With a null duration the uploading banner stays until a result message
                        // replaces its text.
                        showNotification(getResources().getText(R.string.img_upload).toString(), Color.parseColor("#2196F3"), null);
                        ImageShare browseUpload = new ImageShare(this);
                        browseUpload.setGeoTaggable(false);
                        // A status code outside the listed ones shows nothing, and the uploading
                        // banner stays.
                        browseUpload.setOnPostExecute(new ImageShare.PostExecuteListener() {
                            @Override
                            public void onPostExecute(Integer status_code) {
                                // The codes mean the same as for camera uploads.
                                switch (status_code) {
                                    case ImageUtility.IMAGE_NOT_EXIST:
                                        Log.e(TAG, "IMAGE_NOT_EXIST");
                                        showNotification(getString(R.string.img_upload_error), Color.RED, 2000);
                                        GAnalyticsHelper.report(getApplicationContext(), "ImageShare", "Browse", "Response", "IMAGE_NOT_EXIST");
                                        break;

                                    case ImageUtility.IMAGE_NOT_GEOTAGGED:
                                        Log.e(TAG, "IMAGE_NOT_GEOTAGGED");
                                        GAnalyticsHelper.report(getApplicationContext(), "ImageShare", "Browse", "Response", "IMAGE_NOT_GEOTAGGED");
                                        showNotification(getString(R.string.img_loc), Color.RED, 2000);
                                        break;

                                    case ImageUtility.IMAGE_TYPE_EXCEPTION:
                                        Log.e(TAG, "IMAGE_TYPE_EXCEPTION");
                                        GAnalyticsHelper.report(getApplicationContext(), "ImageShare", "Browse", "Response", "IMAGE_TYPE_EXCEPTION");
                                        showNotification(getString(R.string.img_jpg), Color.RED, 2000);
                                        break;

                                    case ImageUtility.SUCCESS:
                                        Log.i(TAG, "SUCCESS");
                                        GAnalyticsHelper.report(getApplicationContext(), "ImageShare", "Browse", "Upload", "SUCCESS");
                                        showNotification(getString(R.string.img_upload_success), Color.GREEN, 2000);
                                        break;

                                    case ImageUtility.ERROR:
                                        Log.e(TAG, "ERROR");
                                        GAnalyticsHelper.report(getApplicationContext(), "ImageShare", "Browse", "Upload", "ERROR");
                                        showNotification(getString(R.string.img_gps), Color.RED, 2000);
                                        break;
                                }
                            }
                        });
                        // Same executor choice as for camera uploads.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            browseUpload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
                        } else {
                            browseUpload.execute(imagePath);
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;

            // The locations screen returns here. Markers are redrawn only when it reports
            // RESULT_OK.
            case LOCATIONS_OF_INTEREST:
                // Any result other than RESULT_OK leaves the markers as drawn.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        drawFireInfoList();
                        break;
                }
                break;

            default:
                break;
        }
    }

    // True only when Google Play services reports SUCCESS. Every other code gives false without a
    // resolution dialog.
    private boolean servicesConnected() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS) {
            Log.d("Location Updates", "Google Play services is available.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get Path of an Uri from content
     *
     * @param contentUri - Indicates the URI of an image on the external storage
     * @return @Nullable  Return the path of the images on the storage
     */

    private String getRealPathFromURI(Uri contentUri, String type) {
        // type is matched without regard to case. "camera" reads the single row's DATA path.
        // "browse" walks every row the query returns and answers with the first row's path. Any
        // other type gives null.
        Cursor cursor;
        String res = null;
        // Upper-casing makes "camera" and "Camera" both match "CAMERA".
        type = type.toUpperCase();
        logger.log(type + " URI: " + contentUri);
        // The camera branch reads only the first row of the query.
        if (type.equals("CAMERA")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            ContentResolver cr = getContentResolver();
            // The query asks for only the DATA column, which holds the file path.
            cursor = cr.query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
        } else if (type.equals("BROWSE")) {
            // The browse branch sorts by _ID, so "first" means the row with the lowest id.
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
            String mime1 = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpeg");
            String[] selectionArgs = {mime, mime1};

            // The query has no selection, so it returns whatever rows the picked URI covers.
            cursor = managedQuery(contentUri, projection, null, null, MediaStore.Images.Media._ID);
            int count = cursor.getCount();
            String[] arrPath = new String[count];
            Bitmap[] thumbnails = new Bitmap[count];

            // For each row the path is stored and a micro thumbnail is fetched, only to log
            // whether the image exists.
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                int image_column_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int image_path_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int id = cursor.getInt(image_column_index);
                arrPath[i] = cursor.getString(image_path_index);

                // A null thumbnail makes getHeight throw below, which is logged as a missing
                // image.
                thumbnails[i] = MediaStore.Images.Thumbnails.getThumbnail(
                        getApplicationContext().getContentResolver(), id,
                        MediaStore.Images.Thumbnails.MICRO_KIND, null);
                // If logging a path throws NullPointerException, the method returns null at once
                // and the caller shows an upload error.
                try {
                    logger.log(arrPath[i]);
                } catch (NullPointerException e) {
                    return res;
                }
                // A missing thumbnail is only logged, so that path can still be returned.
                try {
                    thumbnails[i].getHeight();
                    logger.log("Image exists!");
                } catch (Exception e) {
                    logger.e("Image does not exist!");
                }
            }
            // An empty result leaves res null.
            if (arrPath.length > 0)
                res = arrPath[0];
        }
        return res;
    }

    // Puts the start page in the card slot, replacing whatever is there.
    private void startPageSetUp() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fireInfoFragmentMainPage, startFragment);
        fragmentTransaction.commit();
    }

    // Removes the fragment in the card slot. Callers first check that it is a StartPage.
    private void startPageClear() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The cast throws if the slot holds another fragment type, which is why callers wrap or
        // check it.
        StartPage startFragmentClear = (StartPage) fragmentManager.findFragmentById(R.id.fireInfoFragmentMainPage);
        fragmentTransaction.remove(startFragmentClear);
        fragmentTransaction.commit();
    }

    // Wires the title-bar icon to toggle the drawer. The drawer is locked closed, but the app can
    // still open it with openDrawer.
    public void clickDrawerIcon() {
        ImageView drawerBtn = (ImageView) findViewById(R.id.slideDrawer);
        drawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer list view is the drawer being tested and opened.
                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
            }
        });
    }

    // Appends one drawer entry by copying keys and keyDrawables into arrays one longer. Example:
    // with size 2 the new arrays have length 3, the item goes to index 2 and size becomes 3. On
    // the first call size is 0, so the null arrays are never read.
    public void addDrawerItem(String item, int resource, ClickAction clickAction) {
        // The temporary copies hold the old entries while the fields are reallocated.
        String[] key = new String[size];
        int[] drawables = new int[size];
        int i;

        for (i = 0; i < size; i++) {
            key[i] = keys[i];
            drawables[i] = keyDrawables[i];
        }

        keys = new String[size + 1];
        keyDrawables = new int[size + 1];

        for (i = 0; i < size; i++) {
            keys[i] = key[i];
            keyDrawables[i] = drawables[i];
        }

        // Label, icon and click action all land at the same index.
        keys[size] = item;
        keyDrawables[size] = resource;
        size++;

        // clickActions grows in step, so row n's action is clickActions.get(n).
        clickActions.add(clickAction);
    }

    // Adds the map-layers, FDI calculator and settings entries in that order and shows them in the
    // drawer. Calling it again appends a second set.
    public void displayDrawerList() {
        DisplayMetrics dMetrics = this.getResources().getDisplayMetrics();
        int height = dMetrics.heightPixels;
        // For example, a 1920 px tall screen gives a minimum height of 639 px.
        int minHeight = (int) (height * 0.333); // 1/3 of screen height

        mDrawerLayout.setMinimumHeight(minHeight);

        // Row 0 opens the map-layers popup anchored on the clicked row's view.
        addDrawerItem(getResources().getText(R.string.item_map).toString(), R.drawable.da_ic_menu_layers, new ClickAction() {
            @Override
            public void click(View view) {
                switchMapLayers(view);
            }
        });

        addDrawerItem(getResources().getText(R.string.item_fdi).toString(), R.drawable.calculator, new ClickAction() {
            @Override
            public void click(View view) {
                fdiCalculatorActivity(view);
            }
        });

        addDrawerItem(getResources().getText(R.string.item_settings).toString(), R.drawable.settings, new ClickAction() {
            @Override
            public void click(View view) {
                settings(view);
            }
        });

        // The adapter gets the arrays as they are after the three additions.
        SlideNavAdapter adapter = new SlideNavAdapter(this, keys, keyDrawables);
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerList.setAdapter(adapter);
        // Locking closed stops swipes from opening the drawer, so only the title-bar icon opens
        // it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    // Finds the drawer views, wires the toggle icon, fills the list and routes row clicks to
    // clickActions.
    private void drawerSetUp() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        clickDrawerIcon();
        displayDrawerList();
        // Setting the action Listener for when an item is clicked
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the check keeps no row marked after the drawer closes.
                mDrawerList.setItemChecked(position, false);
                mDrawerLayout.closeDrawers();
                // The drawer closes before the action runs, so a popup from the action is not
                // covered by it.
                clickActions.get(position).click(view);
            }
        });
    }

    // Listens to the share spinner. Position 0 opens the camera and 1 opens the library chooser.
    // Clearing the flag afterwards makes later selections the spinner fires without spinnerClick
    // do nothing.
    private void imageUploadSetup() {
        imageShareOpts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long rowId) {
                // Only react to selections started from spinnerClick
                if (spinnerNotDefault) {
                    // Any other position is ignored but still clears the flag.
                    if (position == 0) {
                        captureImage();
                    } else if (position == 1)
                        upLoadImage();
                    spinnerNotDefault = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // With nothing selected, the spinner's child views are removed.
                imageShareOpts.removeAllViews();
            }
        });
    }

    // Detaches the tab fragments and sets up the page of the selected tab
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        // Every tab fragment is detached on each change, then the chosen tab's own setup runs. FDI
        // rebuilds the card pages. History builds its own pager and indicator row and shows a
        // first-visit message.
        @SuppressLint("Recycle")
        public void onTabChanged(String tabId) {
            FragmentManager fm = getSupportFragmentManager();
            GMapFragment mapFragment = (GMapFragment) fm.findFragmentByTag(TAB_MAP);
            FDIFragment fdiFragment = (FDIFragment) fm.findFragmentByTag(TAB_FDI);
            LocationsFragment locationsFragment = (LocationsFragment) fm.findFragmentByTag(TAB_LOCATIONS);
            LocationsFragment historyFragment = (LocationsFragment) fm.findFragmentByTag(TAB_HISTORY);
            // One transaction detaches all found fragments together.
            FragmentTransaction ft = fm.beginTransaction();
            if (mapFragment != null) {
                ft.detach(mapFragment);
            }
            if (fdiFragment != null) {
                ft.detach(fdiFragment);
            }
            if (locationsFragment != null) {
                ft.detach(locationsFragment);
            }
            if (historyFragment != null) {
                ft.detach(historyFragment);
            }
            ft.commit();
            switch (tabId) {
                case TAB_MAP:
                    break;
                //** Sets actions of the FDI page
                case TAB_FDI:
                    fdiPageSetUp();
                    break;
                case TAB_LOCATIONS:
                    break;

                case TAB_HISTORY:
                    // A new HistoryAdapter is built on every visit to the history tab.
                    final HistoryAdapter historyPagerAdapter = new HistoryAdapter(
                            getSupportFragmentManager(), orientation);
                    ViewPager historyPager = (ViewPager) findViewById(R.id.historyFragment_container);
                    historyPager.setAdapter(historyPagerAdapter);
                    int cur = mPager.getCurrentItem();
                    // page_indicator_layout now points at the history row, so btnAction highlights
                    // there until fdiPageSetUp points it back to the FDI row.
                    page_indicator_layout = (LinearLayout) findViewById(R.id.pageIndicatorChildHistory);
                    setCurrentPageIndicator(page_indicator_layout);
                    setOnPageChangeListener(historyPager);

                    // The history message shows on each visit until its DISMISS callback stores
                    // the read flag.
                    if (!ProfileStore.getHistoryRead(getApplication())) {
                        AlertDialogUtility.buildAlertMessage(getApplication(), getString(R.string.history_title), getString(R.string.history_message), "DISMISS", null, new Callable() {
                            @Override
                            public Object call() throws Exception {
                                ProfileStore.setHistoryRead(getApplication(), true);
                                return null;
                            }
                        });
                    }
                    break;
            }
        }
    };

    // Adds the map, FDI, locations and history tabs in that order. The FDI tab shows the start
    // page when the store is empty and the cards otherwise.
    private void tabSetUp() {

        // setting up parent tab host
        tHost.setOnTabChangedListener(tabChangeListener);

        // The map tab's content is the map fragment view itself.
        TabHost.TabSpec tSpecAndroid = tHost.newTabSpec(TAB_MAP);
        tSpecAndroid.setIndicator(getResources().getString(R.string.mapLabel), getResources().getDrawable(R.drawable.globe_list_img));
        tSpecAndroid.setContent(mapId);
        // The map message shows on every start until its DISMISS callback stores the read flag.
        if (!ProfileStore.getMapRead(this)) {
            AlertDialogUtility.buildAlertMessage(this, getString(R.string.map_title), getString(R.string.map_message), "DISMISS", null, new Callable() {
                @Override
                public Object call() throws Exception {
                    ProfileStore.setMapRead(getApplication(), true);
                    return null;
                }
            });
        }
        tHost.addTab(tSpecAndroid);

        TabHost.TabSpec tSpecFDI = tHost.newTabSpec(TAB_FDI);
        tSpecFDI.setIndicator(getResources().getString(R.string.fire_danger), getResources().getDrawable(R.drawable.fire_danger_tabbar));
        tSpecFDI.setContent(R.id.fireInfoFragmentMainPage);
        tHost.addTab(tSpecFDI);

        // sizeForAll counts every location the cards show, so zero means there are no cards to
        // page through.
        if (FireInfoStore.sizeForAll() == 0) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fireInfoFragmentMainPage, startFragment);
            fragmentTransaction.commit();
        } else {
            fdiPageSetUp();
        }

        // The locations tab holds the list that setLocationsList fills.
        TabHost.TabSpec tSpecLocations = tHost.newTabSpec(TAB_LOCATIONS);
        tSpecLocations.setIndicator(getResources().getString(R.string.locationsHeader), getResources().getDrawable(R.drawable.ic_menu_myplaces));
        tSpecLocations.setContent(R.id.locationsList);
        tHost.addTab(tSpecLocations);

        TabHost.TabSpec tSpecHistory = tHost.newTabSpec(TAB_HISTORY);
        tSpecHistory.setIndicator(getResources().getString(R.string.history), getResources().getDrawable(R.drawable.flame));
        tSpecHistory.setContent(R.id.history);
        tHost.addTab(tSpecHistory);
    }

    // The flag must be set before performClick so the selection listener acts on the user's
    // choice.
    public void spinnerClick(View v) {
        spinnerNotDefault = true;
        imageShareOpts.performClick();
    }

    // Clears the spinner flag, then opens the FDI calculator with the phone flag.
    public void fdiCalculatorActivity(View v) {
        spinnerNotDefault = false;
        Intent fdiCalcIntent = new Intent(this, FDICalculator.class);
        fdiCalcIntent.putExtra("isPhone", isPhone);
        // Request code 2 matches none of the cases in onActivityResult.
        startActivityForResult(fdiCalcIntent, 2);
    }

    // Treats large and extra-large screen layouts as tablets. Small and normal screens are phones.
    public boolean isTablet(Context context) {
        // 4 is the value of SCREENLAYOUT_SIZE_XLARGE.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    // Stores the chosen temperature unit and rebuilds the card pages so they show it. The stored
    // strings are the ones settings checks when it opens.
    private RadioGroup.OnCheckedChangeListener tempUnitsCheckedChange = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int id;
            id = group.getCheckedRadioButtonId();
            switch (id) {
                case R.id.degreesRbtn:
                    ProfileStore.setTempUnit(getApplicationContext(), "\u00b0C");
                    fdiPageSetUp();
                    break;
                case R.id.farenheitRbtn:
                    ProfileStore.setTempUnit(getApplicationContext(), "\u00b0F");
                    fdiPageSetUp();
                    break;
            }
        }
    };

    // Same pattern for wind speed: "km/h" or "m/h" is stored, then the pages are rebuilt.
    private RadioGroup.OnCheckedChangeListener windSpeedunitsCheckedChange = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int id;
            id = group.getCheckedRadioButtonId();
            switch (id) {
                case R.id.metricWindSpeedRbtn:
                    ProfileStore.setWindUnit(getApplicationContext(), "km/h");
                    fdiPageSetUp();
                    break;
                case R.id.USWindSpeedRbtn:
                    ProfileStore.setWindUnit(getApplicationContext(), "m/h");
                    fdiPageSetUp();
                    break;
            }
        }
    };

    // Shows the soft keyboard when the attached view gains focus and hides it when focus leaves.
    View.OnFocusChangeListener inputShowKeyboard = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.i(TAG, v.toString() + " has focus: " + hasFocus);
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };

    // radioGroup is shared. switchMapLayers points it at the map-type group and settings at the
    // temperature group, whichever ran last.
    private SegmentedRadioGroup radioGroup = null;
    private SegmentedRadioGroup radioGroup2 = null;

    // Opens the map-type and burned-area popup. On a tablet, a call while popUpWin holds a window
    // only clears the reference and shows nothing. Phones always build and show it. The radio
    // buttons start from the stored map type and burned-area flag.
    public void switchMapLayers(View anchor) {
        if (popUpWin != null && !isPhone) {
            popUpWin = null;
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            SegmentedRadioGroup burnedSumSwitch;
            RadioButton hybridRbtn, normalRbtn, satelliteRbtn;

            //>>>>>>>>>>>>>>>>  POPUP WINDOW  <<<<<<<<<<<<<<<<<<<<
            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.map_layers_switch, null);
            // The popup sizes itself to its content.
            popUpWin = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // With a background drawable and outside touches allowed, a touch outside the popup
            // closes it.
            popUpWin.setBackgroundDrawable(new BitmapDrawable());
            popUpWin.setOutsideTouchable(true);

            if (isPhone) {
                FrameLayout mainLayout = new FrameLayout(this);
                popUpWin.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
            } else {
                // On tablets the popup opens 80 px below the top of the anchor.
                popUpWin.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + 80);
            }
            //>>>>>>>>>> MAP RADIO GROUP <<<<<<<<<-
            radioGroup = (SegmentedRadioGroup) popupView.findViewById(R.id.mapLayersRgp);

            if (radioGroup != null) {
                // A changed choice sets the map type at once and stores it under the name
                // onMapReady reads.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Before the map is ready getGoogleMap returns null, and the choice is
                        // then ignored and not stored.
                        GoogleMap googleMap = mMapUtility.getGoogleMap();
                        if (googleMap != null) {
                            int id;
                            id = group.getCheckedRadioButtonId();
                            switch (id) {
                                case R.id.satelliteRbtn:
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                    ProfileStore.setMapType(getApplicationContext(), "Satellite");
                                    break;
                                case R.id.normalRbtn:
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    ProfileStore.setMapType(getApplicationContext(), "Normal");
                                    break;
                                case R.id.hybridRbtn:
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                    ProfileStore.setMapType(getApplicationContext(), "Hybrid");
                                    break;
                            }
                        }
                    }
                });
            }

            //>>>>>>>>>> BURNED SUM RADIO GROUP <<<<<<<<<
            burnedSumSwitch = (SegmentedRadioGroup) popupView.findViewById(R.id.burnedSumSwitch);
            // The group's first three children are taken as the hybrid, normal and satellite
            // buttons, in that order.
            hybridRbtn = (RadioButton) radioGroup.getChildAt(0);
            normalRbtn = (RadioButton) radioGroup.getChildAt(1);
            satelliteRbtn = (RadioButton) radioGroup.getChildAt(2);
            boolean hybrid = false, normal = false, satellite = false;

            // The stored type is reported each time the popup opens.
            switch (ProfileStore.getMapType(getApplicationContext())) {
                case "Hybrid":
                    GAnalyticsHelper.report(getApplicationContext(), "AfisController", "Map", "Type", "Hybrid");
                    hybrid = true;
                    break;
                case "Normal":
                    GAnalyticsHelper.report(getApplicationContext(), "AfisController", "Map", "Type", "Normal");
                    normal = true;
                    break;
                case "Satellite":
                    GAnalyticsHelper.report(getApplicationContext(), "AfisController", "Map", "Type", "Satellite");
                    satellite = true;
                    break;
            }
            // setChecked on these buttons runs the group listener above, which sets the same type
            // again and stores it.
            hybridRbtn.setChecked(hybrid);
            normalRbtn.setChecked(normal);
            satelliteRbtn.setChecked(satellite);

            // Set up SegmentedRadioGroup burnedSumSwitch Listener
            burnedSumSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int id;
                    // Turning the switch on adds the burned-area tile overlay if there is none or
                    // it is more than 14400000 ms (4 × 60 × 60 × 1000) old, then makes it visible.
                    // Example: switched on again 3 hours after adding, it is reused; after 5 hours
                    // it is replaced.
                    id = group.getCheckedRadioButtonId();
                    switch (id) {
                        case R.id.burnedSumOn:
                            ProfileStore.setBurnedSumEnabled(getApplicationContext(), true);
                            try {
                                // A new provider is created on every switch-on but is only used
                                // when the overlay is added again.
                                wmsTileProvider = TileProviderFactory.getOsgeoWmsTileProvider();
                                Date now = new Date();
                                // Re-add the overlay when it is older than four hours
                                if (tileOverlay == null || now.getTime() > burnedSumUpdated.getTime() + 14400000L) {
                                    // The stale overlay goes before the fresh one is added.
                                    if (tileOverlay != null) {
                                        tileOverlay.remove();
                                    }
                                    tileOverlay = mMapUtility.getGoogleMap().addTileOverlay(new TileOverlayOptions().tileProvider(wmsTileProvider));
                                    burnedSumUpdated = new Date();
                                }
                                // An overlay hidden by the off position is shown again without
                                // being rebuilt.
                                if (!tileOverlay.isVisible()) {
                                    tileOverlay.setVisible(true);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.burnedSumOff:
                            // Off only hides the overlay, so it can return without new tiles
                            // within the age limit.
                            ProfileStore.setBurnedSumEnabled(getApplicationContext(), false);
                            if (tileOverlay != null && tileOverlay.isVisible()) {
                                tileOverlay.setVisible(false);
                            }
                            break;
                    }
                }
            });
            // Checking a button runs the listener above, so the overlay state follows the stored
            // flag whenever the popup opens.
            if (ProfileStore.getBurnedSumEnabled(this)) {
                burnedSumSwitch.check(R.id.burnedSumOn);
            } else {
                burnedSumSwitch.check(R.id.burnedSumOff);
            }
        }
    }

    // Makes the text view open url in a browser when tapped, and returns the same view, or null if
    // given null.
    public View createLink(TextView view, final String url) {
        if (view != null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
                    startActivity(browserIntent);
                }
            });
        }
        return view;
    }

    //>>>>>>>>>>>>>>>>>    SETTINGS SWITCHES     <<<<<<<<<<<<<<<<<
    public void settings(View anchor) {
        // Builds and shows the settings popup when popUpWin is null or on phones. Its size is a
        // fraction of the screen that depends on device and orientation. The unit groups start
        // from the stored profile values.
        if (popUpWin == null || isPhone) {

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            //------------------  POPUP WINDOW  ---------------------------------------------------------
            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.settings_no_alerts, null);
            // The size is set from the fractions below instead of from the content.
            popUpWin = new PopupWindow(popupView);
            Configuration config = getResources().getConfiguration();
            double popup_scale_height, popup_scale_width;
            int phonePopUpHeight;
            int phonePopUpWidth;

            // Example: a tablet in portrait at 1200 × 1920 px gives a 633 px tall, 600 px wide
            // popup.
            if (!isPhone) {
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    popup_scale_height = 0.33;
                    popup_scale_width = 0.5;
                } else {
                    popup_scale_height = 0.38;
                    popup_scale_width = 0.25;
                }
            } else {
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    popup_scale_height = 0.6;
                    popup_scale_width = 0.9;
                } else {
                    popup_scale_height = 0.85;
                    popup_scale_width = 0.5;
                }
            }

            // Truncation toward zero, so 1920 × 0.33 = 633.6 becomes 633.
            phonePopUpHeight = (int) (screenHeight * popup_scale_height);
            phonePopUpWidth = (int) (screenWidth * popup_scale_width);
            popUpWin.setHeight(phonePopUpHeight);
            popUpWin.setWidth(phonePopUpWidth);

            popUpWin.setBackgroundDrawable(new BitmapDrawable());
            popUpWin.setOutsideTouchable(true);
            // Both branches centre the popup. Only the parent view class differs.
            if (isPhone) {
                FrameLayout mainLayout = new FrameLayout(this);
                popUpWin.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
            } else {
                LinearLayout mainLayout = new LinearLayout(this);
                popUpWin.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
            }

            //>>>>>>>>>> TEMP UNIT RADIO GROUP <<<<<<<<<

            radioGroup = (SegmentedRadioGroup) popupView.findViewById(R.id.tempRgp);
            radioGroup2 = (SegmentedRadioGroup) popupView.findViewById(R.id.windSpeedRgp);
            // The listeners are attached before the check calls below, so opening the popup stores
            // the current units again and rebuilds the card pages.
            radioGroup.setOnCheckedChangeListener(tempUnitsCheckedChange);
            radioGroup2.setOnCheckedChangeListener(windSpeedunitsCheckedChange);

            TextView disclaimer = (TextView) popupView.findViewById(R.id.afis_disclaimer_url);
            String url = getString(R.string.disclaimer_url);
            createLink(disclaimer, url);

            // Stays 0 when the stored unit matches neither string, and that 0 is then passed to
            // check.
            int temp_group_id = 0;
            switch (ProfileStore.getTempUnit(this)) {
                case "\u00b0C":
                    temp_group_id = R.id.degreesRbtn;
                    break;
                case "\u00b0F":
                    temp_group_id = R.id.farenheitRbtn;
                    break;
            }
            // This check runs tempUnitsCheckedChange, and the wind check below runs
            // windSpeedunitsCheckedChange.
            radioGroup.check(temp_group_id);
            int wind_group_id = 0;
            switch (ProfileStore.getWindUnit(this)) {
                case "km/h":
                    wind_group_id = R.id.metricWindSpeedRbtn;
                    break;
                case "m/h":
                    wind_group_id = R.id.USWindSpeedRbtn;
                    break;
            }
            radioGroup2.check(wind_group_id);
        }
        // After this line popUpWin no longer points at the window that may be showing, so the next
        // settings call on a tablet passes the null test.
        popUpWin = null;
    }

    // Builds a land-cover popup for the location and stores it in popUpWin, filling its header and
    // text from fireInfo.
    public void displayLandCoverDesc(View anchor, FireInfo fireInfo) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        //------------------  POPUP WINDOW  ---------------------------------------------------------
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.land_cover_description, null);
        // Replaces popUpWin without dismissing the window it pointed at.
        popUpWin = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popUpWin.setBackgroundDrawable(new BitmapDrawable());
        popUpWin.setOutsideTouchable(true);

        TextView landCoverType = (TextView) popupView.findViewById(R.id.landCoverTypeHeader);
        TextView landCoverDesc = (TextView) popupView.findViewById(R.id.landCoverDDescriptionTxt);

        // Both texts come straight from the FireInfo's land-cover getters.
        landCoverType.setText(fireInfo.getLandCoverType());
        landCoverDesc.setText(fireInfo.getLandCoverDescription());
        FrameLayout mainLayout = new FrameLayout(this);
    }

    // Inflates the activity's menu resource and returns true so the menu can be shown.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_afis_controller, menu);
        return true;
    }

    // >>>>>>>>>>>>>>>>> IMAGE  UPLOAD METHODS  <<<<<<<<<<<<<<<<<
    // User image capture

    private void captureImage() {
        // Uses a random int as the image title, which can be negative, such as "-12345.jpg". A
        // MediaStore row is inserted for the camera to write into, and its URI is kept for
        // onActivityResult.
        Random randomGenerator = new Random();
        int randomNumber = randomGenerator.nextInt();
        String fileName = randomNumber + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        // The row is inserted before the camera starts, so mCapturedImageURI holds it when the
        // result comes back.
        mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        // The result arrives in onActivityResult under TAKE_IMAGE.
        startActivityForResult(takePictureIntent, TAKE_IMAGE);

    }

    // Opens a chooser for any image type. The picked URI comes back under BROWSE_IMAGE.
    private void upLoadImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getText(R.string.select_img)), BROWSE_IMAGE);
    }

    // Sizes the popup window relative to the screen
    private void setUpPopUp() {
        // Resizes whatever popUpWin holds, so the window must be created first. Example: a phone
        // in portrait at 1080 × 1920 px gets a 384 px tall, 864 px wide popup.
        Configuration config = getResources().getConfiguration();
        double popup_scale_height;
        double popup_scale_width;
        if (!isPhone) {
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                popup_scale_height = 1 / 9.0;
                popup_scale_width = 1 / 3.0;
            } else {
                popup_scale_height = 1 / 6.0;
                popup_scale_width = 1 / 5.0;
            }
        } else {
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                popup_scale_height = 0.2;
                popup_scale_width = 0.8;
            } else {
                popup_scale_height = 0.33;
                popup_scale_width = 0.33;
            }
        }
        // These sizes replace the WRAP_CONTENT sizes given when the window was created.
        int popUpHeight = (int) (screenHeight * popup_scale_height);
        int popUpWidth = (int) (screenWidth * popup_scale_width);
        popUpWin.setHeight(popUpHeight);
        popUpWin.setWidth(popUpWidth);
        popUpWin.setOutsideTouchable(true);
        popUpWin.setBackgroundDrawable(new BitmapDrawable());
    }

    //**//-> FETCH NEARBY FIRES
    private View.OnClickListener getFiresNearbyClickListener(final FireInfo fireInfo) {
        // Returns a listener for the nearby-fires button. It acts only while a popup is open: it
        // closes that popup and opens a six-button distance chooser, and a tapped button fetches
        // fires for this location.
        Log.i(TAG, "getFiresNearbyClickListener: " + fireInfo.getLocationName());
        return new View.OnClickListener() {
            public void onClick(final View v) {
                //Dismiss location popUp if one is currently displayed
                if (popUpWin != null && fireInfo != null) {
                    // The reference is cleared so the new chooser becomes the only popup popUpWin
                    // tracks.
                    popUpWin.dismiss();
                    popUpWin = null;

                    int[] location = new int[2];
                    //Obtain the location of button on the screen
                    try {
                        // If the button's screen position cannot be read, the zeroed array is
                        // used, which affects only the tablet placement.
                        v.getLocationOnScreen(location);
                    } catch (NullPointerException | IllegalStateException e) {
                        e.printStackTrace();
                    }

                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);

                    final View popupView;
                    // Phones and tablets use different chooser layouts. Both must contain
                    // refPlaceName and button1 to button6.
                    if (isPhone)
                        popupView = layoutInflater.inflate(R.layout.nearby_fires_phone, null);
                    else
                        popupView = layoutInflater.inflate(R.layout.nearbyfires, null);

                    TextView refLocationName = (TextView) popupView.findViewById(R.id.refPlaceName);
                    refLocationName.setText(fireInfo.getLocationName());

                    // The chooser wraps its content. setUpPopUp is not applied here.
                    popUpWin = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    popUpWin.setOutsideTouchable(true);

                    if (isPhone) {
                        FrameLayout mainLayout = new FrameLayout(AfisController.this);
                        popUpWin.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
                    } else {
                        popUpWin.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + 80);
                    }

                    // Each button's label supplies its distance, so the layout decides which
                    // distances are offered.
                    int[] fireCategories = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
                    for (int fireCategoryId : fireCategories) {
                        final Button fireDistanceButton = (Button) popupView.findViewById(fireCategoryId);
                        fireDistanceButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                String distance_text = "" + fireDistanceButton.getText();
                                // The distance is the number before the first space. "50 km" gives
                                // 50. A label without a space makes indexOf return -1, so
                                // subSequence throws.
                                int distance = Integer.parseInt("" + distance_text.subSequence(0, distance_text.indexOf(" ")));
                                getNearbyFires(fireInfo, distance);

                                // The chooser closes right after the fetch starts. Results arrive
                                // later through getNearbyFires' callbacks.
                                popUpWin.dismiss();
                                popUpWin = null;

                            } //end onClick
                        });
                    }
                }
            } //end onClick
        }; //end new View.OnClickListener()
    }

    // Shows a centred popup for a tapped location. Current and saved locations show their name,
    // and a pin shows a save button that opens promptAreaName. Every type gets the nearby-fires
    // button.
    private void showLocationPopUp(final FireInfo touchedLocation) {
        if (touchedLocation != null) {
            LayoutInflater layoutInflater;
            View popupView;
            LinearLayout mainLayout = new LinearLayout(this);
            //------------------  POPUP WINDOW  ----------------------------------------------------------------------
            layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);

            // Stays 0 for any type other than the three listed.
            int pop_up_layout=0;
            switch (touchedLocation.getType()) {
                case Constants.TYPE_CURRENT_LOCATION:
                    pop_up_layout = R.layout.marker_saved_control;
                    break;
                case Constants.TYPE_SAVED_LOCATION:
                    pop_up_layout = R.layout.marker_saved_control;
                    break;
                case Constants.TYPE_PIN_LOCATION:
                    pop_up_layout = R.layout.marker_controls;
                    break;
            }
            // The chosen layout must contain nearByFires, and the saved layout also location_Name.
            popupView = layoutInflater.inflate(pop_up_layout, null);
            popUpWin = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // Sizes the new window as a fraction of the screen, overriding WRAP_CONTENT.
            setUpPopUp();
            // The second switch on type wires the parts that differ between the two layouts.
            switch (touchedLocation.getType()) {
                case Constants.TYPE_CURRENT_LOCATION:
                    TextView locationName = (TextView) popupView.findViewById(R.id.location_Name);
                    locationName.setText(touchedLocation.getLocationName());
                    break;
                case Constants.TYPE_SAVED_LOCATION:
                    locationName = (TextView) popupView.findViewById(R.id.location_Name);
                    locationName.setText(touchedLocation.getLocationName());
                    break;
                case Constants.TYPE_PIN_LOCATION:
                    Button saveLocation = (Button) popupView.findViewById(R.id.saveLocation);
                    saveLocation.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            promptAreaName(touchedLocation);
                        }
                    });
                    break;
            }
            // The listener is built now but reads popUpWin only when tapped, so it finds whichever
            // popup is open then.
            Button getNearByFires = (Button) popupView.findViewById(R.id.nearByFires);
            View.OnClickListener fires_listener = getFiresNearbyClickListener(touchedLocation);
            getNearByFires.setOnClickListener(fires_listener);

            // The popup is shown only after all its views are wired.
            popUpWin.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        }
    }

    // Asks the input method to show the keyboard for the view.
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    // Hides the keyboard using the view's window token.
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Closes any open popup and shows a focusable name popup prefilled with the default saved-pin
    // name. An empty name shows a red message and keeps the popup open. Otherwise the pin is
    // renamed and turned into a saved location, and the markers and list are redrawn.
    private void promptAreaName(final FireInfo fireInfo) {
        LayoutInflater layoutInflater;
        View popupView;
        LinearLayout mainLayout = new LinearLayout(this);
        //------------------  POPUP WINDOW  ---------------------------------------------------------
        layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);

        popupView = layoutInflater.inflate(R.layout.location_name, null);

        // The location popup holding the save button is closed before its reference is replaced.
        if (popUpWin != null) {
            popUpWin.dismiss();
        }
        popUpWin = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // setUpPopUp resizes the window just assigned to popUpWin.
        setUpPopUp();
        // The window must be focusable for the text field to receive typed input.
        popUpWin.setFocusable(true);

        locationNameEditText = (EditText) popupView.findViewById(R.id.addLocation_Name);
        locationNameEditText.setText(getString(R.string.pin_location_name_saved));
        showSoftKeyboard(locationNameEditText);
        locationNameEditText.requestFocus();

        addLocationButton = (Button) popupView.findViewById(R.id.addLocationBtn);
        addLocationButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                GAnalyticsHelper.report(getApplicationContext(), "AfisController", "UserFire", "Location", "Add");
                locationNameEditText.clearFocus();
                String loc_name = locationNameEditText.getText().toString();
                // An empty name leaves the pin as it is.
                if (loc_name.isEmpty()) {
                    showNotification(getResources().getText(R.string.name_loc).toString(), Color.RED, 3000);
                } else {
                    // The pin's marker goes now, and drawFireInfoList draws the location again in
                    // its new list.
                    mMapUtility.clearMarkerList(Constants.PIN_MARKER_LIST);
                    fireInfo.setLocationName(loc_name);
                    FireInfoStore.setPinLocation(fireInfo);
                    // The name is set on the pin before it becomes a saved location, so the saved
                    // entry keeps it.
                    FireInfoStore.setPinToSaved(getApplicationContext());
                    drawFireInfoList();
                    popUpWin.dismiss();
                    popUpWin = null;
                    setLocationsList();
                }
            }
        });
        // The field is focused before the window is shown, so typing can start at once.
        popUpWin.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        locationNameEditText.findFocus();
    }

    // Links a pager to the indicator row and the map. Selecting page n highlights indicator n and
    // centres the map on the store's location at combined index n.
    private void setOnPageChangeListener(ViewPager vPager) {
        //** Sets the indicator to be in focus when the FDI card slides across the screen **//
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Sets the indicator of the location in the pager to be highlighted when it is selected **//
                btnAction(position);

                // Assumes page order equals the store's combined order, as both adapters and
                // sizeForAll use.
                FireInfo fireInfo = FireInfoStore.getFireInfoForAll(position);

                // Centring happens on every page change, on phones and tablets alike.
                mMapUtility.setCenter(fireInfo.getLatLng());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // Indicator buttons carry their index as their id, so the button whose id equals action
    // becomes white and 12 px wide, and every other one grey and 7 px wide.
    private void btnAction(int action) {
        for (int count = 0; count < page_indicator_layout.getChildCount(); count++) {
            Button btn_x = (Button) page_indicator_layout.getChildAt(count);
            int btn_id = btn_x.getId();

            // Both tests compare against the same id, so each button takes exactly one of the two
            // styles.
            if (btn_id == action) {
                btn_x.setBackgroundColor(Color.WHITE);
                btn_x.setWidth(12);
                btn_x.setHeight(7);
            }
            if (btn_id != action) {
                btn_x.setBackgroundColor(Color.GRAY);
                btn_x.setWidth(7);
                btn_x.setHeight(7);

            }
        }
    }

    //**//>>>>>>>>>>>>>>>>>>>> Current page indicator <<<<<<<<<<<<<<<<<<<<<<<<<<<
    private void setCurrentPageIndicator(LinearLayout pageIndicatorLayout) {

        // Rebuilds the indicator row with one button per location from sizeForAll. Button 0 starts
        // white and 12 px wide, the rest grey and 7 px wide, each with a 20 px left margin. A null
        // row is ignored.
        if (pageIndicatorLayout != null) {
            pageIndicatorLayout.removeAllViews();
            for (int i = 0; i < FireInfoStore.sizeForAll(); i++) {

                final Button btn = new Button(this);
                // The id equals the page index, which btnAction matches against the selected
                // position.
                btn.setId(i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                //**Sets Current Page Indicator when the page is opened.**//
                if (i == 0) {
                    btn.setBackgroundColor(Color.WHITE);
                    lp.setMargins(20, 0, 0, 0);
                    // setButton takes height then width, so this is 7 px tall and 12 px wide.
                    setButton(btn, "", 7, 12);
                }

                if (i > 0) {
                    btn.setBackgroundColor(Color.GRAY);
                    lp.setMargins(20, 0, 0, 0);
                    setButton(btn, "", 7, 7);
                }

                btn.setLayoutParams(lp);
                pageIndicatorLayout.addView(btn);
            }
        }
    }

    // Parameters are height then width, the reverse of the order the setters are called in.
    private void setButton(Button btn, String text, int h, int w) {
        btn.setWidth(w);
        btn.setHeight(h);
        btn.setText(text);

    }

    // Rebuilds the card pager. The previous adapter is notified of a change, then a new adapter
    // with a remove-pin handler is attached and the indicator row and page listener are set again.
    // Callers use it whenever the store, units or current-location switch change.
    private void fdiPageSetUp() {
        /** Set up of the FDI Card **/
        if (fragmentPagerAdapter != null) {
            // The old adapter is notified before being replaced, while it is still attached to the
            // pager.
            fragmentPagerAdapter.notifyDataSetChanged();
        }
        // Each rebuild creates a new adapter, so the pager starts again from its first page.
        fragmentPagerAdapter = new FdiFragmentAdapter(getSupportFragmentManager(), orientation, isPhone, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remove handler clears the pin marker at once, removes the pin from the store
                // and rebuilds the pages.
                mMapUtility.clearMarkerList(Constants.PIN_MARKER_LIST);
                removeLocation(FireInfoStore.getPinLocation());
                fdiPageSetUp();

            }
        });

        // Both views are looked up again on every call.
        mPager = (ViewPager) findViewById(R.id.fireInfoFragment_container);
        mPager.setAdapter(fragmentPagerAdapter);
        page_indicator_layout = (LinearLayout) findViewById(R.id.pageIndicatorChild);
        // page_indicator_layout now points back at the FDI row, so btnAction works on these cards.
        setCurrentPageIndicator(page_indicator_layout);
        setOnPageChangeListener(mPager);
    }

    // True only when an active network exists and reports itself connected.
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //** Updates the latest list of favourites when called. **//
    private void setLocationsList() {
        // Phones only. The switch is set from the stored preference, then the list is rebuilt and
        // the switch listener attached. A null stored preference leaves the switch as the layout
        // set it.
        if (isPhone) {
            SegmentedRadioGroup currentLocationSwitch = (SegmentedRadioGroup) findViewById(R.id.currentLocationSwitch);

            // A Boolean, so null means the preference was never stored.
            Boolean currentLocationEnabled = ProfileStore.getCurrentLocationSwitch(this);
            // Without a stored value no button is checked here.
            if (currentLocationEnabled != null) {
                if (currentLocationEnabled) {
                    currentLocationSwitch.check(R.id.currentLocationOn);
                } else {
                    currentLocationSwitch.check(R.id.currentLocationOff);
                }
            }
            // The list reads the store as it is now.
            setLocationsListMap();
            currentLocationSwitch.setOnCheckedChangeListener(currentLocationCheckedChange);
        }
    }

    // Either position first removes the current location. On builds a new location store, rebuilds
    // the pages and stores true. Off rebuilds the pages and list and stores false.
    private RadioGroup.OnCheckedChangeListener currentLocationCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int id;
            id = group.getCheckedRadioButtonId();
            // Removal runs before the switch is read, so turning it on still drops the old current
            // location before a new fix arrives.
            removeLocation(FireInfoStore.getCurrentLocation());
            switch (id) {
                // The new location store adds the current location back through addLocation once a
                // fix arrives.
                case R.id.currentLocationOn:
                    setUpCurrentLocation();
                    fdiPageSetUp();
                    ProfileStore.setCurrentLocationSwitch(getApplicationContext(),true);
                    break;
                // The list is refreshed here so the current-location row disappears at once.
                case R.id.currentLocationOff:
                    fdiPageSetUp();
                    setLocationsListMap();
                    ProfileStore.setCurrentLocationSwitch(getApplicationContext(),false);
                    break;
            }
        }
    };

    // Builds the phone locations list from FireInfoStore.getBasicHashMap. Each row map uses the
    // three keys below, bound to the row's views in the same order.
    private void setLocationsListMap() {
        locationListView = (ListView) findViewById(R.id.chosenLocations);
        // These names are the map keys the store must use, passed to getBasicHashMap and to the
        // adapter.
        String[] from = {"locationInstance", "latlon", "remove"};
        // locations_row must contain locationInstance, latlon and remove, the targets for the
        // three keys.
        locationListAdapter = new LocationListAdapter(this, FireInfoStore.getBasicHashMap(from[0], from[1], from[2]),
                R.layout.locations_row, from, new int[]{R.id.locationInstance, R.id.latlon, R.id.remove});
        locationListView.setAdapter(locationListAdapter);
    }

    // Fills rows through SimpleAdapter and adds a delete button with a confirm dialog. The row
    // showing the current-location name gets no visible delete button.
    public class LocationListAdapter extends SimpleAdapter {

        /**
         * The same list the adapter displays, kept so the delete dialog can remove a row from it.
         */
        ArrayList<HashMap<String, String>> list;

        public LocationListAdapter(Context context, ArrayList<HashMap<String, String>> data,
                                   int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            list = data;
        }

        /**
         * Built on every call, so each row shown gets its own dialog builder and delete listener
         * bound to its position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The row's text views are already bound when the delete button is configured.
            View row = super.getView(position, convertView, parent);
            final AlertDialog.Builder builder = new AlertDialog.Builder(AfisController.this);
            final ImageButton delete = (ImageButton) row.findViewById(R.id.removeLocation);
            TextView rowname = ((TextView) row.findViewById(R.id.locationInstance));
            String text = rowname.getText().toString();
            // Hiding depends on the shown name equalling the curr_loc string, not on the
            // location's type.
            if (text.equals(getResources().getText(R.string.curr_loc).toString())) {
                delete.setVisibility(View.INVISIBLE);
            }

            // The row position is used as the store's combined index without the pin, the order of
            // FireInfoStore.getBasicHashMap.
            builder.setMessage("Delete " + FireInfoStore.getFireInfoForAll(position, true).getLocationName() + "?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The store entry is removed first, then the adapter row at delPos,
                            // which the delete button set to this position.
                            removeLocation(FireInfoStore.getFireInfoForAll(position, true));
                            list.remove(delPos);
                            // setLocationsList replaces this adapter with a new one built from the
                            // store.
                            setLocationsList();

                            mPager = (ViewPager) findViewById(R.id.fireInfoFragment_container);
                            page_indicator_layout = (LinearLayout) findViewById(R.id.pageIndicatorChild);
                            // Indicators and the page listener are rebuilt for the FDI row, since
                            // removing a location also changes the card count.
                            setCurrentPageIndicator(page_indicator_layout);
                            setOnPageChangeListener(mPager);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // The dialog opens only from the button, and delPos records which row asked for it.
            delete.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // position is never negative, so the dialog always opens.
                    delPos = position;
                    final AlertDialog alert;
                    if (delPos != -1) {
                        alert = builder.create();
                        alert.show();
                    }
                }
            });
            return row;
        }
    }
}
