/*
 * Produces random x and y jitter offsets whose size fades linearly to zero over a set time; the
 * caller adds them to a position. For example, power 10 over 1 s gives offsets within ±2.5 when
 * 0.25 s remain.
 */
package com.briladex.utils;

import java.util.Random;

public class ObjectShaker 
{
	private float totalShakeT;
	private float shakeT;
	private float shakePower;
	
	private Random gen = new Random();

	public float x;
	public float y;
	
	public boolean active;
	
	public ObjectShaker()
	{
		
	}
	
	public void shake(float totalShakeT, float shakePower)
	{
		// A shorter shake is ignored while a longer one is still running.
		if (totalShakeT < shakeT)	return;
		
		active = true;
		
		this.shakePower = shakePower;
		this.totalShakeT = totalShakeT;
		shakeT = totalShakeT;
	}
	
	public void update(float delta)
	{
		if (shakeT > 0)
		{
			float power = shakePower*(shakeT/totalShakeT);
			
			x = (2*(gen.nextFloat() - .5f))*power;
			y = (2*(gen.nextFloat() - .5f))*power;
		
			shakeT -= delta;
			if (shakeT <= 0)
			{
				// At the end the offsets return to exactly 0, so no leftover displacement stays.
				x = 0;
				y = 0;
				active = false;
			}
		}
	}
}
