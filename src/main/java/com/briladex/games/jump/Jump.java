/*
 * Runs a vertical jumping minigame: a spring launches the character, who then bounces upward
 * across generated platforms while items, monsters and their projectiles scroll past. update first
 * polls the AssetManager until loading finishes, then handles the instruction overlay, input,
 * gravity, camera follow and one collision pass each over items, particles, monsters, platforms
 * and coins. Platforms that drop below the view are collected and removed after the loops, and
 * each removed main or rocket platform makes createPlatform add a new row on top, so the climb
 * never runs out. draw renders a screen-space background, then the world through the camera, then
 * a screen-space HUD. reset restores all state and builds the first rows; it runs from the
 * constructor, from load, when the game-over timer expires and when the transition finishes.
 */
package com.briladex.games.jump;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.CoinManager;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.ArrayList;
import java.util.Random;

public class Jump extends AppHandler {
	
	/**
	 * Track number spliced into the music path, giving "music/music20.mp3".
	 */
	static final int MUSIC = 20;
	static final String folder = "jump";

	
	// static stuff
	protected static final int PLATFORM_OFFSET = 220;
	protected static final float[] YELLOW = { 255f, 221f, 85f };
	protected static final float[] BLUE = { 46f, 95f, 168f };
	
	
	// spine stuff
	SkeletonRenderer renderer;
	/**
	 * Built in updateAssets once the manager has finished, so these are null while loadingAssets
	 * is true.
	 */
	SkeletonData ballData, gingermanData, snowmanData, treeData, cannonData, catapultData;
	AnimationStateData ballAnimData, gingerAnimData, snowmanAnimData, treeAnimData, cannonAnimData, catapultAnimData;
	/**
	 * Pools built in the constructor from the flame effects, starting with 2 instances and keeping
	 * at most 10 free ones.
	 */
	ParticleEffectPool cannonEffectPool, catapultEffectPool;
	/**
	 * Taken from the character's skeleton after loading; draw uses its world position to place the
	 * bandage after a crash.
	 */
	Bone rotationBone;

	
	// sounds
	Sound pushS, jelly_jumpS, rocketS, rocket_finishS, platform_breakS, ice_breakS, hit_enemyS, gingerbreadS, spring_jumpS, fallingS, moy_jumpS;
	

	// various
	String rank;
	/**
	 * score grows by each frame's rise of maxY; gameOver copies it to lastScore and raises
	 * bestScore when beaten.
	 */
	int score, lastScore, bestScore;
	CoinManager coinManager;
	/**
	 * floor(maxY / 3000): 0 below 3000, 1 below 6000, then 2 and up; createPlatform only adds
	 * rockets, elevators and monsters above 1.
	 */
	int difficulty;
	/**
	 * Set to 0.25 whenever jump raises vSpeed, and counted down each frame.
	 */
	float collisionT;
	
	
	// additional textures
	TextureRegion jukeboxR, starR, alertR, bandageR, gameOverR, starShineR, platformSpikesR;
	TextureRegion[] backgroundR, bkItemR, platformR, platformBrokenR, platformWeakR, bouncyR, sideItemR;
	
	float FG_SPD = 0.08f;
	/**
	 * The background moves 0.03 units per unit climbed, so one 1024-unit tile passes after about
	 * 34133 units of height.
	 */
	float BK_SPD = 0.03f;
	float SIDE_SPD = 0.2f;
	
	float time_remaining;
	/**
	 * Indices of the lower and upper background tiles; a value above 2 draws the tinted white
	 * region instead of an image.
	 */
	int bkLow = 0, bkHigh = 1, theme;
	/**
	 * True after reset, so the first createPlatform call lays a full row of three main platforms.
	 */
	boolean initialPlatforms;
	boolean justTouched;
	 
	// toggle flags
	
	float playDeg, adTimer = 40f;
	/**
	 * Launch states: moyIdle until the start circle is touched, then the hand push and spring, and
	 * playing once springT reaches 1.
	 */
	boolean launchSpringActive, moyIdle, playing;
	boolean isTouched;
	
	float jukeboxCD = 30f;
	/**
	 * Added straight to player.x each frame, without scaling by delta, and decayed toward 0 at 60
	 * per second; a push of 20 fades out in a third of a second.
	 */
	float sideForce;
	
	// items
	Item rocket;
	/**
	 * Cooldowns in seconds, lowered every update; createPlatform only spawns a rocket or monster
	 * once its cooldown is below 0, then sets it to 20 or 10.
	 */
	float createRocketCD, createMonsterCD;
	
	// other stuff
	Random gen = new Random();
	AssetManager manager;
	Foreground foreground;
	/**
	 * World position of the bottom-left of playerRect and collisionRect.
	 */
	Vector2 player;
	/**
	 * Slides the launch hand right at 200 per second; reaching 15 fires the push.
	 */
	float handOffset;
	/**
	 * x and y are this frame's touch coordinates from game.main; delta is kept so draw can animate
	 * with it.
	 */
	float x, y, delta;
	
	/**
	 * Touch areas in 480x800 screen coordinates for the start, play, close and exit buttons.
	 */
	Circle playGameCirc, playCirc, exitCirc, closeCirc;
	
	// particle effects
	ArrayList<Particle> particleArray;
	
