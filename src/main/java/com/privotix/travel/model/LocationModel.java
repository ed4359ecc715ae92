package com.privotix.travel.model;

/**
 * One city of a province, as stored in the location table.
 */
public class LocationModel {

	String province;
	String city;
	String cityId;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
