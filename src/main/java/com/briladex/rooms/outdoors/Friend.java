/*
 * Tracks and draws another player in the outdoor room, driven by integer-array messages that
 * onPvPMessage decodes by the code in message[0]. Each handler sets movement flags, positions or
 * appearance, and update then advances the player every frame. Each frame, update runs the
 * skateboard and balls, moves the eyes, and then either slides, follows the teeter, or calls move,
 * which applies gravity through moveVertically before horizontal and climbing movement. The teeter
 * seat flags and the chat textures live on the shared Outdoor object. draw shows either a fading
 * chat bubble or the player's name above the character.
 */
package com.briladex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.pet7.Game;
import com.briladex.pet7.Moy;
import com.briladex.utils.BaseClass;

public class Friend extends BaseClass {
	// class to hold informations about players other than *you* within the game

	Rectangle bounds = new Rectangle();
	/**
	 * moveVertically skips gravity while any of onSlide, onLadder, onSkateboard, onGround or
	 * onPlatform is set, so jump and setOnLadder clear the support flags to let the player fall.
	 */
	boolean onGround, onSkateboard, onLadder, onPlatform, onTeeter, onTeeterRightSide, onSlide;
	Array<Ball> balls = new Array<Ball>();
	Outdoor o;
	int index;

	// chat stuff
	float chatBubbleT, stoodStillT;
	int chatCategory, chatSubject;

	// skeletal things
	float prevSkelX, prevSkelY, deltaX, deltaY;
	Skateboard skateboard;
	Moy moy;
	String name;

	// movement
	boolean movingLeft, movingRight;
	boolean movingUp, movingDown;
	float velY;
	boolean active;

	/**
	 * Static counter shared by every Friend and never reset here, so each new instance takes the
	 * next index, starting at 0.
	 */
	static int instancesCreated = 0;

	Friend(Game game, Outdoor o) {
		super(game);

		this.o = o;
		index = instancesCreated++;

		skateboard = new Skateboard(game, o, this);

		moy = new Moy(game, false);
		moy.setAnimation("idle0", true);
		moy.setSize(0.35999998f);
		moy.mood = 2;
		// The friend's hitbox takes the same width and height as o.bounds.
		bounds.width = o.bounds.width;
		bounds.height = o.bounds.height;
		onGround = true;

		// add three balls
		balls.add(new Ball(game, o, 100, 500, 0, false));
		balls.add(new Ball(game, o, -200, 300, 1, false));
		balls.add(new Ball(game, o, -644, 300, 2, false));
	}

	/**
	 * Direction comes from the spine's movement since last frame, in degrees via atan2. For
	 * example, a move of 3 right and 4 up gives about 53 degrees and a distance of 5, so strength
	 * is 16. The previous position is stored only after the deltas are taken.
	 */
	private void moveEyes() {
		float deltaAngle = MathUtils.radiansToDegrees * MathUtils.atan2(moy.spine.getY() - prevSkelY, moy.spine.getX() - prevSkelX);

		deltaX = Math.abs(moy.spine.getX() - prevSkelX);
		deltaY = Math.abs(moy.spine.getY() - prevSkelY);

		// stoodStillT only grows in update while both deltas from the previous frame are zero, and
		// startMoving and startMovingVertically reset it.
		if (stoodStillT > 2) {
			// 2 seconds without moving
			moy.moveEyesRandomly(delta);
		} else {
			moy.moveEyes(deltaAngle, 3.2f * (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY));
		}

		prevSkelX = moy.spine.getX();
		prevSkelY = moy.spine.getY();
	}

	/**
	 * Frees whichever teeter seat this player held so the seat can be taken again.
	 */
	private void onPlayerLeft() {
		active = false;
		if (onTeeter) {
			if (onTeeterRightSide) {
				o.teeter.rightOccupied = false;
			} else {
				o.teeter.leftOccupied = false;
			}
		}
	}

	/**
	 * Runs after a code 5 reposition: clears the teeter state and undoes the root tilt that
	 * updateOnTeeter applies.
	 */
	private void resetStuff() {
		onTeeter = false;
		active = true;
		moy.spine.setRotation(0, "root");
	}

	/**
	 * velY is zeroed and onGround cleared, so after leaving the ladder moveVertically applies
	 * gravity from rest. The climb flags are cleared so move stops climbing.
	 */
	private void setOnLadder(int x, int y, boolean onLadder) {
		this.onLadder = onLadder;
		setPosition(x, y);
		velY = 0;
		onGround = false;
		if (!this.onLadder) {
			movingUp = false;
			movingDown = false;
		}
	}

