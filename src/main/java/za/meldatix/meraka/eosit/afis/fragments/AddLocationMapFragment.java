/*
 * Supplies the add-location page as a bare map view, built from the inflater's context with no
 * layout inflated and no map set up here.
 */
package za.meldatix.meraka.eosit.afis.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;

/**Shows the map page for adding locations
 */
public class AddLocationMapFragment extends Fragment {

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new MapView(inflater.getContext());
	}
}
