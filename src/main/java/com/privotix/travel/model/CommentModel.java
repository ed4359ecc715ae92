/*
 * Holds one comment and its list of answers, as filled in by CommonMethods.prepareCommentList. It
 * is a plain holder with no checks. Each setter replaces the stored value, and each getter returns
 * the stored reference.
 */
package com.privotix.travel.model;

import java.util.List;

/**
 * A comment with its answers. The id is an int, because the details screens read it back from a view tag as an Integer.
 */
public class CommentModel {

	int baseCommentId;
	String baseComment;
	String userName;
	String userImage;
	/**
	 * Kept as the text the server sent; it is not parsed into a date here.
	 */
	String time;
	String place;
	/**
	 * Stores the raw server value; only "1" means private, which is the value prepareCommentList
	 * tests.
	 */
	String isPrivate;
	/**
	 * The list is stored by reference, so changes made through the getter change this comment's
	 * answers.
	 */
	List<SubCommentModel> subCommentList;

	public int getBaseCommentId() {
		return baseCommentId;
	}

	public void setBaseCommentId(int baseCommentId) {
		this.baseCommentId = baseCommentId;
	}

	public String getBaseComment() {
		return baseComment;
	}

	public void setBaseComment(String baseComment) {
		this.baseComment = baseComment;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(String isPrivate) {
		this.isPrivate = isPrivate;
	}

	public List<SubCommentModel> getSubCommentList() {
		return subCommentList;
	}

	public void setSubCommentList(List<SubCommentModel> subCommentList) {
		this.subCommentList = subCommentList;
	}
}
