/*
 * Runs a basketball-throwing minigame. Each frame, update first polls the asset manager until
 * loading finishes. After that it reads pointer input, steps the ball under gravity, and tests it
 * against two rim circles, a scoring rectangle, the side walls and the floor while the hoop bobs
 * on a sine wave. Dragging aims a throw, and releasing plays the character's "basket" animation;
 * the ball only moves once throwBall sets ballInAir. draw renders the same shared state, including
 * a dotted arc preview while the ball is held, and after the ball lands it fades out and reset
 * restores the starting state.
 */
package com.briladex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.ObjectShaker;
import com.briladex.utils.Tools;

import java.util.Random;

public class Basket extends AppHandler {

	/**
	 * Turns drag distance in pixels into launch speed in pixels per second; a 40 px drag gives 4.5
	 * * 40 = 180.
	 */
	protected static final float BALL_VELOCITY = 4.5f; 
	/**
	 * Pixels per second squared, shared by the live physics in update and the fixed 1/60 s preview
	 * steps.
	 */
	protected static final float GRAVITY = 980f;
	/**
	 * Number of 1/60 s preview steps; being a float keeps the dot alpha division in floating
	 * point.
	 */
	protected static final float MAX_DOTS = 51;
	static final int MUSIC = 6;
	static final int OLD_GAME_ID = 0;
	
	float alpha;
	TextureRegion backgroundR;
	boolean ballInAir;
	TextureRegion ballR;
	boolean ballRdy;
	float ballRot;
	float ballRotSpd;
	float ballVelX;
	float ballVelY;
	TextureRegion boardR;
	boolean bouncedLeft;
	boolean bouncedRight;
	float delta;
	TextureRegion dotR;
	Bone eyeBone;
	float fadeOutTimer;
	float gearDeg;
	boolean grabbedBall;
	float hoopDeg;
	TextureRegion hoopR;
	float hoopY;
	float instrAlpha;
	boolean instructions;
	TextureRegion instructionsR;
	boolean isTouched;
	boolean justTouched;
	TextureRegion netR;
	boolean scored;
	float targetAlpha;
	float x;
	float y;
	
