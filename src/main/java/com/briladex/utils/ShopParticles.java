/*
 * Renders 25 dots orbiting clockwise around a centre point at 200 degrees per second. The orbit
 * radius is widened by g.iconPulse. render stores the centre, radius, scale and delta in fields,
 * and the inner particles read them while drawing, so those values must be set before each
 * particle renders.
 */
package com.briladex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.briladex.pet7.Game;

public class ShopParticles extends BaseClass 
{
	public static final int PARTICLES = 25;
	
	float centerX;
	float centerY;
	float radius;
	float scale;
	
	Array<Particle> particles = new Array<Particle>();
	
	public ShopParticles(Game game)
	{
		super(game);
		
		for (int i = 0; i < PARTICLES; i++)
		{
			particles.add(new Particle(i));
		}
	}
	
	public void render(float delta, float centerX, float centerY, float radius, float scale) 
	{
		this.delta = delta;
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.scale = scale;
		
		for (Particle particle : particles)
		{
			particle.render();
		}
	}
	
	/**
	 * This inner class draws the orbit dots. It is separate from the file-level Particle effect
	 * wrapper.
	 */
	class Particle
	{
		int index;
		float size;
		float deg;
		float sizeDeg;
		float sizeMult;
		
		Particle(int index)
		{
			this.index = index;
			// Size falls by 0.025 per index, so index 24 gets 0.4. Size sets both the alpha and
			// the drawn scale.
			size = 1 - index*0.025f;
			// Dots start 8 degrees apart, so the 25 dots form a trail spanning 192 degrees.
			deg = 8*index;
			sizeMult = MathUtils.random(0.5f, 1.5f);
		}
		
		void render()
		{
			deg -= 200*delta;
			sizeDeg += 200*delta*sizeMult;
			float x = centerX + radius*MathUtils.cosDeg(deg)*(1 + g.iconPulse);
			float y = centerY + radius*MathUtils.sinDeg(deg)*(1 + g.iconPulse);
			
			b.setColor(1,1,1,size);
			m.drawTexture(a.statsParticleR, x, y, 0.5f*size*scale, 0);
			b.setColor(Color.WHITE);
		}
	}
}
