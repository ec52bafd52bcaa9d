/*
 * Runs a pet-merging minigame. Pets drop in from above the screen and wander, and dragging one
 * onto another of the same level removes the target and makes the dragged pet's smoke animation
 * raise its level on a "change" event. A GestureDetector adapter turns pans into drags, taps into
 * poops and flings into scrolling of a slide-up catalogue, while update copies touch state from
 * g.m each frame. Pet levels and positions persist in prefs under savePrep-prefixed keys. loadData
 * runs in the constructor, but load must run before update or draw because pets get their sizes
 * and spines there.
 */
package com.briladex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.DragableListener;
import com.briladex.interfaces.SpineListener;
import com.briladex.pet7.Game;
import com.briladex.utils.DragableObject;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;

import java.util.Comparator;

public class PetEvolution extends AppHandler {
	/**
	 * Sizes petR, so the highest level is 10, and checkForEvolution refuses merges at that level.
	 */
	public static final int EVOLUTIONS_MADE = 11;
	/**
	 * Target value of the promptTutorial tween: at 0 the tutorial sits at y -400, off screen, and
	 * at 800 it sits centred at y 400, with the dim overlay at alpha 0.7 times value/800.
	 */
	static final float TUTORIAL_DST = 800;

	TextureAtlas atlas;
	TextureRegion backgroundR, menuR, petR[] = new TextureRegion[EVOLUTIONS_MADE], petopediaR, poopR, questionMarkR, separatorR, button_tutorialR;
	SpineObject tutorial, evolution;
	TextureAtlas tutorialA, smokeA, evolutionA;
	SkeletonData tutorialD, smokeD, evolutionD;
	/**
	 * menuPos is the catalogue's horizontal scroll offset, kept between -(petR.length - 4) * 120
	 * and 0 by updateSwipe; flingVel is added to it per frame and decays there.
	 */
	float delta, flingVel, sortT, spawnCD, yOffset = 0, menuPos;
	int evolutionsUnlocked, petToPurchase;
	/**
	 * Hit areas in the 480 by 800 layout used by draw.
	 */
	Circle tutorialCirc = new Circle(352, 634, 40), exitCirc = new Circle(432, 634, 40), petopediaCirc = new Circle(48, 634, 40), closePetopedia = new Circle(443, 185, 35), closeTutorial = new Circle(392, 562, 45),
			promptDeclineCirc = new Circle(367, 484, 45), promptCoinsCirc = new Circle(313, 244, 50), promptDiamondsCirc = new Circle(167, 244, 50);
	boolean justTouched, isTouched, shownInstructions;
	String savePrep = "landEvolution";
	public Array<Pet> pets = new Array<Pet>();
	Array<Poop> poops = new Array<Poop>();
	Pet petBeingDragged;
	/**
	 * Every callback ignores its own coordinates and uses the outer x and y copied from g.m in
	 * update, and each returns false.
	 */
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		public boolean fling(float velocityX, float velocityY, int button) {
			if (petopediaActive())
				flingVel = velocityX / 35f / Tools.Sx;
			return false;
		}

		public boolean pan(float x, float fakeY, float deltaX, float fakeDeltaY) {
			if (outsidePetopedia() && !promptTutorial()) {
				// Starts a drag on the first landed pet in list order under the touch, and only
				// when no pet is already being dragged.
				for (Pet pet : pets)
					if (pet.bounds.contains(PetEvolution.this.x, PetEvolution.this.y) && petBeingDragged == null && !pet.falling) {
						pet.dragable.startDraging();
						petBeingDragged = pet;
						break;
					}
			}
			if (petopediaActive())
				menuPos += deltaX / Tools.Sx;
			return false;
		}

		public boolean tap(float x, float fakeY, int count, int button) {
			if (outsidePetopedia() && !promptTutorial()) {
				for (Pet pet : pets) {
					if (pet.bounds.contains(PetEvolution.this.x, PetEvolution.this.y) && !pet.falling) {
						pet.poop();
						break;
					}
				}
			}
			return false;
		}

