package com.briladex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.briladex.pet7.Game;

/**
 * A spinning coin. render() draws it in place as a pickup; update() and draw() throw it upward
 * under gravity while it fades out, with scale applied to both its size and its travel.
 */
public class Coin extends BaseClass {

	public Vector2 pos = new Vector2();
	public float alpha = 1.5f, scale;
	public boolean active = true;
	Vector2 vel = new Vector2();
	float rotation, rotationSpeed, frameT, offY;
	int frame;

	public Coin(Game game, float x, float y) {
		this(game, x, y, 1, false);
	}

	public Coin(Game game, float x, float y, float scale) {
		this(game, x, y, scale, false);
	}

	public Coin(Game game, float x, float y, float scale, boolean rotate) {
		super(game);
		this.scale = scale;
		pos.set(x, y);
		// Sideways 30 to 170 either way and upward 220 to 320, as FlyingObject.
		vel.set(MathUtils.random(30, 170) * (MathUtils.randomBoolean() ? 1 : -1) * scale, MathUtils.random(220, 320) * scale);
		if (rotate) rotationSpeed = MathUtils.random(200, 400) * (MathUtils.randomBoolean() ? 1 : -1);
	}

	public Coin(Game game, float x, float y, float velX, float velY, boolean rotate) {
		this(game, x, y, 1, rotate);
		vel.set(velX, velY);
	}

	public void draw() {
		draw(0);
	}

	public void draw(float offX) {
		b.setColor(1, 1, 1, Math.min(alpha, 1));
		m.drawTexture(a.coinR[frame], pos.x + offX, pos.y + offY, scale, rotation);
		b.setColor(1, 1, 1, 1);
	}

	public void render(float rotation, float delta) {
		render(rotation, delta, scale);
	}

	public void render(float rotation, float delta, float scale) {
		spin(delta);
		m.drawTexture(a.coinR[frame], pos.x, pos.y, scale, rotation);
	}

	void spin(float delta) {
		frameT += delta;
		if (frameT >= 0.04f) {
			frameT = 0;
			frame = (frame + 1) % a.coinR.length;
		}
	}

	public void update(float delta) {
		// Gravity is 450 per second squared; alpha starts at 1.5, so the coin stays solid for
		// 0.5 s and fades out over the next second.
		vel.y -= 450 * scale * delta;
		pos.x += vel.x * delta;
		pos.y += vel.y * delta;
		rotation += rotationSpeed * delta;
		alpha -= delta;
		if (alpha < 0) alpha = 0;
		spin(delta);
	}

	/**
	 * offY is a vertical draw offset (a scroll), kept for the next draw().
	 */
	public void update(float delta, float offY) {
		this.offY = offY;
		update(delta);
	}
}
