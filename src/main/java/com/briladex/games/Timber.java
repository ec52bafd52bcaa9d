/*
 * Runs a platform-hopping minigame: the character stands on a diagonal chain of seven log
 * platforms and jumps one or two platforms forward. Each frame, update scrolls the platforms,
 * reads taps and then moves the character; draw renders the same shared arrays and offsets. A jump
 * sets a scroll distance that updateTimber consumes while updateMoy flies the character, and
 * landing on a hole starts a fall that ends in reset. Assets load asynchronously first, and
 * gameplay updates only begin once loading finishes.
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
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;

import java.util.Random;

public class Timber extends AppHandler {
	
	static final int MUSIC = 2;
	
	Random gen = new Random();
	TextureRegion backgroundR, instructionsR;
	TextureRegion[] timberR = new TextureRegion[3];
	TextureRegion[] timberControlR = new TextureRegion[2];
	
	boolean instructions;
	float instrAlpha, cloudX = -350;
	float delta, x, y;
	boolean justTouched, isTouched;
	
	Circle playCirc = new Circle(312,245,60);
	Circle closeCirc = new Circle(168,245,60);
	Circle exitCirc = new Circle (443,632,34);
	
	/**
	 * Parallel arrays describe seven platform slots; slots are recycled to the right end as they
	 * scroll off the left, so the index order is circular.
	 */
	boolean[] timberHole = new boolean[7];
	boolean[] timberCoin = new boolean[7];
	int[] timberType = new int[7];
	float[] timberX = new float[7];
	float[] timberY = new float[7];
	
	int timberSinceLastHole;
	TextureRegion timberCoinR;
	
	/**
	 * moyY is the character's height, with 308 as standing height; timberOffset shifts platforms
	 * and character together vertically, -600 being off screen and 0 in place.
	 */
	float moyY, timberOffset;
	/**
	 * timberUnderMoy is the slot the character stands on; timberToMove is the leftward scroll
	 * still owed by the current jump.
	 */
	int timberUnderMoy, timberToMove;
	float totalToMove;
	float moyAcc, timeWaited;
	boolean jumping, falling;
	Sound timberJumpS, timberLandS;
	
	Circle jumpOneCirc = new Circle(120, 81, 70);
	Circle jumpTwoCirc = new Circle(360, 81, 70);
	
	AssetManager manager = new AssetManager();	
	OrthographicCamera cam = new OrthographicCamera();
	
	public Timber(Game game) {
		super(game);
		cam.setToOrtho(false, 480, 800);
	}
	
	// ASSETS
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("arcade/timber/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/timber/timberJump.mp3", Sound.class);
		manager.load("arcade/timber/timberLand.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update() returns true only once every queued asset is loaded, so regions and sounds are
		// fetched only after that.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas atlas = manager.get("arcade/timber/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			timberCoinR = atlas.findRegion("timberCoin");
			Tools.loadArray(atlas, timberR, "timber");
			Tools.loadArray(atlas, timberControlR, "timberControl");
			
			timberJumpS = manager.get("arcade/timber/timberJump.mp3", Sound.class);
			timberLandS = manager.get("arcade/timber/timberLand.mp3", Sound.class);
			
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
		b.draw(a.cloudR, cloudX, 480);
		for(int i=0; i<7; ++i) {
			if(!timberHole[i]) {
				b.draw(timberR[timberType[i]], timberX[i]-11, 421 + timberY[i] + timberOffset);
				if(timberCoin[i]) b.draw(timberCoinR, timberX[i]+6, 446 + (timberY[i] + timberOffset));
			}
		}
		g.moy.setSize(0.32f); g.moy.draw(68, moyY-50 + timberOffset, delta);
		
		g.renderFlyingCoins();
		
		// UI
		b.setColor(1,1,1,0.8f);
		b.draw(timberControlR[0], 240 - a.w(timberControlR[0])/2 - 120, 30);
		b.draw(timberControlR[1], 240 - a.w(timberControlR[1])/2 + 120, 30);
		b.setColor(1,1,1,1);
		drawDefaultUI();
		drawInstructions();
		
		b.end();
	}
	
	void drawDefaultUI() {
		float rev = 1-instrAlpha;
		b.setColor(1,1,1,rev);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);	
		b.setColor(1,1,1,1);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if(instrAlpha != 0) {
			b.setColor(1,1,1,instrAlpha);
			b.draw(instructionsR, 245-a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1,1,1,1);
		}
	}
	
	/**
	 * Both jump lengths scroll the platforms; two spaces scroll 160 instead of 80, and
	 * updateTimber doubles the speed so both take the same time.
	 */
	void jump(int spaces) {
		if(spaces == 1) {
			g.moy.setAnimation("jump",4,false);
			timberToMove = 80;
			totalToMove = 80;
		} else {
			g.moy.setAnimation("jump",4,false);
			timberToMove = 160;
			totalToMove = 160;
		}
		g.moy.queueAnimation("idle0", true);
		
		// Slot index wraps modulo 7, e.g. standing on 6 and jumping 2 gives 8 - 7 = 1.
		timberUnderMoy += spaces;
		if(timberUnderMoy > 6) timberUnderMoy-= 7;
		
		// moyAcc is upward velocity; with gravity of 1080 per second it peaks after about 0.28 s
		// and lands back at 308 after about 0.56 s.
		moyAcc = 300;
		timeWaited = 0;
		jumping = true;
		g.playSound(timberJumpS, 0.7f);
	}
	
	@Override
	public void leave() { g.appTransition.start(1); }

	@Override
	public void load() {
		g.app = this;
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}
	
	void reset() {
		g.moy.setAnimation("idle0",true);
		moyY = 308;
		timeWaited = 0;
		jumping = falling = false;
		timberOffset = -600;
		timberToMove = 0;
		timberUnderMoy = 1;
		
		for(int i=0; i<7; ++i) {
			// Slot i starts at x = i*80 - 40 and y = i*50 - 240, the same 80-across, 50-up slope
			// used when scrolling and wrapping.
			timberX[i] = i*80 - 40;
			timberY[i] = i*50 - 240;
			timberType[i] = gen.nextInt(3);
			timberCoin[i] = false;
			timberHole[i] = false;
		}
		
		// The character starts on slot 1, so the first hole is four spaces ahead.
		timberHole[5] = true;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x; y = g.m.y;
		justTouched = g.m.justTouched; isTouched = g.m.isTouched;
		
		if(loadingAssets) updateAssets();
		else {
			// Scrolling runs before input and character movement, so a new jump starts scrolling
			// on the next frame.
			updateTimber();
			updateInput();
			updateMoy();
			
			cloudX += 5*delta;
			if(cloudX>500) cloudX = -350;
			
			updateInstructions();
		}
	}

	void updateInput() {
		if(justTouched && !instructions) {
			if (exitCirc.contains(x, y)) leave();
			else if(timberToMove <= 0 && !falling && timberOffset == 0 && !jumping) {
				if(jumpOneCirc.contains(x,y)) {
					jump(1);
				} else if(jumpTwoCirc.contains(x,y)) {
					jump(2);
				}
			}
		}
	}
	
	void updateInstructions() {
		if(instructions && instrAlpha < 1) {
			instrAlpha += delta*2;
			if(instrAlpha > 1) instrAlpha = 1;
		}
		if(!instructions && instrAlpha > 0) {
			instrAlpha -= delta*2;
			if(instrAlpha < 0) instrAlpha = 0;
		}
		
		// Buttons respond only once the panel is nearly opaque, so taps during the fade do
		// nothing.
		if(justTouched && instrAlpha >= 0.95f) {
			if(playCirc.contains(x, y)) instructions = false;
			else if(closeCirc.contains(x,y)) leave();
		}
	}

	void updateMoy() {
		g.moy.lookAt(139, 332);
		
		// After 5 seconds idle, a random jump of 1 or 2 is made automatically.
		if(!instructions && timberToMove <= 0 && !falling && timberOffset == 0 && !jumping) {
			timeWaited += delta;
			if(timeWaited > 5) jump(gen.nextInt(2)+1);
		}
		
		if(jumping) {
			moyAcc -= 18*delta*60;
			moyY += moyAcc*delta;
			if(moyY <= 308) {
				jumping = false;
				moyY = 308;
				
				// Landing collects a coin on the new slot for 5 coins and spawns five flying
				// coins.
				if(timberCoin[timberUnderMoy]) {
					g.addCoins(5);
					g.playSound(a.coinS);
					for(int i=0; i<5; ++i) g.coinArray.add(new Coin(g, 68, moyY-40));
					timberCoin[timberUnderMoy] = false;
				}
				
				if(timberHole[timberUnderMoy]) {
					falling = true;
					g.playSound(a.timberFallS, 1);
					g.moy.spine.setAnimation("timber_fall", false);
				} else g.playSound(timberLandS, 0.7f);
			}
		}
		
		if(falling) {
			moyAcc -= 18*delta*60;
			moyY += moyAcc*delta;
			
			// The scene slides down only after the character drops below -50; reaching -600
			// resets, and the slide-in then runs again.
			if(moyY < -50 && timberOffset > -600) {
				timberOffset -= 560*delta;
				if(timberOffset <= -600) reset();
			}
		}
	}

	void updateTimber() {
		if(timberToMove>0) {
			// Per-frame step, e.g. delta = 1/60 gives round(3.33) = 3, or 6 for a two-space jump.
			int movement = MathUtils.round(200*delta);
			if(totalToMove > 80) movement *= 2;
			timberToMove -= movement;
			int correction = 0;
			// An overshoot makes correction negative so the total scroll is exact, e.g. 2 left
			// with a step of 3 moves only 2.
			if(timberToMove < 0) correction = timberToMove;
			for(int i=0; i<7; ++i) {
				timberX[i] -= movement+correction;
				timberY[i] -= (movement+correction)*50/80f;
				// Off-screen slots jump 7 slots forward (560 across, 350 up) and get fresh type,
				// hole and coin.
				if(timberX[i] <= -80) {
					timberX[i] += 560;
					timberY[i] += 350;
					timberType[i] = gen.nextInt(3);
					timberHole[i] = false;
					timberCoin[i] = false;
					
					timberSinceLastHole++;
					// Parsed as (more than 1 since last hole and 50% chance) or more than 5, so
					// holes are never adjacent and the gap never exceeds six.
					if(timberSinceLastHole>1 && gen.nextFloat() < 0.5f || timberSinceLastHole > 5) {
						timberSinceLastHole = 0;
						timberHole[i] = true;
					}
					
					if(!timberHole[i]) {
						if(MathUtils.randomBoolean(0.2f)) timberCoin[i] = true;
					}
				}
			}
		} if(timberOffset < 0 && !falling && !instructions) {
			timberOffset += delta*560;
			if(timberOffset > 0) timberOffset = 0;
		}
	}

}
