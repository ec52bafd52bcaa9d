/*
 * A mini-game where a candy swings on a rope and a tap releases it toward a bag that slides up
 * from below the screen. While assets load, update() only polls the asset manager. After that,
 * each frame it advances the swing and the bag's slide, moves a falling candy, bounces it off
 * screen edges and bag rims, awards coins when it enters the goal, and starts game over if it
 * drops too low. draw() renders the scene and also repositions the collision shapes from bagPos,
 * so update() tests against bounds placed in the previous draw. When the game-over transition
 * finishes, its listener calls reset() to begin a new round.
 */
package com.briladex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.CoinManager;
import com.briladex.utils.ObjectShaker;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class CandyDrop extends AppHandler {

	final static int WIDTH = 480, HEIGHT = 800;
	final static int MUSIC = 18;
	final static String folder = "candyDrop";

	// graphics
	TextureRegion backgroundR, instructionsR, ropeR, candyR[] = new TextureRegion[3], bagR, bagBkR;
	/**
	 * instrAlpha fades the instructions panel in and out. candyAlpha is set to 0 to hide the candy
	 * once it is inside the bag, then climbs back to 1 before the next round.
	 */
	float instrAlpha, candyAlpha = 1;

	// sounds
	Sound bounceS;

	/**
	 * ropeDeg grows by ropeSwingSpeed degrees per second, and ropeAngle is 25 times its cosine, so
	 * the rope swings between -25 and 25 degrees.
	 */
	float ropeAngle, ropeDeg, ropeSwingSpeed;
	boolean falling;
	int type;

	// physics
	Vector2 candyVel = new Vector2(), bagPos = new Vector2();
	/**
	 * A rim bounce only counts while its cooldown is below zero and then sets it to 0.1 s, so
	 * overlap lasting several frames does not reverse the candy again. bagOffset only shifts the
	 * bag's drawing: -300 is hidden below the screen and 0 is in place.
	 */
	float bounceLeftCD, bounceRightCD, bagOffset;
	/**
	 * scored is set once per round. bounced lowers that round's reward from 20 coins to 10.
	 */
	boolean bounced, scored, gameOver;
	float gameOverT;

	Circle bagLeftBound = new Circle(), bagRightBound = new Circle(),
			candyBound = new Circle();
	Rectangle goalBound = new Rectangle(), bagBound = new Rectangle(), poleBound = new Rectangle();
	
	// input
	boolean isTouched, justTouched, instructions;
	float x, y;

	// loop vars
	float delta;

	// utility
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168,
			245, 60), exitCirc = new Circle(443, 660, 34);
	ObjectShaker shaker = new ObjectShaker();

	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int id) {
			reset();

		}

	};
	OrthographicCamera cam = new OrthographicCamera();
	ShapeRenderer debug;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;

	public CandyDrop(Game game) {
		super(game);
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		coinManager = new CoinManager(game);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	/**
	 * Uses its own fixed 0..WIDTH projection, so the outlines ignore the camera shake.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeType.Filled);
		debug.circle(bagLeftBound.x, bagLeftBound.y, bagLeftBound.radius);
		debug.circle(bagRightBound.x, bagRightBound.y, bagRightBound.radius);
		debug.circle(candyBound.x, candyBound.y, candyBound.radius);
		setDebugColor(Color.YELLOW);
		debug.rect(bagBound.x, bagBound.y, bagBound.width, bagBound.height);
		setDebugColor(Color.BLUE);
		debug.rect(goalBound.x, goalBound.y, goalBound.width, goalBound.height);
		debug.rect(poleBound.x, poleBound.y, poleBound.width, poleBound.height);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 230 + 230, WIDTH, Align.center, true);
			b.end();

		}

	}

	/**
	 * The gameOver flag blocks input until reset() clears it after the transition.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/bounce.mp3", Sound.class);

	}

	private void setDebugColor(Color c) {
		debug.setColor(c.r, c.g, c.b, 0.6f);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// Regions are fetched only once every queued asset has finished loading. Clearing
		// loadingAssets hands control to the game logic.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3",
					Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas",
					TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			ropeR = atlas.findRegion("rope");
			bagR = atlas.findRegion("bag");
			bagBkR = atlas.findRegion("bagBk");
			Tools.loadArray(atlas, candyR, "candy");
			bounceS = manager.get("arcade/candyDrop/bounce.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {

		// Offsetting the camera by the shaker's values makes the whole scene shake after a wall
		// bounce.
		cam.position.set(240 + shaker.x, 400 + shaker.y, 0);
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		m.drawTexture(backgroundR, 240, 400, 1.05f, 0);
		b.enableBlending();
		// The origin at the rope's top centre makes it pivot about y = 470 + rope height, the same
		// pivot update() uses for ropeY.
		b.draw(ropeR, 240 - a.w(ropeR) / 2, 470,
				a.w(ropeR) / 2, a.h(ropeR), a.w(ropeR),
				a.h(ropeR), 1, 1, ropeAngle);
		// draw bag back
		m.drawTexture(bagBkR, bagPos.x, bagPos.y + 180
				+ bagOffset);

		// candy
		b.setColor(1, 1, 1, candyAlpha);
		m.drawTexture(candyR[type], candyBound.x,
				candyBound.y, 1, ropeAngle);
		b.setColor(Color.WHITE);
		coinManager.draw();
		// draw bag front
		m.drawTexture(bagR, bagPos.x, bagPos.y
				+ bagOffset);

		// Bounds follow bagPos and ignore bagOffset. For example, bagPos (240, 20) puts the rims
		// at (180, 189) and (300, 189) with radius 15, and the goal at x 195..285, y 165..190.
		candyBound.radius = 32;
		bagLeftBound.set(bagPos.x - 60, bagPos.y + 169, 15);
		bagRightBound.set(bagPos.x + 60, bagPos.y + 169, 15);
		bagBound.set(bagPos.x - 60, bagPos.y + 50, 120, 100);
		goalBound.set(bagPos.x - 45, bagPos.y + 145, 90, 25);
		poleBound.set(bagPos.x - 10, bagPos.y - 80, 20, 130);

		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();

	}

	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x,
				exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);

	}

	void drawInstructions() {
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200,
					a.w(instructionsR) / 2, a.h(instructionsR) / 2,
					a.w(instructionsR), a.h(instructionsR),
					instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();

	}
	void reset(){
		bagOffset = -300;
		candyAlpha = 1;
		bounced = false;
		scored = false;
		gameOver = false;
		falling = false;
		// The bag lands at x 160..320 and y -40..80. The swing speed is 70..150 degrees per
		// second.
		bagPos.x = MathUtils.random(-80, 80) + 240;
		bagPos.y = MathUtils.random(-40, 80);
		ropeSwingSpeed = MathUtils.random(70, 150);
	}
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		if (loadingAssets)
			updateAssets();
		else {
			bounceLeftCD -= delta;
			bounceRightCD -= delta;
			coinManager.update(delta);
			shaker.update(delta);
			transition.update(delta);
			ropeDeg += ropeSwingSpeed * delta;
			ropeAngle = 25 * MathUtils.cosDeg(ropeDeg);
			// bag movement
			if (scored) {
				if (bagOffset > -300 && candyAlpha == 0)
					bagOffset -= 300 * delta;
				if (bagOffset <= -300 && candyAlpha < 1) {
					candyAlpha += 1 * delta;
					if (candyAlpha >= 1) {
						candyAlpha = 1;
						reset();
					}
				}
			} else {
				if (bagOffset < 0) {
					bagOffset += 450 * delta;
					if (bagOffset > 0)
						bagOffset = 0;
				}
			}
		

			float ropeY = 470 + a.h(ropeR);

			// While the candy is hidden, this test fails and the else branch pins it back to the
			// rope, where it fades in.
			if (falling && candyAlpha >= 1) {
				// Vertical speed grows by 588 units per second squared. Horizontal velocity is
				// scaled by 60, so candyVel.x is measured per 1/60 s frame.
				candyVel.y += 60 * (9.8f * delta);
				candyBound.y -= candyVel.y * delta;
				candyBound.x += candyVel.x * delta * 60;
				// A wall clamps the candy's centre half its width from the edge and reverses x at
				// 80% speed. This only applies above y = 0.
				if (candyBound.x > WIDTH - a.w(candyR[type]) / 2
						&& candyBound.y > 0) {
					candyVel.x *= -0.8f;
					candyBound.x = WIDTH - a.w(candyR[type]) / 2;
					shaker.shake(0.5f, 2);
					bounced = true;
					g.playSound(bounceS);
				} else if (candyBound.x < a.w(candyR[type]) / 2
						&& candyBound.y > 0) {
					candyBound.x = a.w(candyR[type]) / 2;
					candyVel.x *= -0.8f;
					shaker.shake(0.5f, 2);
					bounced = true;
					g.playSound(bounceS);
				}
				// The test uses the candy's centre. Cutting x speed to 10% lets the candy drop
				// almost straight into the bag.
				if (goalBound.contains(candyBound.x, candyBound.y) && !scored) {
					candyVel.x *= 0.1f;
					scored = true;
					int coins;
					 if (bounced) coins = 10; else coins = 20;
					g.addCoins(coins);
					g.playSound(a.coinS);
					coinManager.addCoins(coins, candyBound.x, candyBound.y);
				}
				// Once the candy sinks 40 units into the bag it is hidden, and the next candy
				// picture is chosen from the three.
				if (scored && candyBound.y < bagBound.y + 40) {
					candyAlpha = 0;
					type = MathUtils.random(2);
				}
				// Which side of the rim centre the candy is on sets its sideways kick: 1..3 or
				// -3..-1. Vertical speed flips and keeps 15%, so a fall speed of 300 becomes a
				// 45-per-second rise.
				if (Intersector.overlaps(bagLeftBound, candyBound)
						&& bounceLeftCD < 0) {
					if (candyBound.x >= bagLeftBound.x)
						candyVel.x = MathUtils.random(1, 3);
					else
						candyVel.x = MathUtils.random(-3, -1);
					bounceLeftCD = 0.1f;
					candyVel.y *= -0.15f;
					
					bounced = true;
					g.playSound(bounceS);
				}
				if (Intersector.overlaps(bagRightBound, candyBound)
						&& bounceRightCD < 0) {
					if (candyBound.x >= bagRightBound.x)
						candyVel.x = MathUtils.random(1, 3);
					else
						candyVel.x = MathUtils.random(-3, -1);
					bounceRightCD = 0.1f;
					candyVel.y *= -0.15f;
					bounced = true;
					g.playSound(bounceS);
				}
				// An unscored candy whose centre falls below its own height ends the round. The
				// !gameOver test fires this only once.
				if (candyBound.y < a.h(candyR[type])
						&& !gameOver && !scored) {
					gameOver();
				}
				
			} else {
				// attach candy to rope when not falling
				candyBound.setPosition(240 + MathUtils.cosDeg(ropeAngle - 90)
						* a.h(ropeR),
						ropeY + MathUtils.sinDeg(ropeAngle - 90)
								* a.h(ropeR));
			}
			if (!instructions && !gameOver) {
				// A drop needs a candy still on the rope, fully visible, and a bag that has
				// finished sliding in.
				if (justTouched && !falling && candyAlpha >= 1
						&& bagOffset == 0) {
					if (!exitCirc.contains(x, y)) {
						g.playSound(a.menuButtonS);
						falling = true;
						// get tangent
						float cenX = candyBound.x;
						// tanX predicts the candy's x one frame ahead from the next ropeDeg. The
						// difference from the current x becomes the per-frame launch velocity, so
						// release carries the swing's momentum.
						float tanX = 240 + MathUtils.cosDeg(25
								* MathUtils.cosDeg(ropeDeg + ropeSwingSpeed
										* delta) - 90)
								* a.h(ropeR);
						float forceX = tanX - cenX;
						candyVel.x = forceX;
						candyVel.y = 0;
					}
				}
			}
			// UI
			if (justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}
			updateInstructions();
		}
	}

	/**
	 * Fading runs at 2 per second, about half a second. Buttons respond only once the panel is at
	 * least 95% opaque. Play hides the instructions and close leaves the game.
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
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				this.leave();
		}
	}

}
