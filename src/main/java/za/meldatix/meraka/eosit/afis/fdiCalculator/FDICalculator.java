/*
 * Computes a fire danger index from six user-entered weather and fuel fields and shows it as a
 * number, a class name, a colour and a description. onCreate picks a phone or larger layout from
 * the "isPhone" intent extra, sizes the window, fills the class-to-colour and class-to-description
 * maps, and hooks every field to a text watcher and to Enter/Delete key listeners. Each of those
 * triggers calculateFDI. calculateFDI combines temperature, humidity and wind, scales the result
 * by the rainfall table and by curing, rounds and clamps it to 0..100, then hands it to setFDI.
 * setFDI draws either a segmented dial bitmap (non-phone) or a row of coloured bars (phone) and
 * fills the shared text views.
 */
package za.meldatix.meraka.eosit.afis.fdiCalculator;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import za.meldatix.meraka.eosit.afis.R;

public class FDICalculator extends Activity{

    
    /**
     * Upper limits are enforced only when Enter is pressed in a field. A value equal to or above
     * its limit is replaced by the limit as an integer, e.g. 70 typed for temperature becomes 55.
     * Values typed without Enter reach calculateFDI through the text watcher unchanged.
     */
    final double MAX_TEMP  = 55, MAX_WIND = 60, MAX_HUMIDITY = 100, MAX_RAIN = 150, MAX_CURING = 100;
    EditText  tempVal, windSpeedVal, humidityVal, rainfallVal, daysLastRain, curingVal ; 
    /**
     * Last raw index from calculateFDI, before rounding and clamping; only calculateFDI writes or
     * reads it.
     */
    double FDI = 0;
    /**
     * Chooses both the layout inflated in onCreate and the display path in setFDI; it is false
     * when the extra is absent.
     */
    boolean isPhone;
    Configuration config;
    
    /**
     * Both maps are keyed by the class strings of R.array.fdiStrings and filled once in
     * setFDIData. calculateFDI and setFDI look entries up by the string getFDIRange returns.
     */
    HashMap<String,String> fdiColorMap = new HashMap<String,String>();
    HashMap<String,String> fdiDescMap = new HashMap<String,String>();

    
    /**
     * Category boundaries on the 0..100 scale: category k spans FDICategoryOffsets[k] up to
     * FDICategoryOffsets[k+1], so HIGH (k = 2) is 45..60 with width 15. These are the same
     * breakpoints getFDIRange and getCategory use.
     */
    int[] FDICategoryOffsets={0,20,45,60,75,100};
    /**
     * One colour per getCategory index 0..4, matching the values fdiColorMap gives LOW through
     * EXTREME. Its length of 5 also sets the dial's 72° segments and the 20 percentage points per
     * category.
     */
    String[] FDIColors ={"0000ff","00ff00","ffff00","ffa500","ff0000"};
    
	// RCF (Rainfall Correction Factor) lookup table with 13 rainfall ranges.
	// The first column of each row is the upper rainfall bound of the row,
	// the remaining 11 columns hold the factor (in [0..1]) per day index.
    double[][] rcfTable = {
	{2.6, 0.7, 0.9, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0 },
	{5.2, 0.6, 0.8, 0.9, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0 },
	{7.6, 0.5, 0.7, 0.9, 0.9, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0 },
	{10.2, 0.4, 0.6, 0.8, 0.8, 0.9, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0 },
	{12.8, 0.4, 0.6, 0.7, 0.8, 0.9, 0.9, 1.0, 1.0, 1.0, 1.0, 1.0 },
	{15.3, 0.3, 0.5, 0.7, 0.8, 0.8, 0.9, 1.0, 1.0, 1.0, 1.0, 1.0 },
	{20.5, 0.2, 0.5, 0.6, 0.7, 0.8, 0.8, 0.9, 1.0, 1.0, 1.0, 1.0 },
	{25.5, 0.2, 0.4, 0.5, 0.7, 0.7, 0.8, 0.9, 1.0, 1.0, 1.0, 1.0 },
	{38.4, 0.1, 0.3, 0.4, 0.6, 0.6, 0.7, 0.8, 0.9, 1.0, 1.0, 1.0 },
	{51.1, 0.1, 0.2, 0.4, 0.5, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.0 },
	{63.8, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.7, 0.8, 0.9, 1.0 },
	{76.5, 0.1, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.8, 0.9 },
	{9999.0, 0.1, 0.1, 0.1, 0.2, 0.4, 0.5, 0.6, 0.6, 0.7, 0.8, 0.9 } };

    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    
    
