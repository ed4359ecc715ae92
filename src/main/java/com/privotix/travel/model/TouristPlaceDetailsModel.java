/*
 * Pairs a tourist place's detail text with the URL of one sub image, through plain getters and
 * setters.
 */
package com.privotix.travel.model;

public class TouristPlaceDetailsModel {
	String tpDetails;
	String tpSubImageUrl;
	public String getTpDetails() {
		return tpDetails;
	}
	public void setTpDetails(String tpDetails) {
		this.tpDetails = tpDetails;
	}
	public String getTpSubImageUrl() {
		return tpSubImageUrl;
	}
	public void setTpSubImageUrl(String tpSubImageUrl) {
		this.tpSubImageUrl = tpSubImageUrl;
	}
}
