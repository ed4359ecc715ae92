/*
 * Shows a splash screen that, when online, starts three things at once: a location request and two
 * GET requests whose JSON is cached in preferences when its "Result" is "Success". When the
 * location callback delivers a city, it stores the city, coordinates, address and a search
 * bounding box on the ApplicationGlobal, then opens BaseActivity and finishes. The server calls
 * are not waited for. When offline, a dialog is shown, and dismissing it hides the progress
 * indicator and closes the activity.
 */
package com.privotix.travel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.privotix.travel.R;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.database.DBManager;
import com.privotix.travel.database.DBTravel;
import com.privotix.travel.http.client.ServiceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements AMapLocationListener {
	
    private LocationManagerProxy locationManager;
    private ApplicationGlobal appGlobal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new DBManager(this);
		// The shared application object; the location callback writes its results here for later
		// screens to read.
		appGlobal=(ApplicationGlobal)this.getApplicationContext();
		// The progress indicator stays up until the location callback succeeds or the offline
		// dialog is dismissed, so an unusable location fix leaves it showing.
		CommonMethods.showProcess(getString(R.string.alert_please_wait), false, this);
		if (CommonMethods.isOnline(SplashActivity.this)) {
			initLocation();
			// Both fetches run alongside the location request and do not hold up navigation, so
			// BaseActivity may open before their responses are cached.
			getFilterList();
			getAdsData();
		} else {
			Dialog dialog = new Dialog(SplashActivity.this);
			dialog.setTitle(getString(R.string.err_internet_connection));
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			// Attached after show(); a touch outside, enabled above, dismisses the dialog and
			// still reaches this listener, which ends the activity.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					CommonMethods.hideProcess(SplashActivity.this);
					finish();
				}
			});
		}
		// There is no enter animation, and this activity's exit uses left_out.
		this.overridePendingTransition(0, R.anim.left_out);
	}
	
	/**
	 * @details This method initialize location service to get current location.
	 */
	private void initLocation () {
		locationManager = LocationManagerProxy.getInstance(this);
		// Fixes are delivered to this activity's onLocationChanged(AMapLocation); GPS is enabled
		// on the proxy right after the request.
		locationManager.requestLocationData("lbs", -1, 10,
						SplashActivity.this);
		locationManager.setGpsEnable(true);
	}
	
	/*
	 * get filter category list from server
	 */
	private void getFilterList() {
		ServiceCallAsync filterAsync = new ServiceCallAsync(SplashActivity.this, null, 
				getString(R.string.url_filter), "Get", new AsyncResponse() {
					
					@Override
					public void processFinish(Object output) {
						ServiceResponse response = (ServiceResponse) output;
						
						String filterJson = response.getData();
						// A response whose Result is anything but "Success" is dropped and the
						// previously cached value is kept. Unparsable JSON or a missing Result key
						// only prints a stack trace.
						try {
							JSONObject jsonObject = new JSONObject(filterJson);
							String result = jsonObject.getString("Result");
							if (result.equals("Success")) {
								CommonMethods.savePreferences(SplashActivity.this, getString(R.string.preff_filter_json), filterJson);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		filterAsync.execute();
	}
	
	/*
	 * get ads list from server
	 */
	private void getAdsData() {
		ServiceCallAsync adsAsync = new ServiceCallAsync(SplashActivity.this, null, 
				getString(R.string.url_ads), "Get", new AsyncResponse() {
					
					@Override
					public void processFinish(Object output) {
						ServiceResponse response = (ServiceResponse) output;
						
						String adsJson = response.getData();
						// Same rule as the filter fetch: only a Success result replaces the cached
						// ads JSON, and the whole raw string is stored, not just a payload field.
						try {
							JSONObject jsonObject = new JSONObject(adsJson);
							String result = jsonObject.getString("Result");
							if (result.equals("Success")) {
								CommonMethods.savePreferences(SplashActivity.this, getString(R.string.preff_ads_json), adsJson);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
		adsAsync.execute();
	}
	
	/**
	 * AMapLocationListener also requires the platform LocationListener callbacks. These stay empty
	 * because all the work happens in the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	/**
     * @detail get current location, current address and current city, then open
     * home activity and finish this one
     */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			// Only an error-free fix with a non-empty city goes on; otherwise nothing is stored
			// and the splash waits for another callback.
			if (aMapLocation.getAMapException().getErrorCode() == 0 && !"".equals(aMapLocation.getCity())) {
				String location = aMapLocation.getCity();
				if(location.contains("\u5e02") && String.valueOf(location.charAt((location.length()-1))).equals("\u5e02")) {
					location =location.substring(0, location.length()-1);
				}
                appGlobal.setCityId(new DBTravel(SplashActivity.this).fetchCityId(location));
                appGlobal.setCurrLocation(location);
                appGlobal.setLatitude(aMapLocation.getLatitude());
                appGlobal.setLongitude(aMapLocation.getLongitude());
				// The address uses the unstripped city name, followed by road and street,
				// separated by spaces.
				appGlobal.setCurrentAddress(aMapLocation.getCity()+" "+aMapLocation.getRoad()+" "+aMapLocation.getStreet());
				CommonMethods.savePreferences(SplashActivity.this, getResources().getString(R.string.preff_current_location), 
						location);
				// Defaults the search distance to 20 when no value is stored. It is later parsed
				// with Integer.parseInt, so a non-integer stored value would throw.
				if(CommonMethods.isEmpty(CommonMethods.getPreferences(this,getResources().getString(R.string.pref_near_by_distance)))){
					CommonMethods.savePreferences(this,getResources().getString(R.string.pref_near_by_distance), "20");
				}
				//measure radius of outer square(Longitude , Latitude)
				double radius=6371;
				double lat1=Math.toRadians(aMapLocation.getLatitude());
				double long1=Math.toRadians(aMapLocation.getLongitude());
				double bearingFrLat=Math.toRadians(aMapLocation.getBearing());
				double nearByDistance=Integer.parseInt(CommonMethods.getPreferences(this,getResources().getString(R.string.pref_near_by_distance)));
				// Spherical destination-point formula: it moves nearByDistance km along the device
				// bearing on a sphere of radius 6371 km. With 20 km the angular distance is
				// 20/6371 ≈ 0.00314 rad ≈ 0.18°, so heading north (bearing 0) from 30°N gives
				// about 30.18°N.
				double latitude=Math.asin(Math.sin(lat1)*Math.cos(nearByDistance/radius) +Math.cos(lat1)*Math.sin(nearByDistance/radius)*Math.cos(bearingFrLat));
				double unfoldedLongitude=long1+Math.atan2(Math.sin(bearingFrLat)*Math.sin(nearByDistance/radius)*Math.cos(lat1),Math.cos(nearByDistance/radius)-Math.sin(lat1)*Math.sin(latitude));
				// Shifts by π, takes the remainder modulo 2π and shifts back, so a longitude
				// pushed past +180° wraps around to the negative side.
				double longitude=(unfoldedLongitude + Math.PI) % (2*Math.PI) - Math.PI  ;
				// The box is only updated when neither result is exactly 0.0; otherwise appGlobal
				// keeps whatever range it already had.
				if(latitude!=0.0 && longitude!=0.0){
					double latitudeFrom,latitudeTo,longitudeFrom,longitudeTo;
					// The box is made symmetric by mirroring the destination point across the
					// current one: in the north example, 30° gives 29.82 to 30.18. With bearing 0
					// the destination longitude stays essentially equal to the current one, so the
					// longitude range collapses to that point and only the padding below widens
					// it.
					if(Math.toDegrees(latitude) > aMapLocation.getLatitude()){
						latitudeFrom=aMapLocation.getLatitude()-(Math.toDegrees(latitude)-aMapLocation.getLatitude()) ;
						latitudeTo=Math.toDegrees(latitude);
					}else{
						latitudeFrom=Math.toDegrees(latitude);
						latitudeTo=aMapLocation.getLatitude()+(aMapLocation.getLatitude()-Math.toDegrees(latitude)) ;
					}
					if(Math.toDegrees(longitude) > aMapLocation.getLongitude()){
						longitudeFrom=aMapLocation.getLongitude()-(Math.toDegrees(longitude)-aMapLocation.getLongitude());
						longitudeTo=Math.toDegrees(longitude);
					}else{
						longitudeFrom=Math.toDegrees(longitude);
						longitudeTo=aMapLocation.getLongitude()+(aMapLocation.getLongitude()-Math.toDegrees(longitude));
                    }
					appGlobal.setLatitudeFrom(latitudeFrom);
					appGlobal.setLatitudeTo(latitudeTo);
					// Longitude bounds are widened by a further 0.05° on each side.
					appGlobal.setLongitudeFrom(longitudeFrom-0.05);
					appGlobal.setLongitudeTo(longitudeTo+0.05);
				}
				
                // Reached only on a usable fix. The indicator is hidden before handing over to
                // BaseActivity, and this activity is finished so back does not return to it.
                CommonMethods.hideProcess(SplashActivity.this);
                Intent intent = new Intent(SplashActivity.this, BaseActivity.class);
                startActivity(intent);
                finish();
            }
		}
	}
}
