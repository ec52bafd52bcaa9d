/*
 * Runs a one-touch arcade game in a 480x800 camera space: the player's character sits in a bubble
 * near the bottom and drifts sideways with growing speed, and each tap reverses the push. Pairs of
 * pipes with swinging maces fall from above; passing a pipe pays coins, and touching a pipe or
 * mace ends the run. load() shows the instructions and queues assets, update() polls loading until
 * it is done, then fades the instructions, moves everything and checks hits, and draw() renders
 * the frame. After game over, the transition's listener calls reset() to clear the field.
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class SwingCopter extends AppHandler {

	static final int WIDTH = 480, HEIGHT = 800, MUSIC = 2;
	/**
	 * Seconds between trail bubbles: 0.2, so five per second while playing.
	 */
	static final float TRAIL_COOLDOWN = 1f / 5f;
	static final String folder = "swingCopter";
	ShapeRenderer debug;
	Transition transition;
	Sound checkpointS, dieS, moveS;
	AssetManager manager;
	TextureRegion backgroundR, instructionsR, bubbleR, maceR;
	TextureRegion[] pipeR = new TextureRegion[2];
	OrthographicCamera cam;
	/**
	 * accX is added to posX once per frame without scaling by delta, so it acts as a per-frame
	 * sideways step; spawnPipeT counts down to the next pipe pair, starts at 0 on a new instance
	 * and is not touched by reset().
	 */
	float delta, instrAlpha, trailT, x, y, spawnPipeT, posX, accX;
	/**
	 * +1 pushes right and -1 pushes left; it is flipped on each tap.
	 */
	private int direction;
	boolean instructions, isTouched, justTouched, gameOver;
	/**
	 * playCirc and closeCirc are the tap areas on the instructions card, exitCirc both places and
	 * tests the exit button, and bounds is the player's hit circle, set in each playing update.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168,
			245, 60), exitCirc = new Circle(443, 660, 34), bounds = new Circle();
	Array<Pipe> pipes = new Array<Pipe>();
	Array<Coin> coins = new Array<Coin>();
	Array<Trail> trail = new Array<Trail>();

	/**
	 * Runs when the game-over transition finishes, clearing pipes, coins and trail and putting the
	 * player back at the center.
	 */
	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int mode) {
			reset();
		}
	};

	public SwingCopter(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * transition.draw() runs outside the main batch, so the text needs its own begin/end; it stays
	 * on screen until reset() clears gameOver.
	 */
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			batch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1);
			assets.font.draw(batch, "Game\nOver", 0, 460, WIDTH,
					Align.center, true);
			batch.end();
		}
	}

	/**
	 * The transition's listener calls reset() when it is done, which ends the game-over state.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	/**
	 * Only queues the files; loadingAssets keeps update() calling updateAssets() until the manager
	 * finishes.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(game.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/checkpoint.mp3", Sound.class);
		manager.load("arcade/" + folder + "/die.mp3", Sound.class);
		manager.load("arcade/" + folder + "/move.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() loads a step per call and returns true once everything queued is
		// loaded; only then are the regions and sounds fetched and loadingAssets cleared.
		if (manager.update()) {
			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder
					+ "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			bubbleR = atlas.findRegion("bubble");
			maceR = atlas.findRegion("mace");
			Tools.loadArray(atlas, pipeR, "pipe");
			checkpointS = manager.get("arcade/" + folder + "/checkpoint.mp3", Sound.class);
			dieS = manager.get("arcade/" + folder + "/die.mp3", Sound.class);
			moveS = manager.get("arcade/" + folder + "/move.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		// Unloads everything that was loaded through this manager.
		manager.clear();
	}

	@Override
	public void draw() {
		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		// The background is opaque, so blending is off for it and back on for everything drawn
		// over it.
		batch.disableBlending();
		batch.draw(backgroundR, 0, 0);
		batch.enableBlending();
		for (Pipe pipe : pipes) {
			pipe.draw();
		}
		game.moy.setSize(0.27f);
		// Tilt and eye angle follow the sideways speed: accX 2 tilts by -6 degrees and moves the
		// eye angle from 90 to 66.
		game.moy.setRotation(-accX * 3f);
		game.moy.draw(posX, 194, delta);
		game.moy.moveEyes(90 - accX * 12f, 12);
		for (Trail trail : trail) {
			trail.draw();
		}
		// The bubble is centered on posX with its bottom at 179, the same spot the hit circle in
		// update() is built from.
		batch.draw(bubbleR, posX - assets.w(bubbleR) / 2, 179);
		for (Coin coin : coins) {
			coin.draw();
		}
		drawDefaultUI();
		drawInstructions();
		batch.end();
		drawGameOver();
	}

	// ===========================[helper methods]==========================================

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		batch.setColor(1, 1, 1, alpha);
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false,
				false, 1f, 0);
		batch.setColor(1, 1, 1, 1);
		game.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0) {
			return;
		}
		batch.setColor(1, 1, 1, instrAlpha);
		// Scale equals instrAlpha with the origin at the region's center, so the card shrinks
		// toward its middle while fading.
		batch.draw(instructionsR, WIDTH / 2 + 5 - assets.w(instructionsR) / 2,
				HEIGHT / 4, assets.w(instructionsR) / 2, assets
						.h(instructionsR) / 2, assets.w(instructionsR), assets
						.h(instructionsR), instrAlpha, instrAlpha, 0);
		batch.setColor(1, 1, 1, 1);
	}

	// ===========================[screen implements]==========================================

	@Override
	public void leave() {
		game.appTransition.start(1);
	}

	@Override
	public void load() {
		game.app = this;
		game.main.setOrientation(true);
		// Instructions start fully shown, and reset() runs before loading so no earlier pipes or
		// coins remain.
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	void reset() {
		trailT = TRAIL_COOLDOWN;
		gameOver = false;
		posX = WIDTH / 2;
		accX = 0;
		direction = 1;
		coins.clear();
		pipes.clear();
		trail.clear();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = game.main.x;
		y = game.main.y;
		// Input is copied before this return so it stays current while loading; nothing else runs
		// until the assets are ready.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		updateInstructions();
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}
		transition.update(delta);
		// While the instructions show or after game over, the world freezes; only the fades, the
		// exit button and the transition advance.
		if (instructions || gameOver) {
			return;
		}
		spawnPipeT -= delta;
		if (spawnPipeT < 0) {
			// The left pipe's edge x lies between 50 and 220, and the right pipe starts 200
			// further (HEIGHT / 4), leaving that gap. Both pipes share the swing multipliers. For
			// example, a random value of 0.5 gives 135 and 335.
			float start = 50 + 170 * MathUtils.random();
			float degMult = MathUtils.random(0.8f, 1.8f);
			float rotMult = MathUtils.random(0.6f, 2.0f);
			pipes.add(new Pipe(start, false, degMult, rotMult));
			pipes.add(new Pipe(start + HEIGHT / 4, true, degMult, rotMult));
			spawnPipeT = 2.5f;
		}
		// These loops run backwards so that removeIndex does not skip the element after a removed
		// one.
		for (int i = coins.size - 1; i >= 0; i--) {
			Coin coin = coins.get(i);
			coin.update(delta);
			if (coin.alpha <= 0) {
				coins.removeIndex(i);
			}
		}
		for (int i = trail.size - 1; i >= 0; i--) {
			Trail trail = this.trail.get(i);
			trail.update();
			if (trail.scale <= 0 || trail.alpha <= 0) {
				this.trail.removeIndex(i);
			}
		}
		if (justTouched) {
			game.playSound(moveS);
			direction *= -1;
			// Keeping 70% of the speed makes the turn quicker: accX 5 becomes 3.5 before the new
			// direction starts pulling it back.
			accX *= 0.7f;
		}
		trailT -= delta;
		if (trailT < 0) {
			trailT = TRAIL_COOLDOWN;
			trail.add(new Trail());
		}
		for (int i = pipes.size - 1; i >= 0; i--) {
			Pipe pipe = pipes.get(i);
			pipe.update();
			// Each pipe pays 3 coins once, when its bottom edge drops below y 219 near the bubble;
			// clearing valuable stops repeats.
			if (pipe.posY < 219 && pipe.valuable) {
				game.addCoins(3);
				game.playSound(assets.coinS);
				for (int k = 0; k < 3; k++) {
					coins.add(new Coin(game, bounds.x, bounds.y));
				}
				pipe.valuable = false;
			}
			// Touching either the pipe rectangle or the mace head circle ends the run.
			if (Intersector.overlaps(bounds, pipe.pipeBound)
					|| Intersector.overlaps(bounds, pipe.mazeBound)) {
				gameOver();
				game.playSound(dieS);
			}
			if (pipe.posY < -100) {
				pipes.removeIndex(i);
			}
		}
		// The hit circle has radius 40 and is centered on the bubble, whose bottom is at y 179.
		bounds.set(posX, 179 + assets.h(bubbleR) / 2, 40);
		// At 60 fps, delta is about 0.0167, so accX changes by 0.1 each frame and posX then moves
		// by the whole accX.
		accX += 6 * delta * direction;
		posX += accX;
		// The clamp keeps the whole bubble on screen, and touching a wall drops the sideways speed
		// to zero.
		if (posX < assets.w(bubbleR) / 2) {
			posX = assets.w(bubbleR) / 2;
			accX = 0;
		} else if (posX > WIDTH - assets.w(bubbleR) / 2) {
			posX = WIDTH - assets.w(bubbleR) / 2;
			accX = 0;
		}
	}

	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			// Fades at 2 per second, so a full fade takes half a second.
			instrAlpha += delta * 2;
			if (instrAlpha > 1f) {
				instrAlpha = 1f;
			}
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) {
				instrAlpha = 0;
			}
		}
		if (justTouched) {
			// Taps are ignored until the card is nearly opaque, so buttons can't be hit mid-fade.
			if (instrAlpha < 0.95f) {
				return;
			}
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

	/**
	 * One pipe of a pair, with a mace hanging below its end. Left pipes extend left of posX and
	 * right pipes extend right, and posY is the pipe's bottom edge.
	 */
	class Pipe {
		float degMult, rotMult, deg, rot;
		boolean rightSide, valuable;
		int type;
		float posX, posY;
		Rectangle pipeBound = new Rectangle();
		Circle mazeBound = new Circle();

		Pipe(float posX, boolean right, float degMult, float rotMult) {
			rightSide = right;
			this.degMult = degMult;
			this.rotMult = rotMult;
			// type picks pipeR[0] or pipeR[1]; the spawn y of 940 is above the 800-high view.
			type = MathUtils.random(1);
			this.posX = posX;
			posY = HEIGHT + 140;
			valuable = true;
		}

		void draw() {
			if (!rightSide) {
				// The mace's origin is its top center, so it swings by rot around its hanging
				// point; the left pipe is drawn with a negative width to mirror it leftward from
				// posX.
				batch.draw(maceR, posX - 61, posY - 140, assets.w(maceR) / 2,
						assets.h(maceR), assets.w(maceR), assets.h(maceR), 1,
						1, rot);
				batch.draw(pipeR[type], posX, posY, -assets.w(pipeR[type]),
						assets.h(pipeR[type]));
			} else {
				batch.draw(maceR, posX - 16, posY - 140, assets.w(maceR) / 2,
						assets.h(maceR), assets.w(maceR), assets.h(maceR), 1,
						1, rot);
				batch.draw(pipeR[type], posX, posY, assets.w(pipeR[type]),
						assets.h(pipeR[type]));
			}
		}

		void update() {
			// deg advances 100*degMult per second, and rot swings within ±10*rotMult degrees, so
			// rotMult 2 gives ±20.
			deg += 100 * delta * degMult;
			posY -= 150f * delta;
			rot = 10 * MathUtils.sinDeg(deg) * rotMult;
			if (rightSide) {
				pipeBound.set(posX, posY, assets.w(pipeR[type]),
						assets.h(pipeR[type]));
			} else {
				pipeBound.set(posX - assets.w(pipeR[type]), posY,
						assets.w(pipeR[type]), assets.h(pipeR[type]));
			}
			// pivot of the mace, then its head 103 units along the swing angle
			float centerX = posX - 61 + assets.w(maceR) / 2;
			float centerY = posY - 140;
			// The +45 for the right side matches the -16 draw offset (-61 + 45); adding the mace
			// height moves to its top, where the drawing origin is.
			if (rightSide) {
				centerX += 45;
			}
			centerY += assets.h(maceR);
			// The angle rot - 90 points straight down at rot 0, so the head then hangs 103 below
			// the pivot.
			float x = centerX + MathUtils.cosDeg(this.rot - 90) * 103;
			float y = centerY + MathUtils.sinDeg(this.rot - 90) * 103;
			mazeBound.set(x, y, 33);
		}
	}

	/**
	 * A bubble dropped behind the player every TRAIL_COOLDOWN; it sinks 250 per second while
	 * shrinking and fading.
	 */
	class Trail {
		/**
		 * Alpha starts above 1 and is clamped when drawn, so a trail stays opaque for about 0.24 s
		 * (0.7 / 2.9). It is removed when alpha reaches 0 at about 0.59 s, before scale would
		 * reach 0 at about 1.67 s.
		 */
		float alpha = 1.7f, scale = 0.5f;
		float posX, posY;

		Trail() {
			posX = bounds.x;
			posY = bounds.y - 55;
		}

		void draw() {
			batch.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			main.drawTexture(bubbleR, posX, posY, scale, 0);
			batch.setColor(Color.WHITE);
		}

		void update() {
			alpha -= 2.9f * delta;
			scale -= 0.3f * delta;
			posY -= 250 * delta;
		}
	}

}
