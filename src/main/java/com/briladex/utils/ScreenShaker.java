/*
 * Shakes an OrthographicCamera around the centre of a 480x800 view. The offset shrinks linearly
 * over the rumble time; for example, amount 20 over 0.5 s gives ±10 when half the time has passed.
 * Update must be called every frame, and it puts the camera back at the centre once the rumble
 * ends.
 */
package com.briladex.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.Random;

public class ScreenShaker 
{
	private float totalRumbleT;
	private float rumbleT;
	private float rumblePower;
	
	private OrthographicCamera cam;
	private Random gen = new Random();
	
	private boolean resetScreen;
	
	public ScreenShaker(OrthographicCamera cam)
	{
		this.cam = cam;
	}
	
	public void rumbleScreen(float duration, float amount)
	{
		if (duration < rumbleT)		return;												// a shorter rumble does not cut a running longer one short
		
		rumblePower = amount;
		totalRumbleT = duration;
		rumbleT = duration;
	}
	
	public void update(float delta)
	{
		if (rumbleT > 0)
		{
			float power = rumblePower*(rumbleT/totalRumbleT);
			
			// camera centre of a fixed 480x800 view
			float randOffX = 480/2f + (2*(gen.nextFloat() -.5f))*power;
			float randOffY = 800/2f + (2*(gen.nextFloat() -.5f))*power;
			
			// Truncating to int keeps the camera on whole units.
			cam.position.x = (int) randOffX;
			cam.position.y = (int) randOffY;
			cam.update();	
			
			rumbleT -= delta;

			// The last jittered position stays for one frame, and the next update recentres the
			// camera.
			if (rumbleT <= 0)
				resetScreen = true;
		}
		else if (resetScreen)
		{
			resetScreen = false;
			cam.position.x = 480/2f;
			cam.position.y = 800/2f;
			cam.update();
		}
	}
}
