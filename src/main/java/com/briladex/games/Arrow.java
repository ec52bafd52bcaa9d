/*
 * Runs a landscape archery mini-game: touching starts an aim, dragging turns the bow around its
 * pivot at (180, 170), and releasing fires an arrow whose speed depends on an oscillating power
 * bar. update first polls the AssetManager until the atlas, sounds and music are ready, then
 * drives the instruction fade, the aiming and the arrow's flight, and finally the target and
 * ground hit timers. draw renders the scene from the same fields, and the Transition finishes a
 * game over by calling reset through the listener.
 */
package com.briladex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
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
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class Arrow extends AppHandler {

	protected static final float ASCEND = 18, GRAVITY = -14;
	final static int HEIGHT = 480, WIDTH = 800;
	final static int MUSIC = 19;
	final static String folder = "arrow";
	public boolean active;
	/**
	 * hitGroundT and hitTargetT count down seconds after an impact; while either is above zero the
	 * arrow is frozen in place.
	 */
	private float arrowAngle, bowAngle, delta, hitGroundT, hitTargetT, instrAlpha;
	private boolean firedArrow, gameOver, instructions, isTouched, justTouched,
			preparingToFire;
	private int lives, score, record;
	private float power, powerDeg, targetDeg, x, y;
	Vector2 arrow = new Vector2();
	Vector2 speed = new Vector2();
	Vector2 prevArrow = new Vector2();
	Rectangle playerRect = new Rectangle();
	Circle arrowHeadCirc = new Circle(0, 0, 0);
	Rectangle targetRect = new Rectangle(728f, 190.5f, 25f, 99f);
	Circle playCirc = new Circle(478f, 65f, 60f);
	Circle closeCirc = new Circle(332f, 65f, 60f);
	Circle exitCirc = new Circle(760f, 370f, 34f);

	/**
	 * A game over starts this transition, and when it reports done the round restarts with full
	 * lives and score 0.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int state) {
			reset();
		}
	};

	TextureRegion arrowR, backgroundR, barBkR, barR, bowR, bowSlackR, groundR,
			heartR, instructionsR, poleR, targetR;
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	Sound hitS, shootS;
	CoinManager coinManager;
	Transition transition;

	public Arrow(Game game) {
		super(game);
		record = game.prefs.getInteger("arrow_record");

		cam = new OrthographicCamera();
		// The camera spans 800 by 480 world units, so every hard-coded position below is in that
		// space.
		cam.setToOrtho(false, Arrow.WIDTH, Arrow.HEIGHT);

		debug = new ShapeRenderer();
		manager = new AssetManager();
		this.landscape = true;
		coinManager = new CoinManager(game);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	private void drawDefaultUI() {
		// The exit button fades in as the instructions fade out, so the two never show at full
		// strength together.
		final float uiAlpha = 1f - instrAlpha;
		batch.setColor(1, 1, 1, uiAlpha);
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false,
				false, 1f, 0f);
		batch.setColor(1, 1, 1, 1);
		game.drawCoins(-2, -124);
	}

	/**
	 * The transition is drawn outside the main batch, after it ends, so it covers the scene; the
	 * text then gets its own begin/end pair on top.
	 */
	private void drawGameOver() {
		// draw at the end for game over transition
		transition.draw();
		if (gameOver) {
			batch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1f);
			assets.font.draw(batch, "Game\nOver", 0, 280, Arrow.WIDTH,
					Align.center, true);
			batch.end();
		}
	}

	private void drawInstructions() {
		if (instrAlpha != 0.0f) {
			batch.setColor(1, 1, 1, instrAlpha);
			// Scale equals instrAlpha, so the panel shrinks toward its center while it fades.
			batch.draw(instructionsR, 405f - assets.w(instructionsR) / 2f, 25f,
					assets.w(instructionsR) / 2f, assets.h(instructionsR) / 2f,
					assets.w(instructionsR), assets.h(instructionsR),
					instrAlpha, instrAlpha, 0);
			batch.setColor(1, 1, 1, 1);
		}
	}

	private void fireArrow() {
		game.playSound(shootS);
		firedArrow = true;
		// power runs from 0 to 1, so the launch speed runs from 300 to 600 units per second; at
		// power 0.5 it is 450.
		speed.x = MathUtils.cosDeg(bowAngle) * 600 * (power / 2 + 0.5f);
		speed.y = (MathUtils.sinDeg(bowAngle)) * 600 * (power / 2 + 0.5f);
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(game.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + Arrow.folder + "/items.atlas",
				TextureAtlas.class);
		manager.load("arcade/" + Arrow.folder + "/hit.mp3", Sound.class);
		manager.load("arcade/" + Arrow.folder + "/shoot.mp3", Sound.class);
	}

	private void resetArrow() {
		// A zero prevArrow marks the first flight frame, so the arrow keeps the bow's angle until
		// a second position exists.
		prevArrow.x = 0;
		prevArrow.y = 0;
		firedArrow = false;
		arrow.set(180f, 170f);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true only once everything queued in loadAssets is loaded, and
		// only then are regions and sounds pulled out; the paths must match the ones queued there.
		if (manager.update()) {

			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3",
					Music.class));

			TextureAtlas atlas = manager.get("arcade/" + Arrow.folder
					+ "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			arrowR = atlas.findRegion("arrow");
			barR = atlas.findRegion("bar");
			barBkR = atlas.findRegion("barBk");
			bowR = atlas.findRegion("bow");
			bowSlackR = atlas.findRegion("bowSlack");
			targetR = atlas.findRegion("target");
			heartR = atlas.findRegion("heart");
			poleR = atlas.findRegion("pole");
			groundR = atlas.findRegion("ground");

			hitS = manager.get("arcade/" + Arrow.folder + "/hit.mp3",
					Sound.class);
			shootS = manager.get("arcade/" + Arrow.folder + "/shoot.mp3",
					Sound.class);

			loadingAssets = false;
		}
	}

	private void updateInstructions() {
		if (justTouched) {
			// drop through to game when alpha is max and player hits button
			if (instrAlpha >= 0.95f) {
				if (playCirc.contains(x, y))
					instructions = false;
				else if (closeCirc.contains(x, y)) {
					leave();
				}
			}
		}
	}

	@Override
	public void dispose() {
		game.prefs.putInteger("arrow_record", record);
		manager.clear();
	}

	@Override
	public void draw() {
		batch.setProjectionMatrix(cam.combined);

		batch.begin();
		// The background is opaque, so blending is switched off for it alone and restored before
		// the layered sprites.
		batch.disableBlending();
		batch.draw(backgroundR, 0, 0);
		batch.enableBlending();
		main.drawTexture(poleR, 735, 240f);
		batch.draw(groundR, 0, 0);
		batch.draw(targetR, targetRect.x - 28f, targetRect.y - 7f);
		main.drawTexture(firedArrow ? bowSlackR : bowR, 180f, 170f, 1,
				bowAngle);
		batch.draw(arrowR, arrow.x - assets.w(arrowR) / 2f, arrow.y
				- assets.h(arrowR) / 2f, assets.w(arrowR) / 2f,
				assets.h(arrowR) / 2f, assets.w(arrowR), assets.h(arrowR), 1f,
				1f, arrowAngle);
		batch.draw(barBkR, 110f, 45f, assets.w(barBkR) * 0.8f, assets.h(barBkR)
				* 0.8f);
		batch.draw(barR, 123.5f, 62f, assets.w(barR) * power * 0.8f,
				assets.h(barR) * 0.8f);
		coinManager.draw();
		for (int i = 0; i < 3; i++) {
			// Hearts at or above the current life count are tinted black, and the tint stays set
			// for every later heart until it is reset after the loop.
			if (lives <= i) {
				batch.setColor(0, 0, 0, 1);
			}
			main.drawTexture(heartR, 198f + 24f * i, 97f, 0.25f, 0.0f);
		}
		batch.setColor(Color.WHITE);

		// defaults global to this app
		drawDefaultUI();
		drawInstructions();
		batch.end();

		drawGameOver();
	}

	@Override
	public void leave() {
		game.appTransition.start(1);
	}

	//
	// GAME FUNCTIONS
	//
	@Override
	public void load() {
		game.app = this;
		game.main.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		// Instructions start fully visible, and assets are queued last, so update keeps loading
		// until the manager finishes.
		reset();
		loadAssets();
	}

	public void reset() {
		gameOver = false;
		preparingToFire = false;
		score = 0;
		lives = 3;
		resetArrow();
		coinManager.clear();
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
			coinManager.update(delta);
			transition.update(delta);

			// leave when the player hits the cross after the instructions
			// are closed
			if (justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}

			updateInstructionAlpha();
			if (instructions) {
				updateInstructions();
			} else {
				if (justTouched && !firedArrow) {
					preparingToFire = true;
				}
				// The arrow fires on release; aiming is only possible while no arrow is in flight,
				// because justTouched is ignored once firedArrow is set.
				if (!isTouched && preparingToFire) {
					preparingToFire = false;
					fireArrow();
				}
				if (isTouched && preparingToFire) {
					// Angle from the bow pivot to the finger; touching left of the pivot adds 180
					// degrees, so dragging behind the bow aims forward. A touch at (100, 130)
					// gives atan2(-40, -80) of about -153.4, plus 180, or about 26.6 degrees.
					bowAngle = MathUtils.atan2(y - 170f, x - 180f)
							* MathUtils.radiansToDegrees;
					if (x < 180f)
						bowAngle += 180f;
				}
				if (!firedArrow) {
					// powerDeg grows 150 degrees per second, so the power bar completes a full
					// cycle in 2.4 seconds while the arrow is not in flight.
					powerDeg += 150f * delta;
					arrowAngle = bowAngle;
				}
				if (hitTargetT <= 0f) {
					power = MathUtils.sinDeg(powerDeg) * 0.5f + 0.5f;
					targetDeg += 40f * delta;
					// The target oscillates between y 53.5 and 313.5 with a 9 second period; a
					// target hit pauses both it and the power bar.
					targetRect.y = 183.5f + 130f * MathUtils.sinDeg(targetDeg);
				}
				if (hitTargetT > 0f) {
					hitTargetT -= delta;
					if (hitTargetT <= 0f) {
						resetArrow();
					}
				}
				if (hitGroundT > 0f) {
					hitGroundT -= delta;
					if (hitGroundT <= 0f) {
						resetArrow();
						// took off a life for missing the target
						lives--;
						if (lives <= 0) {
							gameOver();
						}
					}
				}
				if (firedArrow && hitTargetT <= 0f && hitGroundT <= 0f) {
					arrow.x += speed.x * delta;
					arrow.y += speed.y * delta;
					// The vertical speed falls by 300 units per second each second, which bends
					// the path into an arc.
					speed.y -= 300 * delta;
					if (prevArrow.x != 0 && prevArrow.y != 0) {
						arrowAngle = MathUtils.atan2(arrow.y - prevArrow.y,
								arrow.x - prevArrow.x)
								* MathUtils.radiansToDegrees;
					}
					prevArrow.x = arrow.x;
					prevArrow.y = arrow.y;
					// The collision circle of radius 10 sits 38 units ahead of the arrow center
					// along its heading.
					arrowHeadCirc
							.set(arrow.x + MathUtils.cosDeg(arrowAngle) * 38f,
									arrow.y + MathUtils.sinDeg(arrowAngle) * 38f,
									10f);

					if (Intersector.overlaps(arrowHeadCirc, targetRect)) {
						game.playSound(hitS);
						hitTargetT = 1f;
						// Coins drop by one for every two units the head lands away from the
						// target center, using integer division; a head 20 units from center earns
						// 30 - 10 = 20.
						int coins = 30
								- Math.abs(MathUtils.round(arrowHeadCirc.y
										- (targetRect.y + targetRect.height / 2f))) / 2;

						game.addCoins(coins);
						coinManager.addCoins(coins, arrowHeadCirc.x,
								arrowHeadCirc.y);
					} else if (arrowHeadCirc.y < 34f) {
						// Below y 34 the arrow counts as in the ground; the life is taken after
						// the 0.5 second delay.
						hitGroundT = 0.5f;
					}

					// check if it's off screen
					if (arrow.x > WIDTH + 50 || arrow.y < -50) {
						resetArrow();
						// took off a life for missing the target
						lives--;
						if (lives <= 0) {
							gameOver();
						}
					}
				}
			}
		}
	}

	void updateInstructionAlpha() {
		if (instructions && instrAlpha < 1.0f) {
			// Both fades run at two alpha units per second, taking half a second, and are clamped
			// to the 0 to 1 range.
			instrAlpha += delta * 2;
			if (instrAlpha > 1.0f)
				instrAlpha = 1.0f;
		}
		if (!instructions && instrAlpha > 0.0f) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0.0f)
				instrAlpha = 0.0f;
		}
	}
}
