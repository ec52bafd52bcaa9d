/*
 * Runs one timed rotation puzzle per level on a 5 by 6 grid of two-opening pipe pieces. newLevel
 * lays a random solvable route and gives every piece a random turn, then updateInput adds quarter
 * turns until the countdown in updatePipes runs out. At that point input freezes, tracePath
 * follows the water once, and draw fills the traced cells one by one. A route that leaves through
 * the drain pays coins and starts the next level; any other route calls gameOver, whose transition
 * calls reset back to level 1. Until updateAssets finds every asset loaded, update runs no game
 * logic.
 */
package com.briladex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

/**
 * Plumbing puzzle in portrait. Tapping a pipe piece turns it 90 degrees; when the countdown ends the
 * water runs from the source above the top-left cell and must leave through the drain below the
 * bottom-right cell, or the round is over.
 */
public class Pipes extends AppHandler {

	static final int WIDTH = 480, HEIGHT = 800, MUSIC = 8;
	static final String folder = "pipes";
	/**
	 * Cell (c, r) starts at x 40 + 80c and y 80 + 80r, so the grid covers x 40..440 and y 80..560.
	 * Row 0 is the bottom row because the camera's y axis points up.
	 */
	static final int COLS = 5, ROWS = 6, CELL = 80, X0 = 40, Y0 = 80;
	/**
	 * Seconds of flow per path cell; draw and updatePipes both pace the filling by it.
	 */
	static final float FILL_TIME = 0.15f;
	// Openings of the unturned pieces as bits of the directions 0 up, 1 right, 2 down, 3 left:
	// the straight piece runs up-down, the corner up-right.
	static final int[] OPENINGS = {1 | 4, 1 | 2};
	/**
	 * Column and row step for each direction index; up adds one row because rows count upward from
	 * the bottom.
	 */
	static final int[] DC = {0, 1, 0, -1}, DR = {1, 0, -1, 0};

	TextureRegion backgroundR, instructionsR, cellR, pipeR, pipeFullR, sourceR, drainR, timerBarR;
	Sound rotateS, flowS;

	boolean instructions, gameOver, isTouched, justTouched, flowing, reachedDrain;
	float instrAlpha, delta, x, y, time, levelTime, flowT;
	int level, record;

