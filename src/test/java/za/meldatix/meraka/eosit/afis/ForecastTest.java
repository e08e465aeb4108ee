/*
 * Drives the running app through Robolectric to check what each place's fetched fire data becomes
 * on screen. It covers the marker colour on the map, the phone's list of forecast days, the
 * tablet's table and the history page, as well as the notices shown when the service fails or
 * answers badly. Each test starts from a fresh device, launches the main activity at a fixed
 * coordinate, and then reads FireInfoStore for the loaded record and the views for the rendered
 * text. FireInfoStore is static shared state, so the test that stops the fire service brings it
 * back in a finally block for the tests that follow.
 */
package za.meldatix.meraka.eosit.afis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.meldatix.meraka.eosit.afis.AppDriver.*;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import fireservice.FireService;
import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;
import za.meldatix.meraka.eosit.afis.utilities.ComputationUtility;

/** Forecasts, FDI and history pages and nearby fires, against the fire service stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForecastTest {
    /**
     * Expected colour for Pretoria's FDI of 69, used both for the marker and for the FDI text in
     * today's row. It is built with Color.rgb so it compares equal to the packed int the views
     * return.
     */
    private static final int ORANGE = Color.rgb(0xff, 0xa5, 0x00);

    @Before
    public void setUp() throws Exception {
        // The stores read below are static, so anything left by an earlier test would change the
        // counts and names asserted here.
        freshDevice();
    }

    @Test
    public void theCurrentLocationGetsItsForecastOnMarkerAndPage() {
        Activity activity = startAt(PRETORIA);

        FireInfo here = FireInfoStore.getCurrentLocation();
        assertEquals("Current Location", here.getLocationName());
        assertEquals(ORANGE, colour(markerAt(activity, PRETORIA)));
        // Compares latitudes with ==, so it counts only markers placed at exactly PRETORIA's
        // latitude; a count of one means the current location is drawn once.
        assertEquals(1, map(activity).getMap().getMarkers().stream().filter(m -> m.getPosition().latitude == PRETORIA.latitude).count());

        // Tab index 1 leads to the forecast pages; the null lookup shows that no main-page
        // fragment is shown on the phone, so the page is read from the fragment container instead.
        selectTab(activity, 1);
        assertNull(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fireInfoFragmentMainPage));
        View page = page(activity, R.id.fireInfoFragment_container, R.id.locationName, "Current Location");
        ListView days = (ListView) page.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, days.getVisibility());
        // Five rows, one per forecast day, with row 0 being today. getView is given a null
        // convertView, so the adapter builds a fresh row to read.
        assertEquals(5, days.getAdapter().getCount());
        View today = days.getAdapter().getView(0, null, days);
        assertEquals("69", text(today, R.id.FDIValue));
        assertEquals(ORANGE, ((TextView) today.findViewById(R.id.FDIValue)).getCurrentTextColor());
        assertEquals("30 °C", text(today, R.id.tempValue));
        assertEquals("20 %", text(today, R.id.humidityValue));
        assertEquals("20 km/h", text(today, R.id.windSpeed));
        // Curing is read from the page rather than from a day row, as it is shown once per place.
        assertEquals("100%", text(page, R.id.curingValue));
    }

    /**
     * xlarge-land makes Robolectric load the large-screen landscape resources, where the page
     * shows a table instead of the day list.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletPageHoldsTheTableAndTheLandFacts() {
        Activity activity = startAt(PRETORIA);

        View page = page(activity, R.id.fireInfoFragment_container, R.id.tableHeader, "Current Location");
        assertEquals("69", text(page, R.id.fdiTxtView1));
        // The table writes the temperature with no space before the unit, unlike the phone row's
        // "30 °C". The cells ending in 1 and 5 hold the first and last days' FDI, 69 and 80.
        assertEquals("30°C", text(page, R.id.tempTxtView1));
        assertEquals("80", text(page, R.id.fdiTxtView5));
        assertEquals("Grassland", text(page, R.id.lanCoverType));
        assertEquals("3.0 per decade", text(page, R.id.fireFrequencyValue));
        assertEquals("100%", text(page, R.id.curingValue));
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void aTabletPlaceThatNeverBurntShowsNoBurns() {
        // Cape Town's record has no burns, so the fire frequency shows the fallback text, and its
        // curing differs from Pretoria's.
        Activity activity = startAt(CAPE_TOWN);

        View page = page(activity, R.id.fireInfoFragment_container, R.id.tableHeader, "Current Location");
        assertEquals("None since 2000", text(page, R.id.fireFrequencyValue));
        assertEquals("75%", text(page, R.id.curingValue));
    }

    @Test
    public void theHistoryPageTellsWhenThePlaceLastBurnt() {
        Activity activity = startAt(PRETORIA);

        selectTab(activity, 3);
        View page = page(activity, R.id.historyFragment_container, R.id.placeNameHistory, "Current Location");
        // The expected text depends on the run date: whole days from the fixed last-burnt date to
        // today go through the same formatting helper the app uses. For example, 10 days later it
        // expects getStringForDifference(10) followed by " ago".
        long days = ChronoUnit.DAYS.between(LocalDate.parse("2025-09-02"), LocalDate.now());
        assertEquals(ComputationUtility.getStringForDifference((int) days) + " ago", text(page, R.id.lastBurntValue));
        assertEquals(View.VISIBLE, page.findViewById(R.id.lastBurntValue).getVisibility());
        assertEquals("3.0 per decade", text(page, R.id.fireFreqValue));
        assertEquals("100%", text(page, R.id.curingValue));
        assertEquals("Grassland", text(page, R.id.landCoverValue));
        assertEquals("Natural grassland that cures in the dry winter", text(page, R.id.landCoverDescription));
    }

    @Test
    public void aPointWithoutDataSaysSo() {
        Activity activity = startAt(KAROO);

        // Karoo has no data, so the parse status is PARSE_NO_DATA, the notice names the place, and
        // the marker turns red, just as it does for errors.
        assertEquals(Constants.PARSE_NO_DATA, FireInfoStore.getCurrentLocation().getStatusParse());
        assertEquals("No forecast data for Current Location", notice(activity));
        assertEquals(Color.RED, colour(markerAt(activity, KAROO)));
    }

    @Test
    public void withoutAnAnswerTheMarkerShowsTheServerError() throws Exception {
        // With the service stopped every request fails. The finally block brings the service back
        // even if an assertion throws, so later tests still have a server.
        FireService.stop();
        try {
            Activity activity = startAt(SKUKUZA);

            // Two statuses are kept: getStatus for the request and getStatusParse for the parse. A
            // failed request leaves the parse status at PARSE_SERVER_DOWN.
            assertEquals(Constants.GET_REQUEST_STATUS_FAIL, FireInfoStore.getCurrentLocation().getStatus());
            assertEquals(Constants.PARSE_SERVER_DOWN, FireInfoStore.getCurrentLocation().getStatusParse());
            assertEquals(Color.RED, colour(markerAt(activity, SKUKUZA)));
            assertEquals("Error fetching data from server", notice(activity));
        } finally {
            FireService.ensureRunning();
        }
    }

    @Test
    public void aShortAnswerShowsAsAFailedFetch() throws Exception {
        // While answers come back short, a truncated response counts as a failed fetch, not as a
        // parse error.
        withShortAnswers(() -> {
            Activity activity = startAt(SKUKUZA);
            FireInfo here = FireInfoStore.getCurrentLocation();
            // The fires request ends separately from the forecast request, so the test waits for
            // its status to reach FAIL before it checks the rest.
            settle(() -> here.getStatusFires() == Constants.GET_REQUEST_STATUS_FAIL);

            assertEquals(Constants.GET_REQUEST_STATUS_FAIL, here.getStatus());
            assertEquals(Constants.PARSE_SERVER_DOWN, here.getStatusParse());
            assertEquals(Color.RED, colour(markerAt(activity, SKUKUZA)));
        });
    }

    @Test
    public void aForecastWithAnEmptyValueIsAParseErrorAskedForOnceMore() {
        // Durban's forecast holds an empty value, which the parser marks as PARSE_ERROR.
        Activity activity = startAt(DURBAN);
        FireInfo here = FireInfoStore.getCurrentLocation();

        assertEquals(Constants.PARSE_ERROR, here.getStatusParse());
        assertEquals(Color.RED, colour(markerAt(activity, DURBAN)));
        // the one fresh request has ended, and no other follows it
        settleRequests();
        // One more second of main-looper time lets any delayed retry fire. The request status must
        // still be FAIL afterwards, which shows that no later request replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Constants.GET_REQUEST_STATUS_FAIL, here.getStatus());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void storedPlacesGetTheirPagesRefreshed() {
        // The saved place is written to storage and then cleared from memory, so the activity
        // started next can only get it back by reading the saved list.
        FireInfo skukuza = new FireInfo(SKUKUZA, "Skukuza");
        skukuza.setType(Constants.TYPE_SAVED_LOCATION);
        FireInfoStore.getFireLocations().add(skukuza);
        FireInfoStore.save(RuntimeEnvironment.getApplication());
        FireInfoStore.getFireLocations().clear();

        // startAt(null) gives no device location, so the stored place is the only one; the wait
        // ends once it is read back and its data has loaded.
        Activity activity = startAt(null);
        settle(() -> FireInfoStore.getFireLocations().size() == 1 && loaded(FireInfoStore.getFireLocationAt(0)));

        View page = page(activity, R.id.fireInfoFragment_container, R.id.tableHeader, "Skukuza");
        assertEquals(View.VISIBLE, page.findViewById(R.id.tableLayout1).getVisibility());
        // Once data has loaded, the table is shown and the loading overlay is set to INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.loading_layout).getVisibility());
    }

    /**
     * Markers that carry a title are counted as fires; markers without one, such as place markers,
     * are skipped.
     */
    private static List<Marker> fires(Activity activity) {
        List<Marker> fires = new ArrayList<>();
        for (Marker marker : map(activity).getMap().getMarkers()) {
            if (marker.getTitle() != null) {
                fires.add(marker);
            }
        }
        return fires;
    }

    @Test
    public void nearbyFiresComeForTheChosenDistanceEachTimeTheyAreAskedFor() {
        Activity activity = startAt(PRETORIA);
        // At the default distance, five fires come back around Pretoria before any distance is
        // chosen.
        settle(() -> fires(activity).size() == 5);
        zoomTo(activity, PRETORIA);

        tapMarker(activity, PRETORIA);
        assertEquals("Current Location", text(popup(), R.id.location_Name));
        // The popup's nearby-fires button opens a distance chooser for the reference place;
        // button3 asks for the distance that returns two fires.
        click(popup(), R.id.nearByFires);
        assertEquals("Current Location", text(popup(), R.id.refPlaceName));
        click(popup(), R.id.button3);
        settle(() -> fires(activity).size() == 2);

        // The two fire markers come in no fixed order, so the low one is found by the power in its
        // title and the other is taken as medium.
        Marker low = fires(activity).get(0).getTitle().contains("45.0") ? fires(activity).get(0) : fires(activity).get(1);
        Marker medium = low == fires(activity).get(0) ? fires(activity).get(1) : fires(activity).get(0);
        assertEquals("Fire radiative power: 45.0 MW", low.getTitle());
        assertTrue(low.getSnippet().startsWith("Brightness: 312.4K, "));
        // The 45 MW fire gets the yellow shade and the 180 MW fire the deeper orange, so colour
        // follows radiative power.
        assertEquals(Color.rgb(0xff, 0xd6, 0x00), colour(low));
        assertEquals("Fire radiative power: 180.0 MW", medium.getTitle());
        assertEquals(Color.rgb(0xff, 0x6d, 0x00), colour(medium));

        tapMarker(activity, PRETORIA);
        click(popup(), R.id.nearByFires);
        // button1 is the 10 km choice, as the notice shows; asking again sends a fresh request for
        // the new distance.
        click(popup(), R.id.button1);
        settle(() -> notice(activity).equals("No fires within 10km of Current Location"));
    }

    @Test
    public void aLoneFireShowsFullyOpaque() {
        Activity activity = startAt(KAROO);
        settle(() -> fires(activity).size() == 1);

        // A single fire's marker gets full alpha, checked with zero tolerance.
        assertEquals(1f, fires(activity).get(0).getAlpha(), 0f);
    }
}
