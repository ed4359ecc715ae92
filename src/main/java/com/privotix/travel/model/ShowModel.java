/*
 * Holds one show post as a plain Serializable bean: who posted it, what was posted, when and
 * where, the viewer's liked and bookmarked state, the comment and like counts, and the addresses
 * of its pictures. Each field is package-private and every accessor reads or stores it unchanged,
 * with no checks, defaults or conversion. Reference fields start null and int fields start at zero
 * until a setter runs. Serialization works only while the picture list and its strings are
 * serializable, which ArrayList and String are.
 */
package com.privotix.travel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A show post with its pictures. Serializable, because it travels in Intent extras.
 */
public class ShowModel implements Serializable {

	int showId;
	String userId;
	String userName;
	String userImage;
	String userDescription;
	String showDescription;
	String postedTime;
	String showPlace;
	/**
	 * The liked and bookmarked states are ints, not booleans; the class accepts any value and
	 * gives none a meaning.
	 */
	int isLiked;
	int isBookMarked;
	int commentCount;
	int likeCount;
	/**
	 * Left null until setShowImagesList is called, so callers reading it must allow for null.
	 */
	ArrayList<String> showImagesList;

	public int getShowId() {
		return showId;
	}

	public void setShowId(int showId) {
		this.showId = showId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public void setUserDescription(String userDescription) {
		this.userDescription = userDescription;
	}

	public String getShowDescription() {
		return showDescription;
	}

	public void setShowDescription(String showDescription) {
		this.showDescription = showDescription;
	}

	public String getPostedTime() {
		return postedTime;
	}

	public void setPostedTime(String postedTime) {
		this.postedTime = postedTime;
	}

	public String getShowPlace() {
		return showPlace;
	}

	public void setShowPlace(String showPlace) {
		this.showPlace = showPlace;
	}

	public int getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(int isLiked) {
		this.isLiked = isLiked;
	}

	public int getIsBookMarked() {
		return isBookMarked;
	}

	public void setIsBookMarked(int isBookMarked) {
		this.isBookMarked = isBookMarked;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public ArrayList<String> getShowImagesList() {
		return showImagesList;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list also show through
	 * getShowImagesList.
	 */
	public void setShowImagesList(ArrayList<String> showImagesList) {
		this.showImagesList = showImagesList;
	}
}
