/*
 * Opens road map details for a tapped row. The row's model is put in the application global, where
 * the details screen's action bar reads its name, image, links and bookmark flag. The details
 * activity is then started.
 */
package com.privotix.travel.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.RoadMapDetailsActivity;
import com.privotix.travel.model.RoadMapModel;

import java.util.List;

public class RMListViewListener implements AdapterView.OnItemClickListener {

	private Context context;
	private List<RoadMapModel> rmList;

	public RMListViewListener(Context context, List<RoadMapModel> rmList) {

		this.context = context;
		this.rmList = rmList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row's model comes from the list's adapter, which a city picked in the menu refills.
		RoadMapModel rmModel = (RoadMapModel) parent.getItemAtPosition(position);
		ApplicationGlobal appGlobal = (ApplicationGlobal) context
				.getApplicationContext();
		// Set before startActivity, so the global already holds this model when the details screen
		// builds its action bar.
		appGlobal.setRoadMapDetailsModel(rmModel);
		Intent intent = new Intent(context, RoadMapDetailsActivity.class);
		context.startActivity(intent);

	}

}
