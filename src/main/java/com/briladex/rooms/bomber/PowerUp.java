/*
 * A pickup on one grid tile, with a 20-unit circle hit area at that tile's position. Each update
 * pulses its drawn scale and passes its type to the local player's activatePowerup on first
 * overlap, then marks it collected so it fires once. Offline, bots test the same overlap and share
 * that single pickup.
 */
package com.briladex.rooms.bomber;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;

class PowerUp extends Entity 
{
	static final int MORE_BOMBS = 0, FIREPOWER = 1, UP_SPEED = 2, WALK_THROUGH = 3, SHIELD = 4, CURSE_SLOW = 5, CURSE_CONSTIPATED = 6, CURSE_INVERT = 7, EMPTY = -1;

	float pulseDeg;
	int type, tileX, tileY;
	boolean collected;
	Circle bounds = new Circle();
	int icon;

	PowerUp(Bomber bomber, int tileX, int tileY, int type) 
	{
		super(bomber);
		this.tileX = tileX;
		this.tileY = tileY;
		this.type = type;

		// all curses share one icon
		icon = type;
		// Types above SHIELD, the three curses, all use icon 5.
		if(type > SHIELD)
			icon = 5;
		bounds.x = bomber.getX(tileX);
		bounds.y = bomber.getY(tileY);
		bounds.radius = 20;
		comparableY = bounds.y;
	}

	/** Lets the bots pick up power-ups when playing offline */
	private void updateBots()
	{
		for(int i = 0; i < 4; i++)
		{
			Player player = bomber.players.get(i);
			if(player == bomber.player)
				continue;

			if(!collected && player.active && Intersector.overlaps(bounds, player.bounds)) 
			{
				// A bot that picks up inversion gets the slow curse instead.
				if(type == CURSE_INVERT)
					type = CURSE_SLOW;
				
				collected = true;
				player.activatePowerup(type);
			}
		}
	}
	
	@Override
	void draw() 
	{
		// Scale pulses by ±3%; at 500 degrees per second one cycle takes about 0.72 s.
		main.drawTexture(bomber.powerupR[icon], bounds.x, bounds.y, 1 + MathUtils.sinDeg(pulseDeg) * 0.03f, 0);
	}

	@Override
	void update(float delta) 
	{
		this.delta = delta;
		pulseDeg += 500 * delta;
		// Dead players cannot collect.
		if(!collected && Intersector.overlaps(bounds, bomber.player.bounds) && !bomber.player.dead)
		{
			bomber.player.activatePowerup(type);
			collected = true;
		}
		
		if(!bomber.online)
			updateBots();
	}
}
