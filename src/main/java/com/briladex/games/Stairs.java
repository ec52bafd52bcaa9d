/*
 * A mini-game in which a sheep climbs a zigzag staircase of randomly placed steps. Each frame,
 * update reads touch state and polls the AssetManager until loading finishes; after that, taps on
 * the up and turn buttons go to moveToNextStep. That method lands the sheep on the next step, or
 * starts a fall if the sheep faces away from the step's side. Steps are built by the inner Step
 * constructor, which reads and advances the shared lastX, lastStepRight and stepIndex fields, so
 * steps must be created in index order. A fall ends in gameOver, which starts the transition; its
 * listener calls reset to rebuild the stairs.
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

public class Stairs extends AppHandler {
	
	static final String folder = "stairs";
	final static int WIDTH = 480;
	final static int HEIGHT = 800;
	static final int MUSIC = 2;

	AssetManager manager;
	
	float bkY;
	
	/**
	 * These touch circles are tested against the raw g.m coordinates in update, and the buttons
	 * are drawn at the same centres in drawDefaultUI.
	 */
	Circle upBounds = new Circle(120, 60, 50);
	Circle turnBounds = new Circle(360, 60, 50);
	Circle playCirc = new Circle(WIDTH / 2 + 72, 245, 60);
	Circle closeCirc = new Circle(WIDTH / 2 - 72, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);
	
	TextureRegion backgroundR, instructionsR, btnUpR, btnTurnR;
	TextureRegion cloudR;
	TextureRegion[] stepR = new TextureRegion[2];
	TextureRegion[] sheepR = new TextureRegion[2];
	/**
	 * lastX is the x of the most recently created step. acc grows by 20 per second during a fall,
	 * so the sheep's drop speed is about 1200 px/s after one second.
	 */
	float lastX, acc;
	/**
	 * Index of the step the sheep jumps to next; moveToNextStep looks it up and then increments
	 * it.
	 */
	int sheepStep;
	/**
	 * Seconds since the last jump. It selects the sprite frame (frame 1 for the first 0.1 s) and
	 * drives the fading ghost.
	 */
	float sheepT;
	Sound dieS, jumpS;
    
	Vector2 sheepPos = new Vector2();
	Vector2 camLerp = new Vector2();
	Vector2 camTarget = new Vector2();
	Vector2 prevPos = new Vector2();
	
	OrthographicCamera cam;
	boolean sheepFlip, gameOver, falling, instructions, prevFlip;
	Transition transition;
	float instrAlpha;

	/**
	 * Next index to hand out; every Step is constructed with it, and the constructor increments
	 * it.
	 */
	int stepIndex;
	boolean lastStepRight;
	Array<Step> steps = new Array<Step>();
	Array<Cloud> clouds = new Array<Cloud>();

	float delta;
	boolean justTouched;
	boolean isTouched;
	float x, y;
	
	ShapeRenderer debug;

	TransitionListener listener = new TransitionListener() {
		@Override public void transitionDone(int index) { reset(); }
	};
	
	public Stairs(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void drawGameOver() {
		transition.draw();
		if (!gameOver)
			return;
		b.begin();
		a.font.setColor(1, 1, 1, 1);
		a.font.getData().setScale(1f);
		a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
		b.end();
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	private void loadAssets() {
		loadingAssets = true; Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/die.mp3", Sound.class);
		manager.load("arcade/" + folder + "/jump.mp3", Sound.class);
	}

	/**
	 * Finds the step by a linear search on index. A right-facing sheep (sheepFlip false) lands
	 * only on a step whose right is true. For example, a turn press flips a right-facing sheep to
	 * the left, so a following right step makes it fall.
	 */
	private void moveToNextStep(boolean manual) {
		Step s = null;
		for (Step step : steps) if (step.index == sheepStep) { s = step; break; }
		
		// No jump sound for the initial placement done by reset, which also runs before jumpS is
		// loaded.
		if (jumpS != null && sheepStep > 0)
			g.playSound(jumpS, 1);
		
		prevFlip = sheepFlip;
		prevPos = sheepPos.cpy();
		sheepT = 0;
		
		if (manual)
			sheepFlip = !sheepFlip;
		
		// The placement from reset puts the sheep on step 0, facing the side that step 1 lies on.
		if (sheepStep == 0) {
			sheepFlip = !steps.get(1).right ? true : false;
			sheepPos.set(s.pos.x, s.pos.y + 50);
		} else {
			if (s.right == (sheepFlip ? false : true)) {
				sheepPos.set(s.pos.x, s.pos.y + 50);
				s.collectCoin();
			} else {
				falling = true;
				// On a miss the sheep is offset back by 80 px, which is the previous step's x, one
				// row higher, and it falls from there.
				sheepPos.set(s.pos.x + (s.right ? -80 : 80), s.pos.y + 50);
			}
		}
		sheepStep++;
		// The background moves 5 px and the clouds 10 px per jump, giving a parallax climb.
		bkY -= 5;
		
		for (Cloud c : clouds) {
			c.posY -= 10;
		}
		
		removeObsoleteSteps();
	}

	/**
	 * Steps more than 10 indices below sheepStep are replaced by new ones at the top, so the count
	 * stays 30. At sheepStep 15, min is 5 and steps 0–4 become 30–34. Iterating backwards keeps
	 * removeIndex from skipping entries, and the appended steps are never revisited.
	 */
	private void removeObsoleteSteps() {
		int min = sheepStep - 10;
		for (int i = steps.size - 1; i >= 0; i--) {
			if (steps.get(i).index < min) {
				steps.removeIndex(i);
				steps.add(new Step(stepIndex));
			}
		}
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once everything queued is loaded; only then are regions and
		// sounds fetched and gameplay allowed.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			cloudR = atlas.findRegion("cloud");
			btnUpR = atlas.findRegion("btnUp");
			btnTurnR = atlas.findRegion("btnTurn");
			Tools.loadArray(atlas, sheepR, "sheep");
			Tools.loadArray(atlas, stepR, "step");
			dieS = manager.get("arcade/" + folder + "/die.mp3", Sound.class);
			jumpS = manager.get("arcade/" + folder + "/jump.mp3", Sound.class);
			loadingAssets = false;
		}
	}
	
//---------------------------------------------------------
// AppHandler Methods
//---------------------------------------------------------
	
	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		cam.position.set(camLerp.x, camLerp.y, 0);
		cam.update();
		Gdx.gl.glClearColor(99f/255f, 214f/255f, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Background and clouds are drawn before the camera matrix is applied, so they do not
		// follow the sheep.
		b.begin();
		b.draw(backgroundR, 0, bkY);
		for (Cloud c : clouds)
			c.render();
		b.end();
		
		b.setProjectionMatrix(cam.combined);
		b.begin();
		for (Step s : steps)
			s.draw();
		
		// Ghost of the pre-jump position. Its alpha is 0.5·(1−5t): 0.5 at t=0, 0.25 at t=0.1, 0 at
		// 0.2. It is skipped until the first real jump, because reset leaves sheepStep at 1.
		if (sheepStep > 1 && sheepT < 0.2f) {
			b.setColor(1, 1, 1, MathUtils.clamp(0.5f * (1 - 5 * sheepT), 0, 1));
			m.drawTexture(sheepR[sheepT > 0.1f ? 0 : 1],
					prevPos.x - 2, prevPos.y - 15, prevFlip, false, 0.8f, 0);
			b.setColor(Color.WHITE);
		}
		m.drawTexture(sheepR[sheepT > 0.1f ? 0 : 1],
				sheepPos.x - 2, sheepPos.y - 15, sheepFlip, false, 0.8f, 0);
		
		// Coins come after the sheep so they render in front of it.
		for (Step s : steps)
			s.drawCoin();
		b.end();

		// Back to screen-space projection for the UI layer.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		drawDefaultUI();
		drawInstructions();
		b.end();

		drawGameOver();
	}

	void drawDefaultUI() {
		
		// The exit button fades out as the instruction panel fades in.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, 165);
		m.drawTexture(btnUpR, upBounds.x, upBounds.y);
		m.drawTexture(btnTurnR, turnBounds.x, turnBounds.y);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;
		b.setColor(1, 1, 1, instrAlpha);
		// Scaled by instrAlpha about its own centre, so the panel grows while fading in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2,
			200,
			a.w(instructionsR) / 2, a.h(instructionsR) / 2,
			a.w(instructionsR), a.h(instructionsR),
			instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// The instruction panel starts fully shown, and reset builds the stairs before any asset
		// is loaded.
		instrAlpha = 1;
		instructions = true;
		
		reset();
		loadAssets();
	}

	void reset() {
		gameOver = false;
		steps.clear();
		acc = 0;
		bkY = 0;
		falling = false;
		sheepStep = 0;
		stepIndex = 0;
		lastX = WIDTH / 2;
		for (int i = 0; i < 30; i++)
			steps.add(new Step(stepIndex));
		moveToNextStep(false);
		
		clouds.clear();
		for (int i = 0; i < 4; i++) clouds.add(new Cloud());
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets) {
			updateAssets();
		} else {
			// Once over, only the transition advances, until its listener calls reset.
			if (gameOver) {
				transition.update(delta);
				return;
			}
			
			sheepT += delta;
			
			// Taps are ignored while falling or while the instruction panel is up.
			if (justTouched && !falling && !instructions && !gameOver) {
				if (upBounds.contains(x, y))
					moveToNextStep(false);
				else if (turnBounds.contains(x, y))
					moveToNextStep(true);
			}
			
			if (!falling) {
				// The camera aims 150 px above the sheep. During a fall only x is followed, so the
				// sheep drops away until it is 500 px below the camera centre.
				camTarget.set(sheepPos.x, 150 + sheepPos.y);
			} else {
				camTarget.x = sheepPos.x;
				acc += 20 * delta;
				sheepPos.y -= 60 * delta * acc;
				if (sheepPos.y < cam.position.y - 500) {
					g.playSound(dieS, 1);
					gameOver();
				}
			}
			
			// A fixed 0.6 factor per frame, so the smoothing depends on frame rate.
			camLerp.lerp(camTarget, 0.6f);
			
			transition.update(delta);
			if (justTouched && exitCirc.contains(x, y) && !instructions)
				leave();
			updateInstructions();
		}
	}

	void updateInstructions() {
		// Fades at 2 per second, so a full fade takes 0.5 s. Buttons on the panel respond only
		// once alpha reaches 0.95.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y))
				instructions = false;
			else
			if (closeCirc.contains(x, y))
				leave();
		}
	}

