/*
 * Runs a cooking mini-game: tapping one of eight priced shelf slots spawns an ingredient that
 * follows the drag, and dropping it in the basket adds its price to the cost and matches it
 * against every recipe, hiding recipes that cannot take it. When a recipe is complete and the
 * coins cover the cost, the buy button takes the coins and tweens the shelf and basket off to the
 * left while the machine slides in. The ingredients then move to the machine, fade out and are
 * removed. Tapping the machine plays its Spine animation and adds the pastry to the kitchen, and
 * the animation's events show a rising pastry sprite and play a sound. The restart button runs a
 * transition whose end calls reset. After load, update only polls the asset manager until it
 * finishes, and that step creates the regions, sounds and machine that drawing and touch handling
 * use.
 */
package com.briladex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.DragableListener;
import com.briladex.interfaces.SpineListener;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.DragableObject;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;
import com.briladex.utils.Tweenable;

public class Cooking extends AppHandler {
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final boolean PORTRAIT = true;

	protected static final String folder = "cooking";

	TextureRegion backgroundR, buyR, wallR, basketR, basketBkR, priceR, resetR, registerR;
	TextureRegion[] ingredientR = new TextureRegion[8];

	/**
	 * Indexes into ingredientR, PRICES, ingredientBound and the shelf grid, where index 0 to 3 is
	 * the top row and 4 to 7 the row below.
	 */
	static final int MILK = 0, EGG = 1, BREAD = 2, CHOCOLATE = 3, BUTTER = 4, FLOUR = 5, SUGAR = 6, COLOR = 7;
	/**
	 * Price per ingredient, indexed by the constants above, so a COLOR drop adds 20 to cost.
	 */
	static final int[] PRICES = { 10, 15, 20, 20, 15, 10, 10, 20 };
	/**
	 * leftRecipe and rightRecipe are indexes into recipes for the two open pages of the recipe
	 * book, and possibleRecipes counts recipes still visible.
	 */
	int rightRecipe = 1, leftRecipe, cost, possibleRecipes;
	boolean isTouched, justTouched, startedMachine, machineReady, completedRecipe;
	/**
	 * Pastry index of the sprite rising out of the machine, or -1 while none is shown.
	 */
	int visualPastry = -1;
	/**
	 * Drop zone of the basket; only a release inside it counts the ingredient as bought.
	 */
	Rectangle basketRect = new Rectangle(13, 201, 257, 152);
	Recipe recipeComplete;

	float x, y, delta;

	public static final int PASTRIES = 10;
	static final float VISUAL_PASTRY_ORIG_Y = 490;
	float visualPastryY = VISUAL_PASTRY_ORIG_Y;
	float buttonDeg;

	/**
	 * Tap areas in screen coordinates; buy and reset match the buttons drawn by draw before the
	 * machine slides in.
	 */
	Circle exitCirc = new Circle(450, 670, 30), buyCirc = new Circle(418, 250, 35), resetCirc = new Circle(339, 250, 35);

	Sound cooking_completeS, cooking_grindS, cooking_placeS;

	Rectangle[] ingredientBound = new Rectangle[8];
	/**
	 * Live ingredient sprites; an entry is removed once its alpha reaches zero.
	 */
	Array<Ingredient> ingredients = new Array<Ingredient>();
	Circle nextCirc = new Circle(460, 152, 30), prevCirc = new Circle(20, 150, 30),
			startMachineCirc = new Circle(116, 545, 45), restartCirc = new Circle(298, 359, 50);
	float restartAlpha;

