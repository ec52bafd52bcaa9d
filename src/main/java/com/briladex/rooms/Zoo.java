/*
 * Runs a portrait mini-game with two parts: a row of swipeable habitat pages where animals wander
 * and drop coins, and a lottery machine that slides in over them and is simulated with Box2D. In
 * the machine, a kinematic spoked wheel tumbles ten ball bodies, and paying the current price
 * makes it slow to a stop. The ball nearest a fixed point then becomes the winner, and its colour
 * picks the environment of a random animal added to the habitats. load() queues assets, and
 * update() polls them until they finish before any game logic runs. After that, update() copies
 * input into shared fields (delta, x, y, touch flags) that the inner classes read, then advances
 * the swipe, the wheel, the reveal timers and the physics. The price and each habitat's
 * environment, animal type and animal count persist through saveData() and loadData().
 */
package com.briladex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.CoinManager;
import com.briladex.utils.Colors;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;

import java.util.Comparator;

public class Zoo extends AppHandler {

	protected static final String folder = "zoo";
	static final String savePrep = "Zoo_";

	/**
	 * Pixels per physics metre: screen-space pixel values are divided by this before reaching
	 * Box2D and multiplied back when drawing, e.g. 240 px becomes 8 m.
	 */
	static float SCL = 30f;
	static final int WIDTH = 480, HEIGHT = 800,
			INITIAL_ANIMAL_COST = 400;
	/**
	 * WIN_BALL_Y is the pixel height where the winning ball and revealed animal are shown;
	 * DEF_WHEEL_SPEED is an angular velocity in rad/s, and a negative value turns the wheel
	 * clockwise.
	 */
	static final float WIN_BALL_Y = 62f, DEF_WHEEL_SPEED = -1.2f;
	static final boolean PORTRAIT = true;

	// assets
	TextureAtlas atlas;
	TextureRegion spakenR, machineR, wheelR, fenceR, shadowR, pageDotR;
	TextureRegion[] ballR = new TextureRegion[3],
			backgroundR = new TextureRegion[3],
			grassR = new TextureRegion[5], desertR = new TextureRegion[5],
			iceR = new TextureRegion[5];
	/**
	 * Indexed first by environment (0 grass, 1 desert, 2 ice), then by animal type; it holds the
	 * same array objects, so regions later stored in grassR, desertR or iceR are visible here too.
	 */
	TextureRegion[][] animalR = new TextureRegion[][]{grassR, desertR, iceR};

	// sound
	Sound pigS, cowS, horseS, elephantS;

	// camera
	OrthographicCamera cam = new OrthographicCamera();

	// buttons
	Circle exitCirc = new Circle(432, 660, 40);
	/**
	 * Tap target that opens the machine; exitCirc is shared by the exit button while the machine
	 * is closed and the return button while it is open.
	 */
	Circle lotteryBounds = new Circle(40, 593, 40);

	// coins
	CoinManager coinManager;

	// input
	float delta, x, y;
	/**
	 * Copied from m at the start of every update() so the inner classes can read one consistent
	 * frame of input.
	 */
	boolean isTouched, justTouched;
	GestureDetector.GestureAdapter adapter;
	GestureDetector detector;

	// menu variables
	float menuPos, flingVel;
	
	/**
	 * The page nearest menuPos, chosen by updateSwipe(); it stays null until the first swipe
	 * update has run.
	 */
	Habitat currentHabitat;
	Sort sorter = new Sort();
	
	// machine animation
	boolean lotteryActive;
	/**
	 * Prevents a second open or close tween from starting while one is still running.
	 */
	private boolean lotteryTweenActive;
	/**
	 * Runs from 0 (closed) to 1 (fully open); several checks compare it with exactly 0 to mean the
	 * machine is fully closed.
	 */
	Tweenable lotteryTween = new Tweenable();

	ParticleEffect smoke = new ParticleEffect();

	World world;
	AssetManager manager;
	ShapeRenderer debug;
	Box2DDebugRenderer debugRenderer = new Box2DDebugRenderer();
	/**
	 * wheelSpeed is pushed into the wheel body every frame; particleTimer counts down from the
	 * moment a winning ball is chosen until the reveal.
	 */
	float wheelOffset, wheelSpeed = DEF_WHEEL_SPEED, particleTimer,
			wheelRadius;
	/**
	 * wonAnimal is set to -1 by resetWheel() to mean no animal is being shown.
	 */
	int winningEnvironment, wheelCost = INITIAL_ANIMAL_COST, wonAnimal;
	float[] ball_x, ball_y;
	Array<Ball> balls = new Array<Ball>();
	Array<Habitat> habitats = new Array<Habitat>();
	Ball winningBall;
	boolean stoppedWheel;
	/**
	 * Tap area, in screen pixels, that starts a paid spin while the machine is open.
	 */
	Rectangle spakenBounds = new Rectangle(347, 256, 133, 282);
	float wheelPieces;
	Vector2 wheelCenter, tmpBall = new Vector2();
	Body wheel;
	float wonAnimalAlpha;

