/*
 * Hosts a bottom bar of four tabs that swap HomeActivity, ShowActivity, HelpActivity and
 * UserActivity fragment instances into frame_base_activity. onCreate inflates the layout and looks
 * up the tab views. It then builds the fragments and commits the first one, chosen by the
 * "next_activity" intent extra. TabListener replaces the shown fragment and highlights its tab,
 * and onResume rebuilds the highlight from whichever fragment currently sits in the frame. The
 * user tab is gated by CommonMethods.isLoggedIn and otherwise opens LoginActivity instead.
 */
package com.privotix.travel.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.privotix.travel.R;
import com.privotix.travel.common.CommonMethods;

public class BaseActivity extends FragmentActivity {
	
	private LinearLayout homeTab , showTab , helpTab , userTab ;
	/**
	 * Used only for the first transaction in initView; each tab click begins a transaction of its
	 * own.
	 */
	private FragmentTransaction ft ;
	private TabListener tabListener;
	
	/**
	 * One instance of each fragment is created per onCreate and the same object is reused on every
	 * tab switch.
	 */
	public HomeActivity home;
	private ShowActivity show;
	private HelpActivity help;
	private UserActivity user;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		
		// createView must run first because initView attaches listeners to the tab views it finds.
		createView();
		initView();
		
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	private void createView() {
		homeTab = (LinearLayout) findViewById(R.id.ll_home_tab);
		showTab = (LinearLayout) findViewById(R.id.ll_show_tab);
		helpTab = (LinearLayout) findViewById(R.id.ll_help_tab);
		userTab = (LinearLayout) findViewById(R.id.ll_user_tab);
	}

	private void initView() {

		tabListener = new TabListener();
		homeTab.setOnClickListener(tabListener);
		showTab.setOnClickListener(tabListener);
		helpTab.setOnClickListener(tabListener);
		userTab.setOnClickListener(tabListener);
		
		ft = getFragmentManager().beginTransaction();
		
		home = new HomeActivity(BaseActivity.this);
		show = new ShowActivity(BaseActivity.this);
		help = new HelpActivity(BaseActivity.this);
		user = new UserActivity(BaseActivity.this);
		
			// Only the exact value "user_activity" opens the user fragment; a missing extra or any
			// other value falls back to home.
			String nextActivity = getIntent().getStringExtra("next_activity");
			
			if (nextActivity != null && nextActivity.equals("user_activity")) {
				ft.replace(R.id.frame_base_activity, user, "user_fragment");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
			} else {
				ft.replace(R.id.frame_base_activity, home, "home_fragment");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
			}
		}

	/**
	 * Recomputes the highlight each time the screen comes back, for example after LoginActivity
	 * closes following a click on the user tab, which had left every tab reset. Matching compares
	 * the framed fragment with the one registered under each tag, and if none matches all tabs
	 * keep the plain colour.
	 */
	@Override
	protected void onResume() {
		resetBackgroundColor();
		Fragment currentIdFrag = getFragmentManager().findFragmentById(
				R.id.frame_base_activity);
		if (currentIdFrag.equals(getFragmentManager().findFragmentByTag(
				"home_fragment")))
			homeTab.setBackground(getResources().getDrawable(
					R.drawable.selected_footer_bg));
		else if (currentIdFrag.equals(getFragmentManager().findFragmentByTag(
				"show_fragment")))
			showTab.setBackground(getResources().getDrawable(
					R.drawable.selected_footer_bg));
		else if (currentIdFrag.equals(getFragmentManager().findFragmentByTag(
				"help_fragment")))
			helpTab.setBackground(getResources().getDrawable(
					R.drawable.selected_footer_bg));
		else if (currentIdFrag.equals(getFragmentManager().findFragmentByTag(
				"user_fragment")))
			userTab.setBackground(getResources().getDrawable(
					R.drawable.selected_footer_bg));
		super.onResume();
	}
	
	private class TabListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Clearing all four tabs first leaves only the clicked one highlighted.
			resetBackgroundColor();
			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			if (v.getId() == R.id.ll_home_tab) {

				homeTab.setBackground(getResources().getDrawable(
						R.drawable.selected_footer_bg));
				ft.replace(R.id.frame_base_activity, home, "home_fragment");
				ft.commit();
				
			} else if (v.getId() == R.id.ll_show_tab) {

				showTab.setBackground(getResources().getDrawable(
						R.drawable.selected_footer_bg));
				ft.replace(R.id.frame_base_activity, show, "show_fragment");
				ft.commit();
			
			} else if (v.getId() == R.id.ll_help_tab) {

				helpTab.setBackground(getResources().getDrawable(
						R.drawable.selected_footer_bg));
				ft.replace(R.id.frame_base_activity, help, "help_fragment");
				ft.commit();
			
			} else if (v.getId() == R.id.ll_user_tab) {

				boolean isLoggedIn = CommonMethods
						.isLoggedIn(BaseActivity.this);
				if (isLoggedIn) {
					userTab.setBackground(getResources().getDrawable(
							R.drawable.selected_footer_bg));
					ft.replace(R.id.frame_base_activity, user, "user_fragment");
					ft.commit();
				} else {
					// Not logged in: no transaction is committed, so the current fragment stays
					// and the tabs remain reset until onResume runs again.
					Intent i = new Intent(BaseActivity.this,
							LoginActivity.class);
					startActivity(i);
				}
			} 
		}
	}

	/**
	 * Paints every tab with the unselected home_action_bar colour.
	 */
	private void resetBackgroundColor() {
		homeTab.setBackgroundColor(getResources().getColor(
				R.color.home_action_bar));
		showTab.setBackgroundColor(getResources().getColor(
				R.color.home_action_bar));
		helpTab.setBackgroundColor(getResources().getColor(
				R.color.home_action_bar));
		userTab.setBackgroundColor(getResources().getColor(
				R.color.home_action_bar));
	}

}
