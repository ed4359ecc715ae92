package com.privotix.travel.model;

/**
 * One city of a province in the change-location list.
 */
public class ProvinceCityModel {

	String cityName;
	String cityId;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
