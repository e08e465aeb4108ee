/*
 * Shows the fire danger details for one location in a tablet layout, chosen by the orientation
 * passed to newInstance. newInstance puts the orientation and the FireInfo into the arguments
 * Bundle, and onCreateView reads them back to build the view. The request status decides which
 * panel is visible: a loading panel, an error panel with a message picked by parse status, or the
 * data table. The data table is filled by populateTable, which calls getMetadata for the burn,
 * land cover and curing fields. It then writes up to five forecast rows into fixed view ids.
 */
package za.meldatix.meraka.eosit.afis;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import za.meldatix.meraka.eosit.afis.models.FdiWeather;
import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.stores.ProfileStore;
import za.meldatix.meraka.eosit.afis.utilities.AlertDialogUtility;
import za.meldatix.meraka.eosit.afis.utilities.ComputationUtility;

public class FireInfoTabletFragment extends Fragment {
    private final static String TAG = "FireInfoTabletFragment";
    private static final String FIRE_INFO_TAG = "FireInfo";
    /**
     * Each instance keeps the listener it was created with. It is not kept in the arguments Bundle.
     */
    private View.OnClickListener mRemoveListener;
    /**
     * Caps the forecast rows shown; each table_* id array below holds exactly this many entries,
     * one per row.
     */
    final int MAX_FORECAST = 5;
    /**
     * Row i of the table uses index i of each of these arrays, so a new row needs an id added to
     * all five.
     */
    int[] table_dates = {R.id.daysTxtView1, R.id.daysTxtView2, R.id.daysTxtView3, R.id.daysTxtView4, R.id.daysTxtView5};
    int[] table_fdis = {R.id.fdiTxtView1, R.id.fdiTxtView2, R.id.fdiTxtView3, R.id.fdiTxtView4, R.id.fdiTxtView5};
    int[] table_temps = {R.id.tempTxtView1, R.id.tempTxtView2, R.id.tempTxtView3, R.id.tempTxtView4, R.id.tempTxtView5};
    int[] table_humidities = {R.id.humidityTxtView1, R.id.humidityTxtView2, R.id.humidityTxtView3, R.id.humidityTxtView4, R.id.humidityTxtView5};
    int[] table_wind_speeds = {R.id.windSpeedTxtView1, R.id.windSpeedTxtView2, R.id.windSpeedTxtView3, R.id.windSpeedTxtView4, R.id.windSpeedTxtView5};
    PopupWindow popUpWin = null;

    public FireInfoTabletFragment() {
    }

    /**
     * The caller supplies the orientation string ("portrait" or anything else for landscape) and
     * the location to show. Both go into the arguments so onCreateView can read them.
     */
    public static FireInfoTabletFragment newInstance(String orientation, FireInfo currentLoc, View.OnClickListener removeListener) {
        FireInfoTabletFragment fireFragment = new FireInfoTabletFragment();

        Bundle bundle = new Bundle();
        bundle.putString("orientation", orientation);
        bundle.putSerializable(FIRE_INFO_TAG, currentLoc);

        fireFragment.setArguments(bundle);

        fireFragment.mRemoveListener = removeListener;

        return fireFragment;
    }

    //Handle Orientation Change
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stays empty when the orientation is neither portrait nor landscape.
        String oldOrientation = "";
        // Records the orientation opposite to the current one, for example "landscape" while the
        // device is in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            oldOrientation = "landscape";
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            oldOrientation = "portrait";