	Random gen = new Random();

	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 632, 34);

	float goalX = 377;
	float goalY = 342;
	/**
	 * The colliders start at y 0 and update moves them with the hoop every frame; goalBottom spans
	 * x 385 to 432, between the rim centres at 377 and 440.
	 */
	Circle goalLeft = new Circle(goalX, 0, 5);
	Circle goalRight = new Circle(goalX + 63, 0, 5);
	Rectangle goalBottom = new Rectangle(goalLeft.x + 8, 0, 47, 10);
	Circle activeBall = new Circle(150, 350, 17);

	Sound[] throwS = new Sound[3];
	Vector2 origin = new Vector2();
	/**
	 * Start of the trajectory preview, which reset keeps equal to the ball's resting spot.
	 */
	Vector2 ballOrigin = new Vector2(activeBall.x, activeBall.y);

	OrthographicCamera cam = new OrthographicCamera();
	ObjectShaker hoopShaker;
	ShapeRenderer debug;
	AssetManager manager;
	ParticleEffect ballTrail;

	public Basket(Game game) {
		super(game);
		cam.setToOrtho(false, 480, 800);
		hoopShaker = new ObjectShaker();
		debug  = new ShapeRenderer();
		manager = new AssetManager();
		ballTrail = new ParticleEffect();
		ballTrail.load(Gdx.files.internal("particles/ballTrail"), Gdx.files.internal("particles"));
	}

	/**
	 * manager.update() returns true only when every queued asset is loaded, so regions, music and
	 * sounds are fetched once and loadingAssets is cleared only then.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if(manager.update()){
			TextureAtlas atlas = manager.get("arcade/basket/items.atlas", TextureAtlas.class);
			instructionsR = atlas.findRegion("instructions");
			backgroundR = atlas.findRegion("background");
			ballR = atlas.findRegion("ball");
			dotR = atlas.findRegion("dot");
			boardR = atlas.findRegion("board");
			netR = atlas.findRegion("net");
			hoopR = atlas.findRegion("hoop");
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			for (int i = 0; i < 3; i++)  throwS[i] = manager.get("arcade/basket/throw" + i + ".mp3", Sound.class);
			loadingAssets = false;
			g.moy.setSize(.45f);
			g.moy.setShadowActive(true);
		}
	}

	@Override
	public void dispose() {
		// Unloads the managed assets, so each load call queues them again through loadAssets.
		manager.clear();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn opaque with blending off; everything after it needs blending for
		// alpha.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		g.moy.draw(170, 95, delta);
		b.draw(boardR, goalX - 34, goalY - 7 + hoopY);
		b.setColor(1, 1, 1, alpha);
		// While the throw animation plays, the ball follows the character's eye bone
		float spineOffset = eyeBone != null && g.moy.isAnimationActive("basket") ? eyeBone.getWorldY() - g.moy.spine.getY() - 97 * g.moy.spine.getSize(): 0;
		ballTrail.setPosition(activeBall.x, activeBall.y + spineOffset);
		ballTrail.draw(b, delta);
		// Draws the ball at 0.9 scale, rotated ballRot degrees about its centre, and tinted by
		// alpha so it can fade after landing.
		b.draw(ballR, activeBall.x - a.w(ballR) / 2, spineOffset + (activeBall.y - a.h(ballR) / 2), a.w(ballR) / 2, a.h(ballR) / 2, a.w(ballR), a.h(ballR), .9f, .9f, ballRot);
		b.setColor(1, 1, 1, 1);
		b.draw(netR,  goalX - 2 + hoopShaker.x, goalY - 42 + hoopY + hoopShaker.y );
		b.draw(hoopR, goalX - 9 + hoopShaker.x, goalY - 6 + hoopY + hoopShaker.y);
		if(grabbedBall) projectTrajectory();
		g.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();
		b.end();
	}

	void drawDebug() {
		debug.setColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(goalBottom.x, goalBottom.y, goalBottom.width, goalBottom.height);
		debug.setColor(Color.BLUE);
		debug.circle(goalLeft.x, goalLeft.y, goalLeft.radius);
		debug.circle(goalRight.x, goalRight.y, goalRight.radius);
		debug.setColor(Color.GREEN);
		debug.circle(activeBall.x, activeBall.y, activeBall.radius);
		debug.end();	
	}
	
	void drawDefaultUI() {
		// The exit button fades in exactly as the instructions panel fades out.
		float uiAlpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, uiAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if(instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			// instrAlpha also sets the scale, so the panel grows as it fades in.
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}
	
	@Override
	public void leave() {
		g.appTransition.start(1);
	}
	
	@Override
	public void load() {
		// Registers this screen as the active app, which throwBall checks before launching.
		g.app = this;
		loadAssets();
		instrAlpha = 1;
		instructions = true;
		reset();
		// The eye bone is looked up only on the first load and then reused.
		if(eyeBone == null) eyeBone = g.moy.spine.getSkel().findBone("Eye");
	}

	public void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("arcade/basket/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		for (int i = 0; i < 3; i++)  manager.load("arcade/basket/throw" + i + ".mp3", Sound.class);
	}

	/**
	 * Uses the same order as update (position first, then gravity) with a fixed 1/60 s step,
	 * starting from ballOrigin. The local x, y and ballVelY shadow the fields, so the real ball
	 * and velocity stay untouched.
	 */
	void projectTrajectory() {
		float x = ballOrigin.x;
		float y = ballOrigin.y;
		float ballVelY = this.ballVelY;
		for (int i = 0; i < MAX_DOTS; i++) {
			x += ballVelX * 1 / 60f;
			y += ballVelY * 1 / 60f;
			ballVelY -= GRAVITY / 60f;   
			// Draws a dot every fifth step from 5 to 50, giving 10 dots; the alpha goes from 45/51
			// at i=5 down to 0 at i=50, so the last dot is invisible.
			if(i % 5 == 0 && i != 0) {
				b.setColor(1, 1, 1, (MAX_DOTS - 1 - i) / MAX_DOTS);
				b.draw(dotR, x - a.w(dotR) / 2, y - a.h(dotR) / 2);
				b.setColor(1, 1, 1, 1);
			}
		}
	}

	void reset() {
		scored = false;
		ballRdy = true;
		bouncedRight = false;
		bouncedLeft = false;
		grabbedBall = false;
		ballInAir = false;
		ballRot = 0;
		ballRotSpd = 0;
		// Resting spot, which sits above the floor line at 107.
		activeBall.x = 177;
		activeBall.y = 131;
		ballOrigin.set(activeBall.x, activeBall.y);
		alpha = 1;
		targetAlpha = 1;
	}

	public void throwBall() {
		if(g.app == this) {
			ballInAir = true;
			// Spin speed is random in 0 to 10 and is scaled again by the rotation step in update.
			ballRotSpd = 2.5f * 4 * gen.nextFloat();
			g.playSound(throwS[gen.nextInt(3)], 1);
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = m.x;
		y = m.y;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		if(loadingAssets) updateAssets();
		else {
			hoopShaker.update(delta);
			if(ballInAir) g.moy.lookAt(activeBall.x, activeBall.y);
			else g.moy.lookAt(x, y);
			// A grab can start anywhere except the exit button and needs the ball ready and the
			// instructions closed.
			if(justTouched && !grabbedBall && ballRdy && !instructions && !exitCirc.contains(x, y)) {
				origin.set(x, y);
				ballRdy = false;
				grabbedBall = true;
			}
			if(grabbedBall) {
				// Velocity tracks the drag: moving left and down throws right and up. The +100
				// means that with no drag it is 450 px/s upward. For example, 60 px left and 40 px
				// down gives 270 and 630.
				ballVelX = BALL_VELOCITY * (origin.x - x);
				ballVelY = BALL_VELOCITY * (100 + origin.y - y);
			}
			// A basket counts only while the ball is falling through the rectangle, and scored
			// keeps it to once per throw.
			if(Intersector.overlaps(activeBall, goalBottom) && ballVelY < 0 && !scored) {
				g.playSound(a.coinS);
				g.playSound(a.basketball_netS, 1);
				g.addCoins(10);
				for (int i = 0; i < 10; i++) {
					g.coinArray.add(new Coin(g, 408, goalY + hoopY));
				}
				scored = true;
			}
			// Spin turns into 10 * ballRotSpd degrees per second.
			ballRot += 2.5f * 4 * (ballRotSpd * delta);
			// Fading at 2 per second takes 0.5 s from full; reaching 0 resets the ball for the
			// next throw.
			if(targetAlpha == 0 && alpha > 0) {
				alpha -= 2 * delta;
				if(alpha <= 0) {
					alpha = 0;
					reset();
				}
			}
			// bouncedLeft stops the ball from colliding again while it still overlaps this rim,
			// and touching the other rim re-arms it. Vertical speed is reversed and cut to 30%
			// unless the shot already scored.
			if(Intersector.overlaps(activeBall, goalLeft) && !bouncedLeft) {
				bouncedLeft = true;
				bouncedRight = false;
				hoopShaker.shake(3, 1);
				g.playSound(a.rimS, 1);
				if(activeBall.x < goalLeft.x + goalLeft.radius || ballVelX < 0) {
					ballVelX = - 1 * ballVelX;
				}
				if(!scored) ballVelY = -.3f * ballVelY;
			} 
			if(Intersector.overlaps(activeBall, goalRight) && !bouncedRight) {
				bouncedRight = true;
				bouncedLeft = false;
				hoopShaker.shake(3, 1);
				g.playSound(a.rimS, 1);
				if(activeBall.x > goalRight.x - goalRight.radius || ballVelX > 0) {
					ballVelX = - 1 * ballVelX;
				}
				if(! scored) ballVelY = -.3f * ballVelY;
			}
			// The walls are the 480-wide camera edges; the ball is clamped inside and keeps 80% of
			// its horizontal speed.
			if(activeBall.x > 480 - activeBall.radius) {
				ballVelX = -.8f * ballVelX;
				ballRotSpd = -.5f * ballRotSpd;
				activeBall.x = 480 - activeBall.radius;
				bouncedRight = false;
				bouncedLeft = false;
				g.playSound(a.basketS[gen.nextInt(3)], 1);
			}
	   		if(activeBall.x < activeBall.radius) {
				ballVelX = -.8f * ballVelX;
				ballRotSpd = -.5f * ballRotSpd;
				activeBall.x = activeBall.radius;
				bouncedRight = false;
				bouncedLeft = false;
				g.playSound(a.basketS[gen.nextInt(3)], 1);
			}
	   		// The floor keeps 70% of vertical and 90% of horizontal speed, and spin follows the
	   		// roll direction. Only the first floor hit at full alpha starts the 1.5 s countdown to
	   		// the fade.
	   		if(activeBall.y < 107) {
				g.playSound(a.basketS[gen.nextInt(3)], 1);
				bouncedRight = false;
				bouncedLeft = false;
				ballVelY = -.7f * ballVelY;
				ballVelX = .9f * ballVelX;
				activeBall.y = 107;
				ballRotSpd = .2f * -ballVelX;
				if(fadeOutTimer == 0 && alpha == 1) fadeOutTimer = 1.5f;
			}
			if(fadeOutTimer > 0) {
				fadeOutTimer -= delta;
				if(fadeOutTimer <= 0) {
					fadeOutTimer = 0;
					targetAlpha = 0;
				}
			}
			if(!instructions) {
				// The hoop moves ±80 px with a 6 s period (360 / 60) and stays still while the
				// instructions are shown.
				hoopDeg += 60 * delta;
				hoopY = 80 * MathUtils.sinDeg(hoopDeg);
			}
			// The colliders follow hoopY but ignore the shaker offset that the drawing adds.
			goalLeft.setY(goalY + hoopY);
			goalRight.setY(goalY + hoopY);
			goalBottom.setY(goalY - 15 + hoopY);

			// Releasing freezes the last aimed velocity and plays the throw animation once before
			// idle.
			if(!isTouched && grabbedBall) {
				g.moy.setAnimation("basket", 0, false);
				g.moy.queueIdle();
				grabbedBall = false;
			}
			if(ballInAir) {
				activeBall.x += ballVelX * delta;
				activeBall.y += ballVelY * delta;
				ballVelY -= GRAVITY * delta;
			}
			if(justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}
			updateInstructions();
		}
	}

	void updateInstructions() {
		// Both fades take 0.5 s and are clamped to the range 0 to 1.
		if(instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if(instrAlpha > 1) instrAlpha = 1;
		}
		if(!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if(instrAlpha < 0) instrAlpha = 0;
		}
		// Taps count only once the panel is almost opaque: the play circle hides the panel and the
		// close circle leaves.
		if(justTouched && instrAlpha >= .95f) {
			if(playCirc.contains(x, y)) instructions = false;
			else if(closeCirc.contains(x, y)) leave();
		}
	}
}
