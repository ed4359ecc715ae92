/*
 * Opens tourist place details for a tapped row. The row's model is stored in the application
 * global, where the details screen's action bar reads its bookmark and share data. The details
 * activity is then started.
 */
package com.privotix.travel.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.TPDetailsActivity;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.List;

public class TPListViewListener implements AdapterView.OnItemClickListener {

	private Context context;
	private List<TouristPlaceModel> tpList;

	public TPListViewListener(Context context, List<TouristPlaceModel> tpList) {

		this.context = context;
		this.tpList = tpList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row's model comes from the list's adapter, which a city picked in the menu refills.
		TouristPlaceModel model = (TouristPlaceModel) parent.getItemAtPosition(position);
		Intent intent = new Intent(context, TPDetailsActivity.class);

		ApplicationGlobal appGlobal = (ApplicationGlobal) context
				.getApplicationContext();
		// Must come before startActivity so the model is in place when the details screen is
		// created.
		appGlobal.setTpModel(model);

		context.startActivity(intent);

	}

}
