/*
 * Stand-in for the AMap location SDK (not served here): a fix with its city, road and street.
 * See LocationManagerProxy.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

	private String city;
	private String road;
	private String street;
	private AMapException exception;

	/**
	 * Copies the fix. City, road and street come in its extras "city", "road" and "street"; the
	 * error code is 0 when a city came with it.
	 */
	public AMapLocation(Location location) {
		super(location);
		Bundle extras = location.getExtras();
		if (extras != null) {
			city = extras.getString("city");
			road = extras.getString("road");
			street = extras.getString("street");
		}
		exception = new AMapException(city == null || city.length() == 0 ? AMapException.ERROR_NO_CITY : 0);
	}

	public String getCity() {
		return city;
	}

	public String getRoad() {
		return road;
	}

	public String getStreet() {
		return street;
	}

	public AMapException getAMapException() {
		return exception;
	}

}
