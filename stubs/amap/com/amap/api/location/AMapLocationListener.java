/*
 * Stand-in for the AMap location SDK (not served here): the listener that SplashActivity
 * implements. See LocationManagerProxy.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation aMapLocation);

}
