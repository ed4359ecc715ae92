/*
 * Lists city names one per row and tags each name view with its city id, so code that handles a
 * row can read the id straight from the view. Rows reuse a holder kept as the recycled view's tag.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.model.ProvinceCityModel;

import java.util.List;

public class ProvinceCityLVAdapter extends BaseAdapter{
	/**
	 * getCount has no null check, so this list must be non-null from construction.
	 */
	private List<ProvinceCityModel> provinceCityList;
	private Context context;
	
	public ProvinceCityLVAdapter(Context context,List<ProvinceCityModel>provinceCityList){
		this.context=context;
		this.provinceCityList=provinceCityList;
	}
	@Override
	public int getCount() {
		return provinceCityList.size();
	}

	@Override
	public Object getItem(int position) {
		return provinceCityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflateView=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ProvinceCityViewHolder viewHolder=null;
		
		if(convertView==null){
			viewHolder=new ProvinceCityViewHolder();
			convertView=inflateView.inflate(R.layout.province_city_text_view, null);
			viewHolder.tvCityName=(TextView)convertView.findViewById(R.id.tv_province_city_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ProvinceCityViewHolder)convertView.getTag();
		}
		ProvinceCityModel model=(ProvinceCityModel)getItem(position);
		viewHolder.tvCityName.setText(model.getCityName());
		// The tag is reset on every bind, so a recycled row carries the current city's id and not
		// the one it showed before.
		viewHolder.tvCityName.setTag(model.getCityId());
		
		return convertView;
	}
	
	private class ProvinceCityViewHolder{
		TextView tvCityName;
	}

}
