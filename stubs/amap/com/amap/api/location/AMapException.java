/*
 * Stand-in for the AMap location SDK (not served here): the error state of a fix, 0 when the fix
 * came with its city. See LocationManagerProxy.
 */
package com.amap.api.location;

public class AMapException {

	public static final int ERROR_NO_CITY = 1;

	private int errorCode;

	public AMapException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
