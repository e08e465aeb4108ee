/*
 * Shows a floating window listing the saved locations held in FireInfoStore, lets the user delete
 * them and turns current-location tracking on or off. onCreate shapes and sizes the window, then
 * asks FireInfoStore to load its data; only if that succeeds does setLocationsList restore the
 * switch from ProfileStore, attach its listener, build the rows and create the shared dialog
 * builder. The adapter's getView uses that builder for each row's delete prompt. Turning the
 * switch on starts an asynchronous lookup whose callback stores the current location and rebuilds
 * the list; turning it off clears the current location.
 */
package za.meldatix.meraka.eosit.afis.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import za.meldatix.meraka.eosit.afis.Constants;
import za.meldatix.meraka.eosit.afis.R;
import za.meldatix.meraka.eosit.afis.SegmentedRadioGroup;
import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.stores.CurrentLocationStore;
import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;
import za.meldatix.meraka.eosit.afis.stores.ProfileStore;

public class LocationActivity extends FragmentActivity {

    /**
     * Tag to use for logging
     */
    protected static final String TAG = "LocationActivity";

    /**
     * The list adapter
     */
    SimpleAdapter locationListAdapter;

    /**
     * The builder for the delete dialog
     */
    AlertDialog.Builder builder;

    /**
     * The dialog for deleting a location
     */
    AlertDialog alert;

    /**
     * The current location store
     */
    CurrentLocationStore currentLocationStore;

    /**
     * The checked id is read back from the group instead of using checkedId. isChecked starts as
     * true, so any id other than the two known buttons is saved as on. With "on", the immediate
     * rebuild below still lacks the new location, because setUpCurrentLocation finishes later and
     * rebuilds the list itself.
     */
    private RadioGroup.OnCheckedChangeListener currentLocationCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            int id = group.getCheckedRadioButtonId();
            boolean isChecked = true;
            switch (id) {
            case R.id.currentLocationOn:
                isChecked = true;
                setUpCurrentLocation();
                break;
            case R.id.currentLocationOff:
                isChecked = false;
                FireInfoStore.setCurrentLocation(null);
                break;
            default:
                break;
            }

            setLocationsListMap();

