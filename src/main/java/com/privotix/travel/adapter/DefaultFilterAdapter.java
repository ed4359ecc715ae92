/*
 * Fills a grid of filter cells, each showing a FilterCategoryModel's name and an image fetched by
 * AsyncImageDownloader. The list is taken as given in the constructor and must not be null, since
 * getCount reads its size directly. Cells are recycled through a FilterViewHolder kept in the
 * view's tag, and every getView call starts a fresh download aimed at that cell's ImageView.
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
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.model.FilterCategoryModel;

import java.util.List;

public class DefaultFilterAdapter extends BaseAdapter {

	private Context context;
	private List<FilterCategoryModel> defaultFilterList;

	public DefaultFilterAdapter(Context context,
			List<FilterCategoryModel> filterList) {
		this.context = context;
		defaultFilterList = filterList;
	}

	@Override
	public int getCount() {
		return defaultFilterList.size();
	}

	@Override
	public Object getItem(int position) {
		return defaultFilterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		FilterViewHolder holder;
		// Only a new cell is inflated and searched for its views; a recycled one hands back the
		// holder set in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.filter_grid_view_child,
					null);

			holder = new FilterViewHolder();
			holder.ivFilterImage = (ImageView) convertView
					.findViewById(R.id.iv_filter);
			holder.tvFilterName = (TextView) convertView
					.findViewById(R.id.tv_filter_name);
			convertView.setTag(holder);
		} else {
			holder = (FilterViewHolder) convertView.getTag();
		}

		FilterCategoryModel model = (FilterCategoryModel) getItem(position);
		holder.tvFilterName.setText(model.getCategoryName());
		AsyncImageDownloader imgDownloader = new AsyncImageDownloader(context,
				model.getcategoryImage(), holder.ivFilterImage, false);
		// The download starts on each redraw of the cell, including when a recycled cell is given
		// a new position.
		imgDownloader.execute();

		return convertView;
	}

	private class FilterViewHolder {
		ImageView ivFilterImage;
		TextView tvFilterName;
	}
}