	public Zoo(Game game) {
		super(game);
		// wheel properties
		wheelOffset = -95;
		wheelRadius = 140.5f;
		wheelPieces = 24;
		// Converted to metres: (240, 305) px becomes about (8, 10.17).
		wheelCenter = new Vector2(240 / SCL, (400 + wheelOffset) / SCL);
		// arrays
		ball_x = new float[]{159, 159, 256, 249, 325, 287, 231, 332, 204, 280};
		ball_y = new float[]{444, 381, 473, 395, 443, 339, 324, 376, 424, 430};

		adapter = new GestureDetector.GestureAdapter() {

			@Override
			public boolean pan(float x, float y, float deltaX, float deltaY) {
				// Horizontal drag scrolls the pages directly, but only while the machine is fully
				// closed.
				if (canSwipeMenu()) menuPos += deltaX / Tools.Sx;

				return false;
			}

			@Override
			public boolean touchDown(float x, float y, int pointer, int button) {
				if (canSwipeMenu()) flingVel = 0f;
				return false;
			}

			@Override
			public boolean fling(float velocityX, float velocityY, int pointer) {
				// Turns a fling speed into a per-frame step, e.g. 700 px/s with Tools.Sx of 1
				// gives 20; updateSwipe() then decays it.
				if (canSwipeMenu()) flingVel = velocityX / 35 / Tools.Sx;
				return false;
			}

		};

		world = new World(new Vector2(0, -9.8f), true);

		cam.setToOrtho(false, WIDTH / SCL, HEIGHT / SCL);

		manager = new AssetManager();
		debug = new ShapeRenderer();
		
		// ui
		landscape = false;

		// init coin manager
		coinManager = new CoinManager(game);
		
		// create wheel
		float pieceAngle = MathUtils.PI2 / wheelPieces;
		// Half-length of one rim piece, radius·tan(π/24): 140.5·0.1317 ≈ 18.5 px, or about 0.62 m.
		// With this length the 24 boxes meet corner to corner and form a closed polygon.
		float spoke_h = (float) (wheelRadius * Math.tan(pieceAngle / 2) / SCL);
		BodyDef bd = new BodyDef();
		bd.position.set(wheelCenter);
		// Kinematic, so gravity and the balls never move the wheel; it turns only at the velocity
		// set in update().
		bd.type = BodyDef.BodyType.KinematicBody;
		wheel = world.createBody(bd);
		// input
		detector = new GestureDetector(adapter);
		// create spakes
		PolygonShape pShape = new PolygonShape();
		FixtureDef fd = new FixtureDef();
		// The same FixtureDef is reused for the balls below after its restitution and shape are
		// changed.
		fd.restitution = 0.8f;
		fd.friction = 0.8f;
		fd.density = 1f;
		fd.shape = pShape;
		for (int i = 0; i < wheelPieces; i++) {
			float rot = MathUtils.PI2 / wheelPieces * (i);
			// At rot 0 the box sits at (radius, 0) with its long side vertical, which makes it
			// tangent to the circle.
			pShape.setAsBox(
					0.1f,
					spoke_h,
					new Vector2(wheelRadius / SCL * MathUtils.cos(rot),
							wheelRadius / SCL * MathUtils.sin(rot)), rot);
			wheel.createFixture(fd);
			// add a wider wall piece every third of the wheel
			if (i % MathUtils.ceil(wheelPieces / 3) == 0) {
				pShape.setAsBox(12.5f / SCL, 68f / SCL, 
						new Vector2(wheelRadius / SCL * MathUtils.cos(rot),
								wheelRadius / SCL * MathUtils.sin(rot)), 
						rot + MathUtils.PI / 2);
				wheel.createFixture(fd);
			}
		}
		// Box2D copies shape data into each fixture, so the shape can be freed once the fixtures
		// exist.
		pShape.dispose();

		// create balls
		CircleShape cs = new CircleShape();
		float ballradius = 15f;
		cs.setRadius(ballradius / SCL);
		bd.type = BodyDef.BodyType.DynamicBody;
		fd.restitution = 0.9f;
		fd.shape = cs;
		
		for (int i = 0; i < ball_x.length; i++) {
			// Start positions are given in pixels and shifted by wheelOffset, the same offset
			// applied to the wheel centre, so every ball starts inside the wheel.
			bd.position.set(ball_x[i] / SCL, (ball_y[i] + wheelOffset) / SCL);
			Body b = world.createBody(bd);
			b.createFixture(fd);
			// The index sets the ball's type: balls 0–3 get type 0, 4–6 type 1, and 7–9 type 2.
			balls.add(new Ball(b, i));
		}
		
		cs.dispose();
		
		smoke.load(Gdx.files.internal("particles/zoo"),
				Gdx.files.internal("particles"));

		// Restores habitats after the physics setup; no assets are loaded yet at this point.
		loadData();
	}

