/*
 * A lane-dodging driving game: the player's car steers toward the touch point while traffic cars
 * and wind streaks scroll with the road, and touching a traffic car triggers a crash. load() shows
 * the instructions and queues assets, and update() only polls loading until every asset is ready.
 * After that, each frame runs steering, road scroll, traffic, wind and collision updates, unless
 * crashT is positive, which freezes them until updateCrash calls reset(). roadSpeed from
 * updateRoads drives the road, the traffic cars and the wind streaks, and the instructions overlay
 * stops steering, spawning and the engine loop until Play is tapped.
 */
package com.briladex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.ScreenShaker;
import com.briladex.utils.Tools;

import java.util.Random;

public class Cars extends AppHandler {

	static final int RIGHT = 0;
	static final int LEFT = 1;
	static final int MUSIC = 1;
	static final int MAX_WIND = 8;

	/**
	 * Seconds left before the next traffic car spawns; it only counts down while the instructions
	 * are closed.
	 */
	float spawnCarT;
	/**
	 * Remaining crash time in seconds; while it is above zero, update() skips all gameplay updates
	 * and draw() hides the car wind.
	 */
	float crashT;
	float x, y;
	float carX, carY;
	float wheelAng, wheelRotSpd;
	/**
	 * roadAcc rises over time, and roadSpeed is the whole-pixel distance the road moves this
	 * frame, derived from roadAcc.
	 */
	float roadAcc, roadSpeed;
	/**
	 * Y positions of two stacked copies of the 800-pixel background; each wraps by 1600 once it
	 * reaches 800, so the copies always tile.
	 */
	float street0, street1;
	boolean isTouched, justTouched;
	boolean instructions;
	float delta;
	float instrAlpha;

