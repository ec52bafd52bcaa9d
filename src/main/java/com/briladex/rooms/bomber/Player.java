/*
 * Runs one player on the tile grid. moveInDirection sorts an input angle into one of eight
 * 45-degree sectors and turns it into grid-aligned steps, whose helpers slide the player back onto
 * a tile center before it can turn a corner. update advances the Spine animation and counts down
 * the power-up timers; starting or ending an effect sends reliable messages through bomber. When
 * online, other players instead walk straight toward a targetPos given by setTargetPosition.
 * loadSpineData must run before update, draw or any move method, because they all use charActive
 * and the three Spine objects.
 */
package com.briladex.rooms.bomber;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tools;

class Player extends Entity 
{
	static final int DEFAULT_BOMB_POWER = 1;

	/**
	 * Two overlapping sets share these values: UP, DOWN, RIGHT and LEFT (0 to 3) are stored in
	 * direction, while the HORIZ and VERT names are passed as checkIndex, where only VERT_RIGHT
	 * (1) and VERT_LEFT (2) are ever compared; speeds are units per second, scaled by delta.
	 */
	static final int HORIZ = 0, UP = 0, DOWN = 1, HORIZ_DOWN = 1, HORIZ_UP = 2, VERT = 0, 
			VERT_RIGHT = 1, VERT_LEFT = 2, RIGHT = 2, LEFT = 3, SPEED_BOOST = 170, 
			SPEED_DEFAULT = 110, SPEED_CURSED = 50;

	static final int SHOW_SPEED = 0, SHOW_POISON = 1, SHOW_CLOUD = 2, SHOW_SHIELD = 3;

	/**
	 * Spawn points are indexed by player index 0 to 3 and sit on tile centers, e.g. index 1 at
	 * (200, 390) gives tile (0, 7) with center (200, 390) in updateCurrentTile.
	 */
	static final float[] spawnLocX = {200f, 200f, 600f, 600f};
	static final float[] spawnLocY = {40f, 390f, 390f, 40f};
	static final String[] botNames = {"Luke", "Alice", "Claude", "Mary"};
	float speedSize;
	
	int direction;
	boolean moving;
	float angle;
	int bombPower = DEFAULT_BOMB_POWER;
	/**
	 * Poison frame index 0 to 2 into bomber.poisonR, advanced every 0.15 s by updatePowerups.
	 */
	int poisonF;
	float poisonT;

	Rectangle bounds = new Rectangle();
	Vector2 targetPos = new Vector2();
	Vector2 pos = new Vector2(); //current position
	Vector2 prevPos = new Vector2(); //last held position

	int tileX, tileY;
	/**
	 * Pixel center of the tile in tileX/tileY; the move helpers clamp pos to these values, so they
	 * must be refreshed after pos changes.
	 */
	float tCenterX, tCenterY;

	/**
	 * charActive always points at one of the other three; the move and center methods swap it by
	 * facing.
	 */
	SpineObject charActive, charFront, charBack, charSide;
	
	float speed = SPEED_DEFAULT;

	String name = "test";
	int score;
	boolean active;
	
	float arrowT, arrowDeg;
	
	boolean dead;
	/**
	 * Countdown timers in seconds; a value above zero means the effect is running on this
	 * instance.
	 */
	float immortalT, godWalkT, invertT, curseSpeedT, constipatedT, speedT;
	
	float speedVisualVariation;
	/**
	 * Set through setVisualBuff; draw shows an effect when either its local timer or its flag is
	 * set, so effects render for players whose timers are not run here.
	 */
	boolean showSpeed, showPoison, showCloud, showShield;
	
	int index;
	
	float ghostDeg;

	/**
	 * setIndex places the player at its spawn point; bots get their name later via setBotName.
	 */
	Player(Bomber bomber, int index) 
	{
		super(bomber);
		setIndex(index);
		
		active = true;
		name = main.game.name;
	}

