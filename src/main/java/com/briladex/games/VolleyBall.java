/*
 * Runs a one-player volleyball minigame on an 800x480 virtual screen: the player's pet moves on
 * the left half, a computer opponent on the right half, and a ball flies over a central pole.
 * After the assets finish loading, each frame in update() moves the ball, checks whether it has
 * landed, reads input, applies gravity to the hero, resolves collisions and steers the opponent.
 * The opponent heads toward a predicted landing spot computed by getFramesToReachTarY() and
 * getLandingX(). A ball that lands on the left ends the game through a transition whose listener
 * calls reset(); a ball that lands on the right pays out coins.
 */
package com.briladex.games;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.pet7.Moy;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class VolleyBall extends AppHandler {
	static final int HEIGHT = 480, WIDTH = 800;
	/**
	 * Gravity values are per-frame amounts at 60 fps and are scaled by 60 * delta, so at delta =
	 * 1/60 the ball loses 14 speed units per frame.
	 */
	static final float GRAVITY = 25, SPEED = 260, BALL_GRAVITY = 14;
	static final String folder = "volleyBall";
	static final int MAX_VEL = 500, MIN_VEL = 400, MUSIC = 4;
	static final float GROUND = 150;
	public static final int B_LEFT = 0, B_RIGHT = 1, B_UP = 2;
	public float[] buttonAlpha = new float[3], buttonTarAlpha = new float[3];
	float delta, velocityY, collisionCD, hitSoundT, ballRotSpd, ballRotation,
			jumpAlphaResetT;
	float x, y, wheelRot, instrAlpha, landingX;
	Vector2 ballVel = new Vector2();
	/**
	 * Each field holds the id of the touch pointer currently pressing that on-screen button, or -1
	 * while none does.
	 */
	int leftPointer = -1, rightPointer = -1, upPointer = -1, downPointer = -1;
	boolean onGround, isTouched, justTouched, gameOver, instructions,
			calculatedLanding;
	OrthographicCamera cam = new OrthographicCamera();
	AssetManager manager;
	TextureRegion wheelR, enemyR, backgroundR, ballR, instructionsR, netR;
	TextureRegion[] boatR = new TextureRegion[2];
	Circle heroBounds = new Circle(0, 0, 25), enemyBounds = new Circle(0, 0, 25), ballBounds = new Circle(
			0, 0, 25);
	Array<Coin> coins = new Array<Coin>();
	Sound bounceS, hitS, netS;
	/**
	 * Collision box of the net pole, spanning x 395 to 405; the hero is clamped to the left of x =
	 * 395.
	 */
	Rectangle poleBounds = new Rectangle(395, 0, 10, 210);
	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65,
			60), exitCirc = new Circle(760, 370, 34);
	public Circle leftCirc = new Circle(55, 50, 70), rightCirc = new Circle(
			leftCirc.x + 150, 50, 70), upCirc = new Circle(740, 50, 70),
			downCirc = new Circle(upCirc.x - 150, 50, 70);
	ShapeRenderer debug;
	/**
	 * Fires when the game-over transition ends, so the court is reset while the screen is blacked
	 * out.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int transitionId) {
			reset();
		}
	};
	Transition transition;
	InputAdapter inputAdapter = new InputAdapter() {
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer,
				int button) {
			// Converts screen pixels to the 800x480 virtual space and flips y, because touch y
			// grows downward while the camera's y grows upward.
			float x = screenX / Tools.Sx;
			float y = HEIGHT - screenY / Tools.Sy;
			if (leftCirc.contains(x, y))
				leftPointer = pointer;
			if (rightCirc.contains(x, y))
				rightPointer = pointer;
			if (upCirc.contains(x, y))
				upPointer = pointer;
			if (downCirc.contains(x, y))
				downPointer = pointer;
			return true;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			float x = screenX / Tools.Sx;
			float y = HEIGHT - screenY / Tools.Sy;

			// Sliding a finger from one arrow to the other hands the pointer over, so the player
			// can change direction without lifting the finger.
			if (pointer == rightPointer) {

				if (leftCirc.contains(x, y)) {
					leftPointer = pointer;
					rightPointer = -1;

				}
			} else if (pointer == leftPointer) {
				if (rightCirc.contains(x, y)) {
					rightPointer = pointer;
					leftPointer = -1;
				}
			}

			if (pointer == upPointer) {
				if (downCirc.contains(x, y)) {
					downPointer = pointer;
					upPointer = -1;
				}
			} else if (pointer == downPointer) {
				if (upCirc.contains(x, y)) {
					upPointer = pointer;
					downPointer = -1;
				}
			}

			return true;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			// Only the buttons held by the lifted pointer are released; other fingers keep their
			// buttons.
			if (leftPointer == pointer)
				leftPointer = -1;
			if (rightPointer == pointer)
				rightPointer = -1;
			if (upPointer == pointer)
				upPointer = -1;
			if (downPointer == pointer)
				downPointer = -1;
			return true;
		}
	};

	public VolleyBall(Game game) {
		super(game);

		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();

		landscape = true;
		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);
	}

	private void drawDebug() {

		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.circle(heroBounds.x, heroBounds.y, heroBounds.radius);
		debug.circle(enemyBounds.x, enemyBounds.y, enemyBounds.radius);

		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, .6f);
		debug.circle(ballBounds.x, ballBounds.y, ballBounds.radius);

		debug.rect(poleBounds.x, poleBounds.y, poleBounds.width,
				poleBounds.height);

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void drawGameOver() {
		transition.draw();

		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH,
					Align.center, true);
			b.end();
		}

	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	/**
	 * Extrapolates the ball's x linearly over the given frame count at the current delta, ignoring
	 * walls. For example, x 450, velocity 250 and 30 frames at 1/60 s give 450 + 30 * 250 / 60 =
	 * 575.
	 */
	private float getLandingX(int frames) {
		float landing = ballBounds.x;

		for (int i = 0; i < frames; i++) {
			landing += ballVel.x * delta;
		}

		return landing;
	}

	private void handleBallCollision() {
		// The hero is checked first, so if both players overlap the ball in the same frame, only
		// the hero's hit counts.
		if (Intersector.overlaps(heroBounds, ballBounds)) {
			// hitSoundT throttles all hit, net and bounce sounds to at most one every 0.5 seconds.
			if (hitSoundT < 0) {
				g.playSound(hitS, 1);
				hitSoundT = .5f;
			}
			// A hero hit always sends the ball rightward at 200 to 300 and upward at 400 to 500.
			// It also halves the hero's vertical speed, which damps the jump.
			ballVel.set(MathUtils.random(200f, 300f), MathUtils.random(
					MIN_VEL, MAX_VEL));
			ballRotSpd = MathUtils.random(.2f, 1);
			velocityY /= 2;
		} else if (Intersector.overlaps(enemyBounds, ballBounds)) {
			if (hitSoundT < 0) {
				g.playSound(hitS, 1);
				hitSoundT = .5f;
			}
			// An opponent hit sends the ball leftward, with an upward speed from 400 up to 600,
			// which is MAX_VEL + 100.
			ballVel.set(-MathUtils.random(200f, 300f),
					MathUtils.random(MIN_VEL, MAX_VEL + 100));
			ballRotSpd = -1 * MathUtils.random(.2f, 1);
		}

		collisionCD -= delta;
		// The 0.5 s cooldown keeps the ball from reversing again on every frame while it still
		// overlaps the pole or sits past a wall.
		if (collisionCD < 0) {
			if (Intersector.overlaps(ballBounds, poleBounds)) {

				ballVel.x *= -1;
				collisionCD = .5f;
				if (hitSoundT < 0) {
					g.playSound(netS, 1);
					hitSoundT = .5f;
				}

				// After bouncing off the pole toward the opponent's side, the landing spot is
				// predicted again so the opponent reacts to the new direction.
				if (ballVel.x > 0)
					landingX = getLandingX(getFramesToReachTarY());

			} else if (ballBounds.x - ballBounds.radius <= 0) {
				if (hitSoundT < 0) {
					g.playSound(bounceS, 1);
					hitSoundT = .5f;
				}
				ballVel.x *= -1;
				collisionCD = .5f;
			} else if (ballBounds.x + ballBounds.radius >= WIDTH) {
				if (hitSoundT < 0) {
					g.playSound(bounceS, 1);
					hitSoundT = .5f;
				}
				ballVel.x *= -1;
				collisionCD = .5f;
				// A bounce off the right wall changes the ball's path on the opponent's side, so
				// the landing spot is recomputed.
				landingX = getLandingX(getFramesToReachTarY());
			}
		}
	}

	private void handleInput() {
		boolean moved = false;

		// Touch buttons drive the hero on devices and the arrow keys on desktop. In both cases
		// right wins over left when both are held.
		if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
			if (rightPointer > -1) {
				moveRight();
				moved = true;
			} else if (leftPointer > -1) {
				moveLeft();
				moved = true;
			}
			// Both checks sit outside the left/right else-if, so the hero can jump while moving.
			if (upPointer > -1)
				jump();
		} else {
			if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
				moveRight();
				moved = true;
			} else if (Gdx.input.isKeyPressed(Keys.LEFT)) {
				moveLeft();
				moved = true;
			}
			if (Gdx.input.isKeyJustPressed(Keys.SPACE))
				jump();
		}
		// Falls back to the idle animation only when the hero did not move and no jump or idle
		// animation is already playing, so running animations are not restarted.
		if (!moved && !g.moy.animationType(Moy.jumpingAnimations)
				&& !g.moy.animationType(Moy.idleAnimations))
			g.moy.setAnimation("idle0", true);
	}

	/**
	 * Queues the assets for asynchronous loading; updateAssets() then polls the manager each frame
	 * until everything is ready.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/bounce.mp3", Sound.class);
		manager.load("arcade/" + folder + "/hit.mp3", Sound.class);
		manager.load("arcade/" + folder + "/net.mp3", Sound.class);
	}

	private void moveBall() {
		// Gravity applies only while the ball falls slower than 700 (MAX_VEL * 1.4), which caps
		// its downward speed.
		if (ballVel.y > -MAX_VEL * 1.4f) {
			ballVel.y -= BALL_GRAVITY * (60 * delta);
		}

		ballBounds.y += delta * ballVel.y;
		ballBounds.x += delta * ballVel.x;

		// The landing spot is predicted once, when a rightward ball first crosses the centre. The
		// flag is cleared only after the ball comes back to the left half.
		if (ballBounds.x > WIDTH / 2 && !calculatedLanding
				&& ballVel.x > 0) {
			landingX = getLandingX(getFramesToReachTarY());
			calculatedLanding = true;
		}

		if (ballBounds.x < WIDTH / 2 && calculatedLanding)
			calculatedLanding = false;
	}

	private void moveEnemy() {

		// The opponent moves only while the prediction lies on its half and the ball is falling.
		// It moves at 100 units per second and never passes the target.
		if (landingX > WIDTH / 2 && ballVel.y < 0) {

			if (enemyBounds.x > landingX) {
				enemyBounds.x -= delta * 100;

				// The wheel turns at 200 degrees per second, opposite to the direction of travel,
				// so it appears to roll.
				wheelRot += delta * 100 * 2;
				if (enemyBounds.x < landingX)
					enemyBounds.x = landingX;
			} else if (enemyBounds.x < landingX) {
				enemyBounds.x += delta * 100;

				wheelRot -= delta * 100 * 2;
				if (enemyBounds.x > landingX)
					enemyBounds.x = landingX;
			}
		}
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// update() returns true once every queued asset is loaded; only then can the regions and
		// sounds be fetched and the game leave the loading state.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3",
					Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder
					+ "/items.atlas", TextureAtlas.class);
			wheelR = atlas.findRegion("wheel");
			ballR = atlas.findRegion("ball");
			enemyR = atlas.findRegion("enemy");
			netR = atlas.findRegion("net");
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			Tools.loadArray(atlas, boatR, "boat");

			bounceS = manager.get("arcade/" + folder + "/bounce.mp3",
					Sound.class);
			hitS = manager.get("arcade/" + folder + "/hit.mp3", Sound.class);
			netS = manager.get("arcade/" + folder + "/net.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		Gdx.gl.glClearColor(0.21568628f, 0.44313726f, 0.78431374f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		b.begin();

		// The background is drawn without blending, as an opaque layer that covers the whole
		// screen.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		m.drawTexture(wheelR, enemyBounds.x - 2, enemyBounds.y - 52, .8f,
				wheelRot);

		m.drawTexture(enemyR, enemyBounds.x - 2, enemyBounds.y - 15, .8f, 0);

		// Drawing the ball here, before the net and the hero, puts it behind the net on the right
		// half. On the left half it is drawn after the hero instead.
		if (ballBounds.x > WIDTH / 2)
			m.drawTexture(ballR, ballBounds.x, ballBounds.y, 1, ballRotation);

		b.draw(netR, WIDTH / 2 - a.w(netR) / 2, 10, a.w(netR)
				/ 2, a.h(netR) / 2, a.w(netR), a.h(netR), 1, 1, 0);

		g.moy.setSize(.35f);
		// Passing zero time while the game is over freezes the pet's animation.
		g.moy.draw(heroBounds.x, heroBounds.y - 45, gameOver ? 0 : delta);
		if (ballBounds.x <= WIDTH / 2) {
			m.drawTexture(ballR, ballBounds.x, ballBounds.y, 1, ballRotation);
		}

		for (Coin coin : coins) {
			coin.draw();
		}

		drawDefaultUI();

		b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
		m.drawTexture(a.moveLeftR, leftCirc.x, leftCirc.y);
		b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
		m.drawTexture(a.moveRightR, rightCirc.x, rightCirc.y);
		b.setColor(1, 1, 1, buttonAlpha[B_UP]);
		m.drawTexture(a.moveUpR, upCirc.x, upCirc.y);
		b.setColor(Color.WHITE);

		drawInstructions();

		b.end();
		// Runs after b.end() because the transition and the game-over text open their own batch
		// passes.
		drawGameOver();
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions panel fades out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, -124);
	}

	void drawInstructions() {
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			b.draw(instructionsR, WIDTH / 2 + 5 - a.w(instructionsR)
					/ 2, 25, a.w(instructionsR) / 2,
					a.h(instructionsR) / 2, a.w(instructionsR),
					a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}

	/**
	 * Simulates the ball frame by frame with the same gravity and cap as moveBall() until it drops
	 * to y = 165. It returns that number of frames, which getLandingX() uses.
	 */
	int getFramesToReachTarY() {
		int frames = 0;

		float tarY = ballBounds.y;
		float velY = ballVel.y;

		while (tarY > 90 + 75) {
			frames++;

			if (velY > -MAX_VEL * 1.4f) {
				velY -= BALL_GRAVITY * (60 * delta);
			}

			tarY += delta * velY;
		}

		return frames;
	}

	void jump() {
		if (onGround) {
			buttonTarAlpha[B_UP] = .8f;
			jumpAlphaResetT = .15f;
			g.moy.setAnimation("jump", 4, false);
			// Clearing the pointer means a held jump button does not jump again on landing; a new
			// touch is needed.
			upPointer = -1;
			onGround = false;
			// Launches at 550 upward; losing 25 per frame at 60 fps, the hero reaches its peak
			// after 22 frames.
			velocityY = MAX_VEL * 1.1f;
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);

		instrAlpha = 1;
		instructions = true;

		reset();

		loadAssets();
		Gdx.input.setInputProcessor(inputAdapter);
	}

	void moveLeft() {
		if (onGround)
			g.moy.setAnimation("walk", 0, true);

		heroBounds.x -= SPEED * delta;
		buttonTarAlpha[B_LEFT] = .8f;
		heroBounds.x = Math.max(heroBounds.x, heroBounds.radius);
	}

	void moveRight() {
		if (onGround)
			g.moy.setAnimation("walk", 0, true);

		buttonTarAlpha[B_RIGHT] = .8f;
		heroBounds.x += SPEED * delta;
		// Stops the hero's edge at the pole, at x 370 for a radius of 25.
		heroBounds.x = Math.min(heroBounds.x, 395 - heroBounds.radius);
	}

	void moveVertically() {

		if (velocityY > -MAX_VEL * 1.4f) {
			velocityY -= GRAVITY * (60 * delta);
		}

		heroBounds.y += delta * velocityY;

		// Landing snaps the hero to the ground line and restores onGround, which jump() requires.
		if (heroBounds.y < GROUND) {
			heroBounds.y = GROUND;
			onGround = true;
			g.moy.setRotation(0);
		}
	}

	void reset() {
		gameOver = false;
		heroBounds.setPosition(200, GROUND);
		enemyBounds.setPosition(600, GROUND);

		resetBall();
	}

	void resetBall() {
		// Each rally starts with the ball just above the hero's current x, moving up and to the
		// right.
		ballBounds.setPosition(heroBounds.x, GROUND + 5);
		ballVel.set(250, 500);
	}

	void setButtonAlpha(float target) {
		// Only the left and right buttons are reset here. The jump button's target is managed by
		// jump() and updateButtonAlpha().
		for (int i = 0; i < 3; i++) {
			if (i != B_UP)
				buttonTarAlpha[i] = target;
		}
	}

	@Override
	public void update(float delta) {
		// Touch state from g.m is cached once per frame so every check in this frame sees the same
		// values.
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		if (loadingAssets)
			updateAssets();
		else {
			hitSoundT -= delta;
			setButtonAlpha(.4f);

			transition.update(delta);

			// Iterates backward so removing a faded coin does not skip the next one.
			for (int i = coins.size - 1; i >= 0; i--) {
				Coin coin = coins.get(i);
				coin.update(delta);

				if (coin.alpha <= 0)
					coins.removeIndex(i);
			}
			if (!gameOver) {
				updateButtonAlpha();

				if (!instructions) {
					moveBall();
					// Below y = 93, the ball counts as landed. On the hero's side this ends the
					// game; on the opponent's side it awards 10 coins and serves again.
					if (ballBounds.y < GROUND - 57) {
						if (ballBounds.x <= WIDTH / 2) {
							gameOver();
						} else {
							resetBall();
							g.playSound(a.coinS);
							g.addCoins(10);

							for (int i = 0; i < 10; i++)
								coins.add(new Coin(g, 400, 300));
						}
					}

					// Input, the hero's gravity and collisions run after the ball has moved, so
					// collisions compare this frame's positions.
					handleInput();
					moveVertically();
					handleBallCollision();
					moveEnemy();

					ballRotation += 160 * delta * ballRotSpd;
				}

				// The exit button works only once the instructions are dismissed, since the panel
				// covers the court until then.
				if (justTouched && exitCirc.contains(x, y)
						&& !instructions)
					leave();

				updateInstructions();
			}
		}
	}

	public void updateButtonAlpha() {
		// The jump button stays bright for 0.15 s after a jump and then falls back to 0.4.
		if (jumpAlphaResetT <= 0) {
			buttonTarAlpha[B_UP] = .4f;
		} else
			jumpAlphaResetT -= delta;

		for (int i = 0; i < 3; i++) {
			if (buttonAlpha[i] < buttonTarAlpha[i]) {
				// Each alpha moves toward its target at 1.5 per second, or 3 per second for the
				// jump button, and is clamped so it never overshoots.
				buttonAlpha[i] += (i != B_UP) ? delta * (1.5f)
						: delta * (1.5f) * 2;
				if (buttonAlpha[i] > buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];
			} else if (buttonAlpha[i] > buttonTarAlpha[i]) {
				buttonAlpha[i] -= (i != B_UP) ? delta * (1.5f)
						: delta * (1.5f) * 2;
				if (buttonAlpha[i] < buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];
			}
		}
	}

	void updateInstructions() {
		// The instructions panel fades at 2 per second, so a full fade takes half a second.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}

		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}
		// Taps on the panel's buttons are accepted only when it is almost fully visible, so a
		// fading panel cannot be tapped.
		if (justTouched && instrAlpha >= .95f) {

			if (playCirc.contains(x, y))
				instructions = false;

			else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}
}
