/*
 * Footer tab bar view. Each constructor keeps the context, inflates the footer layout into this
 * view and finds four tab containers. It attaches one shared click listener to all four, then
 * paints the tab that belongs to the hosting activity in the selected colour. The host is
 * recognised by the runtime class of the context, so a tab is highlighted only when the view is
 * created with that activity itself as its context.
 */
package com.privotix.travel.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.privotix.travel.R;
import com.privotix.travel.activity.HomeActivity;
import com.privotix.travel.activity.ShowActivity;

public class FooterLayout extends LinearLayout {

	private Context context;
	private LinearLayout homeTab;
	private LinearLayout showTab;
	private LinearLayout helpTab;
	private LinearLayout usertab;
	private TabListener tabListener;

	public FooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		createlayout();
	}

	public FooterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		createlayout();
	}

	public FooterLayout(Context context) {
		super(context);
		this.context = context;
		createlayout();
	}

	private void createlayout() {
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the footer's children to this LinearLayout and
		// returns this view, so the lookups below search the footer's own tree.
		View layout = inflator.inflate(R.layout.footer_layout, this);

		homeTab = (LinearLayout) layout.findViewById(R.id.ll_home_tab);
		showTab = (LinearLayout) layout.findViewById(R.id.ll_show_tab);
		helpTab = (LinearLayout) layout.findViewById(R.id.ll_help_tab);
		usertab = (LinearLayout) layout.findViewById(R.id.ll_user_tab);

		tabListener = new TabListener();
		homeTab.setOnClickListener(tabListener);
		showTab.setOnClickListener(tabListener);
		helpTab.setOnClickListener(tabListener);
		usertab.setOnClickListener(tabListener);

		// Runs last because it needs the tab fields assigned above.
		setTabsColor();
	}

	private class TabListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}

	}

	private void setTabsColor() {

		// Exact class equality is used here, so a subclass of either activity or a wrapped context
		// matches neither branch, and every tab keeps its layout background.
		if (context.getClass().equals(ShowActivity.class)) {
			showTab.setBackgroundColor(context.getResources().getColor(
					R.color.footer_tab_selected));
		} else if (context.getClass().equals(HomeActivity.class)) {
			homeTab.setBackgroundColor(context.getResources().getColor(
					R.color.footer_tab_selected));
		}

	}

}
