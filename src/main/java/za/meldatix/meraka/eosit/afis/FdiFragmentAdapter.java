/*
 * Drives a swipe pager over the fire danger pages, one per entry in FireInfoStore, or a single
 * start page when the store is empty. getCount and getItem both read the store's size, so the page
 * set follows the store each time the pager rebuilds. Each page is a phone or tablet fragment
 * chosen by the isPhone flag, and each receives the same orientation and remove listener. Saved
 * pager state is discarded on save, and on restore any fragments found in the bundle are removed
 * instead of reattached.
 */
package za.meldatix.meraka.eosit.afis;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;

/**
 * This Adapter is used for the FDI information
 * 
 * 
 */

public class FdiFragmentAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = "FdiFragmentAdapter";

	String orientation;
	Context context;
	boolean isPhone;
	View.OnClickListener removeListener;
	private FragmentManager fragmentManager;

	/**
	 * Returning null keeps the pager from saving its page fragments, so pages are built anew from
	 * the store.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// Fragments this pager type saves are stored under keys beginning with "f"; each one found
		// is removed rather than restored, and super is not called, so getItem recreates the
		// pages.
		if (state != null) {
			Bundle bundle = (Bundle) state;
			bundle.setClassLoader(loader);
			Iterable<String> keys = bundle.keySet();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			for (String key : keys) {
				if (key.startsWith("f")) {
					Fragment f = fragmentManager.getFragment(bundle, key);
					fragmentTransaction.remove(f);
					fragmentTransaction.commit();
				}
			}
		}
	}

	public FdiFragmentAdapter(FragmentManager fm, String orientation, boolean isPhone, Context context, View.OnClickListener removeListener) {
		super(fm);
		this.orientation = orientation;
		this.fragmentManager = fm;
		this.isPhone = isPhone;
		this.context = context;
		this.removeListener = removeListener;
		// Tells the pager to read getCount again right away.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = FireInfoStore.sizeForAll();
		// An empty store still yields one page, the start page; for example 0 entries give 1 page
		// and 3 entries give 3.
		return size == 0 ? 1 : size;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		// Uses the same empty check as getCount, so position 0 of an empty store maps to the start
		// page rather than to a store lookup.
		if (FireInfoStore.sizeForAll() == 0) {
			fragment = StartPage.newInstance(orientation);
		} else {
			FireInfo fireInfo = FireInfoStore.getFireInfoForAll(position);
			// isPhone picks the layout variant; both variants take the same orientation, fire
			// entry and remove listener.
			fragment = isPhone ?
				FireInfoPhoneFragment.newInstance(orientation, fireInfo, removeListener) :
				FireInfoTabletFragment.newInstance(orientation, fireInfo, removeListener);
		}
		return fragment;
	}
}
