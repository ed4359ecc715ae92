/*
 * Starts a POST request through ServiceCallAsync for the tourist places of one city and category,
 * sending a JSON body. The request runs asynchronously, and the method returns null right after
 * starting it.
 */
package com.privotix.travel.async;

import android.content.Context;

import com.privotix.travel.R;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.HashMap;
import java.util.List;

public class GetTPRMData{

	public static List<TouristPlaceModel> getTouristPlace(String categoryId,String cityId,
			Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Builds the body by concatenation with both values inserted unquoted; for example, cityId
		// "3" and categoryId "7" give {"cityId": 3,"categoryId":7}.
		params.put("raw-content", "{\"cityId\": " + cityId + "" + "," +"\"categoryId\":"+categoryId +"}");
		ServiceCallAsync tpServiceCall = new ServiceCallAsync(context, params,
				context.getString(R.string.url_tourist_place), "Post",
				new AsyncResponse() {

					@Override
					public void processFinish(Object output) {
						ServiceResponse response=(ServiceResponse)output;

					}
				});

		// execute runs the call on a background thread, so processFinish receives the response
		// only after this method has returned.
		tpServiceCall.execute();
		
		return null;
	}

}
