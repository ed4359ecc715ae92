/*
 * Plain bean pairing an answer's author name with its text; both start null and are stored and
 * returned unchanged.
 */
package com.privotix.travel.model;

/**
 * One answer under a comment.
 */
public class SubCommentModel {

	String userName;
	String subComment;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSubComment() {
		return subComment;
	}

	public void setSubComment(String subComment) {
		this.subComment = subComment;
	}
}
