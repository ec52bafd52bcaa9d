/*
 * One platform in the Jump game, whose collBounds rectangle is both its drawn position and its hit
 * box. The constructor picks at most a few behaviour flags (broken, weak, moving, spikes) from the
 * requested type and game.difficulty, sets up any oscillation range, and may add an Item or Coin
 * to the game's shared arrays. Each frame the owner calls update(delta) to move the platform and
 * advance its fall, then draw() to render the texture that matches its flags. startFalling() only
 * sets a flag; the fade and drop happen in later update calls.
 */
package com.briladex.games.jump;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Platform
{

	/**
	 * Type codes passed to the constructor; RANDOM picks flags by chance instead of by a fixed
	 * type.
	 */
	protected static final int ELEVATOR = 1;
	protected static final int MAIN = 0;
	protected static final int MONSTER = 3;
	protected static final int ROCKET = 2;
	protected static final int RANDOM = -1;

	int bkPhase;

	/**
	 * Frame time saved by update so the elevator and moving helpers can use it without a
	 * parameter.
	 */
	float delta;

	boolean falling;

	int weakSkin;

	final protected float PLATFORM_HEIGHT = 20f;

	/**
	 * Vertical draw offset that grows negative while falling; collBounds itself is not moved by
	 * the fall.
	 */
	float yOffset;

	Random gen = new Random();

	public Rectangle collBounds = new Rectangle();

	Jump game;

	int type;

	Batch batch;

	float alpha;

	float width;

	/**
	 * speed is shared by horizontal and vertical motion; startingPosY and targetPosY bound the
	 * elevator's travel.
	 */
	float speed, startingPosY, targetPosY;

	boolean broken, weak, moving, spikes;

	/**
	 * Index into the game's platform texture arrays, kept in 0..2 by the clamp in the constructor.
	 */
	int platformSkin;
	/**
	 * Horizontal travel bounds for moving platforms; right is the current direction.
	 */
	float startingPos;
	float targetPos;
	boolean right;
	boolean up;

	// ////////////////
	// CONSTRUCTOR //
	// ////////////////
	Platform(Jump game, float x, float y, int type)
	{

		this.game = game;
		this.type = type;
		batch = game.b;
		alpha = 1;

		width = 92;

		// Clamping keeps any game.bkLow value a valid index, e.g. 5 becomes 2 and -1 becomes 0.
		platformSkin = MathUtils.clamp(game.bkLow, 0, 2);

		// random type selection depending on difficulty
		switch (type)
		{
		// The else-if chain lets at most one flag be set. At difficulty 1, broken has a 20% chance
		// and moving about 16% (80% of 20%); weak and spikes need difficulty above 2 and 3.
		case RANDOM:
			int difficulty = game.difficulty;

			if (MathUtils.randomBoolean(0.2f))
				broken = true;
			else if (difficulty > 0 && MathUtils.randomBoolean(0.2f))
				moving = true;

			else if (difficulty > 2 && MathUtils.randomBoolean(0.3f))
				weak = true;
			else if (difficulty > 3 && MathUtils.randomBoolean(0.25f))
				spikes = true;
			break;

		// Unlike RANDOM, these checks are independent, so above difficulty 4 a platform can be
		// both moving and weak.
		case MAIN:
			// moving depending on difficulty
			if (game.difficulty > 2)
				moving = gen.nextFloat() < 0.3f;
			if (game.difficulty > 4)
				weak = gen.nextFloat() < 0.3f;
			break;

		// The elevator oscillates between its spawn height and 80 units above it, starting upward.
		case ELEVATOR:
			targetPosY = y + 80;
			startingPosY = y;
			up = true;
			if (game.difficulty > 5 && gen.nextFloat() < 0.3f)
				moving = true;
			break;

		// A rocket platform always adds a rocket item at its own position and skips the random
		// item roll below.
		case ROCKET:
			game.itemArray.add(new Item(game, x, y, Item.ROCKET));
			break;

		// monster
		case MONSTER:
			weak = gen.nextFloat() < 0.3f;
			break;
		}

		// moving platform attributes
		if (game.difficulty > 6)
			speed = 80 + gen.nextFloat() * 60;
		else
			speed = 40 + gen.nextFloat() * 40;
		if (moving)
		{
			// The range always spans 180 units, toward whichever side has room: at x = 250 the
			// target is 70 and the platform starts moving left; at x = 100 the target is 280.
			targetPos = x > 200 ? x - 180 : x + 180;
			startingPos = x;
			right = targetPos > startingPos;
		}

		// collision rectangle
		collBounds.set(x, y, width, PLATFORM_HEIGHT);

		// Items and coins appear only on still, non-elevator platforms with no broken, weak or
		// spike flag, and not of type ROCKET or MONSTER.
		if (!moving && type != ELEVATOR)
			// spawn items
			if (!broken && !weak && type != ROCKET && type != MONSTER && !spikes)
			{
				boolean spawnedItem = true;
				// Below difficulty 4 an item has a 10% chance, otherwise 20%; spawnedItem records
				// whether that roll succeeded.
				if (game.difficulty < 4)
				{
					if (gen.nextFloat() < 0.1f)
						game.itemArray.add(new Item(game, x, y, Item.NORMAL));
					else
						spawnedItem = false;

				} else if (gen.nextFloat() < 0.2f)
					game.itemArray.add(new Item(game, x, y, Item.NORMAL));
				else
					spawnedItem = false;

				// spawn coins if no item was spawned
				if (!spawnedItem)
					if (game.difficulty > 2)
						game.coinArray.add(new Coin(game, x + 40.5f, y + 40,
								MathUtils.randomBoolean(0.2f)));
					else if (MathUtils.randomBoolean(0.4f))
						game.coinArray.add(new Coin(game, x + 40.5f, y + 40,
								MathUtils.randomBoolean(0.2f)));

			}

	}

	public void draw()
	{
		// The tint carries the fade alpha; it is reset to opaque at the end so later batch draws
		// are not faded.
		batch.setColor(1, 1, 1, alpha);

		// Broken, weak and spike textures follow yOffset, while the plain texture is drawn at
		// collBounds.y without it.
		if (broken)
			batch.draw(game.platformBrokenR[platformSkin], collBounds.x, collBounds.y + yOffset);

		else if (weak)
			batch.draw(game.platformWeakR[platformSkin], collBounds.x, collBounds.y + yOffset);
		else if (spikes)
			batch.draw(game.platformSpikesR, collBounds.x, collBounds.y + yOffset);

		else
			batch.draw(game.platformR[platformSkin], collBounds.x, collBounds.y);

		batch.setColor(1, 1, 1, 1);
	}

	// /////////
	// UPDATE //
	// /////////
	void startFalling()
	{
		falling = true;
	}

	public void update(float delta)
	{
		this.delta = delta;
		// An elevator that also rolled moving runs both helpers, so it travels diagonally.
		if (moving)
			updateMovingPlatform();
		if (type == ELEVATOR)
			updateElevator();

		// check if platform is falling after touching player
		if (falling)
		{
			// At 60 fps alpha drops about 0.025 and the offset about 1.7 units per frame, so the
			// platform is transparent after about 0.67 s.
			alpha -= delta * 1.5f;
			yOffset -= delta * 100;
		}
	}

	void updateElevator()
	{

		// The 80/180 factor makes the elevator cover its 80-unit range in the same time a
		// horizontal platform at this speed covers 180 units.
		if (up)
			collBounds.y += speed * delta * 80 / 180;
		else
			collBounds.y -= speed * delta * 80 / 180;
		// switch up or down
		if (collBounds.y > targetPosY)
			up = false;
		if (collBounds.y < startingPosY)
			up = true;

	}

	void updateMovingPlatform()
	{
		if (right)
			collBounds.x += speed * delta;
		else
			collBounds.x -= speed * delta;

		// The range can run left or right of the start, so each case checks the far and near ends
		// in its own direction; with the ±180 offset the two are never equal.
		if (targetPos > startingPos)
		{
			// switch right or left
			if (collBounds.x > targetPos)
				right = false;

			if (collBounds.x < startingPos)
				right = true;
		} else if (targetPos < startingPos)
		{
			// switch right or left
			if (collBounds.x < targetPos)
				right = true;

			if (collBounds.x > startingPos)
				right = false;
		}

	}

}
