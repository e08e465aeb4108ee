/*
 * Tests the places list in both of its forms, the phone's places tab and the tablet's separate
 * LocationActivity window. It covers deleting a saved place, turning the current location off and
 * on, and closing the window. setUp stores two saved places, starts at Pretoria so a current
 * location exists, and drops a pin at Karoo; the pin stays in FireInfoStore but is left out of the
 * lists, so each list starts with three rows. Deletion goes through a confirmation dialog whose
 * question is checked before its positive button is pressed.
 */
package za.meldatix.meraka.eosit.afis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.meldatix.meraka.eosit.afis.AppDriver.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import za.meldatix.meraka.eosit.afis.activities.LocationActivity;
import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;
import za.meldatix.meraka.eosit.afis.stores.ProfileStore;

/** The list of places: the phone's tab and the tablet's window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        freshDevice();
        // Each pair is a name and a coordinate, cast back out of the Object array. The saved type
        // marks them as user places, not as the current location.
        for (Object[] place : new Object[][] {{"Farm", SKUKUZA}, {"Beach", CAPE_TOWN}}) {
            FireInfo saved = new FireInfo((LatLng) place[1], (String) place[0]);
            saved.setType(Constants.TYPE_SAVED_LOCATION);
            FireInfoStore.getFireLocations().add(saved);
        }
        FireInfoStore.save(RuntimeEnvironment.getApplication());
        activity = startAt(PRETORIA);
        // a pin on the map, which the lists leave out
        zoomTo(activity, KAROO);
        longPress(activity, KAROO);
        // The pin's data must finish loading before any test starts.
        settle(() -> loaded(FireInfoStore.getPinLocation()));
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so it shows the adapter's current
     * data even if the ListView has not been laid out again.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Takes the latest alert dialog, so the remove click must open one. The question text is
     * checked before the positive button confirms the deletion.
     */
    private static void confirmDelete(ListView list, int position, String question) {
        row(list, position).findViewById(R.id.removeLocation).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> true);
    }

    @Test
    public void thePlacesTabListsThePlacesAndDeletesTheOneAsked() {
        selectTab(activity, 2);
        ListView places = (ListView) activity.findViewById(R.id.chosenLocations);
        // Three rows: the current location first, then Farm and Beach, with the Karoo pin left
        // out. The current location's row hides its remove icon, so it cannot be deleted from
        // here.
        assertEquals(3, places.getAdapter().getCount());
        assertEquals("Current Location", text(row(places, 0), R.id.locationInstance));
        assertEquals(View.INVISIBLE, row(places, 0).findViewById(R.id.removeLocation).getVisibility());

        // Row 2 is Beach; afterwards only Farm is left among the saved places, the pin survives,
        // and the list shrinks to two rows.
        confirmDelete(places, 2, "Delete Beach?");

        assertEquals(1, FireInfoStore.getFireLocations().size());
        assertEquals("Farm", FireInfoStore.getFireLocationAt(0).getLocationName());
        assertNotNull(FireInfoStore.getPinLocation());
        assertEquals(2, ((ListView) activity.findViewById(R.id.chosenLocations)).getAdapter().getCount());
    }

    @Test
    public void theCurrentLocationSwitchTakesItAwayAndBringsItBack() {
        selectTab(activity, 2);
        // Switching off removes the current location from the store, saves FALSE in the profile,
        // and moves Farm up to the first row.
        click(activity, R.id.currentLocationOff);
        assertNull(FireInfoStore.getCurrentLocation());
        assertEquals(Boolean.FALSE, ProfileStore.getCurrentLocationSwitch(activity));
        assertEquals("Farm", text(row((ListView) activity.findViewById(R.id.chosenLocations), 0), R.id.locationInstance));

        click(activity, R.id.currentLocationOn);
        // Switching back on makes the app find and load the location again, so the test waits for
        // the load.
        settle(() -> loaded(FireInfoStore.getCurrentLocation()));
        assertEquals(Boolean.TRUE, ProfileStore.getCurrentLocationSwitch(activity));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletsPlacesWindowListsDeletesSwitchesAndCloses() {
        // On a tablet the places button starts LocationActivity. Robolectric only records the
        // intent, so the test builds that activity itself from the recorded intent.
        click(activity, R.id.locationBtn);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), opened.getComponent().getClassName());
        Activity window = Robolectric.buildActivity(LocationActivity.class, opened).setup().get();

        ListView places = (ListView) window.findViewById(R.id.chosenLocations);
        assertEquals(3, places.getAdapter().getCount());
        // a place drawn into the current location's row, as the list recycles it, can be deleted
        View recycled = places.getAdapter().getView(1, row(places, 0), places);
        // The recycled view came from the current location's row with its icon hidden, so the
        // adapter has to set the icon back to VISIBLE for a saved place.
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.removeLocation).getVisibility());
        confirmDelete(places, 2, "Delete Beach?");
        assertEquals(1, FireInfoStore.getFireLocations().size());
        assertEquals("Farm", FireInfoStore.getFireLocationAt(0).getLocationName());
        assertNotNull(FireInfoStore.getPinLocation());

        click(window, R.id.currentLocationOff);
        assertNull(FireInfoStore.getCurrentLocation());
        // With the current location gone, only Farm remains in the window's list, as the pin stays
        // hidden.
        assertEquals(1, places.getAdapter().getCount());
        click(window, R.id.currentLocationOn);
        // Waits only until the record exists, then checks that it is typed as the current
        // location.
        settle(() -> FireInfoStore.getCurrentLocation() != null);
        assertEquals(Constants.TYPE_CURRENT_LOCATION, FireInfoStore.getCurrentLocation().getType());
        assertEquals(2, ((ListView) window.findViewById(R.id.chosenLocations)).getAdapter().getCount());

        click(window, R.id.doneBtn);
        // Done finishes the window.
        assertTrue(window.isFinishing());
    }
}