	// items & enemies
	ArrayList<Monster> monsters;
	
	// coins
	float launcherCliffDeg;
	ArrayList<Coin> coinArray;
	
	// needed for smooth camera
	Vector3 v3;          
	/**
	 * Highest player.y so far; the camera, difficulty, score, despawning and game over are all
	 * measured from it.
	 */
	float maxY;                
	/**
	 * How far maxY rose this frame, 0 when the player is not above it.
	 */
	float vDelta;          
	
	
	/**
	 * Character position from the previous draw, used to aim the eyes along the motion.
	 */
	float prevX, prevY, deltaX, deltaY;
	
	float tweenA, tweenOff, tweenTargetA;
	

	boolean instructions;
	/**
	 * Opacity and scale of the instruction panel, moving 2 per second toward 1 while instructions
	 * is true and toward 0 otherwise.
	 */
	float instrAlpha;
	TextureRegion instructionsR;
	
	/**
	 * Velocities in units per second.
	 */
	float hSpeed, vSpeed;
	
	/**
	 * While crashed is true, landings, coin pickups, item activation and further crashes are
	 * ignored until reset.
	 */
	boolean crashed, gameOver;
	float gameOverT; // used to know the duration of gameOver
	/**
	 * Clamped in gameOver so the banner stays inside the 480-wide screen.
	 */
	float gameOverX;
	/**
	 * Spring animation time from 0 to 1, passed through computeElastic for the spring height.
	 */
	float springT;
	
	TextureRegion snowR, springR, springTopR, rocketR;
	TextureRegion groundR;
	
	
	// rectangles used for collision rect
	Rectangle playerRect, collisionRect;

	
	// objects are collected here and removed from their ArrayLists after iterating
	Platform pToBeRemoved;
	/**
	 * Objects are gathered here during the for-each loops and removed afterwards.
	 */
	ArrayList<Platform> toBeRemoved;
	ArrayList<Coin> cToRemove;

	
	ShapeRenderer debug;
	ArrayList<Platform> platforms;
	ArrayList<Item> itemArray;
	/**
	 * 480x800 view; x stays at 240 so world x matches screen x.
	 */
	OrthographicCamera cam;
	
	/**
	 * Screen offset of the lower background tile, kept in (-1024, 0] by the wrap in update.
	 */
	float backgroundY;
	
	TextureRegion blackR;                                                  
	 
	float blackOverlay;
	
	/**
	 * Its listener calls reset when the transition finishes.
	 */
	Transition transition;
	
	TransitionListener listener = new TransitionListener() {
		
		@Override
		public void transitionDone(int type) {
			reset();
		}
		
	};
	
