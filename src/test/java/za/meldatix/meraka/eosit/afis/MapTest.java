/*
 * Tests markers and places on the map: a long press drops a single pin and loads its forecast,
 * tapping a marker opens its popup, a pin can be saved under a name that is made unique, and a pin
 * can be removed from its forecast page. Each test starts at Pretoria, so the current location is
 * always one of the places. dropPin zooms to a point before the long press and waits for the pin's
 * data. savePinAs fills the save form in the pin's popup, so a pin must exist before it is called.
 */
package za.meldatix.meraka.eosit.afis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static za.meldatix.meraka.eosit.afis.AppDriver.*;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;

/** Pins, marker popups, saving and removing places on the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        freshDevice();
        activity = startAt(PRETORIA);
    }

    /**
     * Zooming first puts the point on screen so the long press lands on it. The wait ends once the
     * store's pin has loaded, and that pin is returned.
     */
    private FireInfo dropPin(LatLng at) {
        zoomTo(activity, at);
        longPress(activity, at);
        settle(() -> loaded(FireInfoStore.getPinLocation()));
        return FireInfoStore.getPinLocation();
    }

    /**
     * Taps the pin, opens its save form, types the name and submits. An empty name leaves the form
     * open and shows a notice.
     */
    private void savePinAs(String name) {
        tapMarker(activity, FireInfoStore.getPinLocation().getLatLng());
        click(popup(), R.id.saveLocation);
        ((EditText) popup().findViewById(R.id.addLocation_Name)).setText(name);
        click(popup(), R.id.addLocationBtn);
    }

    private static List<String> names(List<FireInfo> places) {
        List<String> names = new ArrayList<>();
        for (FireInfo place : places) {
            names.add(place.getLocationName());
        }
        return names;
    }

    @Test
    public void aLongPressDropsOnePinAndFetchesItsForecast() {
        FireInfo pin = dropPin(SKUKUZA);

        assertEquals("Dropped Pin", pin.getLocationName());
        assertEquals(Constants.GET_REQUEST_STATUS_SUCCESS, pin.getStatus());
        // Skukuza's first forecast day has an FDI of 76 and gets a red marker, where Pretoria's 69
        // gets orange.
        assertEquals(76, (int) pin.getFdiWeather().get(0).getFDI());
        assertEquals(Color.RED, colour(markerAt(activity, pin.getLatLng())));
        assertNull(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fireInfoFragmentMainPage));

        // A second long press moves the pin instead of adding one: the old marker is gone and the
        // store holds two places, the current location and the new pin.
        FireInfo moved = dropPin(CAPE_TOWN);
        assertNull(markerAt(activity, pin.getLatLng()));
        assertNotNull(markerAt(activity, moved.getLatLng()));
        assertEquals(2, FireInfoStore.sizeForAll());
    }

    @Test
    public void markersOpenTheirPopups() {
        zoomTo(activity, PRETORIA);
        tapMarker(activity, PRETORIA);
        assertEquals("Current Location", text(popup(), R.id.location_Name));

        dropPin(SKUKUZA);
        tapMarker(activity, FireInfoStore.getPinLocation().getLatLng());
        // An unsaved pin's popup offers Save. Once saved, the pin becomes the first saved place
        // and its popup shows the given name.
        assertEquals("Save", text(popup(), R.id.saveLocation));

        savePinAs("Skukuza camp");
        tapMarker(activity, FireInfoStore.getFireLocationAt(0).getLatLng());
        assertEquals("Skukuza camp", text(popup(), R.id.location_Name));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletATappedMarkerComesToTheMiddle() {
        // The camera starts a little off Pretoria; on a tablet the tap recentres the map exactly
        // on the marker, checked with zero tolerance.
        zoomTo(activity, new LatLng(-25.70, 28.20));
        tapMarker(activity, PRETORIA);

        LatLng middle = map(activity).getMap().getCameraPosition().target;
        assertEquals(PRETORIA.latitude, middle.latitude, 0);
        assertEquals(PRETORIA.longitude, middle.longitude, 0);
    }

    @Test
    public void aSavedPinNeedsANameAndKeepsItUnique() {
        dropPin(SKUKUZA);
        savePinAs("");
        // An empty name is refused with a notice, and the pin stays.
        assertEquals("Please give this place a name", notice(activity));
        assertNotNull(FireInfoStore.getPinLocation());

        ((EditText) popup().findViewById(R.id.addLocation_Name)).setText("Farm");
        click(popup(), R.id.addLocationBtn);
        dropPin(CAPE_TOWN);
        // A second "Farm" is saved as Farm2. The list read back from the named file and its backup
        // holds the same names in the same order as memory.
        savePinAs("Farm");

        assertNull(FireInfoStore.getPinLocation());
        assertEquals(List.of("Farm", "Farm2"), names(FireInfoStore.getFireLocations()));
        assertEquals(List.of("Farm", "Farm2"), names(FireInfoStore.FireInfoFileHandler.readFireInfoList(
                "FireInfoList", "FireInfoListBackup", RuntimeEnvironment.getApplication())));
        selectTab(activity, 2);
        ListView places = (ListView) activity.findViewById(R.id.chosenLocations);
        // The places tab lists the current location, Farm and Farm2, so Farm2 sits in row 2.
        assertEquals(3, places.getAdapter().getCount());
        assertEquals("Farm2", text(places.getAdapter().getView(2, null, places), R.id.locationInstance));
    }

    @Test
    public void thePinGoesWithItsPagesRemoveButton() {
        FireInfo pin = dropPin(SKUKUZA);
        selectTab(activity, 1);

        View page = page(activity, R.id.fireInfoFragment_container, R.id.locationName, "Dropped Pin");
        View remove = page.findViewById(R.id.remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        // Removing the pin from its page deletes both the pin and its marker, leaving only the
        // current location in the store.
        remove.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(FireInfoStore.getPinLocation());
        assertNull(markerAt(activity, pin.getLatLng()));
        assertEquals(1, FireInfoStore.sizeForAll());
    }
}
