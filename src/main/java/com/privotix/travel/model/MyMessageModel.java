/*
 * Holds one message as Strings, including its ids, so the module and item ids are compared as
 * text, not as numbers.
 */
package com.privotix.travel.model;

/**
 * One message to the user: a comment on one of the user's items, with the module and item it belongs to.
 */
public class MyMessageModel {

	/**
	 * Only a setter is declared for this field, so code outside this class can store it but cannot
	 * read it back through the class.
	 */
	String messageId;
	String message;
	String messageTime;
	String userName;
	String userImage;
	/**
	 * Together with moduleSectionId, it is stored exactly as given; nothing here checks that the
	 * two ids match each other.
	 */
	String muduleId;
	String moduleSectionId;

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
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

	public String getMuduleId() {
		return muduleId;
	}

	public void setMuduleId(String muduleId) {
		this.muduleId = muduleId;
	}

	public String getModuleSectionId() {
		return moduleSectionId;
	}

	public void setModuleSectionId(String moduleSectionId) {
		this.moduleSectionId = moduleSectionId;
	}
}