	Array<Recipe> recipes = new Array<Recipe>();
	/**
	 * The machine skeleton's "spawn" event starts the rising pastry sprite for the completed
	 * recipe, and "finish_start" plays the completion sound.
	 */
	SpineListener spineListener = new SpineListener() {
		public void onEvent(String event) {
			if (event.equals("spawn")) {
				visualPastry = recipeComplete.pastry;
				g.unlockAchievement("YOUR_ACHIEVEMENT_ID");
			} else if (event.equals("finish_start")) {
				g.playSound(cooking_completeS, 1);
			}
		}
	};
	/**
	 * Runs when the buy tween completes, so the ingredients head to the machine input at (300,
	 * 359) only after the machine has slid into view.
	 */
	TweenCallback machineCallback = new TweenCallback() {
		public void onEvent(int type, BaseTween<?> source) {
			for (int i = 0; i < ingredients.size; i++) {
				ingredients.get(i).dragable.setReturnSpeed(300);
				ingredients.get(i).dragable.setOrig(300, 359);
			}
			// Setting machineReady lets each ingredient fade once it reaches the machine, and it
			// also hides the shelf and basket in draw.
			machineReady = true;
		}
	};

	AssetManager manager = new AssetManager();

	Transition transition;
	SpineObject machine, hand;
	Tweenable machineTween;

	SkeletonData machineD;

	public Cooking(Game game) {
		super(game);
		// Lets AppHandler know the screen runs in portrait.
		landscape = !PORTRAIT;

		// Fills the eight shelf hit boxes with index = outer * 4 + inner: for example index 5
		// (outer 1, inner 1) gets x = 125 and y = 398, the second slot of the lower row.
		int count = 0;
		for (int col = 0; col < 2; ++col) {
			for (int row = 0; row < 4; ++row) {
				ingredientBound[count] = new Rectangle(5 + row * 120, 523 - col * 125, 110, 120);
				count++;
			}
		}

		transition = new Transition(game);
		// Reset runs when the transition finishes rather than when it starts, so the scene changes
		// while the transition is drawn over it.
		transition.setListener(new TransitionListener() {
			public void transitionDone(int state) {
				reset();
			}
		});

		// Pointing hand placed next to startMachineCirc, drawn only while the loaded machine waits
		// to be started.
		hand = new SpineObject(game, a.tutorialD);
		hand.setAnimation("push", true);
		hand.setSize(.6f);
		hand.setPosition(138, 549);

		machineTween = new Tweenable();
		debug = new ShapeRenderer();

		// Each recipe gives a pastry index, then its three or four ingredients; a repeated
		// ingredient, as in COLOR, SUGAR, SUGAR, needs two drops.
		recipes.add(new Recipe(6, MILK, BUTTER, EGG));
		recipes.add(new Recipe(0, CHOCOLATE, FLOUR, SUGAR));
		recipes.add(new Recipe(4, CHOCOLATE, MILK, SUGAR));
		recipes.add(new Recipe(8, CHOCOLATE, BUTTER, EGG, BREAD));
		recipes.add(new Recipe(2, FLOUR, BUTTER, SUGAR));
		recipes.add(new Recipe(3, COLOR, BUTTER, SUGAR));
		recipes.add(new Recipe(1, COLOR, MILK, BUTTER));
		recipes.add(new Recipe(5, COLOR, MILK, EGG));
		recipes.add(new Recipe(7, COLOR, SUGAR, SUGAR));
		recipes.add(new Recipe(9, COLOR, BREAD, BUTTER, MILK));
	}

	class Ingredient {
		float alpha = 1;
		boolean inBasket;
		int ingredient;
		DragableObject dragable;

		/**
		 * Spawned at the touch point and already dragging, with its origin at the centre of its
		 * shelf slot, so a release outside the basket sends it back to the shelf.
		 */
		Ingredient(float x, float y, int which) {
			ingredient = which;
			dragable = new DragableObject(g, x, y);

			int col = which % 4;
			int row = MathUtils.floor(which / 4);

			// Example: for EGG (1), col = 1 and row = 0, so the origin x is 177, in the same slot
			// as ingredientBound[1].
			dragable.setOrig(57 + col * 120, 565 - row * 125 + a.h(ingredientR[which]) / 2);
			dragable.startDraging();

			dragable.setListener(listener);
		}

		void draw() {
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			dragable.draw(ingredientR[ingredient], 1, 0);
			b.setColor(Color.WHITE);
		}

