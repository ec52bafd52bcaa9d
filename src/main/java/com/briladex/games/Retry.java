/*
 * Runs a side-scrolling flying game. Rows of terrain pieces along the top and bottom of an 800x480
 * screen scroll left, the plane climbs while the screen is held and sinks when it is released, and
 * touching terrain ends the run. Each frame, update first polls asset loading until reset builds
 * the first level; after that it advances the plane, the Terrain pieces and the RetryCoin pickups,
 * and draw renders them through one camera. A Terrain piece that leaves the screen is recycled to
 * the right end of its row, and any pending coins are placed onto pieces as they recycle. Game
 * over starts the transition, whose listener calls reset to begin a new run.
 */
package com.briladex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.ObjectShaker;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class Retry extends AppHandler {

	static final boolean PORTRAIT = false;
	static final int WIDTH = 800, HEIGHT = 480;

	/**
	 * Terrain piece types. LOW, LOW_MID and MID also serve as the three row levels a piece can end
	 * on, which Terrain.height walks through; indices 0 to 4 also index the bottomR and topR
	 * regions.
	 */
	static final int LOW = 0;
	static final int LOW_MID = 1;
	static final int MID = 2;
	static final int MID_HIGH = 3;
	static final int MID_LOW = 4;
	static final int HIGH = 5;
	static final int HIGH_MID = 6;
	/**
	 * Selects the music file to load, giving music/music5.mp3; it shares its value with HIGH but
	 * is used only for the file name.
	 */
	static final int MUSIC = 5;

	boolean gameOver;
	Sound crashS;
	Sound propellerS;
	boolean createCoinsTop;
	boolean justTouched;
	boolean instructions, waitingToStart;
	boolean isTouched;
	float delta;
	float propRot;
	float instrAlpha;
	float x, y;
	/**
	 * Propeller sound pitch: it rises while the screen is held, falls while released, and is
	 * clamped to 1.4..2.4 on each running frame.
	 */
	float propThrottle;
	float rotation;
	float createCoinsCD;
	int coinsToCreate;
	/**
	 * Left edges of two background copies placed side by side, so that together they tile as they
	 * scroll.
	 */
	int backgroundX0, backgroundX1;
	/**
	 * Sound instance id returned by loop; setPitch needs it to address the propeller sound that is
	 * playing.
	 */
	long propSound;
	/**
	 * Vertical speed in pixels per frame, added to planeBounds.y without scaling by delta; the
	 * plane's rotation in degrees is twice this value.
	 */
	float velY;
	Random gen = new Random();
	TextureRegion backgroundR, instructionsR, planeR, propellerR;
	TextureRegion[] bottomR = new TextureRegion[5];
	TextureRegion[] topR = new TextureRegion[5];
	Circle playCirc = new Circle(478, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(760, 370, 34);
	/**
	 * Most recently placed piece of each row; a recycled piece reads it to continue that row's
	 * level and to start at its right edge.
	 */
	Terrain lastChangedBottom, lastChangedTop;
	Array<Terrain> terrain;
	Array<RetryCoin> coins;
	/**
	 * Four probe points around the plane that are tested against terrain; planeBounds itself is
	 * tested only against coins.
	 */
	Circle[] collisionPoint;
	Circle planeBounds;
	TransitionListener listener;
	OrthographicCamera cam;
	ShapeRenderer debug;
	ObjectShaker shaker;
	AssetManager manager;
	ParticleEffect smoke;
	Transition transition;

	public Retry(Game game) {
		super(game);
		terrain = new Array<Terrain>();
		collisionPoint = new Circle[4];
		planeBounds = new Circle();
		coins = new Array<RetryCoin>();
		// Fires when the game-over transition finishes and starts a fresh run.
		listener = new TransitionListener() {
			@Override
			public void transitionDone(int code) {
				reset();
			}
		};
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		debug.setAutoShapeType(true);
		shaker = new ObjectShaker();
		manager = new AssetManager();
		landscape = !PORTRAIT;
		smoke = new ParticleEffect();
		smoke.load(Gdx.files.internal("particles/planeSmoke"), Gdx.files.internal("particles"));
		backgroundX1 = WIDTH;
		// The plane stays at x 150 and only its y changes; the terrain moves past it instead.
		planeBounds.x = 150;
		planeBounds.radius = 25;

		for (int i = 0; i < 4; i++)
			collisionPoint[i] = new Circle();

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	/**
	 * Debug overlay showing the collision probes as yellow dots and sloped pieces outlined in red.
	 * Flat pieces are skipped because they collide through their rectangle, not their polygon.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		debug.begin(ShapeType.Filled);

		for (int i = 0; i < 4; i++)
			debug.circle(collisionPoint[i].x, collisionPoint[i].y, 4);

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);

		for (Terrain tt : terrain) {
			if (!flat(tt.type)) {
				debug.set(ShapeType.Line);
				debug.polygon(tt.polyBounds.getTransformedVertices());
			}
		}

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void drawGameOver() {
		transition.draw();

		if (gameOver) {
			batch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1.0f);
			assets.font.draw(batch, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			batch.end();
		}
	}

	/**
	 * The flag guard makes the shake, crash sound and transition fire once, even when several
	 * probes or pieces hit across frames.
	 */
	private void gameOver() {
		if (!gameOver) {
			gameOver = true;
			shaker.shake(1, 15);
			game.playSound(crashS, 0.7f);
			transition.start(0);
			propellerS.stop();
		}
	}

	/**
	 * Only queues the assets; updateAssets finishes loading them over later frames.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(game.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/retry/background.png", Texture.class);
		manager.load("arcade/retry/bottom.png", Texture.class);
		manager.load("arcade/retry/top.png", Texture.class);
		manager.load("arcade/retry/items.atlas", TextureAtlas.class);
		manager.load("arcade/retry/propeller.ogg", Sound.class);
		manager.load("arcade/retry/crash.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// manager.update loads part of the queue on each call and returns true once everything is
		// done, so the regions below are built only after every asset is present.
		if (manager.update()) {
			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			final TextureAtlas atlas = manager.get("arcade/retry/items.atlas", TextureAtlas.class);
			instructionsR = atlas.findRegion("instructions");
			planeR = atlas.findRegion("plane");
			propellerR = atlas.findRegion("propeller");
			backgroundR = new TextureRegion(manager.get("arcade/retry/background.png", Texture.class), 0, 0, WIDTH, HEIGHT);
			Texture bottom = manager.get("arcade/retry/bottom.png", Texture.class);
			bottom.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
			// Terrain.draw maps each piece type onto one of these indices, and for most types that
			// index is not the one with the same name.
			bottomR[LOW] = new TextureRegion(bottom, 0, 0, 100, 70);
			bottomR[LOW_MID] = new TextureRegion(bottom, 110, 0, 100, 140);
			bottomR[MID] = new TextureRegion(bottom, 220, 0, 100, 180);
			bottomR[MID_HIGH] = new TextureRegion(bottom, 330, 0, 200, 140);
			bottomR[MID_LOW] = new TextureRegion(bottom, 540, 0, 200, 180);
			Texture top = manager.get("arcade/retry/top.png", Texture.class);
			top.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
			topR[LOW] = new TextureRegion(top, 0, 0, 100, 70);
			topR[LOW_MID] = new TextureRegion(top, 110, 0, 100, 140);
			topR[MID] = new TextureRegion(top, 220, 0, 100, 180);
			topR[MID_HIGH] = new TextureRegion(top, 330, 0, 200, 140);
			topR[MID_LOW] = new TextureRegion(top, 540, 0, 200, 180);
			propellerS = manager.get("arcade/retry/propeller.ogg", Sound.class);
			crashS = manager.get("arcade/retry/crash.mp3", Sound.class);

			loadingAssets = false;
			game.moy.setSize(0.2f);
			// reset depends on the regions above, because each new Terrain takes topR or bottomR.
			reset();
		}
	}

	/**
	 * Places the four probes on circles around the plane's centre, turning with it: 42 px at the
	 * nose, 34 px at 85 degrees, 30 px at -30 degrees and 17 px straight below. At rotation 0 the
	 * nose probe sits at (192, y).
	 */
	private void updateCollisionPoints() {
		collisionPoint[0].setPosition(planeBounds.x + MathUtils.cosDeg(rotation) * 42, planeBounds.y + MathUtils.sinDeg(rotation) * 42);
		collisionPoint[1].setPosition(planeBounds.x + MathUtils.cosDeg(rotation + 85) * 34, planeBounds.y + MathUtils.sinDeg(rotation + 85) * 34);
		collisionPoint[2].setPosition(planeBounds.x + MathUtils.cosDeg(rotation - 30) * 30, planeBounds.y + MathUtils.sinDeg(rotation - 30) * 30);
		collisionPoint[3].setPosition(planeBounds.x + MathUtils.cosDeg(rotation - 90) * 17, planeBounds.y + MathUtils.sinDeg(rotation - 90) * 17);
	}

	@Override
	public void dispose() {
		propellerS.stop();
		manager.clear();
	}

	@Override
	public void draw() {
		// The camera moves only while shaking; the reset after the world is drawn leaves it
		// centred for later frames once the shaking stops.
		if (shaker.active) {
			cam.position.set(400 + shaker.x, 240 + shaker.y, 0);
			cam.update();
		}

		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		// The background is drawn with blending off and blending is turned back on for the sprites
		// that follow.
		batch.disableBlending();
		// DRAW BACKGROUND
		batch.draw(backgroundR, backgroundX0, 0);
		batch.draw(backgroundR, backgroundX1, 0);
		batch.enableBlending();

		// DRAW COINS
		for (RetryCoin coin : coins)
			coin.draw();

		// DRAW TERRAIN
		for (Terrain t : terrain)
			t.draw();

		game.moy.lookAt(x, y);
		game.moy.draw(planeBounds.x + 20 * MathUtils.cosDeg(79 + rotation), planeBounds.y - 19.9f + 20 * MathUtils.sinDeg(79 + rotation), waitingToStart ? 0 : delta);
		game.moy.setRotation(rotation);
		// DRAW PLANE
		main.drawTexture(planeR, planeBounds.x, planeBounds.y, false, false, 1, rotation);
		// DRAW PROPELLER
		batch.draw(propellerR, planeBounds.x + MathUtils.cosDeg(rotation - 2) * 43 - assets.w(propellerR) / 2, planeBounds.y + MathUtils.sinDeg(rotation - 2) * 43 - assets.h(propellerR) / 2,
			assets.w(propellerR) / 2, assets.h(propellerR) / 2, assets.w(propellerR), assets.h(propellerR), 1, MathUtils.sinDeg(propRot), rotation);

		smoke.draw(batch);
		game.renderFlyingCoins();

		// Recentres the camera for later frames; the batch already holds this frame's matrix.
		cam.position.set(400, 240, 0);
		cam.update();

		drawDefaultUI();
		drawInstructions();

		batch.end();
		drawGameOver();
	}

	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		float alpha = 1 - instrAlpha;
		batch.setColor(1, 1, 1, alpha);
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		batch.setColor(1, 1, 1, 1);
		game.drawCoins(-2, -124);
	}

	void drawInstructions() {
		// Once fully faded the panel is skipped; while fading, its scale equals its alpha, so it
		// also shrinks.
		if (instrAlpha == 0)
			return;

		batch.setColor(1, 1, 1, instrAlpha);
		batch.draw(instructionsR, 405 - assets.w(instructionsR) / 2, 25, assets.w(instructionsR) / 2, assets.h(instructionsR) / 2, assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha,
			0);
		batch.setColor(1, 1, 1, 1);
	}

	/**
	 * Flat types are 100 wide and collide through a rectangle; the other four types are 200-wide
	 * ramps that collide through a polygon.
	 */
	boolean flat(int type) {
		return type == LOW || type == MID || type == HIGH;
	}

	@Override
	public void leave() {
		// Code 1 hands control back to the app transition, and the looping propeller sound is
		// stopped.
		game.appTransition.start(1);
		propellerS.stop();
	}

	@Override
	public void load() {
		game.app = this;
		game.main.setOrientation(PORTRAIT);
		instrAlpha = 1;
		instructions = true;
		loadAssets();
	}

	/**
	 * Clearing lastChanged makes the new pieces start again at x 0 on level LOW.
	 */
	void reset() {
		lastChangedBottom = lastChangedTop = null;
		gameOver = false;
		waitingToStart = true;
		smoke.reset();
		propRot = 90;
		coins.clear();
		coinsToCreate = 0;
		createCoinsCD = 0;
		terrain.clear();

		// The first ten pieces form the top row and the rest the bottom row. All are flat LOW
		// pieces 100 wide, so each row spans 0 to 1000, wider than the 800 screen.
		for (int i = 0; i < 20; i++)
			terrain.add(new Terrain(i < 10, true));

		rotation = 0;
		propThrottle = 1.4f;
		planeBounds.y = 240;
		// Once flight begins, a velY of 1 gives 2 degrees of nose-up rotation.
		velY = 1;

		updateCollisionPoints();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = game.main.xLand;
		y = game.main.yLand;

		if (loadingAssets) {
			updateAssets();
		} else {
			shaker.update(delta);

			transition.update(delta);

			if (waitingToStart) {
				// The world stays frozen while waiting. A tap starts flight only after the
				// instructions are dismissed, and because updateInstructions runs later in this
				// method, the tap that presses play does not also start flight.
				if (justTouched && !instructions && !gameOver) {
					waitingToStart = false;

					if (game.soundOn)
						propSound = propellerS.loop(0.4f);
				}
			}

			if (!gameOver && !instructions && !waitingToStart) {
				if (isTouched) {
					// Holding accelerates the plane upward at 15 while velY is below 4. Releasing
					// accelerates it downward at 7 until velY reaches -5, and the propeller spins
					// half as fast.
					propThrottle += 1.4f * delta;
					propellerS.setPitch(propSound, 1.2f);
					propRot += 2800 * delta;

					if (velY < 4)
						velY += 15 * delta;
				} else {
					if (velY > -5) {
						propThrottle -= 1 * delta;
						velY -= 7 * delta;
						propRot += 1400 * delta;
					}
				}

				// For example, at 60 fps a release from velY 4 lowers it by about 0.117 per frame
				// and reaches -5 in about 77 frames.
				planeBounds.y += velY;

				// The cooldown counts down only while no coins are pending. When it expires it
				// schedules 3 to 5 coins for one row and sets the next wait to 1.5 to 3 seconds;
				// Terrain.changeType creates the coins themselves as pieces recycle.
				if (coinsToCreate <= 0) {
					createCoinsCD -= delta;

					if (createCoinsCD < 0) {
						coinsToCreate = MathUtils.random(3, 5);
						createCoinsCD = MathUtils.random(1.5f, 3);
						createCoinsTop = MathUtils.randomBoolean();
					}
				}
			}

			if (!gameOver && !waitingToStart) {
				// The clamp keeps the throttle within 1.4..2.4, both for the pitch and for the
				// next frame's increments.
				propThrottle = MathUtils.clamp(propThrottle, 1.4f, 2.4f);
				propellerS.setPitch(propSound, propThrottle);

				// Terrain and coins move a whole number of pixels per frame; at 60 fps, 300 *
				// 0.0167 rounds to 5.
				final int movement = MathUtils.round(300 * delta);

				for (Terrain tt : terrain)
					tt.update(movement);

				// A velY of 4 tilts the nose up 8 degrees, and -5 tilts it down 10.
				rotation = 2 * velY;

				// Update Coins
				for (int i = coins.size - 1; i >= 0; i--) {
					RetryCoin coin = coins.get(i);
					coin.update(movement);

					if (coin.collected || coin.bounds.x < -100)
						coins.removeIndex(i);
				}

				if (instructions)
					propRot += 1400 * delta;

				// Smoke is emitted at the same point as the nose probe.
				smoke.setPosition(planeBounds.x + MathUtils.cosDeg(rotation) * 42, planeBounds.y + MathUtils.sinDeg(rotation) * 42);
				smoke.update(delta);

				// BACKGROUND UPDATE
				final int bgMove = MathUtils.round(155 * delta);
				backgroundX0 -= bgMove;
				backgroundX1 -= bgMove;

				// Once a copy has scrolled a full width off the left, it jumps two widths right to
				// sit behind the other copy. At 60 fps each copy moves 3 px per frame.
				if (backgroundX0 <= -WIDTH)
					backgroundX0 += WIDTH * 2;

				if (backgroundX1 <= -WIDTH)
					backgroundX1 += WIDTH * 2;

				updateCollisionPoints();
			}

			// This check runs before updateInstructions, so the exit button works only while the
			// instructions are off.
			if (justTouched && exitCirc.contains(x, y) && !instructions)
				leave();

			updateInstructions();
		}
	}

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

		// Taps on the panel count only once it is at least 95% visible.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}
	}

	/**
	 * Pickup that scrolls with the terrain and detects its own collection against planeBounds.
	 */
	class RetryCoin {

		Circle bounds;
		boolean collected;
		int coinFrame;
		float coinTime;

		/**
		 * With a radius of 30 against the plane's 25, the coin is touched when the two centres
		 * come within 55 px.
		 */
		RetryCoin(float x, float y) {
			bounds = new Circle();
			bounds.set(x, y, 30);
		}

		void draw() {
			main.drawTexture(assets.coinR[coinFrame], bounds.x, bounds.y, false, false, 1, 0);
		}

		void update(float sub) {
			bounds.x -= sub;

			// Once collected is set here, the update loop in Retry removes the coin in the same
			// frame, so the reward is paid once.
			if (Intersector.overlaps(bounds, planeBounds)) {
				collected = true;
				game.addCoins(3);
				game.playSound(assets.coinS);

				for (int i = 0; i < 5; i++)
					game.coinArray.add(new Coin(game, bounds.x, bounds.y, 0.8f, true));
			}

			// Uses the enclosing frame's delta to advance one of 20 frames every 1/25 s, wrapping
			// to 0 after 19.
			coinTime += delta;

			if (coinTime >= 1 / 25f) {
				coinTime = 0;
				coinFrame++;

				if (coinFrame > 19)
					coinFrame = 0;
			}
		}
	}

	/**
	 * One terrain slab in the top or bottom row. It moves left, picks a new shape once fully off
	 * screen, and ends the run when any probe lands inside its bounds.
	 */
	class Terrain {

		/**
		 * Row level this piece ends on (LOW, LOW_MID or MID); the next piece in the row inherits
		 * it.
		 */
		int height;
		int type;
		boolean top;
		float width;
		float posX, posY;
		Polygon polyBounds = new Polygon();
		Rectangle rectBounds = new Rectangle();
		Vector2 coinOffset = new Vector2();
		TextureRegion[] texture;

		Terrain(boolean top, boolean first) {
			this.top = top;
			texture = top ? topR : bottomR;
			changeType(first);
		}

		/**
		 * Picks the next shape from the row's level. With a 30% chance a ramp changes the level;
		 * otherwise a flat piece keeps it. For example, at level LOW_MID a ramp goes up as
		 * MID_HIGH (to MID) or down as MID_LOW (to LOW), and no ramp gives a flat MID piece 140
		 * high.
		 */
		void changeType(boolean first) {
			Terrain lastChanged = top ? lastChangedTop : lastChangedBottom;

			if (lastChanged != null)
				height = lastChanged.height;
			else
				height = LOW;

			boolean difChange = MathUtils.randomBoolean(0.3f);

			switch (height) {
			case LOW:
				if (difChange) {
					type = LOW_MID;
					height = LOW_MID;
				} else
					type = LOW;
				break;
			case LOW_MID:
				if (difChange) {
					boolean mid = MathUtils.randomBoolean();
					type = mid ? MID_HIGH : MID_LOW;
					height = mid ? MID : LOW;
				} else
					type = MID;
				break;
			case MID:
				if (difChange) {
					type = HIGH_MID;
					height = LOW_MID;
				} else
					type = HIGH;
				break;
			}

			// Only flat LOW pieces are made while the instructions show and when reset builds the
			// rows, so a run begins over open ground.
			if (instructions || first) {
				type = LOW;
				height = LOW;
			}

			float h = 0;

			// h is the piece's full height. The row surface lies at 70, 140 or 180 depending on
			// level, and top-row polygons are mirrored vertically so their slope faces down.
			switch (type) {
			case LOW:
				h = 70;
				rectBounds.set(0, 0, 100, 70);
				coinOffset.set(50, 120);
				break;
			case LOW_MID:
				h = 140;

				if (top)
					polyBounds.setVertices(new float[] { 0, 70, 200, 0, 200, 140, 0, 140 });
				else
					polyBounds.setVertices(new float[] { 0, 0, 200, 0, 200, 140, 0, 70 });

				coinOffset.set(100, 155);
				break;
			case MID:
				h = 140;
				rectBounds.set(0, 0, 100, 140);
				coinOffset.set(50, 190);
				break;
			case MID_HIGH:
				h = 180;

				if (top)
					polyBounds.setVertices(new float[] { 0, 40, 200, 0, 200, 180, 0, 180 });
				else
					polyBounds.setVertices(new float[] { 0, 0, 200, 0, 200, 180, 0, 140 });

				coinOffset.set(100, 210);
				break;
			case MID_LOW:
				h = 140;

				if (top)
					polyBounds.setVertices(new float[] { 0, 0, 200, 70, 200, 140, 0, 140 });
				else
					polyBounds.setVertices(new float[] { 0, 0, 200, 0, 200, 70, 0, 140 });

				coinOffset.set(100, 155);
				break;
			case HIGH:
				h = 180;
				rectBounds.set(0, 0, 100, 180);
				coinOffset.set(50, 230);
				break;
			case HIGH_MID:
				h = 180;

				if (top)
					polyBounds.setVertices(new float[] { 0, 0, 200, 40, 200, 180, 0, 180 });
				else
					polyBounds.setVertices(new float[] { 0, 0, 200, 0, 200, 140, 0, 180 });

				coinOffset.set(100, 210);
				break;
			}

			width = flat(type) ? 100 : 200;
			// Starts at the right edge of the previous piece in this row, or at 0 when there is
			// none.
			posX = lastChanged == null ? 0 : lastChanged.posX + lastChanged.width;
			// Top pieces hang from the top edge; a top LOW piece sits at y 410.
			posY = top ? HEIGHT - h : 0;

			// Only the row chosen by createCoinsTop takes the pending coins, one per piece. For a
			// bottom LOW piece the coin y is 0 + 120 - 10 = 110, 40 above its 70-high surface; for
			// a top LOW piece it is 410 + 70 - 120 + 10 = 370, 40 below.
			if (coinsToCreate > 0) {
				if (createCoinsTop && top) {
					coins.add(new RetryCoin(posX + coinOffset.x, posY + h - coinOffset.y + 10));
					coinsToCreate--;
				} else if (!createCoinsTop && !top) {
					coins.add(new RetryCoin(posX + coinOffset.x, posY + coinOffset.y - 10));
					coinsToCreate--;
				}
			}

			// Recorded last, so the next changeType call in this row reads this piece.
			if (top)
				lastChangedTop = this;
			else
				lastChangedBottom = this;
		}

		/**
		 * MID_LOW and HIGH_MID reuse the rising ramp regions, flipped horizontally by an x scale
		 * of -1 about their centre.
		 */
		void draw() {
			switch (type) {
			case LOW:
				batch.draw(texture[LOW], posX, posY);
				break;
			case LOW_MID:
				batch.draw(texture[MID_HIGH], posX, posY);
				break;
			case MID:
				batch.draw(texture[LOW_MID], posX, posY);
				break;
			case MID_HIGH:
				batch.draw(texture[MID_LOW], posX, posY);
				break;
			case MID_LOW:
				batch.draw(texture[MID_HIGH], posX, posY, assets.w(texture[MID_HIGH]) / 2, assets.h(texture[MID_HIGH]) / 2, assets.w(texture[MID_HIGH]), assets.h(texture[MID_HIGH]), -1, 1, 0);
				break;
			case HIGH:
				batch.draw(texture[MID], posX, posY);
				break;
			case HIGH_MID:
				batch.draw(texture[MID_LOW], posX, posY, assets.w(texture[MID_LOW]) / 2, assets.h(texture[MID_LOW]) / 2, assets.w(texture[MID_LOW]), assets.h(texture[MID_LOW]), -1, 1, 0);
				break;
			}
		}

		/**
		 * First recycles the piece once it is entirely past the left edge, then moves it, then
		 * places both bounds, since changeType does not position them.
		 */
		void update(int sub) {
			if (posX <= -width)
				changeType(false);

			posX -= sub;
			rectBounds.x = posX;
			rectBounds.y = posY;
			polyBounds.setPosition(posX, posY);

			// Any of the four probes inside the piece ends the run; flat pieces test their
			// rectangle and ramps their polygon.
			for (int i = 0; i < 4; i++)
				if (flat(type)) {
					if (rectBounds.contains(collisionPoint[i].x, collisionPoint[i].y))
						gameOver();
				} else if (polyBounds.contains(collisionPoint[i].x, collisionPoint[i].y))
					gameOver();
		}
	}
}