    /**
     * Builds the screen, sizes the window as a fraction of the display and wires all input
     * handlers. setFDIData must run before any recalculation, since calculateFDI and setFDI read
     * the maps it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // --check if it is a phone --
        isPhone = getIntent().getBooleanExtra("isPhone", false);
        DisplayMetrics mDm = getResources().getDisplayMetrics();
        int screenWidth = mDm.widthPixels;
        int screenHeight = mDm.heightPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        config = getResources().getConfiguration(); 
        if(isPhone){
            setContentView(R.layout.fdi_calc_phone);
            ScrollView fdiScrollView = (ScrollView) findViewById(R.id.fdiScrollView);
            // Keeps the scrollbar permanently visible in the phone layout.
            fdiScrollView.setScrollbarFadingEnabled(false);

            // Phone windows take 95% of the height in both orientations and 95% or 80% of the
            // width; e.g. a 1080×1920 portrait screen gives a 1026×1824 window.
            if(config.orientation==Configuration.ORIENTATION_PORTRAIT ){
                params.height = (int) (screenHeight * 0.95);
                params.width = (int) (screenWidth * 0.95);
            }else{  
                params.height = (int) (screenHeight * 0.95);
                params.width = (int) (screenWidth * 0.80);
            }
            
            
        }else{
            setContentView(R.layout.fdi_calculator);
            if(config.orientation==Configuration.ORIENTATION_PORTRAIT ){
                params.height = (int) (screenHeight * 0.80); //not too tall
                params.width = (int) (screenWidth * 0.95);
            }else{
                params.height = (int) (screenHeight * 0.95); //more space to the clock
                params.width = (int) (screenWidth * 0.80); 
            }
        }
        
        params.setTitle(this.getResources().getText(R.string.fdi_calc_title));
        params.screenBrightness = -1; //set to default; let the system decide
        // The changed attributes take effect only once written back to the window here.
        this.getWindow().setAttributes(params);
        
        // Both layouts must define these six ids; findViewById returns null for a missing id and
        // the listener calls below would then fail.
        tempVal = (EditText) findViewById(R.id.tempValEd);
        windSpeedVal = (EditText) findViewById(R.id.windSpeedValEd);
        humidityVal = (EditText) findViewById(R.id.humidityValEd);
        rainfallVal = (EditText) findViewById(R.id.rainfallValEd);
        daysLastRain = (EditText) findViewById(R.id.lastRainValEd);
        curingVal = (EditText) findViewById(R.id.curingValEd);
            
        // Every text change in any of the six fields recalculates, so results update while typing
        // without needing Enter.
        tempVal.addTextChangedListener(editTextChange);
        windSpeedVal.addTextChangedListener(editTextChange);
        humidityVal.addTextChangedListener(editTextChange);
        rainfallVal.addTextChangedListener(editTextChange);
        daysLastRain.addTextChangedListener(editTextChange);
        curingVal.addTextChangedListener(editTextChange);
        
        setFDIData();
        setCalcKeys();

    }
    
    /**
     * Only temperature, wind speed and humidity are mandatory. Rainfall, days since rain and
     * curing are optional corrections that calculateFDI applies when filled.
     */
    public boolean requiredFieldsEmpty(){
        return tempVal.getText().toString().isEmpty() || 
               windSpeedVal.getText().toString().isEmpty() ||
               humidityVal.getText().toString().isEmpty();
    }
    
    
    /**
     * Pairs entries of R.array.fdiStrings by index with fixed colours and with
     * R.array.fdiMessages. Index 0 is the out-of-range class and 1 to 5 run from LOW to EXTREME,
     * so both arrays need at least six entries.
     */
    private void setFDIData(){
        Resources res = getResources(); 
        String[] code = res.getStringArray(R.array.fdiStrings);
        String[] message = res.getStringArray(R.array.fdiMessages);
        fdiColorMap.put(code[0], "ff0005");    //NO FIRE DANGER
        fdiColorMap.put(code[1], "0000ff");    //LOW
        fdiColorMap.put(code[2], "00ff00");    //MODERATE
        fdiColorMap.put(code[3], "ffff00");    //HIGH 
        fdiColorMap.put(code[4], "ffa500");    //VERY HIGH
        fdiColorMap.put(code[5], "ff0000");    //EXTREME
        
        //set descriptions
        for (int i=0;i<fdiColorMap.size();i++) {
            // The loop runs once per map entry, so six distinct class strings give six
            // descriptions. Repeated strings would shrink the map and leave trailing messages
            // unstored.
            fdiDescMap.put(code[i], message[i]);
        }
    }
    
    

    
    
