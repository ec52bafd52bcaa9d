/*
 * Runs an endless lane-crossing minigame: assets load asynchronously, then reset builds a vertical
 * strip of grass, water and road rows that scrolls down by lowering worldY while the frog hops in
 * 60-pixel steps driven by taps and pan gestures. Each terrain row spawns its lane objects and a
 * coin through createObjects, and the Object and FroggerCoin instances test themselves against
 * frogBounds every frame. Rows, objects and coins keep world y values, and worldY is added only
 * when drawing or testing visibility. Rows more than 140 pixels below the screen are dropped, and
 * a new section is appended when a section's last row goes. Being hit, landing in open water or
 * falling off the bottom calls gameOver, whose transition callback resets the round.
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
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class Frogger extends AppHandler
{
	Random gen = new Random();
	
	static final String folder = "frogger";
	
	TextureRegion backgroundR, instructionsR;
	
	/**
	 * Array sizes fix how many variants the random picks choose from: random(1) for grass and
	 * trains, random(2) for leaves and mowers, random(5) for cars, and frogFrame counts down from
	 * 2 to 0.
	 */
	TextureRegion[] grassR = new TextureRegion[2], carR = new TextureRegion[6], trainR = new TextureRegion[2], leafR = new TextureRegion[3], frogR = new TextureRegion[3],
		mowerR = new TextureRegion[3];
	TextureRegion grassWaterR, waterGrassR, roadWaterR, waterRoadR, waterR, waveR, roadR, stockR, sidewalkR, trainTrackR, stripesR;
	
	Sound carS, mowerS, splashS, runOverS;
	Sound[] jumpS = new Sound[3];
	
	/**
	 * GRASS, WATER and ROAD are 0, 1 and 2, so MathUtils.random(2) in createTerrainSection picks
	 * among exactly these; TRAIN (3) is only ever an object type.
	 */
	static final int WATER = 1;
	static final int ROAD = 2;
	int lastTerrainType;
	
	/**
	 * Hit circles in touch coordinates for the instruction panel's play and close buttons and for
	 * the exit button.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(443, 660, 34);
	
	boolean instructions;
	float instrAlpha;
	
	static final int TRAIN = 3;
	
	ShapeRenderer debug;
	AssetManager manager;
	OrthographicCamera cam = new OrthographicCamera();
	
	GestureDetector detector;
	
	float delta;
	boolean isTouched, justTouched;
	float x, y;
	boolean performedGesture;
	
	/**
	 * queueJump uses -1 for "no queued hop", so none of these codes may be negative.
	 */
	static final int RIGHT = 2, LEFT = 1, FORWARD = 0, BACK = 3;
	
	Transition transition;
	
	ParticleEffectPool carSmokePool, trainSmokePool, grassPool;
	ParticleEffect carSmokeEffect, trainSmokeEffect, grassEffect;
	
	/**
	 * Holds the id returned by loop, or -1 while no mower loop plays; update starts a new loop
	 * only when it is -1.
	 */
	long mowerSound = -1;
	
	static final int GRASS = 0;
	static final int WIDTH = 480, HEIGHT = 800;
	
	static final int MUSIC = 9;
	
	Array<Terrain> terrain = new Array<Terrain>();
	Array<Object> objects = new Array<Object>();
	/**
	 * Screen y of anything is its world y plus worldY; worldY only decreases during play, which
	 * scrolls everything down.
	 */
	int worldY;
	/**
	 * X cursor shared by createObjects and the Object constructor: each new object is placed at it
	 * and then pushes it past itself, spacing the objects in one lane.
	 */
	int nextPosX;
	boolean started, drowned, moving;
	/**
	 * dstToMove is the distance left in the current hop, counting down from 60; frogScale is 1 at
	 * rest, shrinks toward 0 on drowning and grows to 1.4 when run over.
	 */
	float dstToMove, frogScale;
	int direction;
	float frogFrameT;
	int frogFrame;
	float checkNoiseyObjectsT;
	/**
	 * Pixels the world has scrolled (auto-scroll plus backward hops) since the last forward hop;
	 * jump subtracts it from the next forward scroll so the camera does not get ahead of the frog,
	 * e.g. 25 here makes a forward hop scroll only 35.
	 */
	int yToRecover;
	/**
	 * Gains 8 per second and gives one pixel of auto-scroll each time it passes 1; at 60 fps it
	 * passes 1 after 8 frames (8 × 0.133), so the world drifts about 7.5 pixels per second.
	 */
	float moveAcc;
	float targetRotation, rotation;
	/**
	 * Flipped on every createObjects call and used only by water lanes, so the two lanes of a
	 * water row drift in opposite directions.
	 */
	boolean waterObjectDirection;
	/**
	 * Camera scroll still owed from forward hops, paid out 4 pixels per frame in update.
	 */
	int yToMove;
	/**
	 * Lane centre x the frog slides to while hopping between water and land; 0 means no snap is
	 * pending.
	 */
	float xToLandOn;
	float honkCD;
	int queueJump;
	
	boolean mowerOnScreen, carOnScreen;
	
	Array<FroggerCoin> coins = new Array<FroggerCoin>();
	
	/**
	 * lastTextureSideWalk is set when a road section starts with a sidewalk so that the first road
	 * row after it skips its lower stripe.
	 */
	boolean lastTextureSideWalk, runOver, gameOver;
	
	Circle frogBounds = new Circle();
	
	/**
	 * Floating object the frog rides; update adds its per-frame displacement to the frog and
	 * Object.update shifts the frog along when the object wraps.
	 */
	Object frogFloater;
	
	/**
	 * A 25-pixel pickup circle in world coordinates; once update marks it collected,
	 * Frogger.update removes it in the same frame, so the award happens only once.
	 */
	class FroggerCoin
	{
		Circle bounds = new Circle();
		boolean collected;
		
		FroggerCoin(float x, float y)
		{
			bounds.set(x, y, 25);
		}
		
		void draw()
		{
			m.drawTexture(a.coinR[0], bounds.x, bounds.y + worldY, false, false, 1, 0);
		}
		
		void update()
		{
			if (Intersector.overlaps(bounds, frogBounds))
			{
				collected = true;
				g.addCoins(7);
				g.playSound(a.coinS);
				
				// Adds seven Coin instances at the pickup's world position, matching the seven
				// coins credited above.
				for (int i = 0; i < 7; i++)
				{
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
				}
			}
		}
	}
	
	/**
	 * One band of terrain: row 0 of a section is a 60-pixel transition strip chosen from the
	 * previous type, later rows are 120 pixels tall and hold two 60-pixel lanes. The constructor
	 * stacks the band at nextPosY and then advances it by the texture's height, so rows must be
	 * created in bottom-to-top order.
	 */
	class Terrain
	{
		TextureRegion texture;
		int type, flipX = 1, flipY = 1;
		boolean drawStripes;
		float posY;
		int segment;
		boolean lastSegment;
		float waterDeg;
		float wave0X, wave1X = 480;
		float trainY = -1;
		
		Terrain(int type, int segment, boolean lastSegment)
		{
			this.type = type;
			this.segment = segment;
			this.lastSegment = lastSegment;
			
			// Captured before nextPosY grows, e.g. a 60-pixel sidewalk at 0 is followed by road
			// rows at 60 and 180.
			posY = nextPosY;
			
			switch (type)
			{
			case WATER:
			{
				if (segment == 0 && lastTerrainType != WATER)
				{
					if (lastTerrainType == GRASS)
						texture = grassWaterR;
					else if (lastTerrainType == ROAD)
						texture = roadWaterR;
				}
				else
				{
					texture = waterR;
						
					if (segment > 0)
					{
						// Lanes start at posY and posY + 60; Object centres each one at its lane
						// start plus 30.
						createObjects(WATER, posY);
						createObjects(WATER, posY + 60);
					}
				}
				
				break;
			}
			case GRASS:
			{
				if (segment == 0 && lastTerrainType != GRASS)
				{
					if (lastTerrainType == WATER)
						texture = waterGrassR;
					else if (lastTerrainType == ROAD)
						texture = sidewalkR;
				}
				else
				{
					texture = grassR[MathUtils.random(1)];
					flipX = (MathUtils.randomBoolean() ? 1 : -1);
					
					if (segment > 0)
					{
						createObjects(GRASS, posY);
						
						// Gives the upper lane a 20% chance of being a train lane; trainY records
						// where draw lays the track.
						if (MathUtils.randomBoolean(0.2f))
						{
							trainY = posY + 60;
							createObjects(TRAIN, posY + 60);
						}
						else
							createObjects(GRASS, posY + 60);
					}
				}
				
				break;
			}
			case ROAD:
			{
				if (segment == 0)
				{
					if (lastTerrainType == WATER)
					{
						texture = waterRoadR;
						// Road directly after water draws both stripes on its transition strip.
						drawStripes = true;
					}
					else
					{
						texture = sidewalkR;
						lastTextureSideWalk = true;
					}
				}
				else
				{
					if (!lastTextureSideWalk)
						drawStripes = true;
					lastTextureSideWalk = false;
					
					texture = roadR;
					flipX = (MathUtils.randomBoolean() ? 1 : -1);
					createObjects(ROAD, posY);
					
					// The top road row of a section carries traffic only in its lower lane.
					if (!lastSegment)
						createObjects(ROAD, posY + 60);
				}
				
				break;
			}
			}
			
			nextPosY += texture.getRegionHeight();
			lastTerrainType = type;
		}
		
		/**
		 * Waves scroll left at 20 px/s; each strip wraps by 960 once past -480, so the strips
		 * starting at 0 and 480 keep tiling the 480-wide screen.
		 */
		void update()
		{
			waterDeg += 100 * delta;
			
			wave0X -= delta * 20;
			wave1X -= delta * 20;
			
			if (wave0X < -480)
				wave0X += 960;
			if (wave1X < -480)
				wave1X += 960;
		}
		
		void draw()
		{
			// Origin at the horizontal centre and half height, so flipX -1 mirrors the texture in
			// place rather than shifting it.
			b.draw(texture, 0, posY + worldY, 240, a.h(texture) / 2, WIDTH, a.h(texture), flipX, flipY, 0);
			
			// trainY stays -1 unless the upper lane became a train lane.
			if (trainY > -1)
			{
				b.draw(trainTrackR, 0, trainY + worldY);
			}
		}
		
		/**
		 * Open water gets three wave strips at 10, 50 and 100 above posY, each bobbing by up to 5
		 * px with its own phase; full road rows get stripes at 60 and, if drawStripes, at 0.
		 */
		public void drawObjects()
		{
			if (texture == waterR)
			{
				float offY = MathUtils.sinDeg(waterDeg) * 5;
				
				b.draw(waveR, wave0X + offY * 0.4f, posY + worldY + offY + 10);
				b.draw(waveR, wave1X + offY * 0.4f, posY + worldY + offY + 10);
				
				offY = MathUtils.sinDeg(90f + waterDeg * 0.5f) * 5;
				b.draw(waveR, wave0X + offY * 0.4f, posY + worldY + offY + 50);
				b.draw(waveR, wave1X + offY * 0.4f, posY + worldY + offY + 50);
				
				offY = MathUtils.sinDeg(-45f + waterDeg) * 5;
				b.draw(waveR, wave0X + offY * 0.4f, posY + worldY + offY + 100);
				b.draw(waveR, wave1X + offY * 0.4f, posY + worldY + offY + 100);
			}
			
			if (texture == roadR)
			{
				if (drawStripes)
					b.draw(stripesR, 30, posY + worldY);
				b.draw(stripesR, 30, posY + worldY + 60);
			}
		}
	}
	
	/**
	 * A lane object: mower on grass, floating platform on water, car on road, train on a track
	 * lane. It moves at a fixed speed, wraps around the screen edges, and ends the game on contact
	 * with the frog unless it floats.
	 */
	class Object
	{
		float deg, degSpd;
		float actualSpd;
		TextureRegion texture;
		Rectangle bounds = new Rectangle();
		float speed;
		int type;
		boolean moveRight;
		int flipX, flipY = 1;
		float offset;
		ParticleEffectPool.PooledEffect particle;
		
		@SuppressWarnings("unchecked")
		Object(int type, float posY, boolean moveRight, float speed)
		{
			this.moveRight = moveRight;
			this.speed = speed;
			this.type = type;
			
			// Moving right mirrors the sprite; water objects then pick their own random flips.
			flipX = (moveRight ? -1 : 1);
			
			switch (type)
			{
			case GRASS:
			{
				texture = mowerR[MathUtils.random(2)];
				// Pooled effects keep whatever angles a previous right-moving user set, so each is
				// reset and its angles restored from the template before adjusting.
				particle = grassPool.obtain();
				particle.reset();
				restoreAngles(particle, grassEffect);
				
				if (moveRight)
				{
					for(int i = 0; i < particle.getEmitters().size; i++) 
					{
						ParticleEmitter emitter = particle.getEmitters().get(i);
						// Right movers emit between 150 and 210 degrees, i.e. leftward, behind the
						// object.
						emitter.getAngle().setHigh(150, 210);
					}
				}
				
				break;
			}
			case WATER:
			{
				texture = (MathUtils.randomBoolean() ? stockR : leafR[MathUtils.random(2)]);
				
				flipX = (MathUtils.randomBoolean() ? 1 : -1);
				flipY = (MathUtils.randomBoolean() ? 1 : -1);
				
				break;
			}
			case ROAD:
			{
				texture = carR[MathUtils.random(5)];
				particle = carSmokePool.obtain();
				particle.reset();
				restoreAngles(particle, carSmokeEffect);
				
				if (moveRight)
				{
					for(int i = 0; i < particle.getEmitters().size; i++) 
					{
						ParticleEmitter emitter = particle.getEmitters().get(i);
						emitter.getAngle().setHigh(150, 210);
						emitter.getAngle().setLow(180);
					}
				}
				
				break;
			}
			case TRAIN:
			{
				texture = trainR[MathUtils.random(1)];
				particle = trainSmokePool.obtain();
				particle.reset();
				restoreAngles(particle, trainSmokeEffect);
				
				if (moveRight)
				{
					for(int i = 0; i < particle.getEmitters().size; i++) 
					{
						ParticleEmitter emitter = particle.getEmitters().get(i);
						emitter.getAngle().setHigh(180);
					}
				}
				break;
			}
			}
			
			bounds.width = texture.getRegionWidth();
			bounds.height = texture.getRegionHeight();
			
			// Right movers start at the cursor and left movers end at it, e.g. a 100-wide car
			// moving left with nextPosX 450 gets x 350.
			bounds.x = nextPosX + (moveRight ? 0 : -bounds.width);
			// Centres the object vertically on its lane, 30 pixels above the lane's start.
			bounds.y = 30 + posY - bounds.height / 2;
			
			degSpd = MathUtils.random(50, 130);
			
			// Water gaps are 10-50 px and other gaps 15-165 px, e.g. an 80-wide leaf with a random
			// 20 moves the cursor 110 px.
			if (type == WATER)
				nextPosX += (moveRight ? 1 : -1) * (10 + bounds.width + MathUtils.random(40f));
			else
				nextPosX += (moveRight ? 1 : -1) * (15 + bounds.width + MathUtils.random(150f));
		}
		
		/**
		 * Returns the effect to its pool before the object is dropped; floating objects have none.
		 */
		void freeParticle()
		{
			if (particle != null)
				particle.free();
		}
		
		/**
		 * actualSpd is kept so a frog riding this object moves by the same amount. Leaving the
		 * screen past 490 or -180 shifts the object by 670 to the far side, e.g. a right mover at
		 * 491 reappears at -179, and its rider is shifted with it.
		 */
		void update()
		{
			if (particle != null)
				particle.update(delta);
			
			deg += delta * degSpd;
			
			if (type == WATER)
				offset = MathUtils.sinDeg(deg) * 2.5f;
			
			actualSpd =  (moveRight ? 1 : -1) * (speed * delta);
			
			bounds.x += actualSpd;
			
			if (type != WATER && Intersector.overlaps(frogBounds, bounds))
			{
				runOver = true;
				g.playSound(runOverS, 1);
				
				gameOver();
			}
			
			if (moveRight && bounds.x > 490)
			{
				bounds.x -= (WIDTH + 190);
				
				if (frogFloater == this)
					frogBounds.x -= (WIDTH + 190);
			}
			else if (!moveRight && bounds.x < -180)
			{
				bounds.x += (WIDTH + 190);
				
				if (frogFloater == this)
					frogBounds.x += (WIDTH + 190);
			}
		}
		
		/**
		 * Floating objects draw before the frog so it appears standing on them, bobbing by offset.
		 */
		void drawBelow()
		{
			if (type == WATER)
			{
				b.draw(texture, bounds.x, bounds.y + offset + worldY, a.w(texture) / 2, a.h(texture) / 2,
						a.w(texture), a.h(texture), flipX, flipY, 0);
			}
		}
		
		/**
		 * Land objects draw after the frog; mower and car smoke sit under the sprite while train
		 * smoke is drawn over it, with emitter positions depending on facing.
		 */
		public void drawOnTop()
		{
			if (type != WATER)
			{	
				if (particle != null)
				{
					switch (type)
					{
					case GRASS:
					{
						if (moveRight)
							particle.setPosition(bounds.x + 20, bounds.y + worldY + 10);
						else
							particle.setPosition(bounds.x + 40, bounds.y + worldY + 10);
						
						particle.draw(b);
						break;
					}
					case ROAD:
					{
						if (moveRight)
							particle.setPosition(bounds.x + 5, bounds.y + worldY + 34);
						else
							particle.setPosition(bounds.x + 70, bounds.y + worldY + 13);
						
						particle.draw(b);
						break;
					}
					}
				}
				
				b.draw(texture, bounds.x, bounds.y + worldY, a.w(texture) / 2, a.h(texture) / 2,
						a.w(texture), a.h(texture), flipX, flipY, 0);
				
				if (particle != null && type == TRAIN)
				{
					if (moveRight)
						particle.setPosition(bounds.x + 75, bounds.y + worldY + 25);
					else
						particle.setPosition(bounds.x + 32, bounds.y + worldY + 25);
					
					particle.draw(b);
				}
			}
		}
	}
	
	private void createInitialTerrain()
	{
		// Seven sections, each two to four rows, fill the screen above the start.
		for (int i = 0; i < 7; i++)
		{
			createTerrainSection();
		}
	}
	
	/**
	 * Pooled effects come from the same template, so emitter indices line up one to one.
	 */
	private void restoreAngles(ParticleEffectPool.PooledEffect particle, ParticleEffect template)
	{
		for (int i = 0; i < particle.getEmitters().size; i++)
			particle.getEmitters().get(i).getAngle().load(template.getEmitters().get(i).getAngle());
	}
	
	private void createTerrainSection()
	{
		// The first section of a round is always grass; later sections are a random type different
		// from the previous one.
		int type = GRASS;
		
		if (terrain.size > 0)
		{
			type = MathUtils.random(2);
			
			while (type == lastTerrainType)
			{
				type = MathUtils.random(2);
			}
		}
		
		// segmentSize + 1 rows are built: the transition row 0 plus 1-3 full rows, e.g.
		// segmentSize 2 gives rows 0, 1 and 2 with row 2 marked last.
		int segmentSize = MathUtils.random(1, 3);
		
		for (int i = 0; i < segmentSize + 1; i++)
		{
			terrain.add(new Terrain(type, i, (i == segmentSize ? true : false)));
		}
	}
	
	/**
	 * World y where the next Terrain band starts; reset zeroes it before rebuilding.
	 */
	float nextPosY;
	
	/**
	 * Only the particle templates and pools are built here; textures and sounds are queued in load
	 * and fetched in updateAssets.
	 */
	public Frogger(Game game)
	{
		super(game);
		
		cam.setToOrtho(false, WIDTH, HEIGHT);

		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		
		frogBounds.radius = 20;
		
		detector = new GestureDetector(adapter);
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		carSmokeEffect = new ParticleEffect();
		carSmokeEffect.load(Gdx.files.internal("particles/carSmoke"), Gdx.files.internal("particles"));
		// Pools start with 5 effects and keep at most 15 free ones.
		carSmokePool = new ParticleEffectPool(carSmokeEffect, 5, 15);
		
		trainSmokeEffect = new ParticleEffect();
		trainSmokeEffect.load(Gdx.files.internal("particles/froggerTrainSmoke"), Gdx.files.internal("particles"));
		trainSmokePool = new ParticleEffectPool(trainSmokeEffect, 1, 4);
		
		grassEffect = new ParticleEffect();
		grassEffect.load(Gdx.files.internal("particles/froggerGrass"), Gdx.files.internal("particles"));
		grassPool = new ParticleEffectPool(grassEffect, 5, 15);
	}
	
	@Override
	public void dispose()
	{
		// Detaches gestures, stops the mower loop, and clears the manager, unloading everything it
		// loaded.
		Gdx.input.setInputProcessor(null);
		
		mowerS.stop();
		mowerSound = -1;
		
		manager.clear();
	}
	
	@Override
	public void draw()
	{
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		// Non-grass rows are drawn with blending off and it is switched back on right after, so
		// everything drawn later still blends.
		for (Terrain t0 : terrain)
		{
			if (t0.type != GRASS)
				b.disableBlending();
			
			t0.draw();
			
			if (t0.type != GRASS)
				b.enableBlending();
		}
		
		for (FroggerCoin coin : coins)
		{
			coin.draw();
		}
		
		for (Terrain t0 : terrain)
		{
			t0.drawObjects();
		}
		
		for (Object o0 : objects)
		{
			o0.drawBelow();
		}
		
		// The frog goes between the floating objects and the land traffic so it rides on platforms
		// but passes under cars.
		drawFrog();
		
		for (Object o0 : objects)
		{
			o0.drawOnTop();
		}
		
		g.renderFlyingCoins(worldY);
		
		drawDefaultUI();
		
		drawInstructions();
		
		b.end();
		
		// Runs after the batch ends because drawGameOver opens its own begin/end pass.
		drawGameOver();
	}
	
	// Draws the frog, obstacle and coin bounds as translucent shapes
	private void drawDebug()
	{
		// Blending is enabled only for this pass so the 0.5 alpha of the shapes takes effect.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		debug.circle(frogBounds.x, frogBounds.y + worldY, frogBounds.radius);
		
		for (Object object : objects)
		{
			debug.rect(object.bounds.x, object.bounds.y + worldY + object.offset, object.bounds.width, object.bounds.height);
		}
		
		for (FroggerCoin coin : coins)
		{
			debug.circle(coin.bounds.x, coin.bounds.y + worldY, coin.bounds.radius);
		}
		
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * instrAlpha drives both opacity and scale, so the panel grows as it fades in.
	 */
	void drawInstructions()
	{
		if (instrAlpha != 0)
		{
			b.setColor(1, 1, 1, instrAlpha);
			
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2,
					a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			
			b.setColor(1, 1, 1, 1);
		}
	}
	
	/**
	 * The exit button fades out as the instructions fade in.
	 */
	void drawDefaultUI()
	{
		float alpha = 1 - instrAlpha;
		
		b.setColor(1, 1, 1, alpha);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, 165);
	}
	
	private void drawGameOver()
	{
		transition.draw();
		
		if (gameOver)
		{
			b.begin();
			
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			
			b.end();
		}
	}
	
	/**
	 * Picks the nearest lane centre among 60, 120 … 420; strict comparison keeps the lower one on
	 * a tie, e.g. x 270 gives 240.
	 */
	void getClosestLandX()
	{
		float landX, minDist;
		landX = 999;
		minDist = 999;
		
		for (int i = 60; i <= 420; i+= 60)
		{
			if (Math.abs(frogBounds.x - i) < minDist)
			{
				landX = i;
				minDist = Math.abs(frogBounds.x - i);
			}
		}
		
		xToLandOn = landX;
	}
	
	/**
	 * Only full water rows count, and the bounds are strict, so transition strips and exact row
	 * edges are land; lane centres at posY + 30 and posY + 90 fall inside.
	 */
	boolean inWater(float y)
	{
		for (Terrain terrain : terrain)
		{
			if (terrain.texture == waterR)
			{
				if (y > terrain.posY && y < terrain.posY + 120)
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Scale is 0.9 plus 0.2·sin(dstToMove/60·180°): 0.9 at rest and 1.1 mid-hop (dstToMove 30).
	 * The origin 52 px up pivots scaling and rotation at frogBounds.y, and a drowning frog spins
	 * through 360·frogScale as it shrinks.
	 */
	private void drawFrog()
	{
		float sc = 0.2f;
		
		float jumpPhase = MathUtils.sinDeg((dstToMove / 60) * 180);
		sc *= jumpPhase;
		
		float offY = 0;
		
		if (frogFloater != null)
			offY = frogFloater.offset;
		
		b.draw(frogR[frogFrame], frogBounds.x - a.w(frogR[0]) / 2, frogBounds.y + worldY - 52 + offY,
				a.w(frogR[0]) / 2, 52, a.w(frogR[0]), a.h(frogR[0]),
				(0.9f + sc) * frogScale, (0.9f + sc) * frogScale, (drowned ? 360 * frogScale : 0) + rotation);
	}
	
	/**
	 * Only queues loads; updateAssets polls the manager each frame until everything is ready.
	 */
	private void loadAssets()
	{
		loadingAssets = true;
		
		Tools.setupLoadingScreen(g.moy);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/terrain.png", Texture.class);
		
		manager.load("arcade/" + folder + "/frogger_car.mp3", Sound.class);
		manager.load("arcade/" + folder + "/frogger_mower.ogg", Sound.class);
		manager.load("arcade/" + folder + "/splash.mp3", Sound.class);
		manager.load("arcade/" + folder + "/runOver.mp3", Sound.class);
		
		for (int i = 0; i < 3; i++)
		{
			manager.load("arcade/" + folder + "/jump" + i + ".mp3", Sound.class);
		}
	}
	
	/**
	 * Land lanes among the first rows (fewer than four rows built) stay empty so the start is
	 * clear, while water always gets platforms. Speeds are 60-100 for mowers and platforms, 70-130
	 * for cars and 120-160 for a single train. Spawning stops early when the cursor passes 320
	 * going right or 0 going left.
	 */
	void createObjects(int type, float posY)
	{
		if (terrain.size < 4 && type != WATER)
			return;
		
		boolean moveRight = MathUtils.randomBoolean();
		
		if (type == WATER)
		{
			moveRight = waterObjectDirection;
		}
		waterObjectDirection = !waterObjectDirection;
		
		float speed = MathUtils.random(60f, 100f);
		int maxObj, minObj;
		maxObj = (type == WATER ? 5 : 3);
		minObj = (type == WATER ? 2 : 0);
		
		if (type == ROAD)
			speed = MathUtils.random(70f, 130f);
		else if (type == TRAIN)
		{
			speed = MathUtils.random(120f, 160f);
			maxObj = 1;
		}
		
		if (moveRight)
			nextPosX = MathUtils.random(-120, 20);
		else
			nextPosX = MathUtils.random(420, 490);
		
		int count = MathUtils.random(minObj, maxObj);
		for (int i = 0; i < count; i++)
		{
			if (moveRight && nextPosX > 320)
				break;
			else if (!moveRight && nextPosX < 0)
				break;
			
			objects.add(new Object(type, posY, moveRight, speed));
		}
		
		if (type == GRASS || type == ROAD)
		{
			// One coin per land lane, centred on a lane column between 60 and 420.
			coins.add(new FroggerCoin(MathUtils.random(1,7) * 60, 30 + posY));
		}
	}
	
	/**
	 * Tests each object's bottom edge in screen space against 0 and HEIGHT.
	 */
	boolean itemOnScreen(int type)
	{
		for (Object object : objects)
		{
			if (object.type == type && object.bounds.y + worldY > 0 && object.bounds.y + worldY < HEIGHT)
				return true;
		}
		
		return false;
	}
	
	/**
	 * A hop requested mid-hop is queued, a later request overwriting an earlier one. Forward adds
	 * 60 minus yToRecover to the owed scroll, and hopping between water and land snaps x to the
	 * nearest lane centre.
	 */
	void jump(int dir)
	{
		if (moving)
		{
			queueJump = dir;
			return;
		}
		else if (dir == RIGHT && frogBounds.x >= 420 || dir == LEFT && frogBounds.x <= 60)
			return;
		
		direction = dir;
		setTargetRotation();
		// Starting at frame 2 lets moveFrog count the frame down every 0.1 s.
		frogFrame = 2;
		dstToMove = 60;
		frogFrameT = 0;
		moving = true;
		
		if (dir == FORWARD)
		{
			yToMove += 60 - yToRecover;
			frogFloater = null;
			yToRecover = 0;
			
			if (inWater(frogBounds.y) && !inWater(frogBounds.y + 60))
				getClosestLandX();
		}
		else if (dir == BACK)
		{
			yToRecover += 60;
			frogFloater = null;
			
			if (inWater(frogBounds.y) && !inWater(frogBounds.y - 60))
				getClosestLandX();
		}
			
		g.playSound(jumpS[MathUtils.random(2)], 1);
	}
	
	@Override
	public void leave()
	{
		// Stops the mower loop and detaches gestures as the transition out starts.
		g.appTransition.start(1);
		
		Gdx.input.setInputProcessor(null);
		
		mowerS.stop();
		mowerSound = -1;
	}
	
	@Override
	public void load()
	{
		// Shows the instructions fully opaque at once, before loading starts.
		g.app = this;
		g.m.setOrientation(true);
		
		instrAlpha = 1;
		instructions = true;
		
		loadAssets();
	}
	
	void moveFrog()
	{
		// A queued hop starts only once the current one has finished.
		if (!moving && queueJump > -1)
		{
			jump(queueJump);
			queueJump = -1;
		}
		
		frogFrameT += delta;
		
		if (frogFrame > 0 && frogFrameT > 0.1f)
		{
			frogFrame -= 1;
			frogFrameT = 0;
		}
		
		if (moving)
		{
			// Hops move 250 px/s; on the final frame d is the overshoot taken off the step, e.g. 3
			// px left with a 4.17 px step gives d 1.17 and the frog moves exactly 3.
			float pixels = 250 * delta;
			float d = 0;
			
			if (dstToMove - pixels <= 0)
			{
				moving = false;
				
				d = pixels - dstToMove;
				
				boolean inWater = inWater(frogBounds.y);
				frogFloater = null;
		
				// Landing in open water needs a floating object under the frog's centre; otherwise
				// the frog drowns.
				if (inWater)
				{
					for (Object object : objects)
					{
						if (object.type == WATER && object.bounds.contains(frogBounds.x, frogBounds.y))
						{
							frogFloater = object;
							break;
						}
					}
					
					if (frogFloater == null)
					{
						drowned = true;
						g.playSound(splashS, 1);
						gameOver();
					}
				}
			}
			
			// The lateral snap runs at hop speed, clamps at the lane centre, then clears
			// xToLandOn.
			if (xToLandOn > 0)
			{
				if (frogBounds.x < xToLandOn)
				{
					frogBounds.x += pixels;
					
					if (frogBounds.x >= xToLandOn)
					{
						frogBounds.x = xToLandOn;
						xToLandOn = 0;
					}
				}
				else if (frogBounds.x > xToLandOn)
				{
					frogBounds.x -= pixels;
					
					if (frogBounds.x <= xToLandOn)
					{
						frogBounds.x = xToLandOn;
						xToLandOn = 0;
					}
				}
			}
			
			dstToMove -= pixels;
			
			switch (direction)
			{
			case LEFT:
			{
				frogBounds.x -= pixels - d;
				
				break;
			}
			case RIGHT:
			{	
				frogBounds.x += pixels - d;
				
				break;
			}
			case FORWARD:
			{	
				frogBounds.y += pixels - d;
				
				break;
			}
			case BACK:
			{	
				frogBounds.y -= pixels - d;
				
				break;
			}
			}
		}
	}
	
	private void gameOver()
	{
		gameOver = true;
		// The transition's completion calls reset through listener.
		transition.start(0);
		
		mowerS.stop();
		mowerSound = -1;
	}
	
	@Override
	public void update(float delta)
	{
		this.delta = delta;
		
		this.isTouched = g.m.isTouched;
		this.justTouched = g.m.justTouched;
		
		x = g.m.x;
		y = g.m.y;
		
		// Until loading ends, only the manager is polled.
		if (loadingAssets)
			updateAssets();
		else
		{
			if (!gameOver)
				updateRotation();
			
			transition.update(delta);
			
			// Play advances only after the instructions are closed and a first touch started the
			// round.
			if (!gameOver && !instructions && started)
			{
				moveAcc += delta * 8;
				
				if (moveAcc > 1f)
				{
					moveAcc = 0;
					yToRecover += 1;
					worldY -= 1;
				}
				
				if (yToMove > 0)
				{
					if (yToMove >= 4)
					{
						worldY -= 4;
						yToMove -= 4;
					}
					else
					{
						worldY -= 1;
						yToMove -= 1;
					}
				}
				
				// Ends the round once the frog is more than 20 px below the bottom edge.
				if (frogBounds.y + worldY < -20)
					gameOver();
				
				checkNoiseyObjectsT -= delta;
				
				if (checkNoiseyObjectsT < 0)
				{
					// Checks once per second: the mower loop starts when one is visible and sound
					// is on, and stops when none is.
					checkNoiseyObjectsT = 1;
					
					carOnScreen = itemOnScreen(ROAD);
					
					mowerOnScreen = itemOnScreen(GRASS);
					if (mowerOnScreen && g.soundOn && mowerSound == -1)
						mowerSound = mowerS.loop(0.2f);
					if (!mowerOnScreen)
					{
						mowerS.stop();
						mowerSound = -1;
					}
				}
				
				if (carOnScreen)
				{
					honkCD -= delta;
					
					// While a car is visible, a honk plays every 4-12 seconds.
					if (honkCD < 0)
					{
						honkCD = MathUtils.random(4f, 12f);
						g.playSound(carS, 1);
					}
				}
				
				// Riding comes before moveFrog so a hop adds to the drift; objects then test
				// collisions against the final frog position.
				if (frogFloater != null)
					frogBounds.x += frogFloater.actualSpd;
				
				moveFrog();
				
				// Backward loops keep removeIndex from skipping entries; dropping a section's last
				// row triggers the next section.
				for (int i = terrain.size - 1; i >= 0; i--)
				{
					Terrain terrain = this.terrain.get(i);
					terrain.update();
					
					if (terrain.posY + worldY < -140)
					{
						this.terrain.removeIndex(i);
						
						if (terrain.lastSegment)
						{
							createTerrainSection();
						}
					}
				}
				
				for (int i = objects.size - 1; i >= 0; i--)
				{
					Object object = objects.get(i);
					object.update();
					
					if (object.bounds.y + worldY < -140)
					{
						object.freeParticle();
						objects.removeIndex(i);
					}
				}
				
				for (int i = coins.size - 1; i >= 0; i--)
				{
					FroggerCoin coin = coins.get(i);
					coin.update();
					
					if (coin.collected || coin.bounds.y + worldY < -140)
						coins.removeIndex(i);
				}
			}
			
			// Drown and run-over animations also run after gameOver, so they play during the
			// transition.
			if (drowned)
			{
				frogScale -= delta * 2;
				
				if (frogScale < 0)
					frogScale = 0;
			}
			
			if (runOver)
			{
				frogScale += delta * 2.5f;
				
				if (frogScale > 1.4f)
					frogScale = 1.4f;
			}
			
			if (!gameOver && !instructions && !started && justTouched)
			{
				started = true;
			}
			
			// A new touch re-arms pan so each drag gives at most one hop.
			if (performedGesture && justTouched)
				performedGesture = false;
			
			if (justTouched && exitCirc.contains(x, y) && !instructions)
			{
				leave();
			}
			
			updateInstructions();
		}
	}
	
	/**
	 * Fades in or out at 2 per second, about half a second; the buttons respond only when the
	 * panel is at least 0.95 opaque.
	 */
	void updateInstructions()
	{
		if (instructions)
		{
			if (instrAlpha < 1)
			{
				instrAlpha += delta * 2;
				
				if (instrAlpha > 1)
					instrAlpha = 1;
			}
		}
		
		if (!instructions)
		{
			if (instrAlpha > 0)
			{
				instrAlpha -= delta * 2;
				
				if (instrAlpha < 0)
					instrAlpha = 0;
			}
		}
		
		if (justTouched && instrAlpha >= 0.95f)
		{
			if (playCirc.contains(x, y))
			{
				instructions = false;
			}
			else if (closeCirc.contains(x, y))
			{
				leave();
			}
		}
	}
	
	/**
	 * Turns at 900°/s toward targetRotation; reaching ±360 snaps both to 0, so later turns start
	 * from a normal angle.
	 */
	void updateRotation()
	{
		if (rotation < targetRotation)
		{
			rotation += delta * 900;
			
			if (rotation > targetRotation)
			{
				rotation = targetRotation;
				
				if (rotation == 360)
				{
					targetRotation = 0;
					rotation = 0;
				}
			}
		}
		else if (rotation > targetRotation)
		{
			rotation -= delta * 900;
			
			if (rotation < targetRotation)
			{
				rotation = targetRotation;
				
				if (rotation == -360)
				{
					targetRotation = 0;
					rotation = 0;
				}
			}
		}
	}
	
	private void updateAssets()
	{
		loadingProgress = manager.getProgress();
		
		// update returns true once every queued asset is loaded; regions must exist before reset
		// builds terrain.
		if (manager.update())
		{
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			
			waveR = atlas.findRegion("wave"); stockR = atlas.findRegion("stock"); stripesR = atlas.findRegion("stripes");
			
			Tools.loadArray(atlas, leafR, "leaf");
			Tools.loadArray(atlas, mowerR, "mower");
			Tools.loadArray(atlas, trainR, "train");
			Tools.loadArray(atlas, carR, "car");
			Tools.loadArray(atlas, frogR, "frog");
			
			Texture texture = manager.get("arcade/" + folder + "/terrain.png", Texture.class);
			// Full rows are 480×120 regions of terrain.png and transition strips 480×60.
			grassR[0] = new TextureRegion(texture, 0, 0, 480, 120);
			grassR[1] = new TextureRegion(texture, 544, 0, 480, 120);
			
			waterR = new TextureRegion(texture, 0, 137, 480, 120); roadR = new TextureRegion(texture, 544, 137, 480, 120);
			sidewalkR = new TextureRegion(texture, 544, 277, 480, 60); trainTrackR = new TextureRegion(texture, 0, 277, 480, 60);
			
			roadWaterR = new TextureRegion(texture, 0, 357, 480, 60); waterRoadR = new TextureRegion(texture, 0, 427, 480, 60);
			
			grassWaterR = new TextureRegion(texture, 544, 357, 480, 60); waterGrassR = new TextureRegion(texture, 544, 427, 480, 60);
			
			carS = manager.get("arcade/" + folder + "/frogger_car.mp3", Sound.class);
			mowerS = manager.get("arcade/" + folder + "/frogger_mower.ogg", Sound.class);
			splashS = manager.get("arcade/" + folder + "/splash.mp3", Sound.class);
			runOverS = manager.get("arcade/" + folder + "/runOver.mp3", Sound.class);
			
			for (int i = 0; i < 3; i++)
			{
				jumpS[i] = manager.get("arcade/" + folder + "/jump" + i + ".mp3", Sound.class);
			}
			
			loadingAssets = false;
			
			reset();
			
			Gdx.input.setInputProcessor(detector);
		}
	}
	
	/**
	 * Resets whichever way the transition ended.
	 */
	TransitionListener listener = new TransitionListener()
	{
		public void transitionDone(int vanish)
		{
			reset();
		}
	};
	
	/**
	 * Clearing terrain first makes the first new section grass, and nextPosY and worldY must be
	 * zero before createInitialTerrain stacks rows.
	 */
	void reset()
	{
		gameOver = false;
		
		terrain.clear();
		objects.clear();
		
		moving = false;
		started = false;
		drowned = false;
		frogScale = 1;
		
		mowerSound = -1;
		
		lastTextureSideWalk = false;
		
		frogFloater = null;
		
		dstToMove = 0;
		runOver = false;
		direction = FORWARD;
		
		coins.clear();
		
		frogBounds.x = 240;
		
		performedGesture = false;
		queueJump = -1;
		frogBounds.y = 150;
		honkCD = MathUtils.random(3f, 7f);
		
		frogFrame = 0;
		xToLandOn = 0;
		yToMove = 0;
		targetRotation = 0;
		rotation = 0;
		nextPosY = 0;
		yToRecover = 0;
		worldY = 0;
		moveAcc = 0;
		
		createInitialTerrain();
	}
	
	/**
	 * Facing angles are 0 forward, 90 left, -90 right and ±180 back; ±270 and ±360 keep each turn
	 * to 90°, e.g. LEFT from -180 targets -270 rather than 90, and FORWARD from 270 targets 360,
	 * then snaps to 0.
	 */
	void setTargetRotation()
	{
		switch (direction)
		{
		case FORWARD:
		{
			if (rotation == -270)
				targetRotation = -360;
			else if (rotation == 270)
				targetRotation = 360;
			else
				targetRotation = 0;
			
			break;
		}
		case LEFT:
		{
			if (rotation == -270 || rotation == 90)
				break;
			else if (rotation == -180)
				targetRotation = -270;
			else
			    targetRotation = 90;
			
			break;
		}
		case RIGHT:
		{
			if (rotation == 270 || rotation == -90)
				break;
			else if (rotation == 180)
				targetRotation = 270;
			else
				targetRotation = -90;
			
			break;
		}
		case BACK:
		{
			if (rotation == -90 || rotation == -180 || rotation == -270)
				targetRotation = -180;
			else
				targetRotation = 180;
			
			break;
		}
		}
	}
	
	/**
	 * Tap hops forward; pan compares each drag delta, scaled by Tools.Sx and Tools.Sy, against 20
	 * px, checking horizontal first, and an upward drag (negative deltaY) hops forward.
	 */
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter()
	{
		@Override
		public boolean tap(float x, float y, int count, int button)
		{
			if (started && (frogBounds.x >= 0 && frogBounds.x <= WIDTH || frogFloater == null))
				jump(FORWARD);
			
			return false;
		}
		
		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY)
		{
			if (started && !performedGesture)
			{
				if (deltaX / Tools.Sx < -20 && frogBounds.x > 60)
				{
					performedGesture = true;
					jump(LEFT);
				}
				else if (deltaX / Tools.Sx > 20 && frogBounds.x < 420)
				{
					performedGesture = true;
					jump(RIGHT);
				}
				else if (-(deltaY / Tools.Sy) > 20)
				{
					performedGesture = true;
					jump(FORWARD);
				}
				else if (-(deltaY / Tools.Sy) < -20)
				{
					performedGesture = true;
					jump(BACK);
				}
			}
			
			return false;
		}
	};
}
