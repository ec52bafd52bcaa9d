/*
 * Places a tappable gift in one of three rooms and saves whether it is active, and in which room,
 * to prefs. On a tap it picks a reward, plays the matching Spine animation and counts down that
 * animation's length before it deactivates. Coins are added by the listener when an animation
 * fires "spawn_coins", and CoinManager draws them flying. Draw and update keep running after
 * deactivation until the coins and the animation finish.
 */
package com.briladex.utils;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;
import com.briladex.interfaces.SpineListener;
import com.briladex.pet7.Game;

public class Gift extends BaseClass 
{
	public Circle bounds = new Circle();
		
	float posX;
	float posY;
	
	SpineObject gift;
	Bone rewardBone;
	
	float duration;
	public boolean active;
	public int room;
	
	/**
	 * These are per-room gift positions, indexed by room 0..2.
	 */
	float[] roomLocX = { 74f, 314f, 371f };
	float[] roomLocY = { 183f, 169f, 300f };
	
	SpineListener listener = new SpineListener()
	{
		@Override
		public void onEvent(String event) 
		{
			if (event.equals("spawn_coins"))
			{
				coinManager.addCoins(10, rewardBone.getWorldX(), rewardBone.getWorldY(), 1);
				// The 10 coins are only visual; the balance goes up by 100.
				g.addCoins(100);
			}
		}
	};
	
	CoinManager coinManager;
	
	public Gift(Game game)
	{
		super(game);
		
		gift = new SpineObject(game, a.giftD, "idle");
		gift.setSize(0.7f);
		gift.setListener(listener);
		rewardBone = gift.getSkel().findBone("Reward");
		
		coinManager = new CoinManager(game);
		
		// A saved active gift gets its position back from the saved room.
		active = prefs.getBoolean("giftActive");
		room = prefs.getInteger("giftRoom");
		
		if (active)
			setLocation();
	}
	
	private void onGiftRemoved()
	{
		active = false;
	}
	
	public void activate()
	{
		if (!active)
		{
			active = true;
			// MathUtils.random(2) is inclusive, so it gives room 0, 1 or 2, which matches the
			// location arrays.
			room = MathUtils.random(2);
			setLocation();
		}
	}
	
	public void draw(int room, float dx)
	{
		// An inactive gift is still drawn while its coins are flying.
		if (!active && coinManager.isComplete())	return;
		
		if (this.room == room)
		{
			coinManager.draw(dx);
			
			if (gift.active())
			{
				gift.setPosition(posX + dx, posY);
				gift.draw();
			}
		}
	}
	
	public void onTap(int room)
	{
		// A gift gives one reward: taps while its animation plays are ignored.
		if (!active || this.room != room || duration > 0)	return;
		
		g.playSound(a.openGiftS);
		
		// 0 - cards, 1 - stickers, 2 - coins
		int reward = MathUtils.random(2);
		
		// A reward that cannot be granted is drawn again. The coins reward (2) always passes this
		// check, so the loop ends once it is drawn.
		while (	(!g.cards.canObtainMoreCards() && reward == 0) ||
				(!g.stickers.canObtainMoreStickers() && reward == 1) )
		{
			reward = MathUtils.random(2);
		}
		
		switch(reward)
		{
			case 0:
				gift.setAnimation("win_cards", false);
				duration = gift.getAnimationDuration("win_cards");
				// Cards and stickers are credited at once. The coin reward adds nothing here and
				// relies on the listener.
				g.cards.cardsAvailable++;
			break;
			case 1:
				gift.setAnimation("win_stickers", false);
				duration = gift.getAnimationDuration("win_stickers");
				g.stickers.stickersAvailable++;
			break;
			case 2:
				gift.setAnimation("win_coin", false);
				duration = gift.getAnimationDuration("win_coin");			
			break;
		}
	}
	
	public void saveData()
	{
		prefs.putBoolean("giftActive", active);
		prefs.putInteger("giftRoom", room);
	}
	
	void setLocation()
	{
		posX = roomLocX[room];
		posY = roomLocY[room];
		// The tap circle has radius 45 around the gift's position.
		bounds.set(posX, posY, 45);	
	}
	
	public void update(float delta) 
	{
		this.delta = delta;
		
		// Updates stop only when the gift is inactive and both the coins and the animation are
		// finished.
		if (!active && coinManager.isComplete() && gift.isComplete())	return;
		
		if (duration > 0)
		{
			duration -= delta;
			// When the countdown ends, active is cleared, which allows a later activate() to place
			// a new gift.
			if (duration <= 0)
				onGiftRemoved();
		}
		coinManager.update(delta);
		gift.update(delta);
	}
}
