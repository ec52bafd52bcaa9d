package com.briladex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.WheelJoint;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.rooms.Garage;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

/**
 * Landscape Box2D drive over endless hills with brake (left) and gas (right) pedals, in the car,
 * terrain and upgrades chosen in the Garage, which can also start it (setGarageExit). Positions are
 * pixels of the 800x480 view; the world is in metres (SCL).
 */
public class HillClimb extends AppHandler {

	static final int WIDTH = 800, HEIGHT = 480, MUSIC = 17;
	static final String folder = "arcade/hillClimb/";
	static final float SCL = 1 / 30f, CS = 0.5f, STEP = 40, SEG = 800;
	static final float[] HILL_AMP = {60, 90, 120, 110}, HILL_LEN = {700, 600, 900, 500};
	// Garage.draw's layout of a car drawn at (400,150): wheel centres, per-car offsets and driver.
	static final float[] WHEEL_X = {-94, 84}, WHEEL_OX = {0, 0, -17, -18, -3, 7}, WHEEL_OY = {0, 0, 0, 0, 0, -6};
	static final float[] PET_X = {365, 365, 355, 345, 380, 395}, PET_Y = {210, 210, 245, 245, 230, 215};

	TextureRegion backgroundR, groundR, instructionsR, gasR, brakeR, fuelR, fuelBarR;
	TextureRegion[] carR = new TextureRegion[Garage.CARS_MADE], wheelR = new TextureRegion[Garage.CARS_MADE];
	Sound engineS, crashS;
	long engineSound = -1;
	boolean instructions, gameOver, garageExit, isTouched, justTouched;
	float x, y, delta, instrAlpha, fuel, noFuelT, phase0, phase1, coinT;
	int car, terrain, levelEngine, levelWheels, levelSuspension, nextSeg, distance, record;
	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60), exitCirc = new Circle(760, 370, 34);
	Rectangle brakeRect = new Rectangle(0, 0, 400, 300), gasRect = new Rectangle(400, 0, 400, 300);
	Array<Body> ground = new Array<Body>();
	/** Road pickups: z is 0 for a coin, 1 for a fuel can. */
	Array<Vector3> pickups = new Array<Vector3>();
	Body[] wheels = new Body[2];
	WheelJoint[] joints = new WheelJoint[2];
	float[] verts = new float[20];
	Vector2 tmp = new Vector2();
	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int doing) { reset(); }
	};
	OrthographicCamera cam = new OrthographicCamera();
	AssetManager manager = new AssetManager();
	Transition transition;
	World world = new World(new Vector2(0, -10), true);
	Body chassis;
	Fixture headFixture;

	public HillClimb(Game game) {
		super(game);
		landscape = true; cam.setToOrtho(false, WIDTH, HEIGHT);
		record = prefs.getInteger("hillRecord");
		transition = new Transition(game);
		transition.setSpeed(0.7f); transition.setBlackoutDuration(0.6f); transition.setListener(listener);
	}

	public void setGarageExit() { garageExit = true; }

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("garage/items.atlas", TextureAtlas.class);
		manager.load(folder + "items.atlas", TextureAtlas.class);
		manager.load(folder + "engine.wav", Sound.class); manager.load(folder + "crash.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			// The cars and wheels are the Garage's own art, loaded the same way.
			TextureAtlas garage = manager.get("garage/items.atlas", TextureAtlas.class);
			Tools.loadArray(garage, carR, "car"); Tools.loadArray(garage, wheelR, "wheel");
			TextureAtlas atlas = manager.get(folder + "items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background" + terrain); groundR = atlas.findRegion("ground" + terrain);
			instructionsR = atlas.findRegion("instructions");
			gasR = atlas.findRegion("gas"); brakeR = atlas.findRegion("brake");
			fuelR = atlas.findRegion("fuel"); fuelBarR = atlas.findRegion("fuelBar");
			engineS = manager.get(folder + "engine.wav", Sound.class); crashS = manager.get(folder + "crash.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	/** Ground height in pixels; the hills grow from a third of full height to full by x = 4200. */
	float heightAt(float px) {
		float amp = HILL_AMP[terrain] * Math.min(1, 0.3f + px / 6000f);
		float t = px / HILL_LEN[terrain] * MathUtils.PI2;
		return 160 + amp * (0.8f * MathUtils.sin(t + phase0) + 0.2f * MathUtils.sin(2.7f * t + phase1));
	}

	/** One 800 px chain of ground, with a row of coins on most and a fuel can on every other. */
	void addSegment() {
		float start = nextSeg * SEG;
		int n = (int) (SEG / STEP) + 1, wall = nextSeg == 0 ? 1 : 0;
		float[] v = new float[(n + wall) * 2];
		// The first segment starts with a wall at x = 0, so the car can't reverse off the world.
		if (wall == 1) v[1] = (heightAt(0) + 400) * SCL;
		for (int i = 0; i < n; i++) {
			v[(i + wall) * 2] = (start + i * STEP) * SCL;
			v[(i + wall) * 2 + 1] = heightAt(start + i * STEP) * SCL;
		}
		ChainShape shape = new ChainShape(); shape.createChain(v);
		// Ghost vertices join the segments smoothly, so wheels don't catch on the seams.
		shape.setPrevVertex((start - STEP) * SCL, heightAt(start - STEP) * SCL);
		shape.setNextVertex((start + SEG + STEP) * SCL, heightAt(start + SEG + STEP) * SCL);
		Body body = world.createBody(new BodyDef());
		body.createFixture(shape, 0).setFriction(1);
		shape.dispose(); ground.add(body);
		if (nextSeg > 0 && MathUtils.randomBoolean(0.6f)) {
			float cx = start + MathUtils.random(100, 500);
			for (int i = 0; i < 5; i++) pickups.add(new Vector3(cx + i * 40, heightAt(cx + i * 40) + 40, 0));
		}
		if (nextSeg % 2 == 1) pickups.add(new Vector3(start + 400, heightAt(start + 400) + 45, 1));
		nextSeg++;
	}

	/** Chassis, the driver's head (its touching the ground ends the run) and two sprung wheels. */
	void buildCar() {
		if (chassis != null) { world.destroyBody(chassis); world.destroyBody(wheels[0]); world.destroyBody(wheels[1]); }
		BodyDef def = new BodyDef(); def.type = BodyDef.BodyType.DynamicBody;
		def.position.set(200 * SCL, (heightAt(200) + 80) * SCL);
		chassis = world.createBody(def);
		PolygonShape box = new PolygonShape();
		box.setAsBox(60 * SCL, 15 * SCL, tmp.set(0, -15 * SCL), 0);
		chassis.createFixture(box, 1); box.dispose();
		CircleShape circle = new CircleShape(); circle.setRadius(14 * SCL);
		circle.setPosition(tmp.set(CS * (PET_X[car] - 400), CS * (PET_Y[car] - 225) + 40).scl(SCL));
		headFixture = chassis.createFixture(circle, 0.2f);
		// Wheels set the tyre friction and suspension the spring frequency.
		circle.setRadius(20 * SCL); circle.setPosition(tmp.set(0, 0));
		WheelJointDef jointDef = new WheelJointDef();
		jointDef.enableMotor = true; jointDef.frequencyHz = 3 + 0.5f * levelSuspension; jointDef.dampingRatio = 0.7f;
		for (int i = 0; i < 2; i++) {
			def.position.set(chassis.getWorldPoint(tmp.set(CS * (WHEEL_X[i] + WHEEL_OX[car]), CS * (WHEEL_OY[car] - 79)).scl(SCL)));
			wheels[i] = world.createBody(def);
			wheels[i].createFixture(circle, 1).setFriction(0.7f + 0.1f * levelWheels);
			jointDef.initialize(chassis, wheels[i], wheels[i].getPosition(), tmp.set(0, 1));
			joints[i] = (WheelJoint) world.createJoint(jointDef);
		}
		circle.dispose();
	}

	public void dispose() { garageExit = false; stopEngine(); manager.clear(); }

	public void draw() {
		cam.update();
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT); b.begin();
		float bgX = -((cam.position.x * 0.2f) % WIDTH);
		b.disableBlending(); b.draw(backgroundR, bgX, 0); b.draw(backgroundR, bgX + WIDTH, 0); b.enableBlending();
		b.end();

		b.setProjectionMatrix(cam.combined); b.begin();
		// The ground texture hangs below the surface as one slanted quad per 40 px step.
		float left = cam.position.x - WIDTH / 2f, depth = a.h(groundR);
		for (float gx = left - left % STEP - STEP; gx < left + WIDTH + STEP; gx += STEP) {
			float h0 = heightAt(gx), h1 = heightAt(gx + STEP);
			setVertex(0, gx, h0 - depth, groundR.getU(), groundR.getV2());
			setVertex(1, gx, h0, groundR.getU(), groundR.getV());
			setVertex(2, gx + STEP, h1, groundR.getU2(), groundR.getV());
			setVertex(3, gx + STEP, h1 - depth, groundR.getU2(), groundR.getV2());
			b.draw(groundR.getTexture(), verts, 0, 20);
		}
		for (Vector3 p : pickups) m.drawTexture(p.z == 0 ? a.coinR[(int) (coinT / 0.04f) % 20] : fuelR, p.x, p.y, 0.8f, 0);
		float deg = chassis.getAngle() * MathUtils.radiansToDegrees;
		Vector2 pet = chassis.getWorldPoint(tmp.set(CS * (PET_X[car] - 400), CS * (PET_Y[car] - 225)).scl(SCL));
		g.moy.setSize(0.8f * CS); g.moy.spine.setRotation(deg); g.moy.draw(pet.x / SCL, pet.y / SCL, delta);
		m.drawTexture(carR[car], chassis.getPosition().x / SCL, chassis.getPosition().y / SCL, CS, deg);
		for (Body wheel : wheels)
			m.drawTexture(wheelR[car], wheel.getPosition().x / SCL, wheel.getPosition().y / SCL, CS, wheel.getAngle() * MathUtils.radiansToDegrees);
		g.renderFlyingCoins();
		b.end();

		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT); b.begin();
		b.setColor(1, 1, 1, 0.8f); m.drawTexture(brakeR, 75, 80); m.drawTexture(gasR, 725, 80); b.setColor(1, 1, 1, 1);
		m.drawTexture(fuelR, 285, 450, 0.6f, 0); b.draw(fuelBarR, 310, 440, a.w(fuelBarR) * fuel, a.h(fuelBarR));
		a.font.setColor(Color.WHITE); a.font.getData().setScale(0.4f); a.font.draw(b, distance + " m", 0, 425, WIDTH, Align.center, false);
		a.font.getData().setScale(0.3f); a.font.draw(b, "Best " + record + " m", 0, 390, WIDTH, Align.center, false);
		// The exit fades in as the instructions fade out.
		b.setColor(1, 1, 1, 1 - instrAlpha); m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y); b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, -124);
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
		b.end();

		transition.draw();
		if (gameOver) {
			b.begin(); a.font.setColor(1, 1, 1, 1); a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true); b.end();
		}
	}

	void gameOver() {
		gameOver = true; stopEngine();
		if (distance > record) { record = distance; prefs.putInteger("hillRecord", record); }
		transition.start(0);
	}

	public void leave() {
		stopEngine();
		if (garageExit) {
			// Back to the Garage, which has no track of its own: the main music returns.
			garageExit = false; a.setMainMusic(-1, true);
			g.appToLoad = g.garage; g.appTransition.start(2);
		} else g.appTransition.start(1);
	}

	public void load() {
		g.app = this; m.setOrientation(false);
		car = g.garage.car; terrain = g.garage.terrain;
		levelEngine = g.garage.levelEngine; levelWheels = g.garage.levelWheels; levelSuspension = g.garage.levelSuspension;
		instrAlpha = 1; instructions = true;
		reset();
		loadAssets();
	}

	void reset() {
		gameOver = false;
		fuel = 1; noFuelT = 0; distance = 0; nextSeg = 0;
		phase0 = MathUtils.random(MathUtils.PI2); phase1 = MathUtils.random(MathUtils.PI2);
		for (Body body : ground) world.destroyBody(body);
		ground.clear(); pickups.clear();
		buildCar();
		cam.position.set(350, heightAt(200) + 120, 0);
		updateGround();
	}

	void setVertex(int i, float vx, float vy, float u, float v) {
		verts[i * 5] = vx; verts[i * 5 + 1] = vy; verts[i * 5 + 2] = Color.WHITE_FLOAT_BITS;
		verts[i * 5 + 3] = u; verts[i * 5 + 4] = v;
	}

	void stopEngine() { if (engineSound > -1) { engineS.stop(engineSound); engineSound = -1; } }

	public void update(float delta) {
		this.delta = delta; isTouched = m.isTouched; justTouched = m.justTouched;
		x = m.xLand; y = m.yLand;
		if (loadingAssets) { updateAssets(); return; }
		transition.update(delta);
		coinT += delta;
		updateCar();
		world.step(delta, 8, 3);
		for (Contact c : world.getContactList())
			if (c.isTouching() && !gameOver && (c.getFixtureA() == headFixture || c.getFixtureB() == headFixture)) { g.playSound(crashS); gameOver(); }
		if (!gameOver) updatePickups();
		// The camera keeps the car left of centre and eases toward its height.
		cam.position.x = chassis.getPosition().x / SCL + 150;
		cam.position.y += (chassis.getPosition().y / SCL + 40 - cam.position.y) * Math.min(1, 4 * delta);
		updateGround();
		if (g.soundOn && engineSound == -1 && !instructions && !gameOver) engineSound = engineS.loop(0.6f);
		if (engineSound > -1) engineS.setPitch(engineSound, 0.7f + Math.min(1.3f, Math.abs(wheels[0].getAngularVelocity()) / 25f));

		if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
		// From the Garage this isn't a mini game, so Game leaves BACK to this screen.
		if (garageExit && Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) { g.backInputT = 0.5f; leave(); }
		updateInstructions();
	}

	/** Gas drives both wheels forward, brake backward; the engine level sets torque and speed. */
	void updateCar() {
		boolean gas = false, brake = false;
		if (isTouched && !instructions && !gameOver && fuel > 0) { gas = gasRect.contains(x, y); brake = brakeRect.contains(x, y); }
		float speed = 18 + 2.5f * levelEngine;
		for (WheelJoint joint : joints) {
			joint.setMotorSpeed(gas ? -speed : brake ? speed / 2 : 0);
			joint.setMaxMotorTorque(gas || brake ? 8 + 3 * levelEngine : 0.5f);
		}
		if (!instructions && !gameOver) {
			// A full tank lasts 30 s; with none left the run ends 3 s later.
			fuel = Math.max(0, fuel - delta / 30f);
			if (fuel == 0) noFuelT += delta;
			if (noFuelT > 3) gameOver();
		}
	}

	void updateGround() {
		while (nextSeg * SEG < cam.position.x + WIDTH) addSegment();
		// The oldest segment goes once its right end is a screen and a half behind the view.
		while ((nextSeg - ground.size + 1) * SEG < cam.position.x - WIDTH * 1.5f) world.destroyBody(ground.removeIndex(0));
	}

	void updateInstructions() {
		// Fades take 0.5 s; the buttons answer only once the panel is almost fully shown.
		if (instructions) instrAlpha = Math.min(1, instrAlpha + delta * 2);
		else instrAlpha = Math.max(0, instrAlpha - delta * 2);
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}

	void updatePickups() {
		float cx = chassis.getPosition().x / SCL, cy = chassis.getPosition().y / SCL;
		distance = Math.max(distance, (int) ((cx - 200) * SCL));
		for (int i = pickups.size - 1; i >= 0; i--) {
			Vector3 p = pickups.get(i);
			if (Tools.dst(p.x, p.y, cx, cy) < 60) {
				pickups.removeIndex(i);
				if (p.z == 1) { fuel = 1; noFuelT = 0; g.playSound(a.swoshS); }
				else { g.addCoins(1); g.playSound(a.coinS); g.coinArray.add(new Coin(g, p.x, p.y)); }
			} else if (p.x < cam.position.x - WIDTH) pickups.removeIndex(i);
		}
	}
}
