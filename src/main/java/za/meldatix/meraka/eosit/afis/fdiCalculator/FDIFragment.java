package za.meldatix.meraka.eosit.afis.fdiCalculator;

import android.support.v4.app.Fragment;

/**
 * Fragment of the FDI tab.
 */
public class FDIFragment extends Fragment {
}