	// finds which ball is nearest the bottom of the wheel, and moves it to
	// the winning position
	private void checkForWinningBall() {
		// Picks the ball closest to (240, 180) px. The wheel centre is at y 305 with radius 140.5,
		// so that point lies just inside the bottom of the rim.
		winningBall = null;
		for (Ball b : balls) {
			tmpBall.set(b.body.getPosition().x * SCL, b.body.getPosition().y
					* SCL);
			if (winningBall == null
					|| tmpBall.dst(240, 180) < winningBall.body.getPosition()
							.scl(SCL).dst(240, 180)) {
				winningBall = b;
			}
		}
		// The reveal in update() fires when this one-second countdown expires.
		particleTimer = 1.0f;
		// Taking the body out of the simulation keeps it from being knocked away while it rests at
		// the display spot.
		winningBall.body.setActive(false);
		winningBall.body.setTransform(240 / SCL, WIN_BALL_Y / SCL, 0);
		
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
	
	private void drawLotteryMachine() {
		float v = lotteryTween.getValue();
		// While the machine is fully closed, nothing of it is drawn.
		if (v <= 0f) return;
		
		// overlay
		m.drawOverlay(Colors.OVERLAY_PURPLE, 0.7f * v);
		
		// Everything is drawn offset upward by the unopened fraction, e.g. v = 0.5 gives dy = 400,
		// so the machine slides down into place as the tween rises.
		float dy = HEIGHT - HEIGHT * v;
		// The y-scale of -1 flips the sprite around its origin at y 11 while a paid spin is in
		// progress.
		b.draw(spakenR, 355, 300 + dy, a.w(spakenR) / 2f, 11, a
				.w(spakenR), a.h(spakenR), 1, (stoppedWheel ? -1 : 1), 0);

		m.drawTexture(machineR, 226, 330 + dy);

		// draw price
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.45f);
		// The text is centred across the full 480 px width.
		a.font.draw(b, Integer.toString(wheelCost), 0, 524 + dy, WIDTH,
				Align.center, false);

		m.drawTexture(wheelR, wheelCenter.x * SCL, wheelCenter.y * SCL
				+ dy, 1, wheel.getAngle() * MathUtils.radiansToDegrees);

		for (Ball ball : balls) {
			ball.draw(dy);
		}

		if (wonAnimal > -1) {
			// wonAnimalAlpha counts down from 3, so after clamping the animal stays opaque for two
			// seconds and then fades out over the last one.
			b.setColor(1, 1, 1, MathUtils.clamp(wonAnimalAlpha, 0, 1));
			switch (winningEnvironment) {
			case 0: m.drawTexture(grassR[wonAnimal], 240, WIN_BALL_Y + dy, 0.8f, 0); break;
			case 1: m.drawTexture(desertR[wonAnimal], 240, WIN_BALL_Y + dy, 0.8f, 0); break;
			case 2: m.drawTexture(iceR[wonAnimal], 240, WIN_BALL_Y + dy, 0.8f, 0); break;
			}
			b.setColor(Color.WHITE);
		}

		if (!smoke.isComplete()) {
			smoke.setPosition(240, WIN_BALL_Y + dy);		
			smoke.draw(b, delta);
		}
	}

	// returns a random animal for the given environment
	private int getWonAnimal() {
		switch (winningEnvironment) {
		// MathUtils.random(int) includes its bound, so for five regions this returns 0 through 4.
		case 0: return MathUtils.random(grassR.length - 1);
		case 1: return MathUtils.random(desertR.length - 1);
		case 2: return MathUtils.random(iceR.length - 1);
		}	
		return 0;
	}
	