	/**
	 * The lists and foreground must exist before reset, because reset clears them and calls
	 * createPlatform; the flame effects are read straight from internal files here rather than
	 * through the manager.
	 */
	public Jump(Game game) {
		super(game);
		debug = new ShapeRenderer();
		player = new Vector2();
		monsters = new ArrayList<Monster>();
		coinManager = new CoinManager(game);
		coinArray = new ArrayList<Coin>();
		manager = new AssetManager();
		cToRemove = new ArrayList<Coin>();
		particleArray = new ArrayList<Particle>();
		toBeRemoved = new ArrayList<Platform>();
		backgroundR = new TextureRegion[3];
		bkItemR = new TextureRegion[2];
		platformR = new TextureRegion[3];
		platformBrokenR = new TextureRegion[3];
		platformWeakR = new TextureRegion[3];
		bouncyR = new TextureRegion[3];
		sideItemR = new TextureRegion[4];
		foreground = new Foreground(this);
		platforms = new ArrayList<Platform>();
		itemArray = new ArrayList<Item>();
		cam = new OrthographicCamera(480, 800);
		playGameCirc = new Circle(90, 145, 100);
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(443, 660, 34);
		v3 = new Vector3();
		
		// for collision & world, respectively
		playerRect = new Rectangle();
		collisionRect = new Rectangle();
		
		renderer = new SkeletonRenderer();
		
		// Effect file and its image directory are loaded synchronously; the pool creates its
		// instances from this template.
		ParticleEffect cannonEffect = new ParticleEffect();
		cannonEffect.load(Gdx.files.internal("arcade/" + folder + "/data/cannonFlame"), 
				Gdx.files.internal("arcade/" + folder + "/data"));
		cannonEffectPool = new ParticleEffectPool(cannonEffect, 2, 10);
		
		ParticleEffect catapultEffect = new ParticleEffect();
		catapultEffect.load(Gdx.files.internal("arcade/" + folder + "/data/catapultFlame"), 
				Gdx.files.internal("arcade/" + folder + "/data"));
		catapultEffectPool = new ParticleEffectPool(catapultEffect, 2, 10);
		
		reset();
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	

	/**
	 * Draws playerRect and platform bounds in red, collisionRect in yellow and monster bounds in
	 * blue, with blending on so the 0.5-0.6 alpha shows the sprites underneath.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.setProjectionMatrix(cam.combined);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);

		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(playerRect.x, playerRect.y, playerRect.width, playerRect.height);

		for (Platform p : platforms) {
			debug.rect(p.collBounds.x, p.collBounds.y, p.collBounds.width, p.collBounds.height);
		}
		
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		debug.rect(collisionRect.x, collisionRect.y, collisionRect.width, collisionRect.height);
		
		debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.5f);
		for (Monster monster : monsters) {
			monster.drawDebug(debug);
		}
		
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * The transition is drawn every frame; the text only while gameOver is set.
	 */
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			batch.begin();
			assets.font.setColor(1f, 1f, 1f, 1f);
			assets.font.getData().setScale(1f);
			// Target width 480 with center alignment and wrapping centres both lines across the
			// screen.
			assets.font.draw(batch, "Game\nOver", 0, 460, 480, Align.center, true);
			batch.end();
		}
	}
	
	/**
	 * Only queues the files; setting loadingAssets makes update call updateAssets each frame until
	 * the manager reports completion.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(game.moy);
		
		// load assets
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);

		// backgroundsR
		for (int i = 0; i < 3; i++) {
			manager.load("arcade/" + folder + "/backgrounds/bk" + i + ".png", Texture.class);
		}
		
		manager.load("arcade/" + folder + "/ball/skeleton.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/gingerman/skeleton.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/snowman/skeleton.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/tree/skeleton.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/cannon/skeleton.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/catapult/skeleton.atlas", TextureAtlas.class);
		
		manager.load("arcade/" + folder + "/sounds/falling.mp3", Sound.class);
		manager.load("arcade/" + folder + "/sounds/gingerbread.mp3", Sound.class);
		manager.load("arcade/" + folder + "/sounds/hit_enemy.mp3", Sound.class);
		manager.load("arcade/" + folder + "/sounds/ice_break.mp3", Sound.class);
		manager.load("arcade/" + folder + "/sounds/jelly_jump.mp3", Sound.class);
		manager.load("arcade/" + folder + "/sounds/moy_jump.mp3", Sound.class);
		manager.load("arcade/" + folder + "/sounds/platform_break.mp3", Sound.class);
		manager.load("arcade/" + folder + "/sounds/rocket.mp3", Sound.class);
		manager.load("arcade/" + folder + "/sounds/rocket_finish.mp3", Sound.class);
		manager.load("arcade/" + folder + "/sounds/spring_jump.mp3", Sound.class);
		manager.load("arcade/" + folder + "/sounds/push.mp3", Sound.class);
	}

	
	/**
	 * Angle of travel since the last frame in degrees, and distance times 3.2 as strength; a move
	 * of (3, 4) gives about 53 degrees and strength 16.
	 */
	private void moveEyes() {
		float deg = MathUtils.atan2(game.moy.spine.getY() - prevY, game.moy.spine.getX() - prevX) * MathUtils.radDeg;
		
		deltaX = Math.abs(game.moy.spine.getX() - prevX);
		deltaY = Math.abs(game.moy.spine.getY() - prevY);
		
		game.moy.moveEyes(deg, 3.2f * (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY));
		prevX = game.moy.spine.getX();
		prevY = game.moy.spine.getY();
	}
	
	/**
	 * Progress is read before manager.update, which loads a slice and returns true only when
	 * everything is loaded; only then are regions, sounds and skeletons looked up.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			// place here objects that take long to create
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			instructionsR = atlas.findRegion("instructions");
			groundR = atlas.findRegion("ground");
			starR = atlas.findRegion("star");
			starShineR = atlas.findRegion("starShine");
			snowR = atlas.findRegion("snow");
			jukeboxR = atlas.findRegion("jukebox");
			playR = atlas.findRegion("play");
			rocketR = atlas.findRegion("rocket");
			springTopR = atlas.findRegion("springTop");
			springR = atlas.findRegion("spring");
			bandageR = atlas.findRegion("bandage");
			gameOverR = atlas.findRegion("gameOver");
			alertR = atlas.findRegion("alert");
			platformSpikesR = atlas.findRegion("platformSpikes");
			
			Tools.loadArray(atlas, platformR, "platform");
			Tools.loadArray(atlas, platformBrokenR, "platformBroken");
			Tools.loadArray(atlas, platformWeakR, "platformWeak");
			Tools.loadArray(atlas, bkItemR, "bkItem");
			Tools.loadArray(atlas, sideItemR, "sideItem");
			Tools.loadArray(atlas, bouncyR, "bouncy");
			
			for (int i = 0; i < 3; i++) {
				Texture texture = manager.get("arcade/" + folder + "/backgrounds/bk" + i + ".png", Texture.class);
				texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				// Each region takes the 480x1024 area at the top-left of its texture.
				backgroundR[i] = new TextureRegion(texture, 0, 0, 480, 1024);
			}
			
			fallingS = manager.get("arcade/" + folder + "/sounds/falling.mp3", Sound.class);
			gingerbreadS = manager.get("arcade/" + folder + "/sounds/gingerbread.mp3", Sound.class);
			hit_enemyS = manager.get("arcade/" + folder + "/sounds/hit_enemy.mp3", Sound.class);
			ice_breakS = manager.get("arcade/" + folder + "/sounds/ice_break.mp3", Sound.class);
			jelly_jumpS = manager.get("arcade/" + folder + "/sounds/jelly_jump.mp3", Sound.class);
			moy_jumpS = manager.get("arcade/" + folder + "/sounds/moy_jump.mp3", Sound.class);
			platform_breakS = manager.get("arcade/" + folder + "/sounds/platform_break.mp3", Sound.class);
			rocketS = manager.get("arcade/" + folder + "/sounds/rocket.mp3", Sound.class);
			rocket_finishS = manager.get("arcade/" + folder + "/sounds/rocket_finish.mp3", Sound.class);
			spring_jumpS = manager.get("arcade/" + folder + "/sounds/spring_jump.mp3", Sound.class);
			pushS = manager.get("arcade/" + folder + "/sounds/push.mp3", Sound.class);
			
			ballData = loadSpineData("/ball");
			gingermanData = loadSpineData("/gingerman");
			snowmanData = loadSpineData("/snowman");
			treeData = loadSpineData("/tree");
			cannonData = loadSpineData("/cannon");
			catapultData = loadSpineData("/catapult");
			
			cannonAnimData = new AnimationStateData(cannonData);
			catapultAnimData = new AnimationStateData(catapultData);
			gingerAnimData = new AnimationStateData(gingermanData);
			treeAnimData = new AnimationStateData(treeData);
			ballAnimData = new AnimationStateData(ballData);
			snowmanAnimData = new AnimationStateData(snowmanData);
			
			// From the next frame update takes the game branch instead of polling the manager.
			loadingAssets = false;
			
			rotationBone = game.moy.spine.rotationBone;
		}
	}


	/**
	 * playerRect is a 10-high strip at the feet for landings and item pickups; collisionRect is
	 * the 58-high body for hazards and coins.
	 */
	private void updatePlayerBounds() {
		playerRect.set(player.x, player.y, 50, 10); // FIXME x, width and height
		collisionRect.set(player.x, player.y, 50, 58);
	}
	
	/**
	 * While rocket is set, update pins the player to it and steers the rocket instead of the
	 * player.
	 */
	void activateRocket(Item item) {
		rocket = item;
	}
	
	// elastic-out easing
	final float computeElastic(float t) {
		float s;
		s = 0.3f;
		float p = s;
		float amplitude = 1f;
		float shift = 1;
		// Both ends are returned exactly, so the spring starts at half height and ends at full
		// height.
		if (t == 0 || t == 1)
			return t;
		{
			amplitude = 1f;
			if (amplitude < 1) {
				amplitude = 1f;
				shift = s / 4;
			} else
				shift = s / (2 * MathUtils.PI) * (float) Math.asin(shift / amplitude);
			// 2^(-10t) · sin((t − 0.075) · 2π / 0.3) + 1; at t = 0.5 that is 0.03125 · sin(8.90) +
			// 1 ≈ 1.016, a small overshoot before it settles at 1.
			return (amplitude * (float) Math.pow(2, -10 * t) * (float) Math.sin((t - shift) * (2 * MathUtils.PI) / p) + 1);
		}
	}
	
	/**
	 * Both callers check !crashed first, so the hit sound plays once per crash.
	 */
	void crash() {
		crashed = true;
		hit_enemyS.play();
	}

	
	/**
	 * Advances platformY by 220 and lays one row there: three fixed main platforms on the first
	 * call after reset, otherwise one main platform at random x in [0, 390), or at difficulty
	 * above 1 sometimes a rocket platform that ends the row. It then may add an elevator, a
	 * monster with a support platform, or extra random platforms.
	 */
	public void createPlatform() {
		Platform platform = null;
		
		float x = gen.nextFloat() * 390;
		platformY = PLATFORM_OFFSET + platformY;
		
		if (initialPlatforms) {
			initialPlatforms = false;
			for (int i = 0; i < 3; i++) {
				platforms.add(new Platform(this, 93.5f + i * 100, platformY, Platform.MAIN));
			}
		} else {
			if (difficulty > 1 && gen.nextFloat() < 0.05f && createRocketCD < 0) {
				platform = new Platform(this, x, platformY, Platform.ROCKET);
				platforms.add(platform);
				
				createRocketCD = 20f;
				return;
			}

			platform = new Platform(this, x, platformY, Platform.MAIN);
			platforms.add(platform);
		}
		
		// The 20% elevator check consumes a random number even when it fails, before the monster
		// roll.
		if (difficulty > 1 && gen.nextFloat() < 0.2f) {
			float x2 = gen.nextFloat() * 390;
			// Places the elevator a third of a row up, 73.3 units above the main platform.
			float y2 = platformY + PLATFORM_OFFSET / 3f;
			
			platforms.add(new Platform(this, x2, y2, Platform.ELEVATOR));
		} else
			if (difficulty > 1 && gen.nextFloat() < 0.5f && createMonsterCD < 0) {
				// Picks one of six monster types, 0 to 5.
				int monsterType = gen.nextInt(6);
				createMonsterCD = 10f;
				
				float x3 = gen.nextFloat() * 390;
				float y3 = platformY + PLATFORM_OFFSET / 3f + gen.nextFloat();
				
				// Catapults and cannons are pinned to the right edge (399) and left edge (0).
				// Balls and gingermen get no platform of their own at their position.
				if (monsterType == Monster.CATAPULT)
					x3 = 399;
				else if (monsterType == Monster.CANNON)
					x3 = 0;

				
				if (monsterType != Monster.BALL && monsterType != Monster.GINGERMAN)
					platforms.add(new Platform(this, x3, y3, Platform.MONSTER));
				
				
				// Stops the row's main platform from moving when a monster is spawned; on the very
				// first row platform is null.
				if (platform != null)
					platform.moving = false;
				
				monsters.add(new Monster(this, x3, y3, monsterType));
				
				
				// CREATE SUPPORT PLATFORM
				x3 = x;
				// The support platform sits 198 units across from the main one: x 250 gives 52, x
				// 100 gives 298.
				if (x3 > 200)
					x3 -= 198;
				else
					x3 += 198;
				
				platforms.add(new Platform(this, x3, platformY, Platform.MONSTER));
				
			} else {
				// Extra platforms shrink with difficulty: 3 at difficulty 0, 2 at 1, 1 at 2, and
				// from 3 up either none or, 40% of the time, one.
				int n = 3 - difficulty;
				float offset = 0;
				if (n < 1) {
					n = 0;
					if (gen.nextFloat() < 0.4f)
						n = 1;
				}
				
				
				// vertical offset of the extra platforms
				if (n == 1) {
					// offset starts at 0, so a single extra platform always gets 55.
					offset += offset + 55;
				} else if (n < 3) {
					// With 0 or 2 extras the offset is random up to 55; with 3 it stays 0.
					offset = gen.nextFloat() * PLATFORM_OFFSET;
					offset = offset / 4;
				}
				
				for (int i = 1; i <= n; i++) {
					x = gen.nextFloat() * 390;
					// Extras climb 55 units apart with up to 5 of jitter: at platformY 600 and
					// offset 0 they sit near 655, 710 and 765.
					float y = platformY + 22 * 2.5f * i + 5 * gen.nextFloat();
					platforms.add(new Platform(this, x, y + offset, Platform.RANDOM));
				}
			}
	}
	
	
	/**
	 * Sets vSpeed directly rather than through jump, so the player leaves the rocket moving up at
	 * 500 and collisionT is unchanged.
	 */
	void deactivateRocket() {
		rocket = null;
		vSpeed = 500;
	}
	

	
	@Override
	public void dispose() {
		// Unloads every asset the manager has loaded.
		manager.clear();
	}

	/**
	 * Game systems — respect order.
	 */
	@Override
	public void draw() {
	
		
		// Screen-space projection for the backgrounds and foreground.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		batch.begin();
		// Blending is off for the opaque background tiles and switched back on before the
		// foreground.
		batch.disableBlending();
		
		
		// draw background in that order
		float y = MathUtils.round(backgroundY);
		
		// A tile index above 2 draws the white region in this dark tint, so the sky becomes a flat
		// color after the third image.
		if (bkLow > 2) batch.setColor(12f / 255f, 31f / 255f, 45f / 255f, 1f);
		batch.draw(bkLow > 2 ? assets.whiteR : backgroundR[bkLow], 0, y, 480, 1024);
		if (bkHigh > 2) batch.setColor(12f / 255f, 31f / 255f, 45f / 255f, 1f);
		// The upper tile is stacked directly above the lower one, 1024 units higher.
		batch.draw(bkHigh > 2 ? assets.whiteR : backgroundR[bkHigh], 0, y + 1024, 480, 1024);
		
		// Clears the tint so later sprites draw in their own colors.
		batch.setColor(Color.WHITE);
		batch.enableBlending();
		
		foreground.drawStars();
		foreground.draw();
		foreground.drawSideItem();
		
		batch.end();

		// GAME START
		cam.update();
		// World projection from the camera that follows maxY.
		batch.setProjectionMatrix(cam.combined);

		batch.begin();
		
		// draw to camera
		batch.draw(groundR, 0, 0);
		// Spring height goes from half to full as computeElastic(springT) goes from 0 to 1, and
		// the spring top rides on that height.
		batch.draw(springR, 210, 30, assets.w(springR), assets.h(springR) * (0.5f + 0.5f * computeElastic(springT)));
		batch.draw(springTopR, 206, 30 + 23 + assets.h(springR) * 0.5f * computeElastic(springT)); 

		playDeg += 100f * delta;
		// The hand bobs ±3 units and slides right by handOffset, up to about 15.
		batch.draw(playR, -100 + 3 * MathUtils.cosDeg(playDeg) + handOffset, 95);
		launcherCliffDeg += 40f * delta;

		for (Platform platform : platforms)
			platform.draw();
		
		// The active rocket is skipped here and drawn after the monsters so it appears on top.
		for (Item item : itemArray)
			if (item != rocket) item.draw();
		
		coinManager.draw();
		
		for (Coin coin : coinArray)
			coin.draw();
		
		
		for (Particle particle : particleArray)
			particle.draw();
		
		
		for (Monster monster : monsters)
			monster.draw();
		
		if (rocket != null)
			rocket.draw();
		
		// Run before drawing so the eyes follow this frame's movement.
		moveEyes();
		game.moy.setSize(0.3f);
		// The character is centred on playerRect and stands on its bottom edge.
		game.moy.draw(playerRect.x + playerRect.width / 2, playerRect.y, delta);
		
		// The bandage follows the skeleton's rotation bone, which is only set once loading is
		// complete.
		if (crashed)
			batch.draw(bandageR, rotationBone.getWorldX() - 5, rotationBone.getWorldY() + 4);
		
		batch.end();
		
		
		// SYSTEM DRAWING — HUD
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		batch.begin();
		
		// Shows an alert at the top edge when the first monster is more than 400 above maxY;
		// camera x is fixed, so its world x doubles as screen x.
		if (monsters.size() > 0) {
			if (monsters.get(0).skel.getY() > maxY + 400)
				batch.draw(alertR, monsters.get(0).skel.getX() - assets.w(alertR) / 2, 800 - assets.h(alertR));
		}
		
		// The banner shows while the 2-second game-over timer runs.
		if (gameOverT > 0) {
			batch.draw(gameOverR, gameOverX, 0);
		}
		
		drawDefaultUI();
		drawInstructions();
		batch.end();
		
		drawGameOver();
	}

	/**
	 * The exit button fades out as the instruction panel fades in, using 1 − instrAlpha.
	 */
	void drawDefaultUI() {
		float a = 1 - instrAlpha;
		batch.setColor(1, 1, 1, a);

		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y);
		
		batch.setColor(1, 1, 1, 1);
		
		game.drawCoins(-2, 165);
	}
	void drawInstructions() {
		if (instrAlpha != 0) {
			batch.setColor(1, 1, 1, instrAlpha);
			// instrAlpha is also the scale about the panel's centre, so it grows as it fades in.
			batch.draw(instructionsR, 245 - assets.w(instructionsR) / 2, 200, assets.w(instructionsR) / 2, assets.h(instructionsR) / 2, assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0);
			batch.setColor(1, 1, 1, 1);
		}
	}
	
	/**
	 * Records the score, starts the 2-second timer that update uses to call reset, and places the
	 * banner at the player's x, clamped to [0, 480 − banner width].
	 */
	void gameOver() {
		fallingS.play();
		gameOverX = player.x;
		
		if (gameOverX < 0)
			gameOverX = 0;
		else if (gameOverX > 480 - assets.w(gameOverR))
			gameOverX = 480 - assets.w(gameOverR);
		
		lastScore = score;
		if (score > bestScore)
			bestScore = score;
		
		gameOverT = 2;
		blackOverlay = 4;
	}

	/**
	 * Raises the vertical speed to the given value if it is currently lower.
	 */
	public void jump(float v) {
		// Only raises the speed: jump(800) at vSpeed −300 gives 800, while jump(400) at 1200
		// changes nothing.
		if (vSpeed < v) {
			vSpeed = v;
			collisionT = 0.25f;
		}
	}

	@Override
	public void leave() {
		// Starts the app-level transition of type 1.
		game.appTransition.start(1);
	}

	@Override
	public void load() {
		// Registers this as the running app, shows the instructions fully at once, resets, then
		// queues the assets that update will load.
		game.app = this;
		game.main.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		
		loadAssets();
	}
	
	SkeletonData loadSpineData(String name) {
		// name starts with a slash; the skeleton's atlas must already be loaded by the manager,
		// while the JSON is read straight from internal files.
		return new SkeletonJson(manager.get("arcade/" + folder + name + "/skeleton.atlas", TextureAtlas.class)).readSkeletonData(Gdx.files.internal(
			"arcade/" + folder + name + "/skeleton.json")); 
	}

	public void newSong() {
		
	}

	void pushMoySideWays(float v) {
		// Replaces any push still in progress rather than adding to it.
		sideForce = v;
	}

	/**
	 * Sets the app to its initial state. Some variables need to be reset.
	 */
	void reset() {
		gameOver = false;
		difficulty = 0;
		
		// Foreground state is restored along with the game's own state.
		foreground.reset();
		
		moyIdle = true;
		playing = false;
		crashed = false;	
		launchSpringActive = false;
		
		springT = 0;
		
		initialPlatforms = true;
		backgroundY = 0;
		bkLow = 0;
		bkHigh = 1;
		
		createRocketCD = 0;
		rocket = null;
		
		handOffset = 0;
		sideForce = 0;
		
		// Each particle is destroyed before the list is cleared.
		for (int i = 0; i < particleArray.size(); i++) {
			particleArray.get(i).destroy();
		}
		particleArray.clear();
		
		tweenA = 0;
		tweenTargetA = 1;
		cam.position.set(240, 400, 0);
		
		score = 0;
		// The launch starts with the character left of the spring.
		player.set(105, 88);
		
		// maxY starts at the camera's 400, so a fall below −100 would end the run.
		maxY = cam.position.y;
		hSpeed = 0;
		vSpeed = 0;
		
		starAlpha = 0;
		
		platforms.clear();
		coinArray.clear();
		// Items and monsters are disposed before their lists are cleared; platforms and coins are
		// only cleared.
		for (Item item : itemArray) item.dispose();
		itemArray.clear();
		for (Monster monster : monsters) monster.dispose();
		monsters.clear();
		
		// Starts at 380 so the first row lands at 600, then 820, 1040 and 1260 over the four
		// calls.
		platformY = PLATFORM_OFFSET + 160;
		for (int i = 0; i < 4; i++) {
			createPlatform();
		}

	}
	
	
	float starAlpha;
	TextureRegion playR;
	
	/**
	 * Height of the most recent main row; createPlatform builds each new row 220 above it.
	 */
	float platformY;

	
	@Override
	public void update(float delta) {
		this.delta = delta;
		
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		
		// TEMP
		x = game.main.x;
		y = game.main.y;
		
		if (loadingAssets) {
			updateAssets();
		} else { // ASSETS LOADED
			
			// The transition advances even while the instructions are showing.
			transition.update(delta);
			
			updateInstructions();
			updatePlayerBounds();
			
			// Bounds are refreshed above, but nothing else moves until the play button hides the
			// instructions.
			if (instructions)
				return;
			
			if (justTouched && exitCirc.contains(x, y)) {
				leave();
			}
		
			// Cooldowns run from the moment the instructions close, including during the launch.
			createRocketCD -= delta;
			createMonsterCD -= delta;
			
			jukeboxCD -= delta;
			
			if (moyIdle) {
				if (main.justTouched && playGameCirc.contains(main.x, main.y)) {
					moyIdle = false;
				}
			} else {
				
				// The hand reaches 15 in about 0.075 s, then pushes the character right at 150
				// with an upward speed of 400.
				if (handOffset < 15) {
					handOffset += 200 * delta;
					
					if (handOffset >= 15) {
						pushS.play();
						hSpeed = 150;
						jump(400);
					}
				} else {	
					
					// Gravity of 1250 per second squared, applied only while vSpeed is above −600,
					// so the fall levels off near that speed.
					if (vSpeed > -600)
						vSpeed -= 1250 * delta;
					
					if (playing && gameOverT <= 0) {
						// Desktop arrow keys give ±380; elsewhere the tilt sets the speed, so an
						// accelerometer reading of 2 gives −320.
						if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
							if (Gdx.input.isKeyPressed(Keys.LEFT)) {
								hSpeed = -380;
							} else if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
								hSpeed = 380;
							} else {
								hSpeed = 0;
							}
						} else {
							hSpeed = -160 * Gdx.input.getAccelerometerX();
						}
						
						if (rocket != null) {
							// The rocket is steered instead of the player and kept between 28 and
							// 412.
							rocket.bounds.x += hSpeed * delta;
							if (rocket.bounds.x > 412)
								rocket.bounds.x = 412;
							else if (rocket.bounds.x < 28)
								rocket.bounds.x = 28;
						}
					}
					
					if (!playing)
						updateMoyLaunch();
					
					if (sideForce > 0) {
						sideForce -= 60 * delta;
						if (sideForce < 0)
							sideForce = 0;
					} else if (sideForce < 0) {
						sideForce += 60 * delta;
						if (sideForce > 0)
							sideForce = 0;
					}
					
					// While riding a rocket the player is positioned from the rocket below rather
					// than moved by speed.
					if (rocket == null) {
						player.y += vSpeed * delta;
						player.x += hSpeed * delta + sideForce;
					}
					
					// wrap around the screen edges
					if (player.x < -66)
						player.x = 480;
					
					// Leaving past x 480 reappears at −66 and the reverse, so the player wraps
					// both ways.
					if (player.x > 480)
						player.x = -66;
					
					// Ends the run 500 below the highest point; gameOverT > 0 stops this from
					// firing again while the timer runs.
					if (player.y < maxY - 500 && gameOverT <= 0) {
						gameOver();
					}
					
					if (gameOverT > 0) {
						gameOverT -= delta;
						if (gameOverT <= 0)
							reset();
					}
					
					
					vDelta = 0;
					
					// maxY only rises; at maxY 6500 difficulty becomes 2.
					if (player.y > maxY) {
						vDelta = player.y - maxY;
						maxY = player.y;
						difficulty = MathUtils.floor(maxY / 3000);
					}
					
					score += vDelta;
					
					foreground.update(delta);
					
					backgroundY -= vDelta * BK_SPD;
					// When the lower tile scrolls fully off, indices step 0/1 → 1/2 → 2/3 → 3/3
					// and then stay there.
					if (backgroundY < -1024) {
						backgroundY += 1024;

						if (bkLow == 0) {
							bkLow = 1;
							bkHigh = 2;
						} else if (bkLow == 1) {
							bkLow = 2;
							bkHigh = 3;
						} else if (bkLow == 2) {
							bkLow = 3;
						}
					}
					
							
					// Eases the camera halfway to maxY each frame, so it never moves down.
					v3.set(240, maxY, 0);
					cam.position.lerp(v3, 0.5f);
					cam.update();
					
					
					// ITEMS
					for (int i = itemArray.size() - 1; i >= 0; i--) {
						Item item = itemArray.get(i);
						item.update(delta);
						
						if (rocket == null && item.active && Intersector.overlaps(playerRect, item.bounds)) {
							if (!crashed && gameOverT <= 0)
								item.activate();
						}
						
						// Items more than 650 below maxY are removed and disposed.
						if (item.bounds.y < maxY - 650) { // FIXME 650?
							itemArray.remove(i).dispose();
						}
					}
					
					// vSpeed stays positive while riding, so platform landings, which need vSpeed
					// <= 0, cannot trigger.
					if (rocket != null) {
						player.x = rocket.bounds.x + 2;
						player.y = rocket.bounds.y + 10;
						
						vSpeed = 1500;
					}

					// PARTICLES
					for (int i = particleArray.size() - 1; i >= 0; i--) {
						Particle particle = particleArray.get(i);
						particle.update(delta);
						
						// Hits use the body rectangle; a cannon shot pushes right by 20, a
						// catapult shot left by 22.
						if (rocket == null && particle.active && Intersector.overlaps(particle.bounds, collisionRect)) {
							if (!crashed) {
								particle.hit();
								
								if (particle.type == Particle.CANNON) {
									pushMoySideWays(20);
								} else if (particle.type == Particle.CATAPULT) {
									pushMoySideWays(-22);
								}
							}
						}
						
						// Particles are destroyed and dropped once past x 550 or more than 450
						// below maxY.
						if (particle.bounds.x > 550 || particle.bounds.y < maxY - 450 ) {
							particle.destroy();
							particleArray.remove(i);
						}
					}
					
					
					// MONSTERS
					for (int i = monsters.size() - 1; i >= 0; i--) {
						Monster monster = monsters.get(i);
						monster.update(delta);
						
						// Touching any monster crashes the player unless riding a rocket, already
						// crashed or in game over.
						if (Intersector.overlaps(monster.bounds, collisionRect) && rocket == null && !crashed && gameOverT <= 0) {
							crash();
						}
						
						if (monster.bounds.y < maxY - 650) {
							monsters.remove(i).dispose();
						}
					}

					
					// PLATFORMS
					for (Platform platform : platforms) {
						platform.update(delta);
						
						if (Intersector.overlaps(collisionRect, platform.collBounds)) {
							if (platform.spikes && !crashed && rocket == null && gameOverT <= 0) {
								crash();
							}
						}

						// Landing needs falling or zero vertical speed, feet overlap and a fully
						// opaque platform: broken platforms fall with no bounce, weak ones fall
						// but still bounce, others bounce at 800.
						if (vSpeed <= 0 && Intersector.overlaps(playerRect, platform.collBounds)) {
							if (!crashed && platform.alpha == 1 && gameOverT <= 0) {
								if (platform.broken) {
									platform.startFalling();
									platform_breakS.play(1f);
								} else if (platform.weak) {
									platform.startFalling();
									ice_breakS.play(0.5f);
									jump(800);
								} else {
									jump(800);
									moy_jumpS.play(0.5f);
								}
							}
						}
						// Marked for removal once 421 below maxY or fully faded.
						if (platform.collBounds.y < maxY - 400 - 21 || platform.alpha <= 0)
							toBeRemoved.add(platform);
					}
					
					
					// COINS
					for (Coin coin : coinArray) {
						coin.update(delta);
						
						if (Intersector.overlaps(coin.bounds, collisionRect)) {
							if (!crashed && gameOverT <= 0) {
								int n;
								// Golden coins give 5 and the rest 2, credited both to the game
								// total and to the on-screen coin effect.
								if (coin.golden) n = 5; else n = 2;
								
								game.addCoins(n);
								coinManager.addCoins(n, coin.bounds.x, coin.bounds.y);
								game.playSound(assets.coinS);
								cToRemove.add(coin);
							}
						}
					}
					
					
					collisionT -= delta;
					coinManager.update(delta);

					//
					// REMOVE LOGIC
					//
					
					if (cToRemove.size() > 0) {
						for (Coin c : cToRemove)
							coinArray.remove(c);
						
						cToRemove.clear();
					}
					
					
					
					if (toBeRemoved.size() > 0) {
						// Removal happens here, after every loop over platforms has finished,
						// because removing inside the for-each would throw
						// ConcurrentModificationException. Only main and rocket platforms call
						// createPlatform(), so each main-row platform that leaves is replaced by
						// one new row above the top.
						for (Platform pToBeRemoved : toBeRemoved) {
							platforms.remove(pToBeRemoved);
							if (pToBeRemoved.type == Platform.MAIN || pToBeRemoved.type == Platform.ROCKET)
								createPlatform();
						}
						
						toBeRemoved.clear();
					}
					
					// Refreshed after movement so draw and the next frame's collisions use the new
					// position.
					updatePlayerBounds();
				}
			}
		}
	}

	/**
	 * Fades the panel 2 per second, about half a second end to end, and accepts the play or close
	 * buttons only once alpha reaches 0.95.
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
		
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y))
				leave();
		}
	}
	
	/**
	 * Stops sideways drift past x 200, so the character falls onto the spring; at y 63 or below it
	 * jumps at 1200 and starts the spring, and playing turns on after one second of springT.
	 */
	void updateMoyLaunch() {
		if (player.x > 200) hSpeed = 0;
		
		if (player.y <= 63) {
			jump(1200);
			spring_jumpS.play();
			launchSpringActive = true;
		}
		
		if (launchSpringActive) {
			springT += delta;
			
			if (springT >= 1) {
				springT = 1;
				playing = true;
			}
		}

	}

	/**
	 * Moves tweenA toward tweenTargetA at 1 per second, clamped to [0, 1].
	 */
	void updateTweenAlpha() {
		if (tweenA < tweenTargetA) {
			tweenA += delta;
			if (tweenA > 1) tweenA = 1;
		} else if (tweenA > tweenTargetA) {
			tweenA -= delta;
			if (tweenA < 0) tweenA = 0;
		}
	}

}
