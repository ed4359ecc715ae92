package com.privotix.travel.common;

/**
 * ServiceCallAsync passes a ServiceResponse here, or null if the call failed.
 */
public interface AsyncResponse {
	/**
	 * @param output Response data 
	 */
	public void processFinish(Object output);
}
