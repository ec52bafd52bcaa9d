/*
 * Runs a wall-jumping arcade minigame in which the character clings to the left or right wall and
 * taps jump it across, while racks and cranes scroll down toward it. Assets are queued in load()
 * and polled each frame by update() until the AssetManager finishes, which then calls reset().
 * After that, update() reads the touch state from g.m, advances the transition and instructions
 * overlay, then moves the obstacles, coins, debris and walls. All of these share the per-frame
 * wallSpeed, delta and gen fields. A collision without a shield calls gameOver(), whose transition
 * calls back into reset() when it is done.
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
import com.briladex.utils.CoinManager;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class Ninja extends AppHandler {
	CoinManager coinManager;
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	Transition transition;
	Sound breakS, jumpS, shieldS;
	TextureRegion backgroundR, instructionsR, rackR, craneR, powerupR,
			powerupShineR, shieldR, wallLeftR, wallRightR;
	TextureRegion[] craneDebrisR, rackDebrisR;
	/**
	 * HEIGHT and WIDTH size the camera's virtual screen; MUSIC is joined into the music file path.
	 */
	static final int HEIGHT = 800, WIDTH = 480, MUSIC = 21;

	/**
	 * These are the x positions the player circle is clamped to when it lands on either wall.
	 */
	static final float LEFT_WALL = 85, RIGHT_WALL = 395;
	static final String folder = "ninja";
	boolean active, gameOver, isTouched, justTouched, leftSide, jumping,
			started;
	boolean instructions;
	/**
	 * wall0 and wall1 are the y offsets of two wall tiles stacked HEIGHT apart, so together they
	 * cover the screen while scrolling.
	 */
	float x, y, wallSpeed, obstacleT, invincibleT, invincibleDeg, wall0,
			wall1 = HEIGHT;
	/**
	 * inputCD blocks jumps briefly after a reset. spawnPowerUpCD must drop below zero before a
	 * coin may become a shield powerup.
	 */
	float delta, instrAlpha, inputCD, spawnPowerUpCD;
	Random gen = new Random();
	/**
	 * playCirc and closeCirc are tap areas on the instructions card. exitCirc is the exit button,
	 * which update() also keeps from triggering a jump.
	 */
	Circle player = new Circle(0, 300, 35), playCirc = new Circle(312, 245, 60), closeCirc = new Circle(
			168, 245, 60), exitCirc = new Circle(443, 660, 34);
	Array<Obstacle> obstacles = new Array<>();
	Array<Coin> coins = new Array<>();
	Array<Debris> debris = new Array<>();
	/**
	 * The game-over transition fires this when it finishes, so the board is cleared and play
	 * restarts without reopening the instructions.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};

	/**
	 * Only builds the camera, renderers and helpers here. The debris arrays are sized here and
	 * filled from the atlas later in updateAssets().
	 */
	public Ninja(Game g) {
		super(g);
		leftSide = true;

		craneDebrisR = new TextureRegion[3];
		rackDebrisR = new TextureRegion[4];
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		coinManager = new CoinManager(g);
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	// - HANDLE ---------------------------------------------------------------
	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		// Makes this the running app, shows the instructions fully opaque and starts the
		// asynchronous asset load.
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		loadAssets();
	}

	// - PRIVATE --------------------------------------------------------------
	private void createDebris(float x, float y, int type) {
		for (int i = 0; i < 10; i++) {
			if (type == 0) {
				debris.add(new Debris(x + gen.nextFloat() * a.w(rackR), y
						+ gen.nextFloat() * a.h(rackR),
						rackDebrisR[MathUtils.random(rackDebrisR.length - 1)]));
			} else {
				debris.add(new Debris(x + gen.nextFloat() * a.w(craneR), y
						+ gen.nextFloat() * a.h(craneR),
						craneDebrisR[MathUtils.random(craneDebrisR.length - 1)]));
			}
		}
	}

	private void createObstacle() {
		obstacles.add(new Obstacle());
	}

	/**
	 * Overlays obstacle rectangles in red and the player circle in gold, both at 60% alpha, with
	 * GL blending turned on only for this pass.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		for (Obstacle o : obstacles) {
			debug.rect(o.bounds.x, o.bounds.y, o.bounds.width, o.bounds.height);
		}
		setDebugColor(Color.GOLD);
		debug.circle(player.x, player.y, player.radius);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Called after the batch has ended, because the transition draws itself; the text uses its own
	 * begin/end pair.
	 */
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}

	/**
	 * Setting gameOver makes update() return before the simulation, which freezes the board under
	 * the transition until the listener resets it.
	 */
	private void gameOver() {
		g.moy.setAnimation("food_refuse", false);
		gameOver = true;
		transition.start(0);
	}

	/**
	 * Only queues files here. Setting loadingAssets makes update() poll updateAssets() every frame
	 * instead of running the game.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/break.mp3", Sound.class);
		manager.load("arcade/" + folder + "/jump.mp3", Sound.class);
		manager.load("arcade/" + folder + "/shield.mp3", Sound.class);
	}

	private void onAssetsLoaded() {
		reset();
	}

	private void onLanded() {
		jumping = false;
		g.moy.setAnimation("walk", true);
	}

	private void setDebugColor(Color c) {
		debug.setColor(c.r, c.g, c.b, 0.6f);
	}

	private void updateAssets() {
		// Progress is read before update() so the loading screen shows the state from before this
		// frame's loading step.
		loadingProgress = manager.getProgress();
		// update() returns true only once every queued asset is loaded, so regions and sounds are
		// fetched exactly once.
		if (manager.update()) {
			// - RETRIEVE
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas",
					TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			craneR = atlas.findRegion("crane");
			powerupR = atlas.findRegion("powerup");
			powerupShineR = atlas.findRegion("powerupShine");
			rackR = atlas.findRegion("rack");
			shieldR = atlas.findRegion("shield");
			wallLeftR = atlas.findRegion("wallLeft");
			wallRightR = atlas.findRegion("wallRight");
			Tools.loadArray(atlas, craneDebrisR, "craneDebris");
			Tools.loadArray(atlas, rackDebrisR, "rackDebris");

			breakS = manager.get("arcade/" + folder + "/break.mp3", Sound.class);
			jumpS = manager.get("arcade/" + folder + "/jump.mp3", Sound.class);
			shieldS = manager
					.get("arcade/" + folder + "/shield.mp3", Sound.class);

			loadingAssets = false;
			onAssetsLoaded();
		}
	}

	// - PUBLIC ---------------------------------------------------------------
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background covers the whole screen, so it is drawn without blending. Walls are drawn
		// after obstacles and so overlap their wall-side ends.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (Coin c : coins) {
			c.draw();
		}

		for (Obstacle o : obstacles) {
			o.draw();
		}

		b.draw(wallLeftR, -1, wall0);
		b.draw(wallLeftR, -1, wall1);
		b.draw(wallRightR, 414, wall0);
		b.draw(wallRightR, 414, wall1);

		for (Debris d : debris) {
			d.draw();
		}

		// Turns the character to face its wall: past x 240 it rotates 90 degrees, otherwise -90.
		g.moy.setRotation(player.x > WIDTH / 2 ? 90 : -90);

		g.moy.setSize(0.38f);
		// Animation time is frozen during the instructions, normal while jumping and 1.3 times
		// faster while walking.
		g.moy.draw(player.x, player.y - 41, instructions ? 0 : jumping ? delta
				: delta * 1.3f);
		g.moy.moveEyes(player.x > WIDTH / 2 ? 0 : 180, 20);
		if (invincibleT > 0) {
			// The shield pulses between 0.96 and 1.04 scale. In its last 2 seconds the alpha is
			// invincibleT / 2, so 1 second left gives half opacity.
			float scale = 0.96f + 0.08f * MathUtils.sinDeg(invincibleDeg);
			if (invincibleT < 2) {
				b.setColor(1, 1, 1, invincibleT / 2);
			}
			b.draw(shieldR, player.x - a.w(shieldR) / 2, player.y
					- a.h(shieldR) / 2, a.w(shieldR) / 2, a.h(shieldR) / 2,
					a.w(shieldR), a.h(shieldR), scale, scale, 0);
			b.setColor(1, 1, 1, 1);
		}

		coinManager.draw();

		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false,
				1, 0);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			// Alpha and scale both use instrAlpha, so the card shrinks while it fades.
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2,
					HEIGHT / 4, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
					a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}

	/**
	 * Leaves instructions, the powerup cooldown and the shield angle as they are. The first
	 * obstacle appears 1 second after the reset.
	 */
	void reset() {
		gameOver = false;
		coinManager.clear();
		wall0 = 0;
		wall1 = HEIGHT;
		player.x = LEFT_WALL;
		g.moy.setAnimation("walk", true);
		leftSide = true;
		inputCD = 0.5f;
		invincibleT = 0;
		obstacles.clear();
		debris.clear();
		coins.clear();
		obstacleT = 1;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;

		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets) {
			updateAssets();
		} else {

			transition.update(delta);

			// Checked before the early return below, so the exit button also works during game
			// over.
			if (justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}

			updateInstructions();

			// While the card is up or the game is over, only the transition and the overlay fade
			// advance.
			if (instructions || gameOver) {
				return;
			}

			if (inputCD > 0) {
				inputCD -= delta;
			}

			spawnPowerUpCD -= delta;

			coinManager.update(delta);

			obstacleT -= delta;
			if (obstacleT < 0) {
				// After the first obstacle, one spawns every 0.7 seconds.
				obstacleT = 0.7f;
				createObstacle();
			}

			// leftSide flips when the jump starts, so during the jump it names the target wall. At
			// 700 px/s, the 310 px crossing takes about 0.44 s.
			if (justTouched && !jumping && inputCD <= 0 && !exitCirc.contains(x, y)) {
				g.playSound(jumpS, 0.5f);
				jumping = true;
				g.moy.setAnimation(leftSide ? "jump2" : "jump3", false);
				leftSide = !leftSide;
			}

			if (jumping) {
				if (!leftSide) {
					player.x += 700 * delta;
					if (player.x > RIGHT_WALL) {
						player.x = RIGHT_WALL;
						onLanded();
					}
				}
				if (leftSide) {
					player.x -= 700 * delta;
					if (player.x < LEFT_WALL) {
						player.x = LEFT_WALL;
						onLanded();
					}
				}
			}

			// The hit radius is forced to 32 every frame, below the 35 it was built with.
			player.radius = 32;

			// The scroll step is rounded to whole pixels: at delta 1/60 it is round(-7) = -7.
			// Walls, obstacles, coins and debris all move by it.
			wallSpeed = MathUtils.round(-420 * delta);

			// Iterating backwards lets removeIndex drop items without skipping the next one.
			for (int i = obstacles.size - 1; i >= 0; i--) {
				Obstacle o = obstacles.get(i);
				o.update(delta);
				if (o.bounds.y < -o.texture.getRegionHeight()) {
					obstacles.removeIndex(i);
				}
				// Without a shield, a hit ends the game. With one, the obstacle breaks into debris
				// and awards 10 coins.
				if (Intersector.overlaps(player, o.bounds)) {
					if (invincibleT <= 0) {
						gameOver();
					} else {
						obstacles.removeIndex(i);
						g.addCoins(10);
						coinManager.addCoins(10, player.x, player.y);
						g.playSound(breakS);
						createDebris(o.bounds.x, o.bounds.y, o.type);
					}
				}
			}

			invincibleDeg += 150 * delta;
			// The timer keeps falling below zero; the checks only ask whether it is above zero.
			invincibleT -= delta;
			for (int i = coins.size - 1; i >= 0; i--) {
				Coin c = coins.get(i);
				c.update();
				if (c.bounds.y < -a.h(a.coinR[0])) {
					coins.removeIndex(i);
				}
				if (Intersector.overlaps(player, c.bounds)) {
					// Type 0 is a plain coin worth 5. Any other type is the powerup, which gives 5
					// seconds of shield.
					if (c.type == 0) {
						coinManager.addCoins(5, c.bounds.x, c.bounds.y);
						g.addCoins(5);
						g.playSound(a.coinS);
					} else {
						g.playSound(shieldS);
						invincibleT = 5;
					}
					coins.removeIndex(i);
				}
			}

			for (int i = debris.size - 1; i >= 0; i--) {
				Debris d = debris.get(i);
				d.update();
				if (d.pos.y < -100) {
					debris.removeIndex(i);
				}
			}

			wall0 += wallSpeed;
			wall1 += wallSpeed;

			// A tile that has fallen a full screen below is moved up by two heights, keeping the
			// overshoot: -805 becomes 795.
			if (wall0 <= -HEIGHT) {
				wall0 = HEIGHT * 2 + wall0;
			}
			if (wall1 <= -HEIGHT) {
				wall1 = HEIGHT * 2 + wall1;
			}
		}
	}

	/**
	 * Fades the card in or out at 2 per second (0.5 s). Taps count only when it is at least 95%
	 * visible: play hides it, close leaves the game.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) {
				instrAlpha = 1;
			}
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) {
				instrAlpha = 0;
			}
		}

		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

	// - INNER CLASSES --------------------------------------------------------
	private class Coin {
		/**
		 * coinF is the animation frame and coinT the time since the last frame change.
		 */
		private int coinF;
		private float coinT;
		int type;
		Circle bounds = new Circle();
		int flip = 1;
		private float powerDeg;

		/**
		 * Plain coins have radius 25. With 5% chance once the cooldown has expired, the coin
		 * becomes a radius-32 powerup, restarts the 15-second cooldown, and is nudged 10 px toward
		 * the centre and mirrored on the right half.
		 */
		Coin(float x, float y) {
			bounds.set(x, y, 25);
			if (gen.nextFloat() < 0.05f && spawnPowerUpCD < 0) {
				spawnPowerUpCD = 15;
				type = 1;
				bounds.set(x, y, 32);
				if (x > WIDTH / 2) {
					flip = -1;
					bounds.x -= 10;
				} else {
					bounds.x += 10;
				}
			}
		}

		public void draw() {
			if (type == 0) {
				m.drawTexture(a.coinR[coinF], bounds.x, bounds.y);
			} else {
				m.drawTexture(powerupShineR, bounds.x, bounds.y, 1, powerDeg);
				float scale = 0.9f + 0.2f * MathUtils.sinDeg(powerDeg);
				b.draw(powerupR, bounds.x - a.w(powerupR) / 2, bounds.y
						- a.h(powerupR) / 2, a.w(powerupR) / 2, a.h(powerupR) / 2,
						a.w(powerupR), a.h(powerupR), flip * scale, scale, 0);
			}

		}

		public void update() {
			bounds.y += wallSpeed;
			coinT += delta;
			powerDeg += 100 * delta;
			// Advances one frame every 1/25 s through frames 0 to 19, a 0.8 s loop.
			if (coinT > 1f / 25) {
				coinT = 0;
				coinF++;
				if (coinF > 19) {
					coinF = 0;
				}
			}
		}
	}

	/**
	 * A falling fragment of a broken obstacle, removed by update() once it drops below y -100.
	 */
	private class Debris {
		Vector2 pos = new Vector2(), vel = new Vector2();
		TextureRegion texture;
		private float rotation;
		boolean clockwise;
		private float rotationVel;

		Debris(float x, float y, TextureRegion texture) {
			this.texture = texture;
			active = true;
			pos.set(x, y);

			// The horizontal speed is 60 to 230 px/s in a random direction. The vertical speed is
			// 120 to 300 px/s upward, and the spin is 20 to 50 degrees per second either way.
			vel.x = 60 + 170 * gen.nextFloat();
			if (gen.nextInt(2) == 0) {
				vel.x *= -1;
			}

			vel.y = 120 + 180 * gen.nextFloat();
			if (gen.nextInt(2) == 0) {
				clockwise = true;
			}
			rotationVel = 20 + 30 * gen.nextFloat();
		}

		public void draw() {
			b.draw(texture, pos.x - a.w(texture) / 2, pos.y - a.h(texture) / 2,
					a.w(texture) / 2, a.h(texture) / 2, a.w(texture), a.h(texture), 1, 1,
					rotation);
		}

		public void update() {
			// Gravity is 540 px/s². Adding wallSpeed to y keeps the fragments scrolling with the
			// walls.
			vel.y -= 60 * (9 * delta);
			if (clockwise) {
				rotation += delta * rotationVel;
			} else {
				rotation -= delta * rotationVel;
			}
			pos.x += vel.x * delta;
			pos.y += vel.y * delta + wallSpeed;
		}
	}

	/**
	 * A rack (type 0) or crane (type 1) that spawns at y 810, just above the 800-high screen, and
	 * scrolls down.
	 */
	private class Obstacle {
		Rectangle bounds = new Rectangle();
		private int flip;
		TextureRegion texture;
		private int type = gen.nextInt(2);

		Obstacle() {
			// When a coin spawns (60% chance), it sits at y 880 on the wall opposite the obstacle:
			// side 0 puts the obstacle at x 50 and the coin at 390.
			int side = gen.nextInt(2);
			bounds.y = 810;
			if (type < 2) {
				if (gen.nextFloat() < 0.6f) {
					if (side == 0) {
						coins.add(new Coin(390, 880));
					} else {
						coins.add(new Coin(90, 880));
					}
				}
			}
			if (side == 0) {
				flip = -1;
				if (type == 0) {
					bounds.x = 50;
				} else {
					bounds.x = 50;
				}
			} else {
				if (type == 0) {
					bounds.x = 262;
				} else {
					bounds.x = 215;
				}
				flip = 1;
			}

			switch (type) {
			case 0:
				texture = rackR;
				break;
			case 1:
				texture = craneR;
				break;
			}

			// The hit box takes its size from the chosen texture, so the switch above must set a
			// texture first.
			bounds.width = texture.getRegionWidth();
			bounds.height = texture.getRegionHeight();
		}

		void draw() {

			// A flip of -1 mirrors the texture about its centre, so left-side obstacles face the
			// other way.
			b.draw(texture, bounds.x, bounds.y, a.w(texture) / 2, a.h(texture) / 2,
					a.w(texture), a.h(texture), flip, 1, 0);
		}

		void update(float delta) {
			bounds.y += wallSpeed;
		}
	}
}
