/*
 * Shows city names in a grid and, when one is tapped, makes it the app-wide current city. The tap
 * looks up the city id in the local database, stores the id and the name in the ApplicationGlobal
 * application object, and posts a tourist-place request. The response to that request refills the
 * tourist-place and road-map adapters that ApplicationGlobal holds. The appGlobal field is
 * assigned in the click handler before the request is sent, so the response callback reaches the
 * same object. After the request is queued, the BaseActivity location dialog closes or
 * ChangeLocationActivity finishes, and the city is saved as a recent city.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.activity.ChangeLocationActivity;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.database.DBTravel;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationGVAdapter extends BaseAdapter {

	private Context context;
	/**
	 * City names, one per grid cell; the list is replaced as a whole by setLocationList.
	 */
	private List<String> locationList;
	
	/**
	 * Assigned on each tap from the application context and read later by the request callback in
	 * setTouristPlaceData.
	 */
	private ApplicationGlobal appGlobal;
	
	/**
	 * Only swaps the reference and sends no change notification; getCount and getView read the new
	 * list on their next call.
	 */
	public void setLocationList(List<String> locationList) {
		this.locationList = locationList;
	}

	public LocationGVAdapter(Context context, List<String> locationList) {
		this.context = context;
		this.locationList = locationList;
	}

	@Override
	public int getCount() {
		return locationList.size();
	}

	@Override
	public Object getItem(int position) {
		return locationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		locationViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		

		// A cell is inflated only when no recycled view is offered; the holder kept in its tag
		// skips the findViewById lookup when the cell is reused.
		if (convertView == null) {
			holder = new locationViewHolder();
			convertView = inflater.inflate(R.layout.location_grid_view_child, null);

			holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location_name);
			

			convertView.setTag(holder);

		} else {
			holder = (locationViewHolder) convertView.getTag();
		}
		if (locationList.get(position) != null) {
			String locationData = locationList.get(position).toString();
			holder.tvLocation.setText(locationData);
		}
		
		// A new listener is attached on each bind and replaces the one set for the view's previous
		// position.
		holder.tvLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appGlobal = (ApplicationGlobal) context.getApplicationContext();
				
				
				TextView tv = (TextView) v;
				// The city comes from the displayed text, not from the list position, and must
				// match a name stored in DBTravel for fetchCityId to find its id.
				String location = tv.getText().toString();
				String cityId = new DBTravel(context).fetchCityId(location);
				appGlobal.setCityId(cityId);
				// This only queues the request; the lists are updated when the response arrives,
				// separately from the dialog closing or the activity finishing below.
				setTouristPlaceData(cityId, appGlobal.getCategoryId());
				
				appGlobal.setCurrLocation(location);
				
				// Matches the exact class only, so a subclass of either activity takes neither
				// branch and nothing is dismissed.
				if(context.getClass().equals(BaseActivity.class)){
					((BaseActivity) context).home.hideLocationDialog();
					((BaseActivity) context).home.initLocationMenu();	
				}else if(context.getClass().equals(ChangeLocationActivity.class)){
					((ChangeLocationActivity)context).finish();
				}
				DBTravel dbTravel = new DBTravel(context);
				dbTravel.insertRecentCity(location);

			}
		});
		
		
		
		return convertView;
	}

	private class locationViewHolder {
		TextView tvLocation;

	}
	
	
	/*
	 * Reloads the tourist places and road maps for the selected city.
	 */
	private void setTouristPlaceData(String cityId, String catId) {

		ServiceCallAsync tpServiceCall;
		HashMap<String, String> paramMap = new HashMap<String, String>();

		String userId = CommonMethods.getUserId(context);
		// The ids are spliced in without quotes, as JSON numbers: cityId "5", catId "2" and user
		// "7" give {"cityId": 5,"categoryId":2,"UserId":7,"type":"default"}.
		String raw_content = "{\"cityId\": " + cityId + ",\"categoryId\":" + catId +",\"UserId\":" + userId + ",\"type\":\"default\"}";
		paramMap.put("raw-content", raw_content);
		tpServiceCall = new ServiceCallAsync(context, paramMap, context.getString(R.string.url_tourist_place),
				"Post", new AsyncResponse() {

					@Override
					public void processFinish(Object output) {

						// Both lists are parsed from the same response body and pushed into the
						// shared adapters; each adapter is then notified so its list view redraws.
						ServiceResponse response = ((ServiceResponse) output);
						List<TouristPlaceModel> tpPlaceList = CommonMethods.getTouristPlaceList(response.getData());
						List<RoadMapModel> rmList = CommonMethods.getRoadMapList(response.getData());
						TPListViewAdapter tpAdapter = appGlobal.getTpAdapter();
						RMListViewAdapter rmAdapter = appGlobal.getRmAdapter();
						tpAdapter.setPlaceList(tpPlaceList);
						rmAdapter.setRoadMapList(rmList);
						
						tpAdapter.notifyDataSetChanged();
						rmAdapter.notifyDataSetChanged();

						

					}
				});
		tpServiceCall.execute();
	}

	/**
	 * Builds one TouristPlaceModel for each element of the TouristPlaces array. A JSONException,
	 * such as from a missing key, stops parsing and returns the models built so far, so the result
	 * may be partial or empty.
	 */
	private List<TouristPlaceModel> getTouristPlaceList(String responseBody) {
		List<TouristPlaceModel> placeList = new ArrayList<TouristPlaceModel>();
		JSONArray jResponseArray;
		JSONObject jobject;
		try {
			jobject = new JSONObject(responseBody);
			jResponseArray = jobject.getJSONArray("TouristPlaces");
			for (int i = 0; i < jResponseArray.length(); i++) {

				JSONObject placeObject = jResponseArray.getJSONObject(i);
				TouristPlaceModel placeModel = new TouristPlaceModel();
				placeModel.setPlaceId(placeObject.getInt("PlaceId"));
				placeModel.setPlaceImageUrl(placeObject.getString("PlaceImage"));
				placeModel.setPlaceName(placeObject.getString("PlaceName"));
				placeModel.setPlaceDesc(placeObject.getString("PlaceDescription"));
				placeModel.setTpSubDetails(placeObject.getString("PlaceDetails"));
				
				
				placeList.add(placeModel);
			}
			
			return placeList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return placeList;

	}
	
	/**
	 * Flattens the User array so that each road map of each user becomes one RoadMapModel that
	 * also carries that user's fields; users with 3 and 1 road maps yield 4 models. A
	 * JSONException returns whatever was built before it.
	 */
	private List<RoadMapModel> getRoadMapList(String responseBody){
		List<RoadMapModel> rmList = new ArrayList<RoadMapModel>();
		JSONArray jResponseArray;
		JSONObject jobject;
		try {
			jobject = new JSONObject(responseBody);
			jResponseArray = jobject.getJSONArray("User");

			for (int i = 0; i < jResponseArray.length(); i++) {
				JSONObject userObject = jResponseArray.getJSONObject(i);
				JSONArray rmArray = userObject.getJSONArray("RoadMap");
				for (int j = 0; j < rmArray.length(); j++) {
					JSONObject rmObject = rmArray.getJSONObject(j);
					RoadMapModel roadMapModel = new RoadMapModel();
					roadMapModel.setUserId(userObject.getInt("UserId"));
					roadMapModel.setUserName(userObject.getString("UserName"));
					roadMapModel.setUserImage(userObject.getString("UserImage"));
					roadMapModel.setUserDescription(userObject.getString("UserDescription"));
					roadMapModel.setUserType(userObject.getString("UserType"));
					roadMapModel.setRoadMapId(rmObject.getInt("RoadMapId"));
					roadMapModel.setRoadMapName(rmObject.getString("RoadMapName"));
					roadMapModel.setRoadMapImage(rmObject.getString("RoadMapImage"));
					roadMapModel.setRoadMapDescription(rmObject.getString("RoadMapDescription"));
					roadMapModel.setRoadMapPeopleQuantity(rmObject.getInt("RoadMapPeople"));
					roadMapModel.setRoadMapFromdate(rmObject.getString("RoadMapstartDate"));
					roadMapModel.setRoadMapToDate(rmObject.getString("RoadMapEndDate"));
					roadMapModel.setRoadMapTravelBy(rmObject.getString("RoadMapTravelBy"));
					
					roadMapModel.setRmSubDescription(rmObject.getString("RoadMapPlaces"));
					
					rmList.add(roadMapModel);
				}
				
			}
			return rmList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rmList;
	}

}
