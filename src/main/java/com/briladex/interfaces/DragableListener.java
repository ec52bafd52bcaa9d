/*
 * Callback that gets the pointer coordinates where a dragged object is let go.
 */
package com.briladex.interfaces;

public interface DragableListener {

	public void releasedObject(float mouseX, float mouseY);

}
