/*
 * Opens the FDI calculator through the app's own control, a drawer item on a phone or a button
 * labelled Calculator on a tablet, then types weather into its fields and checks the index, its
 * class name, colour, description and bars, and on the tablet one pixel of the drawn dial. Other
 * cases push values past each field's limit and leave a required field empty.
 */
package za.meldatix.meraka.eosit.afis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static za.meldatix.meraka.eosit.afis.AppDriver.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import za.meldatix.meraka.eosit.afis.fdiCalculator.FDICalculator;

/** The FDI calculator, opened from the phone's drawer and the tablet's button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FdiCalculatorTest {
    /**
     * Plain orange, 255, 165, 0; both the very-high class text and the dial's fourth segment are
     * expected in it.
     */
    private static final int ORANGE = Color.rgb(0xff, 0xa5, 0x00);

    @Before
    public void setUp() throws Exception {
        freshDevice();
    }

    /** Opens the calculator the way the app does and returns it. */
    private static Activity openCalculator() {
        Activity app = startAt(null);
        View calculatorButton = app.findViewById(R.id.left_drawer);
        // Only the phone layout has the drawer, and its item 1 opens the calculator.
        if (calculatorButton != null) {
            ListView drawer = (ListView) calculatorButton;
            drawer.performItemClick(drawer.getChildAt(1), 1, 0);
        } else {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            // The tablet has no drawer, so its control is found by its text.
            app.getWindow().getDecorView().findViewsWithText(found, "Calculator", View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
        // Under Robolectric the click only records the intent, so the calculator is built from
        // that intent here.
        Intent opened = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(FDICalculator.class, opened).setup().get();
    }

    private static void type(Activity calculator, int field, String value) {
        ((EditText) calculator.findViewById(field)).setText(value);
    }

    private static void weather(Activity calculator, String temp, String wind, String humidity) {
        type(calculator, R.id.tempValEd, temp);
        type(calculator, R.id.windSpeedValEd, wind);
        type(calculator, R.id.humidityValEd, humidity);
    }

    @Test
    public void thePhoneShowsTheIndexItsClassAndItsBars() {
        Activity calculator = openCalculator();
        // 30 degrees, wind 20 and humidity 40 give 62, shown as VERY HIGH in orange with the fifth
        // description and bars up to the fourth.
        weather(calculator, "30", "20", "40");

        assertEquals("62", text(calculator.getWindow().getDecorView(), R.id.fdiValue));
        TextView fdiClass = (TextView) calculator.findViewById(R.id.fdiClass);
        assertEquals("VERY HIGH", fdiClass.getText().toString());
        assertEquals(ORANGE, fdiClass.getCurrentTextColor());
        assertEquals(calculator.getResources().getStringArray(R.array.fdiMessages)[4],
                text(calculator.getWindow().getDecorView(), R.id.fdiDescription));
        assertNotNull(((ImageView) calculator.findViewById(R.id.fdiPat4)).getDrawable());
        assertNull(((ImageView) calculator.findViewById(R.id.fdiPat5)).getDrawable());

        // Rainfall alone changes nothing; with 3 for the last rain the value drops to 43, and
        // curing 80 brings it to 35, MODERATE.
        type(calculator, R.id.rainfallValEd, "12");
        assertEquals("62", text(calculator.getWindow().getDecorView(), R.id.fdiValue));
        type(calculator, R.id.lastRainValEd, "3");
        assertEquals("43", text(calculator.getWindow().getDecorView(), R.id.fdiValue));
        type(calculator, R.id.curingValEd, "80");
        assertEquals("35", text(calculator.getWindow().getDecorView(), R.id.fdiValue));
        assertEquals("MODERATE", fdiClass.getText().toString());
    }

    /**
     * xlarge-land gives the tablet layout, where the class is text and the index is a drawn dial.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletDrawsTheIndexOnTheDial() {
        Activity calculator = openCalculator();
        weather(calculator, "30", "20", "40");

        assertEquals("VERY HIGH", text(calculator.getWindow().getDecorView(), R.id.fdiClass));
        Bitmap dial = ((BitmapDrawable) ((ImageView) calculator.findViewById(R.id.fdiClock)).getDrawable()).getBitmap();
        // 62 ends the dial's arc at 227 degrees, inside the orange fourth segment that starts at 216
        double end = Math.toRadians(-88 + 220);
        // The point sampled lies 220 degrees along from the arc's start at -88, between the
        // segment start at 216 and the arc end at 227; on screen y grows down, so the angle turns
        // clockwise.
        int radius = dial.getWidth() / 2 - 25;
        assertEquals(ORANGE, dial.getPixel((int) (dial.getWidth() / 2 + radius * Math.cos(end)), (int) (dial.getHeight() / 2 + radius * Math.sin(end))));
    }

    @Test
    public void eachShownValueGetsTheClassOfItsBand() {
        Activity calculator = openCalculator();
        // Each row is temperature, wind, humidity, the expected value and its class; the last row
        // shows that a value of 0 still gets LOW.
        String[][] cases = {{"10", "0", "60", "19", "LOW"}, {"30", "0", "48", "44", "MODERATE"},
                {"50", "50", "5", "100", "EXTREME"}, {"0", "0", "99", "0", "LOW"}};
        for (String[] c : cases) {
            weather(calculator, c[0], c[1], c[2]);
            assertEquals(c[3], text(calculator.getWindow().getDecorView(), R.id.fdiValue));
            // The expected value is the failure message, naming the row that broke.
            assertEquals(c[3], c[4], text(calculator.getWindow().getDecorView(), R.id.fdiClass));
        }
    }

    @Test
    public void aValueAtItsLimitIsSetToTheLimit() {
        Activity calculator = openCalculator();
        int[] fields = {R.id.tempValEd, R.id.windSpeedValEd, R.id.humidityValEd, R.id.rainfallValEd, R.id.curingValEd};
        // The last-rain field is not checked here; each of the others is sent 5 above its limit.
        String[] limits = {"55", "60", "100", "150", "100"};
        for (int i = 0; i < fields.length; i++) {
            EditText field = (EditText) calculator.findViewById(fields[i]);
            field.setText(String.valueOf(Integer.parseInt(limits[i]) + 5));
            // Enter triggers the check: the toast names the limit and the field is set back to it,
            // so a temperature of 60 becomes 55.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals("The highest value is " + limits[i], ShadowToast.getTextOfLatestToast());
            assertEquals(limits[i], field.getText().toString());
        }
    }

    @Test
    public void nothingIsCalculatedWhileARequiredFieldIsEmpty() {
        Activity calculator = openCalculator();
        // Humidity is left empty while curing is given, and both the value and the class stay
        // blank.
        weather(calculator, "30", "20", "");
        type(calculator, R.id.curingValEd, "80");

        assertEquals("", text(calculator.getWindow().getDecorView(), R.id.fdiValue));
        assertEquals("", text(calculator.getWindow().getDecorView(), R.id.fdiClass));
    }
}