		/**
		 * Until the purchase, an item in the basket stays in it, while an item back on the shelf
		 * fades at 2 per second, about half a second, and is then removed by update.
		 */
		void update() {
			dragable.update(delta, x, y, isTouched);
			if (!completedRecipe) {
				if (inBasket) {
					// On the first update after a drop, the resting height becomes 336 and the
					// current x is kept as the basket spot.
					if (dragable.getOrigY() != 336) {
						dragable.setOrig(dragable.getX(), 336);
					}
					// Clamps the resting x so the sprite stays between 30 and 253: an item 80 wide
					// dropped at x = 20 rests at x = 70.
					float width = a.w(ingredientR[ingredient]);
					if (dragable.getOrigX() - width / 2 < 30) {
						dragable.setOrig(width / 2 + 30, dragable.getOrigY());
					}
					if (dragable.getOrigX() + width / 2 > 253) {
						dragable.setOrig(253 - width / 2, dragable.getOrigY());
					}
				} else if (dragable.atOrigin() && !dragable.draging()) {
					alpha -= delta * 2;
				}
			} else {
				// After the purchase, items fade only once the machine is ready and they sit at
				// the machine input that machineCallback set.
				if (machineReady && dragable.atOrigin() && !dragable.draging()) {
					alpha -= delta * 2;
				}
			}
		}

		DragableListener listener = new DragableListener() {
			public void releasedObject(float x, float y) {
				// A release outside the basket does nothing here, and the dragable returns the
				// item to its shelf origin.
				if (basketRect.contains(x, y)) {
					// The slower return speed lets the item settle into its clamped basket spot
					// set in update.
					dragable.setReturnSpeed(120);
					inBasket = true;
					g.playSound(cooking_placeS, 1);
					cost += PRICES[ingredient];
					updateRecipes(ingredient);
					updateRecipeBook();
					getRecipeStatus();
				}
			}
		};
	};

	class Recipe {
		int pastry;
		int[] recipeIngredients;
		boolean[] gotIngredient;
		boolean visible, complete;

		/**
		 * Recipes start visible, with no ingredient slot filled.
		 */
		Recipe(int pastry, int... ingredients) {
			this.pastry = pastry;
			this.recipeIngredients = ingredients;
			visible = true;
			gotIngredient = new boolean[ingredients.length];
		}

		/**
		 * Fills the first unfilled slot that matches, so a duplicate drop fills a second copy if
		 * the recipe has one. When no slot takes the drop, the recipe is hidden for good until
		 * reset.
		 */
		void addedIngredient(int ingredient) {
			boolean notContained = true;
			for (int i = 0; i < recipeIngredients.length; i++) {
				int ingredientCheck = recipeIngredients[i];
				if (ingredientCheck == ingredient && !gotIngredient[i]) {
					gotIngredient[i] = true;
					notContained = false;
					break;
				}
			}
			int count = 0;
			for (int i = 0; i < gotIngredient.length; i++) {
				if (gotIngredient[i]) {
					count++;
				}
			}
			// Complete needs every slot filled and the number of live ingredient sprites equal to
			// the slot count, so extra items in play keep a full recipe from counting.
			if (count == gotIngredient.length && ingredients.size == gotIngredient.length) {
				complete = true;
			} else {
				complete = false;
			}

			if (notContained) {
				visible = false;
			}
		}

