/*
 * Shows the fixed startup layout and holds no state.
 */
package za.meldatix.meraka.eosit.afis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StartPage extends Fragment {
    public StartPage() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.startup_page, container, false);
    }

    /**
     * The orientation argument is ignored, and every call returns a plain instance.
     */
    public static StartPage newInstance(String orientation) {
        return new StartPage();
    }
}
