/*
 * A color-matching timing game: a wheel spins under a tinted stopper, and the player taps when the
 * segment under it matches the tint. load resets state, queues assets and shows instructions.
 * update polls the asset manager until loading ends, then turns the wheel, judges taps and fades
 * the instructions; draw renders wheel, stopper, coins and overlays. A correct tap pays coins,
 * picks a new color, reverses and speeds up the wheel and pauses it briefly. A wrong tap, or
 * letting a matching segment pass, starts the transition, whose listener calls reset when done.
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.CoinManager;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class TwistyWheel extends AppHandler
{
	static final String folder = "twisty";
	
	static final int WIDTH = 480, HEIGHT = 800;
	static final int MUSIC = 19;
	static final float[] CLR0 = { 255, 0, 0 };
	static final float[] CLR1 = { 42, 127, 255 };
	static final float[] CLR2 = { 55, 200, 55 };
	static final float[] CLR3 = { 255, 212, 42 };
	static final float[] CLR4 = { 255, 102, 0 };
	/**
	 * RGB on a 0–255 scale, indexed by the same 0..4 color index as currentColor and
	 * getActiveColor.
	 */
	static final float[][] CLR = { CLR0, CLR1, CLR2, CLR3, CLR4 };
	
	Circle
	playCirc = new Circle(312, 245, 60),
	closeCirc = new Circle(168, 245, 60),
	exitCirc = new Circle(443, 660, 34);
	
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;
	
	ShapeRenderer debug;
	
	boolean isTouched, justTouched;
	float delta;
	float x, y;
	/**
	 * accum counts degrees turned since the last missed-color check; instrAlpha goes from 0
	 * (hidden) to 1 (shown) and also gates the wheel.
	 */
	float instrAlpha, accum;
	/**
	 * Seconds until a stopped wheel resumes; only a correct tap sets it, so after a wrong tap the
	 * wheel stays stopped.
	 */
	float resumeWheelT;
	
	OrthographicCamera cam = new OrthographicCamera();
	TransitionListener listener = new TransitionListener()
	{
		@Override
		public void transitionDone(int type)
		{
			// Fires when the game-over transition finishes, so the next round starts from fresh
			// state.
			reset();
		};
	};
	
	TextureRegion
	backgroundR, instructionsR, wheelR, stopperR;
	Sound correctS, wrongS;
	
	int currentColor, stopValue, timesStopped;
	float wheelRotation, wheelSpeed;
	boolean shouldStop, gameOver, instructions, wheelSpinning;
	
	
	public TwistyWheel(Game game)
	{
		super(game);
		
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		
		coinManager = new CoinManager(game);
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	
	/**
	 * Runs about every 5 degrees of turn: shouldStop marks that the target color has reached the
	 * stopper, so any other color seen afterwards means it was passed.
	 */
	private void checkForMissedColor()
	{
		accum = 0;
		
		if(getActiveColor() == currentColor)
		{
			shouldStop = true;
		}
		else
		{
			if(shouldStop)
			{
				g.playSound(wrongS);
				
				wheelSpinning = false;
				gameOver();
			}
		}
	}
	
	private void drawDebug()
	{
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		setDebugColor(Color.RED);
		debug.begin(ShapeType.Filled);
		
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void drawGameOver()
	{
		transition.draw();
		
		if(gameOver)
		{
			b.begin();
			
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 287f+173f, WIDTH, Align.center, true);
			
			b.end();
		}
	}
	
	private void evaluateResults()
	{
		if(getActiveColor() == currentColor)
		{
			shouldStop = false;
			
			g.addCoins(stopValue);
			g.playSound(correctS);
			coinManager.addCoins(stopValue, 240, 550);
			
			timesStopped++;
			// Reward rises by one every three stops, e.g. timesStopped 5 gives floor(1.67)+1 = 2.
			stopValue = MathUtils.floor(timesStopped / 3f) + 1;
			
			int lastColor = currentColor;
			// Rerolls from 0..4 until the index differs, so the target always changes.
			while(currentColor == lastColor)
			{
				currentColor = MathUtils.random(4);
			}
			
			float addSpeed = 2.2f;
			// Reverses direction and adds 2.2 to the magnitude: -50 becomes 52.2, then -54.4.
			wheelSpeed *= -1;
			wheelSpeed += wheelSpeed > 0 ? addSpeed : -addSpeed;
			
			resumeWheelT = 0.2f;
		}
		else
		{
			g.playSound(wrongS);
			
			wheelSpinning = false;
			gameOver();
		}
	}
	
	private void gameOver()
	{
		gameOver = true;
		transition.start(0);
	}
	
	private int getActiveColor()
	{
		// 360 plus rotation mod 360 lies between 0 and 720, cut into 24-degree segments whose
		// index wraps every five; rotation -30 gives 330, segment 13, color 3, and rotation 30
		// gives 390, segment 16, color 1.
		float a = wheelRotation%360f;
		float b = -1 * a;
		float c = 360f - b;
		float d = c / 24f;
		int e = MathUtils.floor(d);
		
		return e % 5;
	}
	
	private void loadAssets()
	{
		loadingAssets = true;
		
		Tools.setupLoadingScreen(g.moy);
		
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		
		manager.load("arcade/twisty/items.atlas", TextureAtlas.class);
		
		manager.load("arcade/twisty/correct.mp3", Sound.class);
		manager.load("arcade/twisty/wrong.mp3", Sound.class);
	}
	
	private void setDebugColor(Color clr)
	{
		debug.setColor(clr.r, clr.g, clr.b, 0.6f);
	}
	
	private void updateAssets()
	{
		loadingProgress = manager.getProgress();
		// Returns true only once every queued asset is loaded; regions and sounds are fetched just
		// then.
		if(manager.update())
		{
			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			
			TextureAtlas atlas = manager.get("arcade/twisty/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			stopperR = atlas.findRegion("stopper");
			wheelR = atlas.findRegion("wheel");
			
			correctS = manager.get("arcade/twisty/correct.mp3", Sound.class);
			wrongS = manager.get("arcade/twisty/wrong.mp3", Sound.class);
			
			loadingAssets = false;
		}
	}
	
	@Override
	public void dispose()
	{
		manager.clear();
	}
	
	@Override
	public void draw()
	{
		b.setProjectionMatrix(cam.combined);
		
		b.begin();
		
		// The background is drawn without blending, which is turned back on for the sprites
		// layered above it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		m.drawTexture(wheelR, 240, 400, 1, wheelRotation);
		
		b.setColor(CLR[currentColor][0]/255f, CLR[currentColor][1]/255f, CLR[currentColor][2]/255f, 1);
		m.drawTexture(stopperR, 240, 585);
		b.setColor(Color.WHITE);
		
		coinManager.draw();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		drawGameOver();
	}
	
	void drawDefaultUI()
	{
		// The exit button fades out as the instruction panel fades in.
		float alpha = 1-instrAlpha;
		
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions()
	{
		if(instrAlpha != 0)
		{
			float x = 480f-235f;
			float y = 200f;
			b.setColor(1, 1, 1, instrAlpha);
			// instrAlpha doubles as the scale, so the panel grows from its center while fading in.
			b.draw(instructionsR, x-a.w(instructionsR)/2, y, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}
	
	@Override
	public void leave()
	{
		g.appTransition.start(1);
	}
	
	@Override
	public void load()
	{
		g.app = this;
		
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		
		reset();
		
		loadAssets();
	}
	
	void reset()
	{
		stopValue = 1;
		timesStopped = 0;
		// random(3) yields 0..3, so the first target is 1..4, never color 0.
		currentColor = MathUtils.random(3) + 1;
		wheelRotation = 0;
		
		gameOver = false;
		shouldStop = false;
		wheelSpinning = true;
		// Negative speed makes wheelRotation grow, since update subtracts speed times delta.
		wheelSpeed = -50;
	}
	
	@Override
	public void update(float delta)
	{
		this.delta = delta;
		
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		if(loadingAssets)
		{
			updateAssets();
		}
		else
		{
			if(resumeWheelT > 0)
			{
				resumeWheelT -= delta;
				if(resumeWheelT <= 0)
				{
					wheelSpinning = true;
				}
			}
			
			coinManager.update(delta);
			
			if(wheelSpinning)
			{
				// The wheel moves only once the instructions have fully faded and no transition is
				// running.
				if(instrAlpha == 0)
				{
					if(!transition.active())
					{
						wheelRotation -= wheelSpeed * delta;
						
						accum += Math.abs(wheelSpeed) * delta;
						if(accum > 5)
						{
							checkForMissedColor();
						}
						
						// Taps on the exit button are not counted as a stop.
						if(justTouched && !exitCirc.contains(x, y))
						{
							evaluateResults();
							wheelSpinning = false;
						}
					}
				}
			}
			
			transition.update(delta);
			
			if(justTouched)
			{
				// While instructions are requested the exit button is ignored; closeCirc leaves
				// instead.
				if(exitCirc.contains(x, y) && !instructions)
				{
					leave();
				}
			}
			
			updateInstructions();
		}
	}
	
	void updateInstructions()
	{
		if(instructions && instrAlpha < 1)
		{
			// Fades at 2 per second, so a full fade takes half a second.
			instrAlpha += delta * 2f;
			if(instrAlpha > 1)
			{
				instrAlpha = 1;
			}
		}
		if(!instructions && instrAlpha > 0)
		{
			instrAlpha -= delta * 2f;
			if(instrAlpha < 0)
			{
				instrAlpha = 0;
			}
		}
		
		// The buttons respond only once the panel is nearly fully shown.
		if(justTouched && instrAlpha >= 0.95f)
		{
			if(playCirc.contains(x, y))
			{
				instructions = false;
			}
			else if(closeCirc.contains(x, y))
			{
				leave();
			}
		}
	}
}
