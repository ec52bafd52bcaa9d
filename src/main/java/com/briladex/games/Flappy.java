/*
 * A side-scrolling tap-to-fly minigame screen with an instructions overlay, a hovering wait state,
 * play, a crash fall and a game-over fade. load() resets the round and queues assets, and update()
 * polls the AssetManager until everything is ready before running any gameplay. After that, each
 * update scrolls the ground, background and two recycled pipe pairs, moves the bird, awards coins
 * for passing pipes and checks collisions. The per-frame fields (delta, touch flags, x, y) are
 * copied from game.main at the start of update() and then read by draw() and Cloud, so update must
 * run before draw. Game over starts a transition, and its listener calls reset() when it finishes.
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
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.ObjectShaker;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

/**
 * batch, assets, main, loadingAssets and loadingProgress are used here without being declared, so
 * they are inherited from AppHandler.
 */
public class Flappy extends AppHandler {


	/**
	 * Virtual world size: the camera, the debug projection and the scroll wraparound all use these
	 * dimensions.
	 */
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final int MUSIC = 19;
	static final String folder = "flappy";

	boolean waitingToStart;
	boolean instructions;
	boolean gameOver;
	boolean isTouched;
	boolean justTouched;

	/**
	 * Horizontal scroll velocity in units per second; it is negative so everything moves left, and
	 * reset() sets it to -205.
	 */
	float speed;
	/**
	 * Two copies of the background placed WIDTH apart; each one jumps forward by 2*WIDTH when it
	 * reaches -WIDTH, so the two leapfrog without a gap.
	 */
	float bk0, bk1;
	float ground0, ground1;
	/**
	 * Stored so that draw(), flapWings() and Cloud.render() can use the same frame time as
	 * update().
	 */
	float delta;
	float flapT;
	float frameT;
	int frame;
	/**
	 * Opacity of the instructions overlay, kept between 0 and 1; the exit button is drawn at 1
	 * minus this value.
	 */
	float instrAlpha;
	float x, y;


