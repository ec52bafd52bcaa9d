/*
 * A portrait piano-tiles game, 480 by 800: four columns 120 wide and five rows 200 high, each row
 * holding a tile in a random column or none. A tap in the correct column inside the tap band plays
 * the next note of a randomly chosen song, adds a point and a coin, and queues a 200-pixel scroll.
 * A tap in a wrong column ends the game. update() handles input, grows the fill overlays on tapped
 * tiles, scrolls the two background copies and the rows with wrap-around, and runs a 30-second
 * clock that starts on the first correct tap. The best score is kept in prefs under "tilesRecord",
 * and reset() rebuilds the board when the transition's listener fires.
 */
package com.briladex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class Tiles extends AppHandler {
	
	static final int WIDTH = 480, HEIGHT = 800;
	static final String folder = "tiles";	
	static final boolean PORTRAIT = true;
	 
	
	/**
	 * Each song is a sequence of indices into pianoS; every value lies between 7 and 29, inside
	 * the 30 loaded piano sounds.
	 */
	static final int[] SONG0 = {28,27,28,27,28,23,26,24,21,12,16,21,23,16,20,23,24,16,28,27,28,27,28,23,26,24,21,12,16,21,23,16,24,23,21,23,24,26,28,19,29,28,26,17,28,26,24,16,26,24,23,16,28,27,28,27,28,23,26,24,21,12,16,21,23,16,20,23,24,16,28,27,28,27,28,23,26,24,21,12,16,21,23,16,24,23,21}; 
	static final int[] SONG1 = {16,16,16,14,12,19,19,17,16,16,16,14,12,19,19,17,16,17,19,17,16,14,12,19,17,16,17,19,21,19,12,19,17,16,17,19,21,19,12,21,19,17,16,14,12,14,12,14}; 
	static final int[] SONG2 = {7,7,14,14,16,16,14,12,12,11,11,9,9,7,14,14,12,12,11,11,9,14,14,12,12,11,11,9,7,7,14,14,16,16,14,12,12,11,11,9,9,7}; 
	static final int[] SONG3 = {16,16,16,16,16,16,16,19,12,14,16,17,17,17,17,17,16,16,16,16,16,14,14,16,14,19,16,16,16,16,16,16,16,19,12,14,16,17,17,17,17,17,16,16,16,16,19,19,17,14,12}; 
	static final int[] SONG4 = {22,21,22,26,24,22,24,26,24,22,21,19,21,22,26,26,24,22,21,19,26,28,26,25,21,24,22,21,24,26,27,24,21,22,26,21,24,21,19,23,26,29,26,23,24,19,21,22,21,19,17,17,24,24,24,23,24,26,24,26,22,22,24,24,24,23,24,27,26,24,22,22,24,24,26,26,26,24,26,29,27,19,26,24,24,22,21,22,25,24,22,24,22,21,22,26,24}; 
	static final int[] SONG5 = {12,16,16,16,14,16,17,16,16,14,14,14,12,14,16,12,12,16,16,16,14,16,17,21,21,19,19,19,17,14,12,16,19,19,19,21,21,19,16,19,19,19,21,21,19,12,16,16,16,14,16,17,16,16,14,14,14,12,14,16,12,12,16,16,16,14,16,17,21,21,19,19,19,17,14,12};
	static final int[] SONG6 = {14,19,23,19,23,21,19,16,14,14,19,23,19,23,21,26,23,26,23,26,23,19,14,16,19,19,16,14,14,19,23,19,23,21,19};
	
	static final int[][] SONGS = { SONG0, SONG1, SONG2, SONG3, SONG4, SONG5, SONG6 };
	
	
	TextureRegion backgroundR, verticalLineR, instructionsR, clockR, tileR, filledR, wrongR, scoreR;
	/**
	 * Filled by Tools.loadArray from the "clockPart" regions. Part 0 and part 1 are drawn
	 * rotating; part 2 is drawn fixed.
	 */
	TextureRegion[] clockPartR = new TextureRegion[3];
	
	boolean gameOver, isTouched, justTouched, instructions, clickedTile, started;
	
	/**
	 * bk0 and bk1 are the y positions of two stacked background copies. yDstToMove is the scroll
	 * distance still owed.
	 */
	float x, y, delta, bk0, bk1, yDstToMove, clockDeg, instrAlpha, redScale;
	float time_remaining;
	
	/**
	 * The bottom y of each row, 200 apart. tilesUsed holds each row's tile column from 0 to 3, or
	 * -1 for no tile.
	 */
	float[] tileY = {0, 200, 400, 600, 800};
	float[] tileScale = new float[5];
	
	int[] tilesUsed = new int[5];
	boolean[] tileTapped = new boolean[5];
	
	/**
	 * currentTile is the row to tap next, and correctTile is its column. redTile is the wrongly
	 * tapped column, or -1.
	 */
	int correctTile, currentTile, redTile, score, record, note, song;
	
	Circle playCirc = new Circle(WIDTH/2 + 72, 245, 60);
	Circle closeCirc = new Circle(WIDTH/2 - 72, 245, 60);
	Circle exitCirc = new Circle(WIDTH/2 + 203, 660, 34);
	/**
	 * The array length sets how many piano files are loaded: piano0 to piano29.
	 */
	Sound[] pianoS = new Sound[30];
	Sound pianoWrongS;
	
	TransitionListener listener = new TransitionListener() {		@Override
		public void transitionDone(int doing) {
			reset();
		}
	};
	
	OrthographicCamera cam = new OrthographicCamera();
	
	ShapeRenderer debug;
	AssetManager manager;
	Transition transition;
						
	public Tiles(Game game) {		
		super(game);
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = false;
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);	
		
		record = prefs.getInteger("tilesRecord");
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
		transition.start(0);

		// The record only changes on a new best.
		if (score > record) {
			record = score;
			prefs.putInteger("tilesRecord", record);
		}
	}
	
	
	private void loadAssets() {
		loadingAssets = true;		
		Tools.setupLoadingScreen(g.moy);
		manager.load("arcade/tiles/background.png", Texture.class);		
		manager.load("arcade/tiles/items.atlas", TextureAtlas.class);
		manager.load("arcade/tiles/sounds/pianoWrong.mp3", Sound.class);
		for (int i = 0; i < pianoS.length; i++)
			manager.load("arcade/tiles/sounds/piano" + i + ".mp3", Sound.class);
	}
				
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
						
			// Textures
			TextureAtlas atlas = manager.get("arcade/tiles/items.atlas", TextureAtlas.class);
			Texture t = manager.get("arcade/tiles/background.png", Texture.class);
			// The background texture holds the 480x800 backdrop at its origin, a one-pixel line at
			// x 495, and three 119x199 tile images at y 825: filled at x 0, normal at 130, wrong
			// at 260.
			backgroundR = new TextureRegion(t, 0, 0, WIDTH, HEIGHT);
			verticalLineR = new TextureRegion(t, WIDTH + 15, 0, 1, HEIGHT);
			
			instructionsR = atlas.findRegion("instructions");		
			clockR = atlas.findRegion("clock");		
			scoreR = atlas.findRegion("score");		
			
			Tools.loadArray(atlas, clockPartR, "clockPart");
			
			tileR = new TextureRegion(t, 130, 825, 119, 199);
			filledR = new TextureRegion(t, 0, 825, 119, 199);
			wrongR = new TextureRegion(t, 260, 825, 119, 199);
			
			// Sounds
			pianoWrongS = manager.get("arcade/tiles/sounds/pianoWrong.mp3", Sound.class);
			for (int i = 0; i < pianoS.length; i++)
				pianoS[i] = manager.get("arcade/tiles/sounds/piano" + i + ".mp3", Sound.class);
						
			
			// Done
			loadingAssets = false;
		}
	}
	
	
	
	public void dispose() {
		manager.clear();
		// Restores the music volume that load() muted.
		m.MUSIC_VOLUME = 0.4f;
	}


	public void draw() {		
		b.setProjectionMatrix(cam.combined);		
		
		b.begin();
		b.disableBlending();
		
			// Two copies drawn one above the other, so one covers the gap left as the other
			// scrolls down.
			b.draw(backgroundR, 0, bk0);
			b.draw(backgroundR, 0, bk1);
			
		b.enableBlending();
		
		for (int i = 0; i < 5; i++) {
			if (tilesUsed[i] > -1) {
				// column*120+1 leaves room for the grid line: column 2 is drawn at x 241.
				b.draw(tileR, tilesUsed[i] * 120 + 1, 1 + tileY[i]);
				// The fill overlay scales from its centre (59.5, 99.5) as tileScale rises from 0
				// to 1.
				if (tileTapped[i]) b.draw(filledR, tilesUsed[i] * 120 + 1, 1 + tileY[i], 59.5f, 99.5f, 119, 199, tileScale[i], tileScale[i], 0);
				if (redTile > -1) b.draw(wrongR, redTile * 120 + 1, 1 + tileY[currentTile], 59.5f, 99.5f, 119, 199, redScale, redScale, 0);
			}
		}
		
		
		for (int i = 0; i < 5; i++) {
			// The last line is shifted left by one, to x 479, so it stays inside the 480 width.
			b.draw(verticalLineR, i * 120 - (i == 4 ? 1 : 0), 0);
		}
		
		b.draw(clockR, 9, HEIGHT - 205 - 65);
		// The hands rotate about their bottom centre; the second hand turns 3.5 times as fast.
		b.draw(clockPartR[0], 25, HEIGHT - 189 - 65, a.w(clockPartR[0])/2, 1, a.w(clockPartR[0]), a.h(clockPartR[0]), 1, 1, clockDeg);
		b.draw(clockPartR[1], 25, HEIGHT - 189 - 65, a.w(clockPartR[1])/2, 1, a.w(clockPartR[1]), a.h(clockPartR[1]), 1, 1, clockDeg * 3.5f);
		b.draw(clockPartR[2], 25, HEIGHT - 189 - 65);
		b.draw(scoreR, 11, HEIGHT - 270 + 47);
		
		a.font.getData().setScale(0.4f);
		a.font.setColor(1, 1, 1, 1);
		// Rounded up, so 29.2 seconds shows as 30 and 0 appears only when time has run out.
		a.font.draw(b, Integer.toString(MathUtils.ceil(time_remaining)), 50, HEIGHT - 176 - 65);
		a.font.draw(b, score + "(" + record + ")", 50, HEIGHT - 238 + 47);
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		drawGameOver();
	}
	
	
	void drawDefaultUI() {
		float uiAlpha = 1f - instrAlpha;
		b.setColor(1, 1, 1, uiAlpha);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
				
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, 165);
	}
	
	
	void drawInstructions() {
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			b.draw(instructionsR, WIDTH/2 + 5 - a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);		
			b.setColor(1, 1, 1, 1);	
		}
	}


	public void leave() {
		g.appTransition.start(1);		
	}


	public void load() {
		g.app = this;
		g.m.setOrientation(PORTRAIT);
		instrAlpha = 1f;
		instructions = true;
		reset();
		// Music is muted because the taps play the notes.
		m.MUSIC_VOLUME = 0f;
		loadAssets();
	}


	void reset() {		
		gameOver = false;	
		time_remaining = 30;
		started = false;
		redTile = -1;
		redScale = 0f;
		score = 0;
		clockDeg = 0f;
		note = 0;
		bk0 = 0f;
		bk1 = HEIGHT;
		yDstToMove = 0f;
		// random(n) includes n, so any of the seven songs can be picked.
		song = MathUtils.random(SONGS.length-1);		
		for (int i = 0; i < 5; i++) {
			tileY[i] = 0 + i * 200;
			tileTapped[i] = false;
		}
		
		// Here be global variable modifications below. 
		tilesUsed[0] = -1;
		for (int i = 1; i < 5; i++)
			tilesUsed[i] = MathUtils.random(3);
		correctTile = tilesUsed[1];
		currentTile = 1;
	}


	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		if (loadingAssets) updateAssets();
		
		else {
			
			transition.update(delta);
			
			// Only taps inside the band count. The column is floor(x/120), so x 250 gives column
			// 2.
			if (!gameOver && !instructions && justTouched && y > 160 && y < 460) {
				int tile = MathUtils.floor(x / 120);
				if (correctTile == tile) {
					if (!started) started = true;
					g.addCoins(1);
					score++;
					int idx = SONGS[song][note];
					g.playSound(pianoS[idx], 1f);
					note++;
					// When the song runs out it starts again from its first note.
					if (note >= SONGS[song].length) note = 0;
					clickedTile = false;	
					// Each correct tap owes one row of scroll; currentTile cycles 0 to 4 to match
					// the wrapping rows.
					yDstToMove += 200;
					tileTapped[currentTile] = true;
					currentTile++;
					if (currentTile > 4) currentTile = 0;
					correctTile = tilesUsed[currentTile];
				} else {
					gameOver();
					g.playSound(pianoWrongS, 1f);
					redTile = tile;
				}
			}	
			
			for (int i = 0; i < 5; i++)
				if (tileTapped[i] && tileScale[i] < 1f) {
					// Grows 5 per second, so a fill reaches full size in 0.2 seconds.
					tileScale[i] += 5f * delta;
					if (tileScale[i] > 1f) tileScale[i] = 1f;
				}
			
			if (yDstToMove > 0f) {
				float speed = 1000f;
				if (yDstToMove > 200f) {
					// If more than one row is owed, scrolling speeds up: 400 owed gives 2000 px/s,
					// so fast tapping catches up.
					speed *= yDstToMove / 200f;
				}
				
				float lastY = yDstToMove;
				yDstToMove -= speed * delta;
				if (yDstToMove < 0f) yDstToMove = 0f;
				
				// Whole pixels keep the background and tile positions on integer values; the same
				// distance moves everything.
				int dist = MathUtils.round(lastY - yDstToMove);
				
				bk0 -= dist;
				bk1 -= dist;
				// A copy that has slid fully below the screen jumps up by two heights: -800
				// becomes 800.
				if (bk0 <= -HEIGHT) bk0 = HEIGHT*2 + bk0;
				if (bk1 <= -HEIGHT) bk1 = HEIGHT*2 + bk1;
				
				for (int i = 0; i < 5; i++) {
					tileY[i] -= dist;
					if (tileY[i] <= -200) {
						// A row that has left the bottom moves 1000 up to the top (-200 becomes
						// 800) and gets a new random column and no fill.
						tileY[i] = 5*200 + tileY[i];
						tilesUsed[i] = MathUtils.random(3);
						tileTapped[i] = false;
						tileScale[i] = 0f;
					}
				}
			}
			
			if (redTile > -1 && redScale < 1f) {
				redScale += 5f * delta;
				if (redScale > 1f) redScale = 1f;
			}
			
			if (started && !gameOver && !instructions) {
				// The hand turns 90 degrees per second, negative so it moves clockwise. gameOver()
				// sets the flag, so it fires only once.
				clockDeg -= 90f * delta;
				time_remaining -= delta;
				if (time_remaining <= 0) gameOver();
			}
			 
			if (justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}
			
			updateInstructions();
		}
		
	}
	
	
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += (delta * 2);
			if (instrAlpha > 1) instrAlpha = 1;
		}
		
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= (delta * 2);
			if (instrAlpha < 0) instrAlpha = 0;
		}	
		
		// The panel's buttons work only when it is at least 95% visible: play hides it and starts
		// play, close leaves the screen.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}

}