	/**
	 * The seat on the given side is marked with the new state, and leaving straightens the root
	 * rotation.
	 */
	private void setTeeterActive(boolean onTeeter, boolean onTeeterRightSide) {
		this.onTeeter = onTeeter;
		this.onTeeterRightSide = onTeeterRightSide;
		onGround = false;
		if (this.onTeeterRightSide) {
			o.teeter.rightOccupied = onTeeter;
		} else {
			o.teeter.leftOccupied = onTeeter;
		}
		if (!onTeeter) {
			moy.spine.setRotation(0, "root");
		}
	}

	/**
	 * Replaces move while seated: the player is centred on the seat point and tilted to the teeter
	 * tween's current value.
	 */
	private void updateOnTeeter() {
		if (onTeeterRightSide) {
			bounds.setPosition(o.teeter.rightSitPoint.x - bounds.width / 2, o.teeter.rightSitPoint.y);
		} else {
			bounds.setPosition(o.teeter.leftSitPoint.x - bounds.width / 2, o.teeter.leftSitPoint.y);
		}
		moy.setRotation(0);
		moy.spine.setRotation(o.teeter.tween.getValue(), "root");
	}

	void displayChat(int categoryR, int subjectR) {
		// Three seconds; draw clamps the alpha to this timer, so the bubble fades only during its
		// last second, e.g. 0.4 left gives alpha 0.4.
		chatBubbleT = 3;
		chatCategory = categoryR;
		chatSubject = subjectR;
	}

	void draw() {
		float centeredX = bounds.x + bounds.width / 2;

		moy.draw(centeredX, bounds.y, delta);

		// draw chat bubble
		if (chatBubbleT > 0 && chatCategory >= 0 && chatCategory < o.chatR.length && chatSubject >= 0
				&& chatSubject < o.chatR[chatCategory].length) {
			b.setColor(1, 1, 1, MathUtils.clamp(chatBubbleT, 0, 1));
			m.drawTexture(o.chatBubbleR, centeredX + 60, 90 + bounds.y);
			m.drawTexture(o.chatR[chatCategory][chatSubject], centeredX + 60, 98 + bounds.y);
			// Resets the tint so later draws are not faded.
			b.setColor(Color.WHITE);
		}
		// draw name
		else if (name != null) {
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(.5f);
			// The name is drawn at half scale, wrapped in a 300-wide box centred on the spine's x.
			a.font.draw(b, name, moy.spine.getX() - 150, 120 + bounds.y, 300, Align.center, true);
		}
	}

	public void drawBalls() {
		for (Ball b : balls)
			b.draw();
	}

	public void drawSkateboard() {
		skateboard.draw();
	}

	/**
	 * Clears every support flag so moveVertically applies gravity starting from JUMP_FORCE.
	 */
	void jump(float x, float y) {
		setPosition(x, y);
		onGround = false;
		onPlatform = false;
		onSkateboard = false;
		movingDown = false;
		movingUp = false;
		velY = Outdoor.JUMP_FORCE;
		moy.setAnimation("jump", 4, false);

		// force jump animation
	}

	void move() {
		// Vertical physics run before horizontal movement; x is then clamped to between MIN_X and
		// MAX_X minus the width.
		moveVertically();

		// Set to 1 when climbing hit a top this frame, which keeps the walk animation from
		// playing; otherwise 0.
		int temp = 0;
		if (movingLeft) {
			bounds.x -= delta * Outdoor.RUN_SPEED;
			bounds.x = Math.max(bounds.x, Outdoor.MIN_X);
		} else if (movingRight) {
			bounds.x += delta * Outdoor.RUN_SPEED;
			bounds.x = Math.min(bounds.x, Outdoor.MAX_X - bounds.width);
		}

		if (movingUp) {
			bounds.y += delta * Outdoor.RUN_SPEED;
			// The ladder found with LADDER_SLIDE has its own cap at SLIDE_TOP instead of
			// LADDER_TOP.
			if (o.checkForLadders(bounds, velY, Outdoor.LADDER_SLIDE)) {
				if (bounds.y > Outdoor.SLIDE_TOP) {
					bounds.y = Outdoor.SLIDE_TOP;
					movingUp = false;
					temp = 1;
				} else {
					temp = 0;
				}
			}
			// top step on ladder is 546
			else if (onLadder && bounds.y > Outdoor.LADDER_TOP) {
				bounds.y = Outdoor.LADDER_TOP;
				movingUp = false;
				temp = 1;
			} else {
				temp = 0;
			}
		} else if (movingDown) {
			bounds.y -= delta * Outdoor.RUN_SPEED;
			// Climbing down below GROUND lands the player and ends the descent.
			if (bounds.y < Outdoor.GROUND) {
				bounds.y = Outdoor.GROUND;
				velY = 0;
				movingDown = false;
				onGround = true;
				temp = 0;
			} else {
				temp = 0;
			}
		}

		if (movingRight || movingLeft) {
			// Walking never interrupts a jump animation and only plays while the player is
			// supported.
			if (!moy.animationType(Moy.jumpingAnimations) && (onGround || onLadder || onPlatform || onSkateboard)) {
				moy.setAnimation("walk", 0, true);
			}
		} else {
			// Climbing counts as walking unless the climb was capped this frame or the player is
			// already at ground level.
			if ((movingUp && temp == 0) || (movingDown && bounds.y > Outdoor.GROUND))  {
				if (!moy.animationType(Moy.jumpingAnimations)) {
					moy.setAnimation("walk", 0, true);
				}
			} else if (!moy.animationType(Moy.jumpingAnimations) && (onGround || onLadder || onPlatform || onSkateboard)) {
				// just standing still
				moy.setAnimation("idle0", true);
			}
		}

		// if on trampoline, and overlapping, stop falling
		if (Intersector.overlaps(o.trampolineRect, bounds) && bounds.y > o.trampolineRect.y && velY < 0) {
			velY = 0;
		}
	}

