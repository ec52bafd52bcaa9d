/*
 * A rain-themed minigame in which the character hangs from a swaying umbrella while pairs of pipes
 * rise from below, and holding a touch closes the umbrella so the pipes rise faster. load must run
 * first: it resets play and queues assets, and update polls the AssetManager until every region is
 * fetched before any gameplay runs. Each frame update reads touch input from game.main, fades the
 * instructions, moves the pipes, pays coins and tests overlaps. draw places the umbrella and
 * character hit rectangles that update tests on the next frame. A collision starts a transition
 * whose listener resets the round.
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
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.CoinManager;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class Umbrella extends AppHandler{

	//dimensions
	final static int HEIGHT = 800;
	final static int WIDTH = 480;

	//assets
	final static String folder = "umbrella";
	TextureRegion umbrellaR, umbrellaOpenR, pipeR;
	TextureRegion backgroundR, cloudR, instructionsR;
	final static int MUSIC = 20;
	Sound sound;
	boolean instructions;

	//umbrella
	boolean dropping, isTouched, justTouched, gameOver;
	float x, y, delta, instrAlpha, swayDeg, fallSpeed;
	int score;
	 

	int MAX_RAIN = 30;
	private float[] rainX = new float[MAX_RAIN];
	private float[] rainY = new float[MAX_RAIN];
	private int[] rainType = new int[MAX_RAIN];

	/**
	 * Clouds start off-screen left at x -200 and are given random height, scale and speed once
	 * they leave the screen.
	 */
	private float[] cloudsY = {600, 400, 500};
	private float[] cloudsX = {-200, -200, -200};
	private float[] cloudsSpeed = {3, 5, 10};
	private float[] cloudsSize = {0.5f, 0.8f, 1};

	TextureRegion[] dropR = new TextureRegion[2];

	Random gen = new Random();
	
	/**
	 * Hit areas for the play and close buttons on the instructions panel and for the exit button;
	 * exitCirc.y is overwritten in update.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);

	/**
	 * Set in draw from the current sway and umbrella state, then tested against the pipes in
	 * update.
	 */
	Rectangle umbrellaRect = new Rectangle(), umbrellaTopRect = new Rectangle(), bounds = new Rectangle();
	/**
	 * One half of a pipe pair, moving upward with its gap opening and closing. The left half is
	 * drawn mirrored, so it extends leftward from its inner edge at posX + xOffset, and the right
	 * half extends rightward from posX - xOffset. With posX 140 and 340, an xOffset of 0 leaves a
	 * 200 px gap centred on 240, 102 overlaps the halves by 4 px, and -102 opens the gap to 404
	 * px.
	 */
	private class Pipe{
		Rectangle pipeBound = new Rectangle();
		float openSpeed, pipeDeg, posX, posY, xOffset;
		boolean valuable, canSpawnPipe, rightSide;
		
		Pipe(float posX, boolean rightSide, float pipeDeg, float openSpeed){
			this.openSpeed = openSpeed;
			this.pipeDeg = pipeDeg;
			this.posX = posX;
			posY = -100;
			// Only the right half carries the coin and the spawn trigger, so each pair pays once
			// and spawns one successor.
			if (rightSide){
				valuable = true;
				canSpawnPipe = true;
			}
			this.rightSide = rightSide;
		}		
		
		void draw(){
			if (!rightSide)
				batch.draw(pipeR, posX + xOffset, posY, -assets.w(pipeR), assets.h(pipeR));
			else batch.draw(pipeR, posX - xOffset, posY);
		}
		
		/**
		 * speed is in pixels per second upward; pipeBound mirrors the draw offsets so the
		 * collision box matches the drawn region.
		 */
		void update(float speed){
			posY += delta * speed;
			pipeDeg += delta * openSpeed;
			// cos keeps xOffset within -102 to 102, and openSpeed sets how many degrees per second
			// the gap cycles.
			xOffset = 102 * MathUtils.cosDeg(pipeDeg);
			if (!rightSide)
				pipeBound.set(posX + xOffset - assets.w(pipeR), posY, assets.w(pipeR), assets.h(pipeR));
			else pipeBound.set(posX - xOffset, posY, assets.w(pipeR), assets.h(pipeR));
		}
	}
	Array<Pipe> pipes = new Array<Pipe>();
	
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			// Runs for any transition id, so every finished game-over transition starts a fresh
			// round.
			reset();
		}
	};
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;
	
	public Umbrella(Game game) {
		super(game);
        
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        
		debug = new ShapeRenderer();
		manager = new AssetManager();
		coinManager = new CoinManager(game);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
        // Drops are seeded over the full height and across x 0 to 580 so rain already covers the
        // screen on the first frame.
        for (int i = 0; i < MAX_RAIN; i++){
        	rainY[i] = gen.nextFloat() * HEIGHT;
        	rainX[i] = gen.nextFloat() * (WIDTH + 100);
        	rainType[i] = gen.nextInt(2);
        }

	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();

		setDebugColor(Color.RED);
		debug.begin(ShapeType.Filled);
		debug.rect(umbrellaRect.x, umbrellaRect.y, umbrellaRect.width, umbrellaRect.height);
		debug.rect(umbrellaTopRect.x, umbrellaTopRect.y, umbrellaTopRect.width, umbrellaTopRect.height);
		
		setDebugColor(Color.MAGENTA);
		debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
		
		setDebugColor(Color.BLUE);
		for (Pipe p: pipes)
			debug.rect(p.pipeBound.x, p.pipeBound.y, p.pipeBound.width, p.pipeBound.height);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void drawGameOver(){
		transition.draw();
		if (gameOver){
			batch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1);
			// Drawn over the transition, which draws outside the batch just above.
			assets.font.draw(batch, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			batch.end();
		}		
	}
	
	private void gameOver(){
		game.playSound(assets.ouchS);
		gameOver = true;
		// transition.start(0) eventually triggers listener.transitionDone, which calls reset.
		transition.start(0);
	}
	
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(game.moy);
    	// With MUSIC at 20 this loads music/music20.mp3; both paths must match the ones used in
    	// updateAssets.
    	manager.load("music/music" + MUSIC + ".mp3", Music.class);
    	manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
	}

	private void setDebugColor(Color c) {
		debug.setColor(c.r, c.g, c.b, .6f);
	}

	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// manager.update() returns true only once every queued asset has loaded, so regions are
		// looked up just once.
		if (manager.update()){
			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");	
			instructionsR = atlas.findRegion("instructions");
			cloudR = atlas.findRegion("cloud");
			instructionsR = atlas.findRegion("instructions");
			umbrellaR = atlas.findRegion("umbrella");
			umbrellaOpenR = atlas.findRegion("umbrellaOpen");
			pipeR = atlas.findRegion("pipe");
			
			Tools.loadArray(atlas, dropR, "drop");
			loadingAssets = false;
		}
	}
	
	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		batch.setProjectionMatrix(cam.combined);
		batch.begin();

		// The background is opaque, so it is drawn without blending; blending is turned back on
		// for everything layered on top.
		batch.disableBlending();
		batch.draw(backgroundR, 0, 0);
		batch.enableBlending();
		drawClouds();

		// Sway ranges from -30 to 30 px around the screen centre x of 240.
		float sway = 30 * MathUtils.cosDeg(swayDeg);
		if (!dropping){
			batch.draw(umbrellaOpenR, 240 + sway - assets.w(umbrellaOpenR) / 2, 650 + 0);
			// With the umbrella open, the canopy top is 68x21 at y 708 and its wider body 104x25
			// at y 685.
			umbrellaTopRect.set(240 + sway - 68 / 2, 650 + 58, 68, 21);
			umbrellaRect.set(240 + sway - 104/2, 650 + 35, 104, 25);
		}
		else {
			batch.draw(umbrellaR, 240 + sway - assets.w(umbrellaR) / 2, 650 + 0);
			// With the umbrella closed, the body narrows to 35 px wide and 60 percent of the
			// texture height, and the top rect shrinks to 1x1.
			umbrellaRect.set(240 + sway - 35f / 2, 650 + 30, 35, .6f * assets.h(umbrellaR));
			umbrellaTopRect.set(240 + sway - assets.w(umbrellaR) / 2, 650 + 0, 1, 1);
		}
		
		game.moy.setSize(.35f);
		game.moy.draw(240 + sway, 600 + 0, delta);
		game.moy.moveEyesRandomly(delta);

		// Character hit box, 45x85 at y 600, centred under the umbrella.
		bounds.set(sway + (240 - 45f / 2), 600 + 0, 45, 85);
		
		for (Pipe p: pipes)
			p.draw();
		
		coinManager.draw();
		
		drawRain();
		drawDefaultUI();
		drawInstructions();
		batch.end();
		drawGameOver();
	}
	
	public void drawClouds(){
		for (int i = 0; i < 3; i++){
			cloudsX[i] += cloudsSpeed[i] * delta;
			// Clouds drift right and rise at half their horizontal speed.
			cloudsY[i] += (cloudsSpeed[i] * delta)/2;
			if (cloudsX[i] > WIDTH + 5 || cloudsY[i] > HEIGHT + 5){
				// On respawn: y in 0 to 700, scale 0.3 to 0.7, speed 2 to 10, and x just left of
				// the screen by the scaled width.
				cloudsY[i] = 700 * gen.nextFloat();
				cloudsSize[i] = .3f + .4f * gen.nextFloat();
				cloudsSpeed[i] = 2 + 8 * gen.nextFloat();
				cloudsX[i] = -assets.w(cloudR) * cloudsSize[i];
			}
			batch.draw(cloudR, cloudsX[i], cloudsY[i], assets.w(cloudR) * cloudsSize[i], assets.h(cloudR) * cloudsSize[i]); 
		}
	}

	void drawDefaultUI(){
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		
		batch.setColor(1, 1, 1, alpha);
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		batch.setColor(1, 1, 1, 1);	
		
		game.drawCoins(-2, 265);
	}

	void drawInstructions(){
		if (instrAlpha != 0){
			batch.setColor(1, 1, 1, instrAlpha);
			batch.draw(instructionsR, 245 - assets.w(instructionsR) / 2, 200, assets.w(instructionsR) / 2, assets.h(instructionsR) / 2, 
					assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0);
			batch.setColor(1, 1, 1, 1);	
		}
	}
	
	void drawRain(){
		for (int i = 0; i < MAX_RAIN; i++){
			// A drop falling 800 px at 650 px/s takes about 1.23 s and drifts about 345 px left,
			// so it respawns at x up to 750 to keep the right edge covered.
			rainY[i] -= 650 * delta;
			rainX[i] -= 280 * delta;
			if (rainY[i] < - assets.h(dropR[rainType[i]])){
				rainY[i] = HEIGHT + assets.h(dropR[rainType[i]]);
				rainX[i] = gen.nextFloat() * (WIDTH + 270);
			}
			TextureRegion r = dropR[rainType[i]];
			// Each drop is rotated -20 degrees about its centre to match the leftward slant.
			batch.draw(r, rainX[i], rainY[i], assets.w(r) / 2, assets.h(r) / 2, assets.w(r), assets.h(r), 1, 1, -20);
		}
	}
	
	@Override
	public void leave() {
		game.appTransition.start(1);     
	}

	@Override
	public void load() {
		game.app = this;
		game.main.setOrientation(true);
		communicator.showBanners(false);
		instrAlpha = 1;
		instructions = true;
		// Resets before loading starts, so the first pipe pair already exists when the assets
		// finish.
		reset();
		loadAssets();
	}

	void reset(){
		gameOver = false;
		score = 0;
		pipes.clear();
		spawnPipe();
		coinManager.clear();
	}
	
	void spawnPipe(){
		// Both halves share one angle and speed so the gap stays symmetric around x 240.
		float openSpeed = 140 + (120 * gen.nextFloat() );
		float pipeDeg = gen.nextFloat() * 360;
		pipes.add(new Pipe(140, false, pipeDeg, openSpeed));
		pipes.add(new Pipe(140 + 200, true, pipeDeg, openSpeed));
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = game.main.x;
		y = game.main.y;

		// The exit hit test uses y 765 instead of the 660 from construction.
		exitCirc.y = 765;
		
		if (loadingAssets)
			updateAssets();
		else {
			transition.update(delta);
			if (justTouched)
				if (exitCirc.contains(x, y) && !instructions)
					leave();
		
			updateInstructions();
			
			if (!instructions && !gameOver){
				dropping = isTouched;
				coinManager.update(delta);
				
				// Touching drops at 600 px/s; otherwise pipes rise slowly at 80 px/s.
				if (dropping)
					fallSpeed = 600;
				else fallSpeed = 80;
				
				// Sway freezes while the umbrella is closed.
				if (!dropping)
					swayDeg += delta * 150;

				// Iterating backward lets removeIndex drop a pipe without skipping the next one,
				// and pipes that spawnPipe appends in this loop are not moved until the next
				// frame.
				for (int i = pipes.size - 1; i >= 0; i--){
					Pipe p = pipes.get(i);
					p.update(fallSpeed);
					// A coin is paid once the pipe has climbed past y 627, above the character.
					if (p.posY > 400 + 227 && p.valuable){
						game.addCoins(10);
						game.playSound(assets.coinS);
						coinManager.addCoins(10, 240, p.posY + p.pipeBound.height / 2);
						p.valuable = false;
					}
					
					// A successor pair is spawned when the pipe crosses mid-screen at y 400.
					if (p.posY > 400 && p.canSpawnPipe){
						spawnPipe();
						p.canSpawnPipe = false;
					}
					
					if (Intersector.overlaps(bounds, p.pipeBound) || Intersector.overlaps(umbrellaRect, p.pipeBound) ||
							Intersector.overlaps(umbrellaTopRect, p.pipeBound)){
						gameOver();						
					}
					
					// Removed once fully past the top edge at y 805.
					if (p.posY > HEIGHT + 5)
						pipes.removeIndex(i);
				}
			}
		}
	}

	void updateInstructions(){
		// Alpha changes by 2 per second, so a full fade takes 0.5 s.
		if (instructions && instrAlpha < 1){
			instrAlpha += delta * 2;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0){
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;	
		}

		// Taps only register once the panel is nearly opaque, which blocks taps during a fade.
		if (justTouched && instrAlpha >= .95f){
			if (playCirc.contains(x, y))
				instructions = false;
			else 
				if (closeCirc.contains(x, y))
					leave();
		}
	}
}
