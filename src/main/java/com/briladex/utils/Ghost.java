/*
 * Floats a sprite upward at 40 units per second while it fades. Alpha starts at 1.5, so the ghost
 * stays opaque for 0.5 s and then fades over 1 s. The owner reads the public alpha to decide when
 * to drop it.
 */
package com.briladex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Game;

public class Ghost extends BaseClass
{
	TextureRegion texture;
	float posX;
	float posY;
	public float alpha;
	
	public Ghost(Game game, float posX, float posY, TextureRegion texture)
	{
		super(game);

		this.texture = texture;
		this.posX = posX;
		this.posY = posY;
		alpha = 1.5f;
	}
	
	public void draw(float x, float y)
	{
		b.setColor(1,1,1, MathUtils.clamp(alpha, 0, 1));
		// The texture is centred horizontally on posX, and the caller's x and y offsets are added
		// to the drawn position.
		b.draw(texture, posX - a.w(texture)/2f + x, posY + y);
		b.setColor(1,1,1,1);
	}
	
	public void update(float delta)
	{
		posY += 40*delta;
		
		alpha -= delta;
	}
}
