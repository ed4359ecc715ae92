/*
 * Lists filter categories as a column of text rows and marks one as chosen.
 * clickedCategoryPosition holds the chosen row, starting at the first; getView paints that row
 * with the highlight colours and all others with the plain ones. Clicking a name records its
 * position and passes its CategoryModel, carried in the text view's tag, to the hosting
 * MoreFilterActivity through resetFilterSubCategory.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.activity.MoreFilterActivity;
import com.privotix.travel.model.CategoryModel;

import java.util.List;

public class FilterCategoryAdapter extends BaseAdapter {

	private Context context;
	private List<CategoryModel> filterList;
	int clickedCategoryPosition = 0;

	public FilterCategoryAdapter(Context context, List<CategoryModel> filterList) {
		this.context = context;
		this.filterList = filterList;
	}

	@Override
	public int getCount() {
		return filterList.size();
	}

	@Override
	public Object getItem(int position) {
		return filterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and convertView is ignored, so no row keeps colours
		// or listeners from an earlier position.
		View view = inflater.inflate(R.layout.filter_category_child, null);

		CategoryModel model = (CategoryModel) getItem(position);
		
		TextView tvCategoryName = (TextView) view.findViewById(R.id.tv_filter_category);
		tvCategoryName.setText(model.getCategoryName());
		
		tvCategoryName.setTag(model);
		if(position == clickedCategoryPosition) {
			tvCategoryName.setTextColor(context.getResources().getColor(R.color.location_city_text_bg_color));
			view.setBackgroundColor(context.getResources().getColor(R.color.home_action_bar));
		} else {
			tvCategoryName.setTextColor(context.getResources().getColor(R.color.color_666666));
			view.setBackgroundColor(context.getResources().getColor(R.color.home_filter_bg));
		}
		
		tvCategoryName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing here redraws the rows, so the new highlight appears the next time
				// getView runs for them.
				clickedCategoryPosition = position;
				CategoryModel model = (CategoryModel) v.getTag();
				// The adapter's context must be a MoreFilterActivity; any other context makes this
				// cast throw.
				MoreFilterActivity activity = (MoreFilterActivity) context;
				activity.resetFilterSubCategory(model);
				
			}
		});

		return view;
	}

}
