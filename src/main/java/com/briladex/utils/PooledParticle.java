/*
 * Pairs a pooled libGDX effect with a fixed start position, and can shift it vertically when
 * drawn.
 */
package com.briladex.utils;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class PooledParticle 
{
	public ParticleEffectPool.PooledEffect fx;
	float startX;
	float startY;
	
	public PooledParticle(ParticleEffectPool.PooledEffect fx, float startX, float startY)
	{
		this.startX = startX;
		this.startY = startY;
		this.fx = fx;
		fx.setPosition(startX, startY);
	}
	
	public void draw(SpriteBatch batch, float delta, float centerY)
	{
		// Adding centerY on every draw lets the effect follow a moving vertical offset from its
		// start point.
		fx.setPosition(startX, startY + centerY);
		// PooledEffect.draw with a delta also advances the effect, so no separate update is
		// needed.
		fx.draw(batch, delta);	
	}
}
