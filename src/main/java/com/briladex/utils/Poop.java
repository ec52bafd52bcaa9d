/*
 * Shows a wobbling dropping at one of three fixed spots, with two animated flies circling it.
 * Tapping it once pays a coin, spawns a flying Coin and starts a shrink. Update handles the
 * wobble, the fly frames and the tap; draw renders and also advances the flies' orbit. Scale
 * reaching 0 marks it as collected for the owner.
 */
package com.briladex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Game;

public class Poop extends BaseClass 
{
	final float[] posX = {57f, 172f, 442f};
	final float[] posY = {305f, 156f, 190f};
	
	Circle bounds = new Circle();
	public int index;
	float width;
	float height;
	public float scale = 1;
	float deg;
	float mult;
	boolean scaleDown;
	int bugFrame;
	float bugFrameT;
	float bugDeg;
	
	public boolean inFront;
	
	public Poop(Game game, int index)
	{
		super(game);

		this.index = index;
		// Index must be 0..2. It picks the spot, and the tap radius is 40.
		bounds.set(posX[index], posY[index], 40);
		width = a.w(a.poopR);
		height = a.h(a.poopR);
		mult = MathUtils.random(.5f, 1.3f);
		bugDeg = MathUtils.random(360);
		
		// Spots with y at or below 190 (index 1 and 2) count as in front.
		inFront = posY[index] <= 190 ? true : false;
	}
	
	public void draw(float dx)
	{
		// The x and y squash run in opposite phase: x varies by ±2% and y by ±5%, pivoting at the
		// bottom centre.
		b.draw(a.poopR, bounds.x - width/2 + dx, bounds.y - height/2, 
				width/2, 0, width, height, (0.02f*MathUtils.sinDeg(-deg) + 1)*scale, (0.05f*MathUtils.sinDeg(deg) + 1)*scale, 0);
		
		bugDeg += 120*m.delta;
		// The flies use scale as their alpha, so they fade as the dropping shrinks.
		b.setColor(1,1,1,scale);
		b.draw(a.flyR[bugFrame], bounds.x - 10 + 15*MathUtils.cosDeg(bugDeg) + dx, bounds.y + 5 + MathUtils.sinDeg(bugDeg)*10);
		b.draw(a.flyR[bugFrame], bounds.x - 5 + 15*MathUtils.cosDeg(-.4f*bugDeg) + dx, bounds.y + 10 + MathUtils.sinDeg(-.6f*bugDeg)*10);
		b.setColor(Color.WHITE);
	}
	
	public void update()
	{
		deg += 100*g.delta*mult;
		
		bugFrameT += g.delta;
		if (bugFrameT > 0.2f)
		{
			bugFrameT = 0;
			bugFrame++;
			
			// The fly texture alternates between two frames every 0.2 s.
			if (bugFrame > 1)
				bugFrame = 0;
		}
		
		if (m.justTouched && bounds.contains(m.x, m.y) &&
				!scaleDown && (index < 2 || !g.menu.open()))
		{
			scaleDown = true;
			
			g.addCoins(1);
			g.playSound(a.coinS);
			
			g.coinArray.add(new Coin(g, bounds.x, bounds.y));
		}
		
		
		if (scaleDown)
		{
			// Shrinking at 3 per second takes a full-size dropping to 0 in about 0.33 s.
			scale -= 3*m.delta;
			if (scale < 0)	scale = 0;
		}
	}
}
