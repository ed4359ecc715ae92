/*
 * Holds one help post, with its image, id, author, text, time, location, bookmark flag and comment
 * count. It implements Serializable, so instances can be written through Java serialization, for
 * example as an Intent extra. The fields are package-private, so classes in the model package can
 * also read and write them directly.
 */
package com.privotix.travel.model;

import java.io.Serializable;

public class HelpModel implements Serializable{
	String helpImage;
	/**
	 * helpId is an int while userId is a String here, unlike RoadMapModel, where userId is an int.
	 */
	int helpId;
	String userId;
	String userName;
	String helpDesc;
	String helpTime;
	String helpLocation;
	/**
	 * This is an int rather than a boolean, so the meaning of its values is set by whatever code
	 * fills it in.
	 */
	int isBookMarked;
	int commentCount;
	
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getIsBookMarked() {
		return isBookMarked;
	}
	public void setIsBookMarked(int isBookMarked) {
		this.isBookMarked = isBookMarked;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getHelpId() {
		return helpId;
	}
	public void setHelpId(int helpId) {
		this.helpId = helpId;
	}
	public String getHelpImage() {
		return helpImage;
	}
	public void setHelpImage(String helpImage) {
		this.helpImage = helpImage;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getHelpDesc() {
		return helpDesc;
	}
	public void setHelpDesc(String helpDesc) {
		this.helpDesc = helpDesc;
	}
	public String getHelpTime() {
		return helpTime;
	}
	public void setHelpTime(String helpTime) {
		this.helpTime = helpTime;
	}
	public String getHelpLocation() {
		return helpLocation;
	}
	public void setHelpLocation(String helpLocation) {
		this.helpLocation = helpLocation;
	}	
}
