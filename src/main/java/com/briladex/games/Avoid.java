/*
 * Runs a lane-dodging arcade mini-game in a 480x800 world: the player character hops between a 3x3
 * grid of spots by flinging, tractors cross the grid along the same lanes, and coins pop up on
 * grid spots to be collected. update() drives everything each frame, first polling the
 * AssetManager until the atlas and music are ready, then advancing spawning, tractors, coin
 * pickup, queued swipes and the tween-driven position. Swipes start 0.21 s tweens on
 * horizontalTween or verticalTween, and pos is rebuilt every frame as origX/origY plus the signed
 * tween values. A tractor hit calls gameOver(), which starts the transition; when it finishes, the
 * listener calls reset() for a fresh round.
 */
package com.briladex.games;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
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
import com.briladex.utils.Tweenable;

public class Avoid extends AppHandler {

	/**
	 * World size in camera units; every position, lane and hit circle below is in these units,
	 * independent of screen pixels.
	 */
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	float timeElapsed;

	/**
	 * Codes stored in queueSwipe for a swipe that arrived while the player could not move yet; -1
	 * means nothing is queued.
	 */
	static final int Q_RIGHT = 0;
	static final int Q_LEFT = 1;
	static final int Q_UP = 2;
	static final int Q_DOWN = 3;

	static final String folder = "avoid";
	/**
	 * Selects the track file, so the music path is "music/music9.mp3".
	 */
	static final int MUSIC = 9;

	Vector2 pos = new Vector2();

	TextureRegion backgroundR, instructionsR;
	TextureRegion[] tractorR = new TextureRegion[3];

	/**
	 * Touch targets: play and close sit 72 units either side of the centre on the instructions
	 * card, and exit sits near the top right corner.
	 */
	Circle playCirc = new Circle(WIDTH / 2 + 72, 245, 60);
	Circle closeCirc = new Circle(WIDTH / 2 - 72, 245, 60);
	Circle exitCirc = new Circle(WIDTH - 37, HEIGHT - 140, 34);

	/**
	 * Coin and player hit circles share a radius of 20, so they overlap when their centres are
	 * closer than 40 units.
	 */
	Circle coinBounds = new Circle(0, 0, 20);
    Circle playerBounds = new Circle(0, 0, 20);

	boolean coinActive, tweening, moveRight, moveUp, isTouched, justTouched, gameOver, instructions;

    Array<Tractor> tractors = new Array<Tractor>();

	float coinT, coinSize, x, y, spawnTractorT, delta, origX, origY, targetX, targetY;

	/**
	 * Holds one of the Q_ codes or -1; only the latest blocked swipe is kept, since each new one
	 * overwrites it.
	 */
	int queueSwipe;

	Sound sound;

	GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {


		// Classifies a fling by its dominant axis and ignores it below 100 world units per second
		// along that axis; flings are ignored during instructions or after a loss.
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {


			if (!gameOver && !instructions) {

				// Converts the velocity into world units; the vertical value is negated because
				// touch y grows downward while world y grows upward.
				float vX = velocityX / Tools.Sx, vY = velocityY / -Tools.Sy;

				if (Math.abs(vX) > Math.abs(vY)) {
					if (vX > 100) swipeHorizontal(true);
					else if (vX < -100) swipeHorizontal(false);
				} else {
					if (vY > 100) swipeVertically(true);
					else if (vY < -100) swipeVertically(false);
				}
			}

			return false;
		}
	};

