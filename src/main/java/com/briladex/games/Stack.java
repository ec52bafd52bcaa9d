/*
 * Runs a one-tap stacking round. newBlock sets a block sliding left and right above the tower; a
 * tap sets dropping, updateBlocks moves it down, and land trims it to its overlap with the block
 * below. The trimmed position and width in topX and topW become the size and landing reference of
 * the next block, so the tower never widens. Placed blocks live in a ring of SHOWN slots while the
 * camera follows the tower up. A full miss ends the round, and the transition then calls reset.
 */
package com.briladex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Align;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

/**
 * Stacking game in portrait. A block slides above the tower and a tap drops it; the part hanging
 * over the block below is cut off, and a block that misses the tower ends the round.
 */
public class Stack extends AppHandler {

	static final int WIDTH = 480, HEIGHT = 800, MUSIC = 3;
	static final String folder = "stack";
	/**
	 * Level n lands at BASE_TOP + n * BLOCK_H, and its block slides HOVER px above that height
	 * until the tap.
	 */
	static final int BLOCK_H = 40, BASE_TOP = 140, HOVER = 120, SHOWN = 24, START_W = 240;
	/**
	 * Horizontal offset in px under which a drop snaps exactly onto the block below and keeps its
	 * full width.
	 */
	static final float PERFECT = 8;

	TextureRegion backgroundR, instructionsR, baseR;
	TextureRegion[] blockR = new TextureRegion[4];
	Sound placeS, perfectS;

	boolean instructions, gameOver, dropping, isTouched, justTouched;
	float instrAlpha, delta, x, y;

