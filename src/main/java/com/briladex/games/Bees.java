/*
 * A portrait mini-game in which bees fly toward a flower and eat its ten leaves unless the player
 * taps them away. load resets the round and queues assets, and update polls the AssetManager until
 * they are ready. After that, update fades out the instructions, grows the stem, scales in the
 * flower center, and then runs play: spawning, moving, smacking and removing bees and leaves. draw
 * renders the same shared fields in layers. A round ends when ten leaves have fallen or a
 * radioactive bee is tapped; when the transition reports done, its listener calls reset.
 */
package com.briladex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class Bees extends AppHandler {

	// Constants
	static final boolean PORTRAIT = true;
	/**
	 * With PORTRAIT true the world is 480 wide and 800 high; the camera and the off-screen limits
	 * for bees use these.
	 */
	static final int WIDTH = (PORTRAIT) ? 480 : 800;
	static final int HEIGHT = (PORTRAIT) ? 800 : 480;
	/**
	 * Builds the path "music/music5.mp3", used both when queuing and when fetching the track, so
	 * the two strings stay in step.
	 */
	static final int MUSIC = 5;
	
	// Assets
	AssetManager manager;
	
	TextureAtlas atlas;
	TextureRegion backgroundR, instructionsR;
	Texture backgroundT, instructionsT;
	
	SkeletonData beesD;
	TextureAtlas beesA;
	
	Sound bee_smackS;
	
	TextureRegion flowerCenterR, flowerR, flowerFallenR, potR, stemR;
	
	// Values
	float delta;
	/**
	 * Input is copied from g.m once per update, so every method sees the same touch state for the
	 * whole frame.
	 */
	float x, y;
	/**
	 * Runs from 0 to 1; it is the instructions' alpha and scale, and 1 minus it is the exit
	 * button's alpha.
	 */
	float instrAlpha;
	float timePlayed;
	float centerSize;
	/**
	 * Stem offset in pixels, from 0 up to 160; centerSize then scales the center from 0 to 1.
	 */
	float stemGrow;
	/**
	 * Seconds left until the next bee spawns.
	 */
	float spawnBeeT;
	
	/**
	 * Counts leaves that fell from being eaten; reaching 10 ends the round.
	 */
	int leavesConsumed;
	
	Random gen;
	
	boolean justTouched, isTouched;
	
	boolean instructions;
	boolean gameOver;
	
	// Objects
	OrthographicCamera cam;
	Transition transition;
	ShapeRenderer debug;
	
	Circle playCirc, closeCirc, exitCirc;
	
	// Arrays
	Array<Bee> bees;
	Array<Leaf> leaves;
	
	// Listener
	TransitionListener listener;
	
	public Bees(Game game) {
		super(game);
		manager = new AssetManager();
		gen = new Random();
		
		// Play button at (312,245) and close button at (168,245), both radius 60; the exit button
		// sits near the top-right corner.
		playCirc = new Circle(245+67, 245, 60);
		closeCirc = new Circle(245-77, 245, 60);
		exitCirc = new Circle(460-17, HEIGHT-168, 34);
		
		bees = new Array<Bee>();
		leaves = new Array<Leaf>();
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		
		listener = new TransitionListener() {
			@Override
			public void transitionDone(int id) {
				reset();
			}
		};
		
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
		
		if(gameOver) {
			b.begin();
			a.font.setColor(1f, 1f, 1f, 1f);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	/**
	 * Sets gameOver first, so later taps cannot smack bees and the end check does not fire again.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		
		manager.load("arcade/bees/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/bees/bee_smack.mp3", Sound.class);
		
		manager.load("arcade/bees/animation/skeleton.atlas", TextureAtlas.class);
	}
	
	/**
	 * manager.update() returns true only once every queued asset is loaded, so regions and sounds
	 * are fetched from it only then.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		
		if(manager.update()) {
			TextureAtlas atlas = manager.get("arcade/bees/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			
			flowerR = atlas.findRegion("flower");
			flowerCenterR = atlas.findRegion("flowerCenter");
			flowerFallenR = atlas.findRegion("flowerFallen");
			potR = atlas.findRegion("pot");
			stemR = atlas.findRegion("stem");
			
			TextureAtlas animAtlas = manager.get("arcade/bees/animation/skeleton.atlas", TextureAtlas.class);
			beesD = a.createSkeletonData(animAtlas, "arcade/bees/animation", 1f);

			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			bee_smackS = manager.get("arcade/bees/bee_smack.mp3", Sound.class);
			
			loadingAssets = false;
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
		
		// The background is drawn with blending off, then blending is turned back on for the
		// layered sprites.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		b.draw(stemR, 206, 125 + stemGrow);
		b.draw(potR, 130, 100);
		
		// Attached leaves are drawn before the center so it covers their bases; fallen ones are
		// drawn after it so they appear in front.
		for(Leaf l : leaves) {
			if(!l.fallen) l.draw();
		}
		
		m.drawTexture(flowerCenterR, 230, 466, false, false, centerSize, 0);
		
		for(Leaf l : leaves) {
			if(l.fallen) l.draw();
		}
		
		for(Bee bee : bees) {
			bee.draw();
		}
		
		drawDefaultUI();
		drawInstructions();
		g.renderFlyingCoins();
		
		b.end();
		
		drawGameOver();
	}
	
	void drawDefaultUI() {
		float alpha = 1f - instrAlpha;
		
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if(instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			// Origin at the region's middle, so as instrAlpha drops the overlay both fades and
			// shrinks toward its center.
			b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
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
	
		g.m.setOrientation(PORTRAIT);
		
		// The overlay starts fully shown, so its buttons respond at once.
		instrAlpha = 1f;
		instructions = true;
		
		reset();
		loadAssets();
	}
	
	/**
	 * Rebuilds ten leaves in slots 0 to 9 and restores the intro state; the first bee comes one
	 * second into play.
	 */
	void reset() {
		leaves.clear();
		for(int i=0;i<10;i++) {
			leaves.add(new Leaf(i));
		}
		
		stemGrow = 0;
		timePlayed = 0;
		gameOver = false;
		centerSize = 0;
		spawnBeeT = 1f;
		bees.clear();
		leavesConsumed = 0;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		this.isTouched = g.m.isTouched;
		this.justTouched = g.m.justTouched;
		this.x = g.m.x;
		this.y = g.m.y;
		
		if(loadingAssets) {
			updateAssets();
		}
		else {
			transition.update(delta);
			
			// The exit button is ignored while the instructions are up, where only play and close
			// respond.
			if(justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}
			
			updateInstructions();
			
			// Intro phases: the stem grows at 220 px/s up to 160 (about 0.73 s), then the center
			// scales at 2 per second up to 1 (0.5 s); only then does play time run.
			if(!instructions) {
				// Animate the Stem
				if(stemGrow < 160f) {
					stemGrow+= 220 * delta;
					if(stemGrow > 160f) {
						stemGrow = 160f;
					}
				}
				else if(centerSize < 1) {
					centerSize+= 2*delta;
					if(centerSize > 1) {
						centerSize = 1;
					}
				}
				else {
					timePlayed+= delta;
					
					// Spawn Bees
					spawnBeeT-=delta;
					if(spawnBeeT < 0) {
						bees.add(new Bee());
						// The interval shrinks with play time, with a floor of 0.5: at 10 s it is
						// 5 - 2 = 3 s, and from 22.5 s on it stays 0.5 s.
						spawnBeeT = Math.max(5 - (timePlayed/5), 0.5f);
					}
					
					// Update Bees
					boolean smacked = false;
					// Walking backwards lets removeIndex run without skipping items; it also tests
					// the newest bee, drawn on top, first, and smacked lets one tap hit only that
					// bee.
					for(int i = bees.size-1;i>=0;i--) {
						Bee bee = bees.get(i);
						bee.update();
						
						if(justTouched && bee.bounds.contains(x, y) && !smacked && !bee.smacked && !gameOver) {
							bee.smack();
							smacked = true;
							
							// A radioactive bee gives no coin; its smack ends the round instead.
							if(!bee.radioActive) {
								g.playSound(a.coinS);
								g.addCoins(1);
								g.coinArray.add(new Coin(g, bee.bounds.x, bee.bounds.y));
							}
						}
						
						// Smacked bees go once they fall below -100, and flying bees once they
						// pass 100 px beyond the edge opposite their start.
						if(bee.bounds.y < -100 || (bee.fromRightSide && bee.bounds.x < -100) || (!bee.fromRightSide && bee.bounds.x > WIDTH+100)) {
							bees.removeIndex(i);
						}
					}
					
					// Update Leaves
					for(int i = leaves.size-1;i>=0;i--) {
						Leaf l = leaves.get(i);
						l.update();
						
						// Only fallen leaves move down, so only they are removed; leavesConsumed
						// is unaffected.
						if(l.posY < -100) {
							leaves.removeIndex(i);
						}
					}
					
					// Check if the game is over
					if(leavesConsumed >= 10 && !gameOver) {
						gameOver();
					}
					
				}
			}
		}
	}
	
	void updateInstructions() {
		if(instructions && instrAlpha < 1f) {
			instrAlpha+= delta*2;
			if(instrAlpha > 1) {
				instrAlpha = 1;
			}
		}
		if(!instructions && instrAlpha > 0) {
			instrAlpha-= delta*2;
			if(instrAlpha < 0) {
				instrAlpha = 0;
			}
		}
		
		// The buttons only work while the overlay is at least 95% shown; the fade runs at 2 per
		// second, so it takes 0.5 s.
		if(justTouched && instrAlpha >= 0.95f) {
			if(playCirc.contains(x, y)) {
				instructions = false;
			}
			else if(closeCirc.contains(x, y)) {
				leave();
			}
		}
	}
	
	/**
	 * Flies in a straight line from off-screen toward the flower center, eats one leaf there, then
	 * keeps its heading and leaves the screen.
	 */
	class Bee {
		float deg;
		float speed;
		
		float startX, startY;
		float targetX, targetY;
		float accY;
		
		boolean smacked, eaten;
		boolean fromRightSide, radioActive;
		
		SpineObject spine;
		
		Circle bounds;
		
		Leaf eatingLeaf;
		
		Bee() {
			bounds = new Circle();
			
			radioActive = MathUtils.randomBoolean(0.2f);
			
			// Pixels per second: min(240, 60 + 3 * playTime), times 1.5 if radioactive; at 20 s a
			// normal bee moves 120 and a radioactive one 180.
			speed = Math.min(240, 60 + (timePlayed*3))*((radioActive) ? 1.5f : 1f);
			fromRightSide = MathUtils.randomBoolean();
			
			
			if(radioActive) {
				// Radioactive bees aim past the far edge, so they cross the screen and never stop
				// to eat.
				targetX = (fromRightSide) ? -100 : WIDTH+100;
			}
			else targetX = 228 + MathUtils.random(-15f, 15f);
			
			targetY = 465 + MathUtils.random(-15f, 15f);
			
			startX = (fromRightSide) ? WIDTH + 100 : -100;
			startY = MathUtils.random(100, 600);
			
			bounds.x = startX;
			bounds.y = startY;
			
			spine = new SpineObject(g, beesD, "fly", 0, ((radioActive) ? "Radio" : "Normal"));
			spine.setFlipX(!fromRightSide);
			
			deg = Tools.getAngle(startX, startY, targetX, targetY);
			// The sprite is flipped for bees coming from the left, so the rotation is mirrored to
			// match their heading.
			spine.setRotation((fromRightSide) ? deg-180 : -deg);
			
			bounds.radius = 40;
			
		}
		
		void draw() {
			// A delta of 0 freezes the fly animation while the bee is eating.
			spine.render((eatingLeaf != null) ? 0 : delta);
		}
		
		/**
		 * Releasing the leaf lets another bee pick it; its consumeT is kept, so a half-eaten leaf
		 * falls sooner.
		 */
		public void smack() {
			// Game Over
			if(radioActive) {
				gameOver();
			}
			
			// Release the leaf and animate
			if(eatingLeaf != null) {
				eatingLeaf.beingEaten = false;
				eatingLeaf = null;
			}
			g.playSound(bee_smackS, 1.0f);
			smacked = true;
			spine.setAnimation("hit", false);
			spine.setRotation(0f);
		}
		
		void update() {
			// Animate bee if hit
			if(smacked) {
				if(accY > -700f) {
					// Fall speed grows by 10 per frame scaled to 60 fps, about 600 px/s², down to
					// about -700 px/s.
					accY-=(10*(delta*60));
				}
				
				bounds.y+= accY * delta;
			}
			else {
				// If the bee has reached its destination area then pick a leaf and eat it
				if(!eaten && !radioActive && Tools.dst(bounds.x, bounds.y, targetX, targetY) < 4) {
					// Pick a leaf to eat
					if(eatingLeaf == null) {
						// Takes the first leaf in array order that is neither taken nor fallen; if
						// none is free, it hovers and checks again each frame.
						for(int i=0;i<leaves.size;i++) {
							Leaf l = leaves.get(i);
							
							if(!l.beingEaten && !l.fallen) {
								eatingLeaf = l;
								l.beingEaten = true;
								break;
							}
						}
					}
					else {
						eatingLeaf.consume();
						
						// Once the leaf falls, eaten is set, so on the next frame the bee moves on
						// along deg, past the target and off screen.
						if(eatingLeaf.fallen) {
							eatingLeaf = null;
							eaten = true;
						}
					}
				}
				else {
					// Move the bee
					bounds.x += delta * speed * MathUtils.cosDeg(deg);
					bounds.y += delta * speed * MathUtils.sinDeg(deg);
				}
			}
			
			spine.setPosition(bounds.x, bounds.y);
		}
		
	}
	
	/**
	 * A leaf sits on an ellipse around the flower center, fades in, and falls with a swinging
	 * motion once it has been eaten.
	 */
	class Leaf {
		float posX, posY;
		float angle;
		float size, deg;
		float accY;
		float consumeT;
		
		boolean fallen, beingEaten;
		
		Leaf(int slot) {
			// Ten slots at 36° each cover the full circle: posX = 205 + 40·cos, posY = 465 +
			// 35·sin.
			angle = slot*36;
			
			posX = 205 + (40 * MathUtils.cosDeg(angle));
			posY = 465 + (35 * MathUtils.sinDeg(angle));
		}
		
		public void consume() {
			consumeT+= delta;
			// The !fallen check makes each leaf add to leavesConsumed only once, after more than
			// one second of eating.
			if(consumeT > 1 && !fallen) {
				fallen = true;
				leavesConsumed++;
			}
		}
		
		void draw() {
			TextureRegion r = (fallen) ? flowerFallenR : flowerR;
			// The sideways swing grows with fall speed (-accY/300 runs from 0 to 1) up to 80 px,
			// and the tilt swings ±30° about the bottom-center origin.
			b.draw(r, posX + (MathUtils.sinDeg(deg)*(80 * (-accY/300))), posY, a.w(r)/2, 0, a.w(r), a.h(r), size, size, angle-90 + (30 * MathUtils.sinDeg(deg)));
		}

		void update() {
			if(fallen) {
				if(accY > -300f) {
					// Falls with 120 px/s² acceleration, down to a top speed of 300 px/s.
					accY-=(60*(delta*2));
				}
				posY+= accY * delta;
				
				deg+= delta * 140;
			}
			
			// Each new leaf grows from size 0 to 1 in 0.5 s.
			if(size < 1) {
				size+= delta*2;
				if(size > 1) {
					size = 1;
				}
			}
			
		}
	}
	
}