	Random gen = new Random();
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 632, 34);
	Rectangle carBound;

	float windDeg[], windAlpha[], windAlphaSpd[];
	float carWindY[], carWindX[];
	int carWindType[];
	
	OrthographicCamera cam;
	AssetManager manager;
	ScreenShaker screenShaker;
	
	Array<Car> cars;
	ParticleEffect tireSmoke, tireSmoke2;
	TextureRegion backgroundR, moyWindshieldR, moyCarWheelR, moyCarR, carR[];
	TextureRegion instructionsR, windR[], carWindR[];
	Sound carCrashS, engineS;
	/**
	 * Id of the looping engine sound, or -1 when nothing is playing; both engine-sound methods
	 * test this value.
	 */
	long engineSound;

	public Cars(Game game) {
		super(game);

		engineSound = -1;
		wheelRotSpd = 35;
		street1 = -800;
		carBound = new Rectangle();
		cars = new Array<Car>();
		carR = new TextureRegion[3];
		windDeg = new float[7];
		windAlpha = new float[7];
		windAlphaSpd = new float[7];
		carWindX = new float[MAX_WIND];
		carWindY = new float[MAX_WIND];
		carWindType = new int[MAX_WIND];
		carWindR = new TextureRegion[3];
		windR = new TextureRegion[7];
		cam = new OrthographicCamera();
		// Sets up a 480x800 world with y pointing up; every position and touch circle in this
		// class uses these units.
		cam.setToOrtho(false, 480, 800);
		manager = new AssetManager();
		tireSmoke = new ParticleEffect();
		tireSmoke2 = new ParticleEffect();
		tireSmoke.load(Gdx.files.internal("particles/tireSmoke"),
				Gdx.files.internal("particles"));
		tireSmoke2.load(Gdx.files.internal("particles/tireSmoke"),
				Gdx.files.internal("particles"));
		screenShaker = new ScreenShaker(cam);
	}

	/**
	 * Loading is asynchronous; with loadingAssets set, update() calls only updateAssets until the
	 * manager reports completion.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("arcade/cars/items.atlas", TextureAtlas.class);
		manager.load("arcade/cars/background.png", Texture.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/cars/carCrash.mp3", Sound.class);
		manager.load("arcade/cars/engine.wav", Sound.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true only once every queued asset is loaded, so regions and
		// sounds are fetched only after that.
		if (manager.update()) {
            TextureAtlas atlas = manager.get("arcade/cars/items.atlas", TextureAtlas.class);
			backgroundR = new TextureRegion(manager.get(
						"arcade/cars/background.png", Texture.class), 0, 0, 480, 800);
			instructionsR = atlas.findRegion("instructions");
			moyCarWheelR = atlas.findRegion("moyCarWheel");
			moyWindshieldR = atlas.findRegion("moyWindshield");
			moyCarR = atlas.findRegion("moyCar");
			Tools.loadArray(atlas, carR, "car");
			Tools.loadArray(atlas, windR, "wind");
			Tools.loadArray(atlas, carWindR, "carWind");
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			carCrashS = manager.get("arcade/cars/carCrash.mp3", Sound.class);
			engineS = manager.get("arcade/cars/engine.wav", Sound.class);

			loadingAssets = false;
			g.moy.setSize(0.35f);
		}
	}

	/**
	 * crashT = 2 freezes gameplay for two seconds, after which updateCrash restarts the round
	 * through reset().
	 */
	void crash() {
		stopEngineSound();
		screenShaker.rumbleScreen(1.7f, 14);
		crashT = 2;
		g.playSound(carCrashS, 1f);
	}

	public void dispose() {
		stopEngineSound();
		manager.clear();
	}

	/**
	 * Draw order sets the layering: opaque background with blending off, then smoke, wheels, body,
	 * wind, Moy, and the windshield over Moy, then traffic, car wind, coins and UI.
	 */
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();

		b.draw(backgroundR, 0, (int) street0);
		b.draw(backgroundR, 0, (int) street1);
		b.enableBlending();

		tireSmoke.draw(b);
		tireSmoke2.draw(b);
		// Each wheel sits 49 px from the car's centre and rotates about its own centre by
		// wheelAng; the left wheel uses x-scale -1 to mirror it.
		b.draw(moyCarWheelR, 49 + carX - a.w(moyCarWheelR) / 2,
				30 + carY, a.w(moyCarWheelR) / 2, a.h(moyCarWheelR) / 2,
				a.w(moyCarWheelR), a.h(moyCarWheelR), 1, 1, wheelAng);
		b.draw(moyCarWheelR, carX - a.w(moyCarWheelR) / 2 - 49, 30 + carY,
				a.w(moyCarWheelR) / 2, a.h(moyCarWheelR) / 2, a.w(moyCarWheelR),
				a.h(moyCarWheelR), -1, 1, wheelAng);
		b.draw(moyCarR, carX - a.w(moyCarR) / 2, carY);
		drawWind();

		g.moy.setSize(0.35f);
		g.moy.draw(carX, 65 + carY, delta);
		b.draw(moyWindshieldR, carX - a.w(moyWindshieldR) / 2, 54 + carY);

		for (Car car : cars) {
			car.draw();
		}
		
		if (crashT <= 0) {
			drawCarWind();
		}

		g.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();

		b.end();
	}

	void drawCarWind() {
		for (int i = 0; i < MAX_WIND; i++) {
			b.draw(carWindR[carWindType[i]], carWindX[i], carWindY[i]);
		}
	}

	void drawDefaultUI() {
		// The exit button fades out while the instructions fade in.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			// The instructions panel is scaled by its alpha, so it grows from its centre as it
			// fades in.
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200,
					a.w(instructionsR) / 2, a.h(instructionsR) / 2,
					a.w(instructionsR), a.h(instructionsR), instrAlpha,
					instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}

	void drawWind() {
		int i;
		// Fixed offsets for the seven wind streaks, measured from the car's position.
		float[] offsetX = { -58, -52, -42, 15, 25, 42, 48 };
		float[] offsetY = { 125, 50, 145, 137, 143, 45, 52 };

		for (i = 0; i < 7; i++) {
			b.setColor(1, 1, 1, windAlpha[i]);
			b.draw(windR[i], carX + offsetX[i], carY + offsetY[i]);
		}
		b.setColor(1, 1, 1, 1);
	}

	public void leave() {
		g.appTransition.start(1);
	}

	public void load() {
		g.app = this;
		instrAlpha = 1;
		instructions = true;
		loadAssets();
		reset();
	}

	/**
	 * Starts a fresh round; carY = 810 puts the car past the top edge so updateCar can slide it
	 * back in. The first traffic car comes 3 to 8 seconds later.
	 */
	void reset() {
		int i;

		for (i = 0; i < 7; i++) {
			windDeg[i] = gen.nextInt(360);
			windAlphaSpd[i] = 0.8f + gen.nextFloat() * 0.4f;
		}

		roadAcc = 0;
		crashT = 0;
		spawnCarT = 3 + gen.nextFloat() * 5;

		cars.clear();
		tireSmoke.reset();
		tireSmoke2.reset();

		carY = 810;
		carX = 240;
	}

	/**
	 * Brings wheelAng back toward zero at three times the steering rate, clamping it so it stops
	 * at zero instead of overshooting.
	 */
	void steadyWheels() {
		if (wheelAng > 0) {
			wheelAng -= delta * wheelRotSpd * 3;
			if (wheelAng < 0)
				wheelAng = 0;
		} else if (wheelAng < 0) {
			wheelAng += delta * wheelRotSpd * 3;
			if (wheelAng > 0)
				wheelAng = 0;
		}
	}

	void stopEngineSound() {
		if (engineSound > -1) {
			engineS.stop(engineSound);
			engineSound = -1;
		}
	}

	public void update(float delta) {
		this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		if (crashT <= 0) {
			g.moy.lookAt(x, y);
			updateEngineSound();
			updateRoads();
			updateCar();
			updateOtherCars();
			updateWind();
			updateCollisions();
			updateCarWind();
		}
		screenShaker.update(delta);
		updateCrash();
		
		// The exit button only works while the instructions are closed.
		if (justTouched) {
			if (exitCirc.contains(x, y) && !instructions) {
				leave();
			}
		}

		updateInstructions();
	}

	/**
	 * The car eases toward y = 480, and its sideways speed follows the wheel angle. At carY 810 it
	 * moves 200 px/s, and at 645 it moves 100 px/s. Steering builds wheelAng up to ±10 while the
	 * touch is more than 15 px away. Sideways speed is 55 × wheelAng px/s, so an angle of 5 gives
	 * 275 px/s. A leftover angle from the other direction first carries the car the old way until
	 * the wheels swing over.
	 */
	void updateCar() {
		if (!instructions) {
			wheelRotSpd = 45;
			if (carY > 480) {
				carY -= 200 * delta * ((carY - 480) / 330f);
			}
			if (isTouched) {				
				if (x > carX) {
					carX += 550 * delta * (wheelAng / 10f);
					if (wheelAng < 10) {
						if (x > carX + 15) {
							wheelAng += delta * wheelRotSpd;
						} else
							steadyWheels();
					}
					else steadyWheels();
				} else if (x < carX) {
					carX -= 550 * delta * (-wheelAng / 10f);
					if (wheelAng > -10) {
						if (x < carX - 15) {
							wheelAng -= delta * wheelRotSpd;
						} else
							steadyWheels();
					}
					else steadyWheels();
				}
				// Keeps the car between x 82 and 398 and straightens the wheels when it reaches
				// either edge.
				if (carX > 480 - 82) {
					carX = 480 - 82;
					wheelAng = 0;
				} else if (carX < 82) {
					carX = 82;
					wheelAng = 0;
				}
			}
			else steadyWheels();
			// The collision box is a fixed 95x118 area, inset from the car sprite.
			carBound.set(8 + carX - a.w(moyCarR) / 2, 34 + carY, 95,
					118);

			tireSmoke.setPosition(carX - 22, 160 + carY);
			tireSmoke.update(delta);
			tireSmoke2.setPosition(carX + 22, 160 + carY);
			tireSmoke2.update(delta);
		}
	}

	/**
	 * A wind slot respawns while its x is 0, as it is at start, or once it passes y 810. Slots 0
	 * to 3 go on the left edge (x 2 to 62) and the rest on the right (x 400 to 460). Each starts
	 * 500 to 1400 px below the screen, which staggers the streaks, and moves at 2.5 times
	 * roadSpeed.
	 */
	void updateCarWind() {
		int i;

		for (i = 0; i < MAX_WIND; i++) {
			if (carWindX[i] == 0 || carWindY[i] > 810) {
				if (i < 4)
					carWindX[i] = 2 + gen.nextFloat() * 60;
				else
					carWindX[i] = 480 - 50 - 30 + gen.nextFloat() * 60;
				carWindType[i] = gen.nextInt(3);
				carWindY[i] = -500 - gen.nextFloat() * 900;
			}
			carWindY[i] += 2.5f * roadSpeed;
		}
	}

	/**
	 * Any overlap between the player and a traffic car starts a crash. A traffic car that overlaps
	 * another takes that car's speed.
	 */
	void updateCollisions() {
		for (Car car : cars) {
			if (Intersector.overlaps(carBound, car.bounds)) {
				crash();
			}
			for (int i = 0; i < cars.size; i++) {
				Car car2 = cars.get(i);
				if (car2 != car) {
					if (Intersector.overlaps(car.bounds, car2.bounds))
						car.carSpeed = car2.carSpeed;
				}
			}
		}
	}

	void updateCrash() {
		if (crashT > 0) {
			crashT -= delta;
			if (crashT <= 0) {
				reset();
			}
		}
	}

	/**
	 * The engine loop starts only when sound is on, no loop is playing and the instructions are
	 * closed. Pitch is roadAcc/10 capped at 2.0, so roadAcc 10 gives pitch 1.
	 */
	void updateEngineSound() {
		float maxPitch = 2.0f;

		if (g.soundOn && engineSound == -1 && !instructions)
			engineSound = engineS.loop(0.6f);

		if (engineSound > -1) {
			float pitch = (roadAcc / 10f);
			pitch = pitch > maxPitch ? maxPitch : pitch;
			engineS.setPitch(engineSound, pitch);
		}
	}

	/**
	 * Alpha changes by 2 per second, so a full fade takes half a second. Taps on Play or Close
	 * count only once the alpha is at least 0.95.
	 */
	void updateInstructions() {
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
		if (justTouched && instrAlpha >= 0.95f) {

			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}
	}

	/**
	 * After the first car, spawns come every 1 to 2 seconds. The loop runs backwards so
	 * removeIndex does not skip the next car.
	 */
	void updateOtherCars() {
		if (!instructions)
			spawnCarT -= delta;
		if (spawnCarT <= 0) {
			spawnCarT = 1 + gen.nextFloat() * 1;
			cars.add(new Car());
		}
		for (int i = cars.size - 1; i >= 0; i--) {
			Car car = cars.get(i);
			car.update();
			if (car.carY > 810f) {
				cars.removeIndex(i);
			}
		}
	}

	/**
	 * roadAcc climbs 20 per second up to 10, which takes half a second, then 0.2 per second. At 60
	 * fps with roadAcc 10, roadSpeed is round(85 × 0.0167 × 10), which is 14 px per frame.
	 */
	void updateRoads() {

		if (roadAcc < 10) {
			roadAcc += 20 * delta;
		} else
			roadAcc += 0.2f * delta;
		roadSpeed = MathUtils.round(85 * delta * roadAcc);
		street0 += roadSpeed;
		street1 += roadSpeed;
		if (street0 >= 800)
			street0 -= 1600;
		if (street1 >= 800)
			street1 -= 1600;
	}

	/**
	 * Each streak's alpha oscillates between 0.3 and 0.9, at its own rate set in reset().
	 */
	void updateWind() {
		for (int i = 0; i < 7; i++) {
			windDeg[i] += 400 * delta * windAlphaSpd[i];
			windAlpha[i] = 0.6f + 0.3f * MathUtils.sinDeg(windDeg[i]);
		}
	}

	/**
	 * A traffic car in one of three lanes at x 86, 240 or 394. It moves at 0.25 to 0.45 of
	 * roadSpeed and starts just below the bottom edge. Its bounds keep a fixed x, and update()
	 * refreshes their y.
	 */
	class Car {
		boolean collected;
		int type;
		int lane;

		float carSpeed;
		float carY;
		float carX = 240;

		Rectangle bounds;

		Car() {
			bounds = new Rectangle();
			lane = gen.nextInt(3);
			if (lane == 0)
				carX = 86;
			else if (lane == 2)
				carX = 394;

			type = gen.nextInt(3);
			carSpeed = 0.25f + gen.nextFloat() * 0.2f;
			carY = -a.h(carR[type]) - 10;
			bounds.width = a.w(carR[type]);
			bounds.height = a.h(carR[type]);
			bounds.x = carX - a.w(carR[type]) / 2;
		}

		void draw() {
			b.draw(carR[type], carX - a.w(carR[type]) / 2, carY);
		}

		void update() {
			carY += roadSpeed * carSpeed;
			bounds.y = carY;

			// The collected flag makes passing y 488 pay out only once: two coins, a coin sound
			// and two flying coin sprites.
			if (carY > 488 && !collected) {
				collected = true;
				g.addCoins(2);
				g.playSound(a.coinS);
				for (int i = 0; i < 2; i++)
					g.coinArray.add(new Coin(g, carX, carY + 30));
			}
		}
	}
}