	// Placed blocks in a ring of the last SHOWN levels; level n sits at BASE_TOP + n * BLOCK_H.
	float[] blockX = new float[SHOWN], blockW = new float[SHOWN];
	int level, record;
	/**
	 * Position and width of the last placed block, or START_W centred on the screen before the
	 * first one; the sliding block always has width topW.
	 */
	float topX, topW;
	float movX, movY, speed;
	int dir;
	/**
	 * The cut-off piece in flight; cutW 0 means there is none.
	 */
	float cutX, cutY, cutW, cutVy;
	int cutColor;
	/**
	 * World y of the camera centre, eased by updateBlocks.
	 */
	float camY;

	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);

	TransitionListener listener = new TransitionListener() {
		@Override public void transitionDone(int mode) { reset(); }
	};

	AssetManager manager = new AssetManager();
	OrthographicCamera cam = new OrthographicCamera();
	/**
	 * uiCam stays fixed for the background and text while cam scrolls with the tower.
	 */
	OrthographicCamera uiCam = new OrthographicCamera();
	Transition transition;

	public Stack(Game game) {
		super(game);
		cam.setToOrtho(false, WIDTH, HEIGHT);
		uiCam.setToOrtho(false, WIDTH, HEIGHT);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		record = prefs.getInteger("stackRecord");
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/place.mp3", Sound.class);
		manager.load("arcade/" + folder + "/perfect.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			baseR = atlas.findRegion("base");
			Tools.loadArray(atlas, blockR, "block");
			placeS = manager.get("arcade/" + folder + "/place.mp3", Sound.class);
			perfectS = manager.get("arcade/" + folder + "/perfect.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() { manager.clear(); }

	@Override
	public void draw() {
		b.setProjectionMatrix(uiCam.combined);
		b.begin();
		b.disableBlending(); b.draw(backgroundR, 0, 0); b.enableBlending();
		b.end();

		cam.position.set(WIDTH / 2, camY, 0);
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.draw(baseR, WIDTH / 2 - a.w(baseR) / 2, BASE_TOP - a.h(baseR));
		// Only the last SHOWN levels are kept; the older ones are below the screen by then.
		for (int i = Math.max(0, level - SHOWN); i < level; ++i) {
			// Colours cycle by level, and positions come from ring slot i % SHOWN.
			b.draw(blockR[i % 4], blockX[i % SHOWN], BASE_TOP + i * BLOCK_H, blockW[i % SHOWN], BLOCK_H);
		}
		g.moy.setSize(0.3f);
		g.moy.draw(topX + topW / 2, BASE_TOP + level * BLOCK_H, delta);
		// The sliding block is hidden after a loss, because on a miss it is drawn as the falling
		// cut piece instead.
		if (!gameOver) b.draw(blockR[level % 4], movX, movY, topW, BLOCK_H);
		if (cutW > 0) b.draw(blockR[cutColor], cutX, cutY, cutW, BLOCK_H);
		g.renderFlyingCoins();
		b.end();

		b.setProjectionMatrix(uiCam.combined);
		b.begin();
		a.font.setColor(1, 1, 1, 1);
		a.font.getData().setScale(0.6f);
		a.font.draw(b, Integer.toString(level), 0, 770, WIDTH, Align.center, false);
		a.font.getData().setScale(0.3f);
		a.font.draw(b, "Best " + record, 0, 715, WIDTH, Align.center, false);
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
		if (level > record) {
			record = level;
			prefs.putInteger("stackRecord", record);
		}
		transition.start(0);
	}

	void land() {
		dropping = false;
		// Overlap of the dropped block with the one below; both have width topW.
		float left = Math.max(movX, topX);
		float right = Math.min(movX + topW, topX + topW);
		cutColor = level % 4;
		cutY = movY;
		cutVy = 0;
		if (right <= left) {
			// A complete miss: the whole block falls away.
			cutX = movX;
			cutW = topW;
			g.playSound(a.ouchS);
			gameOver();
			return;
		}
		// A near-perfect drop snaps onto topX, so the width does not shrink.
		if (Math.abs(movX - topX) < PERFECT) {
			movX = topX;
			cutW = 0;
			g.playSound(perfectS);
		} else {
			// The overhang lies on the side the block overshot. For example, topX 120, topW 240
			// and movX 150 give an overlap of 150..360, a 30 px cut starting at 360, and a new top
			// at 150 that is 210 wide.
			cutX = movX < topX ? movX : right;
			cutW = topW - (right - left);
			topX = left;
			topW = right - left;
			g.playSound(placeS);
		}
		// level % SHOWN reuses the slot of the level SHOWN below.
		blockX[level % SHOWN] = topX;
		blockW[level % SHOWN] = topW;
		level++;
		g.moy.setAnimation("jump", 4, false);
		g.moy.queueAnimation("idle0", true);
		// Every fifth placed block pays 2 coins.
		if (level % 5 == 0) {
			g.addCoins(2);
			g.playSound(a.coinS);
			for (int i = 0; i < 2; ++i) g.coinArray.add(new Coin(g, topX + topW / 2, BASE_TOP + level * BLOCK_H));
		}
		// level now counts placed blocks, so the new block aims one row higher.
		newBlock();
	}

	void newBlock() {
		// Blocks enter from alternate sides, 12 px/s faster per level up to 520 px/s.
		dir = level % 2 == 0 ? 1 : -1;
		// It starts at the edge it moves away from.
		movX = dir > 0 ? 0 : WIDTH - topW;
		movY = BASE_TOP + level * BLOCK_H + HOVER;
		speed = Math.min(160 + level * 12, 520);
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
		dropping = false;
		g.moy.setAnimation("idle0", true);
		level = 0;
		topW = START_W;
		topX = WIDTH / 2 - topW / 2;
		cutW = 0;
		// The camera jumps back at once instead of easing down.
		camY = HEIGHT / 2;
		newBlock();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x; y = g.m.y;
		justTouched = g.m.justTouched; isTouched = g.m.isTouched;

		if (loadingAssets) updateAssets();
		else {
			transition.update(delta);
			// Running before updateInstructions means the tap that closes the instructions does
			// not also drop a block.
			updateInput();
			updateBlocks();
			updateInstructions();
		}
	}

	void updateInput() {
		if (justTouched && !instructions) {
			// The exit button also works after the round is lost.
			if (exitCirc.contains(x, y)) leave();
			else if (!gameOver && !dropping) dropping = true;
		}
	}

	void updateBlocks() {
		if (cutW > 0) {
			// The cut piece falls under 1500 px/s² gravity and keeps falling after game over,
			// since this runs before the return below.
			cutVy -= 1500 * delta;
			cutY += cutVy * delta;
			// It is dropped once it is 400 px below the bottom of the view, which sits at camY -
			// HEIGHT / 2.
			if (cutY < camY - HEIGHT) cutW = 0;
		}
		if (instructions || gameOver) return;
		if (dropping) {
			movY -= 1200 * delta;
			// The block lands on the top of the last placed block.
			if (movY <= BASE_TOP + level * BLOCK_H) {
				movY = BASE_TOP + level * BLOCK_H;
				land();
			}
		} else {
			movX += dir * speed * delta;
			// The block bounces at both screen edges.
			if (movX < 0) { movX = 0; dir = 1; }
			if (movX > WIDTH - topW) { movX = WIDTH - topW; dir = -1; }
		}
		// The camera keeps the top of the tower near the middle of the screen, 40 px up per block.
		float target = HEIGHT / 2 + Math.max(0, level * BLOCK_H - 200);
		// Each frame closes a 5 * delta share of the remaining gap, capped at 1 so a long frame
		// cannot overshoot.
		camY += (target - camY) * Math.min(1, 5 * delta);
		g.moy.lookAt(movX + topW / 2, movY);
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
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}
}
