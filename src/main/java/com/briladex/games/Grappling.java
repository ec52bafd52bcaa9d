/*
 * Runs a side-scrolling grappling minigame on Box2D, where the hero body swings from a
 * distance-joint rope and the course is built from static blocks in 1600-pixel segments. The
 * segments are generated ahead of the camera and destroyed behind it. load() resets the course and
 * queues assets, and update() only polls loading until every asset is ready. After that, each
 * update handles touch, the rope, coins, parallax, segment recycling, a fixed physics step and the
 * camera, and draw() renders the frame in pixel and world layers. The contact callback marks
 * lethal hits, and a crash or fall ends in a transition whose completion calls reset().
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
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJoint;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class Grappling extends AppHandler implements ContactListener {

    static final String folder = "grappling";

    static final int MUSIC = 11;
    static final int WIDTH = 800, HEIGHT = 480;
    /**
     * Thirty pixels per world unit, so the 800x480 view is about 26.67x16 world units.
     */
    static final float SCL = 1 / 30f;

    /** Segment blocks */
    static final float[] OBSTACLE_W = {150, 112, 108, 60};
    /**
     * Pixel sizes indexed by a Block's type 0 to 3, both for random obstacles and for the atlas
     * regions in obstacleR.
     */
    static final float[] OBSTACLE_H = {100, 63, 159, 60};

    /** Segment types */
    static final int PILLAR_TOP = 4, PILLAR_BOTTOM = 5;

    boolean crashed;
    boolean gameOver;
    boolean hooked;
    boolean instructions;
    boolean isTouched;
    boolean justTouched;

    /**
     * The background is drawn twice, side by side, at these two pixel offsets, which wrap so the
     * image tiles endlessly.
     */
    float backgroundOffset0;
    float backgroundOffset1 = WIDTH;
    /**
     * Camera x movement in world units during the previous update; it drives both parallax layers.
     */
    float camDelta;
    /**
     * Index into crashR for the crash animation; it runs 0 to 4, and at 5 the animation is
     * finished.
     */
    int crashF;
    float crashT;
    float crashX;
    float crashY;
    float delta;
    float deathT;
    float initAngle;
    float instrAlpha;
    /**
     * Pixel x of the centre of the next segment to build; it grows by 1600 with each new Segment.
     */
    float nextSegmentX;
    float overlay0;
    float overlay1 = WIDTH;
    float prevCam;
    float x;
    /**
     * Largest hero x seen since reset; the camera follows it, so the view never scrolls back left.
     */
    float xReached;
    float y;

    Box2DDebugRenderer box2dDebug = new Box2DDebugRenderer();
    Fixture rayFixture;
    TextureRegion backgroundR;
    TextureRegion instructionsR;
    TextureRegion overlayBottomR;
    TextureRegion overlayTopR;
    TextureRegion pillarBottomR;
    TextureRegion pillarTopR;
    TextureRegion[] obstacleR = new TextureRegion[4];
    TextureRegion[] crashR = new TextureRegion[5];

    Circle playCirc = new Circle(478, 65, 60);
    Circle closeCirc = new Circle(332, 65, 60);
    Circle exitCirc = new Circle(760, 370, 34);

    Vector2 pt1 = new Vector2();
    Vector2 pt2 = new Vector2();
    Vector2 camLerp = new Vector2();
    Vector2 camTarget = new Vector2();
    Vector2 rayPoint = new Vector2();
    Vector2 ropeEnd = new Vector2();

    DistanceJointDef ropeDef = new DistanceJointDef();
    DistanceJoint rope;
    Sound ropeS;
    Sound impactS;
    Vector3 tmp = new Vector3();

    /** Items and objects */
    Array<Coin> coins = new Array<Coin>();
    Array<Segment> segments = new Array<Segment>();

    /**
     * Returning the fraction clips the ray at each hit, so once the cast ends the stored fixture
     * and point belong to the nearest hit; the point is copied so the stored value outlives the
     * callback.
     */
    RayCastCallback rayCallback = new RayCastCallback() {
        @Override public float reportRayFixture (Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            rayFixture = fixture;
            rayPoint = point.cpy();
            return fraction;
        }
    };

    /**
     * Resets the round whenever a transition reports it is done, whatever its id; gameOver()
     * starts transition 0.
     */
    TransitionListener listener = new TransitionListener() {
        @Override public void transitionDone (int id) {
            reset();
        }
    };

    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;
    World world;

    Body hero;
    Block startBlock;
    Transition transition;

    public Grappling (Game game) {
        super(game);
        cam = new OrthographicCamera();
        // The viewport is set in world units (800*SCL by 480*SCL), so world drawing goes through
        // cam.combined while the UI uses a separate pixel projection.
        cam.setToOrtho(false, WIDTH * SCL, HEIGHT * SCL);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        landscape = true;

        world = new World(new Vector2(0, -9.81f), true);
        world.setContactListener(this);

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        // Builds a 10-pixel-wide static wall along x = 0 at full screen height; it has no user
        // data, so touching it never counts as a crash.
        createBox(0, HEIGHT / 2f, 5, HEIGHT / 2f);
        // A non-lethal resting ledge under the spawn point, using obstacle size 1, centred at
        // pixel (50,160).
        startBlock = new Block(50, 160, OBSTACLE_W[1] / 2f, OBSTACLE_H[1] / 2f, 1);
        startBlock.lethal = false;

        BodyDef def = new BodyDef();
        PolygonShape shape = new PolygonShape();
        FixtureDef fixture = new FixtureDef();
        def.position.set(50 * SCL, 50 * SCL);
        def.type = BodyDef.BodyType.DynamicBody;
        // Hero is a 32x46-pixel box; its restitution of 0.6 makes it bounce off surfaces.
        shape.setAsBox(16 * SCL, 23 * SCL);
        fixture.shape = shape;
        fixture.density = 0.8f;
        fixture.restitution = 0.6f;
        hero = world.createBody(def);
        hero.createFixture(fixture);
    }

    /** Clear all segments and objects */
    private void clearSegments () {
        // Destroys the body of every block, top lines included; the start block and wall belong to
        // no segment, so they survive.
        for (Segment s : segments) {
            for (Block block : s.blocks) {
                world.destroyBody(block.body);
            }
        }
        segments.clear();
    }

    private void destroyRope () {
        // Does nothing when no rope exists, so it can be called on every update; it also clears
        // hooked so pulling stops.
        if (rope != null) {
            world.destroyJoint(rope);
            rope = null;
            hooked = false;
        }
    }

    private void drawBox2D () {
        // Switches the batch to world projection for the debug render, then restores the 800x480
        // pixel projection.
        batch.end();
        batch.setProjectionMatrix(cam.combined);
        batch.begin();
        box2dDebug.render(world, cam.combined);
        batch.end();
        batch.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        batch.begin();
    }

    private void drawCrash () {
        // Plays the five crash frames at the contact point, 0.1 s each, so the burst lasts about
        // 0.5 s and then stops drawing.
        if (crashed && crashF < 5) {
            main.drawTexture(crashR[crashF], crashX, crashY, SCL, 0);
            crashT += delta;
            if (crashT > 0.1f) {
                crashT = 0;
                crashF++;
            }
        }
    }

    private void drawGameOver () {
        transition.draw();
        if (gameOver) {
            batch.begin();
            assets.font.setColor(1, 1, 1, 1);
            assets.font.getData().setScale(1);
            assets.font.draw(batch, "Game\nOver", 0, 280, WIDTH, Align.center, true);
            batch.end();
        }
    }

    /**
     * Draws the pet 0.9 world units along the body's local down direction so it rotates with the
     * hero; at angle 0, cos(270) = 0 and sin(270) = -1, which puts it 0.9 below the centre.
     */
    private void drawPet () {
        game.moy.setSize(0.25f * SCL);
        float angle = MathUtils.radiansToDegrees * hero.getAngle();
        game.moy.spine.setRotation(angle);
        game.moy.draw(
                hero.getPosition().x + MathUtils.cosDeg(angle + 270) * 0.9f,
                MathUtils.sinDeg(angle + 270) * 0.9f + hero.getPosition().y,
                delta);
        game.moy.moveEyesRandomly(delta);
    }

    private void drawRope () {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(cam.combined);
        debug.updateMatrices();
        // The rope is a thick dark line with a thin light line on top, drawn from the hero anchor
        // to ropeEnd, which travels toward the hook; the hook itself is two nested circles at
        // anchor B.
        debug.begin(ShapeRenderer.ShapeType.Filled);
        if (rope != null) {
            debug.setColor(0.47058824f, 0.26666668f, 0.12941177f, 1);
            debug.rectLine(rope.getAnchorA(), ropeEnd, 0.1f);
            debug.setColor(0.827451f, 0.5529412f, 0.37254903f, 1);
            debug.rectLine(rope.getAnchorA(), ropeEnd, 0.03f);
            debug.setColor(0.47058824f, 0.26666668f, 0.12941177f, 1);
            debug.circle(rope.getAnchorB().x, rope.getAnchorB().y, 0.13f, 20);
            debug.setColor(0.827451f, 0.5529412f, 0.37254903f, 1);
            debug.circle(rope.getAnchorB().x, rope.getAnchorB().y, 0.09f, 20);
        }
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Destroys the rope first so no joint acts during the blackout; the transition finishes by
     * calling reset().
     */
    private void gameOver () {
        destroyRope();
        gameOver = true;
        transition.start(0);
    }

    private void limitCamera () {
        // Keeps the camera centre at 400 pixels (13.33 world units) or more, so the left edge of
        // the view never goes below x = 0.
        if (cam.position.x < WIDTH / 2f * SCL) cam.position.x = WIDTH / 2f * SCL;
    }

    private void loadAssets () {
        loadingAssets = true;
        Tools.setupLoadingScreen(game.moy);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("arcade/" + folder + "/background.png", Texture.class);
        manager.load("arcade/" + folder + "/rope.mp3", Sound.class);
        manager.load("arcade/" + folder + "/impact.mp3", Sound.class);
    }

    private void updateAssets () {
        // manager.update() returns true only after all queued assets are loaded, so regions and
        // sounds are fetched once and loadingAssets then releases update().
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
            backgroundR = new TextureRegion(manager.get("arcade/" + folder + "/background.png", Texture.class), WIDTH, HEIGHT);
            instructionsR = atlas.findRegion("instructions");
            overlayBottomR = atlas.findRegion("overlayBottom");
            overlayTopR = atlas.findRegion("overlayTop");
            pillarBottomR = atlas.findRegion("pillarBottom");
            pillarTopR = atlas.findRegion("pillarTop");
            Tools.loadArray(atlas, obstacleR, "obstacle");
            Tools.loadArray(atlas, crashR, "crash");

            ropeS = manager.get("arcade/" + folder + "/rope.mp3", Sound.class);
            impactS = manager.get("arcade/" + folder + "/impact.mp3", Sound.class);

            loadingAssets = false;
        }
    }

    @Override
    public void beginContact (Contact contact) {
        Body a = contact.getFixtureA().getBody();
        Body b = contact.getFixtureB().getBody();
        boolean impact = false;
        // A crash needs the hero on one side and a Block marked lethal on the other; top lines and
        // the start block are non-lethal, and the wall has no Block attached.
        if (a.getUserData() != null && a.getUserData() instanceof Block && ((Block) a.getUserData()).lethal && b == hero) {
            impact = true;
        } else if (b.getUserData() != null && b.getUserData() instanceof Block && ((Block) b.getUserData()).lethal && a == hero) {
            impact = true;
        }
        if (impact) {
            crashed = true;
            // The crash animation is placed at the first contact point of the world manifold.
            crashX = contact.getWorldManifold().getPoints()[0].x;
            crashY = contact.getWorldManifold().getPoints()[0].y;
            crashF = 0;
            crashT = 0;
            game.playSound(impactS, 1f);
        }
    }

    /** New coins collection */
    void collectCoins (float x, float y) {
        // Credits 5 coins and spawns 5 coin animations at the given world position; update()
        // removes each one once its alpha reaches 0.
        game.addCoins(5);
        game.playSound(assets.coinS);
        for (int i = 0; i < 5; i++) {
            coins.add(new Coin(game, x, y, SCL, true));
        }
    }

    /**
     * Takes a centre and half extents in pixels, converts them to world units and returns a static
     * body.
     */
    Body createBox (float x, float y, float width, float height) {
        BodyDef def = new BodyDef();
        PolygonShape shape = new PolygonShape();
        FixtureDef fixture = new FixtureDef();
        def.type = BodyDef.BodyType.StaticBody;
        def.position.set(x * SCL, y * SCL);
        shape.setAsBox(width * SCL, height * SCL);
        fixture.shape = shape;
        fixture.density = 1.0f;
        Body body = world.createBody(def);
        body.createFixture(fixture);
        return body;
    }

    @Override
    public void dispose () {
        // Unloads everything the asset manager loaded, including the music and atlas.
        manager.clear();
    }

    @Override
    public void draw () {
        cam.update();
        // Layer order: opaque background in pixels, blocks in world units, rope, pet, coins and
        // crash, then overlays and UI in pixels, with the game-over text last so it sits above the
        // transition.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        batch.begin();
        batch.disableBlending();
        // Blending is off for the background because it covers the whole screen opaquely, which
        // saves work.
        batch.draw(backgroundR, (int) backgroundOffset0, 0);
        batch.draw(backgroundR, (int) backgroundOffset1, 0);
        batch.enableBlending();
        batch.end();

        batch.setProjectionMatrix(cam.combined);
        batch.begin();
        startBlock.draw();
        for (Segment s : segments) {
            s.draw();
        }
        batch.end();

        batch.begin();
        drawRope();
        batch.end();

        batch.begin();
        drawPet();
        for (Coin coin : coins) {
            coin.draw();
        }
        drawCrash();
        batch.end();

        // Overlay
        batch.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        batch.begin();
        // The overlay moves camDelta/SCL pixels per update, which matches the world's scroll
        // speed, while the background moves only 1.5 pixels per world unit.
        batch.draw(overlayTopR, (int) overlay0, HEIGHT - assets.h(overlayTopR));
        batch.draw(overlayBottomR, (int) overlay0, 0);
        batch.draw(overlayTopR, (int) overlay1, HEIGHT - assets.h(overlayTopR));
        batch.draw(overlayBottomR, (int) overlay1, 0);
        drawDefaultUI();
        drawInstructions();
        batch.end();

        drawGameOver();
    }

    void drawDefaultUI () {
        // The exit button fades out by exactly as much as the instructions fade in.
        float alpha = 1f - instrAlpha; // Instructions show/hide transition
        batch.setColor(1, 1, 1, alpha);
        main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        batch.setColor(1, 1, 1, 1);
        game.drawCoins(-2, -124);
    }

    void drawInstructions () {
        if (instrAlpha != 0) {
            batch.setColor(1, 1, 1, instrAlpha);
            // The panel is scaled by its alpha around its own centre, so it grows and fades at the
            // same time.
            batch.draw(instructionsR,
                    WIDTH / 2f + 5 - assets.w(instructionsR) / 2f, 25,
                    assets.w(instructionsR) / 2f, assets.h(instructionsR) / 2f,
                    assets.w(instructionsR), assets.h(instructionsR),
                    instrAlpha, instrAlpha, 0);
            batch.setColor(1, 1, 1, 1);
        }
    }

    @Override
    public void endContact (Contact contact) {
    }

    @Override
    public void leave () {
        // Starts the app transition with id 1 to leave this minigame.
        game.appTransition.start(1);
    }

    @Override
    public void load () {
        game.app = this;
        game.main.setOrientation(false);
        // Instructions start fully shown; reset() runs before the assets are queued, and update()
        // returns early until they are loaded.
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }

    @Override
    public void postSolve (Contact contact, ContactImpulse impulse) {

    }

    @Override
    public void preSolve (Contact contact, Manifold oldManifold) {

    }

    void reset () {
        gameOver = false;
        crashed = false;
        destroyRope();
        deathT = 0;
        // The rope is destroyed before the hero is moved so no joint pulls on it.
        hero.setLinearVelocity(0, 0);
        hero.setTransform(50 * SCL, 180 * SCL, 0);
        hero.setAngularVelocity(0);
        // A camera y of 8 world units is half the 16-unit view height, so the view spans y 0 to
        // 16, the whole 480-pixel course.
        camTarget.set(hero.getPosition().x, 8);
        camLerp.set(camTarget.cpy());
        cam.position.set(camTarget.x, camTarget.y, 0);
        camDelta = 0;
        prevCam = cam.position.x;
        xReached = 0;
        coins.clear();
        // nextSegmentX is set back before the four segments are created; the first one sees an
        // empty list and gets only its top line, so the start stays clear, and segments are
        // centred at 800, 2400, 4000 and 5600 pixels.
        nextSegmentX = WIDTH;
        clearSegments();
        for (int i = 0; i < 4; ++i) {
            segments.add(new Segment());
        }
    }

    @Override
    public void update (float delta) {
        this.delta = delta;
        isTouched = game.main.isTouched;
        justTouched = game.main.justTouched;
        x = game.main.xLand;
        y = game.main.yLand;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        if (justTouched && !instructions && !gameOver && !crashed) {
            // A new rope can be fired only when the touch is off the exit button and no rope
            // exists, and only while instructions, crash and game over are all inactive.
            if (!exitCirc.contains(x, y) && rope == null) {
                tmp.set(x, HEIGHT - y, 0);
                cam.unproject(tmp, 0, 0, WIDTH, HEIGHT);
                pt1.set(hero.getPosition().x, hero.getPosition().y);
                // The ray leaves the hero at a fixed 75 degrees and is 600 world units long, so it
                // reaches the top lines above.
                pt2.set(pt1.x + 600 * MathUtils.cosDeg(75),
                        pt1.y + 600 * MathUtils.sinDeg(75));
                rayFixture = null;
                world.rayCast(rayCallback, pt1, pt2);
                if (rayFixture != null) {
                    // The joint links the hero centre to the hit point and takes its length from
                    // their current distance; collideConnected lets the hero still collide with
                    // the block it hangs from.
                    ropeDef.initialize(hero,
                            rayFixture.getBody(),
                            hero.getWorldCenter(),
                            rayPoint);
                    ropeDef.collideConnected = true;
                    rope = (DistanceJoint) world.createJoint(ropeDef);
                    // The drawn rope starts at the hero and is animated toward the hook while the
                    // touch is held.
                    ropeEnd.set(hero.getWorldCenter());
                    hooked = true;
                    initAngle = hero.getAngle();
                    hero.setAngularVelocity(0);
                    game.playSound(ropeS, 1f);
                }
            }
        }

        // Pull rope
        if (isTouched && hooked && rope != null) {
            hero.setAwake(true);
            // Shortens the rope by 2% per update while held, for example 10 to 9.8 to 9.604, which
            // pulls the hero up; a small spin is also added on each update.
            rope.setLength(0.98f * rope.getLength());
            hero.setAngularVelocity(hero.getAngularVelocity() + 0.05f);
            if (ropeEnd.dst(rope.getAnchorB()) > 0) {
                // Moves the drawn end 60% of the remaining gap on each update, so it covers 60%,
                // then 84%, then 93.6% of the way.
                ropeEnd.lerp(rope.getAnchorB(), 0.6f);
            }
        }

        // Remove rope after releasing
        if (!isTouched || crashed) {
            // The rope lives only while the touch is held; releasing or crashing removes it.
            destroyRope();
        }

        /** COINS */
        for (int i = coins.size - 1 ; i >= 0; --i) {
            Coin coin = coins.get(i);
            coin.update(delta);
            if (coin.alpha <= 0) coins.removeIndex(i);
        }

        /** Scrolling background */
        backgroundOffset0 -= 1.5f * camDelta;
        backgroundOffset1 -= 1.5f * camDelta;
        // Wraps a copy that has fully left the screen to the right of the other; an offset of -801
        // becomes 799.
        if (backgroundOffset0 <= -WIDTH) backgroundOffset0 += WIDTH * 2;
        if (backgroundOffset1 <= -WIDTH) backgroundOffset1 += WIDTH * 2;
        overlay0 -= camDelta / SCL;
        overlay1 -= camDelta / SCL;
        if (overlay0 <= -WIDTH) overlay0 += WIDTH * 2;
        if (overlay1 <= -WIDTH) overlay1 += WIDTH * 2;

        // Segment update
        for (int i = segments.size - 1; i >= 0; --i) {
            Segment seg = segments.get(i);
            seg.update();
            // Segments sit 1600 px apart. A segment is therefore recycled only once its top line's
            // left edge is two segment spacings behind the camera's left edge, well after it is out
            // of view.
            if (seg.top.posX < cam.position.x - WIDTH / 2f * SCL - 3200 * SCL) {
                // New segment
                for (Block block : seg.blocks) world.destroyBody(block.body);
                segments.removeIndex(i);
                segments.add(new Segment());
            }
        }

        // Correct rotation
        if (rope != null) {
            // Turns the hero so its up axis points along the rope, from anchor A toward anchor B,
            // while keeping the angle offset it had when hooked; the degrees are converted to
            // radians for setTransform.
            float angle = Tools.getAngle(rope.getAnchorA().x, rope.getAnchorA().y,
                    rope.getAnchorB().x, rope.getAnchorB().y) - 90;
            float rad = MathUtils.PI / 180f * angle;
            hero.setTransform(hero.getPosition().x, hero.getPosition().y, rad + initAngle);
        }

        // 50 px below the bottom edge, in world units.
        if (hero.getPosition().y < -50 * SCL && !gameOver) {
            game.playSound(assets.timberFallS);
            gameOver();
        }
        if (crashed) {
            deathT += delta;
            // The game ends 3 s after a crash; the gameOver check stops the transition from
            // restarting on every update.
            if (deathT > 3f && !gameOver) {
                gameOver();
            }
        }

        // Physics advances a fixed 1/30 s per update whatever delta is, with 4 velocity and 6
        // position iterations.
        world.step(0.033333335f, 4, 6);

        // Update camera
        if (hero.getPosition().x > xReached) xReached = hero.getPosition().x;
        camTarget.set(xReached, 8);
        // Halves the distance to the target on each update; camDelta is then measured here and
        // used for parallax on the next update.
        camLerp.lerp(camTarget, 0.5f);
        cam.position.set(camLerp.x, camLerp.y, 0);
        limitCamera();
        camDelta = cam.position.x - prevCam;
        prevCam = cam.position.x;

        transition.update(delta);
        if (justTouched && exitCirc.contains(x, y) && !instructions) {
            leave();
        }
        updateInstructions();
    }

    void updateInstructions () {
        if (instructions && instrAlpha < 1) {
            // Fades take 0.5 s in either direction because alpha changes by twice delta.
            instrAlpha += delta * 2;
            if (instrAlpha > 1) instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0) instrAlpha = 0;
        }
        // The buttons respond only once the panel is almost fully shown, at alpha 0.95 or more.
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
            } else if (closeCirc.contains(x, y)) leave();
        }
    }

    /**
     * A static box tied to its body through user data; the contact callback uses this link to find
     * out whether a hit is lethal.
     */
    class Block {

        Body body;
        boolean lethal = true;

        float width;
        float height;
        /**
         * Bottom-left corner in world units, used when drawing pillars; the start block at centre
         * (50,160) with half size (56,31.5) gives -0.2 and about 4.28.
         */
        float posX;
        float posY;

        /** Obstacle image index (-1 for unrendered object)
         * 4 = Pillar top
         * 5 = Pillar bottom */
        int type;

        Block (float x, float y, float halfWidth, float halfHeight, int type) {
            // Full size in world units, twice each half extent.
            width = halfWidth * 2 * SCL;
            height = halfHeight * 2 * SCL;
            this.type = type;
            posX = (x - halfWidth) * SCL;
            posY = (y - halfHeight) * SCL;
            body = createBox(x, y, halfWidth, halfHeight);
            body.setUserData(this);
        }

        void draw () {
            // Pillars are drawn from their corner with small offsets, and the bottom pillar is
            // aligned to the top of the block; obstacle images are drawn centred on the body.
            if (type > -1) {
                if (type == PILLAR_TOP) {
                    batch.draw(pillarTopR, posX - 0.2f, posY - 0.1f, assets.w(pillarTopR) * SCL, assets.h(pillarTopR) * SCL);
                } else if (type == PILLAR_BOTTOM) {
                    batch.draw(pillarBottomR,
                            posX - 0.37f,
                            posY + 0.1f - assets.h(pillarBottomR) * SCL + height,
                            assets.w(pillarBottomR) * SCL,
                            assets.h(pillarBottomR) * SCL);
                } else {
                    main.drawTexture(obstacleR[type], body.getPosition().x, body.getPosition().y, SCL, 0);
                }
            }
        }
    }

    /**
     * A 1600-pixel stretch of course with a hookable ceiling and either pillars or scattered
     * obstacles; the constructor reads and advances the outer nextSegmentX.
     */
    class Segment {

        /**
         * Set once the hero passes the top line's centre; it hides the marker and makes sure the
         * coins are paid only once.
         */
        boolean collectedCoin;

        /** All pillars and obstacles, including the top line */
        Array<Block> blocks = new Array<Block>(); // First block is top block
        /** Top line of this segment; its center marks the coin line */
        Block top;

        Segment () {
            // The top line spans 1600 pixels, the same as the segment spacing, and covers y 445 to
            // 455; it is invisible and non-lethal so the rope can hook to it.
            top = new Block(nextSegmentX, 450, WIDTH, 5, -1);
            top.lethal = false;
            blocks.add(top);

            if (segments.size > 0) {
                if (MathUtils.randomBoolean(0.30f)) {
                    // Big pillars
                    float[] xp = {
                            nextSegmentX - 200 * 3,
                            nextSegmentX,
                            nextSegmentX + 200 * 3,
                    };
                    for (int i = 0; i < 3; ++i) {
                        // Each pillar pair leaves a 200-pixel gap from ysplit-100 to ysplit+100;
                        // with ysplit 200 the upper pillar spans 300 to 435 and the lower one 5 to
                        // 100.
                        float ysplit = MathUtils.random(120f, 320f);
                        float upperBottom = 100 + ysplit;
                        // Half heights of the upper and lower pillar
                        float upper = (435 - upperBottom) / 2f;
                        float lower = (ysplit - 100 - 5) / 2f;
                        blocks.add(new Block(xp[i], upperBottom + upper, 20, upper, 4));
                        blocks.add(new Block(xp[i], 5 + lower, 20, lower, 5));
                    }
                } else {
                    // Places 3 to 6 obstacles with both bounds inclusive, evenly spread from 700
                    // pixels left of centre; with 4 they sit at -700, -350, 0 and 350.
                    int nObstacle = MathUtils.random(3, 6);
                    for (int i = 0; i < nObstacle; ++i) {
                        int type = MathUtils.random(3);
                        float halfWidth = OBSTACLE_W[type] / 2f;
                        float halfHeight = OBSTACLE_H[type] / 2f;
                        float x = nextSegmentX - 700 + 1400f / nObstacle * i;
                        // The y range keeps each block within 5 to 435 pixels, below the ceiling's
                        // gap.
                        float y = MathUtils.random(5 + halfHeight, 435 - halfHeight);
                        blocks.add(new Block(x, y, halfWidth, halfHeight, type));
                    }
                }
            }

            nextSegmentX += WIDTH * 2;
        }

        void draw () {
            if (!collectedCoin) {
                batch.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
                // A half-transparent yellow strip, full view height, marks the coin line at the
                // top line's centre until it is collected.
                batch.draw(assets.whiteR, top.body.getPosition().x, 0, 0.1f, 16);
                batch.setColor(Color.WHITE);
            }
            for (Block block : blocks) block.draw();
        }

        void update () {
            // Triggers once, the first time the hero's x reaches the centre of the top line.
            if (!collectedCoin && hero.getPosition().x >= top.body.getPosition().x) {
                collectedCoin = true;
                collectCoins(hero.getPosition().x, hero.getPosition().y);
            }
        }
    }
}
