package za.meldatix.meraka.eosit.afis;

import android.support.v4.app.Fragment;

/**
 * Fragment of the map tab.
 */
public class GMapFragment extends Fragment {
}
