/*
 * An arcade screen with the same lifecycle as SwingCopter but no gameplay state. load() shows the
 * instructions and queues music plus an atlas, and update() polls the asset manager until it is
 * done, then advances the transition, handles exit taps and fades the instructions. draw() paints
 * the background, exit button, coin count and instructions card, and reset() only clears gameOver.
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
import com.badlogic.gdx.utils.Align;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class TEMPLATE extends AppHandler {

	/**
	 * MUSIC selects music/music6.mp3, and folder is the subfolder under arcade/ that holds the
	 * atlas.
	 */
	static final int WIDTH = 480, HEIGHT = 800, MUSIC = 6;
	static final String folder = "replace";
	ShapeRenderer debug;
	Transition transition;
	Sound sound;
	AssetManager manager;
	TextureRegion backgroundR, instructionsR;
	OrthographicCamera cam;
	float delta, x, y, instrAlpha;
	boolean instructions, isTouched, justTouched, gameOver;
	/**
	 * playCirc and closeCirc are checked only while the instructions are nearly opaque; exitCirc
	 * both places and tests the exit button.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168,
			245, 60), exitCirc = new Circle(443, 660, 34);

	/**
	 * Clears gameOver when the game-over transition finishes.
	 */
	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int mode) {
			reset();
		}
	};

	public TEMPLATE(Game game) {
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
		setDebugColor(Color.RED);
		debug.begin(ShapeType.Filled);

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * transition.draw() runs outside the main batch, so the game-over text opens its own
	 * begin/end.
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

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(game.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
	}

	/**
	 * Keeps the color's RGB with a fixed alpha of 0.6, which shows because drawDebug enables GL
	 * blending.
	 */
	private void setDebugColor(Color color) {
		debug.setColor(color.r, color.g, color.b, 0.6f);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// Regions are fetched only after the manager reports that everything is loaded.
		if (manager.update()) {
			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder
					+ "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		// The background is opaque, so blending is off for it and back on for the UI drawn over
		// it.
		batch.disableBlending();
		batch.draw(backgroundR, 0, 0);
		batch.enableBlending();
		drawDefaultUI();
		drawInstructions();
		batch.end();
		drawGameOver();
	}

	// ===========================[helper methods]==========================================

	void drawDefaultUI() {
		// The exit button's alpha is the inverse of instrAlpha.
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
		// Scale follows instrAlpha around the card's center, and x centers the card with a 5-unit
		// shift right.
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
		// Instructions start fully shown, and reset() runs before the assets are queued.
		game.main.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	void reset() {
		gameOver = false;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = game.main.x;
		y = game.main.y;
		// Input is copied first so it is current even during loading frames.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		// Unlike SwingCopter, the transition updates before the exit check, and the instructions
		// update last.
		transition.update(delta);
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}
		updateInstructions();
	}

	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			// Fades at 2 per second: with delta 0.016, it takes about 31 frames to go from 0 to 1.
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
			// Taps are ignored until alpha reaches 0.95, so buttons can't be hit mid-fade.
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
}