	private void drawGhost()
	{
		switch(direction)
		{
		case UP:
			main.drawTexture(bomber.ghostBackR, pos.x, pos.y + 36);
			break;
		case DOWN:
			main.drawTexture(bomber.ghostFrontR, pos.x, pos.y + 36);
			break;
		case RIGHT:
			main.drawTexture(bomber.ghostSideR, pos.x, pos.y + 36);
			break;
		case LEFT:
			// The side texture faces right, so LEFT draws it mirrored on x.
			main.drawTexture(bomber.ghostSideR, pos.x, pos.y + 36, true, false, 1, 0);
			break;
		}
	}
	
	private void enemyMovement() 
	{
		if(moving)
		{
			// The stop radius is 120 * delta; at delta 1/60 that is 2 units, and a step at
			// SPEED_DEFAULT is about 1.83 units, so the last step lands inside the radius.
			if(targetPos.dst(pos.x, pos.y) > 60 * (2 * delta))
			{
				angle = Tools.getAngle(pos.x, pos.y, targetPos.x, targetPos.y);
				setEnemyWalkAnimation();
				pos.x += MathUtils.cosDeg(angle) * delta * speed;
				pos.y += MathUtils.sinDeg(angle) * delta * speed;
			}
			else
			{
				moving = false;
				charActive.setAnimation("idle", true);
			}
		}
	}

	private void playPowerupSound(int id)
	{
		// Only the local player hears pickups; the three curses play the curse sound, every other
		// type the normal one.
		int[] curseList = {PowerUp.CURSE_SLOW, PowerUp.CURSE_INVERT, PowerUp.CURSE_CONSTIPATED};
		if(this == bomber.player)
		{
			if(Tools.arrayContainsValue(curseList, id))
				main.game.playSound(bomber.curseS);
			else
				main.game.playSound(bomber.powerupS);
		}
	}
	
	/**
	 * Clears timers and flags only; no messages are sent and speed is left alone, so reset sets
	 * speed itself.
	 */
	private void resetBuffs()
	{
		showSpeed = false;
		showCloud = false;
		showShield = false;
		showPoison = false;
		
		constipatedT = 0;
		curseSpeedT = 0;
		invertT = 0;
		godWalkT = 0;
		immortalT = 0;
		speedT = 0;
	}
	
	private void setEnemyWalkAnimation()
	{
		// Right covers 315 to 45 degrees, up 45 to 135, left 135 to 225, and everything else (225
		// to 315) falls to down; pos.y grows with sin, so 90 degrees is up.
		if(!(angle >= 315) && !(angle <= 45))
		{
			if(angle > 45 && angle <= 135)
			{
				charActive = charBack;
				direction = UP;
			}
			else if(angle > 135 && angle <= 225)
			{
				charActive = charSide;
				charSide.setFlipX(true);
				direction = LEFT;
			}
			else
			{
				charActive = charFront;
				direction = DOWN;
			}
		}
		else
		{
			direction = RIGHT;
			charActive = charSide;
			charSide.setFlipX(false);
		}
		charActive.setAnimation("walk", true);
	}
	
	private void updateCurrentTile()
	{
		// The grid starts at (175, 15) with 50-unit tiles; e.g. pos (230, 140) gives tile (1, 2)
		// and center (250, 140).
		tileX = MathUtils.floor((pos.x - 175) / 50);
		tileY = MathUtils.floor((pos.y - 15) / 50);
		tCenterX = tileX * 50 + 175 + 25;
		tCenterY = tileY * 50 + 15 + 25;
	}
	
	/** Whether a curse (slow, constipation or invert) still runs; they share the poison visual. */
	private boolean cursed()
	{
		return constipatedT > 0 || invertT > 0 || curseSpeedT > 0;
	}

