/*
 * Handles a tap on the default filter category list. The tapped row's category id and the default
 * category type are stored in the application global. An update_tp_rm broadcast then lets its
 * receivers pick up the new filter from the global.
 */
package com.privotix.travel.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.common.Constants;
import com.privotix.travel.model.FilterCategoryModel;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.List;

public class DefaultFilterListener implements AdapterView.OnItemClickListener {

	private Context context;
	private List<FilterCategoryModel> filterList;
	private ApplicationGlobal appGlobal;
	private int position;
	private List<TouristPlaceModel> placeList;
	private List<RoadMapModel> roadMapList;

	public DefaultFilterListener(Context context,
			List<FilterCategoryModel> filterList) {
		this.context = context;
		this.filterList = filterList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.position = position;
		// The position indexes the list given at construction, so that list must follow the
		// adapter's row order.
		FilterCategoryModel model = filterList.get(position);
		appGlobal = (ApplicationGlobal) context.getApplicationContext();
		appGlobal.setCategoryId(model.getCategoryId()
				);

		appGlobal.setCategoryType(Constants.CATEGORY_DEFAULT);

		// update home page
		Intent i = new Intent("update_tp_rm");
		// Sent after both setters, so a receiver reading the global sees the new category.
		context.sendBroadcast(i);
	}

}
