package com.briladex.utils;

/**
 * A single float for the tween engine to drive through TweenableAccessor; it starts at 0.
 */
public class Tweenable {

	float value;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
