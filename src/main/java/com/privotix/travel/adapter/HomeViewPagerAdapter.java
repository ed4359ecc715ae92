/*
 * Supplies a two-page pager: page 0 shows TouristPlaceFragment and page 1 shows RoadMapFragment.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.privotix.travel.fragment.RoadMapFragment;
import com.privotix.travel.fragment.TouristPlaceFragment;

public class HomeViewPagerAdapter extends FragmentPagerAdapter {

	private TouristPlaceFragment tpFragment;	
	private RoadMapFragment rmFragment;
	
	public HomeViewPagerAdapter(FragmentManager fm, Context context) {
		super(fm);

		// Both fragments are built once here, so getItem hands back the same two instances on
		// every call.
		tpFragment = new TouristPlaceFragment(context);
		rmFragment = new RoadMapFragment(context);
	}

	@Override
	public Fragment getItem(int index) {

		Fragment fragment = tpFragment;

		switch (index) {
		case 0: {
			fragment = tpFragment;
			break;
		}
		case 1: {
			fragment = rmFragment;
			break;
		}

		// Any index other than 0 or 1 falls back to the TouristPlaceFragment page.
		default: {
			fragment = tpFragment;
			break;
		}
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	

}
