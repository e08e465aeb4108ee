/*
 * Supplies the two pages of a swipe pager for adding locations: a map page at position 0 and a
 * list page at position 1. The pager asks getCount for the page total and then calls getItem once
 * for each position it needs to build.
 */
package za.meldatix.meraka.eosit.afis;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import za.meldatix.meraka.eosit.afis.fragments.AddLocationMapFragment;
import za.meldatix.meraka.eosit.afis.fragments.AddLocationsListFragment;

/**
 * This Adapter is used for the Locations
 * 
 * 
 */

public class AddLocationsAdapter extends FragmentStatePagerAdapter {

	/**
	 * Page count; getItem handles positions 0 and 1 only, so this must stay in step with it.
	 */
	static final int NUM_ITEMS = 2;
	String orientation = null;

	public AddLocationsAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {

		return NUM_ITEMS;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions other than 0 or 1 leave this null, but getCount keeps the pager from asking
		// for them.
		Fragment fragment = null;
		if (position == 0) {
			fragment = new AddLocationMapFragment();

		}
		if (position == 1) {
			fragment = new AddLocationsListFragment();
		}

		return fragment;
	}

}