		/**
		 * Draws the pastry on the left or right page, 240 pixels apart, above a 2x2 grid of its
		 * ingredients with a check mark on each filled slot. A recipe that is hidden is skipped,
		 * and so is one that lost to another completed recipe.
		 */
		void draw(boolean right) {
			if (!visible || (completedRecipe && recipeComplete != this)) {
				return;
			}
			float add = 0;
			if (right) {
				add = 240;
			}
			m.drawTexture(a.pastryR[pastry], 120 + add, 144, .9f, 0);
			int count = 0;
			// The labelled break stops at the third cell for three-ingredient recipes, so
			// recipeIngredients is never read past its end.
			rowLoop: for (int row = 0; row < 2; row++) {
				for (int col = 0; col < 2; col++) {
					m.drawTexture(ingredientR[recipeIngredients[count]], 70 + col * 100 + add, 82 - row * 55, false,
							false, .6f, 0);
					if (gotIngredient[count]) {
						m.drawTexture(a.settingsOnR, 85 + col * 100 + add, 70 - row * 55, false, false, .7f, 0);
					}
					count++;
					if (count >= recipeIngredients.length)
						break rowLoop;
				}
			}
		}

		public void reset() {
			visible = true;
			complete = false;
			for (int i = 0; i < recipeIngredients.length; i++) {
				gotIngredient[i] = false;
			}
		}
	}

	/**
	 * Turns the book a page in either direction with wraparound. Each side steps at most size - 1
	 * more times past indexes that are hidden or clash with the other page (and, for the right
	 * page, with the old left index), so the loops end even when too few recipes are visible.
	 */
	private void changeRecipes(boolean r) {
		int orig = leftRecipe;
		incrementLeftRecipe(r ? 1 : -1);
		for (int i = recipes.size - 1; i > 0
				&& (leftRecipe == rightRecipe || !recipes.get(leftRecipe).visible); i--) {
			incrementLeftRecipe(r ? 1 : -1);
		}
		incrementRightRecipe(r ? 1 : -1);
		for (int i = recipes.size - 1; i > 0 && (leftRecipe == rightRecipe
				|| rightRecipe == orig || !recipes.get(rightRecipe).visible); i--) {
			incrementRightRecipe(r ? 1 : -1);
		}
	}

	@Override
	public void dispose() {
		manager.clear();
		cooking_completeS.dispose();
		cooking_grindS.dispose();
		cooking_placeS.dispose();
	}

	ShapeRenderer debug;

	/**
	 * Draws the eight shelf items with their price tags and prices, in the same grid as
	 * ingredientBound, shifted by the machine tween's offset.
	 */
	private void drawIngredients(float xOffset, float yOffset) {
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(.5f);
		int count = 0;
		for (int row = 0; row < 2; ++row) {
			for (int col = 0; col < 4; ++col) {
				b.draw(ingredientR[count], 57 + col * 120 - a.w(ingredientR[count]) / 2 + xOffset,
						595 - row * 125 + yOffset);
				b.draw(priceR, 8 + col * 120 + xOffset, 545 - row * 125 + yOffset);
				a.font.draw(b, Integer.toString(PRICES[count]), 0 + col * 120 + xOffset, 580 - row * 125 + yOffset, 120, Align.center, false);
				count++;
			}
		}
	}

