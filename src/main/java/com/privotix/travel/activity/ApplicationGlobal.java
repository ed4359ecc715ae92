/*
 * Keeps screen-to-screen state in memory for the life of the app process: one screen calls a
 * setter and a later screen reads the value back through the matching getter. No method here does
 * more than store or return a field, so nothing checks, copies or saves a value. Every field
 * starts as null or 0.0 until some caller sets it, and all of it is lost when the process ends.
 */
package com.privotix.travel.activity;

import android.app.Application;

import com.privotix.travel.adapter.RMListViewAdapter;
import com.privotix.travel.adapter.TPListViewAdapter;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.TouristPlaceModel;

/**
 * The app's Application class: holds the values shared between screens (current city and
 * location, the search box, the chosen category, the item a details screen shows, the lists'
 * adapters and the profile being edited).
 */
public class ApplicationGlobal extends Application {

	/**
	 * Read by later screens without a null check here, so a screen that runs before any setter is
	 * called gets null.
	 */
	private String cityId;
	private String currLocation;
	private String currentAddress;
	/**
	 * A double field is 0.0 before it is set, so an unset coordinate looks the same as a real
	 * coordinate of zero.
	 */
	private double latitude;
	private double longitude;
	/**
	 * The From and To latitudes and longitudes are four independent fields; nothing here keeps
	 * From below To or sets them together.
	 */
	private double latitudeFrom;
	private double latitudeTo;
	private double longitudeFrom;
	private double longitudeTo;
	private String categoryId;
	private String categoryType;
	private String firstDefaultCategoryId;
	/**
	 * Only one place is held at a time; each call to setTpModel replaces the one stored before, so
	 * a details screen shows whichever item was set last.
	 */
	private TouristPlaceModel tpModel;
	private RoadMapModel roadMapDetailsModel;
	/**
	 * The adapters are stored by reference, so a screen reading them gets the same adapter object
	 * that another screen set, not a copy.
	 */
	private TPListViewAdapter tpAdapter;
	private RMListViewAdapter rmAdapter;
	/**
	 * These profile fields are separate from the saved preferences that CommonMethods reads and
	 * clears; nothing in this class copies values between the two.
	 */
	private String name;
	private String nickName;
	private String signature;
	private String relationStatus;
	private String carStatus;
	private String licenseNum;
	private String userImage;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCurrLocation() {
		return currLocation;
	}

	public void setCurrLocation(String currLocation) {
		this.currLocation = currLocation;
	}

	public String getCurrentAddress() {
		return currentAddress;
	}

	public void setCurrentAddress(String currentAddress) {
		this.currentAddress = currentAddress;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitudeFrom() {
		return latitudeFrom;
	}

	public void setLatitudeFrom(double latitudeFrom) {
		this.latitudeFrom = latitudeFrom;
	}

	public double getLatitudeTo() {
		return latitudeTo;
	}

	public void setLatitudeTo(double latitudeTo) {
		this.latitudeTo = latitudeTo;
	}

	public double getLongitudeFrom() {
		return longitudeFrom;
	}

	public void setLongitudeFrom(double longitudeFrom) {
		this.longitudeFrom = longitudeFrom;
	}

	public double getLongitudeTo() {
		return longitudeTo;
	}

	public void setLongitudeTo(double longitudeTo) {
		this.longitudeTo = longitudeTo;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public String getFirstDefaultCategoryId() {
		return firstDefaultCategoryId;
	}

	public void setFirstDefaultCategoryId(String firstDefaultCategoryId) {
		this.firstDefaultCategoryId = firstDefaultCategoryId;
	}

	public TouristPlaceModel getTpModel() {
		return tpModel;
	}

	public void setTpModel(TouristPlaceModel tpModel) {
		this.tpModel = tpModel;
	}

	public RoadMapModel getRoadMapDetailsModel() {
		return roadMapDetailsModel;
	}

	public void setRoadMapDetailsModel(RoadMapModel roadMapDetailsModel) {
		this.roadMapDetailsModel = roadMapDetailsModel;
	}

	public TPListViewAdapter getTpAdapter() {
		return tpAdapter;
	}

	public void setTpAdapter(TPListViewAdapter tpAdapter) {
		this.tpAdapter = tpAdapter;
	}

	public RMListViewAdapter getRmAdapter() {
		return rmAdapter;
	}

	public void setRmAdapter(RMListViewAdapter rmAdapter) {
		this.rmAdapter = rmAdapter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getRelationStatus() {
		return relationStatus;
	}

	public void setRelationStatus(String relationStatus) {
		this.relationStatus = relationStatus;
	}

	public String getCarStatus() {
		return carStatus;
	}

	public void setCarStatus(String carStatus) {
		this.carStatus = carStatus;
	}

	public String getLicenseNum() {
		return licenseNum;
	}

	public void setLicenseNum(String licenseNum) {
		this.licenseNum = licenseNum;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}
}
