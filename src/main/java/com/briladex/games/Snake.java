/*
 * A swipe-controlled snake arcade screen drawn through a 480x800 camera on a grid of 20-pixel
 * tiles. Assets load asynchronously first. After that, each update advances a timer and steps the
 * snake one tile when the timer passes the move interval. A step shifts each part into the tile of
 * the part ahead, wraps the head at the field edges, and checks for fruit and for self-collision;
 * eating grows the tail, places a new fruit, awards coins and may shorten the interval. Drawing
 * slides each part between its previous and current tile by the timer fraction, and game over
 * starts a transition whose listener calls reset.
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
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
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

public class Snake extends AppHandler {

	static final String folder = "snake";

	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	OrthographicCamera cam;

	private boolean gameOver;

	Vector2 pos = new Vector2();

	public boolean active;
	private float delta;
	private float instrAlpha;

	// default ui
	Circle exitCirc;

	// fruit

	Random gen;

	/**
	 * A fruit occupies one tile; once eaten it stays in the list, growing and fading, until update
	 * removes it at zero alpha.
	 */
	class Fruit {
		int tileX;
		int tileY;
		int type;

		boolean eaten;
		float scale;
		float alpha;

		Fruit (int tileX, int tileY) {
			alpha = scale = 1.0f;
			this.tileX = tileX;
			this.tileY = tileY;
			// MathUtils.random(2) is inclusive, giving 0 to 2, one value for each of the three
			// fruitR regions.
			type = MathUtils.random(2);
		}

		void onEaten () {
			eaten = true;
		}

		/**
		 * Uses the screen's stored delta; at 2 alpha per second an eaten fruit disappears after
		 * about half a second while its scale grows by 4 per second.
		 */
		void update () {
			if (!eaten) return;
			scale += delta * 4;
			if (scale < 0) scale = 0;
			alpha -= delta * 2;
			if (alpha < 0) alpha = 0;
		}
	}

	Array<Fruit> fruit = new Array<Fruit>();

	// instructions
	private boolean instructions;
	Circle playCirc;
	Circle closeCirc;

	private boolean justTouched;
	private boolean isTouched;
	private float x;
	private float y;

	// transition

	Transition transition;
	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone (int type) {
			// The round restarts when the transition finishes, so the Game Over text stays up for
			// the length of the transition.
			reset();
		}
	};

	/**
	 * prevX and prevY hold the tile a part moved from, and drawMap slides the part from there;
	 * when they equal the current tile, the part is drawn still.
	 */
	private class SnakePart {
		public int tileX;
		public int tileY;
		public int prevX;
		public int prevY;

		public SnakePart (int tileX, int tileY) {
			this.tileX = tileX;
			this.tileY = tileY;
			prevX = tileX;
			prevY = tileY;
		}
	}

	/**
	 * Index 0 is the head and the last index is the tail.
	 */
	Array<SnakePart> parts = new Array<SnakePart>();

	CoinManager coinManager;

	// constants
	static final float Y_OFFSET = 113;

	protected static final int BODY = 2;
	protected static final int HEAD = 1;
	protected static final int APPLE = 3;
	protected static final int LAST = 4;
	/**
	 * move_cd is the number of seconds between steps, and move_t is the time since the last step,
	 * which also drives the sliding in drawMap.
	 */
	private float move_cd;
	private float move_t;

	GestureDetector detector;

	/**
	 * Directions are 0 for right, 90 for up, 180 for left and 270 for down; the swipe handlers
	 * test lastMoved rather than direction, so two swipes before a step cannot turn the snake
	 * straight back onto itself.
	 */
	private int direction; // degrees
	private int lastMoved; // degrees of the last step taken

	AssetManager manager;
	TextureRegion backgroundR;
	TextureRegion headR;
	TextureRegion bodyR;
	private int fruitToPlace;
	TextureRegion[] fruitR;

	// instructions
	TextureRegion instructionsR;

	// sfx
	Sound dieS;
	Sound[] biteS;

	static final int MUSIC = 18;

	private int score;

	Rectangle rightRect = new Rectangle(240, 0, 240, 120);
	Rectangle leftRect = new Rectangle(0, 0, 240, 120);

	ShapeRenderer debug;

	private void drawGameOver () {
		// Called after the main batch has ended, because the text needs its own begin and end on
		// that batch.
		transition.draw();

		if (gameOver) {
			b.begin();
			a.font.setColor(1f, 1f, 1f, 1f);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}

	/**
	 * Eaten fruits that are still fading are also matched, so a new fruit is never placed on a
	 * fading one.
	 */
	private boolean fruitOnTile (int x, int y) {
		boolean ret = false;

		for (int i = 0; i < fruit.size; i++) {
			Fruit f = fruit.get(i);
			if (f.tileX == x && f.tileY == y) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	private void gameOver () {
		gameOver = true;
		transition.start(0);
	}

	private int record;

	private void loadAssets () {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/die.mp3", Sound.class);
		for (int i = 0; i < 2; i++) {
			manager.load("arcade/" + folder + "/bite" + i + ".mp3", Sound.class);
		}
	}

	private void updateAssets () {
		loadingProgress = manager.getProgress();
		// update returns true only when every queued asset is loaded; reset must wait until then
		// because it reads headR.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			headR = atlas.findRegion("head");
			bodyR = atlas.findRegion("body");
			Tools.loadArray(atlas, fruitR, "fruit");
			dieS = manager.get("arcade/" + folder + "/die.mp3", Sound.class);
			for (int i = 0; i < 2; i++) {
				biteS[i] = manager.get("arcade/" + folder + "/bite" + i + ".mp3", Sound.class);
			}
			loadingAssets = false;
			reset();
		}
	}

	public void checkBitten () {
		int size = parts.size;
		SnakePart head = parts.get(0);

		// Starts at index 1 so the head is not compared with itself; the first match ends the game
		// and plays the death sound once.
		for (int i = 1; i < size; i++) {
			SnakePart part = parts.get(i);
			if (part.tileX == head.tileX && part.tileY == head.tileY) {
				gameOver();
				g.playSound(dieS);
				return;
			}
		}
	}

	public void checkTile () {
		SnakePart head = parts.get(0);

		for (Fruit f : fruit) {
			if (head.tileX == f.tileX && head.tileY == f.tileY) {
				// The eaten flag stops a fading fruit from being eaten again while the head passes
				// over it.
				if (!f.eaten) {
					eatFruit();
					f.onEaten();
				}
			}
		}

		checkBitten();

	}

	GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {

		@Override
		public boolean fling (float velocityX, float velocityY, int button) {

			// Swipes are ignored while the head is in the wrap margin outside tiles 0 to 23 by 0
			// to 25.
			if (gameOver || instructions || outOfBounds()) return false;

			// Scales velocities to camera units and flips the sign of y, because screen y grows
			// downward; the larger axis wins, so (300, -150) counts as a swipe right, and speeds
			// of 100 or less are ignored.
			velocityX /= Tools.Sx;
			velocityY /= -Tools.Sy;

			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				if (velocityX > 100) swipeHorizontal(true);
				else if (velocityX < -100) swipeHorizontal(false);
			} else if (velocityY > 100) swipeVertically(true);
			else if (velocityY < -100) swipeVertically(false);

			return false;
		}

	};

	private int applesEaten;
	private int applesNeeded;

	public Snake (Game game) {
		super(game);
		fruitR = new TextureRegion[3];
		biteS = new Sound[2];

		gen = new Random();

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		// The exit button, in camera coordinates.
		exitCirc = new Circle(443, 660, 34);

		debug = new ShapeRenderer();

		manager = new AssetManager();

		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);

		record = prefs.getInteger("snake_record");

		detector = new GestureDetector(gestureAdapter);
	}

	@Override
	public void dispose () {
		prefs.putInteger("snake_record", record);
		manager.clear();
	}

	protected boolean outOfBounds () {
		SnakePart head = parts.get(0);
		// True when the head sits on one of the hidden wrap tiles.
		return head.tileX < 0 || head.tileX > 23 || head.tileY < 0 || head.tileY > 25;
	}

	void drawInstructions () {
		if (instrAlpha != 0) {
			b.setColor(1f, 1f, 1f, instrAlpha);
			// Scales the panel by its alpha around its own center, so it shrinks as it fades.
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f, a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR),
					instrAlpha, instrAlpha, 0);
			b.setColor(1f, 1f, 1f, 1f);
		}
	}

	void drawDefaultUI () {
		float alpha = 1 - instrAlpha;
		b.setColor(1f, 1f, 1f, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1f, 1f, 1f, 1f);

		g.drawCoins(-2, 165);

	}

	@Override
	public void draw () {

		b.setProjectionMatrix(cam.combined);
		b.begin();

		// The opaque background is drawn with blending off, and blending is turned back on for
		// everything after it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);

		b.enableBlending();

		drawMap();

		coinManager.draw();

		drawDefaultUI();

		drawInstructions();

		b.end();

		drawGameOver();
	}

	void updateInstructions () {
		if (instructions && instrAlpha < 1) {
			// Fades at 2 per second, so showing or hiding the panel takes half a second.
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		if (justTouched) {
			// The buttons respond only once the panel is almost fully visible.
			if (instrAlpha >= 0.95f) {
				if (playCirc.contains(x, y)) {
					instructions = false;
				} else if (closeCirc.contains(x, y)) {
					leave();
				}
			}
		}
	}

	public void drawMap () {

		// draw fruit
		for (Fruit f : fruit) {
			if (!f.eaten) {
				m.drawTexture(fruitR[f.type], f.tileX * 20 + 10, Y_OFFSET + (f.tileY * 20 + 10), f.scale * 0.5f, 0);
			}
		}

		// Flushes first so the fruit already queued is not clipped by the scissor.
		b.flush();

		// clip the snake to the play field
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		// Scissor values are in physical pixels, so the camera area is scaled by Sx and Sy; it
		// keeps camera y 114 to 634, which is 26 rows of 20.
		Gdx.gl.glScissor(0, (int) (114 * Tools.Sy), (int) (480 * Tools.Sx), (int) (520 * Tools.Sy));
		// Draws from the tail to the head so the head ends up on top.
		for (int i = parts.size - 1; i >= 0; --i) {
			SnakePart part = parts.get(i);

			int x = part.tileX;

			int y = part.tileY;

			// Parts on the hidden rows -1 and 26 are skipped, and parts in the hidden columns fall
			// outside the scissor.
			if (y == -1 || y == 26) continue;

			// Example: prevX 5, tileX 6, move_t 0.1 and move_cd 0.25 give 100 + 20 × 0.4 = 108,
			// then 118 after the half-tile centering below.
			float _x = part.prevX * 20;
			if (part.tileX > part.prevX) _x += 20 * (move_t / move_cd);
			else _x -= 20 * (move_t / move_cd);
			if (part.prevX == part.tileX) _x = x * 20;
			float _y = part.prevY * 20;
			if (part.tileY > part.prevY) _y += 20 * (move_t / move_cd);
			else _y -= 20 * (move_t / move_cd);
			if (part.prevY == part.tileY) _y = y * 20;

			_x += 10;
			_y += 10;

			if (i > 0) {
				m.drawTexture(bodyR, _x, Y_OFFSET + _y, 0.475f, 0);
			} else {
				// Left is shown by flipping the region in updateHead rather than by rotating it
				// 180 degrees, which keeps the head upright.
				m.drawTexture(headR, _x, Y_OFFSET + _y, 0.45f, direction == 180 ? 0 : direction);
			}
		}

		// Flushes before the scissor test is turned off so the queued snake is still clipped.
		b.flush();

		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

		// Eaten fruit is drawn unclipped and above the snake, with its fading alpha.
		for (Fruit f : fruit) {
			if (f.eaten) {
				b.setColor(1, 1, 1, f.alpha);
				m.drawTexture(fruitR[f.type], f.tileX * 20 + 10, Y_OFFSET + (f.tileY * 20 + 10), f.scale * 0.5f, 0);
			}
		}
		b.setColor(Color.WHITE);

	}

	public void eatFruit () {

		SnakePart tail = parts.get(parts.size - 1);
		// The new part copies the tail's tile; on the next step it stays there while the old tail
		// moves on, so the snake grows by one.
		parts.add(new SnakePart(tail.tileX, tail.tileY));

		fruitToPlace++;

		placeFruits();

		g.addCoins(5);
		coinManager.addCoins(5, parts.get(0).tileX * 20 + 10, parts.get(0).tileY * 20 + 10 + Y_OFFSET, 0.8f);
		g.playSound(biteS[MathUtils.random(1)]);

		incrementSpeed();
	}

	/**
	 * applesNeeded starts at 2 and rises by one after each speed-up, so speed-ups come after 2,
	 * then 3 more, then 4 more apples; the step time drops by 0.025 until it falls below 0.06.
	 */
	public void incrementSpeed () {
		applesEaten++;
		if (applesEaten >= applesNeeded) {
			applesEaten = 0;
			applesNeeded++;
			if (move_cd >= 0.06f) move_cd -= 0.025f;
		}
	}

	@Override
	public void leave () {
		g.appTransition.start(1);
	}

	@Override
	public void load () {
		g.app = this;
		g.m.setOrientation(true);

		instrAlpha = 1;
		instructions = true;

		Gdx.input.setInputProcessor(detector);

		loadAssets();
	}

	public void moveSnake () {

		SnakePart head = parts.get(0);

		// Runs from the tail forward so each part copies its predecessor's tile before that
		// predecessor moves; if the predecessor is more than one tile away, it has just wrapped,
		// and prev is set so the part jumps instead of sliding across the field.
		for (int i = parts.size - 1; i > 0; --i) {
			SnakePart part1 = parts.get(i - 1);
			SnakePart part2 = parts.get(i);

			if (Math.abs(part1.tileX - part2.tileX) > 1) {
				part2.prevX = part1.tileX;
			} else part2.prevX = part2.tileX;
			if (Math.abs(part1.tileY - part2.tileY) > 1) {
				part2.prevY = part1.tileY;
			} else part2.prevY = part2.tileY;

			part2.tileX = part1.tileX;
			part2.tileY = part1.tileY;
		}

		head.prevX = head.tileX;
		head.prevY = head.tileY;
		lastMoved = direction;

		if (direction == 0 || direction == 360) head.tileX++;
		else if (direction == 90) head.tileY++;
		else if (direction == 180) head.tileX--;
		else if (direction == 270) head.tileY--;

		// Wrap: moving right from tile 24 puts the head on -1 with prev also -1, so it appears at
		// the left edge without sliding across the screen; the vertical margin uses rows -1 and 26
		// in the same way.
		if (head.tileX > 24) {
			head.prevX = -1;
			head.tileX = -1;
		}

		if (head.tileX < -1) {
			head.prevX = 24;
			head.tileX = 24;
		}

		if (head.tileY > 26) {
			head.prevY = -1;
			head.tileY = -1;
		}

		if (head.tileY < -1) {
			head.prevY = 26;
			head.tileY = 26;
		}

		checkTile();

	}

	public void placeFruits () {
		int x, y;

		while (fruitToPlace > 0) {
			// Candidates fall in columns 0 to 23 and rows 0 to 24.
			x = gen.nextInt(24);
			y = gen.nextInt(25);

			for (int i = 0; i < parts.size; i++) {
				int partTileX = parts.get(i).tileX;
				int partTileY = parts.get(i).tileY;
				if (x == partTileX && y == partTileY || fruitOnTile(x, y)) {
					x = gen.nextInt(24);
					y = gen.nextInt(25);
					// After a reroll, setting i to -1 restarts the scan, so the new tile is
					// checked against every part and every fruit.
					i = -1;
				}
			}

			fruit.add(new Fruit(x, y));
			fruitToPlace--;
		}

	}

	public void reset () {

		gameOver = false;

		// Parts and fruit are rebuilt before placeFruits so that new fruit avoids the fresh snake.
		parts.clear();

		move_cd = 0.25f;
		score = 0;
		move_t = 0;

		fruitToPlace = 3;

		applesNeeded = 2;
		applesEaten = 0;

		direction = 0;
		lastMoved = 0;

		// The snake starts moving right, so any left-facing flip is undone.
		if (headR.isFlipX()) headR.flip(true, false);

		parts.add(new SnakePart(12, 10));
		parts.add(new SnakePart(11, 10));
		parts.add(new SnakePart(10, 10));

		fruit.clear();

		placeFruits();

	}

	protected void swipeHorizontal (boolean right) {
		// 0 - right
		// 180 -left
		if (right && lastMoved == 180) return;
		if (!right && lastMoved == 0) return;
		direction = right ? 0 : 180;
		updateHead();
	}

	protected void swipeVertically (boolean up) {
		// 90 - up
		// 270 - down
		if (up && lastMoved == 270) return;
		if (!up && lastMoved == 90) return;
		direction = up ? 90 : 270;

		updateHead();
	}

	void updateHead () {
		// flip toggles the region, so any flip is cleared before applying it again for left.
		if (headR.isFlipX()) headR.flip(true, false);
		if (direction == 180) headR.flip(true, false);
	}

	@Override
	public void update (float delta) {
		this.delta = delta;
		// Input is captured once per frame from the shared touch state.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		transition.update(delta);

		if (justTouched && exitCirc.contains(x, y) && !instructions) leave();

		updateInstructions();

		// While the instructions or game over are showing, fruit fading, coins and movement stop;
		// the transition still updates above.
		if (instructions || gameOver) return;

		// Runs backwards so that removeIndex does not skip an entry.
		for (int i = fruit.size - 1; i >= 0; i--) {
			Fruit f = fruit.get(i);
			f.update();
			if (f.alpha <= 0) {
				fruit.removeIndex(i);
			}
		}

		coinManager.update(delta);

		move_t += delta;
		if (move_t >= move_cd) {
			// Setting move_t to zero drops any leftover time, so at most one step happens per
			// frame.
			move_t = 0;
			moveSnake();
		}

	}

}
