package com.briladex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.briladex.interfaces.DragableListener;
import com.briladex.pet7.Game;

/**
 * A sprite that follows the pointer while dragged and glides back to its origin when let go.
 * It is polled through update(); the caller decides when a drag starts.
 */
public class DragableObject extends BaseClass {

	Vector2 pos = new Vector2(), orig = new Vector2();
	boolean draging, active;
	float returnSpeed = 600, minReturnSpeed = 60;
	DragableListener listener;

	public DragableObject(Game game) {
		super(game);
	}

	public DragableObject(Game game, float origX, float origY) {
		super(game);
		forcePosition(origX, origY);
	}

	public boolean active() {
		return active;
	}

	/**
	 * The 6 px tolerance covers the callers' 5 px bob at the origin.
	 */
	public boolean atOrigin() {
		return !draging && pos.dst(orig) < 6;
	}

	public boolean draging() {
		return draging;
	}

	public void draw(TextureRegion r, float scale, float rot) {
		draw(r, 0, 0, scale, rot);
	}

	public void draw(TextureRegion r, float offX, float offY, float scale, float rot) {
		m.drawTexture(r, pos.x + offX, pos.y + offY, scale, rot);
	}

	public void forcePosition(float x, float y) {
		orig.set(x, y);
		pos.set(x, y);
	}

	public float getOrigX() {
		return orig.x;
	}

	public float getOrigY() {
		return orig.y;
	}

	public float getX() {
		return pos.x;
	}

	public float getY() {
		return pos.y;
	}

	public void reset() {
		draging = false;
		pos.set(orig);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setListener(DragableListener listener) {
		this.listener = listener;
	}

	public void setMinReturnSpeed(float minReturnSpeed) {
		this.minReturnSpeed = minReturnSpeed;
	}

	public void setOrig(float x, float y) {
		orig.set(x, y);
	}

	public void setPosition(float x, float y) {
		pos.set(x, y);
	}

	public void setReturnSpeed(float returnSpeed) {
		this.returnSpeed = returnSpeed;
	}

	public boolean shouldGrowShadow() {
		return !draging && pos.dst(orig) < 50;
	}

	public void startDraging() {
		draging = true;
	}

	public void update(float delta, float x, float y, boolean isTouched) {
		if (draging) {
			if (isTouched) {
				pos.set(x, y);
				return;
			}
			draging = false;
			if (listener != null) listener.releasedObject(x, y);
		}
		// Slows down near the origin (10 times the distance per second), between the minimum and
		// the return speed, and never overshoots.
		float dist = pos.dst(orig);
		if (dist > 0) {
			float step = Math.min(dist, Math.max(minReturnSpeed, Math.min(returnSpeed, dist * 10)) * delta);
			pos.add((orig.x - pos.x) * step / dist, (orig.y - pos.y) * step / dist);
		}
	}
}
