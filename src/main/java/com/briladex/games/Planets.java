/*
 * An arcade mini-game in which planets waiting below the sun are fired upward, one per tap, into a
 * ring that circles the sun; any overlap that involves an orbiting planet ends the round. update()
 * copies pointer state from g.m and polls asset loading until it finishes. After that, each frame
 * it launches the front planet on a tap, updates every Planet, checks circle overlaps pair by
 * pair, and fades the instruction panel. Planet instances read and change the outer delta, orbit
 * speed, counters and list, so they must only be updated after update() stores delta. When every
 * planet is in orbit, all of them shrink, and a planet reaching zero scale makes update() build
 * the next level; a collision instead calls gameOver(), whose transition callback restarts from
 * level 0.
 */
package com.briladex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class Planets extends AppHandler {
	boolean instructions;
	boolean isTouched;
	boolean gameOver;
	boolean justTouched;
	float delta;
	float instrAlpha;
	float orbitSpd;
	Random gen = new Random();
	int score;
	int level;
	int planetsToFire;
	/**
	 * planetsInOrbit counts planets that have joined the ring; move() compares it with
	 * initOrbitPlanets + planetsToFire to detect a cleared level.
	 */
	int planetsInOrbit;
	int orbitDir;
	int initOrbitPlanets;
	int record;
	float x, y;
	/**
	 * Hit circles for the instruction panel's play and close buttons and for the exit button,
	 * tested against the pointer position in update().
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 632, 34);
	float sunRot;
	// Assets
	TextureRegion backgroundR;
	TextureRegion spaceShuttleR;
	TextureRegion sunR;
	TextureRegion shuttleGlassR;
	TextureRegion instructionsR;
	TextureRegion planetScoreR;
	TextureRegion[] planetR = new TextureRegion[6];
	Sound planetThrowS;
	Sound[] planetFitS = new Sound[4];
	Array<Planet> planets = new Array<Planet>();
	AssetManager manager;
	static final int MUSIC = 8;
	OrthographicCamera cam;
	// Transition
	Transition transition;
	/**
	 * Runs when the game-over transition finishes; reset() comes first so nextLevel() rebuilds
	 * level 0.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int taskCode) {
			reset();
			nextLevel();
		}

	};

	public Planets(Game g) {
		super(g);
		manager = new AssetManager();
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		record = g.prefs.getInteger("planetRecord");
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center,
					true);
			b.end();
		}
	}

	/**
	 * Queues every asset; setting loadingAssets makes update() call updateAssets() each frame
	 * instead of running the game.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("arcade/planets/items.atlas", TextureAtlas.class);
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		manager.load("arcade/planets/planetThrow.mp3", Sound.class);
		for (int i = 0; i < 4; i++) {
			manager.load("arcade/planets/planetFit"+i+".mp3", Sound.class);
		}
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() loads a bit more each call and returns true only once all queued assets
		// are ready, so the regions and sounds are fetched only then.
		if (manager.update()) {
			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/planets/items.atlas",
					TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			planetScoreR = atlas.findRegion("planetScore");
			sunR = atlas.findRegion("sun");
			shuttleGlassR = atlas.findRegion("shuttleGlass");
			spaceShuttleR = atlas.findRegion("spaceShuttle");
			Tools.loadArray(atlas, planetR, "planet");
			planetThrowS = manager.get("arcade/planets/planetThrow.mp3", Sound.class);
			for (int i = 0; i < 4; i++) {
				planetFitS[i] = manager.get("arcade/planets/planetFit" + i + ".mp3",
						Sound.class);
			}
			loadingAssets = false;
			g.moy.setSize(0.38f);
		}
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		b.draw(spaceShuttleR, 320, -4);
		g.moy.draw(397, 24, delta);
		b.draw(shuttleGlassR, 347, 10);
		// The sun is scaled by the first planet's scale so it grows and shrinks along with the
		// planets between levels; get(0) needs a non-empty list.
		if (planets.size > 0)
			b.draw(sunR, 240 - a.w(sunR) / 2, 473 - a.h(sunR) / 2,
					a.w(sunR) / 2, a.h(sunR) / 2, a.w(sunR),
					a.h(sunR), planets.get(0).scale, planets.get(0).scale, sunRot);
		for (Planet planet : planets) {
			planet.draw();
		}
		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}

	void drawDefaultUI() {
		// The exit button fades in as the instruction panel fades out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;
		b.setColor(1f, 1f, 1f, instrAlpha);
		// Width and height are scaled by instrAlpha, so the panel grows while it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR)
				/ 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha,
				instrAlpha, 0);
		b.setColor(1f, 1f, 1f, 1f);
	}

	public void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.app = this;
		instrAlpha = 1f;
		instructions = true;
		reset();
		nextLevel();
		loadAssets();
	}

	/**
	 * Level 0 gives 5 planets to fire, 3 already in orbit and 60 degrees per second; level 4 gives
	 * 9, 7 and 80. planetsInOrbit is cleared before the orbit planets are built because their
	 * constructor increments it. New planets start at scale 0 and grow toward targetScale 1.
	 */
	void nextLevel() {
		gameOver = false;
		planetsInOrbit = 0;
		planets.clear();
		planetsToFire = 5 + level;
		orbitDir = gen.nextBoolean() ? 1 : -1;
		orbitSpd = 5 * level + 60;
		orbitSpd *= orbitDir;
		initOrbitPlanets = 3 + level;
		for (int i = 0; i < planetsToFire; i++) {
			Planet planet = new Planet(-1, i);
			planets.add(planet);
		}
		for (int i = 0; i < initOrbitPlanets; i++) {
			// Integer division spaces the ring evenly: 3 planets sit at 120, 240 and 360 degrees;
			// 7 sit at 51, 102 and so on, up to 357.
			planets.add(new Planet(360 / initOrbitPlanets + 360
					/ initOrbitPlanets * i, 0));
		}
		planetScale(1f);
	}

	void planetScale(float value) {
		for (Planet planet : planets) {
			planet.targetScale = value;
		}
	}

	void reset() {
		level = 0;
		gameOver = false;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;
		if (loadingAssets) {
			updateAssets();
			return;
		}
		transition.update(delta);
		if (gameOver) {
			return;
		}
		g.moy.lookAt(x, y);
		// Launch planet
		if (justTouched && !instructions && !exitCirc.contains(x, y)) {
			Planet launchPlanet = null;
			float highestPos = -100;
			for (Planet planet : planets) {
				if (planet.pos.y > highestPos && !planet.inOrbit && !planet.launched) {
					highestPos = planet.pos.y;
					launchPlanet = planet;
				}
			}
			if (launchPlanet != null && launchPlanet.pos.y > 0) {
				launchPlanet.launch();
			}
		}
		// The loop breaks after nextLevel() because the list has been cleared and rebuilt, so i
		// and k no longer point into it.
		for (int i = planets.size - 1; i >= 0; i--) {
			Planet planet = planets.get(i);
			planet.update(delta);
			if (planet.resetGame) {
				planet.resetGame = false;
				nextLevel();
				break;
			}
			// Each pair is tested in both orders. Only overlaps with an orbiting planet end the
			// game, so planets still in the queue or in flight may touch.
			for (int k = planets.size - 1; k >= 0; k--) {
				if (i != k) {
					Planet planet2 = planets.get(k);
					if (Intersector.overlaps(planet.bounds, planet2.bounds)) {
						if (planet2.inOrbit || planet.inOrbit) {
							gameOver();
						}
					}
				}
			}
		}
		// The sun turns opposite to the orbit at 20 degrees per second.
		sunRot += -orbitDir * 20 * delta;
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}
		updateInstructions();
	}

	/**
	 * Alpha changes by 2 per second, so a full fade takes half a second; the buttons respond only
	 * when the panel is nearly opaque.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
				return;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

	/**
	 * A planet is either queued below the sun, in flight or in orbit. Its position, scale and
	 * rotation are driven by the outer class's delta, orbitSpd and orbitDir.
	 */
	class Planet {
		/**
		 * dstToSun is the orbit radius, planetRad the collision radius and planetDst the spacing
		 * between queue slots.
		 */
		static final float dstToSun = 195, planetRad = 18,
				planetDst = 45 /* vertical distance */;
		boolean inOrbit;
		boolean launched;
		boolean resetGame;
		float rotation;
		int index;
		float deg;
		float targetScale;
		float scale;
		Vector2 pos = new Vector2();
		Circle bounds = new Circle();
		int type = gen.nextInt(6);

		Planet(float deg, int index) {
			// deg == -1 marks a queued planet, placed at y = -80 - 45 * index below the screen.
			// Setting its deg to -90 puts it at the bottom of the ring once it joins.
			if (deg == -1) {
				this.index = index;
				this.deg = -90;
				pos.x = 240;
				pos.y = -80 - planetDst * index;
			} else {
				inOrbit = true;
				this.deg = deg;
				planetsInOrbit++;
			}
		}

		void draw() {
			b.draw(planetR[type], pos.x - a.w(planetR[type]) / 2, pos.y
					- a.h(planetR[type]) / 2, a.w(planetR[type]) / 2,
					a.h(planetR[type]) / 2, a.w(planetR[type]),
					a.h(planetR[type]), scale, scale, this.rotation);
		}

		void launch() {
			launched = true;
			g.playSound(planetThrowS, 0.3f);
			// Each planet still waiting moves up one slot, so move() slides the queue toward y =
			// 114 - 45 * index.
			for (int i = planets.size - 1; i >= 0; i--) {
				Planet planet = planets.get(i);
				if (!planet.launched && !planet.inOrbit) {
					planet.index--;
				}
			}
		}

		void move() {
			if (inOrbit) {
				deg += delta * orbitSpd;
				pos.x = 240 + MathUtils.cosDeg(deg) * dstToSun;
				pos.y = 471 + MathUtils.sinDeg(deg) * dstToSun;
			} else if (!launched) {
				// A queued planet rises at 360 px per second and is clamped to its slot.
				if (pos.y < 114 - index * planetDst) {
					pos.y += 360 * delta;
					if (pos.y >= 114 - index * planetDst) {
						pos.y = 114 - index * planetDst;
					}
				}
			} else {
				pos.y += 640 * delta;
				// At y = 275 the planet joins the ring. With deg -90, the orbit branch then places
				// it at 471 - 195 = 276, so it continues from almost the same point.
				if (pos.y >= 275) {
					g.playSound(planetFitS[gen.nextInt(4)], 0.5f);
					pos.y = 275;
					inOrbit = true;
					planetsInOrbit++;
					score++;
					g.addCoins(1);
					// Once every planet is in orbit, all of them shrink; scale() then advances the
					// level.
					if (planetsInOrbit == initOrbitPlanets + planetsToFire) {
						planetScale(0);
					}
				}
			}
		}

		/**
		 * Shrinks at 1 per second and grows at 2 per second, capped at 1. Reaching zero raises the
		 * level, up to 4, and flags resetGame for update().
		 */
		void scale() {
			if (scale > targetScale) {
				scale -= 1 * delta;
				if (scale <= 0) {
					if (level < 4) {
						level++;
					}
					resetGame = true;
				}
			}
			if (scale < targetScale) {
				scale += 2 * (1 * delta);
				if (scale >= 1) {
					scale = 1;
				}
			}
		}

		/**
		 * scale() and move() read the outer delta field rather than this parameter. The bounds are
		 * set after moving, so the overlap checks use this frame's position.
		 */
		void update(float delta) {
			scale();
			move();
			bounds.set(pos.x, pos.y, planetRad);
			rotation += 50 * delta * orbitDir;
		}
	}

}
