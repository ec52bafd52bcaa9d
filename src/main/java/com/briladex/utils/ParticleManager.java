/*
 * Loads one particle effect as a template and builds a ParticleEffectPool from it. The pool starts
 * with room for 5 effects and holds at most maxParticles free effects.
 */
package com.briladex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;
import com.briladex.pet7.Game;

public class ParticleManager extends BaseClass 
{
	Array<Particle> particles = new Array<Particle>();
	
	ParticleEffectPool fxPool;
	
	public ParticleManager(Game game, String particleFile, int maxParticles)
	{
		super(game);
		
		ParticleEffect fx = new ParticleEffect();
		fx.load(Gdx.files.internal("particles/" + particleFile), Gdx.files.internal("particles"));
		fxPool = new ParticleEffectPool(fx, 5, maxParticles);
	}
	
	public void update(float delta)
	{	
		for (int i = particles.size - 1; i >= 0; --i) 
		{
			Particle particle = particles.get(i);
		}
	}
}
