package com.briladex.utils;

import com.badlogic.gdx.graphics.Color;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;

/**
 * Fades the screen to black, holds it for the blackout, tells the listener, then fades back in.
 */
public class Transition extends BaseClass {

	static final int FADE_OUT = 0, BLACKOUT = 1, FADE_IN = 2;

	TransitionListener listener;
	float alpha, speed = 1, blackoutDuration = 0.5f, blackoutT;
	int mode, state;
	boolean active;

	public Transition(Game game) {
		super(game);
	}

	public Transition(Game game, TransitionListener listener) {
		super(game);
		this.listener = listener;
	}

	public boolean active() {
		return active;
	}

	public void draw() {
		b.getProjectionMatrix().setToOrtho2D(0, 0, m.portrait ? 480 : 800, m.portrait ? 800 : 480);
		if (alpha <= 0) return;
		b.begin();
		m.drawOverlay(Color.BLACK, Math.min(alpha, 1));
		b.end();
	}

	public void reset() {
		active = false;
		alpha = 0;
	}

	public void setBlackoutDuration(float blackoutDuration) {
		this.blackoutDuration = blackoutDuration;
	}

	public void setListener(TransitionListener listener) {
		this.listener = listener;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void start() {
		start(0);
	}

	/**
	 * Ignored while a transition fades out or holds the blackout. During the fade-in (the listener
	 * has already run) it starts again from the alpha reached, so its listener runs once more.
	 */
	public void start(int mode) {
		if (active && state != FADE_IN) return;
		if (!active) alpha = 0;
		this.mode = mode;
		active = true;
		state = FADE_OUT;
	}

	public boolean started() {
		return active;
	}

	public void update(float delta) {
		if (!active) return;
		switch (state) {
			case FADE_OUT:
				alpha += speed * delta;
				if (alpha >= 1) {
					alpha = 1;
					blackoutT = blackoutDuration;
					state = BLACKOUT;
				}
				break;
			case BLACKOUT:
				blackoutT -= delta;
				if (blackoutT <= 0) {
					// The state changes first, so a listener may call reset() from inside.
					state = FADE_IN;
					if (listener != null) listener.transitionDone(mode);
				}
				break;
			case FADE_IN:
				alpha -= speed * delta;
				if (alpha <= 0) {
					alpha = 0;
					active = false;
				}
				break;
		}
	}
}
