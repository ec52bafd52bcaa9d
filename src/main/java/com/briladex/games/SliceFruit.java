/*
 * Runs a fruit-slicing minigame in which fruits are thrown up from below the screen, fall under
 * gravity and are cut by a fast swipe, each cut adding score and a coin; cutting type 4 plays the
 * stone sound, saves the record and restarts the round after a countdown. load shows the
 * instructions, resets state and queues assets. update polls the pointer from g.m and finishes
 * loading through updateAssets; once loading is done it spawns, moves and hit-tests Fruit and
 * Splash objects. draw renders scores, countdown, combo text, sprites, the SwipeTriStrip trail
 * built from the SwipeHandler path, and the overlays.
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
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;

import java.util.Random;

import mdesl.swipe.SwipeHandler;
import mdesl.swipe.SwipeTriStrip;

public class SliceFruit extends AppHandler {
	
	/**
	 * Index appended to the music path, so the track loaded and read back is music/music4.mp3.
	 */
	final static int MUSIC = 4;
	/**
	 * Fruit and Splash subtract 60 * GRAVITY = 540 per second from vertical speed, so a fruit
	 * thrown at 580 rises about 311 units from its start at -130, and one thrown at 920 rises
	 * about 784.
	 */
	protected final static float GRAVITY = 9;
	Random gen = new Random();
	float delta, spawnFruitCD, redOverlayT;
	float x, y;
	boolean justTouched, isTouched;
	AssetManager manager = new AssetManager();
	OrthographicCamera cam = new OrthographicCamera();
	
	TextureRegion backgroundR, instructionsR;
	/**
	 * Indexed by Fruit.type 0 to 4, while the top and bottom arrays hold only 4 entries because
	 * type 4 is never cut into halves.
	 */
	TextureRegion[] fruitR = new TextureRegion[5];
	
	TextureRegion[] fruit0SplashR = new TextureRegion[3];
	TextureRegion[] fruit1SplashR = new TextureRegion[3];
	TextureRegion[] fruit2SplashR = new TextureRegion[3];
	TextureRegion[] fruit3SplashR = new TextureRegion[3];
	TextureRegion[] fruit4SplashR = new TextureRegion[3];
	
	TextureRegion[] fruitTopR = new TextureRegion[4];
	TextureRegion[] fruitBottomR = new TextureRegion[4];
	
	/**
	 * Filled in updateAssets with the five per-type arrays, so Splash can pick a sprite by fruit
	 * type and a random frame.
	 */
	TextureRegion[][] fruitSplashR = new TextureRegion[5][3];
	
	Array<Fruit> fruits = new Array<Fruit>();
	Array<Splash> splash = new Array<Splash>();
	
	Vector2 loc = new Vector2(), prevLoc = new Vector2();
	float swipeDelta, swipeAlpha;
	
	Sound[] sliceS = new Sound[4];
	Sound sliceStoneS;
	
	/**
	 * Hit areas in the 480x800 camera space, the same space as the pointer coordinates read from
	 * g.m.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 632, 34);
	
	/**
	 * fruit mirrors the number of live fruits and caps spawning at 7; combo counts cuts made
	 * during one fast swipe.
	 */
	int fruit, combo;
	boolean recordingCombo;
	float comboT;
	String comboString;
	int score, record;
	
	SwipeTriStrip tris;
	SwipeHandler swipe;
	Texture tex;

	public SliceFruit(Game game) {
		super(game);
		// Y-up camera over a fixed 480x800 world, which all positions and circles in this class
		// use.
		cam.setToOrtho(false, 480, 800);
		
		tris = new SwipeTriStrip();
		swipe = new SwipeHandler(10);
		
		swipe.minDistance = 10;
		swipe.initialDistance = 10;
		
		// create a texture for the fancy line
		tex = new Texture("data/gradient.png");
		tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		// The best score persists in preferences under fruitRecord and is written back when a
		// round ends on type 4.
		record = game.prefs.getInteger("fruitRecord");
	}
	
	boolean displayCountDown;

	private void loadAssets () {
		// While this flag is set, update only advances loading and skips all game logic.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("arcade/sliceFruit/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/sliceFruit/sliceStone.mp3", Sound.class);
		for(int i = 0; i < 4; i++)	manager.load("arcade/sliceFruit/slice" + i + ".mp3", Sound.class);
	}

	private void updateAssets () {
		loadingProgress = manager.getProgress();
		// manager.update() loads a step per call and returns true only once every queued asset is
		// ready, so regions and sounds are fetched only then.
		if(manager.update()) {
			TextureAtlas atlas = manager.get("arcade/sliceFruit/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			Tools.loadArray(atlas, fruitR, "fruit");
			
			Tools.loadArray(atlas, fruit0SplashR, "fruit0_splash");
			Tools.loadArray(atlas, fruit1SplashR, "fruit1_splash");
			Tools.loadArray(atlas, fruit2SplashR, "fruit2_splash");
			Tools.loadArray(atlas, fruit3SplashR, "fruit3_splash");
			Tools.loadArray(atlas, fruit4SplashR, "fruit4_splash");
			
			Tools.loadArray(atlas, fruitTopR, "fruitTop");
			Tools.loadArray(atlas, fruitBottomR, "fruitBottom");
			
			fruitSplashR[0] = fruit0SplashR;
			fruitSplashR[1] = fruit1SplashR;
			fruitSplashR[2] = fruit2SplashR;
			fruitSplashR[3] = fruit3SplashR;
			fruitSplashR[4] = fruit4SplashR;
			
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			sliceStoneS = manager.get("arcade/sliceFruit/sliceStone.mp3", Sound.class);
			for(int i = 0; i < 4; i++) sliceS[i] = manager.get("arcade/sliceFruit/slice" + i + ".mp3", Sound.class);
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		manager.clear();
	}

	float instrAlpha;
	boolean instructions;
	
	@Override
	public void draw() {
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		{
			// The background is opaque, so blending is switched off while it is drawn and restored
			// for everything after it.
			b.disableBlending();
				b.draw(backgroundR, 0, 0);
			b.enableBlending();
			
			a.font.getData().setScale(0.5f);
			a.font.setColor(1, 1, 1, 1);
			
			a.font.draw(b, Integer.toString(record), 73, 562);
			a.font.draw(b, Integer.toString(score), 73, 612);
			
			if(displayCountDown) {
				a.font.getData().setScale(0.8f);
				// Below one second the digit's alpha equals the time left, so the final 1 fades
				// out; at 2.3 seconds the text reads 3 at full alpha.
				float alpha = spawnFruitCD;
				if(spawnFruitCD > 1.0f) alpha = 1.0f;
				a.font.setColor(1, 1, 1, alpha);
				a.font.draw(b, Integer.toString(MathUtils.ceil(spawnFruitCD)), 0, 400, 480, Align.center, true);
			}
			
			if(comboT > 0) {
				// The combo banner's timer runs down here in draw, using the delta saved by
				// update; it shows at full alpha for 0.5 s, then fades over the last second.
				comboT -= delta;
				
				float alpha = MathUtils.clamp(comboT, 0, 1);
				a.font.getData().setScale(0.8f);
				a.font.setColor(1, 1, 1, alpha);
				a.font.draw(b, comboString, 0, 400, 480, Align.center, true);
			}
			
			for(Fruit f : fruits) f.draw();
			for(Splash s : splash) s.draw();
		}
		b.end();
		
		// The trail issues its own GL calls, so it is drawn between the two batch blocks and
		// skipped while instructions are up.
		if(!instructions) renderSwipe();
		
		b.begin();
		{
			if(redOverlayT > 0.0f) {
				b.setColor(Color.RED.r, Color.RED.g, Color.RED.b, redOverlayT);
				b.draw(a.whiteR, 0, 0, 480, 800);
				b.setColor(1, 1, 1, 1);
			}
			
			drawDefaultUI();
			drawInstructions();
		}
		b.end();
	}
	
	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in, and the reverse.
		float alpha = 1-instrAlpha;
		b.setColor(1, 1, 1, alpha);
		{
			m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		}
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if(instrAlpha != 0.0f) {
			b.setColor(1, 1, 1, instrAlpha);
				// The instructions are scaled by instrAlpha about their center, so they grow as
				// they fade in.
				b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, a.w(instructionsR)/2,
						a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR),
						instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void load() {
		g.app = this;
		// Starts with the instructions fully shown; reset(1) sets a one-second delay with no
		// countdown text, and that timer does not run until Play is pressed.
		instrAlpha = 1.0f;
		instructions = true;
		reset(1);
		loadAssets();
		Gdx.input.setInputProcessor(swipe);
	}
	
	void renderSwipe() {
		// setup GL for blending (transparency)
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		
		// bind the texture
		tex.bind();
		
		// adjust various properties
		tris.thickness = 30f;
		
		// update the tri strip
		tris.update(swipe.path());
		
		// keep the trail visible while swiping fast, fade it out otherwise
		if(swipeDelta > 15 && Gdx.input.isTouched()) {
			// 15 is the same per-frame movement a cut needs, so the trail is fully visible
			// whenever cutting is possible and otherwise fades over one second.
			swipeAlpha = 1.0f;
		}
		else if(swipeAlpha > 0.0f) {
			swipeAlpha -=delta;
			if(swipeAlpha < 0.0f) swipeAlpha = 0.0f;
		}
		
		tris.color.a = swipeAlpha;
		tris.draw(cam);
		
		// revert to normal blending
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * delay is in seconds before the first spawn; countdown digits appear only when it exceeds 1,
	 * so reset(3) shows 3, 2, 1.
	 */
	void reset(int delay) {
		fruit = 0;
		fruits.clear();
		splash.clear();
		score = 0;
		comboT = 0;
		combo = 0;
		loc.set(0, 0);
		prevLoc.set(0, 0);
		spawnFruitCD = delay;
		if(delay > 1) displayCountDown = true;
		else displayCountDown = false;
	}
	
	void spawnFruit() {
		// The next fruit follows after a random 0 to 0.8 seconds.
		spawnFruitCD = 0.8f * gen.nextFloat();
		fruits.add(new Fruit());
		fruit++;
	}
	
	void spawnHalves(Fruit f) {
		// The two halves start 25 units on opposite sides of the center along the fruit's rotation
		// angle, and the boolean picks the top or bottom texture.
		splash.add(new Splash(f.pos.x + 25 * MathUtils.cosDeg(f.rotation), f.pos.y + 25 * MathUtils.sinDeg(f.rotation), f.type, f.rotation, true));
		splash.add(new Splash(f.pos.x + 25 * MathUtils.cosDeg(f.rotation + 180), f.pos.y + 25 * MathUtils.sinDeg(f.rotation + 180), f.type, f.rotation, false));
	}
	
	void spawnSplash(float x, float y, int type) {
		// Ten particles per cut; r = -1 tells Splash to use a random splash sprite instead of a
		// half.
		for(int i = 0; i < 10; i++) splash.add(new Splash(x, y, type, -1, false));
	}
	
	void updateInstructions() {
		// Fading runs at 2 per second, so each transition takes 0.5 s; taps count only at 0.95 or
		// above, so the buttons cannot be hit while the panel is faint.
		if(instructions && instrAlpha < 1) {
			instrAlpha += delta*2;
			if(instrAlpha > 1f) instrAlpha = 1f;
		}
		if(!instructions && instrAlpha > 0) {
			instrAlpha -= delta*2;
			if(instrAlpha < 0f) instrAlpha = 0f;
		}
		if(justTouched && instrAlpha >= 0.95f) {
			if(playCirc.contains(x, y)) {
				instructions = false;
			}
			else if(closeCirc.contains(x, y)) leave();
		}
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		this.x = g.m.x;
		this.y = g.m.y;
		this.justTouched = g.m.justTouched;
		this.isTouched = g.m.isTouched;
		
		if(!loadingAssets) {
			loc.set(x, y);
			// swipeDelta is how far the pointer moved since the previous frame, the speed measure
			// used for the trail, combos and cuts.
			swipeDelta = loc.dst(prevLoc);
			prevLoc.set(x, y);
			
			g.moy.lookAt(x, y);
			
			// The timer freezes while the instructions show or while 7 fruits are live, and
			// resumes once one is removed.
			if(spawnFruitCD >= 0.0f && fruit < 7 && !instructions) {
				spawnFruitCD -= delta;
				if(spawnFruitCD < 0.0f) {
					displayCountDown = false;
					spawnFruit();
				}
			}
			
			if(swipeDelta > 10 && !recordingCombo) {
				recordingCombo = true;
				combo = 0;
			}
			
			redOverlayT -= delta;
			
			// A combo closes when movement drops below 10; with two or more cuts the count is
			// added again as a bonus, so cutting 3 in one swipe gives 3 + 3 = 6 points.
			if(recordingCombo && swipeDelta < 10.0f) {
				recordingCombo = false;
				if(combo > 1) {
					score += combo;
					comboT = 1.5f; comboString = combo + "x Combo!";
				}
			}
			
			// Iterating backwards keeps removeIndex from skipping the next element.
			for(int i = fruits.size-1; i >= 0; i--) {
				Fruit f = fruits.get(i);
				f.update();
				// A cut needs the pointer held, inside the fruit's circle, and moving more than 15
				// units this frame.
				if(f.active && f.bounds.contains(x, y) && isTouched && swipeDelta > 15) {
					if(f.type == 4) {
						if(score > record) { record = score; g.prefs.putInteger("fruitRecord", record); }
						reset(3);
						redOverlayT = 0.8f;
						g.playSound(sliceStoneS, 1f);
						spawnSplash(f.pos.x, f.pos.y, f.type);
						// reset has cleared fruits, so index i is no longer valid and the loop
						// must stop; the splash is added after the clear so it stays visible.
						break;
					}
					else {
						combo++;
						score++;
						g.addCoins(1);
						spawnSplash(f.pos.x, f.pos.y, f.type);
						spawnHalves(f);
						f.active = false;
						g.playSound(sliceS[gen.nextInt(sliceS.length)], 1f);
					}
				}
				// Decrementing here keeps fruit equal to fruits.size.
				if(!f.active) { fruits.removeIndex(i); fruit--; }
			}
			
			for(int i = splash.size-1; i >= 0; i--) {
				Splash s = splash.get(i);
				s.update();
				if(!s.active) splash.removeIndex(i);
			}
			
			if(justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}
			
			updateInstructions();
		}
		else updateAssets();
	}

	class Fruit {
		Circle bounds = new Circle();
		Vector2 pos = new Vector2(), vel = new Vector2();
		TextureRegion texture;
		boolean active, clockwise;
		/**
		 * Types 0 to 3 are equally likely, then a 10% override turns the fruit into type 4,
		 * leaving 22.5% for each of the others.
		 */
		int type = gen.nextInt(4);
		private float rotation, rotationVel;
		
		Fruit() {
			if(gen.nextFloat() < 0.1f) type = 4;
			texture = fruitR[type];
			active = true;
			// Spawns just below the screen at x 90 to 390, with a hit radius of half the texture
			// width.
			pos.set(90 + (300 * gen.nextFloat()), -130);
			bounds.set(pos.x, pos.y, a.w(texture)/2);
			// Horizontal speed is 20 to 90 in a random direction; vertical speed is 580 to 920.
			vel.x = 20 + 70*gen.nextFloat();
			if(gen.nextInt(2) == 0) vel.x *= -1;
			vel.y = 580 + 340*gen.nextFloat();
			if(gen.nextInt(2) == 0) clockwise = true;
			rotationVel = 20 + 30*gen.nextFloat();
		}
		
		public void draw() {
			b.draw(texture, pos.x - a.w(texture)/2, pos.y - a.h(texture)/2, a.w(texture)/2,
					a.h(texture)/2, a.w(texture), a.h(texture),
					1, 1, rotation);
		}

		public void update() {
			vel.y -= 60 * (GRAVITY * delta);
			// The check runs before this frame's move, and a fruit starting at -130 is above the
			// -140 limit, so it lives until it falls back.
			if(pos.y < -140) active = false;
			if(clockwise) rotation += rotationVel * delta;
			else rotation -= rotationVel * delta;
			pos.x += vel.x * delta;
			pos.y += vel.y * delta;
			bounds.set(pos.x, pos.y, a.w(texture)/2);
		}
	}
	
	class Splash {
		Vector2 pos = new Vector2(), vel = new Vector2();
		TextureRegion texture;
		boolean active, clockwise;
		private float rotation, rotationVel;
		
		Splash(float x, float y, int type, float r, boolean top) {
			if(r == -1) texture = fruitSplashR[type][gen.nextInt(3)];
			else {
				if(top) texture = fruitTopR[type];
				else texture = fruitBottomR[type];
				rotation = r;
			}
			active = true;
			pos.set(x, y);
			// Splashes get a weaker throw than fruits (60 to 230 sideways, 120 to 300 up) but the
			// same gravity and the same removal below -140.
			vel.x = 60 +(170 * gen.nextFloat());
			if(gen.nextInt(2) == 0) vel.x *= -1;
			vel.y = 120 +(180 * gen.nextFloat());
			if(gen.nextInt(2) == 0) clockwise = true;
			rotationVel = 20 + 30*gen.nextFloat();
		}
		
		public void draw() {
			b.draw(texture, pos.x - a.w(texture)/2, pos.y - a.h(texture)/2, a.w(texture)/2,
					a.h(texture)/2, a.w(texture), a.h(texture),
					1, 1, rotation);
		}

		public void update() {
			vel.y -= 60 * (GRAVITY * delta);
			if(pos.y < -140) active = false;
			if(clockwise) rotation += rotationVel * delta;
			else rotation -= rotationVel * delta;
			pos.x += vel.x * delta;
			pos.y += vel.y * delta;
		}
	}
}