	protected static final float SCALE_HIGH = 0.95f;
	protected static final float SCALE_LOW = 0.85f;
	protected static final float ROT_SPEED_UP = 130f;
	protected static final float ROT_SPEED_DOWN = 80f;
	protected static final float ROT_LIMIT_DOWN = 50f;
	protected static final float ROT_LIMIT_UP = 20f;
	protected static final float BIRD_RAD = 30f;
	/**
	 * Applied as 60*GRAVITY*delta per update, so at 60 updates per second birdAcc drops by 28 per
	 * frame, about 1680 units per second squared.
	 */
	protected static final float GRAVITY = -28;
	protected static final float JUMP_FORCE = 456f;
	protected static final float PIPE_START = 900f;
	/**
	 * Vertical offset from a bottom pipe's y to its top pipe's y; with 445-tall bounds this leaves
	 * an open gap of 650-445=205.
	 */
	protected static final float PIPE_GAP = 650;
	protected static final float PIPE_HOR_DST = 360f;
	float birdY;
	/**
	 * Holds vertical velocity, because birdY advances by birdAcc*delta each update.
	 */
	float birdAcc;
	boolean clearedpipe;
	boolean crashed;
	float crashedT;
	TextureRegion instructionsR;
	float birdRot;
	Circle birdBounds;
	TextureRegion[] wingR;
	TextureRegion pipeR;
	TextureRegion cloudR;
	TextureRegion backgroundR;
	TextureRegion groundR;
	Sound flapS;
	Sound dieS;
	int wingIndex;
	int wingFlaps;
	Rectangle bottomPipeBounds;
	Rectangle topPipeBounds;
	Rectangle bottomPipe2Bounds;
	Rectangle topPipe2Bounds;
	/**
	 * Lower-left corner of the first pair's bottom pipe; reset() replaces the y with a random
	 * value.
	 */
	Vector2 pipe = new Vector2(PIPE_START, -PIPE_GAP);
	Vector2 pipe1 = new Vector2(PIPE_START + PIPE_HOR_DST, -PIPE_GAP);
	/**
	 * Touch targets in world coordinates; play and close are only checked while the instructions
	 * overlay is showing.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);
	Array<Coin> coins = new Array<Coin>();
	Array<Cloud> clouds = new Array<Cloud>();
	TransitionListener listener;
	OrthographicCamera cam;
	ShapeRenderer debug;
	boolean pipeCollected;
	boolean pipe1Collected;
	AssetManager manager;
	ObjectShaker shaker;
	Transition transition;

	public Flappy(Game game) {
		super(game);
		
		// Fires when the game-over transition completes, which starts a fresh round.
		listener = new TransitionListener() {
			@Override
			public void transitionDone(int transition) {
				reset();
			}
		};

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		wingR = new TextureRegion[4];
		birdBounds = new Circle();
		bottomPipeBounds = new Rectangle();
		topPipeBounds = new Rectangle();
		bottomPipe2Bounds = new Rectangle();
		topPipe2Bounds = new Rectangle();
		debug = new ShapeRenderer();
		manager = new AssetManager();
		shaker = new ObjectShaker();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		// Four clouds, each with a random position, size and speed.
		for (int i = 0; i < 4; i++) clouds.add(new Cloud());
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		debug.rect(bottomPipeBounds.x, bottomPipeBounds.y, bottomPipeBounds.width, bottomPipeBounds.height);
		debug.rect(topPipeBounds.x, topPipeBounds.y, topPipeBounds.width, topPipeBounds.height);
		debug.rect(bottomPipe2Bounds.x, bottomPipe2Bounds.y, bottomPipe2Bounds.width, bottomPipe2Bounds.height);
		debug.rect(topPipe2Bounds.x, topPipe2Bounds.y, topPipe2Bounds.width, topPipe2Bounds.height);
		debug.circle(birdBounds.x, birdBounds.y, birdBounds.radius);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * The transition is drawn every frame, while the text appears only after gameOver() has set
	 * the flag.
	 */
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			batch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1);
			assets.font.draw(batch, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			batch.end();
		}
	}

	/**
	 * Every 0.07 s the wing advances one frame. Wrapping past frame 3 uses up one queued flap, so
	 * with wingFlaps=2 the cycle runs 8 frames, about 0.56 s, and then stops on frame 0.
	 */
	private void flapWings() {
		float wingFrameDuration = 0.07f;
		flapT -= delta;
		if (flapT < 0 && wingFlaps > 0) {
			flapT = wingFrameDuration;
			wingIndex++;
			if (wingIndex > 3) {
				wingIndex = 0;
				wingFlaps--;
			}
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	/**
	 * Setting loadingAssets makes update() call updateAssets() instead of running the game.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(game.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/flap.mp3", Sound.class);
		manager.load("arcade/" + folder + "/die.mp3", Sound.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/background.png", Texture.class);
		manager.load("arcade/" + folder + "/ground.png", Texture.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true only once every queued asset has loaded, so the fetches
		// below cannot fail on an unloaded path.
		if (manager.update()) {
			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			flapS = manager.get("arcade/" + folder + "/flap.mp3", Sound.class);
			dieS = manager.get("arcade/" + folder + "/die.mp3", Sound.class);
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			instructionsR = atlas.findRegion("instructions");
			pipeR = atlas.findRegion("pipe");
			cloudR = atlas.findRegion("cloud");
			backgroundR = new TextureRegion(manager.get("arcade/" + folder + "/background.png", Texture.class), 0, 0,
					WIDTH, HEIGHT);
			groundR = new TextureRegion(manager.get("arcade/" + folder + "/ground.png", Texture.class), 0, 0, WIDTH,
					128);
			Tools.loadArray(atlas, wingR, "wing");
			loadingAssets = false;
			// Computes the collision shapes before the first gameplay frame reads them.
			updateBounds();
		}
	}

	private void updateInstructionsAlpha() {
		if (instructions && instrAlpha < 1) {
			// Fades at 2 per second, so a full fade in or out takes 0.5 s, clamped at the end.
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		// Offset the camera while the screen shakes
		if (shaker.active) {
			cam.position.set(WIDTH / 2 + shaker.x, HEIGHT / 2 + shaker.y, 0);
			cam.update();
		}

		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		// The background is opaque, so it is drawn without blending, which is switched back on for
		// the sprites.
		batch.disableBlending();
		batch.draw(backgroundR, bk0, 0);
		batch.draw(backgroundR, bk1, 0);
		batch.enableBlending();
		for (Cloud cloud : clouds)
			cloud.render();
		batch.draw(pipeR, pipe.x, pipe.y);
		// The negative height flips the texture vertically, so the top pipe hangs down toward
		// pipe.y + PIPE_GAP.
		batch.draw(pipeR, pipe.x, pipe.y + PIPE_GAP + assets.h(pipeR), assets.w(pipeR), -assets.h(pipeR));
		batch.draw(pipeR, pipe1.x, pipe1.y);
		batch.draw(pipeR, pipe1.x, pipe1.y + PIPE_GAP + assets.h(pipeR), assets.w(pipeR), -assets.h(pipeR));
		batch.draw(groundR, ground0, -30);
		batch.draw(groundR, ground1, -30);
		float birdDrawY = birdY - 28;
		float supportRot = game.moy.spine.getRotation("root");
		// Places the wing 30 units along the direction perpendicular to the root rotation; a
		// rotation of 0 gives an offset of (0, 30).
		float offX = MathUtils.cosDeg(90 + supportRot) * 30;
		float offY = MathUtils.sinDeg(90 + supportRot) * 30;
		main.drawTexture(wingR[wingIndex], 55 + offX, birdDrawY + offY, .6f, supportRot);
		game.moy.setSize(0.3f);
		game.moy.draw(55, birdDrawY, delta);
		// The rotation is applied after the draw, so it shows from the next frame on.
		game.moy.spine.setRotation(birdRot - 15, "root");
		for (Coin coin : coins)
			coin.draw();
		cam.position.set(WIDTH / 2, HEIGHT / 2, 0);
		cam.update();
		drawDefaultUI();
		drawInstructions();
		batch.end();
		drawGameOver();
	}

	void drawDefaultUI() {
		float alpha = 1f - instrAlpha;
		batch.setColor(1, 1, 1, alpha);
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		batch.setColor(1, 1, 1, 1);
		game.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;
		batch.setColor(1, 1, 1, instrAlpha);
		// Scaled by instrAlpha around its center, so the overlay grows as it fades in.
		batch.draw(instructionsR, 245 - assets.w(instructionsR) / 2, 200, assets.w(instructionsR) / 2,
				assets.h(instructionsR) / 2, assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0);
		batch.setColor(1, 1, 1, 1);
	}

	void flap() {
		game.playSound(flapS);
		// Replaces the velocity instead of adding to it, so every tap gives the same upward speed.
		birdAcc = JUMP_FORCE;
		startWingAnimation();
	}

	@Override
	public void leave() {
		game.appTransition.start(1);
	}

	@Override
	public void load() {
		game.app = this;
		game.main.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	void reset() {
		coins.clear();
		gameOver = false;
		waitingToStart = true;
		speed = -205f;
		birdY = 180 + 180;
		bk0 = 0;
		ground0 = 0;
		bk1 = WIDTH;
		ground1 = WIDTH;
		pipe1Collected = pipeCollected = false;
		birdRot = 20;
		// MathUtils.random() returns a value in [0,1), so each bottom pipe's y falls in [-250,
		// 50).
		pipe.y = -250 + 300 * MathUtils.random();
		pipe1.y = -250 + 300 * MathUtils.random();
		birdRot = 20;
		pipe.x = PIPE_START;
		pipe1.x = PIPE_START + PIPE_HOR_DST;
		clearedpipe = false;
		crashed = false;
		birdAcc = 0;
		frame = 0;
		frameT = 0;
		birdY = 180 + 180;
	}

	void startWingAnimation() {
		wingFlaps++;
		// At most two flap cycles are queued, however fast the taps come.
		if (wingFlaps > 2) wingFlaps = 2;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = game.main.x;
		y = game.main.y;
		if (loadingAssets) {
			updateAssets();
		} else {
			shaker.update(delta);
			transition.update(delta);
			if (!crashed && !gameOver) {
				ground0 += speed * delta;
				ground1 += speed * delta;
				bk0 += speed * delta / 3;
				bk1 += speed * delta / 3;
				// Example: ground0 = -481 becomes 479, just past the right edge and behind
				// ground1.
				if (ground0 <= -WIDTH) ground0 += 2 * WIDTH;
				if (ground1 <= -WIDTH) ground1 += 2 * WIDTH;
				if (bk0 <= -WIDTH) bk0 += 2 * WIDTH;
				if (bk1 <= -WIDTH) bk1 += 2 * WIDTH;
			}
			if (justTouched) {
				// The exit button does nothing while the instructions overlay is showing.
				if (exitCirc.contains(x, y) && !instructions) {
					leave();
				}
			}
			if (crashed) {
				if (frame != 0) frame = 0;
				// While crashed, the bird falls under gravity with velocity capped at -800 and
				// freezes once it is below -100.
				if (birdAcc > -800) birdAcc += 60 * (GRAVITY * delta);
				if (birdY > -100) {
					birdY += birdAcc * delta;
					birdRot -= ROT_SPEED_DOWN * delta;
					if (birdRot < -80) birdRot = -80;
				}
				// The check on crashedT > 0 makes gameOver() run only once, 1.5 s after the crash.
				if (crashedT > 0) {
					crashedT -= delta;
					if (crashedT <= 0) gameOver();
				}
			} else {
				if (birdAcc > 0 && !waitingToStart) {
					frameT += delta;
					if (frameT > 0.1f) {
						frameT = 0;
						frame++;
						if (frame > 1) frame = 0;
					}
				} else {
					frameT += delta;
					if (frameT > 0.28f) {
						frameT = 0;
						frame++;
						if (frame > 1) frame = 0;
						// While waiting, each time the frame wraps to 0 (every 0.56 s) the bird
						// gets a small hop and a flap sound, which makes it hover.
						if (waitingToStart && frame == 0) {
							birdAcc = 82.08f;
							startWingAnimation();
							game.playSound(flapS);
						}
					}
				}
				// birdRot follows birdAcc, turning down at 80 degrees per second and up at 130,
				// and is clamped to [-50, 20]; after a flap (birdAcc 456) it rises toward 20.
				if (birdRot > birdAcc) {
					birdRot -= ROT_SPEED_DOWN * delta;
					if (birdRot < birdAcc) birdRot = birdAcc;
					if (birdRot < -ROT_LIMIT_DOWN) birdRot = -ROT_LIMIT_DOWN;
				} else if (birdRot < birdAcc) {
					birdRot += ROT_SPEED_UP * delta;
					if (birdRot > birdAcc) birdRot = birdAcc;
					if (birdRot > ROT_LIMIT_UP) birdRot = ROT_LIMIT_UP;
				}
				updateInstructionsAlpha();
				updateBounds();
				flapWings();
				if (waitingToStart || instructions) {
					// Hover physics uses a weaker gravity and keeps birdY between 353 and 380.
					birdY += birdAcc * delta;
					birdAcc += 60 * (-5.04f * delta);
					if (birdY > 380) birdY = 380;
					if (birdY < 353) birdY = 353;
					if (justTouched) {
						if (!instructions) {
							if (!exitCirc.contains(x, y)) {
								waitingToStart = false;
								flap();
							}
						}
					}
					if (instructions) updateInstructions();
				} else {
					// Iterating backwards keeps removeIndex from skipping the next coin.
					for (int i = coins.size - 1; i >= 0; --i) {
						Coin coin = coins.get(i);
						coin.update(delta);
						if (coin.alpha <= 0) coins.removeIndex(i);
					}
					pipe.x += speed * delta;
					pipe1.x += speed * delta;
					// A pipe pair that leaves at -100 is placed 325 behind the other pair with a
					// new height, while the initial spacing is 360.
					if (pipe.x <= -100) {
						pipe.x = pipe1.x + 325;
						pipe.y = -250 + 300 * MathUtils.random();
						clearedpipe = false;
						pipeCollected = false;
					}
					if (pipe1.x <= -100) {
						pipe1.x = pipe.x + 325;
						pipe1.y = -250 + 300 * MathUtils.random();
						clearedpipe = false;
						pipe1Collected = false;
					}
					if (justTouched) {
						if (!exitCirc.contains(x, y)) flap();
					}
					// Only the floor at 70 is enforced here; the crash check below fires earlier,
					// at 95.
					if (birdY >= 0 + 70) {
						birdY += birdAcc * delta;
						if (birdY < 0 + 70) birdY = 0 + 70;
					}
					if (birdY > HEIGHT - 98) birdY = HEIGHT - 98;
					if (birdAcc > -800) birdAcc += 60 * (GRAVITY * delta);
					// A pass scores when a pipe's center crosses x 120. clearedpipe is shared by
					// both pairs and is cleared whenever either pair is recycled, so each pass
					// pays 3 coins once.
					if (pipe.x + assets.w(pipeR) / 2 <= 120 || pipe1.x + assets.w(pipeR) / 2 <= 120) {
						if (!clearedpipe) {
							if (pipe.x + assets.w(pipeR) / 2 <= 120) pipeCollected = true;
							if (pipe1.x + assets.w(pipeR) / 2 <= 120) pipe1Collected = true;
							clearedpipe = true;
							game.playSound(assets.coinS);
							game.addCoins(3);
							for (int i = 0; i < 3; ++i) {
								coins.add(new Coin(game, birdBounds.x, birdBounds.y));
							}
						}
					}
					// Uses the bounds computed earlier in this update, before this frame's pipe
					// and bird movement.
					if (Intersector.overlaps(birdBounds, bottomPipeBounds)
							|| Intersector.overlaps(birdBounds, topPipeBounds)
							|| Intersector.overlaps(birdBounds, bottomPipe2Bounds)
							|| Intersector.overlaps(birdBounds, topPipe2Bounds) || birdY <= 176 - 81) {
						// The crash throws the bird upward before it falls, and shakes the screen
						// for 1.5 s.
						birdAcc = JUMP_FORCE;
						crashedT = 1.5f;
						game.playSound(assets.ouchS);
						crashed = true;
						shaker.shake(1.5f, 15);
					}
				}
			}
		}
	}

	public void updateBounds() {
		// Pipe bounds are a fixed 78 by 445 rather than the texture size, and the bird circle sits
		// at x 60.
		bottomPipeBounds.set(pipe.x, pipe.y, 78, 445);
		topPipeBounds.set(pipe.x, pipe.y + PIPE_GAP, 78, 445);
		bottomPipe2Bounds.set(pipe1.x, pipe1.y, 78, 445);
		topPipe2Bounds.set(pipe1.x, pipe1.y + PIPE_GAP, 78, 445);
		birdBounds.set(60, birdY, BIRD_RAD);
	}

	void updateInstructions() {
		if (justTouched) {
			// The buttons respond only once the overlay is nearly opaque, at 0.95 or above.
			if (instrAlpha >= 0.95f) {
				if (playCirc.contains(x, y)) instructions = false;
				else if (closeCirc.contains(x, y)) leave();
			}
		}
	}

	/**
	 * A background cloud; it reads the outer screen's delta, batch and cloudR.
	 */
	class Cloud {
		float posX, posY;
		float size, speed;

		Cloud() {
			posX = MathUtils.random(WIDTH);
			posY = MathUtils.random(300, 760);
			size = MathUtils.random(0.5f, 0.9f);
			speed = MathUtils.random(0.3f, 1);
		}

		void draw() {
			batch.setColor(1, 1, 1, 0.7f);
			main.drawTexture(cloudR, posX, posY, size, 0);
			batch.setColor(Color.WHITE);
		}

		void render() {
			// Drifts at 30*speed units per second, which is 9 to 30 for the speed range drawn.
			posX -= delta * 30 * speed;
			// Past -110 the cloud respawns at WIDTH + 110 with a new height, size and speed.
			if (posX < -110) {
				posX = WIDTH + 110;
				posY = MathUtils.random(300, 760);
				size = MathUtils.random(0.5f, 0.9f);
				speed = MathUtils.random(0.3f, 1);
			}
			draw();
		}
	}

}