	/**
	 * Every finished transition resets the round, whatever its type.
	 */
	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int transitionType) {
			reset();
		}
	};

	OrthographicCamera cam = new OrthographicCamera();
	ShapeRenderer debug;

	AssetManager manager;

	Transition transition;
	float instrAlpha;

	/**
	 * Each tween animates a distance from 0 to 53 units; the sign comes from moveRight or moveUp
	 * when pos is rebuilt in update().
	 */
	Tweenable horizontalTween, verticalTween;

	GestureDetector detector;

    ParticleEffectPool grassPool;


    public Avoid(Game game) {
		super(game);

		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();

		manager = new AssetManager();

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);

		horizontalTween = new Tweenable();
		verticalTween = new Tweenable();

		detector = new GestureDetector(gestureAdapter);

        ParticleEffect particle = new ParticleEffect();
        particle.load(Gdx.files.internal("particles/froggerGrass"), Gdx.files.internal("particles"));
        // The pool starts with 5 grass effects and retains at most 15 freed ones; each Tractor
        // takes one and returns it when it leaves the screen.
        grassPool = new ParticleEffectPool(particle, 5, 15);

	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);

		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}





	private void drawGameOver() {

		// The transition is drawn outside the sprite batch, so the "Game Over" text is drawn in a
		// separate begin/end pair on top of it.
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, HEIGHT - 340, WIDTH, Align.center, true);
			b.end();
		}

	}

	/**
	 * Sets the flag that freezes gameplay and starts transition type 0, whose completion resets
	 * the game through the listener.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);

	}




	/**
	 * A tractor that enters 30 units off one screen edge, drives straight across at 192 units per
	 * second through one of three lanes, and marks itself inactive once 150 units past the
	 * opposite edge.
	 */
	class Tractor {

		int direction, color, rotation;
		float speed, delay;
		Circle bounds = new Circle();
		ParticleEffectPool.PooledEffect particle;

		boolean active = true;

		static final int RIGHT = 0;
		static final int LEFT = 1;
		static final int UP = 2;
		static final int DOWN = 3;

		Tractor() {
			// Picks one of the three tractor textures and one of the four directions at random.
			color = MathUtils.random(2);
			direction = MathUtils.random(3);
			speed = 192;

			particle = grassPool.obtain();
			particle.reset();
			for (int i = 0; i < particle.getEmitters().size; i++) { // setup color

				// Resets every emitter's tint to a single grey colour before the
				// direction-specific angle is applied.
				particle.getEmitters().get(i).getTint().setColors(new float[]{0.7f, 0.7f, 0.7f, 1});

			}

			// spawn off screen on one of three lanes and spray grass behind the tractor
			switch (direction) {
				case RIGHT:

					rotation = -90;
					// Horizontal lanes are at y = 305 + k * 480/9 for k = 0..2, about 305, 358.3
					// and 411.7, close to the player's rows at 309, 362 and 415.
					bounds.set(-30, 305 + MathUtils.random(2) * WIDTH / 9f, 20);
					for (int i = 0; i < particle.getEmitters().size; i++) {

						particle.getEmitters().get(i).getAngle().setHigh(90 + 60, 180 + 30);

					}
					break;


				case LEFT:

					rotation = 90;
					bounds.set(WIDTH + 30, 305 + MathUtils.random(2) * WIDTH / 9f, 20);
					for (int i = 0; i < particle.getEmitters().size; i++) {

						particle.getEmitters().get(i).getAngle().setHigh(-90 + 60, 90 - 60);

					}
					break;

				case UP:

					// Vertical lanes are at x = 187 + k * 480/9, about 187, 240.3 and 293.7,
					// matching the player's columns 187, 240 and 293; rotation keeps its default 0
					// in this case.
					bounds.set(187 + MathUtils.random(2) * WIDTH / 9f, -30, 20);
					for (int i = 0; i < particle.getEmitters().size; i++) {

						particle.getEmitters().get(i).getAngle().setHigh(180 + 30 + 30, 360 - 60);

					}
					break;

				case DOWN:
					rotation = 180;
					bounds.set(187 + MathUtils.random(2) * WIDTH / 9f, HEIGHT + 30, 20);
					for (int i = 0; i < particle.getEmitters().size; i++) {

						particle.getEmitters().get(i).getAngle().setHigh(90 - 30, 90 + 30);

					}
					break;
			}

		}

		void draw() {
			m.drawTexture(tractorR[color], bounds.x, bounds.y, false, false, 1, rotation);

		}

		void drawGrass() {
			particle.draw(b);
		}


		/**
		 * Runs the tractor only once delay is no longer positive, tests the hit, then moves and
		 * drags the grass effect behind it.
		 */
		void update() {
			delay -= delta;
			if (!(delay > 0)) {

				// Grass particles run at 1.5 times game speed.
				particle.update(delta * 1.5f);

				// Overlap is tested before moving. Only the first overlapping tractor in a frame
				// triggers gameOver() and the sound.
				if (!gameOver && Intersector.overlaps(playerBounds, bounds)) {
					gameOver();
					g.playSound(a.ouchS, 1f);
				}

				switch (direction) {
					case RIGHT:
						bounds.x += delta * speed;

						particle.setPosition(bounds.x - 10f, bounds.y - 10f);

						// Crossing takes about 660 / 192 ≈ 3.4 s from spawn at -30 to the cutoff
						// at 630.
						if (bounds.x > WIDTH + 150) active = false;
						break;

					case LEFT:
						bounds.x -= delta * speed;
						particle.setPosition(bounds.x + 10f, bounds.y - 10f);

						if (bounds.x < -150) active = false;
						break;

					case UP:
						bounds.y += delta * speed;
						particle.setPosition(bounds.x, bounds.y);
						if (bounds.y > HEIGHT + 150) active = false;
						break;

					case DOWN:
						bounds.y -= delta * speed;
						particle.setPosition(bounds.x , bounds.y);
						if (bounds.y < -150) active = false;
						break;
				}
			}
		}
	}


	@Override
	public void dispose() {

		Gdx.input.setInputProcessor(null);
		manager.clear();

	}

	@Override
	public void draw() {
		// Draw order matters: background, coin, grass trails, player, tractors, flying coins, UI,
		// then instructions, so tractors cover the player and the instructions card covers
		// everything.
		b.setProjectionMatrix(cam.combined);

		b.begin();

		// The background is drawn with blending off, since it is drawn first and nothing lies
		// beneath it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		if (coinActive) {
			m.drawTexture(a.coinR[0], coinBounds.x, coinBounds.y, false, false, coinSize, 0);
		}


        for (Tractor t : tractors) t.drawGrass();


		g.moy.setSize(0.22f);
		g.moy.draw(pos.x, pos.y - 24, delta);
        g.moy.moveEyesRandomly(delta);

        for (Tractor t : tractors) t.draw();

        g.renderFlyingCoins();


		drawDefaultUI();
		drawInstructions();

		b.end();
		// Called after b.end() because drawGameOver draws the transition outside the batch and
		// then opens its own batch.
		drawGameOver();

	}

	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in, so at instrAlpha 1 it is
		// invisible.
		b.setColor(1, 1, 1, 1 - instrAlpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha != 0) {

			b.setColor(1, 1, 1, instrAlpha);
			// Passing instrAlpha as both scale factors makes the card grow from its centre as it
			// fades in, and shrink as it fades out.
			b.draw(instructionsR, WIDTH / 2 + 5 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}

	@Override
	public void leave() {
		// Leaves through the shared app transition with type 1 and drops gesture input immediately
		// so no further flings reach this game.
		g.appTransition.start(1);
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void load() {

		// Registers this game as the active app, switches orientation, routes input to the gesture
		// detector and shows the instructions before the assets finish loading.
		g.app = this;
		g.m.setOrientation(true);
		Gdx.input.setInputProcessor(detector);

		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();


	}

	/**
	 * Restores the start state: player at the centre spot (240, 362), first coin after 2 s, no
	 * tractors and no running tweens.
	 */
	void reset() {
		coinT = 2;
		gameOver = tweening = coinActive = false;
		coinSize = 0;

		// Killing both tweens stops a pending completion callback from touching tweening after the
		// reset.
		m.tweenManager.killTarget(horizontalTween);
		m.tweenManager.killTarget(verticalTween);

		verticalTween.setValue(0);
		horizontalTween.setValue(0);

		pos.set(WIDTH / 2, 362);

		queueSwipe = -1;
		origX = targetX = pos.x;
		origY = targetY = pos.y;

		timeElapsed = 0;


		tractors.clear();
	}


	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);


		manager.load("music/music" + Avoid.MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
	}

	/**
	 * Polls the AssetManager once per frame; until update() returns true only the progress value
	 * changes.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();

		if (manager.update()) {


			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			// This literal path must stay equal to the one built from folder in loadAssets(), or
			// the lookup fails.
			TextureAtlas atlas = manager.get("arcade/avoid/items.atlas", TextureAtlas.class);

			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			Tools.loadArray(atlas, tractorR, "tractor");

			loadingAssets = false;
		}
	}

	@Override
	public void update(float delta) {

		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;


		// While loading, nothing else runs, including the transition and the exit button.
		if (loadingAssets) {
			updateAssets();
		}

		else {

			if (!instructions && !gameOver) {
				timeElapsed += delta;

				spawnTractorT -= delta;

				// A new tractor appears every 0.8 to 1.1 s.
				if (spawnTractorT < 0) {
					spawnTractorT = MathUtils.random(.8f, 1.1f);
					tractors.add(new Tractor());
				}


                // Iterates backwards so removeIndex does not skip the element that slides into the
                // freed slot; the particle goes back to the pool before removal.
                for (int i = tractors.size - 1; i >= 0; i--) {
                    Tractor t = tractors.get(i);
			    	t.update();
					if (!t.active) {
					    t.particle.free();
					    tractors.removeIndex(i);
                    }
                }


				// After a pickup coinT is 1, so the next coin appears one second later; the timer
				// keeps going negative while a coin is active.
				coinT -= delta;
				if (coinT < 0 && !coinActive) {
					spawnCoin();
				}

				// The coin grows at 2 per second, reaching full size in 0.5 s, but it can be
				// collected while still growing.
				if (coinActive && coinSize < 1) {
					coinSize += delta * 2;
					if (coinSize > 1) coinSize = 1;
				}

				// A pickup adds 3 coins and launches 3 flying Coin animations from the coin's
				// spot.
				if (Intersector.overlaps(playerBounds, coinBounds) && coinActive) {
					coinT = 1;
					coinActive = false;
					g.addCoins(3);
					g.playSound(a.coinS);

                    for (int i = 0; i < 3; i++) g.coinArray.add(new Coin(g, coinBounds.x, coinBounds.y, 1, true));

                }


				// playerBounds is taken from pos before this frame's move, so tractor and coin
				// checks trail the drawn position by a frame.
				playerBounds.setPosition(pos.x, pos.y);


				// A queued swipe replays only once the player sits exactly on its target spot; if
				// the replay is still blocked it re-queues itself, and the reset below discards
				// it.
				if (queueSwipe > -1 && pos.x == targetX && pos.y == targetY) {
					switch (queueSwipe) {
						case Q_RIGHT:
							swipeHorizontal(true);
							break;

						case Q_LEFT:
							swipeHorizontal(false);
							break;

						case Q_DOWN:
							swipeVertically(false);
							break;

						case Q_UP:
							swipeVertically(true);
							break;
					}

					queueSwipe = -1;
				}

				// With origX 240, moveRight false and the tween at 26.5, x is 240 - 26.5 = 213.5;
				// the other axis stays at its origin because its tween was zeroed.
				pos.set(origX + horizontalTween.getValue() * (moveRight? 1 : -1), origY + verticalTween.getValue() * (moveUp ? 1: -1));



			}

			// The transition keeps updating during the instructions and after a loss, so the
			// game-over fade and reset still run.
			transition.update(delta);


            if (justTouched && exitCirc.contains(x,y) && !instructions) {
                leave();
            }


			updateInstructions();
		}
	}


	void spawnCoin() {
		coinSize = 0;
		coinActive = true;
		// Coins use the tractor lane columns and rows at y = 305, 361 or 417, so every coin sits
		// on a tractor path.
		coinBounds.setPosition(187 + MathUtils.random(2) * WIDTH / 9f, 305 + MathUtils.random(2) * 56);

		// Rerolls until the coin does not overlap the player; the spawn never lands on the
		// player's spot.
		while (Intersector.overlaps(playerBounds, coinBounds)) {
			coinBounds.setPosition(187 + MathUtils.random(2) * WIDTH / 9f, 305 + MathUtils.random(2) * 56);
		}
	}


	void swipeHorizontal(boolean right) {
		// Moves only when no tween runs and the player rests on its target; right needs x ≤ 267
		// and left needs x ≥ 212, which keeps x within 187, 240 and 293.
		if (!tweening && pos.x == targetX && pos.y == targetY && ((right && pos.x <= 267) || (!right && pos.x >= 212))) {
			g.playSound(a.swoshS, .5f);
			moveRight = right;
			origX = pos.x;
			origY = pos.y;

			// origX and origY were just set to pos, so zeroing both tweens leaves pos unchanged
			// when it is rebuilt.
			verticalTween.setValue(0);
			horizontalTween.setValue(0);

			Tween.to(horizontalTween, 0, .21f)
					.ease(TweenEquations.easeInOutSine)
					.target(53)
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							if (type == TweenCallback.COMPLETE) {
								tweening = false;
							}
						}
					})
					.start(m.tweenManager);

			// targetX must equal where the tween ends, since the next swipe and queued swipes
			// compare pos with it exactly.
			targetX = origX + (right ? 53 : -53);
			tweening = true;


		} else queueSwipe = (right) ? Q_RIGHT : Q_LEFT;
	}



	void swipeVertically(boolean up) {
		// Up needs y ≤ 389 and down needs y ≥ 333, limiting the rows to 309, 362 and 415.
		if (!tweening && pos.x == targetX && pos.y == targetY && ((up && pos.y <= 389) || (!up && pos.y >= 333))) {
            g.playSound(a.swoshS, .5f);
			moveUp = up;
			origX = pos.x;
			origY = pos.y;

            horizontalTween.setValue(0);
            verticalTween.setValue(0);



            Tween.to(verticalTween, 0, .21f)
                    .ease(TweenEquations.easeInOutSine)
                    .target(53)
                    .setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            if (type == TweenCallback.COMPLETE) {
                                tweening = false;
                            }

                        }
                    })
                    .start(m.tweenManager);


			targetY = origY + (up ? 53 : -53);
            tweening = true;


        } else queueSwipe = (up) ? Q_UP : Q_DOWN;
	}



	/**
	 * Fades the card in or out at 2 per second, about half a second either way.
	 */
	void updateInstructions() {

		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}



		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}

		// Buttons respond only when the card is almost fully shown, so a tap during the fade does
		// nothing.
		if (justTouched && instrAlpha >= .95f) {



			// Play hides the instructions, which starts gameplay and lets the exit button fade in.
			if (playCirc.contains(x ,y )) {
				instructions = false;
			} else if (closeCirc.contains(x ,y )) {
				leave();

			}
		}
	}

}