	/**
	 * Fills each shelf hit box with translucent red to check its position against the drawn items.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		for (int c = 0; c < 8; c++) {
			debug.rect(ingredientBound[c].x, ingredientBound[c].y, ingredientBound[c].width, ingredientBound[c].height);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	@Override
	public void draw() {

		b.begin();

		// The wall is drawn without blending because it is opaque, and blending must be on again
		// before the layers drawn over it.
		b.disableBlending();
		b.draw(wallR, 0, 380);
		b.enableBlending();

		b.draw(backgroundR, 0, 0);

		recipes.get(leftRecipe).draw(false);
		recipes.get(rightRecipe).draw(true);

		// The page arrows show only when more than two recipes are visible; with two or fewer,
		// both fit on the open pages.
		if (possibleRecipes > 2) {
			m.drawTexture(a.arrowLeftR, prevCirc.x, prevCirc.y, .8f, 0);
			m.drawTexture(a.arrowRightR, nextCirc.x, nextCirc.y, .8f, 0);
		}

		// machineTween runs from 0 to WIDTH on purchase, so xOffset slides the shelf and basket
		// left off screen and moves the machine from x 720 to 240.
		float xOffset = -machineTween.getValue();
		if (visualPastry > -1) {
			visualPastryY += 50 * delta;
			// The pastry rises 50 units per second from 490 and keeps full alpha until 570, then
			// fades over 30 units: at y = 585 the alpha is 0.5, and at 600 the sprite is dropped.
			b.setColor(1, 1, 1, MathUtils.clamp((600 - visualPastryY) / 30, 0, 1));
			m.drawTexture(a.pastryR[visualPastry], 293, visualPastryY);
			b.setColor(Color.WHITE);
			if (visualPastryY >= 600) {
				visualPastry = -1;
			}
		}

		machine.setY(220);
		machine.setX(720 + xOffset);
		machine.render(delta);

		if (!machineReady) {
			float yOffset = -30;
			drawIngredients(xOffset, yOffset);
			b.draw(registerR, 280 + xOffset, 217 + yOffset);
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(.55f);
			a.font.draw(b, Integer.toString(cost), 280 + xOffset, 341, 200, Align.center, false);
			// The pulse phase advances 280 degrees per second, giving a scale between 0.90 and
			// 1.04, and getRecipeStatus sets it back to zero on each basket change.
			buttonDeg += 280 * delta;
			float buttonScale = .97f + .07f * MathUtils.sinDeg(buttonDeg);

			// The buy button is faded and still unless a recipe is complete and the coins cover
			// the cost, the same checks update makes before buying.
			if (recipeComplete == null || g.coins < cost) {
				b.setColor(1, 1, 1, .3f);
				m.drawTexture(buyR, 420 + xOffset, 277 + yOffset, false, false, 1, 0);
			} else {
				b.setColor(1, 1, 1, 1);
				m.drawTexture(buyR, 420 + xOffset, 277 + yOffset, false, false, buttonScale, 0);
			}
			b.setColor(Color.WHITE);
			// Reset pulses once no recipe can still be made.
			if (possibleRecipes == 0) {
				m.drawTexture(resetR, 340 + xOffset, 277 + yOffset, false, false, buttonScale, 0);
			} else {
				m.drawTexture(resetR, 340 + xOffset, 277 + yOffset, false, false, 1, 0);
			}

			// Drawing basket back, items in the basket, then basket front makes those items appear
			// inside the basket, while loose items are drawn on top of everything.
			b.draw(basketBkR, 5 + xOffset, 355 + yOffset);

			for (Ingredient ingredient : ingredients) {
				if (ingredient.inBasket) {
					ingredient.draw();
				}
			}

			b.draw(basketR, 0 + xOffset, 212 + yOffset);

			for (Ingredient ingredient : ingredients) {
				if (!ingredient.inBasket) {
					ingredient.draw();
				}
			}
		} else {
			// The hand hint shows only after every ingredient has faded into the machine and
			// before the machine is started.
			if (!startedMachine && machineReady && ingredients.size == 0) {
				if (!startedMachine) {
					hand.render(delta);
				}
			}
			for (Ingredient ingredient : ingredients) {
				ingredient.draw();
			}
		}

		g.drawCoins(-2, 168);
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2,
				exitCirc.y - a.h(a.button_exitR) / 2);

		// Restart fades in at 2 per second once the machine animation has ended and the pastry
		// sprite is gone, the same state in which update accepts the restart tap.
		if (startedMachine && !machine.active() && visualPastry == -1) {
			restartAlpha += 2 * delta;
			b.setColor(1, 1, 1, MathUtils.clamp(restartAlpha, 0, 1));
			m.drawTexture(a.button_restartR, restartCirc.x, restartCirc.y, false, false, 1.1f, 0);
			b.setColor(Color.WHITE);
		}
		b.end();

		transition.draw();
	}

	/**
	 * When more than one recipe is complete, the last one in list order becomes recipeComplete.
	 */
	void getRecipeStatus() {
		recipeComplete = null;
		possibleRecipes = 0;
		buttonDeg = 0;
		for (Recipe recipe : recipes) {
			if (recipe.visible) {
				possibleRecipes++;
			}
			if (recipe.complete) {
				recipeComplete = recipe;
			}
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		loadAssets();
		// Status is computed after queuing assets, and reset runs only when a finished session is
		// left over from an earlier visit, so the machine it uses already exists.
		getRecipeStatus();
		if (startedMachine) {
			reset();
		}
	}

	/**
	 * Clears the basket and book, slides the machine back out with no tween, idles its animation,
	 * and clears every purchase and machine flag, so the next touch starts a new round of
	 * shopping.
	 */
	protected void reset() {
		resetShopping();
		machineTween.setValue(0);
		visualPastryY = VISUAL_PASTRY_ORIG_Y;
		visualPastry = -1;
		machine.setAnimation("idle", true);
		restartAlpha = 0;
		startedMachine = false;
		completedRecipe = false;
		recipeComplete = null;
		machineReady = false;
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load(folder + "/items" + ".atlas", TextureAtlas.class);
		manager.load(folder + "/animation/skeleton" + ".atlas", TextureAtlas.class);
		// The wall texture is chosen from the main room's kitchen interior setting.
		manager.load("main_room/kitchen_wall/wall" + g.mainRoom.interior[0][0] + ".png", Texture.class);

		manager.load(folder + "/cooking_complete" + ".mp3", Sound.class);
		manager.load(folder + "/cooking_grind" + ".mp3", Sound.class);
		manager.load(folder + "/cooking_place" + ".mp3", Sound.class);
	}

	/**
	 * Polled each frame while loading: progress is reported, and only once manager.update reports
	 * that every asset is loaded are the regions, sounds and machine skeleton fetched, before
	 * loadingAssets turns off.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items" + ".atlas", TextureAtlas.class);

			// Uses a 480 by 420 region from the top-left of the wall texture.
			wallR = new TextureRegion(manager.get("main_room/kitchen_wall/wall" + g.mainRoom.interior[0][0] + ".png", Texture.class), 480, 420);
			basketR = atlas.findRegion("basket");
			basketBkR = atlas.findRegion("basketBk");
			buyR = atlas.findRegion("buy");
			priceR = atlas.findRegion("price");
			registerR = atlas.findRegion("register");
			resetR = atlas.findRegion("reset");
			backgroundR = atlas.findRegion("background");
			Tools.loadArray(atlas, ingredientR, "ingredient");

			TextureAtlas machineA = manager.get(folder + "/animation/skeleton" + ".atlas", TextureAtlas.class);

			machineD = a.createSkeletonData(machineA, folder + "/animation", 1);
			machine = new SpineObject(g, machineD);
			machine.setAnimation("idle", true);
			machine.setPosition(720, 150);
			machine.setListener(spineListener);

			cooking_completeS = manager.get(folder + "/cooking_complete" + ".mp3", Sound.class);
			cooking_grindS = manager.get(folder + "/cooking_grind" + ".mp3", Sound.class);
			cooking_placeS = manager.get(folder + "/cooking_place" + ".mp3", Sound.class);

			loadingAssets = false;
		}
	}

	void updateRecipes(int ingredient) {
		for (Recipe recipe : recipes) {
			recipe.addedIngredient(ingredient);
		}
	}

	private void resetShopping() {
		ingredients.clear();
		cost = 0;
		leftRecipe = 0;
		rightRecipe = 1;
		for (Recipe recipe : recipes) {
			recipe.reset();
		}
		getRecipeStatus();
	}

	private void incrementLeftRecipe(int inc) {
		leftRecipe += inc;
		if (leftRecipe >= recipes.size) {
			leftRecipe = 0;
		}
		if (leftRecipe < 0) {
			leftRecipe = recipes.size - 1;
		}
	}

	private void incrementRightRecipe(int inc) {
		rightRecipe += inc;
		if (rightRecipe >= recipes.size) {
			rightRecipe = 0;
		}
		if (rightRecipe < 0) {
			rightRecipe = recipes.size - 1;
		}
	}

	/**
	 * Replaces a hidden page with the highest-indexed visible recipe not shown on the other page;
	 * when no such recipe exists, the index stays on the hidden one and its draw call shows
	 * nothing.
	 */
	private void updateRecipeBook() {
		if (!recipes.get(leftRecipe).visible) {
			for (int i = 0; i < recipes.size; i++) {
				if (recipes.get(i).visible && i != rightRecipe) {
					leftRecipe = i;
				}
			}
		}
		if (!recipes.get(rightRecipe).visible) {
			for (int i = 0; i < recipes.size; i++) {
				if (recipes.get(i).visible && i != leftRecipe) {
					rightRecipe = i;
				}
			}
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;

		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// While assets load, the cached input is ignored and nothing else updates.
		if (loadingAssets) {
			updateAssets();
		} else {
			transition.update(delta);

			// Walks backwards so that removeIndex does not skip the next ingredient.
			for (int i = ingredients.size - 1; i >= 0; i--) {
				Ingredient ingredient = ingredients.get(i);
				ingredient.update();
				if (ingredient.alpha <= 0) {
					ingredients.removeIndex(i);
				}
			}

			// New ingredients spawn only before the purchase, with at most one per touch because
			// of the break.
			if (!completedRecipe) {
				for (int i = 0; i < 8; i++) {
					if (justTouched && ingredientBound[i].contains(x, y)) {
						ingredients.add(new Ingredient(x, y, i));
						break;
					}
				}
			}

			// backInputT debounces the back key for half a second.
			if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
				g.backInputT = .5f;
				leave();
			}

			if (justTouched) {
				if (exitCirc.contains(x, y)) {
					leave();
				}

				// After the purchase, the only tap handled is the one that starts the machine,
				// once every ingredient has faded and before the machine has started.
				if (machineReady || completedRecipe) {
					if (ingredients.size == 0 && startMachineCirc.contains(x, y) && !startedMachine) {
						startedMachine = true;
						g.playSound(cooking_grindS, 1);
						// The machine always starts with recipeComplete set, because the purchase
						// that sets completedRecipe requires it, and nothing clears it until
						// reset.
						g.mainRoom.kitchen.addFood(1, recipeComplete.pastry);
						g.mainRoom.kitchen.setFood(false, false);
						machine.setAnimation("active", false);
						machine.addAnimation("finish", false);
					}
				} else {
					if (resetCirc.contains(x, y)) {
						resetShopping();
					} else {
						// A purchase needs a complete recipe and enough coins; the tween slides
						// the machine in over 1.5 seconds, then machineCallback makes it ready.
						if (recipeComplete != null && buyCirc.contains(x, y) && g.coins >= cost) {
							g.coins -= cost;
							g.playSound(a.purchaseS);
							Tween.to(machineTween, 0, 1.5f).target(WIDTH).setCallback(machineCallback)
									.ease(TweenEquations.easeInOutQuart).start(m.tweenManager);
							completedRecipe = true;
							scatterIngredients();
						} else {
							if (nextCirc.contains(x, y)) {
								changeRecipes(true);
							} else if (prevCirc.contains(x, y)) {
								changeRecipes(false);
							}
						}
					}
				}

				if (startedMachine && !machine.active() && visualPastry == -1) {
					if (restartCirc.contains(x, y)) {
						transition.start(0);
					}
				}
			}
		}
	}

	/**
	 * Spreads the ingredients evenly across the screen width at height 570: with three items each
	 * column is 160 wide, so they go to x = 80, 240 and 400. A purchase requires at least three
	 * items, so size is never zero here.
	 */
	private void scatterIngredients() {
		int size = ingredients.size;
		float pThird = (float) WIDTH / size;
		for (int i = 0; i < size; i++) {
			ingredients.get(i).dragable.setReturnSpeed(350);
			ingredients.get(i).dragable.setOrig(pThird / 2 + i * pThird, 570);
		}
	}
}
