/*
 * Runs a timed match-three round on a grid of tile kinds. Each frame, update reads the touch, lets
 * updateInput select or swap tiles, lets updateBoard run the swap animation, match check and
 * falling, and counts the timer down to gameOver. The tile, fallY and matched arrays are shared by
 * these steps. startSwap changes the grid at once and the drawing slides the tiles back into
 * place. findMatches must run before clearMatches, because clearMatches reads the flags it sets.
 * Input is ignored while tiles are swapping or falling, so the grid only changes when it is at
 * rest.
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
 * Match-three game in portrait on a 6x7 board of 70 px cells. Swapping two neighbouring tiles
 * that lines up three or more of a kind clears them; tiles above fall and new ones drop in.
 */
public class Match3 extends AppHandler {

	static final int WIDTH = 480, HEIGHT = 800, MUSIC = 18;
	static final String folder = "match3";
	/**
	 * The board covers x 30 to 450 and y 80 to 570; row 0 is the bottom row, since the camera's y
	 * axis points up.
	 */
	static final int COLS = 6, ROWS = 7, CELL = 70, X0 = 30, Y0 = 80, KINDS = 5;
	/**
	 * TIME is in seconds, SWAP_TIME is the length of one swap slide, and FALL_SPEED is in pixels
	 * per second.
	 */
	static final float TIME = 60, SWAP_TIME = 0.15f, FALL_SPEED = 900;

	TextureRegion backgroundR, instructionsR, selectR, timerBarR;
	TextureRegion[] tileR = new TextureRegion[KINDS];
	Sound swapS, matchS;

	boolean instructions, gameOver, isTouched, justTouched, dragging, swapping, swapBack;
	float instrAlpha, delta, x, y, time, swapT;
	/**
	 * selC of -1 means no tile is selected; selR is only read while selC >= 0.
	 */
	int score, record, selC = -1, selR, swapC0, swapR0, swapC1, swapR1;

