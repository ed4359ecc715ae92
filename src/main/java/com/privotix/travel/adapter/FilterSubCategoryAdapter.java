/*
 * Shows a grid of sub-categories, each with its name and an icon loaded by AsyncImageDownloader,
 * and opens a filtered listing when one is tapped. The list can be swapped with setSubCatList;
 * nothing here calls notifyDataSetChanged, so the grid shows the new list only once it redraws. On
 * a tap the chosen category id and the CATEGORY_OTHERS type are stored on the shared
 * ApplicationGlobal object, then TPRMFilteredActivity is started with the category name as an
 * extra.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.TPRMFilteredActivity;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.common.Constants;
import com.privotix.travel.model.FilterCategoryModel;

import java.util.List;

public class FilterSubCategoryAdapter extends BaseAdapter {

	private Context context;
	private List<FilterCategoryModel> subCatList;

	public void setSubCatList(List<FilterCategoryModel> subCatList) {
		this.subCatList = subCatList;
	}

	public FilterSubCategoryAdapter(Context context,
			List<FilterCategoryModel> subCatList) {
		this.context = context;
		this.subCatList = subCatList;
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read without a check.
		return subCatList.size();
	}

	@Override
	public Object getItem(int position) {
		return subCatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SubCatViewHolder holder;
		if (convertView == null) {

			holder = new SubCatViewHolder();
			convertView = inflater
					.inflate(R.layout.filter_sub_cat_gv_child, null);
			holder.subCatImage = (ImageView) convertView
					.findViewById(R.id.iv_sub_cat_icon);
			holder.subcatName = (TextView) convertView
					.findViewById(R.id.tv_sub_cat_name);
			convertView.setTag(holder);
		} else {
			holder = (SubCatViewHolder) convertView.getTag();
		}

		final FilterCategoryModel model = (FilterCategoryModel) getItem(position);
		holder.subcatName.setText(model.getCategoryName());

		// The listener is replaced on every call so a recycled cell opens the category now shown
		// in it, not the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The application object must be an ApplicationGlobal, or this cast throws.
				ApplicationGlobal appGlobal = (ApplicationGlobal) context
						.getApplicationContext();
				appGlobal.setCategoryId(model.getCategoryId());
				appGlobal.setCategoryType(Constants.CATEGORY_OTHERS);
				Intent intent = new Intent(context,
						TPRMFilteredActivity.class);
				// The name travels in the intent under the key category_name, while the id and
				// type go through the application object.
				intent.putExtra("category_name", model.getCategoryName());
				context.startActivity(intent);
			}
		});

		AsyncImageDownloader downloader = new AsyncImageDownloader(context,
				model.getcategoryImage(), holder.subCatImage, false);
		downloader.execute();
		return convertView;
	}

	private class SubCatViewHolder {
		ImageView subCatImage;
		TextView subcatName;
	}
}