	/**
	 * Message 55 is sent when an effect starts and 56 when it ends, each with the player index and
	 * a SHOW_ id; 47 carries a new speed.
	 */
	private void updatePowerups()
	{
		if(speedT > 0)
		{
			speedT -= delta;
			if(speedT <= 0)
			{
				// A boost ending during a slow curse keeps SPEED_CURSED, since the curse owns
				// speed until it expires.
				if(!(curseSpeedT > 0))
				{
					speed = Player.SPEED_DEFAULT;
					bomber.sendReliableMessage(47, index, Player.SPEED_DEFAULT);
				}
				bomber.sendReliableMessage(56, index, SHOW_SPEED);
			}
		}
		
		if(curseSpeedT > 0)
		{
			curseSpeedT -= delta;
			if(curseSpeedT <= 0)
			{
				speed = Player.SPEED_DEFAULT;
				bomber.sendReliableMessage(47, index, Player.SPEED_DEFAULT);
				// cursed() is checked after this timer has crossed zero, so the shared poison
				// visual clears only when no other curse is still running.
				if(!cursed())
					bomber.sendReliableMessage(56, index, SHOW_POISON);
			}
		}

		if(constipatedT > 0)
		{
			constipatedT -= delta;
			// Once this timer is at or below zero the block is skipped on later frames, so if
			// another curse is still active, that curse's expiry sends the clear instead.
			if(constipatedT <= 0 && !cursed())
				bomber.sendReliableMessage(56, index, SHOW_POISON);
		}
		
		if(godWalkT > 0)
		{
			godWalkT -= delta;
			if(godWalkT <= 0)
			{
				// Walk-through ends: the shadow returns locally, and the cloud flag is cleared
				// over the network.
				setShadowActive(true);
				bomber.sendReliableMessage(56, index, SHOW_CLOUD);
			}
		}

		if(immortalT > 0)
		{
			immortalT -= delta;
			if(immortalT <= 0)
				bomber.sendReliableMessage(56, index, SHOW_SHIELD);
		}
		
		if(invertT > 0)
		{
			invertT -= delta;
			if(invertT <= 0 && !cursed())
				bomber.sendReliableMessage(56, index, SHOW_POISON);
		}
		
		// cycle the poison animation frames
		poisonT += delta;
		if(poisonT > 0.15f)
		{
			poisonT = 0;
			poisonF++;
			if(poisonF > 2)
				poisonF = 0;
		}
	}
	
	/**
	 * Called for the local player by PowerUp.update and, offline, for bots by PowerUp.updateBots;
	 * the sound plays before the effect is applied.
	 */
	public void activatePowerup(int type)
	{
		playPowerupSound(type);
		switch(type)
		{
		case PowerUp.FIREPOWER:
			bombPower++;
			break;
		case PowerUp.MORE_BOMBS:
			// The bomb limit lives on bomber and is kept only for the local player.
			if(this == bomber.player)
				bomber.bombLimit++;
			break;
		case PowerUp.UP_SPEED:
			// A speed pickup does nothing while slowed.
			if(!(curseSpeedT > 0))
			{
				speed = Player.SPEED_BOOST;
				speedT = 6f;
				bomber.sendReliableMessage(47, index, Player.SPEED_BOOST);
				bomber.sendReliableMessage(55, index, SHOW_SPEED);
			}
			break;
		case PowerUp.WALK_THROUGH:
			godWalkT = 12f;
			// Cloud form holds the idle animation and hides the shadow; moveInDirection skips the
			// walk animation while godWalkT is positive.
			setCharAnimation("idle");
			setShadowActive(false);
			bomber.sendReliableMessage(55, index, SHOW_CLOUD);
			break;
		case PowerUp.SHIELD:
			immortalT = 8f;
			
			// immortality removes curses
			constipatedT = 0;
			invertT = 0;
			// Speed is reset only when a slow curse was running, so a running boost keeps its
			// local speed.
			if(curseSpeedT > 0)
				speed = Player.SPEED_DEFAULT;
			curseSpeedT = 0;
			
			bomber.sendReliableMessage(47, index, Player.SPEED_DEFAULT);
			bomber.sendReliableMessage(55, index, SHOW_SHIELD);
			break;
		case PowerUp.CURSE_SLOW:
			// Each curse is ignored while the shield timer runs; a slow curse replaces any boost
			// speed.
			if(!(immortalT > 0))
			{
				speed = Player.SPEED_CURSED;
				curseSpeedT = 6f;
				bomber.sendReliableMessage(47, index, Player.SPEED_CURSED);
				bomber.sendReliableMessage(55, index, SHOW_POISON);
			}
			break;
		case PowerUp.CURSE_CONSTIPATED:
			if(!(immortalT > 0))
			{
				constipatedT = 5f;
				bomber.sendReliableMessage(55, index, SHOW_POISON);
			}
			break;
		case PowerUp.CURSE_INVERT:
			if(!(immortalT > 0))
			{
				invertT = 8f;
				bomber.sendReliableMessage(55, index, SHOW_POISON);
			}
			break;
		}
	}
	
