/*
 * Fills a list of user menu rows, each an icon and a label, and picks one of two option sets by
 * the stored user type. Both getCount and getView read the user-type preference and compare it
 * with the senior_user string. Senior users see six rows, including the road map entry, and
 * everyone else sees five. The icon and name arrays of each set are parallel and are indexed by
 * row position.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.common.CommonMethods;

public class UserOptionLVAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Parallel to SeniorUserOptionNameArray: entry i is the icon for label i, so both arrays must
	 * keep the same length and order.
	 */
	private int[] iconSeniorUserArray = { R.drawable.my_massege_icon,
			R.drawable.my_loadmap_icon, R.drawable.my_show_icon,
			R.drawable.my_help_icon, R.drawable.my_like_icon,
			R.drawable.my_setting_icon };

	/**
	 * The senior set without the road map icon, kept parallel to OtherUserOptionNameArray.
	 */
	private int[] iconOtherUserArray = { R.drawable.my_massege_icon,
			R.drawable.my_show_icon, R.drawable.my_help_icon,
			R.drawable.my_like_icon, R.drawable.my_setting_icon };

	private int[] SeniorUserOptionNameArray = { R.string.my_message,
			R.string.my_road_map, R.string.my_show, R.string.my_help,
			R.string.my_favorites, R.string.setting };

	private int[] OtherUserOptionNameArray = { R.string.my_message,
			R.string.my_show, R.string.my_help, R.string.my_favorites,
			R.string.setting };

	public UserOptionLVAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Returns 6 when the stored user type equals senior_user and 5 otherwise, which is the
		// length of whichever array getView will index.
		if (CommonMethods
				.getPreferences(context,
						context.getString(R.string.pref_user_type))
				.equals(context.getString(R.string.senior_user))) {
			return SeniorUserOptionNameArray.length;

		} else
			return OtherUserOptionNameArray.length;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed; rows are built only from the resource arrays.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ImageView iconOption;
		TextView tvOptionName;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so the recycled view passed in is not reused.
		view = vi.inflate(R.layout.user_data_lv_child, null);
		iconOption = (ImageView) view.findViewById(R.id.iv_option);
		tvOptionName = (TextView) view.findViewById(R.id.tv_option_name);

		// Repeats the user-type check from getCount so that rows come from the same option set
		// that was counted.
		if (CommonMethods
				.getPreferences(context,
						context.getString(R.string.pref_user_type))
				.equals(context.getString(R.string.senior_user))) {
			iconOption.setImageResource(iconSeniorUserArray[position]);
			tvOptionName.setText(context
					.getString(SeniorUserOptionNameArray[position]));
		} else {
			iconOption.setImageResource(iconOtherUserArray[position]);
			tvOptionName.setText(context
					.getString(OtherUserOptionNameArray[position]));
		}

		return view;
	}
}
