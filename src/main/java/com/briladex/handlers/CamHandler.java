/*
 * Drives an OrthographicCamera toward a target position and zoom, then keeps the view inside
 * optional world bounds. Callers set the goal with setTarget, or jump straight to it with
 * setValues, and call update once per frame; update eases, clamps, then calls cam.update in that
 * order. Zoom is eased with a Vector2, of which only the x component is used.
 */
package com.briladex.handlers;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class CamHandler
{

	private OrthographicCamera cam;
	private float camOffsetX;
	private float camOffsetY;

	private float maxY;
	private float minY;
	private boolean limitVertical;

	private boolean limitHorizontal;
	private float maxX;
	private float minX;
	/**
	 * Fraction of the remaining distance covered per update, so the easing depends on frame rate:
	 * with 0.085 and a target 100 units away, the first update moves 8.5 units.
	 */
	private float lerpSpd = 0.085f;
	static final float DEFAULT_LERP = 0.085f;
	Vector2 lerp = new Vector2();
	Vector2 lerpZoom = new Vector2();
	Vector2 lerpTarget = new Vector2();
	Vector2 lerpZoomTarget = new Vector2();
	/**
	 * When false, update does not move the camera toward the target; it only applies the limits.
	 */
	boolean lerpEnabled;

	// ///////////////
	// CONSTRUCTOR //
	// ///////////////
	public CamHandler(OrthographicCamera cam, boolean lerpEnabled)
	{
		this.cam = cam;
		this.lerpEnabled = lerpEnabled;
	}

	public OrthographicCamera getCam()
	{
		return cam;
	}

	// //////////////////////
	// GET CAM COORDINATES //
	// //////////////////////
	public float getX()
	{
		return cam.position.x;
	}

	public float getY()
	{
		return cam.position.y;
	}

	/**
	 * The clamp keeps the visible edges, not the centre, inside the bounds: with a viewport width
	 * of 480, zoom 1, minX 0 and maxX 960, the centre x stays in 240..720. Zoom is included
	 * because it scales the visible area.
	 */
	void limits()
	{

		float extraWidth = (cam.viewportWidth / 2 * cam.zoom);
		float extraHeight = (cam.viewportHeight / 2 * cam.zoom);

		if (limitHorizontal)
			cam.position.x = MathUtils.clamp(cam.position.x, minX + extraWidth, maxX
					- extraWidth);
		if (limitVertical)
			cam.position.y = MathUtils.clamp(cam.position.y, minY + extraHeight, maxY
					- extraHeight);
	}

	public void setHorizontalLimit(float minX, float maxX)
	{
		limitHorizontal = true;
		this.minX = minX;
		this.maxX = maxX;
	}

	// //////////////////
	// PUBLIC METHODS //
	// //////////////////
	public void setLerpSpeed(float lerpSpd)
	{
		this.lerpSpd = lerpSpd;
	}

	public void setScreenLimits(float minX, float maxX, float minY, float maxY)
	{

		setVerticalLimit(minY, maxY);
		setHorizontalLimit(minX, maxX);

	}

	public void setTarget(float x, float y)
	{
		setTarget(x, y, 1);
	}

	public void setTarget(float x, float y, float zoom)
	{
		lerpTarget.x = x;
		lerpTarget.y = y;
		lerpZoomTarget.x = zoom;
	}

	// set cam values immediately at position
	public void setValues(float x, float y, float zoom)
	{
		cam.position.x = x;
		cam.position.y = y;
		lerpTarget.x = lerp.x = x;
		lerpTarget.y = lerp.y = y;
		lerpZoomTarget.x = lerpZoom.x = cam.zoom = zoom;

	}

	public void setVerticalLimit(float minY, float maxY)
	{
		limitVertical = true;
		this.minY = minY;
		this.maxY = maxY;

	}

	// ////////////
	// UPDATE //
	// ////////////
	public void update()
	{
		if (lerpEnabled)
		{
			lerp.lerp(lerpTarget, lerpSpd);
			lerpZoom.lerp(lerpZoomTarget, lerpSpd);

			cam.position.x = lerp.x;
			cam.position.y = lerp.y;
			cam.zoom = lerpZoom.x;
		}
		// Limits run after easing, so a target outside the bounds is approached only up to the
		// clamped edge.
		limits();
		cam.update();
	}
}
