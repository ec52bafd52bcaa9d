/*
 * A landscape game screen, 800 by 480, that loads a music track and a texture atlas in the
 * background, then draws a backdrop, an exit button and an instructions panel that fades in and
 * out. load() sets up the state and queues the assets. update() polls the asset manager each frame
 * until loading is done, then advances the transition, checks the exit button and animates the
 * instructions. draw() renders the backdrop, the UI and the panel, then the transition and a "Game
 * Over" caption. The listener given to the transition calls reset() when transitionDone fires,
 * which clears the game-over flag.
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

public class TEMPLATE_LANDSCAPE extends AppHandler {
	
	static final int WIDTH = 800;
	static final int HEIGHT = 480;
	static final String folder = "replace";	
	static final int MUSIC = 6;
	
	TextureRegion backgroundR, instructionsR; 
				
	boolean gameOver, isTouched, justTouched, instructions;
	
	float x, y, delta, instrAlpha;
			
	/**
	 * playCirc and closeCirc are the buttons on the instructions panel. exitCirc is both the exit
	 * button's hit area and the spot where its texture is drawn.
	 */
	Circle playCirc = new Circle(478, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(760, 370, 34);
	Sound sound;
	
	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int doing) {
			reset();
		}
	};
	
	OrthographicCamera cam = new OrthographicCamera();
	
	ShapeRenderer debug;
	AssetManager manager;
	Transition transition;
						
	public TEMPLATE_LANDSCAPE(Game game) {		
		super(game);
		// Uses a y-up world of WIDTH by HEIGHT, so every drawing position below is in these units.
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		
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
	
	private void drawDefaultUI() {
		// The UI fades out as the instructions fade in: with instrAlpha at 0.3, the exit button is
		// drawn at alpha 0.7.
		float uiAlpha = 1f - instrAlpha;
		b.setColor(1, 1, 1, uiAlpha);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
				
		// Restore the opaque tint so later draws in the same batch are not faded.
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, -124);
	}
	
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);			
			// The text is centred across the full width, with wrapping on, starting at y 280.
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	private void drawInstructions() {
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			// Scales by instrAlpha around its own centre, so the panel grows as it fades in; it is
			// centred on x 405.
			b.draw(instructionsR, 405 - a.w(instructionsR)/2, 25, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);		
			b.setColor(1, 1, 1, 1);	
		}
	}
	
	private void gameOver() {		
		gameOver = true;
		transition.start(0);
	}
	
	
	private void loadAssets() {
		loadingAssets = true;		
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);		
		manager.load("arcade/replace/items.atlas", TextureAtlas.class);		
	}
	
	
	private void setDebugColor(Color color) {
		debug.setColor(color.r, color.g, color.b, 0.6f);
	}
			
	private void updateAssets() {
		// Progress is read before update() so the loading screen can show it.
		loadingProgress = manager.getProgress();
		// update() returns true once every queued asset has loaded; only then are the get() calls
		// below valid.
		if (manager.update()) {
			// Music
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
		
			// Textures
			TextureAtlas atlas = manager.get("arcade/replace/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");			
			// Clearing the flag switches update() from polling to gameplay.
			loadingAssets = false;
		}
	}
	
	
	public void dispose() {
		// Unloads everything the manager loaded, so regions taken from the atlas must not be drawn
		// afterwards.
		manager.clear();
	}


	public void draw() {		
		b.setProjectionMatrix(cam.combined);		
		
		b.begin();
		// The backdrop is opaque, so blending stays off while it draws and is turned back on for
		// the translucent UI.
		b.disableBlending();
		
			b.draw(backgroundR, 0, 0);
		
		b.enableBlending();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		// Called after end() because drawGameOver begins its own batch.
		drawGameOver();
	}


	public void leave() {
		g.appTransition.start(1);		
	}


	public void load() {
		g.app = this;
		g.m.setOrientation(false);
		instrAlpha = 1f;
		instructions = true;
		reset();
		loadAssets();
	}


	void reset() {		
		gameOver = false;	
	}


	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		
		if (loadingAssets) updateAssets();
		
		else {
			
			transition.update(delta);
			
			// The instructions flag stays set until play is pressed, so the exit button does
			// nothing until then.
			if (justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}
			
			updateInstructions();
		}
		
	}
	
	
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			// Fades at 2 per second: with delta 0.0167, alpha moves about 0.033 per frame, so a
			// full fade takes half a second.
			instrAlpha += (delta * 2);
			if (instrAlpha > 1) instrAlpha = 1;
		}
		
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= (delta * 2);
			if (instrAlpha < 0) instrAlpha = 0;
		}	
		
		// The panel's buttons respond only when it is at least 95% visible, so taps during a fade
		// are ignored.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}

}
