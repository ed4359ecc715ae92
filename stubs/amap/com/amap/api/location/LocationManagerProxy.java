/*
 * Stand-in for the AMap location SDK (not served here), with only the members that the app calls.
 * It listens on Android's own LocationManager (the network provider for "lbs", GPS too once
 * enabled) and hands each fix, as an AMapLocation, to the listener on the main thread. A device
 * does not geocode here: the city, road and street come with the fix, in its extras. A negative
 * minimum time asks for one fix: updates stop after the first one that carries a city.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationManagerProxy {

	private LocationManager locationManager;
	private AMapListener listener;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener aMapListener) {
		listener = new AMapListener(aMapListener, minTime < 0, Math.max(minTime, 0), minDistance);
		request(LocationManager.NETWORK_PROVIDER);
	}

	public void setGpsEnable(boolean enable) {
		if (enable && listener != null) {
			request(LocationManager.GPS_PROVIDER);
		}
	}

	private void request(String provider) {
		locationManager.requestLocationUpdates(provider, listener.minTime, listener.minDistance, listener,
				Looper.getMainLooper());
	}

	private class AMapListener implements LocationListener {

		private AMapLocationListener aMapListener;
		private boolean once;
		private long minTime;
		private float minDistance;

		AMapListener(AMapLocationListener aMapListener, boolean once, long minTime, float minDistance) {
			this.aMapListener = aMapListener;
			this.once = once;
			this.minTime = minTime;
			this.minDistance = minDistance;
		}

		@Override
		public void onLocationChanged(Location location) {
			AMapLocation aMapLocation = new AMapLocation(location);
			if (once && aMapLocation.getAMapException().getErrorCode() == 0) {
				locationManager.removeUpdates(this);
			}
			aMapListener.onLocationChanged(aMapLocation);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			aMapListener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			aMapListener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			aMapListener.onProviderDisabled(provider);
		}
	}

}
