/*
 * Handles touch input for the outdoor room with two processors, and setActive installs one of them
 * through Gdx.input. The movement handler maps touches onto four on-screen circles, tracks which
 * pointer holds each one, and sends unreliable messages. Codes 10 and 11 start moving left and
 * right, 12 stops with the current position, and 31, 32 and 34 do the same vertically, sent only
 * while o.onLadder is set. The chat gesture handler scrolls a subject menu with pan and fling, and
 * taps pick a subject or a category. update must run every frame, because it stores the x and y
 * that the chat callbacks read and applies the fling decay.
 */
package com.briladex.rooms.outdoors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.briladex.pet7.Game;
import com.briladex.utils.BaseClass;
import com.briladex.utils.Tools;

public class Input extends BaseClass {
	// handles and processes input

	Circle leftCirc, rightCirc, upCirc, downCirc;
	Outdoor o;
	Rectangle playerBounds;
	/**
	 * -1 means no pointer holds that circle; until resetPointers runs they hold 0.
	 */
	int leftPointer, rightPointer, upPointer, downPointer;

	InputAdapter movementHandler;

	// chat stuff
	float menuPos, flingVel;
	GestureDetector chatHandler;
	GestureDetector.GestureAdapter gestureAdapter;
	Rectangle chatCategoryBounds[] = new Rectangle[5];
	
	Array<Button> buttons = new Array<Button>();
	
	final static int MOVEMENT = 0, CHAT = 1;

	Input(Game game, final Outdoor o) {
		super(game);

		this.o = o;
		playerBounds = o.bounds;
		
		// Every callback returns false, and they act only when chatAreaActive, apart from the
		// category check in tap.
		chatHandler = new GestureDetector(gestureAdapter = new GestureDetector.GestureAdapter() {
			public boolean fling(float velocityX, float velocityY, int button) {
				if (chatAreaActive())
					flingVel = velocityX / 35 / Tools.Sx;
				return false;
			}

			public boolean pan(float x, float y, float deltaX, float deltaY) {
				if (chatAreaActive())
					menuPos += deltaX / Tools.Sx;
				return false;
			}

			public boolean tap(float x, float y, int count, int button) {
				// also tap into a category
				if (chatAreaActive()) {
					// The tap uses the x stored by update, not its own argument. Each subject is
					// 100 wide, e.g. x 250 with menuPos -300 gives floor(5.5) = 5, clamped to the
					// category's range.
					int subject = MathUtils.clamp(MathUtils.floor((Input.this.x - menuPos) / 100), 0,
							o.chatR[o.chatCategory].length - 1);
					o.displayChatMessage(subject);
				}
				for (int i=0; i<chatCategoryBounds.length; i++) {
					if (chatCategoryBounds[i].contains(Input.this.x, Input.this.y)) {
						setChatCategory(i);
					}
				}
				return false;
			}

			public boolean touchDown(float x, float y, int pointer, int button) {
				if (chatAreaActive())
					flingVel = 0;
				return false;
			}
		});

		leftCirc = new Circle();
		rightCirc = new Circle();
		upCirc = new Circle();
		downCirc = new Circle();

		leftCirc.set(55, 50, 70);
		rightCirc.set(leftCirc.x + 150, 50, 70);
		upCirc.set(740, 50, 70);
		downCirc.set(upCirc.x - 150, 50, 70);

		for (int i=0; i<chatCategoryBounds.length; i++) {
			// Category boxes are 106 by 50 at y 100, spaced 120 apart, e.g. box 4 spans x 500 to
			// 606.
			chatCategoryBounds[i] = new Rectangle(i*120 + 20, 100, 106, 50);
		}
		
		for (int i=0; i<4; i++)
			buttons.add(new Button(game, o, this, i));
	}

	boolean chatAreaActive() {
		// The exact comparison means the chat tween must have finished at 145 before the menu
		// reacts.
		return y < 100 && o.chatTween.getValue() == 145;
	}
	
	void draw() {
		for (Button b : buttons)
			b.draw();
	}
	
	public void onPressedButton(int index) {
		for (Button b : buttons) {
			if (b.index == index)
				b.onPressedButton();
		}
	}

	void resetPointers() {
		downPointer = -1;
		upPointer = -1;
		rightPointer = -1;
		leftPointer = -1;
	}
	
	/**
	 * Other type values leave the current processor in place.
	 */
	public void setActive(int type) {
		switch (type) {
		case MOVEMENT:
			Gdx.input.setInputProcessor(movementHandler);
			break;
		case CHAT:
			Gdx.input.setInputProcessor(chatHandler);
			break;
		}
	}
	
	protected void setChatCategory(int i) {
		// Switching category clamps the index and resets the scroll and fling.
		o.chatCategory = MathUtils.clamp(i, 0, o.chatCatR.length - 1);
		menuPos = 0;
		flingVel = 0;
	}
	
