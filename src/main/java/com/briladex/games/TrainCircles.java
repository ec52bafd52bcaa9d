/*
 * Runs an endless train round on a chain of circular tracks, each touching the next at one
 * junction. update moves the engine through updateTrain, drags the wagon behind it and scrolls
 * offY so the current track sits at screen y 250. It also keeps the chain generated above the
 * screen and trimmed below it. A tap within WINDOW degrees of the junction arms switching, so the
 * engine crosses onto the next track and speeds up. A tap anywhere else derails it and ends the
 * game, after which the engine drifts off until the transition calls reset.
 */
package com.briladex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

/**
 * A train circles a column of touching tracks. A tap near the junction switches it to the next
 * track, a tap anywhere else derails it.
 */
public class TrainCircles extends AppHandler {

	static final int WIDTH = 480, HEIGHT = 800, MUSIC = 5;
	/**
	 * RADIUS is the track radius in px; WINDOW is the half-width in degrees of the switching zone
	 * around a junction.
	 */
	static final float RADIUS = 100, WINDOW = 15;

	Transition transition;
	OrthographicCamera cam;
	AssetManager manager;

	TextureRegion backgroundR, instructionsR, trackR, junctionR, trainR, wagonR;
	Sound switchS, crashS;
	/**
	 * offY is the world y drawn at the bottom of the screen; speed is in degrees per second along
	 * the current track.
	 */
	float x, y, delta, instrAlpha, offY, speed, coinTime;
	/**
	 * trainDeg is the engine's angle around its track's centre and trainRot its drawn heading;
	 * derailX and derailY are its velocity in px per second after a crash.
	 */
	float trainDeg, trainRot, trainX, trainY, wagonX, wagonY, derailX, derailY;
	boolean justTouched, isTouched, instructions, gameOver, switching;
	/**
	 * tracksMade counts the tracks built since reset and decides which of them carry coins.
	 */
	int score, record, coinFrame, tracksMade;
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(443, 660, 34);
	Array<Track> tracks = new Array<Track>();
	/**
	 * The track the engine is on; it is always an element of tracks.
	 */
	Track track;

	class Track {
		/**
		 * Centre, angle of the junction with the next track, and direction of travel: 1
		 * counterclockwise, -1 clockwise.
		 */
		float x, y, exitDeg, dir;
		float[] coinDeg = new float[3];
		boolean[] coin = new boolean[3];

