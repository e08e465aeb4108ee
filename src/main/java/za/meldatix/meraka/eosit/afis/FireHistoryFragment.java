/*
 * Shows the burn history for one location: place name, coordinates, time since it last burned,
 * burn frequency, curing and land cover. newInstance packs the orientation and the FireInfo into
 * the arguments bundle, and onCreateView reads them back, fills the layout and wires the help
 * button. While a request is still in progress, the history fields start hidden, and the last
 * burnt fields are shown again only when a burn frequency is parsed.
 */
package za.meldatix.meraka.eosit.afis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.utilities.AlertDialogUtility;
import za.meldatix.meraka.eosit.afis.utilities.ComputationUtility;
import za.meldatix.meraka.eosit.afis.utilities.Utilities;

public class FireHistoryFragment extends Fragment {
	private static final String TAG = "FireHistoryFragment";

	public FireHistoryFragment() {
	}

	/**
	 * Values go into the arguments bundle so the fragment can read them back whenever its view is
	 * built.
	 */
	public static FireHistoryFragment newInstance(String orientation, FireInfo fireForecast) {
		FireHistoryFragment fireHistoryFragment = new FireHistoryFragment();

		Bundle bundle = new Bundle();
		bundle.putString("orientation", orientation);
		bundle.putSerializable("fireInfo", fireForecast);
		fireHistoryFragment.setArguments(bundle);
		return fireHistoryFragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fire_history, container, false);

		String orientation = getArguments().getString("orientation");
		//setup that the ScrollView will change with the orientation.
		ScrollView fdiScrollView = (ScrollView) view.findViewById(R.id.fdiScrollView);
		// A null orientation leaves the ScrollView's fill setting as the layout defines it.
		if (orientation != null) {
			if (orientation.equals("portrait")) {
				fdiScrollView.setFillViewport(true);
			} else {
				fdiScrollView.setFillViewport(false);
			}
		}

		FireInfo fireInfo = (FireInfo) getArguments().getSerializable("fireInfo");

		TextView lastBurnt = (TextView) view.findViewById(R.id.lastBurntValue);
		TextView lastBurntL = (TextView) view.findViewById(R.id.lastBurnt);
		TextView fireFreq = (TextView) view.findViewById(R.id.fireFreqValue);
		TextView curing = (TextView) view.findViewById(R.id.curingValue);
		TextView landCover = (TextView) view.findViewById(R.id.landCoverValue);
		TextView landCoverDescription = (TextView) view.findViewById(R.id.landCoverDescription);

		TextView placeName = (TextView) view.findViewById(R.id.placeNameHistory);
		TextView latLon = (TextView) view.findViewById(R.id.latLonHistory);

		placeName.setText(fireInfo.getLocationName());

		DecimalFormat dcf = new DecimalFormat(
			"#.###");
		String latVal = dcf.format(fireInfo.getLatitude());
		String lonVal = dcf.format(fireInfo.getLongitude());
		latLon.setText(latVal + ", " + lonVal);

		// These fields are hidden before they are filled; lastBurnt and its label can still be
		// made visible further down.
		if (fireInfo.getStatus() == Constants.GET_REQUEST_STATUS_IN_PROGRESS) {
			lastBurnt.setVisibility(View.INVISIBLE);
			lastBurntL.setVisibility(View.INVISIBLE);
			curing.setVisibility(View.INVISIBLE);
			landCover.setVisibility(View.INVISIBLE);
			landCoverDescription.setVisibility(View.INVISIBLE);
		}

		// Last burn date is a Julian day, shown as the time elapsed since then.
		mapTextViewToValue(view, R.id.lastBurntValue, lastBurnedToString(fireInfo.getLastBurnDate()));

		landCover.setText(fireInfo.getLandCoverType());
		landCoverDescription.setText(fireInfo.getLandCoverDescription());

		String fireFreqVal = fireInfo.getBurnFreq();
		// A null frequency makes equals throw, and text that is not a number makes parseDouble
		// throw; both show the "none" text. When the value equals that "none" text, nothing is set
		// and the last burnt fields keep their current visibility.
		try {
			if (!fireFreqVal.equals(getString(R.string.none_2000))) {
				// For example "1.5" shows as "1.5 per decade" and unhides the last burnt fields.
				fireFreq.setText(Double.parseDouble(fireFreqVal) + " per decade");
				lastBurnt.setVisibility(View.VISIBLE);
				lastBurntL.setVisibility(View.VISIBLE);

			}
		} catch (NullPointerException | NumberFormatException ne) {
			fireFreq.setText(getResources().getString(R.string.none_2000));
		}

		try {
			// Unboxing a null curing value throws here, which is caught and shown as unknown;
			// Math.abs shows a stored -40 as "40%".
			int curingVal = Math.abs(fireInfo.getLastCuring());
			curing.setText(Integer.toString(curingVal) + "%");
		} catch (NullPointerException ne) {
			curing.setText(getResources().getString(R.string.unknown));
		}

		RelativeLayout helpButton = (RelativeLayout) view.findViewById(R.id.help_button);

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogUtility.buildAlertMessage(getActivity(),
					getString(R.string.history_title), getString(R.string.history_message),
					"DISMISS", null, null);
			}
		});

		return view;
	}

	/**
	 * A null date or the "none" text passes through unchanged as the "none" text. Otherwise,
	 * today's date is formatted as yyyy-MM-dd, converted to a Julian value, and the stored date is
	 * subtracted, with the result truncated to whole days. For example, a today value of 1000.0
	 * and a date of "990.0" give 10, which is then worded by ComputationUtility and followed by "
	 * ago".
	 */
	private String lastBurnedToString(String date) {
		String s;
		if (date == null || date.equals(getString(R.string.none_2000))) {
			s = getString(R.string.none_2000);
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			double todayInJulian = Utilities.toJulian(dateFormat.format(new Date()));
			// A date that is not a number makes parseDouble throw, and that exception is not
			// caught here.
			int diff = (int) (todayInJulian - Double.parseDouble(date));
			s = ComputationUtility.getStringForDifference(diff) + " ago";
		}
		return s;
    }

	/**
	 * Any non-null value is shown through toString; a null value would throw.
	 */
	private void mapTextViewToValue(View view, int id, Object value) {
		TextView lastBurnt = (TextView) view.findViewById(id);
		lastBurnt.setText(value.toString());
	}
}
