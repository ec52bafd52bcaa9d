/*
 * Callback pair for a two-way choice, such as the one Communicator.confirm reports.
 */
package com.briladex.interfaces;

public interface ConfirmInterface {

	public void yes();

	public void no();

}