	public void update(float x, float y, float delta) {
		// Stores the position that chatAreaActive and tap read.
		this.x = x;
		this.y = y;
		this.delta = delta;

		updateSwipe();
		for (Button b : buttons)
			b.update(delta);
	};

	void updateSwipe() {
		// Steps of magnitude 3.5 or less are not applied but still decay by 0.93 each update.
		if (flingVel > 3.5 || flingVel < -3.5)
			menuPos += flingVel;
		flingVel *= 0.93f;

		if (menuPos > 0) {
			menuPos = 0;
			flingVel = 0;
		} else if (menuPos < -(Math.max(o.chatR[o.chatCategory].length, 8) - 8) * 100) {
			menuPos = -(Math.max(o.chatR[o.chatCategory].length, 8) - 8) * 100;
			flingVel = 0;
		}
	}

	{
		// The instance initializer runs before the constructor body, and its callbacks read the
		// circles and o only when touches arrive.
		movementHandler = new InputAdapter() {
			@Override
			public boolean touchDown(int screenX, int screenY, int pointer, int button) {
				// Maps to an 800 by 480 view with y flipped; the int division truncates, e.g. x
				// 540 on a 1080-wide screen gives 400.
				float worldX = screenX * 800 / Gdx.graphics.getWidth();
				float worldY = 480.0f * (Gdx.graphics.getHeight() - screenY) / Gdx.graphics.getHeight();

				if (leftCirc.contains(worldX, worldY)) {
					leftPointer = pointer;
					// start moving left
					o.sendUnreliableMessage(10, o.playerIndex);
				}
				
				if (rightCirc.contains(worldX, worldY)) {
					rightPointer = pointer;
					// start moving right
					o.sendUnreliableMessage(11, o.playerIndex);
				}
				
				if (upCirc.contains(worldX, worldY)) {
					upPointer = pointer;
					// start moving up
					if (o.onLadder)
						o.sendUnreliableMessage(31, o.playerIndex);
				}
				
				if (downCirc.contains(worldX, worldY)) {
					downPointer = pointer;
					// start moving down
					if (o.onLadder)
						o.sendUnreliableMessage(32, o.playerIndex);
				}

				return true;
			}

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {
				float worldX = screenX * 800 / Gdx.graphics.getWidth();
				float worldY = (Gdx.graphics.getHeight() - screenY) * 480 / Gdx.graphics.getHeight();

				// 12 stops horizontal movement, 34 stops vertical movement
				if (pointer == rightPointer) {
					if (leftCirc.contains(worldX, worldY)) {
						leftPointer = pointer;
						rightPointer = -1;
						o.sendUnreliableMessage(12, o.playerIndex, (int)playerBounds.x, (int)playerBounds.y);
						o.sendUnreliableMessage(10, o.playerIndex);
					}
				} else if (pointer == leftPointer) {
					if (rightCirc.contains(worldX, worldY)) {
						rightPointer = pointer;
						leftPointer = -1;
						o.sendUnreliableMessage(12, o.playerIndex, (int)playerBounds.x, (int)playerBounds.y);
						o.sendUnreliableMessage(11, o.playerIndex);
					}
				}

				if (pointer == upPointer) {
					if (downCirc.contains(worldX, worldY)) {
						downPointer = pointer;
						upPointer = -1;
						if (o.onLadder)
							o.sendUnreliableMessage(34, o.playerIndex, (int)playerBounds.x, (int)playerBounds.y);
						if (o.onLadder)
							o.sendUnreliableMessage(32, o.playerIndex);
					}

				} else if (pointer == downPointer) {
					if (upCirc.contains(worldX, worldY)) {
						upPointer = pointer;
						downPointer = -1;
						if (o.onLadder)
							o.sendUnreliableMessage(34, o.playerIndex, (int)playerBounds.x, (int)playerBounds.y);
						if (o.onLadder)
							o.sendUnreliableMessage(31, o.playerIndex);
					}
				}

				return true;
			}

			@Override
			public boolean touchUp(int screenX, int screenY, int pointer, int button) {
				// Releasing a circle sends a stop with the local position so other players' copies
				// snap to it.
				if (leftPointer == pointer) {
					leftPointer = -1;
					o.sendUnreliableMessage(12, o.playerIndex, (int)playerBounds.x, (int)playerBounds.y);
				}

				if (rightPointer == pointer) {
					rightPointer = -1;
					o.sendUnreliableMessage(12, o.playerIndex, (int)playerBounds.x, (int)playerBounds.y);
				}

				if (upPointer == pointer) {
					upPointer = -1;
					if (o.onLadder)
						o.sendUnreliableMessage(34, o.playerIndex, (int)playerBounds.x, (int)playerBounds.y);
				}

				if (downPointer == pointer) {
					downPointer = -1;
					if (o.onLadder)
						o.sendUnreliableMessage(34, o.playerIndex, (int)playerBounds.x, (int)playerBounds.y);
				}
				
				return true;
			}
		};
	}
}
