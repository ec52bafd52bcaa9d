/*
 * Callbacks for leaving, playing or restarting a mini-game.
 */
package com.briladex.interfaces;

public interface MiniGameListener {

	public void onLeave();

	public void onPlay();

	public void onRestart();

}
