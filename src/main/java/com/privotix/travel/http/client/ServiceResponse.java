package com.privotix.travel.http.client;

/**
 * The outcome of one request: a status code, whether it failed, a short message and the data (the
 * answer's body, or the error's full text).
 */
public class ServiceResponse {

	private int code;
	private boolean error;
	private String message;
	private String data;

	/**
	 * For JsonUtil, which fills the fields by name.
	 */
	public ServiceResponse() {
	}

	public ServiceResponse(int code, boolean error, String message, String data) {
		this.code = code;
		this.error = error;
		this.message = message;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getData() {
		return data;
	}

}