	/**
	 * Moves x at most one step toward tCenterX and clamps it there; VERT_RIGHT blocks moving left
	 * and VERT_LEFT blocks moving right. It returns false when blocked or already exactly
	 * centered, e.g. x 205, center 200, step 11 gives 194, clamped to 200, returns true.
	 */
	boolean centerHorizontally(int checkIndex) 
	{
		boolean centered = true;
		if(pos.x > tCenterX) // x is higher than tile's center
		{
			if(checkIndex != VERT_RIGHT)
			{
				charActive = charSide;
				direction = LEFT;
				charSide.setFlipX(true);
				pos.x -= delta * speed;
				if(pos.x < tCenterX)
					pos.x = tCenterX;
			}
			else
				centered = false;
		}
		else if(pos.x < tCenterX) // x is lower than tile's center 
		{
			if(checkIndex != VERT_LEFT)
			{
				charActive = charSide;
				direction = RIGHT;
				charSide.setFlipX(false);
				pos.x += delta * speed;
				if(pos.x > tCenterX)
					pos.x = tCenterX;
			}
			else
				centered = false;
		}
		else
			centered = false;

		return centered;
	}
	
	/**
	 * Same as centerHorizontally on y: VERT_LEFT blocks moving down, VERT_RIGHT blocks moving up,
	 * and being exactly centered returns false.
	 */
	boolean centerVertically(int checkIndex) 
	{
		boolean centered = true;
		if(pos.y > tCenterY) // y is higher than tile's center
		{
			if(checkIndex != VERT_LEFT)
			{
				pos.y -= delta * speed;
				direction = DOWN;
				charActive = charFront;
				if(pos.y < tCenterY)
					pos.y = tCenterY;
			}
			else
				centered = false;
		}
		else if(pos.y < tCenterY)// y is lower than tile's center
		{
			if(checkIndex != VERT_RIGHT)
			{
				pos.y += delta * speed;
				direction = UP;
				charActive = charBack;
				if(pos.y > tCenterY)
					pos.y = tCenterY;
			}
			else
				centered = false;
		}
		else
			centered = false;

		return centered;
	}

	public void died()
	{
		resetBuffs();
		
		// Clearing arrowT stops drawArrow at once.
		arrowT = 0;
		dead = true;

		if(this == bomber.player)
			main.game.playSound(bomber.deathS);
	}

