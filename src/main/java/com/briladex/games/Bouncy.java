/*
 * Runs a catch-and-bounce minigame: blobs enter from the left, hop off a ledge, and must be
 * bounced three times on an umbrella that the pet carries on a jetpack before they land on the
 * right ledge. update() reads the touch state, then moves the pet, spawns blobs, steps every blob
 * and handles game over, while draw() paints the same shared state. Assets load without blocking,
 * so update() only steps the game once loading has finished. The best score is stored in
 * preferences under "bouncyRecord".
 */
package com.briladex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.ObjectShaker;
import com.briladex.utils.Tools;

import java.util.Random;

public class Bouncy extends AppHandler {
	
	Random gen = new Random();
	
	TextureRegion backgroundR;
	TextureRegion bouncyScoreR;
	TextureRegion instructionsR;
	
	TextureRegion jetpackR;
	TextureRegion umbrellaR;
	TextureRegion umbrellaPoleR;
	
	TextureRegion smallArrowR;
	
	float cloudX = -350;
	
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 632, 34);
	
	TextureRegion[] blobR = new TextureRegion[3];
	TextureRegion[] blobBlinkR = new TextureRegion[3];
	
	/**
	 * One falling blob. Its ledge, umbrella and save checks all compare against fixed screen
	 * coordinates in the 480x800 camera space.
	 */
	class Blob {
		
		int type;
		
		Vector2 pos = new Vector2();
		
		float rotation, degToRotate;
		
		float yVel;
		float timeAlive;
		
		boolean saved;
		
		float blinkT;
		
		int umbrellaJumps;
		
		Blob() {
			type = gen.nextInt(3);
			pos.set(-50, 412);
		}
		
		void draw() {
			// During game over, gameOverT counts down from 1, so blobs shrink to nothing before
			// reset() clears them.
			float scale = 1; if (gameOverT > 0) scale = gameOverT;
			// blinkT starts at 0, so a new blob shows the blink frame first. Later, each 2 to 5.5
			// s cycle ends with 0.22 s of blinking.
			if (blinkT <= 0.22f)
				b.draw(blobBlinkR[type], pos.x - a.w(blobR[type]) / 2, pos.y, a.w(blobR[type]) / 2, a.h(blobR[type]) / 2,
						a.w(blobR[type]), a.h(blobR[type]), scale, scale, rotation);
			else
				b.draw(blobR[type], pos.x - a.w(blobR[type]) / 2, pos.y, a.w(blobR[type]) / 2, a.h(blobR[type]) / 2,
						a.w(blobR[type]), a.h(blobR[type]), scale, scale, rotation);
		}
		
		void jump(float yVel, boolean dudeCanDoFlip) {
			this.yVel = yVel;
			if (dudeCanDoFlip)
				degToRotate = 360;
		}
		
		void update() {
			// Gravity is 480 units/s² and fall speed is capped at -450. For example, at 60 fps
			// each frame subtracts 8.
			if (yVel > -450) {
				yVel -= (8 * (60 * delta));
				if (yVel < -450) yVel= -450;
			}
			// While game over runs, positions freeze but velocity keeps changing.
			if (gameOverT == 0) {
				timeAlive += delta;
				pos.y += (yVel * delta);
				pos.x += (44 * delta);
			}
			
			// Left ledge: a blob falling from x below 33 makes a small hop with no flip. Past that
			// it gets a 400 jump with a flip, since it moves right at 44 units/s.
			if (pos.y < 380 && pos.x < 60) {
				pos.y = 380;
				if (pos.x < 33)
					jump(200, false);
				else
					jump(400, true);
			}
			
			// A flip turns the blob at 220°/s, about 1.6 s per turn. It ends once rotation passes
			// -360.
			if (degToRotate > 0) {
				float intSpeed = (220 * delta);
				degToRotate -= intSpeed;
				rotation -= intSpeed;
				if (rotation < -360) {
					rotation = 0;
					degToRotate = 0;
				}
			}
			
			updateBlinking();
			
			// A blob is saved only with exactly three umbrella bounces and past x 420. The saved
			// flag stops a second score or coin award on later hops.
			if (pos.y < 380 && umbrellaJumps == 3 && pos.x > 420) {
				pos.y = 380;
				jump(200, false);
				if (!saved) {
					score++;
					saved = true;
					
					g.addCoins(5);
					g.playSound(a.coinS);
					
					for (int i = 0; i < 5; i++) {
						g.coinArray.add(new Coin(g, pos.x, pos.y + 20));
					}
				}
			}
			
			// The umbrella top is the band 218 to 245 above the pet, ±62 wide. It only acts on
			// falling blobs, so a rising blob passes through without a second bounce.
			if (pos.y > 218 && pos.y <= 245 && pos.x > petPos.x - 62 && pos.x < petPos.x + 62) {
				if (yVel < 0) {
					if (umbrellaJumps < 2)
						jump(600, true);
					else
						jump(520, true);
					umbrellaJumps++;
					umbrellaShaker.shake(0.3f, 3);
					g.playSound(a.boingS[gen.nextInt(4)], 0.3f);
				}
			}
			
		}
		
		void updateBlinking() {
			blinkT -= delta;
			if (blinkT < 0) {
				// A new delay is drawn between 2 and 5.5 s.
				blinkT = 2 + (3.5f * gen.nextFloat());
			}
		}
		
	}
	
	Array<Blob> blobs = new Array<Blob>();
	
	float waveT;
	int sharkDir = 1;
	
	float moyY = 180;
	
	Vector2 petPos = new Vector2(240, moyY);
	Vector2 targetPos = new Vector2();
	
	/**
	 * The camera is fixed at 480x800. Each thruster has its own effect so it can be placed
	 * independently.
	 */
	public Bouncy (Game game) {
		super(game);
		cam.setToOrtho(false, 480, 800);
		
		thrust = new ParticleEffect();
		thrust2 = new ParticleEffect();
		
		thrust.load(Gdx.files.internal("particles/thruster"), Gdx.files.internal("particles"));
		thrust2.load(Gdx.files.internal("particles/thruster"), Gdx.files.internal("particles"));
		
		umbrellaShaker = new ObjectShaker();
		
		record = game.prefs.getInteger("bouncyRecord");

	}

	@Override
	public void load() {
		
		g.app = this;
		
		loadAssets();
		
		instrAlpha = 1;
		instructions = true;
		
		// reset() does not touch instrAlpha, so the instructions stay up until play is pressed.
		reset();
		
	}
	
	void reset() {
		blobs.clear();
		score = 0;
		
		gameTimer = 0;
		
		spawnCD = 2;
		spawnCount = 0;
		
	}

	@Override
	public void dispose() {
		manager.clear();
	}
	
	float instrAlpha;
	boolean instructions;
	
	/**
	 * The instructions fade at 2 per second, about 0.5 s. Buttons react only once alpha reaches
	 * 0.95, so taps during a fade are ignored.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += (delta * 2);
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= (delta * 2);
			if (instrAlpha < 0) instrAlpha = 0;
		}
		
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		
		b.setColor(1,1,1, instrAlpha);
		// Scale follows alpha, so the panel grows as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, 
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1,1,1,1);
	}
	
	float delta;
	float x, y;
	boolean justTouched, isTouched;
	
	float spawnT, spawnIntermission, gameTimer, gameOverT, fixationT;
	int spawnCount, score, record;
	float spawnCD;
	
	void setNewFixation() {
		// Callers must ensure blobs is non-empty, because Random.nextInt(0) throws.
		int i = gen.nextInt(blobs.size);
		moyFixation = blobs.get(i);
	}
	
	void spawnBlobs() {
		// Spawning is paused while the instructions show and during game over.
		if (instructions || gameOverT > 0) return;
		
		spawnT -= delta;
		spawnIntermission -= delta;
		if (spawnT < 0 && spawnIntermission < 0) {
			
			// Each wave brings 3 to 5 blobs. The spacing is random below 1 s plus a bonus that
			// shrinks with play time; for example, 0.4 at 20 s gives 2.4 s. After 120 s the
			// spacing drops to 0.1–0.6 s. spawnIntermission is redrawn at 1–3 s with each wave,
			// and a spawn waits for both timers.
			if (spawnCount == 0) {
				spawnCount = 3 + gen.nextInt(3);
				spawnCD = (gen.nextFloat() * 1) + 0f;
				if (gameTimer < 25) spawnCD += 2;
				else if (gameTimer < 45) spawnCD += 1.5f;
				else if (gameTimer < 70) spawnCD += 1f;
				else if (gameTimer < 120) spawnCD += 0.5f;
				else spawnCD = 0.1f + (gen.nextFloat() * 0.5f);
				spawnIntermission = 1 + (gen.nextFloat() * 2);
			}
			
			boolean canSpawn = true;
			
			for (Blob b : blobs) {
				if (b.timeAlive < 9.2f) {
					float range = 0.115f;
					if (gameTimer < 25) range = 0.2f;
					else if (gameTimer < 45) range = 0.18f;
					else if (gameTimer < 70) range = 0.15f;
					else if (gameTimer < 120) range = 0.13f;
					
					// A spawn is blocked while any blob younger than 9.2 s is near a multiple of
					// its 2.53 s phase. For example, with range 0.2, age 5.0 gives 5.0 % 2.53 =
					// 2.47 > 2.33, so it is blocked.
					if (b.timeAlive % 2.53f < range|| b.timeAlive % 2.53f > 2.53 -range) {
						canSpawn = false;
						break;
					}
				}
			}
			
			if (!canSpawn) return;
			
			spawnT = spawnCD;
			
			blobs.add(new Blob());
			spawnCount--;
			
		}
	}
	
	void updateBlobs() {
		// The loop runs in reverse so that removeIndex does not skip the next blob. The break
		// stops the rest from updating on the frame game over starts.
		for (int i = blobs.size - 1; i >= 0; i--) {
			Blob b = blobs.get(i);
			b.update();
			if (b.pos.x > 500) blobs.removeIndex(i);
			if (b.pos.y < -50 && gameOverT == 0) {
				gameOverT = 1;
				
				if (score > record) {
					record = score;
					prefs.putInteger("bouncyRecord", record);
				}
				
				break;
			}
		}
	}
	
	Blob moyFixation;
	
	void moveMoy() {
		if (!isTouched || instructions) return;
		// The pet moves 30% of the way to the touch x each frame. For example, from 240 with a
		// touch at 440 it reaches 300, then is clamped to 116–375.
		targetPos.set(x, petPos.y);
		petPos.lerp(targetPos, 0.3f);
		
		if (petPos.x > 375) petPos.x = 375;
		else if (petPos.x < 116) petPos.x = 116;

	}
	
	ParticleEffect thrust, thrust2;
	ObjectShaker umbrellaShaker;
	
	@Override
	public void draw() {
		
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		b.draw(a.cloudR, cloudX, 540);
		
		// Here b is the Blob, not the batch. Blobs at y ≤ 131 are drawn behind the pet and the
		// rest in front.
		for (Blob b : blobs) {
			if (b.pos.y <= 131) {
				b.draw();
			}
		}
		
		thrust.setPosition(petPos.x - 18, moyY - 30);
		thrust2.setPosition(petPos.x + 18, moyY - 30);
		
		thrust.draw(b, delta);
		thrust2.draw(b, delta);
		
		b.draw(jetpackR, petPos.x - a.w(jetpackR) / 2, petPos.y - 28);
		b.draw(umbrellaPoleR, petPos.x - a.w(umbrellaPoleR) / 2, petPos.y + 22);
		g.moy.setSize(0.3f);
		g.moy.draw(petPos.x, petPos.y - 22, delta);
		b.draw(umbrellaR, petPos.x - a.w(umbrellaR) / 2 + umbrellaShaker.x, 
				petPos.y + 44 + umbrellaShaker.y);
		
		for (Blob b : blobs) {
			if (b.pos.y > 131) {
				b.draw();
			}
		}
		
		g.renderFlyingCoins();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		
	}
	
	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		float alpha = 1 - instrAlpha;
		b.setColor(1,1,1,alpha);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		
		b.setColor(1,1,1,1);
		g.drawCoins(-2, 165);
	}
	
	void drawDebug() {
	}
	
	@Override
	public void update(float d) {
		delta = d;
		x = m.x;
		y = m.y;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		
		if (loadingAssets) {
			
			updateAssets();
			
		} else {
			
			cloudX += (5 * delta);
			if (cloudX > 500) cloudX = -350;
			
			gameTimer += delta;
			
			umbrellaShaker.update(delta);
			
			// The pet's eyes follow the chosen blob, or the touch point when none is chosen.
			if (moyFixation != null) g.moy.lookAt(moyFixation.pos.x, moyFixation.pos.y);
			
			else g.moy.lookAt(x, y);
			
			moveMoy();
			spawnBlobs();
			updateBlobs();
			
			if (gameOverT > 0) {
				gameOverT -= delta;
				if (gameOverT <= 0) {
					gameOverT = 0;
					reset();
				}
			}
			
			// Every 3 s the pet picks a random blob to watch, but only when any blob exists.
			fixationT -= delta;
			if (fixationT < 0 && blobs.size > 0) {
				fixationT = 3;
				setNewFixation();
			}
			
			if (justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}
			
			updateInstructions();
		}
		
	}
 
	AssetManager manager = new AssetManager();
	OrthographicCamera cam = new OrthographicCamera();
	
	static final int MUSIC = 7;
	
	/**
	 * Only queues the assets. updateAssets() finishes the loading across later frames.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		
		manager.load("arcade/bouncy/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true once every queued asset is loaded, and only then are the
		// regions and music taken from it.
		if (manager.update()) {
			
			TextureAtlas atlas = manager.get("arcade/bouncy/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			
			instructionsR = atlas.findRegion("instructions");
			
			jetpackR = atlas.findRegion("jetpack");
			umbrellaPoleR = atlas.findRegion("umbrellaPole");
			umbrellaR = atlas.findRegion("umbrella");
			
			bouncyScoreR = atlas.findRegion("bouncyScore");
			
			Tools.loadArray(atlas, blobBlinkR, "blobBlink");
			Tools.loadArray(atlas, blobR, "blob");
			
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			loadingAssets = false;
			
			g.moy.setSize(0.32f);
		}
	}
	
	@Override
	public void leave() {
		g.appTransition.start(1);
	}

}