	/**
	 * Index into OPENINGS: 0 is the straight piece, 1 the corner.
	 */
	int[][] type = new int[COLS][ROWS];
	// Quarter turns clockwise; the drawn angle follows turns * 90.
	int[][] turns = new int[COLS][ROWS];
	/**
	 * Drawn rotation in degrees, which updatePipes eases upward toward turns * 90.
	 */
	float[][] angle = new float[COLS][ROWS];
	/**
	 * Cells the water passes, in flow order, written by tracePath; only the first pathLen entries
	 * are valid.
	 */
	int[] pathC = new int[COLS * ROWS], pathR = new int[COLS * ROWS];
	int pathLen;

	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);

	TransitionListener listener = new TransitionListener() {
		@Override public void transitionDone(int mode) { reset(); }
	};

	AssetManager manager = new AssetManager();
	OrthographicCamera cam = new OrthographicCamera();
	Transition transition;

	public Pipes(Game game) {
		super(game);
		cam.setToOrtho(false, WIDTH, HEIGHT);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		// Best completed level, stored under pipesRecord.
		record = prefs.getInteger("pipesRecord");
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/rotate.mp3", Sound.class);
		manager.load("arcade/" + folder + "/flow.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// The atlas regions and sounds are fetched only once every queued asset has loaded, and
		// loadingAssets stays true until then.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			cellR = atlas.findRegion("cell");
			pipeR = atlas.findRegion("pipe");
			pipeFullR = atlas.findRegion("pipeFull");
			sourceR = atlas.findRegion("source");
			drainR = atlas.findRegion("drain");
			timerBarR = atlas.findRegion("timerBar");
			rotateS = manager.get("arcade/" + folder + "/rotate.mp3", Sound.class);
			flowS = manager.get("arcade/" + folder + "/flow.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() { manager.clear(); }

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending(); b.draw(backgroundR, 0, 0); b.enableBlending();

		b.draw(sourceR, X0 + CELL / 2 - a.w(sourceR) / 2, Y0 + ROWS * CELL);
		b.draw(drainR, X0 + (COLS - 1) * CELL + CELL / 2 - a.w(drainR) / 2, Y0 - a.h(drainR));
		// Cells shown full: one more every FILL_TIME seconds, capped at pathLen. For example,
		// flowT 0.35 gives 0.35 / 0.15 = 2, plus 1, so 3 cells.
		int filled = flowing ? Math.min(pathLen, (int) (flowT / FILL_TIME) + 1) : 0;
		for (int c = 0; c < COLS; ++c) {
			for (int r = 0; r < ROWS; ++r) {
				float cx = X0 + c * CELL + CELL / 2, cy = Y0 + r * CELL + CELL / 2;
				m.drawTexture(cellR, cx, cy);
				boolean full = false;
				for (int i = 0; i < filled; ++i) if (pathC[i] == c && pathR[i] == r) full = true;
				TextureRegion armR = full ? pipeFullR : pipeR;
				float w = a.w(armR);
				// A piece is drawn as one arm per opening, each from the cell centre to an edge.
				for (int d = 0; d < 4; ++d) {
					if ((OPENINGS[type[c][r]] & (1 << d)) == 0) continue;
					// The rotation is negative, so both d and angle turn the arm clockwise about
					// the cell centre, matching openings(), where each turn moves an opening one
					// direction clockwise.
					b.draw(armR, cx - w / 2, cy - w / 2, w / 2, w / 2, w, a.h(armR), 1, 1, -d * 90 - angle[c][r]);
				}
			}
		}
		// The bar width is proportional to time / levelTime and never goes below zero.
		b.draw(timerBarR, 140, Y0 + ROWS * CELL + 20, a.w(timerBarR) * Math.max(0, time) / levelTime, a.h(timerBarR));

		a.font.setColor(1, 1, 1, 1);
		a.font.getData().setScale(0.4f);
		a.font.draw(b, "Level " + level + " (" + record + ")", 0, 730, WIDTH, Align.center, false);
		g.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();
		b.end();

		drawGameOver();
	}

	void drawDefaultUI() {
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}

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

	private void gameOver() {
		gameOver = true;
		// level is the one just failed, so the best completed level is level - 1.
		if (level - 1 > record) {
			record = level - 1;
			prefs.putInteger("pipesRecord", record);
		}
		// When the transition finishes, listener calls reset, which starts again at level 1.
		transition.start(0);
	}

	int openings(int c, int r) {
		int o = 0;
		// Shifts each opening of the unturned piece by turns directions clockwise. For example, a
		// corner (up, right) with 1 turn opens right and down, 2 | 4 = 6. The % 4 lets turns grow
		// without bound.
		for (int d = 0; d < 4; ++d) if ((OPENINGS[type[c][r]] & (1 << d)) != 0) o |= 1 << ((d + turns[c][r]) % 4);
		return o;
	}

	/** Follows the water from the source and records the cells it fills, in order. */
	void tracePath() {
		// Water enters the top-left cell (column 0, top row) through its up side.
		int c = 0, r = ROWS - 1, from = 0;
		pathLen = 0;
		reachedDrain = false;
		while (c >= 0 && c < COLS && r >= 0 && r < ROWS) {
			int o = openings(c, r);
			// The trace stops at a cell with no opening facing the water.
			if ((o & (1 << from)) == 0) return;
			pathC[pathLen] = c;
			pathR[pathLen] = r;
			pathLen++;
			int out = 0;
			while (out == from || (o & (1 << out)) == 0) out++;
			// Only leaving the bottom-right cell downward reaches the drain. That move takes r to
			// -1 and ends the loop, as does leaving any other edge, which leaves reachedDrain
			// false.
			if (c == COLS - 1 && r == 0 && out == 2) reachedDrain = true;
			c += DC[out];
			r += DR[out];
			// The next cell is entered through the side facing the one just left.
			from = (out + 2) % 4;
		}
	}

	void newLevel() {
		level++;
		// Seconds to solve: 25 at level 1, two fewer per level, and 10 from level 9 on.
		levelTime = Math.max(10, 27 - 2 * level);
		time = levelTime;
		flowing = false;
		// A random right/down walk from the source to the drain gets the pieces that solve it;
		// every other cell gets a random piece, and then every piece a random turn.
		for (int c = 0; c < COLS; ++c) for (int r = 0; r < ROWS; ++r) type[c][r] = MathUtils.random(1);
		int c = 0, r = ROWS - 1, from = 0;
		while (true) {
			// The walk goes down in the last column, right in the bottom row, and either way at
			// random elsewhere, so it always ends at the bottom-right cell.
			int out = c == COLS - 1 ? 2 : r == 0 ? 1 : MathUtils.randomBoolean() ? 1 : 2;
			// Entry and exit on opposite sides need the straight piece; any other pair needs the
			// corner, which one of its four turns then fits.
			type[c][r] = (out + 2) % 4 == from ? 0 : 1;
			if (c == COLS - 1 && r == 0) break;
			c += DC[out];
			r += DR[out];
			from = (out + 2) % 4;
		}
		for (c = 0; c < COLS; ++c) {
			for (r = 0; r < ROWS; ++r) {
				turns[c][r] = MathUtils.random(3);
				// angle is set straight to its target, so the new board appears without a turning
				// animation.
				angle[c][r] = turns[c][r] * 90;
			}
		}
	}

	@Override
	public void leave() { g.appTransition.start(1); }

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
		level = 0;
		newLevel();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x; y = g.m.y;
		justTouched = g.m.justTouched; isTouched = g.m.isTouched;

		if (loadingAssets) updateAssets();
		else {
			transition.update(delta);
			if (!instructions && !gameOver) {
				// Running before updateInstructions means the tap that closes the instructions is
				// not also taken as a turn.
				updateInput();
				updatePipes();
			}
			// The exit button reacts only after the instructions are closed.
			if (justTouched && !instructions && exitCirc.contains(x, y)) leave();
			updateInstructions();
		}
	}

	void updateInput() {
		// Turns are locked once the water flows, so the traced path stays the one drawn.
		if (!justTouched || flowing) return;
		// Touch to cell: x 130, y 250 gives column floor(90 / 80) = 1 and row floor(170 / 80) = 2;
		// taps outside the grid give an out-of-range index and are ignored.
		int c = MathUtils.floor((x - X0) / CELL), r = MathUtils.floor((y - Y0) / CELL);
		if (c >= 0 && c < COLS && r >= 0 && r < ROWS) {
			turns[c][r]++;
			g.playSound(rotateS);
		}
	}

	void updatePipes() {
		for (int c = 0; c < COLS; ++c) {
			for (int r = 0; r < ROWS; ++r) {
				// Eases at 720 degrees per second, so a quarter turn takes 0.125 s; turns only
				// grows, so min stops the angle exactly at the target.
				angle[c][r] = Math.min(turns[c][r] * 90, angle[c][r] + 720 * delta);
			}
		}
		if (!flowing) {
			time -= delta;
			// When the countdown ends, the board is traced once and the flow starts.
			if (time <= 0) {
				time = 0;
				flowing = true;
				flowT = 0;
				tracePath();
				g.playSound(flowS);
			}
			return;
		}
		flowT += delta;
		// Every cell of the path fills in turn; half a second after the last one the level ends.
		if (flowT < pathLen * FILL_TIME + 0.5f) return;
		// A failed route is only judged after its partial path has finished filling.
		if (!reachedDrain) {
			gameOver();
			return;
		}
		g.addCoins(5);
		g.playSound(a.coinS);
		for (int i = 0; i < 5; ++i) g.coinArray.add(new Coin(g, X0 + (COLS - 1) * CELL + CELL / 2, Y0));
		// The level just completed is the record candidate before newLevel raises it.
		if (level > record) {
			record = level;
			prefs.putInteger("pipesRecord", record);
		}
		newLevel();
	}

	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		// The play and close buttons react only once the instructions are almost fully faded in.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}
}
