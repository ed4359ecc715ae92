package com.privotix.travel.http.client;

/**
 * A request that could not be made, or an answer that reports an error.
 */
public class WebServiceException extends Exception {

	public WebServiceException(String message) {
		super(message);
	}

	public WebServiceException(Throwable cause) {
		super(cause);
	}

}
