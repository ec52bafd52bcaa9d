package com.briladex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

/**
 * Landscape Box2D slingshot: drag the pet back from the sling and let go to knock over the crates
 * and pop the targets, with three shots per tower. Positions are pixels of the 800x480 view; the
 * world is in metres (SCL).
 */
public class AngryBirds extends AppHandler implements ContactListener {

	static final int WIDTH = 800, HEIGHT = 480, MUSIC = 14;
	static final String folder = "arcade/angryBirds/";
	static final float SCL = 1 / 30f, SLING_X = 150, SLING_Y = 150, PULL = 100, GROUND = 60, PET_R = 22;
	/** Piece types: 0 crate, 1 plank, 2 target; sizes in pixels. */
	static final float[] PIECE_W = {50, 110, 40}, PIECE_H = {50, 20, 40};

	TextureRegion backgroundR, instructionsR, slingBackR, slingFrontR, bandR, targetR, groundR;
	TextureRegion[] crateR = new TextureRegion[2];
	Sound launchS, impactS, popS;
	boolean instructions, gameOver, aiming, isTouched, justTouched;
	float x, y, delta, instrAlpha, flyT, impactT;
	int level, shots, score, record;
	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60), exitCirc = new Circle(760, 370, 34);
	Vector2 pull = new Vector2();
	Array<Piece> pieces = new Array<Piece>();
	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int doing) { reset(); }
	};
	OrthographicCamera cam = new OrthographicCamera();
	AssetManager manager = new AssetManager();
	Transition transition;
	World world = new World(new Vector2(0, -10), true);
	Body pet;

	public AngryBirds(Game game) {
		super(game);
		landscape = true; cam.setToOrtho(false, WIDTH, HEIGHT);
		record = prefs.getInteger("slingRecord");
		transition = new Transition(game);
		transition.setSpeed(0.7f); transition.setBlackoutDuration(0.6f); transition.setListener(listener);
		world.setContactListener(this);
		// The ground reaches well past both screen edges; its top is at y = GROUND.
		BodyDef def = new BodyDef();
		def.position.set(WIDTH / 2 * SCL, GROUND / 2 * SCL);
		PolygonShape box = new PolygonShape();
		box.setAsBox(1200 * SCL, GROUND / 2 * SCL);
		world.createBody(def).createFixture(box, 0).setFriction(0.8f);
		box.dispose();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load(folder + "items.atlas", TextureAtlas.class);
		manager.load(folder + "launch.mp3", Sound.class);
		manager.load(folder + "impact.mp3", Sound.class);
		manager.load(folder + "pop.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get(folder + "items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			slingBackR = atlas.findRegion("slingBack");
			slingFrontR = atlas.findRegion("slingFront");
			bandR = atlas.findRegion("band");
			targetR = atlas.findRegion("target");
			groundR = atlas.findRegion("ground");
			Tools.loadArray(atlas, crateR, "crate");
			launchS = manager.get(folder + "launch.mp3", Sound.class);
			impactS = manager.get(folder + "impact.mp3", Sound.class);
			popS = manager.get(folder + "pop.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	/**
	 * Two or three pillars of crates with a plank across each pair and a target on every plank,
	 * sometimes one more target on the ground beside them: 3 to 5 crates and 1 to 3 targets.
	 */
	void buildTower() {
		for (Piece p : pieces) world.destroyBody(p.body);
		pieces.clear();
		int cols = MathUtils.random(2, 3), rows = MathUtils.random(1, 4 - cols);
		float left = MathUtils.random(460, 700 - (cols - 1) * 110), top = GROUND + rows * 50;
		for (int c = 0; c < cols; c++) {
			for (int r = 0; r < rows; r++) pieces.add(new Piece(left + c * 110, GROUND + 25 + r * 50, 0));
			if (c > 0) {
				pieces.add(new Piece(left + c * 110 - 55, top + 10, 1));
				pieces.add(new Piece(left + c * 110 - 55, top + 40, 2));
			}
		}
		if (MathUtils.randomBoolean()) pieces.add(new Piece(left + (cols - 1) * 110 + 70, GROUND + 20, 2));
		shots = 3;
	}

	public void dispose() { manager.clear(); }

	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending(); b.draw(backgroundR, 0, 0); b.enableBlending();
		b.draw(groundR, 0, 0);
		for (Piece p : pieces) {
			TextureRegion r = p.type == 2 ? targetR : crateR[p.type];
			b.draw(r, p.body.getPosition().x / SCL - PIECE_W[p.type] / 2, p.body.getPosition().y / SCL - PIECE_H[p.type] / 2, PIECE_W[p.type] / 2, PIECE_H[p.type] / 2,
					PIECE_W[p.type], PIECE_H[p.type], 1, 1, p.body.getAngle() * MathUtils.radiansToDegrees);
		}
		// The pet waits in the sling (pulled back while aiming) until it's launched.
		float px = pet == null ? SLING_X + pull.x : pet.getPosition().x / SCL;
		float py = pet == null ? SLING_Y + pull.y : pet.getPosition().y / SCL;
		float deg = pet == null ? 0 : pet.getAngle() * MathUtils.radiansToDegrees;
		m.drawTexture(slingBackR, SLING_X, 120);
		drawBand(SLING_X - 12, 165, pet == null ? px : SLING_X + 12, pet == null ? py : 165);
		// Turned about its feet, so they sit 30 px from the body's centre along the pet's down.
		g.moy.setSize(0.3f); g.moy.spine.setRotation(deg);
		g.moy.draw(px + MathUtils.sinDeg(deg) * 30, py - MathUtils.cosDeg(deg) * 30, delta);
		if (pet == null) drawBand(SLING_X + 12, 165, px, py);
		m.drawTexture(slingFrontR, SLING_X + 12, 145);
		g.renderFlyingCoins();

		a.font.setColor(Color.WHITE); a.font.getData().setScale(0.4f);
		a.font.draw(b, "Level " + level + "   Shots " + shots, 0, 465, WIDTH, Align.center, false);
		a.font.getData().setScale(0.3f);
		a.font.draw(b, "Targets " + score + "   Best " + record, 0, 425, WIDTH, Align.center, false);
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

	/** The band region stretched from a fork prong to the pet. */
	void drawBand(float fx, float fy, float tx, float ty) {
		b.draw(bandR, fx, fy - a.h(bandR) / 2, 0, a.h(bandR) / 2, Tools.dst(fx, fy, tx, ty), a.h(bandR), 1, 1, Tools.getAngle(fx, fy, tx, ty));
	}

	/** The shot is over: a cleared tower gives a new one, no shots left ends the game. */
	void endShot() {
		world.destroyBody(pet);
		pet = null;
		int targets = 0;
		for (Piece p : pieces) if (p.type == 2) targets++;
		if (targets == 0) {
			level++;
			buildTower();
		} else if (shots == 0) gameOver();
	}

	void gameOver() {
		gameOver = true;
		g.playSound(a.ouchS);
		if (score > record) { record = score; prefs.putInteger("slingRecord", record); }
		transition.start(0);
	}

	/** Launch speed grows with the pull: 0.15 m/s per pixel, 15 m/s at the full 100 px. */
	void launch() {
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		def.bullet = true;
		def.angularDamping = 1;
		def.position.set((SLING_X + pull.x) * SCL, (SLING_Y + pull.y) * SCL);
		pet = world.createBody(def);
		CircleShape circle = new CircleShape();
		circle.setRadius(PET_R * SCL);
		pet.createFixture(circle, 2).setRestitution(0.3f);
		circle.dispose();
		pet.setLinearVelocity(-pull.x * 0.15f, -pull.y * 0.15f);
		shots--; flyT = 0;
		g.playSound(launchS);
	}

	public void leave() { g.appTransition.start(1); }

	public void load() {
		g.app = this; m.setOrientation(false);
		instrAlpha = 1; instructions = true;
		reset();
		loadAssets();
	}

	void reset() {
		gameOver = aiming = false;
		score = 0; level = 1; pull.setZero();
		if (pet != null) world.destroyBody(pet);
		pet = null;
		buildTower();
	}

	public void update(float delta) {
		this.delta = delta; isTouched = m.isTouched; justTouched = m.justTouched;
		x = m.xLand; y = m.yLand;
		if (loadingAssets) { updateAssets(); return; }
		transition.update(delta);
		impactT -= delta;
		if (!instructions && !gameOver && pet == null) {
			// A drag that starts within PULL of the sling aims; letting go shoots if pulled 15 px.
			if (justTouched && Tools.dst(x, y, SLING_X, SLING_Y) < PULL) aiming = true;
			if (aiming && isTouched) {
				pull.set(x - SLING_X, y - SLING_Y).limit(PULL);
				pull.y = Math.max(pull.y, GROUND + PET_R - SLING_Y);
			}
			if (aiming && !isTouched) {
				aiming = false;
				if (pull.len() > 15) launch();
				pull.setZero();
			}
		}
		world.step(delta, 8, 3);
		updatePieces();
		if (pet != null) {
			// It ends when the pet has about stopped after 2 s, left the screen, or flown 8 s.
			flyT += delta;
			Vector2 pos = pet.getPosition();
			if (flyT > 8 || pos.x < -50 * SCL || pos.x > 850 * SCL || flyT > 2 && pet.getLinearVelocity().len() < 1) endShot();
		}

		if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
		// Fades take 0.5 s; the buttons answer only once the panel is almost fully shown.
		if (instructions) instrAlpha = Math.min(1, instrAlpha + delta * 2);
		else instrAlpha = Math.max(0, instrAlpha - delta * 2);
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}

	/** A target hit hard or knocked off the screen pops for 3 coins; lost crates are removed. */
	void updatePieces() {
		for (int i = pieces.size - 1; i >= 0; i--) {
			Piece p = pieces.get(i);
			float px = p.body.getPosition().x / SCL, py = p.body.getPosition().y / SCL;
			boolean gone = py < 0 || px < -50 || px > 850;
			if (p.type == 2 && (p.hit || gone)) {
				score++;
				g.addCoins(3);
				g.playSound(popS);
				for (int c = 0; c < 3; c++) g.coinArray.add(new Coin(g, px, py));
			}
			if (gone || p.hit) {
				world.destroyBody(p.body);
				pieces.removeIndex(i);
			}
		}
	}

	public void beginContact(Contact contact) {}

	public void endContact(Contact contact) {}

	public void preSolve(Contact contact, Manifold oldManifold) {}

	public void postSolve(Contact contact, ContactImpulse impulse) {
		float force = impulse.getNormalImpulses()[0];
		if (force > 1.5f) {
			Object ua = contact.getFixtureA().getBody().getUserData(), ub = contact.getFixtureB().getBody().getUserData();
			if (ua instanceof Piece && ((Piece) ua).type == 2) ((Piece) ua).hit = true;
			if (ub instanceof Piece && ((Piece) ub).type == 2) ((Piece) ub).hit = true;
		}
		if (force > 3 && impactT <= 0) {
			impactT = 0.2f;
			g.playSound(impactS, Math.min(1, force / 10));
		}
	}

	class Piece {
		Body body;
		int type;
		boolean hit;

		Piece(float px, float py, int type) {
			this.type = type;
			BodyDef def = new BodyDef();
			def.type = BodyDef.BodyType.DynamicBody;
			def.position.set(px * SCL, py * SCL);
			body = world.createBody(def);
			Shape shape;
			if (type == 2) {
				shape = new CircleShape();
				shape.setRadius(PIECE_W[2] / 2 * SCL);
			} else {
				PolygonShape box = new PolygonShape();
				box.setAsBox(PIECE_W[type] / 2 * SCL, PIECE_H[type] / 2 * SCL);
				shape = box;
			}
			body.createFixture(shape, type == 2 ? 0.5f : 1).setFriction(0.7f);
			shape.dispose();
			body.setUserData(this);
		}
	}
}
