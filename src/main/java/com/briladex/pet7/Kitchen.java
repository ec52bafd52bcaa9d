/*
 * Runs the kitchen room: it draws the room, the plate with the selected owned food, and a fridge
 * shop overlay where food is bought with coins. Each frame, update copies touch state from m, then
 * advances the voice recorder, the shop's scroll, food dragging and the fading purchase ghosts.
 * Opening the fridge chains tweens: fridgeShopTween rises, its callback runs setupFridge to slide
 * the shelves in, and only when they land does the gesture detector take input. Closing reverses
 * the chain. Owned food is a list of Food entries merged by category and index, and it persists to
 * prefs as "index,category,quantity" strings.
 */
package com.briladex.pet7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.interfaces.DragableListener;
import com.briladex.interfaces.VoiceListener;
import com.briladex.utils.BaseClass;
import com.briladex.utils.Colors;
import com.briladex.utils.DragableObject;
import com.briladex.utils.Ghost;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;
import com.briladex.utils.VoiceRecorder;
import com.briladex.utils.shop.Prices;

public class Kitchen extends BaseClass {
	/**
	 * Position of the plate item in food; setFood wraps it into range before it is used.
	 */
	int currentFoodIndex;
	/**
	 * Runs from 0 to 1; any value above 0 means the shop overlay is visible (see fridgeActive).
	 */
	Tweenable fridgeShopTween = new Tweenable();
	/**
	 * At 0 the shelves sit 310 units off to the left; at 1 they are in place.
	 */
	Tweenable shelfTween = new Tweenable();
	Tweenable fridgeTween = new Tweenable();
	Tweenable windowTween = new Tweenable();
	/**
	 * Guards toggleFridge so taps during an open or close animation are ignored; the tween
	 * callback clears it.
	 */
	private boolean fridgeTweening;

	public boolean fridgeOpen;
	/**
	 * Becomes true only once the shelf tween finishes sliding in; scrolling, buying and closing
	 * all wait for it.
	 */
	private boolean shelvesInPlace;
	Rectangle openFridgeBounds = new Rectangle(0, 274, 194, 302);
	Circle closeFridgeBounds = new Circle(240, 574, 40);
	Rectangle windowBounds = new Rectangle(267, 449, 179, 179);
	Rectangle micBounds = new Rectangle(369, 247, 82, 153);
	public DragableObject dragableFood;
	Tweenable foodArrow = new Tweenable();

	/**
	 * Horizontal distance from the plate centre to the prev/next arrow circles.
	 */
	float arrowGap = 85f;
	Circle foodCircle = new Circle(240, 159, 45);
	Circle nextFoodCircle = new Circle(240 + arrowGap, 167, 35);
	Circle prevFoodCircle = new Circle(240 - arrowGap, 167, 35);
	/**
	 * Seconds of chewing left; while above 0, updateFood raises hunger by 0.003 each frame.
	 */
	float chewDuration;

	Array<Food> food = new Array<Food>();
	public static final int FRIDGE = 0, PASTRY = 1;
	Food currentFood;
	SpineObject mic;
	VoiceRecorder voiceRecorder;

	public Kitchen(Game game) {
		super(game);

		voiceRecorder = new VoiceRecorder(game);
		voiceRecorder.setListener(voiceListener);

		detector = new GestureDetector(adapter);
		dragableFood = new DragableObject(game);
		dragableFood.setListener(dragFoodListener);
		fixFoodOrigin();
		mic = new SpineObject(game, a.micD, "idle");
	}

	/**
	 * Merges into an existing entry only when both category and index match; otherwise it appends
	 * a new entry with quantity 1.
	 */
	public void addFood(int category, int index) {
		for (Food food : food) {
			if (food.index == index && food.category == category) {
				food.quantity++;
				return;
			}
		}
		food.add(new Food(index, category, 1));
	}

	/**
	 * Does nothing if coins fall short. The ghost spawns on the item's grid cell: index 4 gives x
	 * = 1*105+135 = 240 and y = 465-1*95+menuPos = 370+menuPos.
	 */
	protected void buyFood(int index) {
		if (g.coins >= Prices.FOOD[index]) {
			g.playSound(a.purchaseS);
			g.coins -= Prices.FOOD[index];
			addFood(FRIDGE, index);
			ghosts.add(new Ghost(g, index % 3 * 105 + 135, 465 - MathUtils.floor(index / 3) * 95 + menuPos,
					a.fridgeFoodR[index]));
		}
	}