	void moveVertically() {
		if (onSlide || onLadder || onSkateboard || onGround || onPlatform)
			return;

		// Gravity is added only while velY is above -700, capping fall speed. The 60 * delta
		// factor makes one frame at 60 fps subtract GRAVITY once.
		if (velY > -700)
			velY -= Outdoor.GRAVITY * (60 * delta);
		bounds.y += delta * velY;

		// Hitting GROUND snaps y to it and sets onGround, which stops further gravity.
		if (bounds.y <= Outdoor.GROUND) {
			bounds.y = Outdoor.GROUND;
			velY = 0;
			onGround = true;
		}
	}

	/**
	 * message[0] picks the action and message[1] is not read here. Each branch checks the length
	 * before reading its payload, and unknown codes are ignored.
	 */
	void onPvPMessage(int message[]) {
		if (message == null || message.length == 0)
			return;
		if (message[0] == 5 && message.length > 3) {
			setPosition(message[2], message[3]);
			resetStuff();
		} else if (message[0] == 10) {
			startMoving(false);
		} else if (message[0] == 11) {
			startMoving(true);
		} else if (message[0] == 14 && message.length > 3) {
			jump(message[2], message[3]);
		} else if (message[0] == 21 && message.length > 8) {
			setPosition(message[3], message[4]);
			for (int i = 0; i < balls.size; i++) {
				Ball b = balls.get(i);
				if (b.index == message[2]) {
					b.friendKicked(message[5], message[6], message[7], message[8], false);
				}
			}
		} else if (message[0] == 20 && message.length > 6) {
			for (int i = 0; i < balls.size; i++) {
				Ball b = balls.get(i);
				if (b.index == message[2]) {
					b.friendKicked(message[3], message[4], message[5], message[6], false);
				}
			}
		} else if (message[0] == 2 && message.length > 9) {
			setAppearence(message[2], message[3], message[4], message[5], message[6],
					message[7], message[8], message[9]);
		} else if (message[0] == 8 && message.length > 9) {
			setAppearenceExtra(message[2], message[3], message[4], message[5], message[6],
					message[7], message[8], message[9]);
		} else if (message[0] == 12 && message.length > 3) {
			stopMoving(message[2], message[3]);
		} else if (message[0] == 13 && message.length > 4) {
			trampoline(message[2], message[3], message[4]);
		} else if (message[0] == 35 && message.length > 5) {
			onSkateboard(message[2], message[3], message[4], message[5]);
		} else if (message[0] == 36 && message.length > 3) {
			skateboard.moveFriend(message[2], message[3]);
		} else if (message[0] == 6) {
			// name, one character per value
			String s = "";
			for (int i = 2; i < message.length; i++)
				s += (char) message[i];
			name = s;
		} else if (message[0] == 23 && message.length > 3) {
			displayChat(message[2], message[3]);
		} else if (message[0] == 33 && message.length > 3) {
			startSliding(message[2], message[3]);
		} else if (message[0] == 31) {
			startMovingVertically(true);
		} else if (message[0] == 32) {
			startMovingVertically(false);
		} else if (message[0] == 34 && message.length > 3) {
			stopMovingVertically(message[2], message[3]);
		} else if (message[0] == 53) { // player left
			onPlayerLeft();
		// onTeeter
		} else if (message[0] == 37 && message.length > 2) {
			// right side
			setTeeterActive(true, message[2] == 1);
		} else if (message[0] == 38 && message.length > 2) {
			// off teeter, right side
			setTeeterActive(false, message[2] == 1);
		} else if (message[0] == 70 && message.length > 3) {
			// friend on platform // x, y
			setOnPlatform(true, message[2], message[3]);
		} else if (message[0] == 71 && message.length > 3) {
			// friend off platform // x, y
			setOnPlatform(false, message[2], message[3]);
		} else if (message[0] == 72 && message.length > 4) {
			// friend on ladder // x, y, isMoyOnLadder
			setOnLadder(message[2], message[3], message[4] == 1);
		}
	}