            ProfileStore.setCurrentLocationSwitch(getApplicationContext(),
                    isChecked);

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * @see android.support.v4.app.FragmentActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The result is RESULT_CANCELED with an empty intent on every close, since the done
        // button, the back key and a touch outside the window all end in finish().
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * @see android.support.v4.app.FragmentActivity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    };

    /**
     * @see android.support.v4.app.FragmentActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    };

    /**
     * Example: a portrait screen of 1080x1920 gives 712 wide (1080*.66=712.8, truncated) by 960
     * high. A landscape screen of 1920x1080 gives 768 wide by 864 high.
     */
    private void setMetrics() {
        WindowManager.LayoutParams params = getWindow().getAttributes();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        params.x = 0;
        params.y = 0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.height = (int) (height * .50);
            params.width = (int) (width * .66);
        } else {
            params.height = (int) (height * .80);
            params.width = (int) (width * .4);
        }

        params.setTitle("Locations");

        getWindow().setAttributes(params);
    }

    /**
     * Sets up the popup window and the list of locations.
     * 
     * @param savedInstanceState
     *            the saved instance state
     * 
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the framework throws.
        // setFeatureInt below then has to come after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Together with FLAG_WATCH_OUTSIDE_TOUCH and setFinishOnTouchOutside, this lets touches
        // outside the window reach the screen behind and makes a touch outside close the window.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setFinishOnTouchOutside(true);

        setContentView(R.layout.location_list);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.locations_window_title);
        Button doneBtn = (Button) findViewById(R.id.doneBtn);

        // This runs after setContentView so that the window attributes it changes are the ones the
        // shown window uses.
        setMetrics();

        doneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            } // end onClick
        }); // end new View.OnClickListener()

        // Only populate the list once the stored locations have been loaded
        if (FireInfoStore.loadAll(getIntent(), savedInstanceState,
                getApplicationContext())) {
            setLocationsList();
        }

    }

    /**
     * Rebuilds every row from scratch and installs a new adapter each time, which discards any row
     * state. The from and to arrays pair each map key with the view it fills in locations_row.
     */
    public void setLocationsListMap() {
        // Keys and views for the list rows
        String[] from = { "locationInstance", "latlon", "remove" };
        int[] to = { R.id.locationInstance, R.id.latlon, R.id.remove };

        ArrayList<HashMap<String, String>> locationMap = 
                new ArrayList<HashMap<String, String>>();

        ArrayList<String> locName_list = new ArrayList<String>();

        // This prints at most three decimals and drops trailing zeros, for example -25.74612
        // becomes "-25.746" and 28.1 stays "28.1".
        DecimalFormat dcf = new DecimalFormat("#.###");

        int size = FireInfoStore.getAllLocations(true).size();
        Log.i(TAG, "Size: "+ size);
                
        // The count is taken once before the loop. Skipped pin entries mean a row's index in
        // locationMap can be lower than the same entry's index in the store.
        for (int i = 0; i < size; i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            FireInfo loc = (FireInfo) FireInfoStore.getAllLocations(true).get(
                    i);

            if (loc.getType() == Constants.TYPE_PIN_LOCATION) {
                continue;
            } else {

                String locationName = loc.getLocationName();
                locName_list.add(locationName);
                hm.put("locationInstance", locationName);
                hm.put("latlon",
                        dcf.format(loc.getLatitude()) + ", "
                                + dcf.format(loc.getLongitude()));

                // Only rows other than the current location get the "X" value, so the
                // current-location row leaves that cell without text.
                if (loc.getType() != Constants.TYPE_CURRENT_LOCATION) {
                    hm.put("remove", "X");
                }
                locationMap.add(hm);
            }
        }

        ListView locationListView = (ListView) findViewById(R.id.chosenLocations);

        // The field is replaced on each rebuild, so a delete confirmed later calls
        // notifyDataSetChanged on the adapter that is current at that moment.
        locationListAdapter = new LocationListAdapter(LocationActivity.this,
                locationMap, R.layout.locations_row, from, to);

        // Setting the adapter to the ListView
        locationListView.setAdapter(locationListAdapter);

    }

    /**
     * Keeps the same list object that SimpleAdapter was given, so removing an entry from list and
     * then notifying changes what the adapter shows.
     */
    public class LocationListAdapter extends SimpleAdapter {

        ArrayList<HashMap<String, String>> list;

        public LocationListAdapter(
                Context context,
                ArrayList<HashMap<String, String>> data,
                int resource,
                String[] from,
                int[] to) {
            super(context, data, resource, from, to);
            list = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The parent call has already filled the row from its map, so the name text read below
            // is this row's own value.
            View row = super.getView(position, convertView, parent);
            ImageButton delete = (ImageButton) row.findViewById(R.id.removeLocation);

            TextView tv = (TextView) row.findViewById(R.id.locationInstance);
            String rowname = tv.getText().toString();

            // The current-location row is recognised only by its displayed name matching the
            // curr_loc string. A recycled row gets its button back.
            if (rowname.equals(getResources().getText(R.string.curr_loc)
                    .toString())) {
                delete.setVisibility(View.INVISIBLE);
            } else {
                delete.setVisibility(View.VISIBLE);
            }

            // AlertDialog code
            builder.setMessage(
                    "Delete "
                            + FireInfoStore.getFireInfoForAll(position, true).getLocationName()
                            + "?")
                    .setCancelable(false)
                    .setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                // position is captured when the row is bound. The entry is removed
                                // from the store first and then from the adapter's list, which
                                // keeps the two in step for the rows that follow.
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    FireInfoStore.removeFireInfoAtPosNoPin(getApplicationContext(),
                                            (position));
                                    list.remove(position);
                                    locationListAdapter.notifyDataSetChanged();
                                }
                            }
                    )
                    .setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Action for 'NO' Button
                                    dialog.cancel();
                                }
                            }
                    );

            // Each row keeps its own dialog so it deletes the right location
            final AlertDialog rowAlert = builder.create();
            // create() copies the builder's current message and buttons into a new dialog, so
            // later rows that reset the shared builder do not change this row's dialog. The alert
            // field holds only the most recently bound one.
            alert = rowAlert;
            // End AlertDialog code

            delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Show the Alert Dialog box
                    rowAlert.show();
                }
            });

            return (row);
        }

    }

    /**
     * Starts looking up the current location and adds it to the list once
     * it has been obtained.
     */
    private void setUpCurrentLocation() {
        // Initialize the current location component.
        currentLocationStore = new CurrentLocationStore(this);

        // callback
        currentLocationStore.setChangeEventListener(new CurrentLocationStore.ChangeEventListener() {

            // Max number of attempts to try and obtain a location
            final int max_tries = 5;
            int num_tries = 0;

            // Builds a FireInfo entry typed as the current location from the fix and stores it.
            // setLocationsList then restores the switch again, rebuilds the rows and replaces the
            // builder.
            @Override
            public void onLocationObtained(Location location) {
                LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                FireInfo currentLocation = new FireInfo(loc, getString(R.string.current_location));
                currentLocation.setType(Constants.TYPE_CURRENT_LOCATION);
                FireInfoStore.setCurrentLocation(currentLocation);

                // And then update the UI to reflect it.
                setLocationsList();
            }

            // A refused permission or a failed connection does nothing here, so the list simply
            // stays without a current-location row.
            @Override
            public void onLocationNotPermitted(String[] permissions) {
            }

            @Override
            public void onLocationFailed(ConnectionResult connectionResult) {
            }
        });

        // Connect to the location service, async - so don't worry about
        // timing
        currentLocationStore.connect();
    } // end setUpCurrentLocation()

    /**
     * Populate the list of locations to monitor
     */
    private void setLocationsList() {

        // A null stored value leaves the switch in its layout default.
        SegmentedRadioGroup currentLocationSwitch = (SegmentedRadioGroup)
                findViewById(R.id.currentLocationSwitch);
        Boolean currentLocationEnabled =
                ProfileStore.getCurrentLocationSwitch(this);

        if (currentLocationEnabled != null) {
            if (currentLocationEnabled.booleanValue()) {
                currentLocationSwitch.check(R.id.currentLocationOn);
            } else {
                currentLocationSwitch.check(R.id.currentLocationOff);
            }
        }

        // The stored state is applied before the listener is attached, so restoring it does not
        // set off a location lookup or a save. On a later call the listener is already attached.
        // Checking the button that is already checked does not fire it again, because
        // RadioGroup.check returns early in that case.
        currentLocationSwitch.setOnCheckedChangeListener(currentLocationCheckedChange);

        setLocationsListMap();

        // The builder is created after the list is set, but the rows are bound later during
        // layout, so it already exists by the time getView uses it.
        builder = new AlertDialog.Builder(LocationActivity.this);
    } // end setLocationsList()
}