		Track(float x, float y, float dir) {
			this.x = x;
			this.y = y;
			this.dir = dir;
			tracksMade++;
			// The next track leans up-left, straight up or up-right, but its centre stays within 115..365.
			do {
				exitDeg = 60 + 30 * MathUtils.random(2);
			} while (x + 2 * RADIUS * MathUtils.cosDeg(exitDeg) < 115 || x + 2 * RADIUS * MathUtils.cosDeg(exitDeg) > 365);
			// Coins sit 90, 180 and 270 degrees past the junction. Only every second track built
			// gets them, so the first track after reset has none.
			for (int i = 0; i < 3; i++) {
				coinDeg[i] = exitDeg + 90 + i * 90;
				coin[i] = tracksMade % 2 == 0;
			}
		}
	}

	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int mode) {
			reset();
		}
	};

	public TrainCircles(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = new AssetManager();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		record = g.prefs.getInteger("trainRecord");
	}

	// Signed difference a - b in degrees, within -180..180.
	static float angleDiff(float a, float b) {
		// Java's % keeps the sign of a - b, so 540 is added before the second %. For example, a 10
		// and b 350 give -340 + 540 = 200, and 200 - 180 = 20.
		return ((a - b) % 360 + 540) % 360 - 180;
	}

	void addTrack() {
		Track last = tracks.peek();
		// Touching circles of radius RADIUS have centres 2 * RADIUS apart, and past the touch
		// point the next track turns the other way, hence -last.dir.
		tracks.add(new Track(last.x + 2 * RADIUS * MathUtils.cosDeg(last.exitDeg), last.y + 2 * RADIUS
				* MathUtils.sinDeg(last.exitDeg), -last.dir));
	}

	void derail() {
		// Turns the angular speed into px per second on the circle; 100 degrees per second gives
		// about 175 px/s.
		float v = speed * MathUtils.degreesToRadians * RADIUS;
		derailX = MathUtils.cosDeg(trainRot) * v;
		derailY = MathUtils.sinDeg(trainRot) * v;
		g.playSound(crashS);
		g.playSound(a.ouchS);
		gameOver();
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}

	private void gameOver() {
		gameOver = true;
		if (score > record) {
			record = score;
			g.prefs.putInteger("trainRecord", record);
		}
		transition.start(0);
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/trainCircles/items.atlas", TextureAtlas.class);
		manager.load("arcade/trainCircles/switch.mp3", Sound.class);
		manager.load("arcade/trainCircles/crash.mp3", Sound.class);
	}

	void placeTrain() {
		trainX = track.x + RADIUS * MathUtils.cosDeg(trainDeg);
		trainY = track.y + RADIUS * MathUtils.sinDeg(trainDeg);
		// The heading is the tangent: 90 degrees ahead of the radius in the direction of travel.
		trainRot = trainDeg + 90 * track.dir;
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/trainCircles/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			trackR = atlas.findRegion("track");
			junctionR = atlas.findRegion("junction");
			trainR = atlas.findRegion("train");
			wagonR = atlas.findRegion("wagon");
			switchS = manager.get("arcade/trainCircles/switch.mp3", Sound.class);
			crashS = manager.get("arcade/trainCircles/crash.mp3", Sound.class);
			loadingAssets = false;
			g.moy.setSize(0.25f);
			g.moy.setAnimation("idle0", true);
		}
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		for (Track t : tracks) {
			m.drawTexture(trackR, t.x, t.y - offY);
			m.drawTexture(junctionR, t.x + RADIUS * MathUtils.cosDeg(t.exitDeg), t.y - offY + RADIUS
					* MathUtils.sinDeg(t.exitDeg), 1, t.exitDeg);
			for (int i = 0; i < 3; i++)
				if (t.coin[i])
					m.drawTexture(a.coinR[coinFrame], t.x + RADIUS * MathUtils.cosDeg(t.coinDeg[i]), t.y - offY
							+ RADIUS * MathUtils.sinDeg(t.coinDeg[i]), 0.8f, t.coinDeg[i] - 90);
		}
		m.drawTexture(wagonR, wagonX, wagonY - offY, 1, Tools.getAngle(wagonX, wagonY, trainX, trainY));
		g.moy.draw(trainX, trainY - offY, delta);
		m.drawTexture(trainR, trainX, trainY - offY, 1, trainRot);
		g.renderFlyingCoins();
		a.font.setColor(1, 1, 1, 1);
		a.font.getData().setScale(0.5f);
		a.font.draw(b, score + " (" + record + ")", 0, 770, WIDTH, Align.center, false);
		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}

	void drawDefaultUI() {
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f, a.h(instructionsR) / 2f,
					a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	void reset() {
		gameOver = false;
		switching = false;
		score = 0;
		speed = 100;
		offY = 0;
		tracksMade = 0;
		tracks.clear();
		// The first centre (240, 250) already matches the scroll target, with offY 0.
		tracks.add(new Track(240, 250, 1));
		track = tracks.first();
		// The engine starts opposite the junction, half a lap away.
		trainDeg = track.exitDeg + 180;
		placeTrain();
		// The wagon starts 26 degrees behind the engine. That chord is about 45 px, so the 44 px
		// pull takes over at once.
		wagonX = track.x + RADIUS * MathUtils.cosDeg(trainDeg - 26);
		wagonY = track.y + RADIUS * MathUtils.sinDeg(trainDeg - 26);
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
			return;
		}
		transition.update(delta);
		g.moy.moveEyesRandomly(delta);
		coinTime += delta;
		if (coinTime >= 0.04f) {
			coinTime = 0;
			// 20 coin frames at 0.04 s each make one spin every 0.8 s.
			coinFrame = (coinFrame + 1) % 20;
		}
		if (gameOver) {
			trainX += derailX * delta;
			trainY += derailY * delta;
		} else if (instrAlpha == 0 && !transition.active()) {
			updateTrain();
		}
		// The wagon is pulled along 44 px behind the engine.
		float d = Tools.dst(wagonX, wagonY, trainX, trainY);
		if (d > 44) {
			wagonX = trainX + (wagonX - trainX) * 44 / d;
			wagonY = trainY + (wagonY - trainY) * 44 / d;
		}
		// The current track eases to y 250 on screen.
		offY += (track.y - 250 - offY) * Math.min(1, delta * 4);
		// Adds tracks until the last centre is at least RADIUS above the top of the screen.
		while (tracks.peek().y - offY < HEIGHT + RADIUS)
			addTrack();
		// Removes at most one track per frame: the first one, once its top edge is more than 20 px
		// below the screen bottom and the engine is not on it.
		if (tracks.first() != track && tracks.first().y + RADIUS + 20 < offY)
			tracks.removeIndex(0);
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}
		updateInstructions();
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
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

	void updateTrain() {
		trainDeg += track.dir * speed * delta;
		// past is how far the engine has gone beyond the junction along its direction of travel.
		float past = track.dir * angleDiff(trainDeg, track.exitDeg);
		if (switching && past >= 0) {
			// The engine crosses onto the touching track, which runs the other way.
			Track next = tracks.get(tracks.indexOf(track, true) + 1);
			// The junction lies at exitDeg + 180 on the next track, which turns the other way, so
			// the overshoot is carried over by subtracting dir * past. For example, exitDeg 90,
			// dir 1 and past 3 give 267.
			trainDeg = track.exitDeg + 180 - track.dir * past;
			track = next;
			switching = false;
			score++;
			// Speed grows by 10 degrees per second per switch and reaches the 250 cap after 15
			// switches from 100.
			speed = Math.min(speed + 10, 250);
			// past is recomputed, so a tap in this frame is judged against the new track's
			// junction.
			past = track.dir * angleDiff(trainDeg, track.exitDeg);
		}
		placeTrain();
		for (int i = 0; i < 3; i++) {
			// A coin is taken within 8 degrees of the engine; it adds one coin and five flying
			// ones at the engine's screen position.
			if (track.coin[i] && Math.abs(angleDiff(trainDeg, track.coinDeg[i])) < 8) {
				track.coin[i] = false;
				g.addCoins(1);
				g.playSound(a.coinS);
				for (int j = 0; j < 5; j++)
					g.coinArray.add(new Coin(g, trainX, trainY - offY, 0.8f, true));
			}
		}
		// A tap on the exit button neither switches nor derails, and taps are ignored while a
		// switch is pending.
		if (justTouched && !switching && !exitCirc.contains(x, y)) {
			// This accepts a tap up to 15 degrees before or after the junction; a tap just after
			// it makes the switch on the next frame, when past is still at least 0.
			if (Math.abs(past) <= WINDOW) {
				switching = true;
				g.playSound(switchS);
			} else {
				derail();
			}
		}
	}
}
