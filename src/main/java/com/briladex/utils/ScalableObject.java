/*
 * Makes a texture breathe by oscillating its x and y scale around 1 with cosine and sine of an
 * advancing angle. The caller calls update each frame and then draw with the texture. The defaults
 * pulse only y by ±5% at 100 degrees per second, which is one cycle every 3.6 s. setExtras changes
 * the speed and amplitudes.
 */
package com.briladex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Game;

public class ScalableObject extends BaseClass 
{
	float posX;
	float posY;
	float deg;
	
	float scaleX = 1;
	float scaleY = 1;
	
	float scaleAmpY;
	float scaleAmpX;
	
	float speed;
	
	public ScalableObject(Game game, float posX, float posY)
	{
		super(game);
		
		this.posX = posX;
		this.posY = posY;
		
		speed = 100;
		scaleAmpY = 0.05f;
		scaleAmpX = 0;
	}
	
	public void draw(TextureRegion texture)
	{
		// The pivot is at the bottom centre, so the texture stretches upward from posY.
		b.draw(texture, posX - a.w(texture)/2, posY, a.w(texture)/2, 0, a.w(texture), 
				a.h(texture), scaleX, scaleY, 0);
	}
	
	public void setExtras(float speed, float scaleAmpX, float scaleAmpY)
	{
		this.scaleAmpX = scaleAmpX;
		this.scaleAmpY = scaleAmpY;
		
		this.speed = speed;
	}
	
	public void setX(float x)
	{
		this.posX = x;
	}
	
	public void setY(float y)
	{
		this.posY = y;
	}
	
	public void update(float delta)
	{
		deg += speed*delta;
		
		scaleX = 1 + MathUtils.cosDeg(deg)*scaleAmpX;
		scaleY = 1 + MathUtils.sinDeg(deg)*scaleAmpY;
	}
}
