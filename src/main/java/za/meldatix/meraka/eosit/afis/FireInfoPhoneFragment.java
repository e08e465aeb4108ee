/*
 * Builds one phone page of fire danger data for a single location: header details, a curing value
 * and a bottom area that shows a loading message, an error message or the forecast list. The
 * FireInfo travels in the arguments bundle and is read back in onCreateView, which calls
 * populateForeCastSmallDevice. That method hides all three bottom views and then shows only the
 * one that matches the request status. The remove listener is handed in through newInstance and
 * attached only for pin locations.
 */
package za.meldatix.meraka.eosit.afis;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.utilities.AlertDialogUtility;

public class FireInfoPhoneFragment extends ListFragment {

	final int MAX_FORECAST = 5;
	private static final String TAG = "FireInfoPhoneFragment";
	private static final String FIRE_INFO_TAG = "FireInfo";
	Context context;
	View view;
	ListView mListView;

	View.OnClickListener onRemoveListener;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fire_info_phone, container, false);

		FireInfo fireInfo = (FireInfo) getArguments().getSerializable(FIRE_INFO_TAG);
		// Without a FireInfo, the header and bottom area are left as the layout defines them, and
		// only the help button is wired.
		if (fireInfo != null) {
			populateForeCastSmallDevice(fireInfo, view);
			// Only pinned locations can be removed from this page.
			if (fireInfo.getType() == Constants.TYPE_PIN_LOCATION) {
				ImageButton removeButton = (ImageButton) view.findViewById(R.id.remove);
				removeButton.setVisibility(View.VISIBLE);
				removeButton.setOnClickListener(onRemoveListener);
			}
		}

		ListView fdiForecastPerDay = (ListView) view.findViewById(android.R.id.list);
		RelativeLayout helpButton = (RelativeLayout) view.findViewById(R.id.help_button);

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogUtility.buildAlertMessage(view.getContext(),
					getString(R.string.fdi_title), getString(R.string.fdi_message),
					"DISMISS", null, null);
			}
		});

		// Mark the forecast list as a scroll container.
		fdiForecastPerDay.setScrollContainer(true);

		return view;
	}

	/**
	 * The remove listener is set directly on the instance, while the orientation and the FireInfo
	 * go into the arguments bundle.
	 */
	public static FireInfoPhoneFragment newInstance(String orientation, FireInfo currentLoc, View.OnClickListener remove) {
		FireInfoPhoneFragment fireInfoFragment = new FireInfoPhoneFragment();
		Bundle bundle = new Bundle();
		bundle.putString("orientation", orientation);
		bundle.putSerializable(FIRE_INFO_TAG, currentLoc);
		fireInfoFragment.setArguments(bundle);
		fireInfoFragment.onRemoveListener = remove;
		return fireInfoFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void populateForeCastSmallDevice(FireInfo fireInfo, View view) {
		mListView = (ListView) view.findViewById(android.R.id.list);
		// A disabled list with no click listener shows the forecast rows without responding to
		// taps.
		mListView.setEnabled(false);
		mListView.setVerticalScrollBarEnabled(true);
		mListView.setOnItemClickListener(null);

		DecimalFormat dcf = new DecimalFormat(
			"#" +
				".###");

		String locationName = fireInfo.getLocationName();
		// The variable names are the reverse of their getters, but the text built below still
		// reads latitude, then longitude.
		String latVal = dcf.format(fireInfo.getLongitude());
		String lonVal = dcf.format(fireInfo.getLatitude());

		TextView curingT = (TextView) view
			.findViewById(R.id.curingValue);
		TextView curingL = (TextView) view
			.findViewById(R.id.curingLabel);
		Integer curing = fireInfo.getLastCuring();
		// A missing curing value hides both the value and its label instead of showing text.
		if (curing == null) {
			curingT.setVisibility(View.INVISIBLE);
			curingL.setVisibility(View.INVISIBLE);
		} else {
			curingT.setText(curing + "%");
		}

		TextView locationNameTxt = (TextView) view.findViewById(R.id.locationName);
		TextView latlong = (TextView) view.findViewById(R.id.latlon);

		locationNameTxt.setText(locationName);
		latlong.setText(lonVal + ", " + latVal);


		// Number of forecast entries; the FDI weather list may be null.
		int size = fireInfo.getFdiWeather() == null ? 0 : fireInfo.getFdiWeather().size();

		LinearLayout errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
		LinearLayout loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);

		//Set all bottom views to invisible
		errorLayout.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);

		switch (fireInfo.getStatus()) {
			case Constants.GET_REQUEST_STATUS_IN_PROGRESS:
				loadingLayout.setVisibility(View.VISIBLE);
				TextView loadingMessage = (TextView) view.findViewById(R.id.loading_message);
				loadingMessage.setText("Loading FDI information");
				break;
			case Constants.GET_REQUEST_STATUS_FAIL:
				errorLayout.setVisibility(View.VISIBLE);
				TextView errorMessage = (TextView) view.findViewById(R.id.error_message);
				// Parse codes without a case here leave the error text as the layout sets it.
				switch (fireInfo.getStatusParse()) {
					case Constants.PARSE_ERROR:
						errorMessage.setText("Please contact AFIS Support");
						break;
					case Constants.PARSE_INVALID_DATA:
						errorMessage.setText("Please contact Tech Team");
						break;
					case Constants.PARSE_NO_DATA:
						errorMessage.setText("We do not have data for this point");
						break;
					case Constants.PARSE_SERVER_DOWN:
						errorMessage.setText("Could not establish a connection");
						break;

				}
				break;
			case Constants.GET_REQUEST_STATUS_SUCCESS:
				mListView.setVisibility(View.VISIBLE);

				// The count is capped at MAX_FORECAST, so for example 8 entries become 5; it only
				// decides whether to set an adapter, and the adapter gets the whole forecast map.
				size = size > Constants.MAX_FORECAST ? Constants.MAX_FORECAST : size;

				// With no forecast entries, the list is visible but has no adapter, so it stays
				// empty.
				if (size != 0) {
					context = getActivity();
					PhoneFireRowAdapter phoneAdapter = new PhoneFireRowAdapter(context,
						fireInfo.getForecastHashMap(), fireInfo);
					mListView.setAdapter(phoneAdapter);
				}
				break;
			default:
				break;
		}
	}
}
