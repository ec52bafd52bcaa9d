/*
 * Base for board objects. It holds the shared game, main object and sprite batch under short and
 * long names, with an empty draw and an update that stores delta.
 */
package com.briladex.rooms.bomber;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briladex.pet7.Main;

class Entity {
	float comparableY;
	float delta;
	Bomber b, bomber;
	Main m, main;
	SpriteBatch batch;

	Entity(Bomber bomber) {
		this.bomber = this.b = bomber;
		this.main = this.m = bomber.m;
		this.batch = bomber.b;
	}

	void draw() {
	}

	void update(float delta) {
		this.delta = delta;
	}
}
