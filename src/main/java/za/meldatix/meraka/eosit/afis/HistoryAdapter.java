/*
 * Pages through the stored fire history, one FireHistoryFragment per entry in FireInfoStore. Page
 * state is not kept between sessions, because saveState returns null. Fragments found in a
 * restored Bundle are removed, and every data change rebuilds all pages.
 */
package za.meldatix.meraka.eosit.afis;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;
import za.meldatix.meraka.eosit.afis.utilities.Logger;

public class HistoryAdapter extends FragmentStatePagerAdapter {
    static Logger l = new Logger("HistoryAdapter");
    String orientation;
    private FragmentManager fragmentManager;

    public HistoryAdapter(FragmentManager fragmentManager, String orientation) {
        super(fragmentManager);
        // The orientation is stored on each instance and passed to every page that getItem
        // creates.
        notifyDataSetChanged();
        this.orientation = orientation;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no state for this adapter, so a later restore
        // receives nothing from here.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Iterable<String> keys = bundle.keySet();
            Log.i("restoreState", "containsKey FragmentStatePagerAdapter: " + keys);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            for (String key : keys) {
                // Keys starting with "f" are treated as saved fragment entries and are removed
                // rather than reused.
                if (key.startsWith("f")) {
                    Fragment fragment = fragmentManager.getFragment(bundle, key);
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();
                }
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes the pager recreate all pages on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The page count is read live from the store, so it follows additions and removals there.
        return FireInfoStore.sizeForAll();
    }

    @Override
    public Fragment getItem(int position) {
       return FireHistoryFragment.newInstance(orientation, FireInfoStore.getFireInfoForAll(position));
    }
}