    /**
     * Handles Enter. With a value below dMAX it recalculates; otherwise it shows a toast with the
     * limit and writes the limit back, which fires the text watcher and recalculates with that
     * limit. It always returns true, so Enter is consumed even when the field is empty.
     */
    private boolean calcEditText(EditText t, double dMAX){
        if (!editIsEmpty(t)) {
            if (editTextToDouble(t) < dMAX)
                calculateFDI();
            else {
                final int duration = 200;
                Resources res = getResources();
                Toast.makeText(getBaseContext(), res.getText(R.string.max_value) + " " + (int) dMAX, duration).show();
                // The integer cast drops the fraction of the limit; all limits are whole numbers,
                // so 55.0 becomes "55".
                t.setText("" + (int) dMAX);
            }

        }
        return true;
    }
    
    /**
     * Recalculates on Delete only for a non-empty value under the limit; the key listeners ignore
     * the returned value.
     */
    private boolean delEditText(EditText t, double dMAX){
        if (!editIsEmpty(t) ){
            if(editTextToDouble(t) < dMAX )
                calculateFDI();
        }
        return true;
    }
    
    /**
     * Each listener caps its own field through the matching MAX constant. The days-since-rain
     * field gets no key listener and relies on the text watcher alone, and rainfall and curing
     * recalculate on Delete without the limit check.
     */
    private void setCalcKeys() {
        //
        // setting on press listener for all edit boxes
        // with corresponding max values
        tempVal.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter counts only on the down event, so one press runs calcEditText once, and
                // its true result consumes the event.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) //calculate for enter press
                    return calcEditText(tempVal, MAX_TEMP);
                // Delete is checked without the action, so it runs on both the down and the up
                // event. Returning false lets the field still apply the deletion, and the text
                // watcher then recalculates from the shortened text.
                if (keyCode == KeyEvent.KEYCODE_DEL) //calculate for delete press
                    delEditText(tempVal, MAX_TEMP);
                return false;
            }
        });
        windSpeedVal.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) //calculate for enter press
                    return calcEditText(windSpeedVal, MAX_WIND);
                if (keyCode == KeyEvent.KEYCODE_DEL) //calculate for delete press
                    delEditText(windSpeedVal, MAX_WIND);
                return false;
            }
        });
        humidityVal.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) //calculate for enter press
                    return calcEditText(humidityVal, MAX_HUMIDITY);
                if (keyCode == KeyEvent.KEYCODE_DEL)//calculate for delete press
                    delEditText(humidityVal, MAX_HUMIDITY);
                return false;
            }
        });
        rainfallVal.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) //calculate for enter press
                    return calcEditText(rainfallVal,MAX_RAIN);
                if (keyCode == KeyEvent.KEYCODE_DEL)//calculate for delete press
                    calculateFDI();
                return false;
            }
        });
        curingVal.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) //calculate for enter press
                    return calcEditText(curingVal, MAX_CURING);
                if (keyCode == KeyEvent.KEYCODE_DEL)//calculate for delete press
                    calculateFDI();
                return false;
            }
        });
    }
    
    
    /**
     * Only an exactly empty string counts as empty; a lone space is non-empty and later parses as
     * 0 through editTextToDouble.
     */
    private boolean editIsEmpty(EditText e) {
        return ((e.getText().toString()).equals("") ? (true) : (false));
    }

    /**
     * Unlike editTextToDouble, a NumberFormatException from text such as "3.5" or "-" propagates
     * to the caller.
     */
    private int editTextToInt(EditText e) {
        return Integer.parseInt(e.getText().toString());
    }

    private double editTextToDouble(EditText e) {
        double retval = 0;
        try {
            retval = Double.parseDouble(e.getText().toString());
        } catch (NumberFormatException ex) {
            // unparsable input counts as 0
        }
        return retval;
    }

    /**
     * Maps empty text to the sentinel -1 that calculateFDI checks for; a field that really holds
     * -1 is treated the same as an empty one.
     */
    private double checkAndSetDouble(EditText e) {
        return (editIsEmpty(e) ? (-1) : (editTextToDouble(e)));
    }

    /**
     * Integer variant of the same sentinel rule, used for days since rain and curing.
     */
    private int checkAndSetInt(EditText e) {
        return (editIsEmpty(e) ? (-1) : (editTextToInt(e)));
    }

    /**
     * Shows an already clamped value. Non-phone layouts get the dial redrawn by colorBitMap;
     * phones get the bars from colorFDIRects plus a numeric text view. Both then set the class
     * name and description, coloured with FDIColor.
     */
    private void setFDI(int FDI, String FDIClass, String FDIColor) {

   
        
        if(!isPhone){
            ImageView fdiClock = (ImageView) findViewById(R.id.fdiClock);
            int dialDrawable = R.drawable.fdi_dial;
            // A fresh bitmap is decoded and painted on every recalculation, replacing the previous
            // image.
            Bitmap drawBmp =colorBitMap(dialDrawable, FDI, FDIColor);
            fdiClock.setImageBitmap(drawBmp);
        }else {
            LinearLayout layout = (LinearLayout)findViewById(R.id.fdiColorRects);
            colorFDIRects(FDI, FDIColor);
            Log.i("fdiDescMap", "is Phone"+FDI);
            
        }   
        
        
        
        if(isPhone){
            TextView fdiVal = (TextView) findViewById(R.id.fdiValue);
            if (FDI > 100 || FDI < 0) { fdiVal.setText("INVALID"); }
            fdiVal.setText(Integer.toString(FDI));
            // FDIColor is a bare hex string from fdiColorMap, so "#" is prepended for
            // Color.parseColor.
            fdiVal.setTextColor(Color.parseColor("#" + FDIColor));
        }
        
        TextView fdiClass = (TextView) findViewById(R.id.fdiClass);
        fdiClass.setText(FDIClass);
        fdiClass.setTextColor(Color.parseColor("#" + FDIColor));

        TextView fdiDesc = (TextView) findViewById(R.id.fdiDescription);
        // Looked up by class string; relies on setFDIData having stored a message for every class
        // getFDIRange can return.
        String fdiDescription = fdiDescMap.get(FDIClass);
        Log.i("fdiDescMap", fdiDescription);
        fdiDesc.setText(fdiDescription);
    }


    /**
     * Runs on every edit, Enter or Delete, and does nothing until the three required fields hold
     * text. Example: temp 30, humidity 40 and wind 10 give 30.834 + 30.99 - 14.8 = 47.024, plus 10
     * for wind = 57.024. Rain of 10 mm three days ago multiplies that by 0.8 to give 45.62, and
     * curing 100 multiplies by 1.0. The result rounds to 46, class HIGH.
     */
    private void calculateFDI() {
        if (!requiredFieldsEmpty()) {
            
            double temp = checkAndSetDouble(tempVal);
            double windSpeed = checkAndSetDouble(windSpeedVal);
            double humidity = checkAndSetDouble(humidityVal);
            double rainfall = checkAndSetDouble(rainfallVal);
            int daysSinceRain = checkAndSetInt(daysLastRain);
            // Curing goes through the integer path, so it must be whole-number text such as 80; it
            // is held as a double for the percentage division below.
            double curing = checkAndSetInt(curingVal);
            
            // The required fields are already non-empty here, so this test fails only when one of
            // them literally contains -1.
            if ( temp != -1 && windSpeed != -1 && humidity != -1 ) {

                // The base index rises about 1 per degree and falls 0.37 per humidity percent
                // before wind is added.
                FDI = 30.834 + (1.033 * temp) - (0.370 * humidity);
                FDI += windCorrection(windSpeed);
    
                // The rain reduction needs both rainfall and days; with either blank the index is
                // left unscaled.
                if (daysSinceRain != -1 && rainfall != -1) {
                    double rcf = rainfallCorrectionFactor(rainfall, daysSinceRain);
                    FDI *= rcf;
                }
                if (curing != -1) {
                    // Curing acts as a percentage: 80 keeps 80% of the index and 0 forces it to 0.
                    FDI *= (curing / 100.0);
                }
                Log.i("FDI", "" + FDI);
    
                // some corrections
                // rint round to rid of floating point
                int formatFDI = (int) Math.rint(FDI);
                // Math.rint above rounds halves to the even neighbour (44.5 to 44, 45.5 to 46).
                // Clamping then keeps the value inside 0..100, e.g. raw 112.3 shows as 100 EXTREME
                // and -5 as 0 LOW, so getFDIRange gets no out-of-range value from here.
                if(formatFDI > 100)
                    formatFDI = 100;
                if(formatFDI < 0)
                    formatFDI = 0;
                // The class and colour are those of the value shown, after the clamping.
                String FDIClass = getFDIRange(formatFDI);
                String FDIColor = fdiColorMap.get(FDIClass);
                
                setFDI(formatFDI, FDIClass, FDIColor);
            }
        }
    }
    
    
    /**
     * Reloads the class strings on each call and maps a value to one of them. Boundaries are
     * lower-inclusive, so 20 is MODERATE and 100 is EXTREME.
     */
    private String getFDIRange(int FDI) {
        Resources res = getResources(); 
        String[] code = res.getStringArray(R.array.fdiStrings);
        String range = null;

        // Out-of-range values get code[0] here, and since none of the following branches match
        // them, that is what is returned.
        if (FDI < 0 || FDI > 100)   range = code[0]; //NO FIRE RISK
        if (FDI >= 0 && FDI < 20)   range = code[1]; //LOW
        else if (FDI >= 20 && FDI < 45)     range = code[2]; //MODERATE
        else if (FDI >= 45 && FDI < 60)     range = code[3]; //HIGH
        else if (FDI >= 60 && FDI < 75)     range = code[4]; //VERY HIGH
        else if (FDI >= 75 && FDI <= 100)   range = code[5]; //EXTREME

        return range;
    }
    
    /**
     * Returns a 0..4 colour and segment index for colorBitMap and colorFDIRects, or -1 outside
     * 0..100.
     */
    public int getCategory(int fdiValue){

        int category = -1; //out of range
        if (fdiValue >= 0 && fdiValue < 20)    category = 0; //LOW
        else if (fdiValue >= 20 && fdiValue < 45)    category = 1;  //MODERATE
        else if (fdiValue >= 45 && fdiValue < 60)   category = 2;//HIGH
        else if (fdiValue >= 45 && fdiValue < 75)   category = 3; //VERY HIGH
        else if (fdiValue >= 75 && fdiValue <= 100) category = 4; //EXTREME
        return category;
    }


    /**
     * Looks up the lookup table cell for the given rainfall and
     * days since rain.
     * 
     * @param rainfall
     *            - double
     * @param dayRain
     *            - int
     * @return returns the value on the calculated cell position
     */
    private double rainfallCorrectionFactor(double rainfall, int dayRain) {

        // No rainfall, or zero days since rain, leaves the index unscaled.
        if (rainfall <= 0 || dayRain == 0)
            return 1.0;

        int M = 0;
        // Chooses the table column from days since rain. Days 1 to 7 use columns 1 to 7 and day 8
        // also uses 7. Days 9–10 use 8, 11–12 use 9, 13–15 use 10 and 16–20 use 11, while more
        // than 20 days means no reduction.
        if (dayRain < 8)
            M = dayRain;
        else if (dayRain > 20)
            return 1.0;
        else if (dayRain > 15)
            M = 11;
        else if (dayRain > 12)
            M = 10;
        else if (dayRain > 10)
            M = 9;
        else if (dayRain > 8)
            M = 8;
        else
            M = 7;

        // Takes the first row whose upper bound is at least the rainfall, e.g. 10 mm falls in the
        // 10.2 row; the 9999 row catches any larger amount.
        for (int i = 0; i < 13; i++) { // check which rainfall row
			if (rainfall <= rcfTable[i][0]) {
				return rcfTable[i][M];
			}
		}
        // Reached only when rainfall exceeds every bound in the table.
        return 1.0;
    }

    /**
     * Correct FDI for wind speed
     * 
     * @param windspeed
     *            - double
     * @return returns the wind correction with wind speed
     */
    private int windCorrection(double windspeed) {

        // Adds 0 to 40 in steps of 5 by wind band, e.g. 10 gives 10, 30 gives 20, and anything
        // from 46 up gives 40; negative speeds fall in the first band.
        return (windspeed < 3) ? (0)
                : (windspeed >= 3 && windspeed < 9) ? (5)
                : (windspeed >= 9 && windspeed < 17) ? (10)
                : (windspeed >= 17 && windspeed < 26) ? (15)
                : (windspeed >= 26 && windspeed < 33) ? (20)
                : (windspeed >= 33 && windspeed < 37) ? (25)
                : (windspeed >= 37 && windspeed < 42) ? (30)
                : (windspeed >= 42 && windspeed < 46) ? (35) : (40);
    }
    
    
    
    /**
     * Paints the dial as five 72° category segments starting near twelve o'clock. Complete
     * segments are filled up to the value's category, a partial segment marks the position within
     * it, and the value is written in the centre. Example for 46: category 2, width 15, segOffset
     * round(1/15·20) = 1, offset 41%, angle 148°. The segments end at 72, 144 and 148, giving
     * sweeps of 72, 72 and 4 degrees.
     */
    private Bitmap colorBitMap(int drawableId,int FDIValue, String FDIColor){

        int category = getCategory(FDIValue);
            
        // Integer division, so the span is 72 for five colours.
        float segmentSpan = 360/FDIColors.length;
        int segments = category+1;
        int segmentWidth =  FDICategoryOffsets[segments]-FDICategoryOffsets[category];
        
        // Position within the category, scaled to the 20 percentage points each category owns on
        // the dial, whatever its width on the FDI scale.
        int segOffset = Math.round(((float)(FDIValue-(FDICategoryOffsets[category])))/(float)(segmentWidth)*(100/FDIColors.length));
        
        int offset = (category*(100/FDIColors.length))+segOffset;
        int angle = (int) Math.round((offset/100.0)*360);
        
        Log.i("Arc","segments"+segments);
        Log.i("Arc","segmentWidth"+segmentWidth);
        Log.i("Arc","offset"+offset);
        Log.i("Arc","angle"+angle);
       
        int width, height;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        //getting the image into a bitmap to manipulate it
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId);
        // decodeResource with default options returns an immutable bitmap and Canvas needs a
        // mutable one, so a mutable ARGB_8888 copy is made.
        bm = bm.copy(Bitmap.Config.ARGB_8888, true);
        height = bm.getHeight();
        width = bm.getWidth();
        
        // The radius is half the shorter side, so the arcs fit a non-square image.
        int radius = 0;
        if (bm.getWidth()>bm.getHeight())
            radius =(int)(bm.getHeight()/2);
        else
            radius =(int)(bm.getWidth()/2);
        
        Canvas canvas = new Canvas(bm);
        // setup the paint utility and create a circular path using an arc
        Paint paint = new Paint();
        paint.setTextSize(55);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(34.0f); //  Set the width for stroking.
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        
        float center_x = width/2, center_y = height/2;
        // Arcs are drawn on this rectangle, inset 25 px (22 at the bottom) from the dial's
        // bounding circle; the 34 px stroke extends 17 px to each side of this path.
        RectF rect1 = new RectF(center_x - radius + 25, center_y - radius + 25, center_x + radius - 25,center_y + radius - 22);
        
        RectF oval = new RectF();
        oval.set(center_x-radius,center_y-radius,center_x+radius,center_y+radius);
        
        for(int i=0;i<segments;i++){
            
            int fullArcAngle = (int) (segmentSpan * (i + 1));
            // Completed segments end at their full boundary; only the last one is cut at the
            // value's angle.
            int endAngle = (angle >= fullArcAngle) ? (fullArcAngle) : angle;
            
            Log.i("Arc","angle"+angle);
            Log.i("Arc","fullArcAngle"+fullArcAngle);
            Log.i("Arc","endAngle"+endAngle);
            Log.i("Arc","radius"+radius);
            
            if(category == -1){
                paint.setColor(Color.parseColor("#"+FDIColors[FDIColors.length-1]));
            }else{
                paint.setColor(Color.parseColor("#"+FDIColors[i]));
            }
            
            double startAngle2 = (i * segmentSpan);
            float sweepTest =  (endAngle % segmentSpan) ;
            // A zero remainder means the segment ends on a boundary and is drawn full. This also
            // turns an angle of exactly 0 (value 0) into a full first segment.
            float sweepAngle2 = (sweepTest == 0) ? segmentSpan : sweepTest;
            Log.i("startAngle",""+startAngle2);
            Log.i("sweepAngle",""+sweepAngle2);
            
            // Canvas angles start at three o'clock and run clockwise, so -88 places the first
            // segment just past twelve o'clock. The 3° taken off each sweep leaves a gap between
            // segments.
            canvas.drawArc(rect1, (float)(-88+(i*segmentSpan)),sweepAngle2-3 , false, paint);
        }

            
        // setup the paint utility for drawing the FDI value
        Paint paintText = new Paint();
        // The number's colour follows the category, matching the last filled segment.
        paintText.setColor(Color.parseColor("#"+FDIColors[category]));
        paintText.setTextSize(55);
        paintText.setStyle(Paint.Style.FILL_AND_STROKE);
        paintText.setTypeface(Typeface.DEFAULT_BOLD);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setShadowLayer(1f, 0f, 0f, -1);
        paintText.setAntiAlias(true);

        // Text is centre-aligned on x, and the baseline is moved 14 px down so the 55 px digits
        // sit around the middle.
        canvas.drawText(Integer.toString(FDIValue), bm.getWidth()/2,(bm.getHeight()/2)+14,paintText);
        BitmapDrawable draw = new BitmapDrawable(getResources(),bm); 
        // Returns the same mutable bitmap that was painted, held in the drawable.
        Bitmap drawBmp = draw.getBitmap();
        return drawBmp;
    }
    
    
    
    
    /**
     * Phone display: clears all five bar images, then paints one bar per category from LOW up to
     * the value's category, each in its own FDIColors entry. For example, 46 lights three bars:
     * blue, green and yellow.
     */
    private void colorFDIRects(int FDIValue, String FDIColor){
        //painting the vertically orientated rectangle images (default)
        int[] FDIRects={R.id.fdiPat1,R.id.fdiPat2,R.id.fdiPat3,R.id.fdiPat4,R.id.fdiPat5 };
        //cleaning the rectangle images..
        for(int i=0;i<FDIRects.length;i++){
            ImageView fdiSector = (ImageView) findViewById(FDIRects[i]);
            fdiSector.setImageDrawable(null);               
        }
        
        int category = getCategory(FDIValue);
            
        float segmentSpan = 360/FDIColors.length;
        int segments = category+1;
        int segmentWidth =  FDICategoryOffsets[segments]-FDICategoryOffsets[category];
        int segOffset = Math.round(((float)(FDIValue-(FDICategoryOffsets[category])))/(float)(segmentWidth)*(100/FDIColors.length));
        int offset = (category*(100/FDIColors.length))+segOffset;
        
        
        for(int i=0;i<segments;i++){
            ImageView myImageView = (ImageView) findViewById(FDIRects[i]);
            myImageView.setImageDrawable(null); 
            myImageView.setImageResource(0);
        }
        
        
        int angle = (int) Math.round((offset/100.0)*360);
        
        Log.i("Arc","segments"+segments);
        Log.i("Arc","segmentWidth"+segmentWidth);
        Log.i("Arc","offset"+offset);
        Log.i("Arc","angle"+angle);
       
        int width, height;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        int drawId = R.drawable.da_traffic;
        //getting the image into a bitmap to manipulate it
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawId);
        bm = bm.copy(Bitmap.Config.ARGB_8888, true);
        height = bm.getHeight();
        width = bm.getWidth();
        
        int radius = 0;
        if (bm.getWidth()>bm.getHeight())
            radius =(int)(bm.getHeight()/2);
        else
            radius =(int)(bm.getWidth()/2);
        
        
        // setup the paint utility
        Paint paint = new Paint();
        paint.setTextSize(55);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(34.0f); //  Set the width for stroking.
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        
        
        float center_x = width/2, center_y = height/2;        
        RectF oval = new RectF();
        oval.set(center_x-radius,center_y-radius,center_x+radius,center_y+radius);
        
        
        // Each bar gets its own freshly decoded copy of the same drawable, so no two bars share a
        // bitmap.
        for(int i=0;i<segments;i++){
            
            int fullArcAngle = (int) (segmentSpan * (i + 1));
            int endAngle = (angle >= fullArcAngle) ? (fullArcAngle) : angle;
            
            Log.i("Arc","angle"+angle);
            Log.i("Arc","fullArcAngle"+fullArcAngle);
            Log.i("Arc","endAngle"+endAngle);
            Log.i("Arc","radius"+radius);
            
            if(category == -1){
                paint.setColor(Color.parseColor("#"+FDIColors[FDIColors.length-1]));
            }else{
                paint.setColor(Color.parseColor("#"+FDIColors[i]));
            }
            
            double startAngle2 = (i * segmentSpan);
            float sweepTest =  (endAngle % segmentSpan) ;
            //copying the image from drawable to a bitmap then to a drawable object
            Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), drawId);
            // A mutable copy is needed for the Canvas, as in colorBitMap.
            tempBitmap = tempBitmap.copy(config, true);
            Canvas tempCanvas = new Canvas(tempBitmap);        
            tempCanvas.drawBitmap(tempBitmap, 0, 0, null);
                
            //painting a rectangle that stands in for a sector
            int x1= 0;
            // Fixed band coordinates in bitmap pixels. With the STROKE style and a 34 px width,
            // paint extends 17 px past each edge of this 100×7 rectangle.
            int y1= 32;
            int x2=100;
            int y2=39;
            ImageView myImageView = (ImageView) findViewById(FDIRects[i]);
            int h = myImageView.getHeight();
            int w = myImageView.getWidth();
            int[] location = new int[2];
            myImageView.getLocationOnScreen(location);
            Log.i("FDI", "x" + location[0] + " y:" + location[1]);
            Log.i("ImageView","height: "+h+"width: "+w);
            int[] toLeft = new int[2];
            myImageView.getLocationOnScreen(toLeft);
            RectF rect = new RectF(x1, y1,x2, y2);
            Log.i("ImageView","toLeft"+toLeft[0]+","+toLeft[1]);
            tempCanvas.drawRoundRect(rect, (float)0, (float)0, paint);
            //assigning the bitmap to image
            myImageView.setImageDrawable(new BitmapDrawable(getResources(),tempBitmap));
     
        }
    }
    
    

    /**
     * Recalculates on each change to any of the six fields. Both onTextChanged and
     * afterTextChanged call calculateFDI, so one edit computes and redraws twice, and setText
     * calls such as the one in calcEditText trigger it too.
     */
    private TextWatcher editTextChange = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            calculateFDI();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            calculateFDI();
        }
    };

   

}
