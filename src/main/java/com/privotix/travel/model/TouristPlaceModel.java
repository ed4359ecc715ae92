/*
 * Holds one tourist place, with its id, name, image URL, description, description URL, sub details
 * text and bookmark flag, through plain getters and setters.
 */
package com.privotix.travel.model;

public class TouristPlaceModel {
	String placeDescUrl;
	String tpSubDetails;
	int placeId;
	String placeImageUrl;
	String placeName;
	String placeDesc;
	/**
	 * The accessors are named getIsBookmarked and setIsBookmarked with a lowercase m, unlike
	 * getIsBookMarked in HelpModel and RoadMapModel, so code shared across these models cannot use
	 * one accessor name.
	 */
	int isBookmarked;
	public String getPlaceDescUrl() {
		return placeDescUrl;
	}
	public void setPlaceDescUrl(String placeDescUrl) {
		this.placeDescUrl = placeDescUrl;
	}
	public int getPlaceId() {
		return placeId;
	}
	public int getIsBookmarked() {
		return isBookmarked;
	}
	public void setIsBookmarked(int isBookmarked) {
		this.isBookmarked = isBookmarked;
	}
	public String getTpSubDetails() {
		return tpSubDetails;
	}
	public void setTpSubDetails(String tpSubDetails) {
		this.tpSubDetails = tpSubDetails;
	}
	/**
	 * This setter sits apart from getPlaceId, further down. Both read and write the same placeId
	 * field.
	 */
	public void setPlaceId(int placeId) {
		this.placeId = placeId;
	}
	public String getPlaceImageUrl() {
		return placeImageUrl;
	}
	public void setPlaceImageUrl(String placeImageUrl) {
		this.placeImageUrl = placeImageUrl;
	}
	public String getPlaceName() {
		return placeName;
	}
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
	public String getPlaceDesc() {
		return placeDesc;
	}
	public void setPlaceDesc(String placeDesc) {
		this.placeDesc = placeDesc;
	}
}
