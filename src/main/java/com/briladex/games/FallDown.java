/*
 * A Box2D falling-ball arcade game. A dynamic ball drops between two static side walls through
 * rows of split platforms, and the player steers it with the arrow keys on desktop or by tilting
 * the device elsewhere. load() rebuilds the world and queues assets. update() polls loading until
 * it finishes, then runs the instructions overlay, camera scrolling, a fixed physics step,
 * particle lifetimes and platform recycling. draw() renders the background in 480x800 pixels, the
 * world in meters through cam, then the UI. postSolve turns hard impacts into shake, sound and
 * queued particles, and update spawns those particles after the step. Game over starts a
 * transition whose listener calls reset().
 */
package com.briladex.games;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.handlers.CamHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.CoinManager;
import com.briladex.utils.ObjectShaker;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class FallDown extends AppHandler implements ContactListener {

	/**
	 * Selects the music file "music/music13.mp3". loadAssets and updateAssets must build the
	 * identical path, or the get call will not find the loaded asset.
	 */
	static final int MUSIC = 13;
	static final String folder = "fallDown";
	
	/**
	 * Pixels per Box2D meter, and every pixel constant in this class is divided by it. For
	 * example, the 480x800 view becomes 16 by about 26.67 meters.
	 */
	static float worldScl = 30;
	
	TextureRegion backgroundR;
	TextureRegion ballR;
	TextureRegion instructionsR;
	TextureRegion platformR;
	
	Random gen = new Random();
	
	/**
	 * The array length of 3 drives both the load loop (impact0 to impact2) and the random pick in
	 * postSolve.
	 */
	Sound[] impactS = new Sound[3];
	
	Array<Platform> platforms = new Array<>();
	Array<Particle> particles = new Array<>();
	/**
	 * Filled by createParticles while postSolve runs inside world.step, then drained into
	 * particles by update after the step.
	 */
	Array<QueuedParticle> particleQueue = new Array<>();
	Array<Coin> coins = new Array<>();
	
	/**
	 * Hit areas in the 480x800 screen space, tested against the x and y copied in update. Play and
	 * close respond only while instrAlpha is at least 0.95. Exit responds only once the
	 * instructions are dismissed.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);

	/**
	 * Resets whatever the transition id is. gameOver() starts transition 0, so once it completes
	 * the platforms and ball are rebuilt and gameOver is cleared.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};
	
	/**
	 * While instructions is true, update skips the simulation, and instrAlpha moves toward 1 (or
	 * toward 0 once it is false) at 2 per second.
	 */
	boolean instructions;
	boolean justTouched;
	boolean gameOver;
	boolean isTouched;
	float x;
	float y;
	float delta;
	float instrAlpha;
	/**
	 * Measured in meters and shared by the Platform constructor and reposition. Each placement
	 * lowers it by 180 to 250 pixels' worth, so a recycled platform always goes below every
	 * existing one.
	 */
	float nextY;		// where the next platform will be spawned
	
	Vector2 tmp = new Vector2();
	
	OrthographicCamera cam = new OrthographicCamera();
	
	ShapeRenderer debug;
	
	AssetManager manager;
	
	Box2DDebugRenderer debugRenderer;
	
	CamHandler camHandler;
	ObjectShaker shaker;
	CoinManager coinManager;
	World world;
	Transition transition;
	
	/**
	 * The walls are static bodies that update moves with the camera. postSolve identifies contacts
	 * by comparing body references against these three.
	 */
	private Body ball, leftWall, rightWall;
	
	public FallDown(Game game) {
		super(game);
		
		// The camera works in meters, so its view is 16 by about 26.67 world units.
		cam.setToOrtho(false, 480.0f / worldScl, 800.0f / worldScl);
		
		debug = new ShapeRenderer();
		manager = new AssetManager();
		
		debugRenderer = new Box2DDebugRenderer();
		camHandler = new CamHandler(cam, true);
		shaker = new ObjectShaker();
		coinManager = new CoinManager(game);
		// Gravity pulls down at 9.8 m/s², and sleeping is allowed. This is why input forces pass
		// wake=true.
		world = new World(new Vector2(0, -9.8f), true);
		world.setContactListener(this);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(0, 400.0f/worldScl);
		bodyDef.type = BodyDef.BodyType.StaticBody;
		
		PolygonShape poly = new PolygonShape();
		// setAsBox takes half extents, so each wall is 0.2 m wide and 40 m tall, centered at y
		// 13.33 m.
		poly.setAsBox(0.1f, 600.0f/worldScl);
		
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = poly;
		// left wall
		leftWall = world.createBody(bodyDef);
		leftWall.createFixture(fixtureDef);
		
		// right wall
		bodyDef.position.set(480.0f/worldScl, 400.0f/worldScl);
		rightWall = world.createBody(bodyDef);
		rightWall.createFixture(fixtureDef);
		
		// The shape can be released once its fixtures exist. The circle below is released nowhere
		// in this constructor.
		poly.dispose();
		
		// ball (body)
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		// The same BodyDef and FixtureDef are reused with new settings. The ball starts at (8,
		// 13.33) m with a 1 m radius, which is 30 pixels.
		bodyDef.position.set(240.0f/worldScl, 400.0f/worldScl);
		CircleShape circ = new CircleShape();
		circ.setRadius(30.0f/worldScl);
		fixtureDef.shape = circ;
		fixtureDef.restitution = 0.4f;
		fixtureDef.friction = 0.7f;
		fixtureDef.density = 1.0f;
		ball = world.createBody(bodyDef);
		ball.createFixture(fixtureDef);
		
	}
	
	/**
	 * The transition is drawn every frame, and the text only when gameOver is set. It relies on
	 * draw having already set the 480x800 pixel projection.
	 */
	private void drawGameOver(){
		transition.draw();
		
		if(gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center, true); 
			b.end();
		}

	}

	/**
	 * Setting the flag freezes the simulation branch of update until transitionDone calls reset.
	 */
	private void gameOver(){
		gameOver = true;
		transition.start(0);	

	}
	
	/**
	 * Desktop applies a constant ±20 force. Elsewhere the force is the negated accelerometer X
	 * times 12, clamped to ±25. For example, a reading of 3 gives -36, which clamps to -25 and
	 * pushes left.
	 */
	private void handleInput(){
		if(Gdx.app.getType() == Application.ApplicationType.Desktop){
			if(Gdx.input.isKeyPressed(Keys.LEFT)){
				ball.applyForceToCenter(-20, 0, true);
			}
			if(Gdx.input.isKeyPressed(Keys.RIGHT)){
				ball.applyForceToCenter(20, 0, true);
			}
		} else{
			float accelX = MathUtils.clamp(-Gdx.input.getAccelerometerX() * 12, -25, 25);
			ball.applyForceToCenter(accelX, 0, true);
		}
	}
	
	/**
	 * Loading only queues the assets here. Setting loadingAssets makes update call updateAssets
	 * every frame until the manager reports completion.
	 */
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		
		// music
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		// sounds and textures
		manager.load("arcade/"+folder+"/items.atlas", TextureAtlas.class);
		for(int i = 0; i < impactS.length; ++i){
			manager.load("arcade/"+folder+"/impact" + i + ".mp3", Sound.class);
		}
	}
	
	/**
	 * Shake starts only when the impulse exceeds 56 (56/14 = 4). For example, an impulse of 70
	 * gives sForce 5 and intensity 3.5. Any impulse above about 160 reaches the cap of 8.
	 */
	private void shakeScreen(float impactForce){
		float sForce = impactForce / 14.0f;
		
		if(sForce > 4){
			shaker.shake(0.5f, MathUtils.clamp(sForce * 0.7f, 0, 8));
		}
	}
	
	/**
	 * Progress is read before update(). Only when update() returns true are the music, atlas
	 * regions and sounds resolved, and the region names must exist in the atlas.
	 */
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		if(manager.update()){
			// textures/sounds/music and assets are done loading
			
			// music
			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			
			TextureAtlas atlas = manager.get("arcade/"+folder+"/items.atlas", TextureAtlas.class);
			
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			ballR = atlas.findRegion("ball");
			platformR = atlas.findRegion("platform");
			
			for(int i = 0; i < impactS.length; ++i){
				impactS[i] = manager.get("arcade/"+folder+"/impact" + i + ".mp3", Sound.class);
			}
			
			loadingAssets = false;
		}
	}
	
	@Override
	public void beginContact(Contact contact) {
		Body a = contact.getFixtureA().getBody();
		Body b = contact.getFixtureB().getBody();
	}

	/**
	 * The particle count is the integer part of impulse/8, clamped to 2 to 12. An impulse of 10
	 * gives 1.25, so 2 particles. An impulse of 40 gives 5. An impulse of 200 gives 25, so 12.
	 * Each particle gets the full pForce and a whole-degree spread of ±40° around the angle.
	 */
	void createParticles(Vector2 pos, float impactForce, float angle){
		float pForce = impactForce/8.0f;
		if(pForce <= 1) {
			return;
		}
		
		int amount = (int)pForce;
		amount = MathUtils.clamp(amount, 2, 12);
		for(int i = 0; i < amount; ++i){
			particleQueue.add(new QueuedParticle(
					pos, 
					pForce, 
					angle + MathUtils.random(-40, 40)
							));
		}
	}
	
	@Override
	public void dispose() {
		manager.clear();
	}
	
	@Override
	public void draw() {
		// The background is drawn in pixel space, offset by the shake. Blending is turned off only
		// for this opaque draw.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();
		
		b.disableBlending();
		m.drawTexture(backgroundR, 240.0f + shaker.x, 400.0f + shaker.y);
		b.enableBlending();
		
		b.end();
		
		// The camera y is saved so the shake offset applies only to this world pass and is
		// restored before the GUI. Camera x is reset to the center by update's simulation branch.
		float oldyPos = cam.position.y;
		cam.position.y += shaker.y / worldScl;
		cam.position.x = (240.0f + shaker.x) / worldScl;
		
		cam.update();
		b.setProjectionMatrix(cam.combined);
		
		b.begin();
		
		// platforms
		for(Platform p : platforms){
			p.draw();
		}
		
		// ball
		m.drawTexture(ballR, ball.getPosition().x, ball.getPosition().y, 
				1.0f/worldScl, ball.getAngle() * MathUtils.radiansToDegrees);
		
		// particles
		for(Particle p : particles){
			p.draw();
		}
		
		// coins
		coinManager.draw();
		
		b.end();
		
		
		// gui
		cam.position.y = oldyPos;
		
		// Switches back to pixel space for the exit button, coins and instructions.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();

		// game over
		drawGameOver();
	}
	
	void drawDefaultUI(){
		// The exit button's opacity is the inverse of the overlay's, so it fades in as the
		// instructions fade out.
		b.setColor(1,1,1,1.0f - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1.0f, 0);
		b.setColor(1,1,1,1);
		
		g.drawCoins(-2, 165);
	}
	
	/**
	 * Both alpha and scale use instrAlpha, so the overlay shrinks toward its own center while
	 * fading. Nothing is drawn at exactly 0.
	 */
	void drawInstructions(){
		if(instrAlpha == 0){
			return;
		}
		
		b.setColor(1,1,1,instrAlpha);
		b.draw(
				instructionsR, 
				245 - (a.w(instructionsR)/2.0f),  // X pos 
				200,			 // Y pos
				a.w(instructionsR)/2.0f, // orig X
				a.h(instructionsR)/2.0f, // orig Y
				a.w(instructionsR), // width
				a.h(instructionsR), // height
				instrAlpha, // scaleX
				instrAlpha, // scaleY
				0 // rot
				);
		b.setColor(1,1,1,1);
	}

	@Override
	public void endContact(Contact contact) {
		Body a = contact.getFixtureA().getBody();
		Body b = contact.getFixtureB().getBody();
	}
	
	@Override
	public void leave() {
		// Hands control to the app transition with id 1.
		g.appTransition.start(1);
	}
	
	@Override
	public void load() {
		// The world is reset before the assets start loading, so the platforms exist before the
		// first update. instrAlpha starts at full so the overlay appears immediately.
		g.app = this;
		g.m.setOrientation(true);
		
		instrAlpha = 1;
		instructions = true;
		
		reset();
		loadAssets();
	}
	
	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		Body a = contact.getFixtureA().getBody();
		Body b = contact.getFixtureB().getBody();
		
		// Only the first normal impulse is considered. Impulses under 10 produce no shake, sound
		// or particles.
		float impactForce = impulse.getNormalImpulses()[0];
		
		// disregard forces that are too weak
		if(impactForce < 10){
			return;
		}
		
		// save first hit point
		Vector2 firstImpact = contact.getWorldManifold().getPoints()[0];
		
		// The two outer branches mirror each other because the ball can be either fixture A or
		// fixture B of a contact.
		if(a == ball){
			shakeScreen(impactForce);
			
			g.playSound(impactS[MathUtils.random(impactS.length-1)], impactForce/50.0f);
			
			// Starting from a sentinel X of 999, the loop keeps the contact point with the
			// smallest X. Particles then fly at 0°, to the right, away from the left wall.
			if(b == leftWall){
				tmp.set(999, -999);
				for(int i = 0; i < contact.getWorldManifold().getNumberOfContactPoints(); ++i){
					if(contact.getWorldManifold().getPoints()[i].x < tmp.x){
						// set smallest X
						tmp = contact.getWorldManifold().getPoints()[i];
					}
				}
				createParticles(tmp, impactForce, 0);
			} 
			else if(b == rightWall){
				// This is the mirror of the left wall: it keeps the greatest X and aims the
				// particles at 180°, to the left.
				tmp.set(-999, -999);
				for(int i = 0; i < contact.getWorldManifold().getNumberOfContactPoints(); ++i){
					if(contact.getWorldManifold().getPoints()[i].x > tmp.x){
						// set greatest X
						tmp = contact.getWorldManifold().getPoints()[i];
					}
				}
				createParticles(tmp, impactForce, 180);
			}
			else if(b.getUserData() != null && b.getUserData() instanceof Platform){
				// platform was hit
				Platform p = (Platform)b.getUserData();
				
				// The body x is the box center, and its half extent is width (6 m). If the left
				// body sits at x = 2, a ball centered beyond 5 m is near the inner end and sprays
				// sideways at 0°. Otherwise the spray goes up at 90°.
				if(b == p.leftPlatform){
					if(ball.getPosition().x > p.leftPlatform.getPosition().x + p.width/2.0f){
						createParticles(firstImpact, impactForce, 0);
					} else{
						createParticles(firstImpact, impactForce, 90);
					}
				} 
				else if(b == p.rightPlatform){
					if(ball.getPosition().x < p.rightPlatform.getPosition().x - p.width/2.0f){
						createParticles(firstImpact, impactForce, 180);
					} else{
						createParticles(firstImpact, impactForce, 90);
					}
				}
			}
		}
		else if(b == ball){
			// Same handling as above, with the ball as fixture B.
			shakeScreen(impactForce);
			
			g.playSound(impactS[MathUtils.random(impactS.length-1)], impactForce/50.0f);
			if(a == leftWall){
				tmp.set(999, -999);
				for(int i = 0; i < contact.getWorldManifold().getNumberOfContactPoints(); ++i){
					if(contact.getWorldManifold().getPoints()[i].x < tmp.x){
						// set smallest X
						tmp = contact.getWorldManifold().getPoints()[i];
					}
				}
				createParticles(tmp, impactForce, 0);
			} 
			else if(a == rightWall){
				tmp.set(-999, -999);
				for(int i = 0; i < contact.getWorldManifold().getNumberOfContactPoints(); ++i){
					if(contact.getWorldManifold().getPoints()[i].x > tmp.x){
						// set greatest X
						tmp = contact.getWorldManifold().getPoints()[i];
					}
				}
				createParticles(tmp, impactForce, 180);
			}
			else if(a.getUserData() != null && a.getUserData() instanceof Platform){
				// platform was hit
				Platform p = (Platform)a.getUserData();
				
				if(a == p.leftPlatform){
					if(ball.getPosition().x > p.leftPlatform.getPosition().x + p.width/2.0f){
						createParticles(firstImpact, impactForce, 0);
					} else{
						createParticles(firstImpact, impactForce, 90);
					}
				} 
				else if(a == p.rightPlatform){
					if(ball.getPosition().x < p.rightPlatform.getPosition().x - p.width/2.0f){
						createParticles(firstImpact, impactForce, 180);
					} else{
						createParticles(firstImpact, impactForce, 90);
					}
				}
			}
		}
	}
	
	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}
	
	/**
	 * All platform bodies are destroyed and 8 fresh pairs are built from y ≈ 6.67 m downward. The
	 * ball returns to (8, 13.33) m with no linear or angular velocity.
	 */
	void reset(){
		gameOver = false;
		
		for(Platform p : platforms){
			world.destroyBody(p.leftPlatform);
			world.destroyBody(p.rightPlatform);
		}
		platforms.clear();
		
		nextY = 200.0f/worldScl;
		ball.setTransform(240.0f / worldScl, 400.0f / worldScl, 0);
		ball.setLinearVelocity(0, 0);
		ball.setAngularVelocity(0);
		
		camHandler.setValues(240.0f / worldScl, ball.getPosition().y, 1.0f);

		for(int i = 0; i < 8; ++i){
			platforms.add(new Platform());
		}
	}
	
	@Override
	public void update(float delta) {
		// Input is copied once per frame so that every check in this update sees the same touch
		// state.
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		if(loadingAssets){
			updateAssets();
		} else{
			coinManager.update(delta);
			transition.update(delta);
			
			updateInstructions();
			
			if(justTouched){
				if(exitCirc.contains(x,y)){
					if(!instructions){
						leave();
					}
				}
			}
			
			// Physics, camera, input and platforms all stay frozen during game over or while the
			// instructions are shown.
			if(!gameOver && !instructions){
				// update platforms
				for(Platform p : platforms){
					p.update();
				}
				
				shaker.update(delta);
				
				// When the ball is no more than 2 m below the camera center, the camera scrolls
				// down at 4 m/s. The game ends once the ball is more than 15 m (450/30) above the
				// center. When the ball is lower, camHandler is pointed at the ball's height
				// instead.
				if(ball.getPosition().y + (2.0f) >= cam.position.y){
					cam.position.y -= 4.0f * delta;
					camHandler.setValues(cam.position.x, cam.position.y, 1);
					
					// ball is too far away
					if(ball.getPosition().y > cam.position.y + 450.0f / worldScl){
						gameOver();
					}
				} else{
					camHandler.setTarget(240.0f / worldScl, ball.getPosition().y);
					camHandler.update();
				}
				
				handleInput();
				
				// Each call advances exactly 1/30 s whatever delta is, with 4 velocity and 6
				// position iterations.
				world.step(1/30.0f, 4, 6);
				
				// particles
				for(int i = particles.size-1; i >= 0; --i){
					Particle p = particles.get(i);
					p.update();
					if(p.alpha <= 0){
						world.destroyBody(p.body);
						particles.removeIndex(i);
					}
				}
				// spawn queued particles only after world.step, since bodies can't be created inside contact callbacks
				for(QueuedParticle q : particleQueue){
					particles.add(new Particle(q.pos, q.force, q.angle));
				}
				particleQueue.clear();
				
				// center camera on the x
				cam.position.x = 240.0f / worldScl;
				// keep the sidewalls next to the camera
				leftWall.setTransform(0, cam.position.y, 0);
				rightWall.setTransform(480.0f/worldScl, cam.position.y, 0);
			}
		}
	}
	
	void updateInstructions(){
		// transition in
		if(instructions && instrAlpha < 1){
			instrAlpha += delta * 2;
			if(instrAlpha > 1){
				instrAlpha = 1;
			}
		}
		
		// transition out
		if(!instructions && instrAlpha > 0){
			instrAlpha -= delta * 2;
			if(instrAlpha < 0){
				instrAlpha = 0;
			}
		}
		
		if(justTouched && instrAlpha >= 0.95f){
			// transition out and play game or exit out of app
			if(playCirc.contains(x, y)){
				instructions = false;
			} else if(closeCirc.contains(x, y)){
				leave();
			}
		}
	}
	
	/**
	 * A static sensor body whose circle is offset by (posX, posY) from a body origin at 0,0, so
	 * the body position stays at the origin. update deactivates it once posX is more than 1000/30
	 * m left of the camera.
	 */
	class Coin {

		Body body;
		boolean active = true;
		float posX, posY;
		
		Coin(float posX, float posY){
			this.posX = posX;
			this.posY = posY;
			
			// create basic Box2D body
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.StaticBody;
			body = world.createBody(bodyDef);
			
			CircleShape shape = new CircleShape();
			shape.setPosition(new Vector2(posX, posY));
			shape.setRadius(15.0f / worldScl);
			
			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.shape = shape;
			fixtureDef.isSensor = true;
			
			body.createFixture(fixtureDef);
			body.setUserData(this);
			
			shape.dispose();
		}
		
		public void collected(){
			active = false;
		}
		
		void draw(){
		}
		
		void update(){
			if(posX < cam.position.x - (1000) / worldScl){
				active = false;
			}
		}
	
	}
	
	class Particle {
		Body body;
		float x;
		float y;
		float alpha = 2.5f;
		/**
		 * A random size factor. For example, 1.8 gives a 9-pixel (0.3 m) collision radius, and the
		 * same factor scales the drawn ball texture.
		 */
		float scale = MathUtils.random(0.7f, 1.8f);
		
		Particle(Vector2 pos, float force, float angle){
			// create basic Box2D body
			BodyDef bodyDef = new BodyDef();
			bodyDef.position.set(pos);
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			
			CircleShape shape = new CircleShape();
			shape.setRadius(5.0f / worldScl * scale);
			
			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.density = 0.5f;
			fixtureDef.restitution = 0.6f;
			fixtureDef.friction = 0.5f;
			fixtureDef.shape = shape;
			
			body = world.createBody(bodyDef);
			body.createFixture(fixtureDef);
			
			// This is a force rather than an impulse, so only one step's worth acts. An angle of
			// 0° pushes right, 90° up and 180° left.
			body.applyForceToCenter(
					MathUtils.cosDeg(angle) * force, 
					MathUtils.sinDeg(angle) * force, 
					true
					);
		}
		
		void draw(){
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			m.drawTexture(
					ballR, 
					body.getPosition().x, body.getPosition().y,
					(1/6.0f)*scale/worldScl, 
					body.getAngle() * MathUtils.radiansToDegrees
					);
			b.setColor(Color.WHITE);
		}
		
		void update(){
			alpha -= delta;
		}
	}
	
	/**
	 * Two static boxes with a gap between them, and width and height are half extents. The left
	 * center lands between -4.67 and 4.67 m, and the right center 15.67 to 17.33 m further on. The
	 * gap is holeWidth - 12 m, which is 110 to 160 pixels, against the ball's 60-pixel diameter.
	 */
	class Platform {
		final float width = 180.0f/worldScl;
		final float height = 12.5f/worldScl;
		float moveDeg;
		
		boolean valuable = true; // can give coins
		/**
		 * moveDeg advances at this many degrees per second, and about 40% of platforms move at
		 * all.
		 */
		float movementSpd = MathUtils.random(100, 200);
		boolean moving = MathUtils.randomBoolean(0.4f);
		float leftOrigX, rightOrigX; // used to move platform
		
		// left and right part of the platform, with a hole between them
		Body leftPlatform, rightPlatform;
		
		Platform(){
			float xPos = MathUtils.random(-140.0f/worldScl, 140.0f/worldScl);
			float holeWidth = MathUtils.random(470, 520) / worldScl;
			
			leftOrigX = xPos;
			rightOrigX = xPos + holeWidth;
			
			// create basic Box2D body
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.StaticBody;
			bodyDef.position.set(leftOrigX, nextY);
			
			PolygonShape shape = new PolygonShape();
			shape.setAsBox(width, height);
			
			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.shape = shape;
			
			//========== left platform ==========
			leftPlatform = world.createBody(bodyDef);
			leftPlatform.setUserData(this);
			leftPlatform.createFixture(fixtureDef);
			
			//========== right platform ==========
			bodyDef.position.set(rightOrigX, nextY);
			rightPlatform = world.createBody(bodyDef);
			rightPlatform.setUserData(this);
			rightPlatform.createFixture(fixtureDef);
			
			// go lower for next platform
			nextY -= MathUtils.random(180, 250) / worldScl;
		}
		
		void draw(){
			// left
			m.drawTexture(platformR, leftPlatform.getPosition().x, leftPlatform.getPosition().y, 
					1 / worldScl, 0);
			// right
			m.drawTexture(platformR, rightPlatform.getPosition().x, rightPlatform.getPosition().y, 
					1 / worldScl, 0);
		}
		
		/**
		 * The existing bodies are rerolled and moved to the current nextY rather than recreated.
		 * moveDeg carries over from the previous placement.
		 */
		void reposition(){
			valuable = true;
			movementSpd = MathUtils.random(100, 200);
			moving = MathUtils.randomBoolean(0.4f);
			float xPos = MathUtils.random(-140.0f/worldScl, 140.0f/worldScl);
			float holeWidth = MathUtils.random(470, 520) / worldScl;
			
			leftOrigX = xPos;
			rightOrigX = xPos + holeWidth;
			
			// left platform
			leftPlatform.setTransform(
					leftOrigX, 
					nextY, 
					0
				);
			// right platform
			rightPlatform.setTransform(
					rightOrigX, 
					nextY, 
					0
				);
			// go lower for next platform
			nextY -= MathUtils.random(180, 250) / worldScl;
		}
		
		void update(){
			// scrolled off the top, reposition below
			if(leftPlatform.getPosition().y > cam.position.y + 500/worldScl){
				reposition();
			}
			// Awards 2 coins once per placement, when the ball's center drops below this platform.
			// reposition sets valuable again.
			if(ball.getPosition().y < leftPlatform.getPosition().y && valuable){
				valuable = false;
				
				coinManager.addCoins(2, ball.getPosition().x, ball.getPosition().y, 1/worldScl);
				g.playSound(a.coinS);
				g.addCoins(2);
			}
			
			if(moving){
				moveDeg += delta * movementSpd;
				// The offset (cos+1)·60 pixels sweeps 0 to 120 pixels (0 to 4 m). Platforms placed
				// right of x = 0 swing left from their origin, and the rest swing right. Both
				// bodies move together, so the gap width is unchanged.
				if(leftOrigX > 0){
					// move to the left a bit
					leftPlatform.setTransform(
							leftOrigX 	
									+ (MathUtils.cosDeg(moveDeg)+1) * (-60)/worldScl,
							leftPlatform.getPosition().y,
							0
						);
					rightPlatform.setTransform(
							rightOrigX
									+ (MathUtils.cosDeg(moveDeg)+1) * (-60)/worldScl,
							rightPlatform.getPosition().y,
							0
						);
				} else{
					// move to the right a bit
					leftPlatform.setTransform(
							leftOrigX 	
								+ (MathUtils.cosDeg(moveDeg)+1) * 60/worldScl,
							leftPlatform.getPosition().y,
							0
						);
					rightPlatform.setTransform(
							rightOrigX
								+ (MathUtils.cosDeg(moveDeg)+1) * 60/worldScl,
							rightPlatform.getPosition().y,
							0
						);
				}
			}
		}
	}
	
	/**
	 * Holds one createParticles request until update can create the body after world.step.
	 */
	class QueuedParticle {
		Vector2 pos = new Vector2();
		float force;
		float angle;
		
		QueuedParticle(Vector2 pos, float force, float angle){
			// copy, since the contact manifold points are reused by Box2D
			this.pos.set(pos);
			this.force = force;
			this.angle = angle;
		}
	}
}