	@Override
	void draw() 
	{
		if(!dead)
		{
			if(charActive != null)
			{
				charActive.setPosition(pos.x, pos.y);
				// The cloud is drawn before the character so it sits underneath; the shield and
				// poison are drawn after, above the head.
				if(godWalkT > 0 || showCloud)
					main.drawTexture(bomber.cloudR, pos.x, pos.y - 4);
				charActive.draw();
				if(immortalT > 0 || showShield)
					main.drawTexture(bomber.shieldR, pos.x, pos.y + 30);

				if(cursed() || showPoison)
					main.drawTexture(bomber.poisonR[poisonF], pos.x, pos.y + 32);
			}
		}
		else
		{
			// Online games outside the multiplayer search show a ghost; otherwise the player is
			// shown as a tombstone.
			if(bomber.online && !bomber.multiplayerSearch)
				drawGhost();
			else
				main.drawTexture(bomber.tombstoneR, pos.x, pos.y);
		}

		if(name != null && this != bomber.player)
		{
			bomber.assets.font.getData().setScale(0.3f);
			bomber.assets.font.setColor(Color.WHITE);

			// Names sit lower over an offline tombstone and are capped at y 475.
			float textY = pos.y + ((dead && !bomber.multiplayer) ? 45 : 95);
			if (textY > 475)
				textY = 475;
			
			// Starting 100 units left with a 200-wide centered box centers the name on pos.x.
			bomber.assets.font.draw(batch, name, pos.x -200 / 2, textY, 200, Align.center, false);
		}
	}

	void drawArrow(float delta) 
	{
		if(arrowT > 0)
		{
			arrowT -= delta;
			arrowDeg += 350 * delta;
			// Alpha follows the remaining time over the last second, e.g. arrowT 0.5 gives alpha
			// 0.5.
			bomber.batch.setColor(1, 1, 1, MathUtils.clamp(arrowT, 0, 1));
			// Players 0 and 3 spawn at y 40, so their arrow points down from above; players 1 and
			// 2 spawn at y 390 and get a flipped arrow below them.
			if(index == 0 || index == 3)
				main.drawTexture(bomber.arrowR, pos.x, pos.y + 110 + MathUtils.sinDeg(arrowDeg) * 7);
			else
				main.drawTexture(bomber.arrowR, pos.x, pos.y - 40 + MathUtils.sinDeg(arrowDeg) * 7, false, true, 1, 0);
			// Restores the batch color so later draws are not faded.
			bomber.batch.setColor(Color.WHITE);
		}
	}
	
	void loadSpineData() 
	{
		charSide = new SpineObject(bomber.game, bomber.charSideD, "idle", 0.3f, "character" + index);
		charFront = new SpineObject(bomber.game, bomber.charFrontD, "idle", 0.3f, "character" + index);
		charBack = new SpineObject(bomber.game, bomber.charBackD, "idle", 0.3f, "character" + index);

		charActive = charFront;
		charActive.setPosition(pos.x, pos.y);
	}

	/**
	 * Reads the tile below before stepping; it keeps going while still above center, or when the
	 * tile below is empty and x is already centered. Otherwise y is clamped to the center: an
	 * empty tile below leads to horizontal centering and its result, and a blocked one returns
	 * false so a diagonal caller tries its other axis.
	 */
	boolean moveDown(int checkIndex) 
	{
		boolean centered = true;
		direction = DOWN;
		boolean tileIsEmpty = bomber.tileEmpty(tileX, tileY - 1);
		
		pos.y -= delta * speed;
		charActive = charFront;

		if(pos.y > tCenterY
				|| (tileIsEmpty && pos.x == tCenterX)) {
			
		} else {
			pos.y = tCenterY;
			if(pos.y == tCenterY && tileIsEmpty) {
				centered = centerHorizontally(checkIndex);
			} else {
				centered = false;
			}
		}
		
		return centered;
	}

