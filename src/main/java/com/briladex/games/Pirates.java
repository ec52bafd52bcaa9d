/*
 * A top-down naval arcade game set on a 2048x1024 sea, seen through an 800x480 camera that follows
 * the player's ship. load() builds a random world with reset() and queues assets. update() polls
 * the AssetManager until loading ends, then runs the game loop: instruction fading, two touch
 * joysticks (left steers, right fires), per-object updates with removal of inactive objects,
 * screen wrapping and camera follow. draw() renders the world in camera coordinates, then the UI
 * in fixed 800x480 coordinates. The inner object classes read the outer frame time, player
 * position, player hull and shared object lists directly. Clearing all debris and pirates wins; an
 * emptied hp bar or a pirate ram loses, and either ends through the transition, whose listener
 * calls reset().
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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.handlers.CamHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class Pirates extends AppHandler
{
    /**
     * Virtual view size. The camera and the UI projection both use it, while the world itself
     * spans 2048x1024.
     */
    static final int WIDTH = 800;
    static final int HEIGHT = 480;

    static final String folder = "pirates";
    /**
     * Selects the music file by number, forming the path "music/music11.mp3".
     */
    static final int MUSIC = 11;

    /**
     * Stored in every update() so the inner classes' argument-less update methods can scale their
     * motion by the frame time.
     */
    float delta;

    /* Instructions */
    boolean instructions;
    /**
     * Instruction panel opacity, from 0 to 1. It moves at 2 per second, so a full fade takes half
     * a second. The same value scales the panel and dims the exit button.
     */
    float instrAlpha;

    /* Transition effect */
    Transition transition;
    /**
     * Runs when the transition reports it is done. gameOver() starts the transition, so this is
     * how a finished round restarts with a fresh world.
     */
    TransitionListener listener = new TransitionListener()
    {
        @Override
        public void transitionDone(int type) {
            reset();
        }
    };

    /**
     * Filled by Tools.loadArray once assets finish loading. The array sizes must match their
     * indices: Debris.size 0..2, Explosion.stage 0..6, Island.type 0..2, Pirate.type 0..4 and
     * Cloud.type 0..1.
     */
    TextureRegion[] debrisR = new TextureRegion[3];        
    TextureRegion cannonR;
    TextureRegion cannonBallR;        
    TextureRegion[] explosionR = new TextureRegion[7];
    TextureRegion[] islandR = new TextureRegion[3];
    TextureRegion[] shipR = new TextureRegion[5];       
    TextureRegion[] cloudR = new TextureRegion[2];
    TextureRegion waveR;
    TextureRegion waterR;
    TextureRegion joystickBkR;
    TextureRegion shootR;
    TextureRegion moveR;
    TextureRegion hpBkR;
    TextureRegion hpSkullR;
    TextureRegion hpBarR;
    TextureRegion playerShipR;
    TextureRegion instructionsR;    

    /**
     * These circles are in the fixed 800x480 UI space, not in world space. Play and close are only
     * hit-tested while instructions are almost fully shown. The joystick circles have a 300 px
     * radius, so a touch almost anywhere in the lower left or lower right part of the screen
     * drives them.
     */
    Circle playCirc = new Circle(478, 65, 60);
    Circle closeCirc = new Circle(332, 65, 60);
    Circle exitCirc = new Circle(760, 370, 34);
    Circle leftJoystick = new Circle(100, 90, 300);
    Circle rightJoystick = new Circle(700, 90, 300);

    /* Audio */
    Sound cannonS;
    Sound explosionS;        

    /**
     * Heading in degrees, where 0 points along +x. The sprite and hull are rotated by shipAngle-90
     * because the art faces up.
     */
    float shipAngle;
    /**
     * Left knob displacement, clamped to 0..60. The ship moves 3*shipSpeed px per second, so the
     * top speed is 180 px/s.
     */
    float shipSpeed;
    /**
     * Counts down every frame. A shot is allowed only once it drops below zero, and firing sets it
     * back to 0.35 s.
     */
    float shootCD;
    float shootAngle;
    /**
     * Right knob displacement, 0..60. It is zeroed each frame and used only to draw the knob.
     */
    float shootDst;
    float waveCD;
    /**
     * Touch position copied each frame and used for button hit tests. The joystick loop declares
     * its own local x and y from raw pointer input, which shadow these fields.
     */
    float x,y;
    boolean gameOver;
    boolean victory;
    /**
     * Seconds the game loop waits after a reset before play resumes.
     */
    float gameStartT;

    Vector2 playerPos = new Vector2();
    Vector2 cannonPos = new Vector2();
    /**
     * Five-point hull in local coordinates. It spans -25..25 across and -50..55 along the ship,
     * with the bow at +55. It is rotated so that local +y follows the heading.
     */
    Polygon playerBounds = new Polygon();

    Array<CannonBall> cannonBalls = new Array<CannonBall>();
    Array<Debris> debris = new Array<Debris>();
    Array<Explosion> explosions = new Array<Explosion>();
    Array<Wave> waves = new Array<Wave>();
    Array<Island> islands = new Array<Island>();
    Array<Pirate> pirates = new Array<Pirate>();
    Array<Cloud> clouds = new Array<Cloud>();

    /**
     * The player's spawn zone at the world centre. Islands, pirates and large debris are all
     * placed outside it when a round is built.
     */
    Circle playerStartArea = new Circle(1024, 512, 130);

    boolean justTouched;
    boolean isTouched;

    ShapeRenderer debug;
    CamHandler camHandler;

    /* Hp bar */
    float visualHp;
    /**
     * playerHp drops at once by 10 per hit. visualHp chases it down at 60 per second, and the game
     * ends only when visualHp reaches zero. For example, a large rock removes 30, so the bar falls
     * from 100 to 70 over half a second.
     */
    float playerHp;

    AssetManager manager;

    /**
     * Sets up the 800x480 camera, limited to the 2048x1024 world, then the restart transition and
     * the player hull placed at the spawn point.
     */
    public Pirates(final Game game)
    {
        super(game);

        OrthographicCamera cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        camHandler = new CamHandler(cam, true);
        camHandler.setScreenLimits(0, 2048, 0, 1024);

        debug = new ShapeRenderer();

        manager = new AssetManager();

        landscape = true;

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        // The -40-10 entries evaluate to -50, the stern edge of the hull.
        playerBounds.setVertices(new float[] 
        {
            -25,-40-10,
            25,-40-10,
            25,25,
            0,55,
            -25,25
        });
        playerBounds.setPosition(1024, 512);
    }

    /**
     * Outlines the player, island and pirate hulls in translucent red using the world camera.
     * Blending is switched on around the drawing so the 0.6 alpha takes effect.
     */
    private void drawDebug()
    {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(camHandler.getCam().combined);
        debug.updateMatrices();

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);	
        debug.begin(ShapeRenderer.ShapeType.Line);

        if(playerBounds.getVertices().length > 0)
            debug.polygon(playerBounds.getTransformedVertices());

        for(Island island : islands)
            if(island.bounds.getVertices().length > 0)
                debug.polygon(island.bounds.getTransformedVertices());

        for(Pirate p : pirates)
            if(p.bounds.getVertices().length > 0)
                debug.polygon(p.bounds.getTransformedVertices());

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * The transition is drawn every frame on top of the UI. The result text appears only after
     * gameOver is set, and victory picks which text is shown.
     */
    private void drawGameOver()
    {
        transition.draw();
        if(gameOver)
        {
            b.begin();
            a.font.setColor(1,1,1,1);
            a.font.getData().setScale(1f);
            a.font.draw(b, victory ? "Victory!" : "Game\nOver", 0, 280, WIDTH, Align.center, true);
            b.end();
        }
    }

    /**
     * Setting the flag makes update() return early from now on. The world is rebuilt only when the
     * transition listener fires.
     */
    private void gameOver()
    {
        gameOver = true;
        transition.start(0);
    }

    /**
     * Tests two points against every island polygon: the point one step ahead and the point 35
     * steps ahead. The step is the displacement passed in. For the player at full speed and delta
     * 1/60, the step is 3*60/60 = 3 px, so it probes 3 px and 105 px ahead. Pirates pass a step 50
     * times their frame movement, so their look-ahead reaches much further.
     */
    private boolean islandCollision(float x, float y, float dx, float dy)
    {
        float x2 = (x+dx), y2 = (y+dy);
        float x3 = (x+dx*35), y3 = (y+dy*35); /* Look ahead */
        for(Island island : islands)
            if(island.bounds.contains(x2, y2) || island.bounds.contains(x3, y3))
                return true;
        return false;
    }

    /**
     * Setting loadingAssets routes update() to updateAssets() until everything in the queue has
     * loaded.
     */
    private void loadAssets()
    {
        loadingAssets = true;

        Tools.setupLoadingScreen(g.moy);

        manager.load("music/music"+MUSIC+".mp3", Music.class);
        manager.load("arcade/"+folder+"/items.atlas", TextureAtlas.class);
        manager.load("arcade/"+folder+"/water.png", Texture.class);
        manager.load("arcade/"+folder+"/cannon.mp3", Sound.class);
        manager.load("arcade/"+folder+"/explosion.mp3", Sound.class);
    }

    /**
     * Tests a transformed polygon against a circle, so position and rotation count. Each edge,
     * including the closing edge from the last vertex back to the first, is tested with
     * Intersector.intersectSegmentCircle, which takes the squared radius. If no edge touches, the
     * circle can still lie wholly inside the polygon, which the final centre test catches.
     */
    public static boolean overlaps(Polygon polygon, Circle circle) 
    {
        float[] vertices = polygon.getTransformedVertices();
        Vector2 center = new Vector2(circle.x, circle.y);
        float squareRadius = circle.radius*circle.radius;

        for (int i = 0; i < vertices.length; i+=2)
        {                
            // For i == 0 the edge starts at the last vertex pair, which closes the outline.
            if (i == 0)
            {
                if (Intersector.intersectSegmentCircle(new Vector2(vertices[vertices.length-2], vertices[vertices.length-1]), new Vector2(vertices[i], vertices[i+1]), center, squareRadius))
                    return true;
            } 
            else
            {
                if (Intersector.intersectSegmentCircle(new Vector2(vertices[i-2], vertices[i-1]), new Vector2(vertices[i], vertices[i+1]), center, squareRadius))
                    return true;
            }
        }

        return polygon.contains(circle.x, circle.y);
    }

    /**
     * manager.update() returns true only once every queued asset has loaded. Until then only the
     * progress is reported, and the regions stay null.
     */
    private void updateAssets()
    {            
        loadingProgress = manager.getProgress();
        if(manager.update())
        {
            a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));

            TextureAtlas ta = manager.get("arcade/"+folder+"/items.atlas", TextureAtlas.class);

            cannonS = manager.get("arcade/"+folder+"/cannon.mp3", Sound.class);
            explosionS = manager.get("arcade/"+folder+"/explosion.mp3", Sound.class);

            /* General items regions */
            hpBarR = ta.findRegion("hpBar");
            instructionsR = ta.findRegion("instructions");
            cannonR = ta.findRegion("cannon");
            cannonBallR = ta.findRegion("cannonBall");
            joystickBkR = ta.findRegion("joystickBk");
            moveR = ta.findRegion("move");
            shootR = ta.findRegion("shoot");
            waveR = ta.findRegion("wave");
            playerShipR = ta.findRegion("playerShip");
            hpBkR = ta.findRegion("hpBk");
            hpSkullR = ta.findRegion("hpSkull");

            /* Arrays regions*/
            Tools.loadArray(ta, debrisR, "debris");
            Tools.loadArray(ta, explosionR, "explosion");
            Tools.loadArray(ta, islandR, "island");
            Tools.loadArray(ta, shipR, "ship");
            Tools.loadArray(ta, cloudR, "cloud");

            /* Water is loaded as a separate texture */
            waterR = new TextureRegion(manager.get("arcade/"+folder+"/water.png", Texture.class), 1024, 512);

            loadingAssets = false;
        }
    }        

    /**
     * Places the cannon 40 px ahead of the ship's centre along its heading.
     */
    private void updateCannonPosition()
    {
        cannonPos.set(playerPos.x+MathUtils.cosDeg(shipAngle)*40, playerPos.y+MathUtils.sinDeg(shipAngle)*40);
    }

    @Override
    public void dispose() 
    {
        // Unloads everything the manager loaded, including the music, atlas, water texture and
        // sounds.
        manager.clear();
    }

    /**
     * Draw order sets layering. The opaque water comes first, then wakes, islands, debris, pirates
     * and the player. Cannon balls, cannons, coins, explosions and clouds follow, so clouds end up
     * on top of everything.
     */
    @Override
    public void draw() 
    {        
        /* Water and scene objects */
        b.setProjectionMatrix(camHandler.getCam().combined);
        b.begin();

        /* Water is drawn without blending */
        b.disableBlending();
        b.draw(waterR, 0, 0);
        b.draw(waterR, 1024, 0);
        b.draw(waterR, 0, 512);
        b.draw(waterR, 1024, 512);
        b.enableBlending();

        for(Wave wave : waves)
            wave.draw();

        for(Island island : islands)
            island.draw();

        for(Debris d : debris)
            d.draw();

        for(Pirate p : pirates)
            p.draw();

        m.drawTexture(playerShipR, playerPos.x, playerPos.y, false, false, 1, shipAngle-90);

        for(CannonBall cb : cannonBalls)
            cb.draw();

        /* Player Cannon */
        b.draw(cannonR, cannonPos.x-a.w(cannonR)/2, cannonPos.y-3, a.w(cannonR)/2, 3, a.w(cannonR), a.h(cannonR), 1, 1, shootAngle-90);
        for(Pirate p : pirates)
            p.drawCannon();

        /* Coins */
        g.renderFlyingCoins(); 

        for(Explosion e : explosions)
            e.draw();

        for(Cloud c : clouds)
            c.draw();

        b.end();

        /* UI */

        /* Top hp bar */
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        b.begin();
        drawDefaultUI();

        // Restored every frame so the hit tests in update() always use the screen positions drawn
        // here.
        rightJoystick.setPosition(700,90);
        leftJoystick.setPosition(100,90);        

        b.draw(hpBkR, 400-a.w(hpBkR)/2, 420);
        // Width and source width are both scaled by visualHp/100, so the bar is cropped rather
        // than squashed. At visualHp 50, the left half of the texture is drawn at half width.
        b.draw(hpBarR.getTexture(), 400-a.w(hpBarR)/2, 420+12, 0, 0, (int)(a.w(hpBarR)*(visualHp/100)), a.h(hpBarR), 1, 1, 0,
                hpBarR.getRegionX(), hpBarR.getRegionY(), (int)(hpBarR.getRegionWidth()*(visualHp/100)), hpBarR.getRegionHeight(), false, false);
        m.drawTexture(hpSkullR, 400-108, 420+18, 0.8f, 0);

        m.drawTexture(joystickBkR, leftJoystick.x, leftJoystick.y);
        m.drawTexture(joystickBkR, rightJoystick.x, rightJoystick.y);

        // Each knob is drawn offset from its base by the current angle and displacement, up to 60
        // px.
        m.drawTexture(moveR, leftJoystick.x+MathUtils.cosDeg(shipAngle)*shipSpeed, leftJoystick.y+MathUtils.sinDeg(shipAngle)*shipSpeed);
        m.drawTexture(shootR, rightJoystick.x+MathUtils.cosDeg(shootAngle)*shootDst, rightJoystick.y+MathUtils.sinDeg(shootAngle)*shootDst);

        drawInstructions();
        b.end();

        drawGameOver();
    }

    /**
     * The exit button fades out as the instructions fade in. Its y is set here each frame so that
     * its hit test matches where it is drawn.
     */
    void drawDefaultUI()
    {
        /* Exit button */
        float alpha = 1 - instrAlpha;
        b.setColor(1,1,1,alpha);
        exitCirc.y = HEIGHT-38;
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1, 0);
        b.setColor(1,1,1,1);

        /* Coins */
        g.drawCoins(-2, -58);
    }

    void drawInstructions()
    {
        if(instrAlpha != 0)
        {
            b.setColor(1,1,1,instrAlpha);
            // The origin at half the region size means the instrAlpha scale grows and shrinks the
            // panel around its centre.
            b.draw(instructionsR, WIDTH/2f+5-a.w(instructionsR)/2, 25, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
            b.setColor(1,1,1,1);
        }
    }

    /**
     * Adds the coins and plays the coin sound once, then launches one flying coin per unit from
     * the given world point.
     */
    public void earnedCoins(int amount, float x, float y)
    {
        g.addCoins(amount);

        g.playSound(a.coinS);
        for(int i = 0; i < amount; i++) 
            g.coinArray.add(new Coin(g,x,y,0.8f,true));        
    }

    /**
     * Checks this island's 220 px restricted circle against every other island's circle. The
     * island under test is skipped, so two island centres must end up more than 440 px apart.
     */
    boolean islandOverlap(Island island)
    {
        for(int i = islands.size-1; i >= 0; i--)
        {
            Island island2 = islands.get(i);
            if(island2 != island && Intersector.overlaps(island2.restrictedArea, island.restrictedArea))
                return true;
        }
        return false;
    }

    @Override
    public void leave() 
    {    
        // Starts the app-level transition with type 1 to leave the game.
        g.appTransition.start(1);
    }

    /**
     * Shows the instructions at full opacity straight away and builds the world before the asset
     * loading begins.
     */
    @Override
    public void load() 
    {
        g.app = this;
        communicator.showBanners(false);

        g.m.setOrientation(false);        

        instrAlpha = 1;
        instructions = true;

        reset();
        loadAssets();
    }

    /**
     * Each hit costs 10 hp. A cannon ball counts as one hit, and a rock counts as its size + 1,
     * from 10 up to 30.
     */
    public void playerHit(int hits)
    {        
        playerHp -= 10*hits;
    }

    /**
     * Rebuilds a round. Every list is cleared, the player and camera return to the world centre,
     * hp is restored to full, and new objects are spawned. MathUtils.random(int, int) includes
     * both ends, giving 1–2 islands, 3–6 pirates, 7–11 large rocks and 4–9 clouds.
     */
    void reset()
    {
        gameOver = false;
        victory = false;
        gameStartT = 0.5f;
        playerPos.x = 1024;
        playerPos.y = 512;
        camHandler.setValues(playerPos.x, playerPos.y, 1);
        camHandler.update();

        debris.clear();
        clouds.clear();
        explosions.clear();
        waves.clear();
        pirates.clear();
        cannonBalls.clear();
        islands.clear();

        // Keeps the cannon on the ship before the first game-loop frame moves it.
        updateCannonPosition();

        visualHp = 100;
        playerHp = 100;        

        /* Setup random objects */
        int count = MathUtils.random(1, 2);
        for(int i = 0; i < count; i++) 
            islands.add(new Island());

        // Order matters: pirates and large debris check the islands when placed, so islands must
        // be created first.
        count = MathUtils.random(3, 6);
        for(int i = 0; i < count; i++) 
            pirates.add(new Pirate());

        count = MathUtils.random(7, 11);
        for(int i = 0; i < count; i++) 
            debris.add(new Debris(MathUtils.random(0f,2048f), MathUtils.random(0f,1024f), 2));

        count = MathUtils.random(4, 9);
        for(int i = 0; i < count; i++) 
            clouds.add(new Cloud());
    }

    /**
     * While loading, only the asset polling runs. After that, each frame runs in order:
     * instruction fading, the transition, the exit button, early returns for game over,
     * instructions and the start pause, hp and victory checks, joystick input, object updates,
     * hull sync, wrapping and the camera.
     */
    @Override
    public void update(float delta) 
    {
        this.delta = delta;

        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;

        if(loadingAssets)
        {   
            updateAssets();
        }
        else /* General game loop */
        {
            updateInstructions();
            transition.update(delta);

            // The exit button is ignored while the instructions are up; those have their own close
            // button.
            if(justTouched && exitCirc.contains(x,y) && !instructions)
            {
                leave();
            }

            if(gameOver || instructions)
                return;

            // Holds the world still for gameStartT seconds after a reset.
            if(gameStartT > 0)
            {
                gameStartT-=delta;
                return;
            }

            /* Hp Bar */
            if(visualHp > playerHp)
            {
                visualHp -= 60*delta;
                if(visualHp <= 0)
                {
                    visualHp = 0;
                    gameOver();
                }
            }

            /* Victory check */
            if(debris.size == 0 && pirates.size == 0)
            {
                victory = true;
                gameOver();
            }

            shootCD -= delta;

            shootDst = 0;
            boolean isTouching = false;
            // Checks up to five pointers. Raw coordinates are scaled by Tools.Sx and Tools.Sy, and
            // y is flipped to a bottom-left origin so they match the UI circles.
            for(int i = 0; i < 5; i++)
            {
                float x = Gdx.input.getX(i)/Tools.Sx;
                float y = (Gdx.graphics.getHeight()-Gdx.input.getY(i))/Tools.Sy;

                if(Gdx.input.isTouched(i))
                {
                    if(leftJoystick.contains(x, y))
                    {
                        // Finger distance from the stick centre, clamped to 60, sets speed. For
                        // example, a finger 40 px to the right with delta 0.016 moves the ship
                        // 3*40*0.016 ≈ 1.9 px along +x.
                        shipSpeed = MathUtils.clamp(Vector2.dst(leftJoystick.x, leftJoystick.y, x, y), 0, 60);
                        shipAngle = Tools.getAngle(leftJoystick.x, leftJoystick.y, x, y);
                        isTouching = true;

                        /* Island collision */
                        if(!islandCollision(playerPos.x, playerPos.y, 3*(MathUtils.cosDeg(shipAngle)*shipSpeed*delta), 3*(MathUtils.sinDeg(shipAngle)*shipSpeed*delta)))
                        {
                            playerPos.x += 3*(MathUtils.cosDeg(shipAngle)*shipSpeed*delta);
                            playerPos.y += 3*(MathUtils.sinDeg(shipAngle)*shipSpeed*delta);
                        }
                        else
                        {
                            // A blocked move zeroes the speed, so no wake is spawned and a shot
                            // fired this frame inherits no ship motion.
                            shipSpeed = 0;
                        }
                    }
                    if(rightJoystick.contains(x, y))
                    {
                        shootDst = MathUtils.clamp(Vector2.dst(rightJoystick.x, rightJoystick.y, x, y), 0, 60);
                        shootAngle = Tools.getAngle(rightJoystick.x, rightJoystick.y, x, y);

                        if(shootCD < 0)
                        {
                            shootCD = 0.35f;
                            // This is the ship's displacement for this frame, already multiplied
                            // by delta. CannonBall adds it unscaled on every update.
                            float shipVelX = delta*(3*(MathUtils.cosDeg(shipAngle)*shipSpeed));
                            float shipVelY = delta*(3*(MathUtils.sinDeg(shipAngle)*shipSpeed));
                            // The ball starts 6 px beyond the cannon, along the aim direction.
                            cannonBalls.add(new CannonBall(cannonPos.x+MathUtils.cosDeg(shootAngle)*6, cannonPos.y+MathUtils.sinDeg(shootAngle)*6, shootAngle, true, shipVelX, shipVelY));
                        }
                    }                    
                }
            }
            // Only the left stick sets isTouching, so the ship stops whenever no finger is inside
            // the left circle.
            if(!isTouching)
                shipSpeed = 0;

            /* Cool waves effect */
            waveCD -= delta;
            if(waveCD < 0 && shipSpeed > 0)
            {                
                waveCD = 0.3f;
                // The wake spawns 35 px behind the ship and drifts forward along the heading at
                // 1.5 times shipSpeed.
                waves.add(new Wave(playerPos.x + MathUtils.cosDeg(shipAngle-180)*35, playerPos.y + MathUtils.sinDeg(shipAngle-180)*35, shipAngle, shipSpeed * 1.5f, 1f, 1f));
            }

            // Iterating in reverse lets removeIndex run safely. Split pieces are appended past i,
            // so they first update on the next frame.
            for(int i = debris.size-1; i >= 0; i--)
            {
                Debris d = debris.get(i);
                d.update();
                if(!d.active)
                {
                    /* Split on 2 smaller rocks */
                    if(d.size > 0 && d.split)
                        for(int j = 0; j < 2; j++)
                            debris.add(new Debris(d.bounds.x, d.bounds.y, d.size-1));
                    debris.removeIndex(i);
                }
            }

            for(Cloud c : clouds) c.update();

            for(int i = pirates.size-1; i >= 0; i--)
            {
                Pirate p = pirates.get(i);
                p.update();
                if(!p.active)
                    pirates.removeIndex(i);
            }

            for(int i = cannonBalls.size-1; i >= 0; i--)
            {
                CannonBall cb = cannonBalls.get(i);
                cb.update();
                if(!cb.active)
                    cannonBalls.removeIndex(i);
            }

            for(int i = waves.size-1; i >= 0; i--)
            {
                Wave wave = waves.get(i);
                wave.update();
                if(!wave.active)
                    waves.removeIndex(i);
            }
            for(Island island : islands) island.update();

            /* Explosion */
            for(int i = explosions.size-1; i >= 0; i--)
            {
                Explosion e = explosions.get(i);
                e.update();
                // Explosion.update advances stage before this check, so the removal happens before
                // frame 6 is drawn.
                if(e.stage >= 6)
                    explosions.removeIndex(i);
            }

            // The hull follows the ship only here, after the objects have updated. This frame's
            // collisions therefore used the previous position.
            playerBounds.setPosition(playerPos.x, playerPos.y);
            playerBounds.setRotation(shipAngle-90);

            updateCannonPosition();

            /* Outside screen bounds */
            if(playerPos.y < -60)
                playerPos.y = 1024f+60;
            else if(playerPos.y > 1024f+60)
                playerPos.y = -60;

            if(playerPos.x > 2048f+60)
                playerPos.x = -60;
            else if(playerPos.x < -60)
                playerPos.x = 2048f+60;

            camHandler.setTarget(playerPos.x, playerPos.y, 1f);
            camHandler.update();
        }        
    }

    /**
     * Moves instrAlpha toward 1 while instructions are on and toward 0 otherwise, clamped at both
     * ends. Play and close respond only at 0.95 opacity or more, so taps during a fade are
     * ignored.
     */
    void updateInstructions()
    {
        if(instructions && instrAlpha < 1)
        {
            instrAlpha += delta*2;
            if(instrAlpha > 1)
                instrAlpha = 1;
        }
        if(!instructions && instrAlpha > 0)
        {
            instrAlpha -= delta*2;
            if(instrAlpha < 0)
                instrAlpha = 0;
        }

        if(justTouched && instrAlpha >= 0.95f)
        {
            if(playCirc.contains(x, y))
                instructions = false;
            else if(closeCirc.contains(x, y))
                leave();
        }
    }

    /* Objects */
    class Cloud
    {
        /**
         * MathUtils.random(1) returns 0 or 1, which selects one of the two cloud regions.
         */
        int type = MathUtils.random(1);
        float size = MathUtils.random(0.6f, 1f);
        float posX = MathUtils.random(-100, 2148);
        float posY = MathUtils.random(50, 974);
        float speed = MathUtils.random(0.5f, 1f);

        void draw()
        {
            m.drawTexture(cloudR[type], posX, posY, false, false, size, 0);
        }
        /**
         * Drifts right at 10–20 px/s. After leaving past x 2148, the cloud re-enters at -100 with
         * a new height.
         */
        void update()
        {
            posX += 20*(delta*speed);
            if(posX > 2148)
            {
                posX = -100;
                posY = MathUtils.random(50, 974);
            }
        }
    }

    /**
     * A wake sprite that drifts, grows and fades. The starting alpha sets its lifetime: 1 lasts 2
     * s, and the 0.5 used by debris lasts 1 s.
     */
    class Wave
    {
        float posX;
        float posY;
        float velX;
        float velY;
        float angle;
        float alpha;
        float size;
        boolean active = true;

        Wave(float x, float y, float angle, float speed, float size, float alpha)
        {
            this.angle = angle;
            this.alpha = alpha;
            this.size = size;

            posX = x;
            posY = y;

            // speed is in px per second. A negative value sends the wave opposite to angle.
            velX = MathUtils.cosDeg(angle)*speed;
            velY = MathUtils.sinDeg(angle)*speed;            
        }

        void draw()
        {
            b.setColor(1,1,1,MathUtils.clamp(alpha, 0, 1));
            m.drawTexture(waveR, posX, posY, false, false, size, angle-90);
            b.setColor(Color.WHITE);
        }

        void update()
        {
            posX += velX*delta;
            posY += velY*delta;
            size += 1.5f*delta;
            alpha -= 0.5f*delta;
            if(alpha <= 0)
                active = false;
        }
    }

    /**
     * An enemy ship. Type 2 hunts the player by circling a point near them and firing. Every other
     * type wanders on random headings and wraps around the world edges. Any pirate whose hull
     * touches the player ends the game.
     */
    class Pirate
    {
        float size = 1;
        float speed;
        float origSpeed;
        /**
         * Wake cooldown, used the same way as the player's.
         */
        float waveCD;
        /**
         * Angle of the pirate's orbit point around the player. It changes at 10°/s, in the
         * direction opposite to the turn side.
         */
        float attackAngle;
        float attackDistance;
        float changeAngleCD;
        float cannonCD;
        float cannonAngle;
        /**
         * Seconds left of island-avoidance turning. While it is positive, the short-way turn rule
         * and type 2 homing are both suspended.
         */
        float collisionT;
        float alpha = 1;
        float shipAngle;
        float newAngle;

        boolean active = true;
        boolean turnRight;
        boolean sinking;

        Vector2 pos = new Vector2();
        Vector2 cannonPos = new Vector2();
        Vector2 attackPos = new Vector2();

        Polygon bounds = new Polygon();

        int type;       
        int hp;

        Pirate()
        {
            turnRight = MathUtils.randomBoolean();

            type = MathUtils.random(4);
            // Cannon hits needed to sink the ship, from 5 to 8.
            hp = MathUtils.random(5, 8);
            shipAngle = newAngle = MathUtils.random(360);
            speed = origSpeed = MathUtils.random(50f, 120f);
            changeAngleCD = MathUtils.random(5f, 10f);

            bounds.setVertices(new float[] 
            {
                -25,-40-10,
                25,-40-10,
                25,25,
                0,55,
                -25,25
            });

            attackDistance = MathUtils.random(220f, 240f);
            pos.set(MathUtils.random(0, 2048), MathUtils.random(0, 1024));

            bounds.setPosition(pos.x, pos.y);

            // Random positions are rerolled until possibleSpawn() accepts the hull.
            while(!possibleSpawn())
            {
                pos.set(MathUtils.random(0, 2048), MathUtils.random(0, 1024));
                bounds.setPosition(pos.x, pos.y);
            }
        }

        void draw()
        {
            b.setColor(1,1,1,MathUtils.clamp(alpha, 0, 1));
            m.drawTexture(shipR[type], pos.x, pos.y, false, false, size, shipAngle-90);
            b.setColor(Color.WHITE);
        }

        void drawCannon()
        {
            if(type == 2)
            {
                b.setColor(1,1,1,MathUtils.clamp(alpha, 0, 1));
                b.draw(cannonR, cannonPos.x-a.w(cannonR)/2, cannonPos.y-3, a.w(cannonR)/2, 3, a.w(cannonR), a.h(cannonR), size, size, cannonAngle-90);
                b.setColor(Color.WHITE);
            }
        }

        /**
         * Rejects a spawn whose hull overlaps an island polygon or touches the player's start
         * zone.
         */
        boolean possibleSpawn()
        {
            for(Island i : islands)
                if(Intersector.overlapConvexPolygons(i.bounds, bounds))
                    return false;
            return !Pirates.overlaps(bounds, playerStartArea);
        }

        /**
         * When hp reaches zero the ship starts sinking and awards 5 coins. Cannon balls skip
         * sinking ships, so this reward is given only once.
         */
        public void takeDmg()
        {
            hp--;
            if(hp <= 0)
            {
                sinking = true;
                earnedCoins(5, pos.x, pos.y);
            }
        }

        /**
         * A sinking ship shrinks by 0.5 and fades by 1 per second, so it is removed after 1 s at
         * half size. Otherwise it sets its hull, moves, steers and attacks.
         */
        void update()
        {
            if(sinking)
            {
                size -= 0.5f*delta;
                alpha -= delta;
                if(alpha <= 0)
                    active = false;
            }
            else
            {
                // The hull is placed before moving, so collision checks use the pre-move position.
                bounds.setPosition(pos.x, pos.y);
                bounds.setRotation(shipAngle-90);

                pos.x += MathUtils.cosDeg(shipAngle)*speed*delta;
                pos.y += MathUtils.sinDeg(shipAngle)*speed*delta;            

                collisionT -= delta;
                /* Island collision */
                if(islandCollision(pos.x, pos.y, MathUtils.cosDeg(shipAngle)*speed*50*delta, MathUtils.sinDeg(shipAngle)*speed*50*delta))
                {
                    collisionT = 1;
                    newAngle += turnRight ? 10 : -10;
                }

                attackAngle += (turnRight?-1:1)*10*delta;

                // The orbit point lies 220–240 px from the player at attackAngle, so a hunting
                // ship circles the player instead of meeting them head on.
                attackPos.set(playerPos.x + MathUtils.cosDeg(attackAngle)*attackDistance, playerPos.y + MathUtils.sinDeg(attackAngle)*attackDistance);

                /* Waves */
                waveCD -= delta;
                if(waveCD < 0 && speed > 0)
                {                
                    waveCD = 0.3f;
                    waves.add(new Wave(pos.x + MathUtils.cosDeg(shipAngle-180)*35, pos.y + MathUtils.sinDeg(shipAngle-180)*35, shipAngle, 0.5f*speed, 1, 1));
                }

                float dst = Vector2.dst(pos.x, pos.y, attackPos.x, attackPos.y);
                if(type == 2)
                {
                    if(dst > 1)
                    {
                        if(collisionT <= 0)
                            newAngle = Tools.getAngle(pos.x, pos.y, attackPos.x, attackPos.y);
                        // Slows to a stop inside 20 px of the orbit point. For example, 10 px away
                        // gives half of origSpeed.
                        speed = origSpeed*MathUtils.clamp(dst/20f, 0, 1);
                    }
                    else
                    {
                        speed = 0;
                    }
                }
                else
                {
                    changeAngleCD -= delta;
                    if(changeAngleCD < 0)
                    {
                        changeAngleCD = MathUtils.random(10f, 20f);
                        newAngle = MathUtils.random(360);
                    }
                }

                // Turns toward newAngle the short way round, with the difference wrapped into
                // -180..180, except while avoiding an island, where the turn keeps its side. The base
                // rate is 30 deg/s, doubled for type 2 and quadrupled for 1 s after an island hit.
                // A type 2 ship avoiding an island turns at 240 deg/s.
                if(collisionT <= 0)
                {
                    // Java's % keeps the sign of its left operand, so the two checks below fold
                    // the result into -180..180. For example, a shipAngle of 350 and a newAngle of
                    // 10 give -340, which becomes 20, so newAngle becomes 370 and the ship turns
                    // upward through 360.
                    float angleDiff = (newAngle - shipAngle) % 360;
                    if(angleDiff > 180)
                        angleDiff -= 360;
                    else if(angleDiff < -180)
                        angleDiff += 360;
                    newAngle = shipAngle + angleDiff;
                }
                if(shipAngle > newAngle)
                {
                    shipAngle -= 30*delta*(collisionT > 0 ? 4 : 1)*(type == 2 ? 2 : 1);
                    if(shipAngle < newAngle)
                        shipAngle = newAngle;
                }
                else if(shipAngle < newAngle)
                {
                    shipAngle += 30*delta*(collisionT > 0 ? 4 : 1)*(type == 2 ? 2 : 1);
                    if(shipAngle > newAngle)
                        shipAngle = newAngle;
                }

                // A ram ends the round at once, whatever hp is left.
                if(Intersector.overlapConvexPolygons(playerBounds, bounds))
                {
                    /* Ram attack! */
                    gameOver();
                }

                /* Cannon */
                if(type == 2)
                {
                    // Type 2 keeps its cannon 40 px ahead along its heading and aimed at the
                    // player. It fires every 2.2 s, and its first shot comes on the first active
                    // frame, because cannonCD starts at 0.
                    cannonPos.set(pos.x + 40*MathUtils.cosDeg(shipAngle), pos.y + 40*MathUtils.sinDeg(shipAngle));
                    cannonAngle = Tools.getAngle(cannonPos.x, cannonPos.y, playerPos.x, playerPos.y);
                    cannonCD -= delta;
                    if(cannonCD < 0)
                    {
                        cannonCD = 2.2f;
                        cannonBalls.add(new CannonBall(cannonPos.x+MathUtils.cosDeg(cannonAngle)*6, cannonPos.y+MathUtils.sinDeg(cannonAngle)*6 , cannonAngle, false, 0, 0));
                    }
                }
                else
                {
                    /* Outside screen bounds */
                    if(pos.y < -65)
                        pos.y = 1024f+65;
                    else if(pos.y > 1024f+65)
                        pos.y = -65;

                    if(pos.x > 2048f+65)
                        pos.x = -65;
                    else if(pos.x < -65)
                        pos.x = 2048f+65;
                }
            }
        }
    }

    /**
     * A cannon ball with a 10 px circle hitbox. Player balls damage debris and pirates; pirate
     * balls damage only the player.
     */
    class CannonBall
    {
        float velX;
        float velY;
        float speed;
        float shipVelX;
        float shipVelY;
        boolean player;
        boolean active = true;
        Circle bounds = new Circle();

        CannonBall(float x, float y, float angle, boolean player, float shipVelX, float shipVelY)
        {
            this.player = player;
            this.shipVelX = shipVelX;
            this.shipVelY = shipVelY;

            velX = MathUtils.cosDeg(angle);
            velY = MathUtils.sinDeg(angle);

            // && binds tighter than ||, so the sound plays for any player shot, or for a pirate
            // shot that spawns inside the 800x480 view around the camera.
            if(player || (x > camHandler.getCam().position.x-400 && x < camHandler.getCam().position.x+400) &&
                (y > camHandler.getCam().position.y-240 && y < camHandler.getCam().position.y+240))
                g.playSound(cannonS, 0.7f);
            bounds.set(x,y,10);
            // Player balls fly at 300 px/s and pirate balls at 200 px/s.
            speed = player ? 300 : 200;
        }

        /**
         * Marks the ball for removal and leaves an explosion where it hit.
         */
        private void explode()
        {
            active = false;
            explosions.add(new Explosion(bounds.x, bounds.y));
        }

        void draw()
        {
            m.drawTexture(cannonBallR, bounds.x, bounds.y);
        }

        void update()
        {
            // The launching ship's per-frame displacement is added unscaled every update, so the
            // ball keeps the ship's motion at the moment it fired.
            bounds.x += velX*speed*delta+shipVelX;
            bounds.y += velY*speed*delta+shipVelY;

            // The ball is dropped once it moves more than 410 px horizontally or 250 px vertically
            // from the camera centre.
            if(bounds.x < camHandler.getCam().position.x-405-5 || bounds.x > camHandler.getCam().position.x+405+5 ||
                bounds.y < camHandler.getCam().position.y-245-5 || bounds.y > camHandler.getCam().position.y+245+5)
                active = false;

            for(Debris d : debris)
            {
                // Checking active stops one ball from hitting more than one target. The hit rock
                // is split and removed later by the outer debris loop.
                if(player && active && d.active && Intersector.overlaps(bounds, d.bounds))
                {
                    d.split = true;
                    d.active = false;
                    earnedCoins(1, bounds.x, bounds.y);
                    explode();
                }
            }

            for(Pirate p : pirates)
            {
                if(player && active && p.active && !p.sinking && Pirates.overlaps(p.bounds, bounds))
                {
                    p.takeDmg();
                    earnedCoins(1, bounds.x, bounds.y);
                    explode();
                }
            }

            // Pirate balls test the player hull, which lags one frame behind the ship's movement.
            if(!player && Pirates.overlaps(playerBounds, bounds))
            {
                playerHit(1);
                explode();
            }
        }
    }

    /**
     * An explosion animation that steps to its next frame about every 0.07 s and plays its sound
     * once, when created.
     */
    class Explosion
    {
        int stage;
        float timer;
        float posX;
        float posY;

        Explosion(float posX, float posY)
        {
            this.posX = posX;
            this.posY = posY;

            g.playSound(explosionS, 1f);
        }

        void draw()
        {
            m.drawTexture(explosionR[stage], posX, posY);
        }

        void update()
        {
            timer += delta;

            if(timer > 0.07f)
            {
                timer = 0;
                stage++;
                // The outer update loop removes the explosion as soon as stage reaches 6.
                if(stage > 6)
                    stage = 6;
            }
        }
    }

    /**
     * An island with a polygon for collisions and a larger 220 px circle used only for spacing at
     * spawn.
     */
    class Island
    {
        Polygon bounds;
        Circle restrictedArea; 
        Vector2 pos;
        int type;

        Island()
        {
            bounds = new Polygon();
            restrictedArea = new Circle();

            pos = new Vector2();
            type = MathUtils.random(2); /* There are 3 different types */

            if(type == 0)
            {
                bounds.setVertices(new float[] 
                {
                    -80,-130,
                    0,-105,
                    110,-140,
                    150,-50,
                    150,-10,
                    100,40,
                    50,130,
                    -10,140,
                    -100,80,
                    -150,20,
                    -120,-80
                });
            }
            else if(type == 1)
            {
                bounds.setVertices(new float[] 
                {
                    -130,-120,
                    0,-110,
                    50,-115,
                    150,-50,
                    160,10,
                    100,45,
                    50,80,
                    -10,120,
                    -60,110,
                    -160,40,
                    -160,-80,
                });
            }
            else if(type == 2)
            {
                bounds.setVertices(new float[] 
                {
                    20,-65, 
                    60,-75, 
                    95,60, 
                    50,85, 
                    -85,30, 
                    -85,10
                });
            }           

            // The centre stays at least 300 px from every world edge.
            pos.set(MathUtils.random(300f, 2048f-300), MathUtils.random(300f, 1024f-300));
            restrictedArea.set(pos.x, pos.y, 220);

            // Rerolls the centre until the restricted circle is clear of the player's start zone
            // and of every earlier island's circle. The island is not in the list yet during this
            // check.
            while(Intersector.overlaps(playerStartArea, restrictedArea) || islandOverlap(this))
            {
                pos.set(MathUtils.random(300f, 2048f-300), MathUtils.random(300f, 1024f-300));
                restrictedArea.setPosition(pos.x, pos.y);
            }
        }

        void draw()
        {
            m.drawTexture(islandR[type], pos.x, pos.y);
        }

        void update()
        {
            // The collision polygon takes its position from pos here, once per game-loop frame.
            bounds.setPosition(pos.x, pos.y);
        }
    }

    /**
     * A drifting rock that bounces off islands, wraps around the world edges and damages the
     * player on contact. Size 0..2 selects its radius, sprite and damage.
     */
    class Debris
    {        
        boolean active = true;
        boolean split;

        float velX;
        float velY;
        float rotationSpd;
        float rotation;
        float waveCD;
        float speed;
        float islandCollisionCD;

        Circle bounds;

        int size;
        /**
         * Collision radius by size: small 15, medium 20, large 32.
         */
        float[] RAD = {15,20,32};

        float angle;

        Debris(float x, float y, int size)
        {
            bounds = new Circle();

            this.size = size;
            bounds.set(x,y,RAD[size]);

            // Only new large rocks are moved clear of the start zone and the island circles. Split
            // pieces appear where their parent broke.
            if(size == 2)
            {
                while(restrictedOverlap())
                    bounds.setPosition(MathUtils.random(0f, 2048f), MathUtils.random(0f, 1024f));
            }
            rotation = MathUtils.random(360);
            rotationSpd = MathUtils.random(-1f,1f);

            angle = MathUtils.random(360);
            velX = MathUtils.cosDeg(angle);
            velY = MathUtils.sinDeg(angle);
            // Smaller rocks are faster: large moves at 10–30 px/s, medium at 20–40 and small at
            // 30–50.
            speed = MathUtils.random((2-size)*10+10, (2-size)*10+30);
        }

        void draw()
        {
            m.drawTexture(debrisR[size], bounds.x, bounds.y, false, false, 1, rotation);            
        }

        /**
         * Tests the circle against each island polygon with the edge-and-centre test above.
         */
        boolean islandOverlap()
        {
            for(Island i : islands)
                if(Pirates.overlaps(i.bounds, bounds))
                    return true;
            return false;
        }

        boolean restrictedOverlap()
        {
            if(Intersector.overlaps(playerStartArea, bounds))
                return true;

            for(Island i : islands)
                if(Intersector.overlaps(i.restrictedArea, bounds))
                    return true;
            return false;
        }

        void update()
        {
            // Spins at up to 20° per second in either direction.
            rotation += 20*(rotationSpd*delta);

            bounds.x += velX*delta*speed;
            bounds.y += velY*delta*speed;

            /* Outside screen bounds */
            if(bounds.y < -40)
                bounds.y = 1024f+40;
            else if(bounds.y > 1024f+40)
                bounds.y = -40;

            if(bounds.x > 2048f+40)
                bounds.x = -40;
            else if(bounds.x < -40)
                bounds.x = 2048f+40;

            // After a bounce, island checks pause for 2 s so the reversed rock can get clear
            // without flipping back at once.
            islandCollisionCD -= delta;
            if(islandCollisionCD <= 0)
            {
                if(islandOverlap())
                {
                    velX *= -1;
                    velY *= -1;
                    // Turning the angle by 180 keeps the wake direction in line with the new
                    // heading.
                    angle = 180 + angle;
                    islandCollisionCD = 2f;
                }
            }

            /* Collision with the player ship */
            if(Pirates.overlaps(playerBounds, bounds))
            {
                // A rock that hits the ship is removed without setting split, so it leaves no
                // pieces.
                playerHit(size+1);
                active = false;
                explosions.add(new Explosion(bounds.x, bounds.y));
            }

            waveCD -= delta;
            if(waveCD < 0)
            {
                waveCD = 0.4f;
                // Uses a negative speed so the wake drifts backward, scaled to the rock's radius
                // (1 for a large rock) at half opacity.
                waves.add(new Wave(bounds.x, bounds.y, angle, -speed*0.5f, RAD[size]/32f, 0.5f));
            }
        }
    }
}
