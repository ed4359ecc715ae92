package com.privotix.travel.model;

import java.util.List;

/**
 * One section of the change-location list: a title with plain city names, or a province with its cities.
 */
public class ChangeLocationModel {

	String listTitle;
	String provinceTag;
	List<String> cityList;
	List<ProvinceCityModel> provinceCityList;

	public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	public String getProvinceTag() {
		return provinceTag;
	}

	public void setProvinceTag(String provinceTag) {
		this.provinceTag = provinceTag;
	}

	public List<String> getCityList() {
		return cityList;
	}

	public void setCityList(List<String> cityList) {
		this.cityList = cityList;
	}

	public List<ProvinceCityModel> getProvinceCityList() {
		return provinceCityList;
	}

	public void setProvinceCityList(List<ProvinceCityModel> provinceCityList) {
		this.provinceCityList = provinceCityList;
	}
}