	/**
	 * Diagonal sectors try the axis nearer the angle first and use the other when that returns
	 * false, e.g. 30 degrees tries moveRight, then moveUp.
	 */
	public void moveInDirection(float angle)
	{
		this.angle = angle;

		// Inversion turns the input around, e.g. 270 becomes 450, wrapped to 90.
		if(invertT > 0)
		{
			this.angle += 180;
			if(this.angle > 360)
				this.angle %= 360;
		}

		if(this.angle > 337.5f || this.angle < 22.5f) 
		{
			// UP equals HORIZ (0), which matches neither VERT value, so centering is not
			// restricted.
			moveRight(UP);
		}
		else if(this.angle >= 22.5f && this.angle < 67.5f) 
		{
			if(this.angle < 45) 
			{
				if(!moveRight(RIGHT)) 
				{
					moveUp(DOWN);
				}
			} 
			else 
			{
				if(!moveUp(DOWN)) 
					moveRight(RIGHT);	
			}
		}
		else if(this.angle >= 67.5f && this.angle < 112.5f) 
		{
			moveUp(HORIZ);
		}
		else if(this.angle >= 112.5f && this.angle < 157.5f) 
		{
			if(this.angle < 135) 
			{
				if(!moveUp(RIGHT)) 
				{
					moveLeft(RIGHT);	
				}
			} 
			else 
			{
				if(!moveLeft(RIGHT)) 
				{
					moveUp(RIGHT);	
				}
			}
		}
		else if(this.angle >= 157.5f && this.angle < 202.5f) 
		{
			moveLeft(HORIZ);
		}
		else if(this.angle >= 202.5f && this.angle < 247.5f) 
		{
			if(this.angle < 225) 
			{
				if(!moveLeft(HORIZ_DOWN)) 
				{
					moveDown(RIGHT);
				}
			} 
			else 
			{
				if(!moveDown(RIGHT)) 
				{
					moveLeft(HORIZ_DOWN);
				}
			}
		}
		else if(this.angle >= 247.5f
				&& this.angle < 292.5f) 
		{
			moveDown(HORIZ);
		} else if(this.angle >= 292.5f && this.angle <= 337.5f) 
		{
			if(this.angle < 315) 
			{
				if(!moveDown(VERT_RIGHT)) 
				{
					moveRight(HORIZ_DOWN);
				}
			} 
			else 
			{
				if(!moveRight(HORIZ_DOWN)) 
				{
					moveDown(VERT_RIGHT);
				}
			}
		}

		
		if(godWalkT <= 0 && !showCloud)
			charActive.setAnimation("walk", true);

		// update player bounds
		bounds.setPosition(pos.x - bounds.width / 2, pos.y);
		// The tile is recomputed after the step, so the next call checks neighbors of the tile the
		// player now stands in.
		updateCurrentTile();
		bomber.broadcastPlayerLocation(index);
	}

	/**
	 * Mirrors moveDown along x: it continues while right of center or aligned on y with an empty
	 * tile to the left, and otherwise clamps and centers vertically or returns false.
	 */
	boolean moveLeft(int checkIndex) 
	{
		boolean centered = true;
		direction = LEFT;
		boolean tileIsEmpty = bomber.tileEmpty(tileX - 1, tileY);
		pos.x -= delta * speed;
		charActive = charSide;
		charSide.setFlipX(true);
		
		if(pos.x > tCenterX
				|| (tileIsEmpty && pos.y == tCenterY)) {
			
		} else {
			pos.x = tCenterX;
			if(pos.x == tCenterX && tileIsEmpty) {
				centered = centerVertically(checkIndex);	
			} else {
				centered = false;	
			}
		}

		
		return centered;
	}
	
	/**
	 * Same rule as moveLeft, but the result starts false, so a blocked tile to the right returns
	 * false.
	 */
	boolean moveRight(int checkIndex) 
	{
		boolean centered = false;
		direction = RIGHT;
		boolean tileIsEmpty = bomber.tileEmpty(tileX + 1, tileY);
		pos.x += delta * speed;
		charActive = charSide;
		charSide.setFlipX(false);

		if(pos.x < tCenterX
				|| (tileIsEmpty && pos.y == tCenterY)) 
		{
			centered = true;
		} 
		else 
		{
			pos.x = tCenterX;

			if(pos.x == tCenterX && tileIsEmpty) 
				centered = centerVertically(checkIndex);	
		}

		return centered;
	}
	