		public boolean touchDown(float x, float fakeY, int pointer, int button) {
			// A new touch on the open catalogue stops any fling in progress.
			if (petopediaActive())
				flingVel = 0;
			return false;
		}
	};
	GestureDetector detector = new GestureDetector(adapter);
	float x, y;
	Tweenable petopediaTween = new Tweenable(), promptTween = new Tweenable(), promptTutorial = new Tweenable();
	Sort sorter = new Sort();

	public PetEvolution(Game game) {
		super(game);
		loadData();
	}

	/**
	 * A short-lived sprite that drifts out from where a pet was tapped, pulses and fades.
	 */
	class Poop {
		float origX, origY, posX, posY, poopDst, deg, scale, alpha, poopAngle;

		Poop(float x, float y) {
			origX = x;
			posX = x;
			origY = y;
			posY = y;
			// alpha drops by 1 per second but draw clamps it to 1, so the sprite stays opaque for
			// about 3 seconds and fades over the last one, after which update removes it.
			alpha = 4;
			poopDst = MathUtils.random(30, 55);
			poopAngle = MathUtils.random(45, 135);
		}

		void draw() {
			float fixedAlpha = MathUtils.clamp(alpha, 0, 1);
			b.setColor(1, 1, 1, fixedAlpha);
			m.drawTexture(poopR, posX, posY, false, false, scale, 0);
			b.setColor(1, 1, 1, 1);
		}

		void update() {
			alpha -= delta;
			deg += 150 * delta;
			// Pulses between 0.8 and 1.0 at 150 degrees per second.
			scale = .9f + (MathUtils.sinDeg(deg) * .1f);
			// Moves at 120 units per second along an angle of 45 to 135 degrees (upward) until it
			// is 30 to 55 units from where it started.
			if (Tools.dst(posX, posY, origX, origY) < poopDst) {
				posX += 120 * delta * MathUtils.cosDeg(poopAngle);
				posY += 120 * delta * MathUtils.sinDeg(poopAngle);
			}
		}
	}

	class Pet {
		static final float GRAVITY = 15f;
		Circle bounds;
		DragableObject dragable;
		boolean falling, inActive;
		float angle, angleT, dropY, height, minX, minY, maxX, maxY, touchedT, velocityY, width;
		SpineObject spine;
		int level;
		Tweenable scale;
		/**
		 * Releasing clears the drag slot first, then tests for a merge at the release point.
		 */
		DragableListener listener = new DragableListener() {

			@Override
			public void releasedObject(float x, float y) {
				petBeingDragged = null;
				checkForEvolution(x, y);
			}
		};

		/**
		 * Spawned pets get their size before placement so the random x and landing y use real
		 * limits. Restored pets get zero limits here and are repositioned by setSavedValues.
		 */
		Pet(boolean spawning) {
			bounds = new Circle();
			if (spawning) {
				setSize();
				setSpine(true);
			}
			bounds.x = MathUtils.random(minX, maxX);
			// Starts above the 800-high layout and falls to dropY in update.
			bounds.y = 900;
			scale = new Tweenable();
			falling = true;
			dropY = MathUtils.random(minY, maxY);
			dragable = new DragableObject(g, bounds.x, bounds.y);
			dragable.setListener(listener);
		}

		private void move() {
			// The squash tween swings scale from about 0 to about 1, so the pet only moves while
			// scale is below 0.8: at scale 0.3 it moves 0.5 times 60, which is 30 units per
			// second.
			float speedModifier = 0.8f - scale.getValue();
			if (speedModifier < 0)
				speedModifier = 0;
			bounds.x += 60 * delta * speedModifier * MathUtils.cosDeg(angle);
			bounds.y += 60 * delta * speedModifier * MathUtils.sinDeg(angle);
			bounds.x = MathUtils.clamp(bounds.x, minX, maxX);
			bounds.y = MathUtils.clamp(bounds.y, minY, maxY);
			angleT -= delta;
			// Picks a new heading every 5 to 12 seconds.
			if (angleT < 0) {
				angleT = MathUtils.random(5f, 12f);
				angle = MathUtils.random(360);
			}
		}

		private void poop() {
			poops.add(new Poop(bounds.x, bounds.y));
			g.playSound(a.evolve_fartS, 1.0f);
		}

		void checkForEvolution(float x, float y) {
			for (Pet pet : pets) {
				// A merge needs another landed pet under the release point at the same level,
				// below the top level. The other pet is flagged for removal in the next update,
				// and this pet's level rises later, when the levelUp animation fires "change".
				if (pet != this && pet.bounds.contains(x, y) && pet.level == level && !pet.falling && level < petR.length - 1) {
					spine.clearAnimations();
					spine.setPosition(bounds.x, bounds.y);
					spine.setAnimation("levelUp", false);
					g.playSound(a.evolveS, 1);
					pet.inActive = true;
					break;
				}
			}
		}

		void draw() {
			// Scales from the bottom centre with x at 0.8 + 0.2(1 - s) and y at 0.4 + 0.4s: s = 1
			// gives 0.8 by 0.8, and s = 0 gives 1.0 by 0.4, a squash.
			b.draw(petR[level], bounds.x - width / 2f, bounds.y - height / 2f, width / 2, 0, width, height, .8f + (.2f * (1 - scale.getValue())), (scale.getValue() * .4f) + .4f, 0);
			if (spine.active())
				spine.render(delta);
		}

		void setAnimation() {
			// Kills the old tween first so restarts don't stack; repeatYoyo(-1) loops it forever.
			m.tweenManager.killTarget(scale);
			scale.setValue(0);
			Tween.to(scale, 0, MathUtils.random(.4f, .8f)).target(MathUtils.random(.8f, 1.2f)).repeatYoyo(-1, 0).ease(TweenEquations.easeOutBack).start(m.tweenManager);
		}

		void setSavedValues(int level, float x, float y) {
			this.level = level;
			setAnimation();
			falling = false;
			bounds.x = x;
			bounds.y = y;
		}

		/**
		 * Keeps the centre inside the 480-wide screen and between half the height and 540
		 * vertically. The hit radius is 25 more than half the larger side.
		 */
		void setSize() {
			width = a.w(petR[level]);
			height = a.h(petR[level]);
			minX = width / 2;
			maxX = 480 - width / 2;
			minY = height / 2;
			maxY = 540;
			bounds.radius = 25 + Math.max(width, height) / 2;
		}

		void setSpine(boolean on) {
			if (on) {
				spine = new SpineObject(g, smokeD);
				spine.setListener(new SpineListener() {

					@Override
					public void onEvent(String event) {
						// On a level-up past the best so far, awards 50 experience, records the
						// new best and plays the evolution overlay, which draw shows with
						// petR[evolutionsUnlocked].
						if (event.equals("change")) {
							level++;
							setSize();
							setAnimation();
							if (level > evolutionsUnlocked) {
								g.stats.addExperience(50);
								evolutionsUnlocked = level;
								if (evolutionsUnlocked > 0) {
									g.unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
									g.playSound(a.evolve_stageS, 1.0f);
									evolution.setAnimation("evolve", false);
									evolution.addAnimation("idle", true);
								}
							}
						}
					}
				});
			} else
				spine = null;
		}

		void update() {
			// Clamps the drag target: not below 170 while the catalogue shows, otherwise not above
			// maxY.
			float adjustedY = y;
			if (petopediaTween.getValue() > 0 && adjustedY < 170)
				adjustedY = 170;
			else if (adjustedY > maxY)
				adjustedY = maxY;
			dragable.update(delta, x, adjustedY, isTouched);
			if (dragable.draging()) {
				bounds.x = dragable.getX();
				bounds.y = dragable.getY();
			}
			if (falling) {
				// Accelerates downward by 450 units per second squared until the speed passes 600.
				if (velocityY > -600)
					velocityY -= GRAVITY * (30 * delta);
				bounds.y += delta * velocityY;
				// On landing it snaps to dropY, starts the squash loop and plays smoke 20 units
				// below.
				if (bounds.y < dropY) {
					bounds.y = dropY;
					falling = false;
					g.playSound(a.evolve_impactS, 1f);
					setAnimation();
					spine.setPosition(bounds.x, bounds.y - 20);
					spine.setAnimation("fallSmoke", false);
				}
			} else {
				if (!dragable.draging())
					move();
			}
		}
	}

	private void drawMenu() {
		if (petopediaTween.getValue() != 0) {
			// Slides the menu from y -212 up to 0 as the tween goes from 0 to 1.
			float adjustedY = -212 + (212 * petopediaTween.getValue());
			b.draw(menuR, 0, adjustedY);
			for (int x = 0; x < petR.length; x++) {
				// pets not unlocked yet are drawn as black silhouettes with a question mark
				if (evolutionsUnlocked < x) {
					b.setColor(Color.BLACK);
					b.draw(questionMarkR, 30 + (x * 120) + 60 + menuPos, adjustedY + 70 + 45);
				}
				// Slots are 120 wide, centred at x * 120 + 60 + menuPos.
				b.draw(petR[x], (x * 120) + 60 + menuPos - a.w(petR[x]) / 2, adjustedY + 45);
				b.setColor(Color.WHITE);
			}
		}
	}

	private void drawPromptTutorial() {
		if (promptTutorial.getValue() > 0) {
			float adjustedY = promptTutorial.getValue() - TUTORIAL_DST;
			b.setColor(1, 1, 1, .7f * (promptTutorial.getValue() / TUTORIAL_DST));
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);
			tutorial.setPosition(250, 400 + adjustedY);
			// The tutorial animation only advances once the prompt is fully open.
			if (promptTutorial.getValue() == TUTORIAL_DST)
				tutorial.update(delta);
			tutorial.draw();
		}
	}

	private void loadTextures() {
		atlas = new TextureAtlas(Gdx.files.internal("pet_evolve/items.atlas"));
		smokeA = new TextureAtlas(Gdx.files.internal("pet_evolve/animations/skeleton.atlas"));
		smokeD = a.createSkeletonData(smokeA, "pet_evolve/animations", 1);
		evolutionA = new TextureAtlas(Gdx.files.internal("pet_evolve/evolution/skeleton.atlas"));
		evolutionD = a.createSkeletonData(evolutionA, "pet_evolve/evolution", 1);
		tutorialA = new TextureAtlas(Gdx.files.internal("pet_evolve/tutorial/skeleton.atlas"));
		tutorialD = a.createSkeletonData(tutorialA, "pet_evolve/tutorial", 1);
		evolution = new SpineObject(g, evolutionD);
		evolution.setPosition(240, 400);
		tutorial = new SpineObject(g, tutorialD);
		tutorial.setPosition(240, 400);
		tutorial.setAnimation("animation", true);
		backgroundR = atlas.findRegion("background");
		menuR = atlas.findRegion("menu");
		petopediaR = atlas.findRegion("petopedia");
		separatorR = atlas.findRegion("separator");
		poopR = atlas.findRegion("poop");
		questionMarkR = atlas.findRegion("questionMark");
		button_tutorialR = atlas.findRegion("button_tutorial");
		Tools.loadArray(atlas, petR, "pet");
	}

	private boolean outsidePetopedia() {
		// False only when the catalogue is at least partly open and the touch is below 170, over
		// its strip.
		return !(petopediaTween.getValue() > 0 && y < 170);
	}

	private boolean promptTutorial() {
		return promptTutorial.getValue() > 0;
	}

	private void toggleTutorial() {
		g.playSound(a.swoshS, 1.0f);
		// Any value above 0, even mid-slide, counts as open, so the tween reverses toward 0.
		boolean tutorialOn = promptTutorial.getValue() > 0;
		Tween.to(promptTutorial, 0, .6f).target(tutorialOn ? 0 : TUTORIAL_DST).ease(tutorialOn ? TweenEquations.easeInBack : TweenEquations.easeOutBack).start(m.tweenManager);
	}

	void arrangeDrawOrder() {
		sorter.sort(pets, new Comparator<Pet>() {
			@Override
			public int compare(Pet r1, Pet r2) {
				// Pets with a higher y come first, so pets lower on screen draw on top.
				return Float.compare(r2.bounds.y, r1.bounds.y);
			}
		});
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		atlas.dispose();
		smokeA.dispose();
		evolutionA.dispose();
		tutorialA.dispose();
		evolution = null;
		tutorial = null;
		// Drops per-pet spines, which load recreates.
		for (Pet pet : pets) {
			pet.setSpine(false);
		}
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 480, 800);
		b.enableBlending();
		for (Poop poop : poops) {
			poop.draw();
		}
		// Landed pets draw first, then falling ones, and the dragged pet last so it stays on top.
		for (Pet pet : pets) {
			if (pet != petBeingDragged)
				if (!pet.falling) {
					pet.draw();
				}
		}
		for (Pet pet : pets) {
			if (pet != petBeingDragged)
				if (pet.falling) {
					pet.draw();
				}
		}
		if (petBeingDragged != null)
			petBeingDragged.draw();
		float petopediaTweenV = petopediaTween.getValue();
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
		b.draw(button_tutorialR, tutorialCirc.x - a.w(button_tutorialR) / 2, tutorialCirc.y - a.h(button_tutorialR) / 2);
		// The catalogue button turns a full circle as the catalogue opens.
		m.drawTexture(petopediaR, petopediaCirc.x, petopediaCirc.y, false, false, 1, 360 * petopediaTweenV);
		drawMenu();
		drawPromptTutorial();
		if (evolution.active()) {
			b.setColor(1, 1, 1, .7f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);
			evolution.render(delta);
			// Scales the new pet by the overlay bone's y scale so it follows the animation.
			m.drawTexture(petR[evolutionsUnlocked], 240, 400, false, false, evolution.getSkel().findBone("Text_Evo").getScaleY(), 0);
		}
		b.end();
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void load() {
		g.m.setOrientation(true);
		g.app = this;
		loadTextures();
		Gdx.input.setInputProcessor(detector);
		for (Pet pet : pets) {
			pet.setSize();
			pet.setSpine(true);
		}
	}

	public void loadData() {
		// libGDX Preferences return false or 0 for missing keys, so a first run starts with no
		// pets and no tutorial shown.
		shownInstructions = prefs.getBoolean(savePrep + "shownInstructions");
		evolutionsUnlocked = prefs.getInteger(savePrep + "evolutionsUnlocked");
		int size = prefs.getInteger(savePrep + "petSize");
		for (int n = 0; n < size; n++) {
			Pet pet = new Pet(false);
			pet.setSavedValues(prefs.getInteger(savePrep + "petLevel" + n), prefs.getFloat(savePrep + "petX" + n), prefs.getFloat(savePrep + "petY" + n));
			pets.add(pet);
		}
	}

	/**
	 * Level-0 pets are counted so spawning pauses at 10 of them.
	 */
	int noobPetCount() {
		int count = 0;
		for (Pet pet : pets) {
			if (pet.level == 0)
				count++;
		}
		return count;
	}

	boolean petopediaActive() {
		// True only when the catalogue is fully open, the touch is at y 144 or less and no
		// tutorial is showing.
		return petopediaTween.getValue() == 1 && y <= 144 && !promptTutorial();
	}

	public void saveData() {
		prefs.putBoolean(savePrep + "shownInstructions", shownInstructions);
		prefs.putInteger(savePrep + "evolutionsUnlocked", evolutionsUnlocked);
		prefs.putInteger(savePrep + "petSize", pets.size);
		for (int index = 0; index < pets.size; index++) {
			Pet v = pets.get(index);
			prefs.putInteger(savePrep + "petLevel" + index, v.level);
			prefs.putFloat(savePrep + "petX" + index, v.bounds.x);
			// Falling pets are saved at their landing height.
			prefs.putFloat(savePrep + "petY" + index, v.falling ? v.dropY : v.bounds.y);
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		// Modes are checked in order: tutorial, then evolution overlay, then normal play. Only
		// normal play updates pets and buttons.
		if (promptTutorial.getValue() > 0) {
			if (justTouched && closeTutorial.contains(x, y) && promptTutorial.getValue() == TUTORIAL_DST) {
				toggleTutorial();
			}
		} else if (evolution.active()) {
			// The overlay closes on a touch, but only once its idle loop is playing.
			if (evolution.isAnimationActive("idle") && justTouched)
				evolution.clearAnimations();
		} else {
			if (!shownInstructions && !g.appTransition.active()) {
				toggleTutorial();
				shownInstructions = true;
			}
			updateSwipe();
			// Iterates backwards so removeIndex doesn't skip the next pet.
			for (int i = pets.size - 1; i >= 0; i--) {
				Pet pet = pets.get(i);
				pet.update();
				if (pet.inActive) {
					m.tweenManager.killTarget(pet.scale);
					pets.removeIndex(i);
				}
			}
			for (int i = poops.size - 1; i >= 0; i--) {
				Poop poop = poops.get(i);
				poop.update();
				if (poop.alpha <= 0)
					poops.removeIndex(i);
			}
			sortT -= delta;
			if (sortT < 0) {
				// Re-sorts the draw order once per second.
				sortT = 1f;
				arrangeDrawOrder();
			}
			// spawnCD starts at 0, so the first pet spawns on the first normal frame, and later
			// ones every 2.8 to 3.6 seconds.
			if (noobPetCount() < 10)
				spawnCD -= delta;
			if (spawnCD < 0) {
				spawnCD = MathUtils.random(2.8f, 3.6f);
				pets.add(new Pet(true));
			}
			// g.backInputT debounces the back key for half a second.
			if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
				g.backInputT = .5f;
				leave();
			}
			if (justTouched) {
				if (exitCirc.contains(x, y))
					leave();
				else if (tutorialCirc.contains(x, y))
					toggleTutorial();
				else if (petopediaCirc.contains(x, y) && petopediaTween.getValue() <= 0)
					Tween.to(petopediaTween, 0, 1).target(1).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
				else if ((closePetopedia.contains(x, y) || petopediaCirc.contains(x, y)) && petopediaTween.getValue() == 1)
					Tween.to(petopediaTween, 0, 1).target(0).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
			}
		}
	}

	void updateSwipe() {
		// Flings below 3.5 are ignored; the speed decays by 7% per frame, for example from 10 to
		// 9.3.
		if (flingVel > 3.5f || flingVel < -3.5f)
			menuPos += flingVel;
		flingVel *= .93f;
		if (menuPos > 0) {
			menuPos = 0;
			flingVel = 0;
		}
		// With 11 pets the floor is -840, which puts the last slot's centre at x 420, inside the
		// 480-wide screen.
		if (menuPos < -(petR.length - 4) * 120) {
			menuPos = -(petR.length - 4) * 120;
			flingVel = 0;
		}
	}
}