//---------------------------------------------------------
// Cloud Class
//---------------------------------------------------------
	
	class Cloud {
		/**
		 * Clouds drift left at 10·speed px/s. Past x −140 they respawn beyond the right edge, and
		 * when jumps push them below y −51 they wrap to the top.
		 */
		float posX, posY, size, speed;
		Cloud() {
			posX = MathUtils.random(WIDTH);
			posY = MathUtils.random(400, 900);
			size = MathUtils.random(0.6f, 1);
			speed = MathUtils.random(0.3f, 1);
		}
		void draw() {
			b.setColor(1, 1, 1, 0.7f);
			m.drawTexture(cloudR, posX, posY, size, 0);
			b.setColor(Color.WHITE);
		}
		void render() {
			posX -= 10 * delta * speed;
			if (posX < -140) {
				posX = WIDTH + 140;
				posY = MathUtils.random(400, 900);
				size = MathUtils.random(0.6f, 1);
				speed = MathUtils.random(0.3f, 1);
			}
			if (posY < -51) {
				posY = HEIGHT + 51;
			}
			draw();
		}
	}
	
//---------------------------------------------------------
// Step Class
//---------------------------------------------------------
	
	class Step {
		Coin c;
		boolean right, flip, coinCollected;
		int index, type;
		Vector2 pos = new Vector2();
		
		/**
		 * There is a 70% chance to keep the previous direction. The y follows the index: step 3
		 * sits at 3·45+100 = 235. A coin is placed on every even index except 0.
		 */
		Step(int index) {
			this.index = index;
			type = MathUtils.random(1);
			flip = MathUtils.randomBoolean();
			
			if (MathUtils.randomBoolean(0.7f))
				right = lastStepRight;
			else
				right = !lastStepRight ? true : false;
			
			pos.y = index * 45 + 100;
			pos.x = lastX + (right ? 80 : -80);
			lastX = pos.x;

			if (stepIndex % 2 == 0 && stepIndex > 0) {
				c = new Coin(g, pos.x, pos.y + 20);
			}

			stepIndex++;
			lastStepRight = right;
		}
		
		/**
		 * Awards 2 coins at most once per step.
		 */
		void collectCoin() {
			if (c != null && !coinCollected) {
				g.addCoins(2);
				g.playSound(a.coinS);
				coinCollected = true;
			}
		}
		
		void draw() {
			m.drawTexture(stepR[type], pos.x, pos.y, flip, false, 1, 0);
		}
		
		/**
		 * An uncollected coin goes through render(0, delta); a collected one keeps being updated
		 * and drawn separately.
		 */
		void drawCoin() {
			if (c != null)
				if (!coinCollected)
					c.render(0, delta);
				else {
					c.update(delta);
					c.draw();
				}
		}
	}
}
