/*
 * Feeds the settings list with five fixed rows whose labels come from string resource ids, in the
 * order feedback, clear cache, version, log out, near-by radius. getView chooses each row's look
 * by position: the version and radius rows show a value text and hide the forward arrow, and the
 * other rows show only the arrow. The version value comes from the package manager, and the radius
 * comes from a stored preference.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.common.CommonMethods;

public class SettingLVAdapter extends BaseAdapter {
	private Context context;

	/**
	 * getView ties row positions to this order, with index 2 as version and index 4 as near-by
	 * radius, so reordering the array means updating those position checks.
	 */
	private int[] optionNameArray = { R.string.feedback, R.string.clear_cache,
			R.string.version, R.string.log_out, R.string.near_by_radius };

	public SettingLVAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return optionNameArray.length;
	}

	@Override
	public Object getItem(int position) {
		return optionNameArray[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SettingViewViewHolder holder;
		if (convertView == null) {

			holder = new SettingViewViewHolder();
			convertView = inflater.inflate(
					R.layout.personal_info_list_child, null);
			holder.tvFeildName = (TextView) convertView
					.findViewById(R.id.tv_personal_info_feild);
			holder.tvFeildValue = (TextView) convertView
					.findViewById(R.id.tv_version);
			holder.ivForwardIcon = (ImageView) convertView
					.findViewById(R.id.iv_forward_arrow);
			convertView.setTag(holder);
		} else {
			holder = (SettingViewViewHolder) convertView.getTag();
		}
		// Both visibilities are set in every branch because a recycled row keeps the state of the
		// row it last showed.
		if (position == 2) {
			holder.tvFeildValue.setVisibility(View.VISIBLE);
			holder.ivForwardIcon.setVisibility(View.GONE);

			try {
				// Shows versionName and versionCode separated by a space, such as 1.2 5. If the
				// package lookup throws, the value text is left unchanged.
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				holder.tvFeildValue.setText(pi.versionName + " "
						+ pi.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else if (position == 4) {

			holder.tvFeildValue.setVisibility(View.VISIBLE);
			holder.ivForwardIcon.setVisibility(View.GONE);
			String nearByRange = CommonMethods.getPreferences(context,
					context.getString(R.string.pref_near_by_distance));
			// Appends the kilometre unit to the saved distance string, so a stored 10 reads as 10
			// followed by the kilometre label.
			holder.tvFeildValue.setText(nearByRange + " 公里");
		} else {
			holder.tvFeildValue.setVisibility(View.GONE);
			holder.ivForwardIcon.setVisibility(View.VISIBLE);
		}
		holder.tvFeildName.setText(context
				.getString(optionNameArray[position]));
		return convertView;
	}

	private class SettingViewViewHolder {
		TextView tvFeildName;
		TextView tvFeildValue;
		ImageView ivForwardIcon;

	}

}
