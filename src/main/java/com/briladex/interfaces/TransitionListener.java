/*
 * Callback told, by integer id, which transition finished.
 */
package com.briladex.interfaces;

public interface TransitionListener {

	public void transitionDone(int id);

}