	/**
	 * Takes the board's position and speed from the message and keeps the player at least 14 units
	 * above the board.
	 */
	void onSkateboard(int x, int y, int skateboardPositionX, int speedX) {
		setPosition(x, y);
		skateboard.inactiveT = 0;
		skateboard.vel = speedX;
		skateboard.bounds.x = skateboardPositionX;
		onSkateboard = true;
		onGround = false;
		// keep above the skateboard
		if (bounds.y < skateboard.bounds.y + 14)
			bounds.y = skateboard.bounds.y + 14;
	}

	void setAppearence(int mood, int dirt, int shirt, int glasses, int hat, int beard, int skin, int pupils) {
		moy.mood = mood;
		// Dirt arrives as a percentage and is clamped to 0..1, e.g. 150 becomes 1.
		moy.setDirt(MathUtils.clamp(dirt / 100.0f, 0, 1));
		moy.shirt = shirt;
		moy.hat = hat;
		moy.glasses = glasses;
		moy.beard = beard;
		moy.skin = skin;
		moy.pupils = pupils;
	}

	void setAppearenceExtra(int shirtVisible, int glassesVisible, int hatVisible, int beardVisible, int shirtColorInt, int glassesColorInt, int hatColorInt,
			int beardColorInt) {
		// A value of 1 means visible and anything else means hidden. The colour ints are read by
		// libGDX Color.set(int) as RGBA8888.
		moy.shirtVisible = shirtVisible == 1;
		moy.glassesVisible = glassesVisible == 1;
		moy.hatVisible = hatVisible == 1;
		moy.beardVisible = beardVisible == 1;

		moy.shirtColor.set(shirtColorInt);
		moy.glassesColor.set(glassesColorInt);
		moy.hatColor.set(hatColorInt);
		moy.beardColor.set(beardColorInt);

		moy.resetClothes();

		moy.setAnimation("idle0", true);
	}

	/**
	 * Zeroes velY but leaves onGround unchanged.
	 */
	void setOnPlatform(boolean onPlatform, float x, float y) {
		this.onPlatform = onPlatform;
		setPosition(x, y);
		velY = 0;
	}

	void setPosition(float x, float y) {
		bounds.x = x;
		bounds.y = y;
	}

	/**
	 * Moves at twice RUN_SPEED along slideAngle until y drops below GROUND, which lands the player
	 * and straightens the root rotation.
	 */
	void slide() {
		// move down slope
		bounds.x += delta * Outdoor.RUN_SPEED * 2 * MathUtils.cosDeg(o.slideAngle);
		bounds.y += delta * Outdoor.RUN_SPEED * 2 * MathUtils.sinDeg(o.slideAngle);
		if (bounds.y < Outdoor.GROUND) {
			bounds.y = Outdoor.GROUND;
			onGround = true;
			onSlide = false;
			moy.spine.setRotation(0, "root");
		}
	}

	void startMoving(boolean right) {
		stoodStillT = 0;
		movingRight = right;
		movingLeft = !right;
	}

	void startMovingVertically(boolean up) {
		stoodStillT = 0;
		movingUp = up;
		movingDown = !up;
	}

	void startSliding(int x, int y) {
		setPosition(x, y);
		// The slide always starts at x 1360, so only the y from the message is kept.
		bounds.x = 1360;
		moy.spine.setRotation(30, "root");
		moy.setAnimation("idle0", true);
		onSlide = true;
		onLadder = false;
	}

	/**
	 * While sliding, slide owns the position, so the synced x and y are ignored.
	 */
	void stopMoving(int x, int y) {
		movingLeft = false;
		movingRight = false;
		if (!onSlide)
			setPosition(x, y);
	}

	void stopMovingVertically(int x, int y) {
		movingUp = false;
		movingDown = false;
		if (!onSlide)
			setPosition(x, y);
	}

	void trampoline(float x, float y, float velY) {
		// called if friend is on trampoline.
		setPosition(x, y);
		moy.setAnimation("jump", 4, false);
		// The bounce speed comes from the message, and clearing onGround lets moveVertically apply
		// it.
		this.velY = velY;
		onGround = false;
	}

	void update(float delta) {
		// Stored first because moveEyes, move and slide all read it.
		this.delta = delta;

		skateboard.update(delta);
		for (Ball b : balls)
			b.update(delta);
		// The shadow shows only at or below ground level.
		moy.setShadowActive(bounds.y <= Outdoor.GROUND);

		chatBubbleT -= delta;
		// Uses the deltas from the previous frame's moveEyes, since moveEyes recomputes them just
		// after.
		if (deltaX == 0 && deltaY == 0)
			stoodStillT += delta;
		moveEyes();

		if (onSlide)
			slide();
		else if (onTeeter)
			updateOnTeeter();
		else
			move();
	}
}
