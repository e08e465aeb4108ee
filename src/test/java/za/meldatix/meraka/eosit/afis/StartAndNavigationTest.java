/*
 * Drives the app's main activity under Robolectric with native graphics and checks what a user
 * meets at start: the four tabs and their pages on a phone, side-by-side map and FDI pages on an
 * extra-large screen, the drawer's three rows, the exit question on back, the first-run notices
 * and when a location fix is taken up. Each test begins with freshDevice and, except the location
 * test, starts the activity through startAt. After a click, the main looper is idled so that
 * posted work, such as dismissing a dialog or finishing, runs before the checks.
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
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import za.meldatix.meraka.eosit.afis.activities.AfisController;
import za.meldatix.meraka.eosit.afis.fdiCalculator.FDICalculator;
import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;

/** The app's start on phones and tablets, its tabs, drawer, back key and first-run dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndNavigationTest {

    @Before
    public void setUp() throws Exception {
        freshDevice();
    }

    /**
     * Returns the messages of the dialogs still on screen. The shadow's list keeps dialogs after
     * they are dismissed, so isShowing filters those out. Every showing dialog must be an
     * AlertDialog, or the cast throws.
     */
    private static List<String> shownDialogMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
            }
        }
        return messages;
    }

    @Test
    public void aCoarseFixIsImprovedOnlyWhileTheAppIsInFront() {
        setFix(PRETORIA, 500);
        ActivityController<AfisController> app = Robolectric.buildActivity(AfisController.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The first fix, set with the extra 500, must not become the current location.
        assertNull(FireInfoStore.getCurrentLocation());

        // While the app is paused, a second fix plus twenty seconds of main-looper time must still
        // leave no location.
        app.pause();
        setFix(PRETORIA);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(FireInfoStore.getCurrentLocation());

        app.resume();
        // Once the app is resumed, settle is given loaded on the stored location as its condition.
        settle(() -> loaded(FireInfoStore.getCurrentLocation()));
    }

    @Test
    public void aPhoneStartsWithTabsAndADrawer() {
        Activity activity = startAt(PRETORIA);

        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        String[] tags = {"mapTab", "fdiTab", "locationsTab", "historyTab"};
        int[] pages = {R.id.myMapFragment, R.id.fireInfoFragmentMainPage, R.id.locationsList, R.id.history};
        // Visits the tabs from last to first, so the run ends on the first tab. tags[i] and
        // pages[i] describe the same tab.
        for (int i = 3; i >= 0; i--) {
            selectTab(activity, i);
            assertEquals(tags[i], tabs.getCurrentTabTag());
            assertEquals(pages[i], tabs.getCurrentView().getId());
            assertTrue(tabs.getCurrentView().isShown());
        }

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View drawerList = activity.findViewById(R.id.left_drawer);
        // The drawer opens through frames, so drawFrames runs until isDrawerOpen is true before
        // the rows are counted.
        click(activity, R.id.slideDrawer);
        drawFrames(activity, () -> drawer.isDrawerOpen(drawerList));
        assertEquals(3, ((ListView) drawerList).getAdapter().getCount());
    }

    @Test
    public void theDrawersRowsOpenLayersCalculatorAndSettings() {
        Activity activity = startAt(PRETORIA);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);

        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        assertNotNull(popup().findViewById(R.id.mapLayersRgp));
        drawer.performItemClick(drawer.getChildAt(1), 1, 0);
        // getNextStartedActivity takes the intent off the shadow's queue, so it sees only the
        // start caused by the row click.
        Intent calculator = shadowOf(activity).getNextStartedActivity();
        assertEquals(FDICalculator.class.getName(), calculator.getComponent().getClassName());
        // The default is false, so this fails both when isPhone is missing and when it is false.
        assertTrue(calculator.getBooleanExtra("isPhone", false));
        drawer.performItemClick(drawer.getChildAt(2), 2, 0);
        assertNotNull(popup().findViewById(R.id.tempRgp));
    }

    /**
     * On an extra-large portrait screen the layout has no tabhost, so findViewById returns null
     * and both pages show at once.
     */
    @Test
    @Config(qualifiers = "xlarge-port")
    public void aTabletStartsWithMapAndFdiPagesSideBySide() {
        Activity activity = startAt(PRETORIA);

        assertNull(activity.findViewById(android.R.id.tabhost));
        assertTrue(map(activity).isShown());
        assertTrue(activity.findViewById(R.id.fireInfoFragment_container).isShown());
        assertTrue(activity.findViewById(R.id.locationBtn).isShown());
        assertTrue(activity.findViewById(R.id.settingsBtn).isShown());
    }

    @Test
    public void backAsksBeforeLeaving() {
        Activity activity = startAt(PRETORIA);
        activity.onBackPressed();

        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's posted handling run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunDialogsShowUntilDismissed() {
        startAt(PRETORIA);
        List<String> firstRun = shownDialogMessages();
        assertTrue(firstRun.contains(activityString(R.string.version_message)));
        assertTrue(firstRun.contains(activityString(R.string.map_message)));
        // Loops over a copy, so changes the clicks make to the shadow's list cannot break the
        // loop.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Clearing the list means only the second start's dialogs are counted. The dismissals made
        // above must still hold, so none may show.
        ShadowDialog.reset();
        Activity again = startAt(PRETORIA);
        assertTrue(shownDialogMessages().isEmpty());
        // The history tab brings its own notice on its first visit. After OK, leaving for tab 0
        // and coming back must not show it again.
        selectTab(again, 3);
        assertEquals(List.of(activityString(R.string.history_message)), shownDialogMessages());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        selectTab(again, 0);
        selectTab(again, 3);
        assertTrue(shownDialogMessages().isEmpty());
    }

    /**
     * Reads the text from the running application's resources, so the expected text follows the
     * current resource configuration.
     */
    private static String activityString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
