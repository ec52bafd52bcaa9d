/*
 * Callback that receives an event by its name.
 */
package com.briladex.interfaces;

public interface SpineListener {

	public void onEvent(String name);

}
