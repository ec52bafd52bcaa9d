/*
 * A portrait arcade minigame in which a figure rides one of several spinning balls and jumps to
 * the next one on a tap, collecting coins that orbit some of the balls. update first polls the
 * AssetManager through updateAssets until loading ends, then spins balls and coins, keeps the
 * figure on its ball's rim or moves it in flight, scrolls the balls down after a landing, and ends
 * the round when the figure leaves the screen. draw paints the background, balls, figure, coins
 * and UI into the shared batch b, then the transition and game-over text. reset builds three new
 * balls and runs on load and again through the listener once the game-over transition finishes.
 * nextBallY and ballsMade are shared by reset, the Ball constructor and the scrolling code.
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class BeachJump extends AppHandler {

	static final boolean PORTRAIT = true; 
	static final int WIDTH = 480; 
	static final int HEIGHT = 800; 	
	
	/**
	 * Picks the track path "music/music5.mp3", which loadAssets and updateAssets must both build
	 * the same way.
	 */
	static final int MUSIC = 5;
	
	Transition transition;
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	
	TextureRegion backgroundR, instructionsR;
	TextureRegion [] ballR = new TextureRegion[3];
	Sound beach_impactS, beach_jumpS;
	/**
	 * nextBallY is where the next Ball is placed and moves up with each Ball built, while
	 * yToMoveDown is the scroll distance still owed after a landing.
	 */
	float x, y, delta, yToMoveDown, moyRotation, timePlayed, flyDeg, nextBallY, instrAlpha;
	boolean justTouched, isTouched, moyFlying, flipMoy, instructions;
	boolean gameOver;
	Circle moyBounds, pickupCoinBounds;
	/**
	 * Tap targets in camera units: the play and close buttons of the instruction screen and the
	 * exit button.
	 */
	Circle playCirc = new Circle(312,245,60),closeCirc=new Circle(168,245,60),exitCirc=new Circle(443,632,34);
	Array<Ball> balls;
	Ball moyBall;

	/**
	 * Reset to zero in reset; a ball gets coins only when this count is even after it is
	 * incremented, so every second ball made.
	 */
	static int ballsMade = 0;
	Random gen = new Random();
	
	class Ball {
		Circle bounds = new Circle();
		Array <BeachCoin> coins = new Array <BeachCoin>(); 
		float size, rotation, actualRotationSpd, rotationSpd;
		int texture;
		/**
		 * Building a ball also advances the outer nextBallY by 330 to 420, so callers pass
		 * nextBallY and the next ball lands above this one.
		 */
		Ball(float y) {
			ballsMade += 1;
			bounds.x = MathUtils.random(130, 350);
			bounds.y = y; 
			nextBallY += MathUtils.random(330f, 420f);
			size = MathUtils.random(0.85f, 1.1f);
			bounds.radius = size * 80;
			texture = MathUtils.random(0, 2);
			if (ballsMade % 2 == 0) {
				// Seven coins spaced 360/7, about 51.43 degrees apart around the rim.
				for (int i = 0; i < 7; i++) {
					coins.add(new BeachCoin(bounds.x, bounds.y, i * 51.42857f, bounds.radius));	
				}
			}
			float spd = MathUtils.random(0.7f, 1.3f);
			rotationSpd = (MathUtils.randomBoolean() ? 1 : -1) * spd;					
			// Speeds up with play time and is capped at three times: at 40 s a base speed of 1.0
			// becomes 1.5, and from 160 s it stays at 3.0.
			rotationSpd *= 1 + Math.min(timePlayed / 80, 2f) ;
		}
		public void debugCoins () {
			for (BeachCoin coin : coins) {
				debug.circle(coin.bounds.x, coin.bounds.y, coin.bounds.radius);
			}
		}
		void draw() {
			m.drawTexture(ballR[texture], bounds.x, bounds.y, false, false, size, rotation);						
			for (BeachCoin coin : coins) {
				coin.draw();
			}
		}
		void update() {
			// Degrees turned this frame, e.g. delta 0.016 and speed 1.2 give 1.536; update also
			// adds this step to moyRotation so a riding figure turns with its ball.
			actualRotationSpd = 80 * (delta * rotationSpd); 
			rotation += actualRotationSpd;	
			// Keeps rotation within 0 to 360 as long as a single step is under 360.
			if (rotation > 360) {
				rotation -= 360;
			}
			if (rotation < 0) {
				rotation += 360;
			}
			// Walks backward so removeIndex does not skip the coin after a removed one.
			for (int i = coins.size - 1; i >= 0; i--) {
				BeachCoin coin = coins.get(i);
				coin.update(bounds.y, actualRotationSpd);
				if (coin.collected) {
					coins.removeIndex(i);
				}
			}
		}
	}
	class BeachCoin {		
		Circle bounds = new Circle();
		float rotation, ballRadius, origX, origY, coinTime;
		boolean collected;
		int coinFrame;
		BeachCoin(float bx, float by, float rotation, float ballBoundsRadius) {
			this.rotation = rotation;
			// Coins orbit 15 units outside the ball's edge.
			ballRadius = 15 + ballBoundsRadius;
			bounds.radius = 18;
			origX = bx;
			origY = by;
			bounds.x = origX + MathUtils.cosDeg(rotation) * ballRadius;
			bounds.y = origY + MathUtils.sinDeg(rotation) * ballRadius;
		}
		void draw() {
			m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, false, false, 0.8f, rotation - 90);
		}
		void update(float by, float ballRotationSpeed) {		
			// Only y is refreshed because balls move only vertically while scrolling, so origX
			// stays valid.
			origY = by;
			rotation += -0.3f * ballRotationSpeed;
			// The overlap test uses the position from the previous frame, since bounds are
			// recomputed below; a collected coin is removed afterwards by Ball.update.
			if (Intersector.overlaps(bounds, pickupCoinBounds)) {
				g.addCoins(1);
				for (int i = 0; i < 5; i++) {
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
				}
				g.playSound(a.coinS);
				collected = true;
			}										
			bounds.x = origX + MathUtils.cosDeg(rotation) * ballRadius;
			bounds.y = origY + MathUtils.sinDeg(rotation) * ballRadius;
			coinTime += delta;
			// Advances one frame every 0.04 s through frames 0 to 19, a 0.8 s loop.
			if (coinTime >= 0.04f) {
				coinTime = 0;
				coinFrame++;
				if (coinFrame > 19) {
					coinFrame = 0;
				}
			}
		}
	}
	
	public BeachJump(Game game) {
		super (game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();		
		manager = new AssetManager();
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);			
		transition.setListener(listener);
		
		moyBounds = new Circle();
		// The pickup circle is larger than the figure's radius-10 landing circle and is placed 30
		// units away from it in update.
		pickupCoinBounds = new Circle(0,0,25);
		moyBounds.radius = 10;
		balls = new Array<Ball>();		
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		// Projects the debug shapes onto the same WIDTH by HEIGHT space as the camera.
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT); 
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);			
		debug.circle(moyBounds.x, moyBounds.y, moyBounds.radius);
		for (Ball ball : balls) {
			debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.3f);
			debug.circle(ball.bounds.x, ball.bounds.y, ball.bounds.radius);	
			debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.4f);
			ball.debugCoins();
		}
		debug.setColor(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, 0.6f);
		debug.circle(pickupCoinBounds.x, pickupCoinBounds.y, pickupCoinBounds.radius);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void drawGameOver () {
		// The transition is drawn every frame; the text only while gameOver is set.
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1);

			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();	
		}
	}
	
	private void gameOver() {
		gameOver = true;
		// When this transition finishes, the listener calls reset, which clears gameOver.
		transition.start(0);
	}
	
	private void loadAssets() {
		// While this flag is set, update only calls updateAssets.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("arcade/beachJump/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/beachJump/beach_impact.mp3", Sound.class);
		manager.load("arcade/beachJump/beach_jump.mp3", Sound.class);
	}	
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// Returns true once every queued asset is loaded; only then are regions and sounds read
		// from the manager.
		if (manager.update()) {
			TextureAtlas atlas = manager.get("arcade/beachJump/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			Tools.loadArray(atlas, ballR, "ball");						
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			beach_impactS = manager.get("arcade/beachJump/beach_impact.mp3", Sound.class);
			beach_jumpS = manager.get("arcade/beachJump/beach_jump.mp3", Sound.class);
			loadingAssets = false;
			g.moy.setSize(0.3f);
			g.moy.setAnimation("idle0", true);
		}
	}

	@Override public void dispose() {
		manager.clear();
	}

	@Override public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn with blending off, and blending is switched back on for
		// everything drawn over it.
		b.disableBlending();
		b.draw(backgroundR, 0f, 0f);
		b.enableBlending();
		for (Ball ball : balls) {
			ball.draw();
		}
		g.moy.spine.setRotation(moyRotation, "root");
		g.moy.draw(moyBounds.x, moyBounds.y, delta);
		g.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}
	
	void drawDefaultUI () {
		// The exit button fades out as the instructions fade in.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions () {
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			// Scales the instructions by instrAlpha around their centre, so they grow while fading
			// in, centred on x 245.
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f, a.h(instructionsR) / 2f, 
					a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);		
			b.setColor(1, 1, 1, 1);
		}
	}

	@Override public void leave() {
		g.appTransition.start(1);
	}

	@Override public void load() {
		g.app = this;
		g.m.setOrientation(PORTRAIT);	
		instrAlpha = 1f;
		instructions = true;
		reset();
		loadAssets();
	}

	TransitionListener listener = new TransitionListener() {
		@Override public void transitionDone(int state) {
			reset();
		}		
	};
	
	/**
	 * Places three balls from y 120 upward and puts the figure on the first one, 60 times the ball
	 * size from its centre at angle moyRotation + 90.
	 */
	void reset() {
		ballsMade = 0;
		timePlayed = 0;
		nextBallY = 120;
		gameOver = false;
		balls.clear();
		for (int i = 0; i < 3; i++) {
			balls.add(new Ball(nextBallY));
		}
		moyBall = balls.get(0);
		moyBounds.x = moyBall.bounds.x + MathUtils.cosDeg(moyRotation + 90) * moyBall.size * 60;
		moyBounds.y = moyBall.bounds.y + MathUtils.sinDeg(moyRotation + 90) * moyBall.size * 60;
		moyFlying = false;
	}

	@Override public void update(float delta) {
		this.delta = delta;
		this.isTouched = g.m.isTouched;
		this.justTouched = g.m.justTouched;
		this.x = g.m.x;
		this.y = g.m.y;		
		if (loadingAssets) {
			updateAssets();
		} else {	
			transition.update(delta);
			g.moy.moveEyesRandomly(delta);
			if (!moyFlying) {
				// Adding the ball's step keeps the figure on the same spot of the spinning rim,
				// 60*size from the centre, inside the 80*size ball radius.
				moyRotation += moyBall.actualRotationSpd;			
				moyBounds.x = moyBall.bounds.x + 60 * (MathUtils.cosDeg(moyRotation + 90) * moyBall.size);
				moyBounds.y = moyBall.bounds.y + 60 * (MathUtils.sinDeg(moyRotation + 90) * moyBall.size);
				pickupCoinBounds.x = moyBounds.x + MathUtils.cosDeg(moyRotation + 90) * 30;
				pickupCoinBounds.y = moyBounds.y + MathUtils.sinDeg(moyRotation + 90) * 30;
			}
			for (Ball ball : balls) {
				ball.update();
			}
			if (!gameOver && !instructions) {
				timePlayed += delta;
				// A jump needs no scroll pending, no flight in progress and a tap outside the exit
				// button.
				if (justTouched && yToMoveDown <= 0 && !moyFlying && !exitCirc.contains(x, y)) {
					moyFlying = true;
					g.playSound(beach_jumpS, 1.0f);
					flipMoy = true;
					flyDeg = moyRotation;
				}								
				if (yToMoveDown > 0) {
					// Scrolls at 650 units per second, e.g. 13 units at delta 0.02; nextBallY
					// drops too, so recycled balls keep their spacing.
					float spd = delta * 650;
					yToMoveDown -= spd;
					nextBallY -= spd;
					for (int i = balls.size - 1; i >= 0; i--) {
						Ball ball = balls.get(i);						
						ball.bounds.y -= spd;
						// A ball below -120 is replaced by a new one appended at nextBallY; the
						// backward loop does not reach the appended ball this frame.
						if (ball.bounds.y < -120) {
							balls.removeIndex(i);							
							balls.add(new Ball(nextBallY));							
						}
					}				
				}
				if (moyFlying) {		
					
					// The figure spins at 550 degrees per second until half a turn past its launch
					// angle, then is clamped there.
					if (flipMoy && moyRotation < flyDeg + 180) {
						moyRotation += 550 * delta;
						if (moyRotation > flyDeg + 180) {
							moyRotation = flyDeg + 180;
							flipMoy = false;
						}
					}					
					
					int spd = 420;
					// Flies in a straight line at 420 units per second along the launch angle; the
					// pickup circle sits 30 units on the side opposite the travel direction.
					moyBounds.x += spd * (MathUtils.cosDeg(flyDeg + 90) * delta);				
					moyBounds.y += spd * (MathUtils.sinDeg(flyDeg + 90) * delta);
					pickupCoinBounds.x = moyBounds.x + MathUtils.cosDeg(flyDeg - 90) * 30;
					pickupCoinBounds.y = moyBounds.y + MathUtils.sinDeg(flyDeg - 90) * 30;
					
					//check if offscreen
					if (!gameOver && (moyBounds.x > WIDTH + 62 || moyBounds.x < -62 || moyBounds.y < -62 || moyBounds.y > HEIGHT + 62)) {
						gameOver();
					}
					
					//check balls
					for (Ball ball : balls) {
						// The figure cannot land back on the ball it jumped from.
						if (ball != moyBall) {			
							if (Intersector.overlaps(moyBounds, ball.bounds)) {				
								moyFlying = false;
								g.playSound(beach_impactS, 1.0f);
								// Adds the height gap between the new and old ball, e.g. old at
								// 120 and new at 495 give 375, so scrolling brings the new ball
								// down to where the old one was.
								yToMoveDown += ball.bounds.y - moyBall.bounds.y;
								// Subtracting 90 undoes the +90 in the riding formula, so the
								// figure stays where it touched the ball.
								moyRotation = Tools.getAngle(ball.bounds.x, ball.bounds.y, moyBounds.x, moyBounds.y) - 90;
								moyBall = ball;
								break;
							}														
						}
					}										
				}				
			}
			
			// The exit button works during a game over too, but not while the instructions are
			// shown.
			if (justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}
			updateInstructions();
		}

	}
	
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) {
				instrAlpha = 1;
			}
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) {
				instrAlpha = 0;
			}
		}
		// The buttons respond only once the instructions are almost fully faded in.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

}
