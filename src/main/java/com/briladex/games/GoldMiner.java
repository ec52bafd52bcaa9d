/*
 * A gold-mining arcade minigame in which a hook swings on a rope below a reel, a tap shoots it
 * out, and any stone it grabs is reeled in and paid out as coins. The host calls update to poll
 * asset loading, then to swing the angle, lengthen or shorten stretch, and let each Stone latch
 * onto the hook or follow it. draw renders the scene and recomputes hookBound from angle and
 * stretch, so collisions use the hook position of the last drawn frame. The fields hookedStone,
 * stretch, angle and returnMultiplier are shared between the game and its Stone inner class.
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class GoldMiner extends AppHandler {
	final static String folder = "gold";
	/**
	 * Logical size of the camera and of the debug projection; all positions below are in these
	 * units.
	 */
	final static int WIDTH = 480, HEIGHT = 800;
	/**
	 * Track number spliced into the music asset path.
	 */
	final static int MUSIC = 10;
	
	// game related
	Stone hookedStone;
	/**
	 * readyToExtend is true only while the hook is home and swinging; extendingRope is true while
	 * it is shooting out.
	 */
	boolean extendingRope, ropeRight, readyToExtend = true, gameOver;
	Array<Stone> stones = new Array<Stone>();
	
	// positional
	float x, y, delta;
	/**
	 * Rope length beyond its base; 1 means fully retracted.
	 */
	float stretch = 1f;
	/**
	 * Rope direction in degrees, where 270 points straight down; the swing stays near 200 to 340.
	 */
	float angle = 270;
	/**
	 * Scales retraction speed; reset sets it to 1 and a hooked stone replaces it with its type's
	 * factor.
	 */
	float returnMultiplier = 200;

	// drawing and debug
	TextureRegion backgroundR, bombR, hookClosedR, hookR, instructionsR, reelR, reelSupportR, ropeR;
	TextureRegion[] stoneR = new TextureRegion[6];
	ShapeRenderer debug;
	
	// bounding
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);	
	/**
	 * Radius and centre are set on every draw from the current angle and stretch.
	 */
	Circle hookBound = new Circle();

	// instruction stuff
	float instrAlpha;
	boolean instructions;
	
	// assets
	Sound gripS;
	AssetManager manager;

	OrthographicCamera cam = new OrthographicCamera();
	Transition transition;

	// touch
	boolean isTouched, justTouched;

	/**
	 * When the transition finishes, the round restarts with a fresh field.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};

	public GoldMiner(Game game) {
		super(game);

		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	/**
	 * Each new Stone places itself clear of the stones already added, so they are created one at a
	 * time.
	 */
	private void createStones() {
		int amount = MathUtils.random(8, 15);

		for (int i = 0; i < amount; i++) {
			stones.add(new Stone());
		}
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);

		debug.begin(ShapeType.Filled);
		debug.circle(hookBound.x, hookBound.y, hookBound.radius);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH,
					Align.center, true);
			b.end();
		}
	}

	/**
	 * Shows the game-over text and starts the transition whose listener then resets the round.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);					// music
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);		// items
		manager.load("arcade/" + folder + "/grip.mp3", Sound.class);				// grip
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// update() returns true only once every queued asset is loaded; regions are fetched and
		// loading ends only then.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3",
					Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas",
					TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			bombR = atlas.findRegion("bomb");
			hookR = atlas.findRegion("hook");
			hookClosedR = atlas.findRegion("hookClosed");
			ropeR = atlas.findRegion("rope");
			reelR = atlas.findRegion("reel");
			reelSupportR = atlas.findRegion("reelSupport");

			gripS = manager.get("arcade/" + folder + "/grip.mp3", Sound.class);
			Tools.loadArray(atlas, stoneR, "stone");
			loadingAssets = false;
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
			// Blending is off only for the background and is turned back on before the sprites
			// drawn over it.
			b.disableBlending();
				b.draw(backgroundR, 0, 0);
			b.enableBlending();
			
			g.moy.lookAt(hookBound.x, hookBound.y);
			g.moy.setSize(0.45f);
			g.moy.draw(330, 596, delta);

			for (Stone stone : stones) {
				stone.draw();
			}
			
			// reelSupport
			b.draw(reelSupportR, 240 - a.w(reelSupportR) / 2, 590);
			
			// rope
			b.draw(ropeR, 240 - a.h(ropeR) / 2, 615, 0, a.h(ropeR) / 2, 25 + (a.w(ropeR) + stretch - 1), a.h(ropeR), 1, 1, angle);
			
			// reel!
			b.draw(reelR, 240 - a.w(reelR) / 2, 612);
			
			// hook
			float hookDist = 44 + stretch;
			// The hook sits hookDist from the pivot at (240, 615) along angle; at angle 270 and
			// stretch 1 its centre is at (240, 570).
			b.draw(hookedStone == null ? hookR : hookClosedR, 240 - a.w(hookR) / 2 - a.h(ropeR) / 2 + MathUtils.cosDeg(angle) * hookDist, 615 - a.h(hookR) / 2 + MathUtils.sinDeg(angle) * hookDist, a.w(hookR) / 2, a.h(hookR) / 2, a.w(hookR), a.h(hookR), 1, 1, angle);							
			// Stone.update tests against this circle, so it must be refreshed here before the next
			// update.
			hookBound.set(240 + MathUtils.cosDeg(angle) * hookDist, 615 + MathUtils.sinDeg(angle) * hookDist, 15);
			
			g.renderFlyingCoins();			
			
			// exit button and instructions			
			drawDefaultUI();
			drawInstructions();
		b.end();

		drawGameOver();
	}
	
	void drawDefaultUI() {
		// UI fades out as the instructions fade in.
		float uIVisibility = 1 - instrAlpha;
		
		b.setColor(1, 1, 1, uIVisibility);
			m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1f, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
				// Scaling by instrAlpha makes the panel grow as it fades in.
				b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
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

	void reset() {
		gameOver = false;
		// Overwrites the field's initial value, so retraction starts at normal speed.
		returnMultiplier = 1f;
		stretch = 1f;
		readyToExtend = true;
		extendingRope = false;
		stones.clear();
		createStones();
		hookedStone = null;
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
			// Swing at 60 degrees per second, reversing past 340 or below 200; the angle can
			// overshoot by one frame's step.
			if (readyToExtend && !instructions) {
				if (ropeRight) {
					angle += 60 * delta;
					if (angle > 270 + 70) {
						ropeRight = false;
					}
				} else {
					angle -= 60 * delta;
					if (angle < 270 - 70) {
						ropeRight = true;
					}
				}
			}

			// A tap launches the rope only while it is home and the instructions are dismissed.
			if (!instructions && justTouched && readyToExtend) {
				extendingRope = true;
				readyToExtend = false;
			}

			// Iterating backwards keeps removeIndex from skipping the next stone.
			for (int i = stones.size - 1; i >= 0; i--) {
				Stone stone = stones.get(i);
				stone.update();

				if (!stone.active) {
					stones.removeIndex(i);
				}
			}

			// Once every stone is collected, a new field is generated.
			if (stones.size == 0) {
				reset();
			}

			if (extendingRope) {
				// Extends 180 units per second and stops at 550, on a catch, or when the hook
				// leaves x 10 to 470.
				stretch += 180 * delta;
				if (stretch > 550 || hookedStone != null || hookBound.x < 10 || hookBound.x > 470) {
					extendingRope = false;
				}
			}

			if (!extendingRope && stretch > 1) {
				// A type 4 stone sets the multiplier to 0.2, so retraction runs at 48 per second
				// and takes about 11 seconds from 550.
				stretch -= 240 * delta * returnMultiplier;
				if (stretch <= 1) {
					stretch = 1;
					returnMultiplier = 1;
					readyToExtend = true;

					// Pays out the stone's value and spawns one flying coin per unit of value at
					// the stone.
					if (hookedStone != null) {
						int value = hookedStone.value;
						if (value > 0) {
							g.addCoins(value);
							g.playSound(a.coinS);
							for (int i = 0; i < value; i++) {
								g.coinArray.add(new Coin(g, hookedStone.bound.x,
										hookedStone.bound.y, 1f, true));
							}
						}

						// The stone is dropped from the list by the removal loop in the next
						// update.
						hookedStone.active = false;
						hookedStone = null;
					}
				}
			}

			transition.update(delta);

			// The exit button is ignored while the instructions are up.
			if (justTouched) {
				if (exitCirc.contains(x, y) && !instructions) {
					leave();
				}
			}

			updateInstructions();
		}
	}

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

		// The play and close buttons respond only once the panel is almost fully visible.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

	// sub-classes
	class Stone {
		boolean active = true;
		/** circles **/
		Circle bound = new Circle();

		/**
		 * 0 -> 1 small stone
		 * 1 -> 1 big stone
		 * 2 -> 3 small stone
		 * 3 -> 5 big stone
		 * 4 -> 8 bigger stone
		 * 5 -> 15 gold nuggets! 
		 */
		
		final float[] SIZE = { 45, 68, 40, 70, 100, 31 };
		/**
		 * Retraction speed factor per type; big stones reel in slower than small ones and nuggets.
		 */
		final float[] returnMult = { 1.2f, .3f, 1.2f, .3f, .2f, 1.2f };
		int[] stoneValue = { 1, 1, 3, 5, 8, 15 };

		/**
		 * Rolls types 0 to 4 uniformly; the constructor may upgrade the type to 5.
		 */
		int type = MathUtils.random(4), value;

		Stone() {
			// gold nuggets
			if (MathUtils.randomBoolean(0.05f)) { 
				type = 5;
			}
			
			value = stoneValue[type];

			// Centres fall within x 35 to 445 and y 35 to 485, below the reel.
			float circX = MathUtils.random(35f, 445f);
			float circY = MathUtils.random(35f, 485f);
			bound.set(circX, circY, SIZE[type] / 2);

			// Keeps re-rolling the position until the circle overlaps no stone already in the
			// list.
			while (stoneOverlapzation()) {
				circX = MathUtils.random(35f, 445f);
				circY = MathUtils.random(35f, 485f);
				bound.set(circX, circY, SIZE[type] / 2);
			}
		}

		/**
		 * Returns true on the first overlap with any other stone, skipping this one.
		 */
		private boolean stoneOverlapzation() {
			boolean shouldRegen = false;

			for (int i = 0; i < stones.size; i++) {
				Stone temp = stones.get(i);
				if (temp == this) {
					continue;
				}

				if (Intersector.overlaps(bound, temp.bound)) {
					shouldRegen = true;
					break;
				}
			}
			return shouldRegen;
		}

		void draw() {
			m.drawTexture(stoneR[type], bound.x, bound.y, false, false, 1f, 0);
		}

		void update() {
			// Only one stone can be hooked at a time, and only while hookedStone is null.
			if (active && hookedStone == null) {
				if (Intersector.overlaps(bound, hookBound)) {
					hookedStone = this;
					g.playSound(gripS, 1f);
					returnMultiplier = returnMult[type];
				}
			}

			// A hooked stone hangs past the hook; a nugget of radius 15.5 at stretch 1 sits 51.5
			// from the pivot.
			float range = 35 + stretch + bound.radius;

			if (hookedStone == this) {
				bound.x = 240 + MathUtils.cosDeg(angle) * range;
				bound.y = 615 + range * MathUtils.sinDeg(angle);
			}
		}
	}
}