	protected boolean canSwipeFridge() {
		return shelvesInPlace && fridgeWindowBounds.contains(x, y);
	}

	/**
	 * Floor and wall are drawn with blending off as opaque layers. The left texture shrinks to 0.8
	 * scale as fridgeTween reaches 1. The window's extra arguments come from windowTween: 1 to
	 * 1.15, and sin of 720·t degrees, which is 0 at t = 0, 0.5 and 1.
	 */
	public void draw(float offset, TextureRegion wallR, TextureRegion floorR, TextureRegion leftR, int rightIndex) {
		b.disableBlending();
		b.draw(floorR, offset, 0);
		b.draw(wallR, offset, 380);
		b.enableBlending();
		mic.setPosition(410 + offset, 250);
		mic.render(delta);
		b.draw(leftR, -40 + offset, 270, a.w(leftR) / 2f, 0, a.w(leftR),
				a.h(leftR), 1 - 0.2f * fridgeTween.getValue(), 1 - 0.2f * fridgeTween.getValue(), 0);

		m.drawTexture(a.kitchenRightR[rightIndex], 360 + offset, 530, 1f + 0.15f * windowTween.getValue(),
				MathUtils.sinDeg(360 * windowTween.getValue() * 2));
	}

	void drawFood(float offset) {
		m.drawTexture(a.plateR, 240 + offset, 160);

		if (currentFood != null) {
			TextureRegion foodR = a.foodR[currentFood.category][currentFood.index];
			// Drawn from its bottom centre, so the region's origin is set to half its width with a
			// y of 0.
			b.draw(foodR, dragableFood.getX() - a.w(foodR) / 2f + offset, dragableFood.getY(),
					a.w(foodR) / 2f, 0, a.w(foodR), a.h(foodR), 1, 1, 0);
			// The count badge shows only while the food rests on the plate and more than one unit
			// is left.
			if (currentFood.quantity > 1 && dragableFood.atOrigin()) {
				a.font.getData().setScale(0.4f);
				a.font.setColor(Color.WHITE);
				a.font.draw(b, Integer.toString(currentFood.quantity), 10 + dragableFood.getX() + offset,
						15 + dragableFood.getY());
			}
			if (food.size > 1) {
				m.drawTexture(a.arrowLeftR, prevFoodCircle.x + offset, prevFoodCircle.y, 0.8f, 0);
				m.drawTexture(a.arrowRightR, nextFoodCircle.x + offset, nextFoodCircle.y, 0.8f, 0);
			}
		}
	}

	/**
	 * Skips all drawing while the shop tween is at 0.
	 */
	public void drawFridge() {
		if (fridgeShopTween.getValue() <= 0)
			return;
		m.drawOverlay(Colors.OVERLAY_BLUE, 0.8f * fridgeShopTween.getValue());

		m.drawTexture(a.fridgeR, 80 + 160 * fridgeShopTween.getValue(), 420 - 40 * fridgeShopTween.getValue(),
				fridgeShopTween.getValue(), 0);
		// Flushes before enabling the scissor so earlier sprites are not clipped, and again before
		// disabling it so the grid is.
		b.flush();
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		// Scales the virtual fridge window into screen pixels with Tools.Sx and Sy.
		Gdx.gl.glScissor((int) (fridgeWindowBounds.x * Tools.Sx), (int) (fridgeWindowBounds.y * Tools.Sy),
				(int) (fridgeWindowBounds.width * Tools.Sx), (int) (fridgeWindowBounds.height * Tools.Sy));
		// Shelves slide from -310 to 0 while the food slides from 310 to 0, so both meet at tween
		// value 1.
		float shelfOffset = -310 + shelfTween.getValue() * 310;
		float foodOffset = 310 - shelfTween.getValue() * 310;

		a.font.getData().setScale(.3f);
		a.font.setColor(Color.WHITE);
		for (int i = 0; i < a.fridgeFoodR.length; i++) {
			if (i % 3 == 0)
				m.drawTexture(a.fridgeShelfR, 240 + shelfOffset, 465 - MathUtils.floor(i / 3f) * 95 + menuPos);
			b.draw(a.fridgeFoodR[i],
					i % 3 * 105 + 135 - a.w(a.fridgeFoodR[i]) / 2f + foodOffset,
					465 - MathUtils.floor(i / 3f) * 95 + menuPos);
			m.drawTexture(a.fridgePriceR, i % 3 * 105 + 135 + 4 + shelfOffset,
					448 - MathUtils.floor(i / 3f) * 95 + menuPos);
			a.font.draw(b, Integer.toString(Prices.FOOD[i]), foodOffset + i % 3 * 105 + 135 - 99,
					454.5f - MathUtils.floor(i / 3f) * 95 + menuPos, 200, Align.center, false);
			a.font.getData().setScale(.35f);

		}
		for (Ghost item : ghosts) {
			item.draw(foodOffset, 0);
		}
		// Counts come only from FRIDGE-category entries (see getFoodQuantity).
		for (int i = 0; i < a.fridgeFoodR.length; i++) {
			int quantity = getFoodQuantity(i);
			if (quantity > 0)
				a.font.draw(b, Integer.toString(quantity), shelfOffset + i % 3 * 105 + 157 - 99,
						484 - MathUtils.floor(i / 3f) * 95 + menuPos, 200, Align.center, false);

		}
		b.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
	}

