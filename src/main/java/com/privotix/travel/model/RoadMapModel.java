/*
 * Holds one road map, with its name, image, descriptions, dates, travel mode, party size and its
 * list of places. It also carries the author's id, name, image, description and type, plus
 * per-viewer flags for following and bookmarking and a followers count. Only getters and setters
 * are present, with no checks or conversions.
 */
package com.privotix.travel.model;

import java.util.List;

public class RoadMapModel {
	String roadMapImage;
	String roadMapName;
	String roadMapDescription;
	String rmDescUrl;
	/**
	 * The list reference is stored and returned as given, not copied, so a caller that changes it
	 * changes this model's places.
	 */
	List<RoadMapPlaceModel> rmPlaceList;
	int roadMapId;
	/**
	 * userId is an int here but a String in HelpModel, so converting between the two models needs
	 * explicit parsing.
	 */
	int userId;
	String userName;
	String userImage;
	String userDescription;
	String userType;
	/**
	 * Both dates are kept as unparsed Strings. Any ordering or formatting has to happen in the
	 * code that reads them.
	 */
	String roadMapFromdate;
	String roadMapToDate;
	String roadMapTravelBy;
	/**
	 * The field is a primitive int, so a value that was never set reads as 0 rather than null.
	 */
	int roadMapPeopleQuantity;
	/**
	 * isFollowing and isBookMarked are ints rather than booleans, and their default before any
	 * setter runs is 0.
	 */
	int isFollowing;
	int isBookMarked;
	String rmSubDescription;
	int followersCount;
	public String getRmDescUrl() {
		return rmDescUrl;
	}
	public void setRmDescUrl(String rmDescUrl) {
		this.rmDescUrl = rmDescUrl;
	}
	public int getIsBookMarked() {
		return isBookMarked;
	}
	public void setIsBookMarked(int isBookMarked) {
		this.isBookMarked = isBookMarked;
	}
	public int getIsFollowing() {
		return isFollowing;
	}
	public void setIsFollowing(int isFollowing) {
		this.isFollowing = isFollowing;
	}
	public String getRmSubDescription() {
		return rmSubDescription;
	}
	public void setRmSubDescription(String rmSubDescription) {
		this.rmSubDescription = rmSubDescription;
	}
	public int getFollowersCount() {
		return followersCount;
	}
	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}
	public String getRoadMapFromdate() {
		return roadMapFromdate;
	}
	public void setRoadMapFromdate(String roadMapFromdate) {
		this.roadMapFromdate = roadMapFromdate;
	}
	public String getRoadMapToDate() {
		return roadMapToDate;
	}
	public void setRoadMapToDate(String roadMapToDate) {
		this.roadMapToDate = roadMapToDate;
	}
	public String getRoadMapTravelBy() {
		return roadMapTravelBy;
	}
	public void setRoadMapTravelBy(String roadMapTravelBy) {
		this.roadMapTravelBy = roadMapTravelBy;
	}
	public int getRoadMapPeopleQuantity() {
		return roadMapPeopleQuantity;
	}
	public void setRoadMapPeopleQuantity(int roadMapPeopleQuantity) {
		this.roadMapPeopleQuantity = roadMapPeopleQuantity;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getRoadMapId() {
		return roadMapId;
	}
	public void setRoadMapId(int roadMapId) {
		this.roadMapId = roadMapId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserImage() {
		return userImage;
	}
	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}
	public String getUserDescription() {
		return userDescription;
	}
	public void setUserDescription(String userDescription) {
		this.userDescription = userDescription;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getRoadMapName() {
		return roadMapName;
	}
	public void setRoadMapName(String roadMapName) {
		this.roadMapName = roadMapName;
	}
	public String getRoadMapDescription() {
		return roadMapDescription;
	}
	public void setRoadMapDescription(String roadMapDescription) {
		this.roadMapDescription = roadMapDescription;
	}
	public String getRoadMapImage() {
		return roadMapImage;
	}
	public void setRoadMapImage(String roadMapImage) {
		this.roadMapImage = roadMapImage;
	}
	public List<RoadMapPlaceModel> getRmPlaceList() {
		return rmPlaceList;
	}
	public void setRmPlaceList(List<RoadMapPlaceModel> rmPlaceList) {
		this.rmPlaceList = rmPlaceList;
	}
	
}