	private void loadAssets() {
		// While this flag is set, update() only polls updateAssets().
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load(folder + "/items.atlas", TextureAtlas.class);

		manager.load(folder + "/pig.mp3", Sound.class);
		manager.load(folder + "/cow.mp3", Sound.class);
		manager.load(folder + "/horse.mp3", Sound.class);
		manager.load(folder + "/elephant.mp3", Sound.class);
	}

	private void loadData() {
		// Keys are built per habitat index. A missing key reads as 0, so with no save the loop
		// never runs.
		wheelCost = prefs.getInteger(savePrep + "wheelCost", INITIAL_ANIMAL_COST);
		int size  = prefs.getInteger(savePrep + "habitatSize");
		for (int i = 0; i < size; i++) {
			int env = prefs.getInteger(savePrep + "habitat" + i + "Environment");
			int anim = prefs.getInteger(savePrep + "habitat" + i + "Animal");
			int quantity = prefs.getInteger(savePrep + "habitat" + i + "Quantity");
			
			for (int q = 0; q < quantity; q++) {
				// Replays addAnimal once per saved animal: the first call creates the habitat and
				// later calls add animals to it. A habitat saved with a quantity of 0 is not
				// recreated.
				addAnimal(env, anim, false);
			}
		}
		
		// A fresh game starts with one grass habitat holding a random animal type.
		if (habitats.size == 0) {
			habitats.add(new Habitat(0, MathUtils.random(grassR.length - 1)));
		}
	}
		
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true only after every queued asset has finished loading; only
		// then are regions and sounds read out.
		if (manager.update()) {
			TextureAtlas items = manager.get(folder + "/items.atlas", TextureAtlas.class);
			spakenR = items.findRegion("spaken");
			machineR = items.findRegion("machine");
			wheelR = items.findRegion("wheel");
			fenceR = items.findRegion("fence");
			shadowR = items.findRegion("shadow");
			pageDotR = items.findRegion("pageDot");
			
			// Each array is passed by reference, so whatever is filled into it also shows up
			// through animalR.
			Tools.loadArray(items, ballR, "ball");
			Tools.loadArray(items, backgroundR, "background");
			Tools.loadArray(items, grassR, "grass");
			Tools.loadArray(items, iceR, "ice");
			Tools.loadArray(items, desertR, "desert");
			
			pigS = manager.get(folder + "/pig.mp3", Sound.class);
			cowS = manager.get(folder + "/cow.mp3", Sound.class);
			horseS = manager.get(folder + "/horse.mp3", Sound.class);
			elephantS = manager.get(folder + "/elephant.mp3", Sound.class);
			
			loadingAssets = false;
		}
	}
	
	private void updateWinningAlpha() {
		// A negative value means idle. Because the field starts at 0, the first frame drives it
		// below 0 and calls resetWheel() once.
		if (wonAnimalAlpha < 0) return;
		
		wonAnimalAlpha -= delta;
		
		if (wonAnimalAlpha <= 0) {
			// Ends the three-second reveal and starts the wheel spinning again.
			resetWheel();
		}
	}
	
	// if this pet environment/type is already added, it doesn't add it again
	// but just spawns a new animal
	void addAnimal(int env, int anim, boolean moveToSlot) {
		// look for existing habitats with these conditions
		for (Habitat hab : habitats) {
			// Each environment/type pair has at most one habitat, so a duplicate only adds an
			// animal to the existing one.
			if (hab.environment == env && hab.animalType == anim) {
				hab.addAnimal();
				return;
			}
		}
		
		habitats.add(new Habitat(env, anim));
		if (moveToSlot) {
			// Page i sits at menuPos i·-530, and the new habitat's order is size − 1, so this
			// jumps to it; e.g. a third habitat gives -1060.
			menuPos = (habitats.size - 1) * -530;
			flingVel = 0;
		}
		
		System.out.println("new habitat");
	}
	
	boolean canSwipeMenu() {
		// Scrolling and animal steering both depend on this.
		return lotteryTween.getValue() == 0f;
	}
	
	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		b.begin();

		// draw habitats
		for (Habitat hab : habitats) {
			// Each habitat adds its own order·530 offset, so one menuPos scrolls all pages
			// together.
			hab.draw(menuPos);
		}

		coinManager.draw();
		
		// draw habitats page dots
		for (int i = 0; i < habitats.size; i++) {
			if (currentHabitat == habitats.get(i)) {
				// mod is 1 when the page is exactly centred and 0 when it is 265 px away (half a
				// page), so the alpha runs from 1 down to 0.3.
				float mod = 1 - Math.abs(i * -530 - menuPos) / 265f;
				float alpha = 0.3f + 0.7f * mod;
				b.setColor(1, 1, 1, alpha);
			}
			else {
				b.setColor(1, 1, 1, 0.3f);
			}
			// Dots are spaced 30 px apart and centred; with three habitats they sit at -30, 0 and
			// +30 px from the middle.
			b.draw(pageDotR, MathUtils.round(WIDTH / 2 - a.w(pageDotR) / 2f + 
					i * 30 - (habitats.size - 1) * 30 / 2), 15);
			b.setColor(Color.WHITE);
		}
		
		drawLotteryMachine();

		// As the tween rises, the shop and exit buttons shrink and spin away while the return
		// button grows in at the same spot.
		m.drawTexture(a.button_shopR, lotteryBounds.x,
				lotteryBounds.y, 1 - lotteryTween.getValue(), 360 * lotteryTween.getValue());
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y,
				1 - lotteryTween.getValue(), 360 * lotteryTween.getValue());
		m.drawTexture(a.button_returnR, exitCirc.x, exitCirc.y, lotteryTween.getValue(), -360f
				* lotteryTween.getValue());
		
		g.drawCoins(0, 160);

		b.end();
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		Gdx.input.setInputProcessor(detector);
		loadAssets();
	}

	void resetWheel() {
		wheelSpeed = DEF_WHEEL_SPEED;
		stoppedWheel = false;
		if (winningBall != null) {
			winningBall.body.setActive(true);
			// The winner was moved off-screen during the reveal; it is put back near the wheel
			// centre and rejoins the simulation.
			winningBall.body.setTransform(240 / SCL, 301 / SCL, 0);
		}
		
		winningBall = null;
		wonAnimal = -1;
	}

	public void saveData() {
		prefs.putInteger(savePrep + "wheelCost", wheelCost);

		prefs.putInteger(savePrep + "habitatSize", habitats.size);
		for (int i = 0; i < habitats.size; i++) {
			Habitat hab = habitats.get(i);
			prefs.putInteger(savePrep + "habitat" + i + "Environment", hab.environment);
			prefs.putInteger(savePrep + "habitat" + i + "Animal", hab.animalType);
			// The saved quantity is the animal count, which loadData() replays through
			// addAnimal().
			prefs.putInteger(savePrep + "habitat" + i + "Quantity", hab.animals.size);
		}
	}

	void toggleLotteryMachine() {
		if (lotteryTweenActive) return;
		lotteryTweenActive = true;

		// Tweens to 0 or 1 over one second. lotteryActive flips only in the completion callback,
		// so it reflects the machine's state only once the animation has finished.
		Tween.to(lotteryTween, 0, 1f)
				.target(lotteryActive ? 0 : 1)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						lotteryActive = !lotteryActive;
						lotteryTweenActive = false;
					}
				}).ease(TweenEquations.easeOutCubic).start(m.tweenManager);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		this.isTouched = m.isTouched;
		this.justTouched = m.justTouched;
		this.x = m.x;
		this.y = m.y;

		// Nothing else runs until every asset has loaded.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
		
		updateSwipe();
		
		// check for winning ball
		if (stoppedWheel && wheelSpeed < 0) {
			wheelSpeed += 0.25f * delta;
			
			if (wheelSpeed >= 0) {
				wheelSpeed = 0;
				checkForWinningBall();
			}
		}

		coinManager.update(delta);
				
		// Coin collection, draw-order sorting and animal sounds pause while the machine is shown.
		if (lotteryTween.getValue() == 0f) {
			for (Habitat hab : habitats) {
				hab.update();
			}
		}

		// we want to check if the user wants to move the animals when he is 
		// not flinging the menu
		if (currentHabitat != null && isTouched 
				&& canSwipeMenu() && Math.abs(flingVel) < 1f) {
			currentHabitat.moveAnimalsToward(x, y);
		}

		// wait for winning particle to come out
		if (particleTimer > 0)  {
			particleTimer -= delta;
			if (particleTimer <= 0) {
				// Parks the ball far outside the view; resetWheel() brings it back.
				winningBall.body.setTransform(-999, -999, 0);
				smoke.reset();
				smoke.start();
				winningEnvironment = winningBall.type;
				wonAnimal = getWonAnimal();
				// try to spawn animal
				wonAnimalAlpha = 3f;
				// moveToSlot scrolls to the habitat only when a new one is created.
				addAnimal(winningEnvironment, wonAnimal, true);
			}
		}
		
		// Set every frame so that any change to wheelSpeed takes effect immediately.
		wheel.setAngularVelocity(wheelSpeed);

		// Taps are ignored while the machine is animating.
		if (justTouched && !lotteryTweenActive) {
			// going back to menu
			if (exitCirc.contains(x, y)) {
				// With the machine closed this leaves the room; with it open it closes the
				// machine, except during a paid spin.
				if (!lotteryActive) {
					leave();
				}
				else if (!stoppedWheel) {
					toggleLotteryMachine();
				}
			}
			// open/close machine
			else if (!lotteryActive && lotteryBounds.contains(x, y)) {
				toggleLotteryMachine();
			}
			// spaken
			else if (lotteryActive && !stoppedWheel && spakenBounds.contains(x, y)) {
				// spend coins
				if (g.coins >= wheelCost) {
					stoppedWheel = true;
					g.coins -= wheelCost;
					if (wheelCost < 1500) {
						wheelCost += 100;
					}
				}
			}
		}

		updateWinningAlpha();
		
		// A fixed 1/30 s step is used whatever the frame time.
		world.step(1f / 30f, 4, 6);
	}

	public void updateAlways(float delta) {
		// Forwards its own delta to every animal, which is how walking and coin spawning advance.
		for (Habitat hab : habitats) {
			hab.updateAlways(delta);
		}
	}
	
	void updateSwipe() {
		// The fling moves the menu only above 3.5 per frame and decays by 7% every call.
		if (flingVel > 3.5f || flingVel < -3.5f)
			menuPos += flingVel;
		flingVel *= 0.93f;

		// the last slide, its x coord value, is always the leftmost in the menu
		int size = habitats.size;
		
		// limit menu pos on the left and right
		if (menuPos > 50) {
			menuPos = 50;
			flingVel = 0;
		}
		if (menuPos < (size - 1) * -530 - 50) {
			menuPos = (size - 1) * -530 - 50;
			flingVel = 0;
		}
		
		// find the closest slide
		int index_min = -1;
		float mindist = 999;
		for (int i = 0; i < size; i++) {
			int xPos = (i) * -530;
			if (Math.abs(menuPos - xPos) < mindist) {
				mindist = Math.abs(menuPos - xPos);
				index_min = i;
			}
		}	
		
		// check for the current habitat
		for (Habitat hab : habitats) {
			// Matching on order works because each habitat's order equals its index in the list.
			if (hab.order == index_min) {
				currentHabitat = hab;
				break;
			}
		}
		
		// jump to that slide
		if (!isTouched && flingVel >= -3.5f && flingVel <= 3.5f) {
			float selected_xPos = (index_min) * -530;
					
			if (menuPos > selected_xPos) {
				menuPos -= 60 * delta * ((Math.abs(selected_xPos - menuPos) / 10) + 0.3f);
				if (menuPos < selected_xPos)
					menuPos = selected_xPos;
			} else if (menuPos < selected_xPos) {
				menuPos += 60 * delta * ((Math.abs(selected_xPos - menuPos) / 10) + 0.3f);
				if (menuPos > selected_xPos)
					menuPos = selected_xPos;
			}
		}
	}
	
	class Ball {
		Body body;
		int type;

		Ball(Body body, int index) {
			this.body = body;
			// Four balls of type 0, three of type 1 and three of type 2.
			if (index < 4) {
				type = 0;
			} else if (index < 7)
				type = 1;
			else
				type = 2;
		}

		void draw(float dy) {
			// The winning ball is drawn at scale 0.8 instead of 0.5.
			m.drawTexture(ballR[type],
					body.getPosition().x * SCL,
					body.getPosition().y * SCL + dy,
					winningBall == this ? 0.8f : 0.5f,
					body.getAngle() * MathUtils.radiansToDegrees);
		}
	}

	class Habitat {
		int environment, animalType, order;
		Array<Animal> animals = new Array<Animal>();
		Array<Coin> coins = new Array<Coin>();
		float arrangeT, animalSoundT = MathUtils.random(15f, 30f);

		Habitat(int env, int anim) {
			animalType = anim;
			environment = env;
			// The order is the list size at construction, so each Habitat must be added to
			// habitats right after it is created.
			order = habitats.size;
			addAnimal();
		}

		void addAnimal() {
			animals.add(new Animal(this, environment, animalType));
		}
		
		void arrangeDrawOrder(){	
			// Runs every 0.3 s from update().
			sorter.sort(animals, new Comparator<Animal>(){
				@Override
				public int compare(Animal o1,Animal o2){
					// Higher y sorts first, so animals further up are drawn behind lower ones.
					return Float.compare(o2.pos.y, o1.pos.y);
				}
	        });
		}
		
		void draw(float dx) {
			b.disableBlending();
			// left fence
			if (order == 0)
				b.draw(fenceR, -50 + dx, 0);
			// habitat
			b.draw(backgroundR[environment], dx + order * 530, 0);
			// fence
			b.draw(fenceR, 480 + order * 530 + dx, 0);
			b.enableBlending();

			// Animal and coin positions are page-local and get the page's offset added.
			for (Animal animal : animals) { animal.draw(dx + order * 530); }
			for (Coin c : coins)     { c.draw(dx + order * 530); }
		}
		
		public void moveAnimalsToward(float x, float y) {
			for (Animal animal : animals) { animal.moveTowards(x, y);	}
		}
		
		public void spawnCoin(float x, float y) {
			// at most two coins per animal
			if (coins.size < animals.size * 2) 
				coins.add(new Coin(x, y));
		}
		
		void update() {
			arrangeT += delta;
			if (arrangeT > 0.3f) {
				arrangeT = 0;
				arrangeDrawOrder();
			}
			for (Animal animal : animals) { animal.update(); }
			
			// Walking backwards lets removeIndex() drop coins without skipping the next one.
			for (int i = coins.size - 1; i >= 0; i--) {
				Coin c = coins.get(i);
				c.update();
				
				// Only taps on the page currently centred can collect coins.
				if (currentHabitat == this && justTouched && c.bounds.contains(x, y)) {
					c.collect();
				}
				
				if (c.scale <= 0) {
					coins.removeIndex(i);
				}
			}
			
			animalSoundT -= delta;
			if (animalSoundT < 0) {
				// Only some environment/type pairs have a sound; the timer is reset either way.
				if (environment == 0) { 
					if (animalType == 2) g.playSound(horseS);
					else if (animalType == 3) g.playSound(pigS);
					else if (animalType == 4) g.playSound(cowS);
				}
				else if (environment == 1) {
					 if (animalType == 3) g.playSound(elephantS);
				}
				
				animalSoundT = MathUtils.random(15f, 30f);
			}
		}
		
		public void updateAlways(float delta) { for (Animal animal : animals) { animal.updateAlways(delta); } }

	}

	class Animal {
		static final float SIZE = 0.4f;
		
		Habitat habitat;
		Vector2 pos = new Vector2();
		float deg, walkT, restT, walkDuration = MathUtils.random(5f, 8f),
				restDurationT = MathUtils.random(3f, 6f),
				walkAngle = MathUtils.random(360);
		boolean walking;
		int environment, type;
		/**
		 * The first coin comes after 35–55 s and later ones every 45–85 s; speed is in pixels per
		 * second.
		 */
		float spawnCoinT = MathUtils.random(35, 55), speed = MathUtils.random(20f, 40f);

		Animal(Habitat habitat, int env, int type) {
			this.habitat = habitat;
			environment = env;
			this.type = type;
			walking = MathUtils.randomBoolean();
			// Random start position in page-local pixels.
			pos.set(MathUtils.random(80, 400), MathUtils.random(80, 600));
		}

		private void rest(float delta) {
			if (!walking) {
				deg = 0;
				restT += delta;
				// After resting, the animal walks again in a new random direction.
				if (restT >= restDurationT) {
					restDurationT = MathUtils.random(3f, 6f);
					restT = 0;
					walking = true;
					walkAngle = MathUtils.random(360);
				}
			}
		}
		
		private void walk(float delta) {
			if (walking) {
				// deg grows 900°/s and feeds the tilt 8·sin(deg) in draw(), giving 2.5 wobbles per
				// second; while resting it is reset to 0.
				deg += 15 * 60 * delta;
				pos.add(MathUtils.cosDeg(walkAngle) * delta * speed, MathUtils.sinDeg(walkAngle) * delta * speed);

				// bounds
				float radius = SIZE * ((animalR[0][0] == null ? 150f : a
						.w(animalR[environment][type])) / 2f);
				float radius_y = SIZE * ((animalR[0][0] == null ? 150f : a.h(animalR[environment][type])) / 2f);

				// right
				if (pos.x + radius >= WIDTH) {
					pos.x = WIDTH - radius;
					// Turns 90° away from the wall, e.g. heading 30° becomes 120° and heading 300°
					// becomes 210°.
					walkAngle +=
							walkAngle >= 0 && walkAngle <= 90 ? 90 : -90;
				}
				// left
				else if (pos.x - radius <= 0) {
					pos.x = radius;
					walkAngle += walkAngle >= 90 && walkAngle <= 180 ? -90
							: 90;
				} 
				// top
				else if (pos.y + radius_y * 2 >= 700) {
					pos.y = 700 - radius_y * 2;
					walkAngle += walkAngle >= 0 && walkAngle <= 90 ? -90 : 90;
				} 
				// bottom
				else if (pos.y <= 0) {
					pos.y = 0;
					walkAngle +=
							walkAngle >= 180 && walkAngle <= 270 ? -90
									: 90;
				}

				// Keeps the angle within 0–360 so the range checks above and in draw() stay valid.
				if (walkAngle > 360)
					walkAngle -= 360;
				else if (walkAngle < 0)
					walkAngle += 360;

				walkT += delta;
				if (walkT >= walkDuration) {
					walkT = 0;
					walkDuration = MathUtils.random(5f, 8f);
					walking = false;
				}
			}
		}
				
		void draw(float dx) {
			TextureRegion r = animalR[environment][type];
						
			b.draw(r,
					dx + pos.x - a.w(r) / 2f,
					pos.y, a.w(r) / 2f, 0,
					a.w(r), a.h(r),
					(walkAngle > 90 && walkAngle < 270 ? -1 : 1) * SIZE, SIZE,
					8f * MathUtils.sinDeg(deg));
		}
		
		public void moveTowards(float x, float y) {
			// Within 5 px of the touch point the animal is left alone.
			if (Vector2.dst(x, y, pos.x, pos.y) > 5) {
				walking = true;
				restT = 0;
				// Leaves about one second of walking, so an animal stops soon after the touch
				// ends; each held frame renews it.
				walkT = walkDuration - 1;
				walkAngle = Tools.getAngle(pos.x, pos.y, x, y);
			}
		}
		
		void update() {}
		
		public void updateAlways(float delta) {
			// check only when not in the lottery machine
			if (lotteryTween.getValue() == 0) {
				walk(delta);
				rest(delta);
				
				// spawn money
				spawnCoinT -= delta;
				if (spawnCoinT < 0) {
					spawnCoinT = MathUtils.random(45, 85);
					this.habitat.spawnCoin(pos.x, pos.y);
				}
			}
		}
		
	}

	class Coin {
		
		static final float SIZE = 0.9f;
		Circle bounds;
		boolean collected, flying = true;
		float targetY, coinTime, scale = 1, velX, velY;
		int coinFrame;
		
		Coin(float x, float y) {
			bounds = new Circle(); bounds.setRadius(25);
			bounds.setPosition(x, y);
			// The spawn height acts as the ground the coin falls back onto.
			targetY = y;
			
			// Thrown towards the middle: a coin spawned right of 240 px moves left.
			velX = (x > 240 ? -1 : 1) * MathUtils.random(40f, 120f);
			velY = MathUtils.random(250f, 350f);
		}
		
		public void collect() {
			if (collected) return;
			collected = true;
			g.playSound(a.coinS);

			// Adds five coins to the balance and starts coinManager's coin animation from this
			// spot.
			g.addCoins(5);
			coinManager.addCoins(5, bounds.x, bounds.y, 0.71999997f);		
		}

		void draw(float dx) {
			m.drawTexture(a.coinR[coinFrame], bounds.x
					+ dx, bounds.y,
					Math.max(0, SIZE * scale), 0);
		}
		
		void spinCoin(){
			coinTime += delta;
			// Advances one of 20 frames every 0.04 s, a loop of 0.8 s.
			if (coinTime >= 0.04f) {
				coinTime = 0;
				coinFrame++;
				if (coinFrame > 19)
					coinFrame = 0;
			}
		}	
		
		void update() {
			spinCoin();
			
			if (flying) {
				bounds.x += delta * velX;
				bounds.y += delta * velY;
				// Gravity of 600 px/s², so a 300 px/s throw peaks after 0.5 s and lands about 1 s
				// after spawning.
				velY -= 10 * (60 * delta);
			}
			// It lands once it is falling and has passed below its spawn height.
			if (bounds.y < targetY && velY < 0) {
				bounds.y = targetY;
				flying = false;
			}
			
			// Shrinks at 4 per second, so it vanishes in 0.25 s, and Habitat.update() then removes
			// it.
			if (collected && scale > 0)		
				scale -= 4 * delta;
		
		}
		
	}
	
}