	/**
	 * Upward version of moveDown: it continues while below center or aligned on x with an empty
	 * tile above, and a blocked tile above returns false.
	 */
	boolean moveUp(int checkIndex) 
	{
		boolean centered = false;
		direction = UP;
		boolean tileIsEmpty = bomber.tileEmpty(tileX, tileY + 1);
		pos.y += delta * speed;
		charActive = charBack;
		
		if(pos.y < tCenterY
				|| (tileIsEmpty && pos.x == tCenterX)) 
		{
			centered = true;
		} 
		else 
		{
			pos.y = tCenterY;
			if(pos.y == tCenterY && tileIsEmpty) 
				centered = centerHorizontally(checkIndex);	
		}

		return centered;
	}

	public void reset() {

		bombPower = DEFAULT_BOMB_POWER;
		pos.set(spawnLocX[index], spawnLocY[index]);
		prevPos.set(pos.x, pos.y);

		// The hitbox is 22 by 12, centered on pos.x and starting at the feet.
		bounds.setSize(22, 12);
		bounds.setPosition(pos.x - bounds.width / 2, pos.y);
		
		targetPos.set(pos.x, pos.y);
		
		speed = SPEED_DEFAULT;
		
		updateCurrentTile();
		dead = false;
		
		resetBuffs();
		
		// Before loadSpineData charActive is null, so the Spine setup is skipped.
		if(charActive != null)
		{
			charActive = charFront;
			setCharAnimation("idle");
			setShadowActive(true);
		}
	}

	public void setBotName(int index)
	{
		this.name = Player.botNames[index];
	}

	void setCharAnimation(String anim)
	{
		charSide.setAnimation(anim, true);
		charFront.setAnimation(anim, true);
		charBack.setAnimation(anim, true);
	}
	
	public void setIndex(int index) 
	{
		this.index = index;
		pos.set(spawnLocX[index], spawnLocY[index]);
		// bounds keeps its zero size and uncentered position until reset sets them.
		bounds.setPosition(pos.x, pos.y);
		targetPos.set(pos.x, pos.y);
		updateCurrentTile();
	}

	void setShadowActive(boolean active)
	{
		// Each Spine object toggles its shadow slot by attachment name; null hides it.
		charSide.getSkel().setAttachment("side/shadow", active ? "side/shadow" : null);
		charFront.getSkel().setAttachment("front/shadow", active ? "front/shadow" : null);
		charBack.getSkel().setAttachment("back/shadow", active ? "back/shadow" : null);
	}
	
	public void setSkin(int index)
	{
		charSide.setSkin("character" + index);
		charFront.setSkin("character" + index);
		charBack.setSkin("character" + index);
	}

	/**
	 * Marks the player active and starts enemyMovement toward the given point.
	 */
	public void setTargetPosition(int x, int y)
	{
		this.active = true;
		this.moving = true;
		targetPos.set(x, y);
	}

	public void setVisualBuff(int buff, boolean visible) 
	{
		switch(buff)
		{
		case SHOW_SPEED:
			showSpeed = visible;
			break;
		case SHOW_POISON:
			showPoison = visible;
			break;
		case SHOW_CLOUD:
			showCloud = visible;
			if(visible)
			{
				setCharAnimation("idle");
				setShadowActive(false);
			}
			else
				setShadowActive(true);
			break;
		case SHOW_SHIELD:
			// A visible shield also clears the poison flag, matching how the shield removes curses
			// in activatePowerup.
			if(visible)
				showPoison = false;
			showShield = visible;
			break;
		}
	}

	@Override
	void update(float delta) 
	{
		// delta is stored for the move, center and timer helpers, which read the field rather than
		// a parameter.
		this.delta = delta;

		if(this != bomber.player && bomber.online)
			enemyMovement();

		comparableY = pos.y - 24;

		// The animation runs at double speed while a boost is active here or shown through the
		// speed flag.
		charActive.update(speedT > 0 || showSpeed ? delta * 2 : delta);
		updatePowerups();
	}
}