        savedInstanceState.putString("oldOrientation", oldOrientation);
    }

    /**
     * Hides the table with INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void hideTable(View view) {
        TableLayout info_table = (TableLayout) view.findViewById(R.id.tableLayout1);
        info_table.setVisibility(View.INVISIBLE);
    }

    private void showTable(View view) {
        TableLayout info_table = (TableLayout) view.findViewById(R.id.tableLayout1);
        info_table.setVisibility(View.VISIBLE);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no FireInfo in the arguments the fragment returns no view and shows nothing.
        FireInfo fireInfo = (FireInfo) getArguments().getSerializable(FIRE_INFO_TAG);
        if (fireInfo == null)
            return null;

        View view;
        TextView txt, coordinates;

        String orientation = getArguments().getString("orientation");

        boolean isPortrait = true;
        // A null orientation keeps the portrait layout; any value other than "portrait" picks
        // landscape.
        if (orientation != null)
            if (!orientation.equals("portrait")) isPortrait = false;

        int layout_id;
        if (isPortrait)
            layout_id = R.layout.fireinfo_tablet_portrait;
        else
            layout_id = R.layout.fireinfo_tablet_landscape;

        //set values of table
        view = inflater.inflate(layout_id, container, false);

        // The help control shows the FDI explanation in a dialog with a single DISMISS button.
        RelativeLayout helpButton = (RelativeLayout) view.findViewById(R.id.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtility.buildAlertMessage(getContext(),getString(R.string.fdi_title), getString(R.string.fdi_message), "DISMISS", null, null);
            }
        });

        LinearLayout errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        LinearLayout loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        // All three panels start hidden, so a status outside the three cases below leaves every
        // panel hidden.
        errorLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);

        hideTable(view);

        //Populate location name and coodinates
        txt = (TextView) view.findViewById(R.id.tableHeader);
        txt.setTextColor(Color.WHITE);
        txt.setText(fireInfo.getLocationName());
        coordinates = (TextView) view.findViewById(R.id.location);
        coordinates.setTextColor(Color.WHITE);

        // Rounds each coordinate to at most three decimals, for example -25.74612 to -25.746. The
        // text reads latitude first, then longitude.
        DecimalFormat dcf = new DecimalFormat("#.###");
        String latVal = dcf.format(fireInfo.getLongitude());
        String lonVal = dcf.format(fireInfo.getLatitude());
        coordinates.setText(lonVal + ", " + latVal);

        switch (fireInfo.getStatus()) {
            case Constants.GET_REQUEST_STATUS_IN_PROGRESS: // loading
                loadingLayout.setVisibility(View.VISIBLE);
                TextView loadingMessage = (TextView) view.findViewById(R.id.loading_message);
                loadingMessage.setText("Loading FDI information");
                break;

            case Constants.GET_REQUEST_STATUS_SUCCESS: // data available
                showTable(view);
                populateTable(fireInfo, view);
                break;

            case Constants.GET_REQUEST_STATUS_FAIL: // error
                errorLayout.setVisibility(View.VISIBLE);
                TextView errorMessage = (TextView) view.findViewById(R.id.error_message);
                // A parse status outside these four leaves the message text as the layout defines
                // it.
                switch (fireInfo.getStatusParse()) {
                    case Constants.PARSE_SERVER_DOWN:
                        errorMessage.setText("Could not establish a connection");
                        break;
                    case Constants.PARSE_NO_DATA:
                        errorMessage.setText("We do not have data for this point");
                        break;
                    case Constants.PARSE_ERROR:
                        errorMessage.setText("Please contact AFIS Support");
                        break;
                    case Constants.PARSE_INVALID_DATA:
                        errorMessage.setText("Please contact Tech Team");
                        break;
                }
                break;
        }
        //locations of type 2 get a remove button
        if (fireInfo.getType() == Constants.TYPE_PIN_LOCATION) {
            ImageButton remove = (ImageButton) view.findViewById(R.id.remove);
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(mRemoveListener);
        }
        return view;
    }

    /**
     * Icons with brightness below 215 get a black shadow under the FDI text and brighter ones a
     * white shadow. The shadow is offset one pixel upward.
     */
    private void setShadowEffect(int icon_brightness, TextView output) {
        if (icon_brightness < 215) {
            output.setShadowLayer((float) 0.1, 0, -1, Color.BLACK);
        } else {
            output.setShadowLayer((float) 0.1, 0, -1, Color.WHITE);
        }
    }

    private void getMetadata(FireInfo fireInfo, View view) {
        //set the proper values for the table
        TextView lastBurnt = (TextView) view.findViewById(R.id.lastBurntValue);
        TextView lastBurntL = (TextView) view.findViewById(R.id.lastBurntLabel);
        TextView fireFreq = (TextView) view.findViewById(R.id.fireFrequencyValue);
        TextView NLC = (TextView) view.findViewById(R.id.lanCoverType);
        TextView curing = (TextView) view.findViewById(R.id.curingValue);

        // If the value equals the "none" string, nothing is set here. The frequency text and the
        // last-burnt views then stay as the layout defines them.
        String fireFreqVal = fireInfo.getBurnFreq();
        // A null burn frequency throws NullPointerException at equals, and a non-numeric one such as
        // "Unknown" throws in parseDouble; both show the "none" text instead.
        try {
            if (!fireFreqVal.equals(getString(R.string.none_2000))) {
                // The parsed value is printed as a double, so "2" shows as "2.0 per decade".
                fireFreq.setText(Double.parseDouble(fireFreqVal) + " per decade");
                lastBurnt.setVisibility(View.VISIBLE);
                lastBurntL.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException | NumberFormatException ne) {
            fireFreq.setText(getResources().getString(R.string.none_2000));
        }

        NLC.setText(fireInfo.getLandCoverType());

        //set the Curing metadata
        try {
            // Uses the absolute value truncated to an integer, so -37.8 shows as 37%.
            int curingVal = Math.abs(fireInfo.getLastCuring().intValue());
            curing.setText(Integer.toString(curingVal) + "%");
        } catch (NullPointerException ne) {
            curing.setText(getResources().getString(R.string.unknown));
        }

        // The curing history overrides the text set above. A null history always shows unknown, a
        // non-empty one shows the last curing again, and an empty one keeps the earlier text.
        if (fireInfo.getCuringHistory() != null) {
            if (fireInfo.getCuringHistory().size() > 0)
                curing.setText(Math.abs(fireInfo.getLastCuring().intValue()) + "%");
        } else {
            curing.setText(getResources().getText(R.string.unknown));
        }
    }

    private void populateTable(FireInfo fireInfo, View view) {
        int daysAvailable;
        // Shows at most MAX_FORECAST rows. With 7 forecasts only the first 5 appear, and with 0
        // only the metadata is filled.
        if (fireInfo.getFdiWeather().size() > MAX_FORECAST)
            daysAvailable = MAX_FORECAST;
        else
            daysAvailable = fireInfo.getFdiWeather().size();

        //populate metadata
        getMetadata(fireInfo, view);

        //set the proper forecast values for the table
        if (daysAvailable > 0) {

            // Reads the unit preferences once per table. The comparisons below only convert for
            // the exact strings "°F" and "m/h"; any other unit shows the source value as is.
            String tempUnit = ProfileStore.getTempUnit(getActivity());
            String windSpeedUnit = ProfileStore.getWindUnit(getActivity());

            for (int i = 0; i < daysAvailable; i++) {
                TextView date_t = (TextView) view.findViewById(table_dates[i]);
                TextView fdi_t = (TextView) view.findViewById(table_fdis[i]);
                TextView temp_t = (TextView) view.findViewById(table_temps[i]);
                TextView hum_t = (TextView) view.findViewById(table_humidities[i]);
                TextView wind_t = (TextView) view.findViewById(table_wind_speeds[i]);

                FdiWeather forecast = fireInfo.getFdiWeather().get(i);
                String d;
                if (forecast.getDate() == null)
                    d = "?";
                else
                    d = forecast.getDate().toString();
                // Keeps the date text before the first space, the whole text if there is no space,
                // or "?" when the date is null.
                int space = d.indexOf(" ");
                String weekDay = space < 0 ? d : d.substring(0, space);
                // The FDI colour is parsed as a hex string after adding "#". The brightness of
                // that colour picks the text colour and the shadow.
                int luminance = ComputationUtility.brightness(Color.parseColor("#" + forecast.getFDIColour()));
                int foregroundColor = ComputationUtility.setFDITextColor(luminance);

                // Celsius is truncated to an integer before display. Fahrenheit uses the unrounded
                // value: 25.6 gives 1.8 × 25.6 + 32 = 78.08, shown as 78°F.
                double temp = forecast.getTemperature().intValue();
                if (tempUnit.equals("°F"))
                    temp = (1.8 * forecast.getTemperature()) + 32;

                // Wind is truncated before converting: 20.9 becomes 20, then 20 × 0.621371 =
                // 12.43, shown as 12 m/h.
                double windSpeed = forecast.getWindSpeed().intValue();
                if (windSpeedUnit.equals("m/h"))
                    windSpeed = (0.621371 * windSpeed);

                fdi_t.setTextColor(foregroundColor);
                setShadowEffect(luminance, fdi_t);
                fdi_t.setBackgroundColor(Color.parseColor("#" + forecast.getFDIColour()));
                date_t.setText(weekDay + " " + forecast.getPeakHour() + ":00");
                fdi_t.setText(forecast.getFDI() + "");
                temp_t.setText((int) temp + tempUnit);
                hum_t.setText(forecast.getHumidity().intValue() + " %");
                wind_t.setText((int) windSpeed + windSpeedUnit);
            }
        }
    }
}
