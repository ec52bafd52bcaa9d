/*
 * Flings a textured sprite up and sideways with a random velocity, then pulls it down under capped
 * gravity while it spins and fades out. The caller must call update every frame to move it and
 * call draw to render it. When alpha reaches zero, update sets the public active flag to false;
 * the owner is then expected to drop the object.
 */
package com.briladex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.briladex.pet7.Game;

import java.util.Random;

public class FlyingObject extends BaseClass
{
	Random gen = new Random();
	
	float rotation;
	Vector2 pos = new Vector2();
	Vector2 vel = new Vector2();
	TextureRegion texture;
	public boolean active = true;
	float alpha;
	float scale;
	/**
	 * Gravity is scaled by 50 in update, so vertical speed drops 450 units per second.
	 */
	float gravity = 9;
	float delta;
	float rotationSpeed;
		
	public FlyingObject(Game game, TextureRegion texture, float x, float y, float scale, float alpha)
	{
		super(game);
		
		this.texture = texture;
		this.scale = scale;
		this.alpha = alpha;
		pos.set(x, y);
		
		// This constructor leaves rotationSpeed at 0, so the sprite does not spin.
		setVelocity(1);
	}
	
	public FlyingObject(Game game, TextureRegion texture, float x, float y, float scale, float alpha, boolean rotate, float velMult)
	{
		super(game);
		
		this.texture = texture;
		this.scale = scale;
		this.alpha = alpha;
		
		if (rotate)
		{
			// The spin is 200 to 400 per second in a random direction, for example -312.
			int speed = MathUtils.random(200, 400);
			rotationSpeed = (MathUtils.randomBoolean() ? 1 : -1)*speed;
		}
		
		pos.set(x, y);
		
		setVelocity(velMult);
	}
	
	public void draw()
	{
		float a = alpha;
		// Alpha may start above 1. It is clamped here, so the sprite stays fully opaque until
		// alpha falls below 1.
		if (a > 1)	a = 1;
		
		b.setColor(1,1,1,a);
		m.drawTexture(texture, pos.x, pos.y, false, false, scale, rotation);
		b.setColor(1,1,1,1);
	}
	
	void setVelocity(float velMult)
	{
		// With velMult 1, x speed lies in ±30..170 and upward speed in 220..320.
		vel.x = MathUtils.random(30, 170)*(MathUtils.randomBoolean() ? 1 : -1)*velMult;
		vel.y = MathUtils.random(220, 320)*velMult;
	}
	
	public void update(float delta)
	{
		this.delta = delta;
		
		vel.y -= 50*(gravity*delta);
		
		rotation += rotationSpeed*delta;
		
		// Capping the fall speed stops the sprite from speeding up without limit.
		if (vel.y < -600)
		{
			vel.y = -600;
		}
		
		// Alpha fades at 1 per second. A start value of 1.5 gives 0.5 s fully opaque, then 1 s of
		// fading.
		alpha -= delta;
		
		if (alpha < 0)
		{
			alpha = 0;
			active = false;
		}
		
		pos.x += vel.x*delta;
		pos.y += vel.y*delta;
	}
}
