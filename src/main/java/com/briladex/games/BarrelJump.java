/*
 * Runs a vertical platform game in which the hero walks, jumps and climbs ladders up a stack of
 * floors while barrels roll or bounce across each floor, and touching any barrel ends the round.
 * Each update reads touch or keyboard input, applies gravity and the ladder check, moves the
 * current floor up once the hero climbs high enough, and updates every floor's barrels and coins.
 * Floors that fall far below the camera are replaced with new ones on top. draw aims the camera at
 * the hero, then draws the world, the buttons and the instructions. Game over starts a transition
 * whose completion calls reset to rebuild the floors.
 */
package com.briladex.games;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.handlers.CamHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.pet7.Moy;
import com.briladex.utils.Coin;
import com.briladex.utils.ObjectShaker;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class BarrelJump extends AppHandler 
{
	/**
	 * Indexes into buttonAlpha and buttonTarAlpha.
	 */
	public static final int	B_LEFT = 0, B_RIGHT = 1, B_UP = 2, B_DOWN = 3;
	/**
	 * GRAVITY is applied per 60 fps frame in moveVertically; SPEED is pixels per second, both
	 * sideways and on ladders.
	 */
	static final float	GRAVITY = 25f, SPEED = 260f;
	static final int	WIDTH = 800, HEIGHT = 480, MUSIC = 12;
	static final String	folder = "barrelJump";

	boolean				gameOver, onGround, isTouched, justTouched, instructions, onLadder, nextSideRight;

	float				velocityY, delta, instrAlpha, jumpAlphaResetT, nextHeight;
	/**
	 * Each pointer field holds the id of the touch holding that button, or -1 when no touch holds
	 * it.
	 */
	int					floorIndex, currentFloorIndex, leftPointer = -1, rightPointer = -1, upPointer = -1, downPointer = -1;

	/**
	 * buttonAlpha is the shown opacity and buttonTarAlpha the target; updateButtonAlpha eases the
	 * first toward the second.
	 */
	public float[]					buttonAlpha = new float[4], buttonTarAlpha = new float[4];

	float				x, y;

	ShapeRenderer		debug;
	ObjectShaker		shaker = new ObjectShaker();
	Vector2				heroPos = new Vector2();
	/**
	 * The hero radius of 25 also clamps x in moveLeft and moveRight. playCirc and closeCirc are
	 * only checked while the instructions are shown.
	 */
	Circle				heroBounds = new Circle(0, 0, 25), playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60), exitCirc = new Circle(760, 370, 34);
	/**
	 * The centres are 150 apart with radius 70, so left and right (x 55 and 205) never overlap,
	 * and neither do down and up (x 590 and 740).
	 */
	public Circle	leftCirc = new Circle(55, 50, 70), rightCirc = new Circle(leftCirc.x + 150, 50, 70), upCirc = new Circle(740, 50, 70), downCirc = new Circle(upCirc.x - 150, 50, 70);
	
	Floor				currentFloor;
	/**
	 * reset adds six floors, and update adds one floor for each one it removes, so the count stays
	 * at six; list order does not follow index, which is why setNextFloor searches by index.
	 */
	Array<Floor>		floors = new Array<Floor>();

	OrthographicCamera	cam = new OrthographicCamera();
	AssetManager		manager;
	CamHandler			camHandler;

	Sound				bounceS, hitS;
	TextureRegion		barrelR, groundR, ladderR, backgroundR, instructionsR;
	
	TransitionListener	listener = new TransitionListener() {
		// Ignores the id and rebuilds the level once the transition completes.
		public void transitionDone( int id )
		{
			reset();
		}
	};
	Transition transition;
	
	InputAdapter		inputAdapter	= new InputAdapter() {
										public boolean touchDown( int screenX, int screenY, int pointer, int button )
										{
											// Converts screen pixels to the 800x480 virtual space
											// by dividing by Tools.Sx and Tools.Sy, and flips y so
											// the origin is bottom-left.
											float tx = screenX / Tools.Sx, ty = (HEIGHT - screenY / Tools.Sy);
											
											if ( leftCirc.contains( tx, ty ) )
												leftPointer = pointer;
											
											if ( rightCirc.contains( tx, ty ) )
												rightPointer = pointer;
											
											if ( upCirc.contains( tx, ty ) )
												upPointer = pointer;
											
											if ( downCirc.contains( tx, ty ) )
												downPointer = pointer;
											
											return true;
										}

										public boolean touchDragged( int screenX, int screenY, int pointer )
										{
											float tx = screenX / Tools.Sx, ty = (HEIGHT - screenY / Tools.Sy);

											// Sliding a held finger from one horizontal button
											// onto the other moves the pointer over, so the
											// direction changes without lifting; the vertical pair
											// below works the same way.
											if ( pointer == rightPointer )
											{
												if ( leftCirc.contains( tx, ty ) )
												{
													leftPointer = pointer;
													rightPointer = -1;
												}
											} else
											if ( pointer == leftPointer )
											{
												if ( rightCirc.contains( tx, ty ) )
												{
													rightPointer = pointer;
													leftPointer = -1;
												}
											}

											if ( pointer == upPointer )
											{
												if ( downCirc.contains( tx, ty ) )
												{
													downPointer = pointer;
													upPointer = -1;
												}
											} else
											if ( pointer == downPointer )
											{
												if ( upCirc.contains( tx, ty ) )
												{
													upPointer = pointer;
													downPointer = -1;
												}
											}

											return true;
										}

										public boolean touchUp( int screenX, int screenY, int pointer, int button )
										{
											// A released finger clears every button it was
											// holding.
											if ( leftPointer == pointer )
												leftPointer = -1;
											if ( rightPointer == pointer )
												rightPointer = -1;

											if ( upPointer == pointer )
												upPointer = -1;
											if ( downPointer == pointer )
												downPointer = -1;
											
											return true;
										}
									};

	public BarrelJump( Game game )
	{
		super( game );
		
		cam.setToOrtho( false, WIDTH, HEIGHT );
		debug = new ShapeRenderer();
		manager = new AssetManager();
		camHandler = new CamHandler( cam, true );
		// The camera is kept within 0..WIDTH horizontally, and the lerp of 0.04 makes it trail the
		// target smoothly.
		camHandler.setHorizontalLimit(0, WIDTH);
		camHandler.setLerpSpeed( 0.04f );
		landscape = true;
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration( 0.6f );
		transition.setListener(listener);
	}

	private void checkForLadders()
	{
		// Only x is checked, strictly inside the ladder's width on the current floor, so standing
		// at the ladder's foot already counts as being on it.
		onLadder = heroPos.x > currentFloor.ladderX && heroPos.x < currentFloor.ladderX + a.w(this.ladderR);
	}

	private void drawDebug()
	{
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix( camHandler.getCam().combined );
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin( ShapeRenderer.ShapeType.Filled );
		debug.circle( heroBounds.x, heroBounds.y, heroBounds.radius );
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void drawGameOver()
	{
		// The transition is drawn every frame, not only after game over.
		transition.draw();
		if ( gameOver )
		{
			b.begin();
			a.font.setColor( 1, 1, 1, 1 );
			a.font.getData().setScale( 1 );
			a.font.draw( b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			
			b.end();
		}
	}

	private void gameOver()
	{
		gameOver = true;
		transition.start(0);
	}

	private void handleInput()
	{
		int moved = 0;
		
		if ( Gdx.app.getType() != Application.ApplicationType.Desktop )
		{
			// Right wins when both horizontal buttons are held.
			if ( rightPointer > -1 )
			{
				moveRight();
				moved = 1;
			} else if ( leftPointer > -1 )
			{
				moveLeft();
				moved = 1;
			}

			if ( upPointer > -1 )
			{
				// On a ladder, up climbs with vertical velocity zeroed. Off a ladder it jumps only
				// on the frame a touch begins, so a held finger does not repeat jumps.
				if (onLadder)
				{
					velocityY = 0;
					moveUp();
					moved = 1;
				} else
				if (justTouched)
				{
					jump();
				}
			} else
			if (downPointer > -1 && onLadder && heroPos.y > currentFloor.posY + 38)
			{
				moveDown();
				moved = 1;
			}
		} else
		{
			if (Gdx.input.isKeyPressed(Keys.RIGHT))
			{
				moveRight();
				moved = 1;
			} else
			if ( Gdx.input.isKeyPressed(Keys.LEFT))
			{
				moveLeft();
				moved = 1;
			}
			
			// Vertical velocity is zeroed every frame on a ladder, so gravity never builds up
			// there, and SPACE jumps only when off a ladder.
			if (onLadder)
			{
				velocityY = 0;
				// klimaj hore po rebríku
				if(Gdx.input.isKeyPressed(Keys.UP))
				{
					moveUp();
					moved = 1;
				} else
				// klimaj dole po rebríku
				if (Gdx.input.isKeyPressed(Keys.DOWN) && heroPos.y > currentFloor.posY + 38)
				{
					moveDown();
					moved = 1;
				}
			} else
			if (Gdx.input.isKeyJustPressed(Keys.SPACE))
			{
				jump();
			}
		}
		
		// With no movement the hero falls back to idle, unless a jump or idle animation is already
		// playing.
		if ( moved == 0 )
			if ( !g.moy.animationType(Moy.jumpingAnimations) && !g.moy.animationType(Moy.idleAnimations) )
				g.moy.setAnimation("idle0", true);
	}
	
	private void loadAssets()
	{
		this.loadingAssets = true;
		
		Tools.setupLoadingScreen( g.moy );
		
		// Only queues the files; updateAssets polls the manager and fetches them when done.
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load( "arcade/" + folder + "/items.atlas", TextureAtlas.class);

		manager.load( "arcade/" + folder + "/bounce.mp3", Sound.class);
		manager.load( "arcade/" + folder + "/hit.mp3", Sound.class);
	}
	
	// oči
	private float	prevX, prevY, deltaX, deltaY;
	/**
	 * Takes the hero's displacement since the previous call, draw being once per frame. Example: a
	 * move of 3 right and 4 up gives atan2 ≈ 53.13° and a strength of 5 × 3.2 = 16.
	 */
	private void moveEyes()
	{
		// smer
		float angle = MathUtils.radiansToDegrees * MathUtils.atan2( (g.moy.spine.getY() - prevY ),  (g.moy.spine.getX() - prevX));
		
		deltaX = Math.abs( (g.moy.spine.getX() - prevX) );
		deltaY = Math.abs( (g.moy.spine.getY() - prevY) );
		// pohyb očí
		g.moy.moveEyes( angle, (float)Math.sqrt(deltaX*deltaX + deltaY*deltaY) * 3.2f );
		
		prevX = g.moy.spine.getX();
		prevY = g.moy.spine.getY();
	}

	private void updateAssets()
	{
		this.loadingProgress = manager.getProgress();
		// update returns true only once every queued asset is loaded. Inside this block the local
		// atlas named a hides the field of the same name.
		if (manager.update())
		{
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas a = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			
			barrelR         = (a.findRegion("barrel"));
			groundR         = (a.findRegion("ground"));
			ladderR         = (a.findRegion("ladder"));
			backgroundR     = (a.findRegion("background"));
			instructionsR   = (a.findRegion("instructions"));

			bounceS         = manager.get("arcade/" + folder + "/bounce.mp3", Sound.class);
			hitS    = manager.get("arcade/" + folder + "/hit.mp3", Sound.class);
			
			loadingAssets = false;
		}
	}

	@Override
	public void dispose()
	{
		this.manager.clear();
	}

	@Override
	public void draw()
	{
		// x stays near 240 plus shake. y follows the hero, 122 above, while on a ladder, and
		// otherwise sits 160 above the floor: posY 300 gives 460.
		camHandler.setTarget(240 + shaker.x * 10, (onLadder ? 122+heroPos.y : 160 + currentFloor.posY) + shaker.y * 10);
		camHandler.update();
		
		b.begin();
		// The background is drawn opaque and before the world camera is applied, so it stays fixed
		// on screen apart from the shake.
		b.disableBlending();
		b.draw( backgroundR, shaker.x, shaker.y );
		b.enableBlending();
		b.end();
		b.setProjectionMatrix( camHandler.getCam().combined );
		
		b.begin();

		// Every ground is drawn before any ladder, coin or barrel, so a higher floor's ground
		// never covers a lower floor's ladder.
		for (Floor f : floors)
			f.draw();
		
		for (Floor f : floors)
			f.drawLadder();

		g.moy.setSize(0.3f);
		// A delta of 0 freezes the hero's animation after game over.
		g.moy.draw(heroPos.x, heroPos.y, gameOver ? 0 : delta);
		moveEyes();

		b.end();
		
		// Back to a fixed 800x480 projection for the UI layer.
		b.getProjectionMatrix().setToOrtho2D( 0, 0, WIDTH, HEIGHT );
		b.begin();
		this.drawDefaultUI();
		
		b.setColor( 1, 1, 1, this.buttonAlpha[B_LEFT] );
		m.drawTexture( this.a.moveLeftR, this.leftCirc.x, this.leftCirc.y );

		b.setColor( 1, 1, 1, this.buttonAlpha[B_RIGHT] );
		m.drawTexture( this.a.moveRightR, this.rightCirc.x, this.rightCirc.y );

		b.setColor( 1, 1, 1, this.buttonAlpha[B_UP] );
		m.drawTexture( this.a.moveUpR, this.upCirc.x, this.upCirc.y );

		b.setColor( 1, 1, 1, this.buttonAlpha[B_DOWN] );
		m.drawTexture( this.a.moveDownR, this.downCirc.x, this.downCirc.y );

		b.setColor( Color.WHITE );
		this.drawInstructions();
		b.end();
		
		this.drawGameOver();
	}
	
	void drawDefaultUI()
	{
		// The exit button fades out as the instructions fade in.
		float alpha = 1 - instrAlpha;
		b.setColor( 1, 1, 1, alpha );
		m.drawTexture( a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0 );
		
		b.setColor( 1, 1, 1, 1 );
		g.drawCoins( -2, -124 );
	}

	void drawInstructions()
	{
		if ( instrAlpha != 0 )
		{
			b.setColor( 1, 1, 1, instrAlpha );
			// The instructions scale with their alpha around their centre, which sits at x 405.
			b.draw( this.instructionsR, 405 - a.w(this.instructionsR) / 2, 25, a.w(this.instructionsR) / 2, a.h(this.instructionsR) / 2, a.w(this.instructionsR), a.h(this.instructionsR), instrAlpha, instrAlpha, 0 );
			b.setColor( 1, 1, 1, 1 );
		}
	}
	
	void jump()
	{
		// Jumps only from the ground, with a 35% chance of a sound and the mouth animation.
		if ( onGround )
		{
			if (MathUtils.randomBoolean(0.35f))
			{
				g.playSound( this.a.jumpS[MathUtils.random(this.a.jumpS.length-1)], 0.5f );
				g.moy.setAnimation("jump_mouth", 4, false);
			} else
			{
				g.moy.setAnimation("jump", 4, false);
			}
			
			// Holds the up button's highlight for 0.15 s, since setButtonAlpha leaves up alone
			// while jumpAlphaResetT is positive.
			buttonTarAlpha[B_UP] = 0.8f;
			jumpAlphaResetT = 0.15f;
			
			// Clearing upPointer means a new touch is needed for the next jump.
			upPointer = -1;
			onGround = false;
			// At 25 per frame against 550 the hero peaks after about 22 frames at 60 fps.
			velocityY = 550f;
		}
	}
	
	@Override
	public void leave()
	{
		g.appTransition.start( 1 );
	}

	@Override
	public void load()
	{
		g.app = this;
		
		g.m.setOrientation( false );
		
		instrAlpha = 1;
		instructions = true;
		
		this.reset();
		this.loadAssets();
		
		Gdx.input.setInputProcessor( this.inputAdapter );
	}

	void moveDown()
	{
		buttonTarAlpha[B_DOWN] = 0.8f;
		g.moy.setAnimation( "walk", 0, true );
		
		heroPos.y -= SPEED * delta;
		// Clamps to the standing height posY + 38 and counts as landing.
		if (heroPos.y < this.currentFloor.posY + 38)
		{
			onGround = true;
			heroPos.y = currentFloor.posY + 38;
		}
	}

	void moveLeft()
	{
		if (onGround)
			g.moy.setAnimation( "walk", 0, true );
		
		heroPos.x -= SPEED * delta;
		buttonTarAlpha[B_LEFT] = 0.8f;

		// Keeps the hero circle inside the left edge; moveRight clamps at WIDTH − 25 = 775.
		heroPos.x = Math.max(heroPos.x, heroBounds.radius);
	}
	void moveRight()
	{
		if (onGround)
			g.moy.setAnimation( "walk", 0, true );
		
		buttonTarAlpha[B_RIGHT] = 0.8f;
		heroPos.x += SPEED * delta;
		heroPos.x = Math.min( heroPos.x, WIDTH - heroBounds.radius);
	}

	void moveUp()
	{
		buttonTarAlpha[B_UP] = 0.8f;
		
		g.moy.setAnimation( "walk", 0, true );
		heroPos.y += SPEED * delta;
	}
	
	void moveVertically()
	{
		if ( !onLadder )
		{
			// Gravity is added only while velocityY is above -700, so the fall speed stops growing
			// near -700 and can overshoot it by at most one step.
			if (velocityY > -700f)
				velocityY -= GRAVITY * (delta * 60f);
			
			heroPos.y += delta * velocityY;
			
			// Landing is checked against the current floor only.
			if (heroPos.y < currentFloor.posY + 38)
			{
				heroPos.y = currentFloor.posY + 38;
				
				g.moy.setRotation(0);
				onGround = true;
			}
			
			
		}
	}
	
	void reset()
	{
		gameOver = false;
		// Each Floor constructor adds 200 to nextHeight, flips the ladder side and increments
		// floorIndex, so the six floors get indexes 0..5 at y 100, 300, …, 1100.
		nextHeight = 100;
		floors.clear();
		nextSideRight = true;
		floorIndex = 0;
		for (int i = 0; i < 6; i++)
			floors.add( new Floor(floorIndex) );
		// 138 is the first floor's standing height, 100 + 38.
		heroPos.set( 50, 138 );
		currentFloorIndex = 0;
		currentFloor = floors.get(currentFloorIndex);
		
		camHandler.setValues(400, 160 + currentFloor.posY, 1);
	}
	
	void setButtonAlpha(float alpha)
	{
		// update calls this with 0.4 before handleInput raises pressed buttons to 0.8.
		for (int k = 0; k < 4; k++)
		{
			// Down is hidden off the ladder. Up is left alone here while a jump's highlight
			// is still being held.
			if (onLadder == false && k == B_DOWN)
				buttonTarAlpha[k] = 0.0f;
			else
			if (k != B_UP || jumpAlphaResetT <= 0)
				buttonTarAlpha[k] = alpha;
		}
	}
	
	void setNextFloor()
	{
		// If no floor carries the new index, currentFloor stays as it was.
		this.currentFloorIndex++;
		
		for (Floor f : floors)
			if (f.index == this.currentFloorIndex)
			{
				this.currentFloor = f;
				break;
			}
	}
	
	@Override
	public void update( float delta )
	{
		this.delta = delta;
		
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		if ( loadingAssets )
			updateAssets();
		else
		{
			// Order matters: targets are reset, input raises the pressed ones, then
			// updateButtonAlpha eases toward them.
			setButtonAlpha(0.4f);
			shaker.update(delta);
			transition.update(delta);
			
			if ( !gameOver )
			{
				if ( !instructions )
					handleInput();
				
				moveVertically();
				checkForLadders();
				
				heroBounds.setPosition(heroPos.x, 30 + heroPos.y);
				
				updateButtonAlpha();
				
				// next floor
				if (heroPos.y > currentFloor.posY + 160 + 78)
					this.setNextFloor();
				
				// floors
				for ( int a = floors.size-1; a >= 0; a-- )
				{
					Floor f = floors.get(a);
					f.update();
					if ( f.posY < camHandler.getY() - HEIGHT / 2 - 350)
					{
						floors.removeIndex(a);
						floors.add( new Floor(floorIndex) );
					}
				}
				
				if (justTouched)
				{
					// Exit works only after the instructions are dismissed.
					if ( exitCirc.contains(x, y) && !instructions )
					{
						this.leave();
					}
				}
				
				this.updateInstructions();
			}
		}
	}
	
	public void updateButtonAlpha()
	{
		if ( jumpAlphaResetT > 0 )
			jumpAlphaResetT -= delta;
		
		for (int k = 0; k < 4; k++)
		{
			if (buttonAlpha[k] < buttonTarAlpha[k])
			{
				// Up and down fade at 3 alpha per second and left and right at 1.5, clamped to the
				// target; 0.4 to 0.8 takes about 0.27 s for left.
				buttonAlpha[k] += k == B_UP || k == B_DOWN ? delta * 1.5f * 2.0f : delta * 1.5f;
				if (buttonAlpha[k] > buttonTarAlpha[k])
					buttonAlpha[k] = buttonTarAlpha[k];
			} else if (buttonAlpha[k] > buttonTarAlpha[k])
			{
				buttonAlpha[k] -= k == B_UP || k == B_DOWN ? delta * 1.5f * 2.0f : delta * 1.5f;
				if (buttonAlpha[k] < buttonTarAlpha[k])
					buttonAlpha[k] = buttonTarAlpha[k];
			}
		}
	}

	void updateInstructions()
	{
		if (instructions && instrAlpha < 1.0f)
		{
			instrAlpha += delta * 2;
			if (instrAlpha > 1.0f)
				instrAlpha = 1.0f;
		}
		if (!instructions && instrAlpha > 0.0f)
		{
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}
		// instrukcie su zobrazene
		if ( justTouched && instrAlpha >= 0.95f )
		{
			// po kliknuti na tlacidlo "play"
			if ( playCirc.contains(x, y) )
				instructions = false;
			else 
			if ( closeCirc.contains(x, y) )
				this.leave();
		}
	}
	
	/**
	 * A coin with a radius-20 hit circle; overlapping the hero collects it once for 2 coins, and
	 * it turns inactive once its alpha is at or below 0, after which its Floor removes it.
	 */
	class BarrelCoin
	{
		boolean inactive, collected;
		Coin c;
		Circle bounds = new Circle(0, 0, 20);
		
		BarrelCoin( float x, float y )
		{
			c = new Coin( g, x, y );
			bounds.setPosition(x, y);
		}
		
		void draw()
		{
			// Uncollected coins render with the frame delta; collected ones are drawn while their
			// own update runs.
			if (collected == false)
				c.render(0, delta);
			else
				c.draw();
		}
		
		void update()
		{
			if ( !collected )
				if (Intersector.overlaps(bounds, heroBounds))
				{
					collected = true;
					g.playSound( a.coinS );
					g.addCoins(2);
				}
			
			if ( collected )
				c.update(delta);

			inactive = c.alpha <= 0;
		}
	}
	
	class Floor
	{
		int index;
		float ladderX, posY, spawnBarrelCD;
		boolean ladderRightSide;
		Array<Barrel> barrels = new Array<Barrel>();
		Array<BarrelCoin> coins = new Array<BarrelCoin>();
		
		/**
		 * Reads and advances the outer nextSideRight, nextHeight and floorIndex, so construction
		 * order decides each floor's height, index and ladder side; the ladder lands at x 450–600
		 * on the right or 100–250 on the left.
		 */
		Floor( int index )
		{
			this.index = index;
			ladderRightSide = nextSideRight;
			ladderX = ladderRightSide ? MathUtils.random(450, 600) : MathUtils.random(100, 250);
			posY = nextHeight;
			// The integer overload gives 1, 2 or 3 seconds before the first barrel; later waits
			// are 2–3 s floats.
			spawnBarrelCD = MathUtils.random(1, 3);
			
			for (int a = 0; a < 6; a++)
			{
				// Six coins spaced WIDTH/7 ≈ 114.3 apart, from about 114 to 686, 65 above the
				// floor.
				coins.add( new BarrelCoin( WIDTH / (6f+1) + WIDTH / (6f+1) * a, posY + 65 ) );
			}
			nextSideRight = !nextSideRight;
			nextHeight += 200;
			floorIndex++;
		}
		
		void draw()
		{
			b.draw( groundR, -2, posY );
		}
		
		void drawLadder()
		{
			b.draw( ladderR, ladderX, 35 + posY );
			
			for (BarrelCoin bc : coins)
				bc.draw();
			for (Barrel b : barrels)
				b.draw();
		}

		void update()
		{
			// Spawning is paused while the instructions are shown.
			if ( !instructions )
				spawnBarrelCD -= delta;
			
			if ( spawnBarrelCD < 0 )
			{
				spawnBarrelCD = MathUtils.random(2f, 3f);
				// Barrels enter from the ladder's side of the floor.
				barrels.add(new Barrel( ladderRightSide, posY ));
			}
			
			for (int a = barrels.size-1; a >= 0; a--)
			{
				Barrel b = barrels.get(a);
				b.update(index);
				
				if (b.inactive)
					barrels.removeIndex(a);
			}
			
			for (int a = coins.size-1; a >= 0; a--)
			{
				BarrelCoin bc = coins.get(a);
				bc.update();
				
				if (bc.inactive)
					coins.removeIndex(a);
			}
		}
	}
	
	class Barrel
	{
		static final float BARREL_GROUND_OFFSET = 60f;
		float groundY, rotation, rotSpd;
		boolean inactive, bounce;
		Circle bounds = new Circle(0, 0, 52/2);
		float speed;
		
		float velY;
		
		/**
		 * With goRight true the barrel starts at WIDTH + 60 and speed is negative, so it travels
		 * left. Bouncing barrels move at 150 starting 150 above the floor; rolling ones move at
		 * 250 at the 60 offset.
		 */
		Barrel( boolean goRight, float groundY )
		{
			this.groundY = groundY + BARREL_GROUND_OFFSET;
			rotSpd = (goRight ? 1 : -1) * 10;
			bounce = MathUtils.randomBoolean();
			speed = (bounce ? 150 : 250) * (goRight ? -1 : 1);
			bounds.x = goRight ? WIDTH+60 : -60;
			bounds.y = bounce ? groundY + 150 : groundY + BARREL_GROUND_OFFSET;
		}
		
		void draw()
		{
			m.drawTexture( barrelR, bounds.x, bounds.y, false, false, 1, rotation );
		}
		
		void update( int floorIndex )
		{
			rotation += 40f * delta * rotSpd;
			
			bounds.x += speed * delta;
			
			if (bounce)
			{
				// Falls at 600 px/s² and is relaunched at 370 on each ground hit, so it peaks
				// about 370²/1200 ≈ 114 above groundY.
				velY -= 60f * delta * 10;
				bounds.y += delta * velY;
				if (bounds.y <= groundY)
				{
					velY = 370f;
					bounds.y = groundY;
					
					// Plays the bounce only when the barrel is on screen and on the hero's current
					// floor.
					if (bounds.x > 0 && bounds.x < WIDTH)
						if (currentFloorIndex == floorIndex)
							g.playSound(bounceS, 1);
				}
			}
			
			// A barrel on any floor ends the round; the guard keeps a second barrel overlapping in
			// the same frame from repeating the shake and sound.
			if (Intersector.overlaps(bounds, heroBounds))
			{
				if (!gameOver)
				{
					gameOver();
					shaker.shake(1.5f, 10f);
					g.playSound(a.ouchS, 1);
				}
			}
			
			// Becomes inactive once 60 past the edge it is travelling toward.
			if ((speed > 0) && bounds.x > WIDTH+60 || (speed < 0) && bounds.x < -60)
				inactive = true;
		}
	}
}