	public void drawInFront(float offset) {
		g.mainRoom.gift.draw(MainRoom.KITCHEN, offset);
		drawFood(offset);
	}

	public void fixFoodOrigin() {
		dragableFood.forcePosition(240, foodCircle.y);
	}

	private void setInputAdapter() {
		Gdx.input.setInputProcessor(detector);
	}

	private void setupFridge() {
		toggleShelves();
	}

	/**
	 * Closing slides the shelves out, detaches input and fades the shop after a 0.5 s delay, so
	 * the shelves leave first. Opening closes an opening menu, bumps the fridge and fades in with
	 * no delay. fridgeOpen flips only in the callback.
	 */
	private void toggleFridge() {
		float delay = 0;
		if (!fridgeTweening) {
			fridgeTweening = true;

			if (fridgeOpen) {
				toggleShelves();
				Gdx.input.setInputProcessor(null);
				g.playSound(a.fridgeCloseS);

			} else {
				g.playSound(a.fridgeOpenS);
				if (g.menu.openingMenu)
					g.menu.toggleMenu();
				g.startItemTween(fridgeTween, TweenEquations.easeOutCirc, 0.2f);
			}
			Tween.to(fridgeShopTween, 0, 0.5f).target(fridgeOpen ? 0 : 1f).delay(fridgeOpen ? 0.5f : delay)
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							fridgeTweening = false;
							fridgeOpen = !fridgeOpen;
							if (fridgeOpen) {
								setupFridge();
							} else {
								g.mainRoom.setInputProcessor();
							}
						}
					}).ease(TweenEquations.easeOutCubic).start(m.tweenManager);
		}
	}

	/**
	 * The direction comes from shelvesInPlace: out takes 0.5 s with easeInCubic, in takes 0.6 s
	 * with easeOutBack. The flag flips on completion and keeps its old value during the tween.
	 */
	private void toggleShelves() {

		Tween.to(shelfTween, 0, shelvesInPlace ? 0.5f : 0.6f)
				.ease(shelvesInPlace ? TweenEquations.easeInCubic : TweenEquations.easeOutBack)
				.target(shelvesInPlace ? 0 : 1).setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						shelvesInPlace = !shelvesInPlace;
						if (shelvesInPlace)
							setInputAdapter();
					}
				}).start(m.tweenManager);
	}

	public boolean fridgeActive() {
		return fridgeShopTween.getValue() > 0;
	}

	public int getFoodQuantity(int index) {
		for (Food food : food) {
			if (food.index == index && food.category == FRIDGE) {
				return food.quantity;
			}
		}
		return 0;
	}

	/**
	 * Reads the layout saveData writes and appends to the list without clearing it. A missing
	 * "foodSize" reads as 0, and a malformed entry throws NumberFormatException. The Food
	 * constructor clamps category and index to the texture tables.
	 */
	public void loadData() {
		for (int i = 0; i < prefs.getInteger("foodSize"); i++) {
			String[] str = prefs.getString("food" + i).split(",");
			int index = Integer.parseInt(str[0]);
			int category = Integer.parseInt(str[1]);
			int quantity = Integer.parseInt(str[2]);
			food.add(new Food(index, category, quantity));
		}
	}

	/**
	 * Mic animations follow the recorder state; finishing and failing both restore the default
	 * music volume.
	 */
	VoiceListener voiceListener = new VoiceListener() {
		@Override
		public void startRecording() {
			mic.setAnimation("rec", true);
		}

		@Override
		public void startPlayback() {
			mic.setAnimation("play", true);
			g.moy.setAnimation("talking", false);
		}

		@Override
		public void finished() {
			m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
			mic.setAnimation("idle", true);
			g.moy.setIdle();
		}

		@Override
		public void failedToRecord() {
			// After a failed recording it asks for microphone permission; onMicPermissionGranted
			// then starts recording again.
			communicator.requestPermissionMicrophone();
			g.moy.setIdle();
			mic.setAnimation("idle", true);
			m.MUSIC_VOLUME = Main.DEFAULT_MUSIC_VOLUME;
		}
	};
	/**
	 * A drop over the mouth with hunger below 1 eats one unit, unless a chew is already playing.
	 * chewDuration is taken from the mood-specific chew animation. Eating the last unit removes
	 * the entry, and setFood picks another.
	 */
	DragableListener dragFoodListener = new DragableListener() {
		@Override
		public void releasedObject(float releaseX, float releaseY) {
			if (mouthCircle.contains(x, y)) {
				if (g.stats.stat[Stats.HUNGER] < 1) {
					if (!g.moy.isAnimationActive("food_chew")) {
						currentFood.quantity--;
						chewDuration = g.moy.spine.getAnimationDuration(Moy.moodPrepend[g.moy.mood] + "_food_chew");
						g.moy.setAnimation("food_chew", false);
						g.moy.queueIdle();
						g.playSound(a.eatS, 1f);
						g.unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
						dragableFood.reset();

						if (currentFood.quantity <= 0) {
							// Matches by identity, so the entry removed is the selected object
							// itself.
							food.removeValue(currentFood, true);
							currentFood = null;
							setFood(false, false);
						}
					}
				} else {
					g.moy.setAnimation("food_refuse", false);
					g.moy.queueIdle();
				}
			} else {
				if (!g.moy.isAnimationActive("food_chew"))
					g.moy.setIdle();
			}
		}
	};

	/**
	 * Writes "foodSize" and then keys food0 to food(size-1). Older keys past size stay in prefs,
	 * but loadData reads only foodSize entries.
	 */
	public void saveData() {
		prefs.putInteger("foodSize", food.size);
		for (int i = 0; i < food.size; i++) {
			Food item = food.get(i);
			prefs.putString("food" + i,
					Integer.toString(item.index) + "," + Integer.toString(item.category) + ","
							+ Integer.toString(item.quantity));
		}
	}

	/**
	 * Steps with wrap-around: with size 3, index 2 stepping up becomes 0, and index 0 stepping
	 * down becomes 2. Called with newFood false, it only re-wraps the index, so after a removal
	 * index 2 in a list of size 2 becomes 0.
	 */
	public void setFood(boolean newFood, boolean up) {
		if (currentFood == null || newFood) {
			if (food.size > 0) {
				if (newFood) {
					currentFoodIndex += up ? 1 : -1;
				}
				if (currentFoodIndex < 0) {
					currentFoodIndex = food.size - 1;
				} else if (currentFoodIndex >= food.size) {
					currentFoodIndex = 0;
				}
				currentFood = food.get(currentFoodIndex);
			}
		}
	}

	void tap() {
		if (!fridgeOpen) {
			// The fridge opens only when the touch is not also inside Moy's bounds.
			if (openFridgeBounds.contains(x, y) && !Moy.BOUNDS.contains(x, y)) {
				toggleFridge();
			} else {
				if (g.menu.open())
					return;
				if (micBounds.contains(x, y)) {
					voiceRecorder.start();
				} else if (g.mainRoom.gift.bounds.contains(x, y)) {
					g.mainRoom.gift.onTap(MainRoom.KITCHEN);
				} else if (windowBounds.contains(x, y) && windowTween.getValue() == 0) {
					g.startItemTween(windowTween, TweenEquations.easeNone, 0.7f);
					g.playSound(a.knockOnGlassS);
				}
			}
		}
	}

	GestureDetector detector;
	float flingVel, menuPos;
	Array<Ghost> ghosts = new Array<Ghost>();
	/**
	 * The callbacks read Kitchen.this.x and y, copied from m in update, rather than their own
	 * parameters. They always return false.
	 */
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		@Override
		public boolean tap(float x, float y, int count, int button) {
			if (canSwipeFridge()) {
				// map the touch to a slot in the 3-column fridge grid
				int index = MathUtils.floor((Kitchen.this.x - 93) / 98.3f)
						+ MathUtils.floor((800 - Kitchen.this.y - 272 + menuPos) / 95f) * 3;
				if (index >= 0 && index < a.fridgeFoodR.length)
					buyFood(index);
			}
			return false;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			if (canSwipeFridge())
				flingVel = (velocityY / 35f) / Tools.Sy;
			return false;
		}

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			if (canSwipeFridge()) {
				flingVel = 0;
			}
			return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			if (canSwipeFridge()) {
				menuPos -= deltaY / Tools.Sy;
			}
			return false;
		}

	};
	/**
	 * Serves as both the scissor clip area and the region where shop gestures count.
	 */
	Rectangle fridgeWindowBounds = new Rectangle(93, 216, 295, 324);
	Circle mouthCircle = new Circle(240, 256, 40);

	/**
	 * Order matters: input state must be copied before the swipe and food updates read x and y.
	 * The back key is throttled by setting g.backInputT to 0.5.
	 */
	public void update(float delta) {
		this.delta = delta;

		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;
		voiceRecorder.update(delta);
		updateSwipe();
		updateFood();
		updateGhost();

		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			if (fridgeOpen && shelvesInPlace) {
				toggleFridge();
			}
		}
		if (justTouched && fridgeOpen && closeFridgeBounds.contains(x, y) && shelvesInPlace) {
			toggleFridge();
		}
	}

	private void updateFood() {
		if (currentFood == null && food.size > 0)
			setFood(false, true);
		// Hunger rises for as long as the chew lasts, not once per meal.
		if (chewDuration > 0) {
			chewDuration -= delta;
			g.stats.modifyStat(Stats.HUNGER, 0.003f);
		}
		dragableFood.update(delta, x, y, isTouched);
		// Touching the plate starts a drag and plays the open-mouth animation, unless Moy is
		// already chewing.
		if (justTouched) {
			if (foodCircle.contains(x, y) && currentFood != null) {
				dragableFood.startDraging();
				if(!g.moy.isAnimationActive("food_chew")) {
					g.moy.setAnimation("food_open", false);
					g.moy.queueAnimation("food_idle", true);
				}

			} else if (food.size > 1) {
				if (prevFoodCircle.contains(x, y)) {
					g.playSound(a.menuButton1S);
					setFood(true, false);

				} else if (nextFoodCircle.contains(x, y)) {
					g.playSound(a.menuButton1S);
					setFood(true, true);
				}

			}
		}

	}

	private void updateGhost() {
		// Iterates backwards so removeIndex does not skip the next ghost.
		for (int i = ghosts.size - 1; i >= 0; i--) {
			Ghost item = ghosts.get(i);
			item.update(delta);
			if (item.alpha <= 0)
				ghosts.removeIndex(i);
		}
	}

	/**
	 * Momentum moves the menu only above 3.5 in magnitude, but it decays by 0.93 every frame.
	 * menuPos is clamped to the range 0 to floor((n-9)/3)*95, which is 190 for 15 items. With nine
	 * or fewer items the upper bound is 0 or less, and the zero clamp wins.
	 */
	void updateSwipe() {
		if (flingVel > 3.5f || flingVel < -3.5f) {
			menuPos -= flingVel;
		}
		flingVel *= 0.93f;
		if (menuPos > MathUtils.floor((a.fridgeFoodR.length - 9) / 3f) * 95) {
			menuPos = MathUtils.floor((a.fridgeFoodR.length - 9) / 3f) * 95;
			flingVel = 0;
		}
		if (menuPos < 0) {

			menuPos = 0;
			flingVel = 0;
		}
	}

	class Food {
		int index, category, quantity;

		Food(int index, int category, int quantity) {
			// Clamps category, then clamps index against that category's row, so bad saved values
			// map to the nearest valid texture.
			this.category = MathUtils.clamp(category, 0, a.foodR.length - 1);
			this.index = MathUtils.clamp(index, 0, a.foodR[this.category].length - 1);
			this.quantity = quantity;
		}

	}

	public void onMicPermissionGranted() {
		voiceRecorder.start();

	}

}
