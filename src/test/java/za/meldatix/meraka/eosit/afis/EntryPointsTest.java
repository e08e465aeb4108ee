/*
 * Starts the app, its layers screen, its upload service and its lookups under Robolectric, and
 * checks what each leaves behind: the crash and analytics setup, places kept across pause, restart
 * and recreation, markers redrawn after a connectivity broadcast, posted notifications, and
 * geocoder and fire-service answers. A shadow geocoder answers from a static list or throws, and
 * setUp resets it and the app's stores before each test.
 */
package za.meldatix.meraka.eosit.afis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.meldatix.meraka.eosit.afis.AppDriver.*;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Switch;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import za.meldatix.meraka.eosit.afis.activities.AfisController;
import za.meldatix.meraka.eosit.afis.activities.LayersActivity;
import za.meldatix.meraka.eosit.afis.application.AFISApplication;
import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.models.Notification;
import za.meldatix.meraka.eosit.afis.network.GetReverseGeoName;
import za.meldatix.meraka.eosit.afis.services.PhotoUploadService;
import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;
import za.meldatix.meraka.eosit.afis.utilities.DoGet;
import za.meldatix.meraka.eosit.afis.utilities.ReverseGeoCoder;

/** The application, the places kept between starts, and the other entry points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EntryPointsTest.DeviceGeocoder.class)
public class EntryPointsTest {

    /** The device's geocoder: the addresses it knows, or no service at all. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Every Geocoder instance returns this same list object, whatever point or maxResults is
         * asked; setUp replaces it so no test sees another's addresses.
         */
        static List<Address> addresses = new ArrayList<>();
        /**
         * When true, every lookup throws IOException, as a device without a geocoder service
         * would.
         */
        static boolean serviceDown;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (serviceDown) {
                throw new IOException("no geocoder service");
            }
            return addresses;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Waits out requests an earlier test left running before the stores are emptied, so none
        // of them writes into this test.
        freshDevice();
        DeviceGeocoder.addresses = new ArrayList<>();
        DeviceGeocoder.serviceDown = false;
    }

    @Test
    public void theApplicationSetsUpAnalyticsAndCrashReporting() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric has already created the manifest's application class and run its onCreate,
        // so the setup checked below is in place.
        assertTrue(app instanceof AFISApplication.AppCrashReporting);

        boolean tracker = false;
        // The tracker is only visible through the log; |= keeps the result true once any line
        // matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            tracker |= item.msg.equals("tracker UA-00000000-1");
        }
        assertTrue(tracker);
        assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().mode());
        assertEquals(R.string.crash_toast_text, ACRA.getConfig().resToastText());
        assertEquals(R.string.crash_dialog_text, ACRA.getConfig().resDialogText());
        // ACRA installs its reporter as the default handler, so an uncaught crash in any thread
        // reaches it.
        assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
    }

    private static FireInfo place(String name, LatLng at) {
        FireInfo place = new FireInfo(at, name);
        // Marked as a saved location, the type the backup read must keep.
        place.setType(Constants.TYPE_SAVED_LOCATION);
        return place;
    }

    @Test
    public void placesAreWrittenOnPauseAndReadOnTheNextStart() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<AfisController> first = Robolectric.buildActivity(AfisController.class).setup();
        // Added after setup, so only the write on pause can have put it on disk.
        FireInfoStore.getFireLocations().add(place("Farm", SKUKUZA));
        first.pause().stop().destroy();
        FireInfoStore.getFireLocations().clear();

        Activity next = Robolectric.buildActivity(AfisController.class).setup().get();
        assertEquals("Farm", FireInfoStore.getFireLocationAt(0).getLocationName());
        assertNotNull(markerAt(next, SKUKUZA));

        // a write cut short leaves the main file empty; the plain backup still holds the places
        FireInfoStore.FireInfoFileHandler.clearFile("FireInfoList", app);
        FireInfoStore.getFireLocations().clear();
        // This third start has only the backup to read from, and must restore the type as well as
        // the name.
        Robolectric.buildActivity(AfisController.class).setup();
        assertEquals("Farm", FireInfoStore.getFireLocationAt(0).getLocationName());
        assertEquals(Constants.TYPE_SAVED_LOCATION, FireInfoStore.getFireLocationAt(0).getType());
    }

    @Test
    public void placesSurviveARecreation() {
        setFix(PRETORIA);
        ActivityController<AfisController> controller = Robolectric.buildActivity(AfisController.class).setup();
        settle(() -> loaded(FireInfoStore.getCurrentLocation()));
        FireInfoStore.getFireLocations().add(place("Farm", SKUKUZA));

        // recreate destroys and rebuilds the activity as a configuration change does; the static
        // store is kept.
        controller.recreate();
        settle(() -> loaded(FireInfoStore.getCurrentLocation()));
        assertEquals("Farm", FireInfoStore.getFireLocationAt(0).getLocationName());
        // The rebuilt activity is a new instance, so the marker must be drawn again on its own
        // map.
        assertNotNull(markerAt(controller.get(), PRETORIA));
    }

    @Test
    public void whenTheNetworkComesBackPlacesAreRedrawnAndTheLocationAskedAgain() {
        Activity activity = startAt(PRETORIA);
        FireInfoStore.getFireLocations().add(place("Farm", CAPE_TOWN));
        // The fix moves after start, so only a new location request can bring SKUKUZA in.
        setFix(SKUKUZA);

        // The broadcast the system sends when connectivity changes, here standing for the network
        // coming back.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both the moved position and its finished forecast are awaited; the latitude alone could
        // match before the forecast request ends.
        settle(() -> FireInfoStore.getCurrentLocation().getLatitude() == SKUKUZA.latitude
                && loaded(FireInfoStore.getCurrentLocation()));
        assertNotNull(markerAt(activity, CAPE_TOWN));
        assertNotNull(markerAt(activity, SKUKUZA));
    }

    @Test
    public void theLayersScreenShowsAndKeepsTheChoice() {
        // Layer 0 and a set burned-area flag come in as extras; layer 0 shows as the satellite
        // switch on and normal off.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LayersActivity.class)
                .putExtra("burnedSumB", Boolean.TRUE).putExtra("layer", 0);
        ActivityController<LayersActivity> controller = Robolectric.buildActivity(LayersActivity.class, intent).setup();
        Activity layers = controller.get();
        assertTrue(((Switch) layers.findViewById(R.id.burnedSumSwitch)).isChecked());
        assertTrue(((Switch) layers.findViewById(R.id.satelliteRbtn)).isChecked());
        assertFalse(((Switch) layers.findViewById(R.id.normalRbtn)).isChecked());

        // the user flips the switches
        layers.findViewById(R.id.satelliteRbtn).performClick();
        // The last choice, hybrid, is what the saved state records, as layer 2.
        layers.findViewById(R.id.hybridRbtn).performClick();
        layers.findViewById(R.id.burnedSumSwitch).performClick();
        Bundle state = new Bundle();
        // The choice survives through onSaveInstanceState, under the same keys as the intent
        // extras.
        controller.saveInstanceState(state);
        assertEquals(2, state.getInt("layer"));
        assertEquals(Boolean.FALSE, state.getSerializable("burnedSumB"));
        assertTrue(layers.onCreateOptionsMenu(new RoboMenu(layers)));
    }

    @Test
    public void theUploadServicePostsItsNotification() {
        Context app = RuntimeEnvironment.getApplication();
        // Notification 7 is the one handed to the service; its intent carries the extra "first".
        Notification notification = new Notification(app, 7, R.string.img_upload, R.string.img_upload_success,
                R.drawable.fire_report_tabbar, new Intent(app, AfisController.class).putExtra("photo", "first"));
        // a second notification for the same screen, with its own extras
        new Notification(app, 8, R.string.img_upload, R.string.img_upload_success,
                R.drawable.fire_report_tabbar, new Intent(app, AfisController.class).putExtra("photo", "second"));
        // handleIntent runs the service's work on the test thread, so the notification is posted
        // when it returns.
        Robolectric.buildIntentService(PhotoUploadService.class,
                new Intent(app, PhotoUploadService.class).putExtra("notification", notification)).handleIntent();

        android.app.Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Uploading your photo…", posted.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("Photo shared, thank you", posted.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals(R.drawable.fire_report_tabbar, posted.getSmallIcon().getResId());
        // Notification 8 was built after 7 for the same activity, yet 7's content intent must
        // still carry "first".
        assertEquals("first", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("photo"));
    }

    private static String geocode(LatLng at) {
        // The callbacks may run off the test thread, so the outcome goes through an
        // AtomicReference.
        AtomicReference<String> outcome = new AtomicReference<>();
        ReverseGeoCoder geocoder = new ReverseGeoCoder(RuntimeEnvironment.getApplication());
        geocoder.getGeocodeAddress(at, () -> {
            outcome.set("found " + geocoder.getAddress());
            return true;
        }, () -> {
            outcome.set("not found");
            return true;
        });
        // Pumps the main looper until either callback has run.
        settle(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void theGeocoderNamesAPointOrSaysItCannot() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Church Square");
        address.setLocality("Pretoria");
        DeviceGeocoder.addresses.add(address);
        // The address line and the locality come back joined by a space.
        assertEquals("found Church Square Pretoria", geocode(PRETORIA));

        DeviceGeocoder.addresses.clear();
        // An empty list from the device geocoder counts as not found.
        assertEquals("not found", geocode(KAROO));

        // without a geocoder service the web lookup is tried, and its "-1" for no answer is a failure
        DeviceGeocoder.serviceDown = true;
        assertEquals("not found", geocode(PRETORIA));
        // Pretoria fails as well as the Karoo once only the web lookup is left.
        assertEquals("not found", geocode(KAROO));
    }

    private static String nameLookup(FireInfo fireInfo) {
        AtomicReference<String> outcome = new AtomicReference<>();
        GetReverseGeoName task = new GetReverseGeoName(fireInfo, RuntimeEnvironment.getApplication());
        // compareAndSet keeps only the first outcome, so a later callback cannot replace it; the
        // third callback is left null.
        task.setCallbacks(() -> outcome.compareAndSet(null, "success"), () -> outcome.compareAndSet(null, "fail"), null);
        // execute returns at once; settle pumps the main looper until a callback records an
        // outcome.
        task.execute();
        settle(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void lookupsGoToTheFireServiceWithThePointsParameters() throws Exception {
        FireInfo pretoria = place("Pretoria", PRETORIA);
        // The place is put in the store before its lookup, and a success stamps its last-updated
        // time.
        FireInfoStore.getFireLocations().add(pretoria);
        assertEquals("success", nameLookup(pretoria));
        assertNotNull(pretoria.getLastUpdated());
        // The fire service has no data for the Karoo, so its lookup fails.
        assertEquals("fail", nameLookup(place("Karoo", KAROO)));

        ArrayList<org.apache.http.NameValuePair> params = new ArrayList<>();
        params.add(new org.apache.http.message.BasicNameValuePair("lat", "" + SKUKUZA.latitude));
        params.add(new org.apache.http.message.BasicNameValuePair("lon", "" + SKUKUZA.longitude));
        // get() blocks the test thread until the request's background work returns the response
        // body.
        String answer = new DoGet(1, "http://fire-service.example/mobileFireReport/", params).execute().get();
        assertTrue(answer, answer.startsWith("{\"FDI\":") && answer.contains("\"class\":\"Savanna\""));
    }

    @Test
    public void theAddLocationsPagesAreTheMapAndTheList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        // The pager needs an id of its own, because fragment pages are added to their container by
        // its id.
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        pager.setAdapter(new AddLocationsAdapter(host.getSupportFragmentManager()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getAdapter().getCount());
        View map = null, list = null;
        // Pages are told apart by kind: the map is a MapView itself, and the list holds a
        // locationInstance view.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            map = page instanceof MapView ? page : map;
            list = page.findViewById(R.id.locationInstance) != null ? page : list;
        }
        assertNotNull(map);
        assertNotNull(list);
    }
}
