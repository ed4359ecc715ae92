/*
 * Shows a fixed list of five personal-info rows. Each row is a localized title followed by " : "
 * and the matching string from a value array the caller supplies. Rows reuse recycled views
 * through a holder stored in the view's tag.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privotix.travel.R;

public class UserPersonalInfoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Row titles; position i is paired with feildsValue[i].
	 */
	private int feilds[] = { R.string.user_nick_name_title,
			R.string.user_name_title, R.string.user_signature_title,
			R.string.user_married_title, R.string.user_car_title };
	/**
	 * Must hold at least as many entries as feilds, since getView indexes both arrays by the same
	 * position.
	 */
	private String[] feildsValue;

	public UserPersonalInfoAdapter(Context context, String[] feildsValue) {
		this.context = context;
		this.feildsValue = feildsValue;
	}
	
	/**
	 * Replaces only the values; the list shows them once the caller notifies the adapter of the
	 * change, for example with notifyDataSetChanged.
	 */
	public void setFeildsValue(String[] feildsValue){
		this.feildsValue=feildsValue;
	}

	@Override
	public int getCount() {
		// Always five rows, whatever the length of feildsValue.
		return feilds.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonalInfoViewHolder holder ;
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null convertView means no row is available to reuse, so one is inflated and its two
		// TextViews are cached in the tag; otherwise they are taken back from the tag.
		if (convertView == null) {
			holder = new PersonalInfoViewHolder();
			convertView = vi.inflate(R.layout.personal_info_list_child, null);
			TextView tvtitle = (TextView) convertView
					.findViewById(R.id.tv_personal_info_feild);
			TextView tvValue = (TextView) convertView
					.findViewById(R.id.tv_personal_info_feild_value);
			holder.tvFeildName = tvtitle;
			holder.tvFeildValue = tvValue;
			convertView.setTag(holder);
		} else {
			holder = (PersonalInfoViewHolder) convertView.getTag();
		}
		holder.tvFeildName
				.setText(context.getString(feilds[position]) + " : ");
		holder.tvFeildValue.setText(feildsValue[position]);

		return convertView;
	}

	/**
	 * Holds a row's two TextViews so that findViewById runs only when the row is first inflated.
	 */
	private class PersonalInfoViewHolder {
		TextView tvFeildName;
		TextView tvFeildValue;
	}

}
