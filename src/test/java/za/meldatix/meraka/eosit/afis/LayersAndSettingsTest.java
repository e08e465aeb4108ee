/*
 * Checks that the map type, the burned-areas tile layer and the temperature and wind units can be
 * changed from the phone's drawer and from the tablet's buttons, and that ProfileStore keeps each
 * choice across a new launch. Tests click views in the activity or its popups and then drain the
 * main looper, so the click handlers have run before the map or store is read. Unit changes are
 * checked where they show: in the forecast page's day row on the phone and in the table on the
 * tablet.
 */
package za.meldatix.meraka.eosit.afis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.meldatix.meraka.eosit.afis.AppDriver.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.UrlTileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import za.meldatix.meraka.eosit.afis.stores.ProfileStore;

/** Map layers and settings, from the phone's drawer and the tablet's buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayersAndSettingsTest {

    @Before
    public void setUp() throws Exception {
        freshDevice();
    }

    /**
     * Passes the drawer's child view at the given position, so the row must already be laid out.
     * It then idles the main looper so the click's work is done before the caller reads state.
     */
    private static void drawerRow(Activity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapTypeAndBurnedAreasAreSetAndRemembered() throws Exception {
        Activity activity = startAt(PRETORIA);
        GoogleMap map = map(activity).getMap();
        // Drawer row 0 opens the map options popup and adds the burned-areas overlay as the map's
        // first tile overlay.
        drawerRow(activity, 0);
        TileOverlay burnedAreas = map.getTileOverlays().get(0);
        assertTrue(burnedAreas.isVisible());
        // at zoom 1 the tile right of the meridian and north of the equator
        String northEast = ((UrlTileProvider) burnedAreas.getTileProvider()).getTileUrl(1, 0, 1).toString();
        assertTrue(northEast, northEast.startsWith("http://fire-service.example/"));
        // The URL must end with the tile's bounding box in six-decimal form, lower corner first;
        // any change in the tile-to-box arithmetic or the number format breaks this.
        assertTrue(northEast, northEast.endsWith("bbox=0.000000,0.000000,20037508.347892,20037508.347892"));

        click(popup(), R.id.satelliteRbtn);
        click(popup(), R.id.burnedSumOff);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Turning burned areas off hides the existing overlay object instead of dropping it from
        // this map.
        assertFalse(burnedAreas.isVisible());

        // A second launch reads the saved settings back: satellite is restored, and with burned
        // areas off, opening the drawer row adds no overlay at all.
        Activity again = startAt(PRETORIA);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(again).getMap().getMapType());
        drawerRow(again, 0);
        assertTrue(map(again).getMap().getTileOverlays().isEmpty());
        assertFalse(ProfileStore.getBurnedSumEnabled(again));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletsLayersButtonSwitchesTheMapType() {
        Activity activity = startAt(PRETORIA);
        clickButton(activity, "Layers");
        click(popup(), R.id.hybridRbtn);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(activity).getMap().getMapType());
        // ProfileStore saves the map type under its display name.
        assertEquals("Hybrid", ProfileStore.getMapType(activity));
    }

    /**
     * Finds views by their visible text rather than by id and clicks the first match; if no view
     * shows that text, get(0) throws IndexOutOfBoundsException.
     */
    private static void clickButton(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unitsAreRememberedAndShownOnTheFdiPages() {
        Activity activity = startAt(PRETORIA);
        // Drawer row 2 opens the settings popup.
        drawerRow(activity, 2);
        click(popup(), R.id.farenheitRbtn);
        click(popup(), R.id.USWindSpeedRbtn);
        assertEquals("°F", ProfileStore.getTempUnit(activity));
        assertEquals("m/h", ProfileStore.getWindUnit(activity));

        selectTab(activity, 1);
        View page = page(activity, R.id.fireInfoFragment_container, R.id.locationName, "Current Location");
        ListView days = (ListView) page.findViewById(android.R.id.list);
        View today = days.getAdapter().getView(0, null, days);
        // Pretoria's 30 °C and 20 km/h become 86 °F and 12 m/h: 30 × 9/5 + 32 = 86, and 20 ÷ 1.609
        // is about 12.4, shown as 12.
        assertEquals("86 °F", text(today, R.id.tempValue));
        assertEquals("12 m/h", text(today, R.id.windSpeed));

        drawerRow(activity, 2);
        // Reopening settings shows the saved unit already checked.
        assertTrue(((android.widget.RadioButton) popup().findViewById(R.id.farenheitRbtn)).isChecked());
        // The disclaimer link starts a browser view intent, which Robolectric records instead of
        // launching.
        click(popup(), R.id.afis_disclaimer_url);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://fire-service.example/disclaimer/"), browser.getData());
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void theTabletsSettingsButtonChangesTheTablesUnits() {
        Activity activity = startAt(PRETORIA);
        click(activity, R.id.settingsBtn);
        click(popup(), R.id.farenheitRbtn);
        settle(() -> true);

        View page = page(activity, R.id.fireInfoFragment_container, R.id.tableHeader, "Current Location");
        // The tablet table writes °F with no space, matching its °C form.
        assertEquals("86°F", text(page, R.id.tempTxtView1));
    }
}
