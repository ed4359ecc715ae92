/*
 * Single-method callback; implementers define proceedClicked, which takes and returns nothing.
 */
package com.privotix.travel.common;

public interface DialogClickInterface {
	public void proceedClicked();
}
