/*
 * Runs a side-scrolling surfing mini-game. A chain of eight 240-pixel waves scrolls left, and each
 * wave that leaves the screen is moved to the end of the chain with a new height and, outside the
 * instructions, an active coin. update() advances the scrolling, wave motion, camera and
 * instructions overlay, and does nothing else until the assets started by load() finish loading.
 * Vertical flings raise or lower the current wave one step; when play hands over to the next wave,
 * a height mismatch or an unfinished move ends the run. Game over starts a Transition whose
 * listener calls reset() to rebuild the waves.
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
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class Surfer extends AppHandler
{
	/**
	 * Background cloud that drifts left at its own random speed and is respawned past the right
	 * edge with fresh random values.
	 */
	class Cloud
	{
		float posX, posY, size, speed;
		
		Cloud()
		{
			posX = MathUtils.random(WIDTH);
			posY = MathUtils.random(300, 460);
			size = MathUtils.random(0.5f, 0.9f);
			speed = MathUtils.random(0.3f, 1.0f);
		}
		
		void draw()
		{
			b.setColor(1.0f, 1.0f, 1.0f, 0.7f);
			m.drawTexture(cloudR, posX, posY, size, 0.0f);
			b.setColor(Color.WHITE);
		}
		
		void render()
		{
			// Moves 30 px per second scaled by speed, so with speed 0.5 a cloud covers 15 px per
			// second; once fully off the left edge it reappears at x 910, past the 800-wide view.
			posX -= 30.0f * delta * speed;
			if (posX < -110)
			{
				posX = 910;
				posY = MathUtils.random(300, 460);
				size = MathUtils.random(0.5f, 0.9f);
				speed = MathUtils.random(0.3f, 1.0f);
			}
			
			draw();
		}
	}
	
	/**
	 * One 240-pixel wave segment; height is a step from 0 to 2 and posY is derived from it, except
	 * while a raise or lower is animating.
	 */
	class Wave
	{
		boolean complete, raise, lower, transition;
		int height, index;
		float posX, posY, targetHeight;
		Array<Coin> coins;
		Coin coin;
		
		Wave (int index)
		{
			coins = new Array<Coin>();
			this.index = index;
			// The coin is built before relocate() has set posX and posY, so its position is copied
			// again below.
			coin = new Coin(g, posX, posY, 0, 0, false);
			relocate();
			// Newly built waves never carry a coin, even though relocate() activates one when
			// instructions are off.
			coin.active = false;
			coin.pos.set(posX, posY);
		}
		
		/**
		 * Adds four to the coin total and spawns four Coin objects at the collected coin's spot;
		 * update() scrolls them with the waves and drops them once their alpha reaches zero.
		 */
		void collectCoin()
		{
			coin.active = false;
			g.addCoins(4);
			g.playSound(a.coinS);
			for (int i = 0; i < 4; i++) 
				coins.add(new Coin(g, coin.pos.x, coin.pos.y));
		}
		
		void draw()
		{
			b.setColor(1, 1, 1, 0.8f);
			// waveOffset is the source x inside the wave texture, so the 240x420 slice shifts as
			// it grows; the green texture marks a wave that has become current.
			b.draw(complete ? waveGreenT : waveT, (int) posX, (int) posY, (int) waveOffset, 0, 240, 420);
			b.setColor(Color.WHITE);
			
			if (coin.active)
			{
				// While active, the coin rides 450 above the wave's base and 120 in, at the middle
				// of the 240-pixel wave.
				coin.pos.y = 450 + posY;
				coin.pos.x = (120 + posX);
				coin.render(0, delta);
			}
			
			for (Coin c : coins) c.draw();
		}
		
		void lower()
		{
			// Only one step at a time: a wave at the lowest height, one already moving, or any
			// wave during the instructions ignores the request.
			if (height > 0 && !transition && !instructions)
			{
				transition = true;
				g.playSound(a.swoshS, 1.0f);
				// Example: a wave at height 1 sits at posY -120, so lowering targets -240, the
				// height 0 position.
				targetHeight = posY - 120;
			}
		}
		
		void raise()
		{
			if (height < 2 && !transition && !instructions)
			{
				g.playSound(a.swoshS, 1.0f);
				transition = true;
				targetHeight = posY + 120;
			}
		}
		
		/**
		 * Moves the wave to nextX, the free slot after the last wave in the chain, and advances
		 * nextX by one wave width.
		 */
		void relocate()
		{
			// Outside the instructions the first four relocations after wavesRelocated is zeroed
			// stay at height 1; from the fifth on, the height is random from 0 to 2.
			if (wavesRelocated >= 4 && !instructions) height = MathUtils.random(2);
			else height = 1;
			
			posX = nextX;
			// Heights 0, 1 and 2 give posY -240, -120 and 0.
			posY = height * 120 - 240;
			nextX += 240;
			complete = false;
			
			if (!instructions) 
			{
				wavesRelocated++;
				coin.active = true;
			}
		}
		
		void update()
		{
			if (transition)
			{
				// Moves 500 px per second toward the target, so a 120-pixel step takes about 0.24
				// s; on arrival it snaps exactly to the target and only then updates height and
				// clears transition.
				if (posY < targetHeight)
				{
					posY += delta * 500;
					if (posY >= targetHeight)
					{
						posY = targetHeight;
						height++;
						transition = false;
					}
				}else if (posY > targetHeight)
				{
					posY -= delta * 500;
					if (posY <= targetHeight)
					{
						posY = targetHeight;
						height--;
						transition = false;
					}
				}
			}
			
			// Walks backwards so that removeIndex does not shift an entry that has not been
			// visited yet.
			for (int i = coins.size - 1; i >= 0; i--)
			{
				Coin c = coins.get(i);
				c.pos.x -= WAVE_SPD * delta;
				c.update(delta);
				
				if (c.alpha <= 0) coins.removeIndex(i);
			}
			
			// if the coin is still attached and the player collides with it
			if (coin.active && bounds.contains(coin.pos.x, coin.pos.y)) collectCoin();
		}
	}
	
	static final int MUSIC = 13;
	
	static final int WIDTH = 800;
	static final int HEIGHT = 480;
	
	static final String folder = "surfer";
	
	/**
	 * Horizontal wave scroll speed in pixels per second before speedMultiplier; the burst coins
	 * also move at this speed.
	 */
	private static final float WAVE_SPD = 170;
	
	boolean isTouched, justTouched, instructions, gameOver;
	
	TextureRegion backgroundR, boardR, instructionsR, sunR, cloudR;
	
	Texture waveT, waveGreenT;
	
	Circle closeCirc, playCirc, exitCirc, bounds;
	
	Array<Wave> waves;
	Array<Cloud> clouds;
	
	/**
	 * camLerp eases toward camTarget each frame, and only its y is copied to the camera.
	 */
	Vector2 camTarget, camLerp;
	
	Wave currentWave, nextWave;
	
	float x, y, delta, heroY, nextX, waveOffset, backgroundScrollX0, waveBob, waveSpeedT, waveOffsetT, instrAlpha;
	float backgroundScrollX1 = WIDTH, sunX = WIDTH - 100, speedMultiplier = 1;
	
	Sound swipeS, crashS;
	
	OrthographicCamera cam;
	
	AssetManager manager;
	
	/**
	 * When a transition finishes, the listener rebuilds the game whatever the transition id.
	 */
	TransitionListener listener = new TransitionListener() 
	{		
		@Override
		public void transitionDone(int id) 
		{
			reset();
		}
	};
	
	GestureAdapter adapter = new GestureAdapter()
	{
		@Override
		public boolean fling (float velocityX, float velocityY, int button) 
		{
			if (currentWave == null) return false;
			
			// Divides by -Tools.Sy to scale the swipe velocity and invert its y sign, so an upward
			// swipe comes out positive. A fast upward swipe raises the wave and a fast downward
			// one lowers it.
			float speed = velocityY / -Tools.Sy;
			if (speed > 800) currentWave.raise();
			else if (speed < -800) currentWave.lower();
			
			return true;
		}
	};
	
	ShapeRenderer debug;
	
	int wavesRelocated;
	
	Transition transition;
	
	GestureDetector detector;
	
	public Surfer(Game game) 
	{
		super(game);
		
		playCirc = new Circle(478, 65, 60);
		closeCirc = new Circle(332, 65, 60);	
		exitCirc = new Circle(WIDTH - 40, HEIGHT - 110, 34);
		
		camLerp = new Vector2();
		camTarget = new Vector2();
		
		bounds = new Circle();
		
		waves = new Array<Wave>();
		clouds = new Array<Cloud>();
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		
		landscape = true;
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		for (int i = 0; i < 4; i++) clouds.add(new Cloud());
		
		detector = new GestureDetector(adapter);
	}
	
	/**
	 * Indices wrap around the wave array: with eight waves and current index 7, the next is 0 and
	 * the one after is 1; with index 6 they are 7 and 0.
	 */
	private void changeCurrentWave()
	{
		int nextIndex = currentWave.index + 1;
		int nextNextIndex = currentWave.index + 2;
		nextIndex = nextIndex > waves.size - 1 ? 0 : nextIndex;
		nextNextIndex = nextNextIndex > waves.size - 1 ? nextNextIndex - waves.size : nextNextIndex;
		
		for (Wave wave : waves)
		{
			if (wave.index == nextIndex)
			{
				// Crashing happens when the wave being left and the wave taken over differ in
				// height or the wave being left is still mid-move; the loop stops there, so
				// nextWave may keep its old value.
				if (currentWave.height != wave.height || currentWave.transition)
				{
					g.playSound(crashS);
					gameOver();
					break;
				}else 
				{
					currentWave = wave;
					currentWave.complete = true;
				}
			}
			
			if (wave.index == nextNextIndex) nextWave = wave;
		}
	}
	
	private void drawDebug()
	{
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		debug.setProjectionMatrix(cam.combined);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeType.Filled);
        debug.circle(bounds.x, bounds.y, bounds.radius);
        debug.end();
        
        Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void drawGameOver()
	{
		transition.draw();
		if (gameOver)
		{
			b.begin();
				a.font.setColor(1, 1, 1, 1);
				a.font.getData().setScale(1);
				a.font.draw(b, "Game\nOver", 0, HEIGHT - 200, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	/**
	 * Freezes the game logic in update() and starts the transition whose listener later calls
	 * reset().
	 */
	private void gameOver()
	{
		gameOver = true;
		transition.start(0);
	}
	
	private void loadAssets()
	{
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/wave.png", Texture.class);
		manager.load("arcade/" + folder + "/waveGreen.png", Texture.class);
		manager.load("arcade/" + folder + "/background.png", Texture.class);
		manager.load("arcade/" + folder + "/swipe.mp3", Sound.class);
		manager.load("arcade/" + folder + "/crash.mp3", Sound.class);
	}
	
	private void updateAssets()
	{
		loadingProgress = manager.getProgress();
		// manager.update() returns true only after every queued asset is loaded; the fields are
		// filled only then, and loadingAssets keeps update() here until that happens.
		if (manager.update())
		{
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			
			backgroundR = new TextureRegion(manager.get("arcade/" + folder + "/background.png", Texture.class), 0, 0, WIDTH, 550);
			boardR = atlas.findRegion("board");
			instructionsR = atlas.findRegion("instructions");
			sunR = atlas.findRegion("sun");
			cloudR = atlas.findRegion("cloud");
			
			waveT = manager.get("arcade/" + folder + "/wave.png", Texture.class);
			waveGreenT = manager.get("arcade/" + folder + "/waveGreen.png", Texture.class);
			
			swipeS = manager.get("arcade/" + folder + "/swipe.mp3", Sound.class);
			crashS = manager.get("arcade/" + folder + "/crash.mp3", Sound.class);
			
			loadingAssets = false;
		}
	}
	
	/**
	 * Detaches the gesture detector and unloads every asset the manager loaded.
	 */
	@Override
	public void dispose() 
	{
		Gdx.input.setInputProcessor(null);
		manager.clear();
	}

	@Override
	public void draw() 
	{
		// draw the background items
		b.begin();
			// The background is drawn without blending; blending is turned back on for the sun and
			// clouds, which need alpha.
			b.disableBlending();
				b.draw(backgroundR, (int) backgroundScrollX0, 0);
				b.draw(backgroundR, (int) backgroundScrollX1, 0);
			b.enableBlending();
			
			b.draw(sunR, sunX, 360);
			
			for (Cloud cloud : clouds) cloud.render();
		b.end();
		
		// Background items use the batch's previous projection, which the end of draw() resets to
		// the fixed 800x480 view; the camera projection is used only for the board and waves.
		cam.update();
		
		b.setProjectionMatrix(cam.combined);
		
		// draw the player and the waves
		b.begin();
		
			// draw surfer
			float boardAngle = 3 * MathUtils.sinDeg(waveBob);
			float boardX = 183;
			// boardAngle is used as a vertical bob of up to 3 px, not as a rotation.
			float boardY = heroY + 12 + boardAngle;
			// Swings between -1 and 11 degrees as waveBob advances.
			float moyAngle = 5 + (6 * MathUtils.cosDeg(waveBob));
			
			m.drawTexture(boardR, boardX, boardY, 1, moyAngle);
			
			g.moy.moveEyes(-moyAngle * 3.0f, 12);
			g.moy.setSize(0.3f);
			g.moy.spine.setRotation(moyAngle, "root");
			g.moy.draw(boardX + (12 * MathUtils.cosDeg(170 + moyAngle)), boardY + (12 * MathUtils.sinDeg(170 + moyAngle)), delta);	
		
			// draw each wave
			for (Wave wave : waves) wave.draw();
			
		b.end();
		
		// Back to a fixed 800x480 screen projection, so the UI ignores the camera's vertical
		// follow.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		
		// draw game OSD
		b.begin();
			drawDefaultUI();
			drawInstructions();
		b.end();
		
		drawGameOver();
	}
	
	void drawDefaultUI()
	{
		// The exit button fades out as the instructions fade in.
		float alpha = 1 - instrAlpha;
    	b.setColor(1, 1, 1, alpha);
			m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
    	b.setColor(1, 1, 1, 1);
    	
    	g.drawCoins(-2, -124);
	}
	
	void drawInstructions()
	{
		if (instrAlpha != 0)
		{
			b.setColor(1, 1, 1, instrAlpha);
			// Centred on x 405 and scaled by instrAlpha, so the panel grows while fading in.
			b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}

	@Override
	public void leave() 
	{
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(1);
	}

	@Override
	public void load() 
	{
		// With instructions on, every relocation keeps height 1 and adds no coin; setting
		// wavesRelocated to 4 after reset() means random heights start with the first relocation
		// after Play is pressed.
		Gdx.input.setInputProcessor(detector);
		g.app = this;
		
		g.m.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		reset();
		wavesRelocated = 4;
		
		loadAssets();
	}
	
	void reset()
	{
		gameOver = false;
		waves.clear();
		wavesRelocated = 0;
		
		waveOffset = 0;
		speedMultiplier = 1;
		
		nextX = 0;
		
		// Eight waves placed end to end from x 0, leaving nextX at 1920; after a game-over restart
		// the first four are flat and the last four random.
		for (int i = 0; i < 8; i++) waves.add(new Wave(i));
		
		// Play starts with wave 1 as current; it and wave 0 are marked complete.
		currentWave = waves.get(1);
		nextWave = waves.get(2);
		
		waves.get(0).complete = true;
		currentWave.complete = true;
	}

	@Override
	public void update(float delta) 
	{
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		
		if (loadingAssets) updateAssets();
		else 
		{
			transition.update(delta);
			
			if (!gameOver)
			{
				// The exit button is ignored while the instructions are shown.
				if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
				
				waveBob += 260 * delta * speedMultiplier;
				waveOffset += 50 * delta * speedMultiplier;
				// waveOffset wraps to 0 once it passes 60, which keeps the texture source x small.
				if (waveOffset > 60) waveOffset = 0;

				sunX -= 5 * delta;
				if (sunX < -170) sunX = 805;
				
				backgroundScrollX0 -= 30 * delta * speedMultiplier;
				backgroundScrollX1 -= 30 * delta * speedMultiplier;
				
				// The two background copies leapfrog: one that reaches -800 jumps ahead by 1600,
				// to just behind the other.
				if (backgroundScrollX0 <= -WIDTH) backgroundScrollX0 += WIDTH * 2;
				if (backgroundScrollX1 <= -WIDTH) backgroundScrollX1 += WIDTH * 2;
				
				float speed = WAVE_SPD * delta * speedMultiplier;
				// nextX moves with the waves so a relocated wave lands 240 after the last one.
				nextX -= speed;
				
				// While the current wave and the wave after it differ in height and the current
				// wave's left edge is left of x 105, scrolling runs at half speed.
				if (currentWave.height != nextWave.height && currentWave.posX < 105) speedMultiplier = 0.5f;
				else speedMultiplier = 1.0f;
				
				for (int i = waves.size - 1; i >= 0; i--)
				{
					Wave w = waves.get(i);
					w.update();
					
					w.posX -= speed;
					
					// A wave whose left edge is past -250 is fully off screen, as waves are 240
					// wide; it is recycled and play moves on to the next wave.
					if (w.posX < -250)
					{
						w.relocate();
						changeCurrentWave();
					}
				}
				
				// With heights 0, 1 and 2 this puts the rider at y 160, 280 and 400.
				heroY = currentWave.posY + 400;
				
				camTarget.set(400, heroY);
				// Lerps 7% of the gap per frame rather than per second, so the follow speed
				// depends on frame rate.
				camLerp.lerp(camTarget, 0.07f);
				
				bounds.radius = 26;
				// Coin hit circle: a coin at wave height posY + 450 sits 5 px above its centre
				// when that wave matches the current wave's height.
				bounds.setPosition(160, 45 + heroY);
				
				cam.position.y = camLerp.y;
				
				// Keeps the view from showing anything below y 0.
				if (cam.position.y < HEIGHT / 2) cam.position.y = HEIGHT / 2;
				
				updateInstructions();
			}
		}
	}
	
	void updateInstructions()
	{
		// Fades at 2 per second, so a full fade takes half a second.
		if (instructions && instrAlpha < 1) 
		{
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) 
		{
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		
		// Buttons on the panel react only once it is nearly opaque; Play ends the instructions and
		// the close button leaves the game.
		if (justTouched && instrAlpha >= 0.95f)
		{
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}
}
