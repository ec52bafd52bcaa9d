/*
 * Runs a one-tap bridge game: holding a touch grows a stick from the character's pillar, and
 * releasing lets it rotate flat; its reach decides whether the character walks onto the next
 * pillar or falls. Each frame, update copies touch input from game.main and, until the
 * AssetManager finishes, only polls loading. After that it drives a state machine held in boolean
 * flags (stickGrowing, stickActive, walking, falling, reposition, gameOver), and draw renders that
 * same state through the shared batch. Four Platform objects form a chain in which each pillar is
 * placed a random gap after the previous one's end, and after a successful crossing the world
 * scrolls back and the chain shifts down one slot. A fall below the screen starts a transition
 * whose listener calls reset for a new round.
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
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.ScreenShaker;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class Stick extends AppHandler
{
  AssetManager manager;
  OrthographicCamera cam;
  ShapeRenderer debug;
  ScreenShaker screenShaker;
  
  float delta;
  float x, y;
  /**
   * moyX/moyY position the character, accY is its downward step per frame while falling, and
   * targetX is where a successful walk stops, 43 left of the landed pillar's end.
   */
  float moyX, moyY, accY, targetX;
  /**
   * Runs from 0 to 1; it fades the instructions in and the exit button out, and panel taps count
   * only once it reaches 0.95.
   */
  float instrAlpha;
  /**
   * stickAngle is in degrees: 0 is upright, negative values rotate clockwise, and -90 lies flat to
   * the right; stickHeight is length added to the texture's own height.
   */
  float stickAngle, stickHeight;

  boolean isTouched, justTouched, instructions, 
          stickGrowing, stickActive, stickTooShort, tooShort, tooLong, walking, reposition,
          gameOver, falling;
  
  /**
   * Touch areas in the 480x800 camera space; play and close sit on the instructions panel.
   */
  Circle playCirc = new Circle(312, 245, 60);
  Circle closeCirc = new Circle(168, 245, 60);
  Circle exitCirc = new Circle(443, 660, 34);
  Random gen = new Random();
  
  /**
   * first is the pillar the character stands on, second is the one it must reach, and third and
   * fourth are drawn dimmed further ahead.
   */
  Platform firstPlatform, secondPlatform, thirdPlatform, fourthPlatform;
  
  /**
   * Passed to Platform.setSize to choose a random width instead of a fixed index.
   */
  static final int RANDOM = -1;
  /**
   * With the first pillar at x 10 and 84 wide, its end at 94 lies 43 right of this x, the same
   * offset used for targetX.
   */
  static final float MOY_START_X = 51;
  static final float STICK_X = 86;
  static final boolean PORTRAIT = true;
  static final int WIDTH = 480, HEIGHT = 800, MUSIC = 4;
  
  TextureRegion backgroundR, instructionsR, stickR, stickTopR, pillarR[] = new TextureRegion[4];
  Sound stickhero_impactS, stickhero_stickS;
  
  /**
   * The level argument is ignored; finishing the transition rebuilds the round and clears
   * gameOver.
   */
  TransitionListener listener = new TransitionListener()
  {
    @Override
    public void transitionDone(int level)
    {
        reset();
    }
  };
  
  Transition transition;

  
  public Stick(Game game)
  {
    super(game);
    
    manager = new AssetManager();
    cam = new OrthographicCamera();
    // Fixed 480x800 world with y increasing upwards, shared by every coordinate in this class.
    cam.setToOrtho(false, WIDTH, HEIGHT);
    debug = new ShapeRenderer();
    screenShaker = new ScreenShaker(cam);
    
    // Slots 0 and 1 start fully opaque, while 2 and 3 start dimmed.
    firstPlatform = new Platform(0); 
    secondPlatform = new Platform(1);
    thirdPlatform = new Platform(2); 
    fourthPlatform = new Platform(3);
    
    // Transition shown on game over
    transition = new Transition(game);
    transition.setSpeed(0.7f);
    transition.setBlackoutDuration(0.6f);
    transition.setListener(listener);
  }
  
  private void drawDebug()
  {
    Gdx.gl.glEnable(GL20.GL_BLEND);
    debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
    debug.updateMatrices();
    debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
    debug.begin(ShapeRenderer.ShapeType.Filled);
    
    debug.end();
    Gdx.gl.glDisable(GL20.GL_BLEND);
  }
  
  /**
   * Called after draw has ended the batch; the text opens its own begin/end pair only while
   * gameOver is set, which reset clears once the transition completes.
   */
  private void drawGameOver()
  {
    transition.draw();
    
    if (gameOver)
    {
        batch.begin();
        assets.font.setColor(1, 1, 1, 1);
        assets.font.getData().setScale(1);
        assets.font.draw(batch, "Game\nOver", 0, 460, WIDTH, Align.center, true);        
        batch.end();
    }
  }

  /**
   * Until the transition's listener calls reset, gameOver also keeps update from running the game
   * logic.
   */
  private void gameOver()
  {
    gameOver = true;
    transition.start(0);
  }
  
  void drawDefaultUI()
  {
    // The exit button fades in as the instructions fade out; the color is then restored so the
    // coins draw opaque.
    float alpha = 1.0f - instrAlpha;
    batch.setColor(1, 1, 1, alpha);    
    main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y);
    
    batch.setColor(1, 1, 1, 1);    
    game.drawCoins(-2, 165);
  }
  
  void drawInstructions()
  {
    if (instrAlpha != 0)
    {
        batch.setColor(1, 1, 1, instrAlpha);
        // The panel is scaled about its centre by instrAlpha as well as faded, so it shrinks as it
        // disappears.
        batch.draw(instructionsR, 245-(assets.w(instructionsR)/2f), 200, 
                (assets.w(instructionsR)/2f), (assets.h(instructionsR)/2f), assets.w(instructionsR), assets.h(instructionsR), 
                instrAlpha, instrAlpha, 0);
        batch.setColor(1, 1, 1, 1);
    }
  }
  
  @Override
  public void dispose()
  {
    manager.clear();
  }
  
  @Override
  public void draw()
  {
    batch.setProjectionMatrix(cam.combined);           
    batch.begin();
    
    // Background
    batch.disableBlending();
    main.drawTexture(backgroundR, WIDTH/2, HEIGHT/2, 1.05f, 0);
    batch.enableBlending();
    
    // Pillars
    firstPlatform.draw();
    secondPlatform.draw();
    thirdPlatform.draw();
    fourthPlatform.draw();    
    
    // Stick
    if (!reposition)
    {
        // Rotates around its bottom-right corner at (86, 295), so negative angles swing it down to
        // the right.
        batch.draw(stickR, STICK_X, 295, assets.w(stickR), 0, assets.w(stickR), assets.h(stickR)+stickHeight, 1, 1, stickAngle);
        // The cap follows the rotated end: at -90 degrees the offsets are (stickHeight, 0), so a
        // height of 100 places it at (186, 295).
        batch.draw(stickTopR, STICK_X + (MathUtils.sinDeg(-stickAngle)*stickHeight), 295 + (MathUtils.cosDeg(stickAngle)*stickHeight), 
                assets.w(stickTopR), 0, assets.w(stickTopR), assets.h(stickTopR), 1, 1, stickAngle);
    }

    // Stick hero
    game.moy.draw(moyX, moyY, delta);
      
    // Coins
    game.renderFlyingCoins();
              
    // UI
    drawDefaultUI();
    drawInstructions();
    
    batch.end();
    
    // Game over overlay
    drawGameOver();
  }

  @Override
  public void leave()
  {
    game.appTransition.start(1);
  }
  
  private void loadAssets()
  {
    // While set, update polls the manager instead of running the game.
    loadingAssets = true;
    Tools.setupLoadingScreen(game.moy);
    
    manager.load("arcade/stick/stick.png", Texture.class);
    manager.load("arcade/stick/items.atlas", TextureAtlas.class);
    manager.load("music/music" + MUSIC + ".mp3", Music.class);
    
    manager.load("arcade/stick/stickhero_impact.mp3", Sound.class);
    manager.load("arcade/stick/stickhero_stick.mp3", Sound.class);
  }
  
  @Override
  public void load()
  {
    game.app = this;
    game.main.setOrientation(PORTRAIT);    
    // The panel starts at full alpha, so it appears without fading in.
    instrAlpha = 1;
    instructions = true;
    
    reset();
    loadAssets();
  }
  
  private void resetStick()
  {
    stickHeight = 0;
    stickAngle = 0;
    stickActive = false;
    stickGrowing = false;
  }
  
  void reset()
  {
    // setSize must run before setPosition because endX adds pixelWidth. For example, the first
    // pillar spans 10..94, and the second starts 80 to 240 past 94, so between 174 and 334.
    firstPlatform.setSize(0);
    firstPlatform.setPosition(10, false);

    secondPlatform.setSize(RANDOM);
    secondPlatform.setPosition(firstPlatform.endX, true); //80, 240
  
    thirdPlatform.setSize(RANDOM);
    thirdPlatform.setPosition(secondPlatform.endX, true); //80, 240
    
    fourthPlatform.setSize(RANDOM);
    fourthPlatform.setPosition(thirdPlatform.endX, true); //80, 240

    resetStick();
    gameOver = false;
    walking = false;
    stickTooShort = false;
    reposition = false;
    accY = 0;
    falling = false;    
    moyX = Stick.MOY_START_X;
    moyY = 297;
    
    game.moy.setAnimation("idle0", true);
  }
  
  private void updateAssets()
  {
    loadingProgress = manager.getProgress(); 
    
    // Returns true only once every queued asset is loaded; regions are fetched then, and clearing
    // loadingAssets starts the game logic on the next frame.
    if (manager.update()) 
    {
        TextureAtlas items = manager.get("arcade/stick/items.atlas", TextureAtlas.class);
        
        // Uses the 7x10 region at the texture's top-left corner.
        stickR = new TextureRegion(manager.get("arcade/stick/stick.png", Texture.class),7, 10);
        backgroundR = items.findRegion("background");
        instructionsR = items.findRegion("instructions");
        
        backgroundR = items.findRegion("background");
        instructionsR = items.findRegion("instructions");
        stickTopR = items.findRegion("stickTop");
        Tools.loadArray(items, pillarR, "pillar");
      
        stickhero_impactS = manager.get("arcade/stick/stickhero_impact.mp3", Sound.class);
        stickhero_stickS = manager.get("arcade/stick/stickhero_stick.mp3", Sound.class);

        assets.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
        
        loadingAssets = false;
        game.moy.setSize(0.28f);
        game.moy.setAnimation("idle0", true);
    }
  }
  
  @Override
  public void update(float delta)
  {
     // Input is copied once, so every method sees the same touch state for this frame.
     this.delta = delta;   
     isTouched = game.main.isTouched;
     justTouched = game.main.justTouched;
     x = game.main.x;
     y = game.main.y;
     
     if (loadingAssets)
         updateAssets();
     else
     {
         screenShaker.update(delta);
         transition.update(delta); 
         
         // Game logic runs only after the instructions are dismissed and outside game over;
         // otherwise the eyes just wander.
         if (!instructions && !gameOver)
         {
            if (reposition)
            {
                // Scrolls the character and every pillar left at 500 px/s until the character is
                // back at 51. This moves the landed pillar's end to 94, where the first pillar's
                // end started.
                if (moyX > Stick.MOY_START_X)
                {
                    float dif = 500*delta;
                    moyX -= dif;
                    
                    firstPlatform.startX -= dif;
                    secondPlatform.startX -= dif;
                    thirdPlatform.startX -= dif;
                    fourthPlatform.startX -= dif;

                    if (moyX <= Stick.MOY_START_X)
                    {
                        reposition = false;
                        // Corrects overshoot: if moyX ends at 45, remain is 6 and pillars two to
                        // four move back by 6; the first is skipped because it is about to be
                        // overwritten.
                        float remain = Stick.MOY_START_X - moyX;
                        moyX = Stick.MOY_START_X;
                        secondPlatform.startX += remain;
                        thirdPlatform.startX += remain;
                        fourthPlatform.startX += remain;
                        // endX was not updated during the scroll; copyValuesFrom recomputes it
                        // from the corrected startX.
                        firstPlatform.copyValuesFrom(secondPlatform);
                        secondPlatform.copyValuesFrom(thirdPlatform);
                        thirdPlatform.copyValuesFrom(fourthPlatform);
                        
                        // The new last pillar gets a fresh random gap after the third pillar's
                        // end.
                        fourthPlatform.setPosition(thirdPlatform.endX, true);
                        fourthPlatform.setSize(RANDOM);
                    }
                }
            }
             
            if (justTouched) 
            {
                // A tap starts a stick only when nothing is in motion and the tap misses the exit
                // button.
                if (!stickGrowing && !stickActive && !walking && !reposition && !exitCirc.contains(x, y))
                {
                    game.playSound(stickhero_stickS, 1);
                    stickGrowing = true;
                    stickActive = true;
                    stickAngle = 0;
                    stickHeight = 0;
                }
            }

            if (stickGrowing)
            {
                game.moy.lookAt(STICK_X, 295+stickHeight);
                stickHeight += 380*delta;
                
                // The empty branch keeps growing while the touch is held and the height is at most
                // 350. The height is added before this test, so it can pass 350 by one step, about
                // 6.3 at 60 fps.
                if (isTouched && stickHeight <= 350);
                else
                {
                    stickGrowing = false;
                    stickhero_stickS.stop();
                }
            }
            
            if (walking)
            {
                if (falling)
                {
                    game.moy.spine.setAnimation("timber_fall", false);
                    float parabolicY = 16;
                    
                    // Speed grows by 16 per second and is subtracted every frame. At 60 fps the
                    // drop from 297 to below -55 (352 pixels) takes about 51 frames.
                    accY += parabolicY*delta;
                    moyY -= accY;
                    
                    if (moyY < -55 && !gameOver) 
                    {
                        gameOver();
                    }
                }
                else
                {
                    moyX += 200*delta;
                    game.moy.moveEyes(0, 12);
                    game.moy.setAnimation("walk", true);
                    
                    if (tooShort)
                    {
                        // A short stick drops the character once it walks past x 133.
                        if (moyX > 133)
                        {
                            stickTooShort = true;
                            falling = true;
                            game.playSound(assets.timberFallS, 1);
                        }
                    }
                    
                    if (tooLong)
                    {
                        // Falls once moyX passes 86 + 19 + stickHeight + 29, that is 134 +
                        // stickHeight.
                        float RIGHT = 12+(7+stickHeight);
                        
                        if (moyX > STICK_X+RIGHT+29)
                        {
                            falling = true;
                            game.playSound(assets.timberFallS, 1);
                        }
                    }
                    
                    // On a successful crossing, the position is clamped to targetX, the scroll
                    // begins and the stick is cleared.
                    if (!tooLong && !tooShort && moyX > targetX)
                    {
                        walking = false;
                        game.moy.setAnimation("idle0", true);
                        moyX = targetX;
                        reposition = true;
                        resetStick();
                    }   
                }
            }
             
            if (stickTooShort)
            {
                // After a short drop the stick keeps swinging from -90 to hang at -180, at 450
                // degrees per second.
                stickAngle -= 450*delta;
                   
                if (stickAngle < -180)
                    stickAngle = -180;
            }

            if (stickActive && !stickGrowing)
            {
                // After release the stick falls at 250 degrees per second, reaching -90 in 0.36 s.
                stickAngle -= 250*delta;
                
                if (stickAngle < -90)
                {
                    stickAngle = -90;
                    stickActive = false;
                    
                    final float ROOT = 105;
                    // Reach is measured as 105 + stickHeight. For a second pillar spanning
                    // 200..284, heights from 95 to 179 succeed.
                    float hitLength = ROOT + stickHeight;
                    
                    tooShort = hitLength < secondPlatform.startX;
                    tooLong = hitLength > secondPlatform.endX;
                    targetX = secondPlatform.endX - 43;
                    
                    if (!tooShort && !tooLong)
                    {
                        screenShaker.rumbleScreen(1, 2);
                        game.playSound(stickhero_impactS, 1);
                        game.addCoins(5);
                        game.playSound(assets.coinS);
                        
                        for (int i=0; i<5; i++)
                            game.coinArray.add(new Coin(game, hitLength, 300));
                    }
                    
                    // The character walks in all three outcomes; tooShort and tooLong decide where
                    // it falls.
                    walking = true;
                }
            }
            
         }
         else
            game.moy.moveEyesRandomly(delta);
       
        if (justTouched && exitCirc.contains(x, y))
        {
            // While the instructions are shown, exit is handled by the close circle instead.
            if (!instructions)
                leave();    
        }
        
        // Runs after the game logic, so the tap that presses play is not also taken as a stick tap
        // this frame.
        updateInstructions();
     }
  }
  
  void updateInstructions()
  {
   		// Fades at 2 per second in either direction, so a full fade takes 0.5 s.
   		if (instructions && instrAlpha < 1)
        {
            instrAlpha += delta*2;
            
            if (instrAlpha > 1)
                instrAlpha = 1;
        }

        if (!instructions && instrAlpha > 0)
        {
            instrAlpha -= delta*2;
            
            if (instrAlpha < 0)
                instrAlpha = 0;
        } 
      
        if (justTouched && instrAlpha >= 0.95f)
        {
            if (playCirc.contains(x, y))
                instructions = false;
            else
            if (closeCirc.contains(x, y))
                leave();
        }
  }
  
    /**
     * An inner class, so it draws with the outer batch and assets and fades using the outer delta.
     */
    class Platform
    {
        /**
         * Pixel width per size index: 0 is narrow, 1 is wide.
         */
        final int[] WIDTH = {84, 164};
        
        int size, id;
        float pixelWidth;
        float startX, endX, alpha = 1;
        
        Platform(int id)
        {
            this.id = id;
            
            if (id > 1)
                this.alpha = 0.2f;
        }
        
        /**
         * The id is kept, so fading depends on the slot; endX is recomputed from the copied
         * startX.
         */
        void copyValuesFrom(Platform other)
        {
            alpha = other.alpha;
            setSize(other.size);
            setPosition(other.startX, false);
        }
        
        void draw()
        {
            // Only slots 0 and 1 fade in, at 3 per second, so a pillar at 0.2 brightens in about
            // 0.27 s after moving into slot 1.
            if (id < 2 && alpha < 1)
                alpha += 3*delta;
            
            batch.setColor(1, 1, 1, Math.min(alpha, 1));
            
            if (size == 0)
                batch.draw(pillarR[0], (int)startX, 0);
            else
            {
                batch.draw(pillarR[1], (int)startX, 0);
                // The wide pillar's second piece overlaps the first by one pixel.
                batch.draw(pillarR[3], (int)(startX+assets.w(pillarR[1])-1), 0);
            }
            
            batch.setColor(Color.WHITE);
        }
        
        void setPosition(float startX, boolean rndPosition)
        {
            // A random placement adds an 80 to 240 pixel gap after the given x.
            float rndX = rndPosition  ? MathUtils.random(80f, 240f) : 0;
            this.startX = startX + rndX;
            endX = this.startX + pixelWidth;
        }
        
        void setSize(int size)
        {
            // A random size is narrow 85% of the time.
            if (size == RANDOM)
                this.size = MathUtils.randomBoolean(0.85f) ? 0 : 1;         
            else
                this.size = size;

            pixelWidth = WIDTH[this.size];
        }
    }
  
}