	int[][] tile = new int[COLS][ROWS];
	// How far above its cell each tile is still drawn while it falls into place.
	float[][] fallY = new float[COLS][ROWS];
	boolean[][] matched = new boolean[COLS][ROWS];

	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);

	/**
	 * gameOver starts the transition, and once it is done the board is reset for a new round.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override public void transitionDone(int mode) { reset(); }
	};

	AssetManager manager = new AssetManager();
	OrthographicCamera cam = new OrthographicCamera();
	Transition transition;

	public Match3(Game game) {
		super(game);
		cam.setToOrtho(false, WIDTH, HEIGHT);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		record = prefs.getInteger("match3Record");
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/swap.mp3", Sound.class);
		manager.load("arcade/" + folder + "/match.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			selectR = atlas.findRegion("select");
			timerBarR = atlas.findRegion("timerBar");
			Tools.loadArray(atlas, tileR, "tile");
			swapS = manager.get("arcade/" + folder + "/swap.mp3", Sound.class);
			matchS = manager.get("arcade/" + folder + "/match.mp3", Sound.class);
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

		if (selC >= 0) b.draw(selectR, X0 + selC * CELL, Y0 + selR * CELL, CELL, CELL);
		for (int c = 0; c < COLS; ++c) {
			for (int r = 0; r < ROWS; ++r) {
				// This is the cell's bottom-left corner, raised by the tile's remaining fall
				// offset.
				float tx = X0 + c * CELL, ty = Y0 + r * CELL + fallY[c][r];
				// The two swapped tiles slide from each other's cell into their own.
				float s = swapping ? (1 - swapT) * CELL : 0;
				// At swapT 0, s is a full CELL, so each swapped tile is drawn in its partner's
				// cell, where it was before startSwap exchanged them.
				if (c == swapC0 && r == swapR0) { tx += (swapC1 - swapC0) * s; ty += (swapR1 - swapR0) * s; }
				else if (c == swapC1 && r == swapR1) { tx -= (swapC1 - swapC0) * s; ty -= (swapR1 - swapR0) * s; }
				// Each tile is centred in its cell using tileR[0]'s size.
				b.draw(tileR[tile[c][r]], tx + CELL / 2 - a.w(tileR[0]) / 2, ty + CELL / 2 - a.h(tileR[0]) / 2);
			}
		}
		// The bar shrinks with the time left, e.g. 30 of 60 s gives 420 * 30 / 60 = 210 px.
		b.draw(timerBarR, X0, Y0 + ROWS * CELL + 15, COLS * CELL * Math.max(0, time) / TIME, a.h(timerBarR));

		a.font.setColor(1, 1, 1, 1);
		a.font.getData().setScale(0.4f);
		a.font.draw(b, score + " (" + record + ")", 0, 700, WIDTH, Align.center, false);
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
		if (score > record) {
			record = score;
			prefs.putInteger("match3Record", record);
		}
		transition.start(0);
	}

	/** Marks every tile in a row or column run of 3 or more and returns the number of runs. */
	int findMatches() {
		int lines = 0;
		for (int c = 0; c < COLS; ++c) for (int r = 0; r < ROWS; ++r) matched[c][r] = false;
		for (int r = 0; r < ROWS; ++r) {
			for (int c = 0; c < COLS; ) {
				int n = 1;
				while (c + n < COLS && tile[c + n][r] == tile[c][r]) n++;
				if (n >= 3) {
					lines++;
					// A tile in both a row and a column run is flagged once but adds to both line
					// counts.
					for (int i = 0; i < n; ++i) matched[c + i][r] = true;
					coin(X0 + (c + n / 2f) * CELL, Y0 + r * CELL + CELL / 2);
				}
				c += n;
			}
		}
		for (int c = 0; c < COLS; ++c) {
			for (int r = 0; r < ROWS; ) {
				int n = 1;
				while (r + n < ROWS && tile[c][r + n] == tile[c][r]) n++;
				if (n >= 3) {
					lines++;
					for (int i = 0; i < n; ++i) matched[c][r + i] = true;
					coin(X0 + c * CELL + CELL / 2, Y0 + (r + n / 2f) * CELL);
				}
				r += n;
			}
		}
		return lines;
	}

	void coin(float cx, float cy) {
		g.addCoins(1);
		g.coinArray.add(new Coin(g, cx, cy));
	}

	/** Removes the matched tiles, lets the ones above fall and drops new ones in from the top. */
	void clearMatches() {
		g.playSound(matchS);
		g.playSound(a.coinS);
		for (int c = 0; c < COLS; ++c) {
			// w is where the next kept tile goes. Kept tiles move down in order, and the fall
			// offset keeps each one drawn where it was.
			int w = 0;
			for (int r = 0; r < ROWS; ++r) {
				if (matched[c][r]) {
					score++;
					continue;
				}
				tile[c][w] = tile[c][r];
				// If rows 1 to 3 matched, the tile at row 4 moves to row 1 with fallY 3 * 70 =
				// 210.
				fallY[c][w] = fallY[c][r] + (r - w) * CELL;
				w++;
			}
			for (int r = w; r < ROWS; ++r) {
				tile[c][r] = MathUtils.random(KINDS - 1);
				// With w 4, the three new tiles get fallY 210 each, so they start stacked just
				// above the top row.
				fallY[c][r] = (ROWS - w) * CELL;
			}
		}
	}

	boolean falling() {
		for (int c = 0; c < COLS; ++c) for (int r = 0; r < ROWS; ++r) if (fallY[c][r] > 0) return true;
		return false;
	}

	void startSwap(int c, int r) {
		swapC0 = selC; swapR0 = selR; swapC1 = c; swapR1 = r;
		int t = tile[c][r];
		// The grid is swapped before the slide is shown. startSwap relies on selC pointing at a
		// cell.
		tile[c][r] = tile[selC][selR];
		tile[selC][selR] = t;
		swapping = true;
		swapT = 0;
		selC = -1;
		dragging = false;
		g.playSound(swapS);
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
		swapping = dragging = swapBack = false;
		selC = -1;
		score = 0;
		time = TIME;
		// The board starts without lines: a kind that would complete one to the left or below is
		// replaced by the next kind.
		for (int c = 0; c < COLS; ++c) {
			for (int r = 0; r < ROWS; ++r) {
				int k = MathUtils.random(KINDS - 1);
				// Each of the two checks rules out one kind, so with 5 kinds the loop stops within
				// three steps.
				while ((c >= 2 && tile[c - 1][r] == k && tile[c - 2][r] == k)
						|| (r >= 2 && tile[c][r - 1] == k && tile[c][r - 2] == k)) k = (k + 1) % KINDS;
				tile[c][r] = k;
				fallY[c][r] = 0;
			}
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x; y = g.m.y;
		justTouched = g.m.justTouched; isTouched = g.m.isTouched;

		// While assets load, no game logic runs.
		if (loadingAssets) updateAssets();
		else {
			transition.update(delta);
			if (!instructions && !gameOver) {
				updateInput();
				updateBoard();
				// The timer runs only during play, so the instructions panel pauses it.
				time -= delta;
				if (time <= 0) gameOver();
			}
			if (justTouched && !instructions && exitCirc.contains(x, y)) leave();
			updateInstructions();
		}
	}

	void updateInput() {
		if (swapping || falling()) return;
		// floor keeps touches left of or below the board negative, which a plain int cast would
		// round to cell 0.
		int c = MathUtils.floor((x - X0) / CELL), r = MathUtils.floor((y - Y0) / CELL);
		boolean inside = c >= 0 && c < COLS && r >= 0 && r < ROWS;
		// A neighbour is exactly one cell away across or up and down, never on a diagonal.
		boolean neighbour = inside && selC >= 0 && Math.abs(c - selC) + Math.abs(r - selR) == 1;
		if (justTouched && inside) {
			// A tap on a neighbour swaps, a tap on the selected tile clears the selection, and any
			// other cell is selected and starts a drag.
			if (neighbour) startSwap(c, r);
			else if (c == selC && r == selR) selC = -1;
			else {
				selC = c; selR = r;
				dragging = true;
			}
		} else if (isTouched && dragging && neighbour) startSwap(c, r);
		if (!isTouched) dragging = false;
	}

	void updateBoard() {
		if (swapping) {
			// swapT goes from 0 to 1 over SWAP_TIME.
			swapT += delta / SWAP_TIME;
			if (swapT < 1) return;
			swapping = false;
			if (findMatches() > 0) clearMatches();
			else if (!swapBack) {
				// No line: the tiles are swapped back.
				selC = swapC1; selR = swapR1;
				// The return swap goes from the second cell back to the first, so swapC0 and
				// swapC1 are now the other way round.
				startSwap(swapC0, swapR0);
			}
			// swapBack is true only while the return slide runs, so a return slide with no line
			// doesn't swap yet again.
			swapBack = swapping;
			return;
		}
		// Matches are rechecked only on the frame when the last tile lands.
		boolean wasFalling = falling();
		// At 60 frames a second, tiles fall 15 px a frame, so a 210 px drop takes about 0.23 s.
		for (int c = 0; c < COLS; ++c) for (int r = 0; r < ROWS; ++r) fallY[c][r] = Math.max(0, fallY[c][r] - FALL_SPEED * delta);
		// Cascades: once everything has landed, new lines clear again.
		if (wasFalling && !falling() && findMatches() > 0) clearMatches();
	}

	void updateInstructions() {
		// Fades take 0.5 s.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		// The buttons answer only once the panel is almost fully shown.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}
}
