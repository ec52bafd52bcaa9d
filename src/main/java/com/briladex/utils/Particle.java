/*
 * Wraps a libGDX ParticleEffect that is loaded from the internal particles/ directory, which is
 * also the folder its images are read from. Callers position the effect, then update it with delta
 * and draw it into the shared batch each frame. They call dispose when they are finished with it
 * to free the effect's resources.
 */
package com.briladex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.briladex.pet7.Game;

public class Particle extends BaseClass 
{
	ParticleEffect effect = new ParticleEffect();
	
	public Particle(Game game, String particleFile)
	{
		super(game);
		
		effect.load(Gdx.files.internal("particles/" + particleFile), Gdx.files.internal("particles/"));
	}
	
	public Particle(Game game, String particleFile, float posX, float posY)
	{
		super(game);
		
		effect.load(Gdx.files.internal("particles/" + particleFile), Gdx.files.internal("particles/"));
		
		setPosition(posX, posY);
	}
	
	public void dispose()
	{
		effect.dispose();
	}
	
	public void draw()
	{
		effect.draw(b);
	}
	
	public void setAlpha(float alpha)
	{
		// Every emitter gets the same maximum transparency.
		for (int i = 0 ; i < effect.getEmitters().size ; i++)
		{
			// Values below 0.1 are forced to 0, so a near-zero fade hides the effect completely.
			effect.getEmitters().get(i).getTransparency().setHigh(alpha < .1f ? 0 : alpha);
		}
	}
	
	public void setFlip(boolean flipX, boolean flipY)
	{
		effect.setFlip(flipX, flipY);
	}
	
	public void setPosition(float x, float y)
	{
		effect.setPosition(x, y);
	}
	
	public void update(float delta)
	{
		effect.update(delta);
	}
}
