/*
 * Handles a tap on a city row. The row's text is looked up in the local database for its id, and
 * both are stored in the application global as the current location. The tourist place request for
 * that city and the current category is then posted, and the city is recorded as recent. The reply
 * refills the global tourist place and road map adapters, and the change location screen finishes
 * when it is the host.
 */
package com.privotix.travel.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.ChangeLocationActivity;
import com.privotix.travel.activity.HomeActivity;
import com.privotix.travel.adapter.RMListViewAdapter;
import com.privotix.travel.adapter.TPListViewAdapter;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.database.DBTravel;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.HashMap;
import java.util.List;

public class ProvinceCityLVListener implements AdapterView.OnItemClickListener {

	private Context context;
	private DBTravel dbTravel;
	private String cityId;
	private String location;

	private ApplicationGlobal appGlobal;

	public ProvinceCityLVListener(Context context) {
		this.context = context;
		dbTravel = new DBTravel(context);
		appGlobal = (ApplicationGlobal) context.getApplicationContext();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		// Each row view must itself be the TextView holding the city name, since it is cast
		// directly.
		TextView tvCity = (TextView) v;
		cityId = dbTravel.fetchCityId(tvCity.getText().toString());
		location = tvCity.getText().toString();
		appGlobal.setCurrLocation(location);
		appGlobal.setCityId(cityId);

		setTouristPlacelist();
		// Recorded as soon as the request starts, whatever its reply.
		dbTravel.insertRecentCity(location);
	}

	private void setTouristPlacelist() {

		HashMap<String, String> params = new HashMap<String, String>();

		String userId = CommonMethods.getUserId(context);

		// The body is built by concatenation, so the ids appear unquoted: city 5, category 2 and
		// user 9 give {"cityId": 5,"categoryId":2,"type":"default","UserId":9}.
		params.put(
				"raw-content",
				"{\"cityId\": " + cityId + ",\"categoryId\":"
						+ appGlobal.getCategoryId()
						+ ",\"type\":\"default\",\"UserId\":" + userId + "}");

		ServiceCallAsync tpServiceCall = new ServiceCallAsync(context, params,
				context.getString(R.string.url_tourist_place), "Post",
				new AsyncResponse() {

					@Override
					public void processFinish(Object output) {

						ServiceResponse serviceResponse = (ServiceResponse) output;

						// Both adapters are taken from the global, so the screen showing the lists
						// must have registered them before the reply arrives.
						TPListViewAdapter tpAdapter = appGlobal.getTpAdapter();
						RMListViewAdapter rmAdapter = appGlobal.getRmAdapter();

						// The same reply text feeds both parsers.
						List<TouristPlaceModel> placeList = CommonMethods
								.getTouristPlaceList(serviceResponse.getData());

						List<RoadMapModel> roadMapList = CommonMethods
								.getRoadMapList(serviceResponse.getData());

						tpAdapter.setPlaceList(placeList);
						rmAdapter.setRoadMapList(roadMapList);

						// notify adapters
						tpAdapter.notifyDataSetChanged();
						rmAdapter.notifyDataSetChanged();

						// close this activity
						if (!context.getClass().equals(HomeActivity.class)) {
							if (context.getClass().equals(
									ChangeLocationActivity.class)) {
								((ChangeLocationActivity) context).finish();
							}
						}

					}
				});

		tpServiceCall.execute();

	}
}
