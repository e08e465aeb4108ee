package za.meldatix.meraka.eosit.afis;

import android.support.v4.app.Fragment;

/**
 * Fragment of the locations and history tabs.
 */
public class LocationsFragment extends Fragment {
}
