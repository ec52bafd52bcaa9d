/*
 * Runs a balloon minigame in a 480 by 800 world. The balloon stays at a fixed height and steers
 * sideways from touches on either half of the screen, while two walls of terrain pieces, islands
 * and coins scroll down at a speed that grows with play time. load resets the round and queues
 * assets, and update polls the asset manager each frame until loading ends; after that it moves
 * the world and tests collisions, and draw renders the scene. Wall pieces recycle themselves when
 * they pass the bottom, stacking on the top piece of their side and feeding both the coin queue
 * and spawnIsland. Seven points around the balloon are tested against wall and island shapes, and
 * a hit calls gameOver, whose transition calls reset when it is done.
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
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.ObjectShaker;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class Balloon extends AppHandler {
    static final String folder = "balloon";
    /**
     * Virtual screen size in world units; the camera, the touch split at x 240 and the placement
     * of the right column all assume this 480 by 800 space.
     */
    static final int WIDTH = 480, HEIGHT = 800;

    /**
     * The first seven values are terrain piece types: LOW, MID and HIGH are flat 100-unit blocks,
     * and the rest are 200-unit slopes joining two levels. MUSIC is not a type but the number
     * spliced into the music path, giving music/music7.mp3.
     */
    static final int LOW = 0, LOW_MID = 1, MID = 2, MID_HIGH = 3, MID_LOW = 4, HIGH = 5, HIGH_MID = 6, MUSIC = 7;

    /**
     * One piece of the left or right wall; reset creates twenty of them, which are recycled during
     * play and never added or removed.
     */
    class Terrain {
        int type, level;
        /**
         * middlePointX is the x where this piece places its coin, just off its inner edge, and
         * spawnIsland averages two of these values to centre an island.
         */
        float height, posX, posY, middlePointX;
        Polygon polyBounds = new Polygon();
        Rectangle rectBounds = new Rectangle();
        Vector2 coinOffset = new Vector2();
        boolean left;
        TextureRegion[] texture;

        /**
         * The texture field holds the shared region array itself, so regions that updateAssets
         * fills in later are seen here, even by pieces built before loading ends.
         */
        Terrain(boolean left, boolean create) {
            this.left = left;
            texture = left ? terrainLeftR : terrainRightR;
            changeType(create);
        }

        /**
         * Rebuilds this piece as the next one on top of its column: it reads the last piece
         * changed on the same side to continue its level and stack position, then records itself
         * as that last piece.
         */
        void changeType(boolean create) {
            Terrain terrain = null;

            if (left)
                terrain = lastChangedLeft;
            else
                terrain = lastChangedRight;

            // A null predecessor occurs only right after reset has cleared lastChangedLeft and
            // lastChangedRight, which starts the column at level 0 and, further down, at posY 0.
            if (terrain != null)
                level = terrain.level;
            else
                level = 0;

            int rand = MathUtils.randomBoolean(0.3f) ? 1 : 0;
            // level carries the height level (0 low, 1 mid, 2 high) of the last piece placed on
            // this side, so each new piece starts where the previous one ended. With 30% odds the
            // piece turns into a slope: level 0 can only rise to 1, level 2 can only fall to 1,
            // and level 1 goes up to 2 or down to 0 with equal odds.
            switch (level) {
                case 0:
                    if (rand == 1) {
                        type = LOW_MID;
                        level = 1;
                    } else
                        type = LOW;
                    break;
                case 1:
                    if (rand == 1) {
                        rand = MathUtils.randomBoolean() ? 1 : 0;
                        type = rand == 1 ? MID_HIGH : MID_LOW;
                        level = rand == 1 ? 2 : 0;
                    } else
                        type = MID;
                    break;
                case 2:
                    if (rand == 1) {
                        type = HIGH_MID;
                        level = 1;
                    } else
                        type = HIGH;
                    break;
            }

            // Pieces built by reset, or while the instruction panel is shown, are forced to flat
            // LOW, the narrowest piece, so the opening corridor is wide and even.
            if (instructions || create) {
                type = LOW;
                level = 0;
            }

            // horizontal extent of the terrain piece on screen
            float spriteWidth = 0;
            // Flat types set only rectBounds and slopes set only polyBounds, 200 units tall, with
            // the vertex lists mirrored between sides so the sloped edge faces the middle;
            // flat(type) later picks which shape to test, so the other shape may hold old data.
            switch (type) {
                case LOW:
                    spriteWidth = 70f;
                    rectBounds.set(0, 0, 70, 100);
                    coinOffset.set(120, 50);
                    break;
                case LOW_MID:
                    spriteWidth = 138.2f;
                    if (left)
                        polyBounds.setVertices(new float[]{0, 0, 70, 0, 140, 200, 0, 200});
                    else
                        polyBounds.setVertices(new float[]{70, 0, 140, 0, 140, 200, 0, 200});
                    coinOffset.set(155, 100);
                    break;
                case MID:
                    spriteWidth = 140f;
                    rectBounds.set(0, 0, 140, 100);
                    coinOffset.set(190, 50);
                    break;
                case MID_HIGH:
                    spriteWidth = 173.5f;
                    if (left)
                        polyBounds.setVertices(new float[]{0, 0, 140, 0, 180, 200, 0, 200});
                    else
                        polyBounds.setVertices(new float[]{40, 0, 180, 0, 180, 200, 0, 200});
                    coinOffset.set(210, 100);
                    break;
                case MID_LOW:
                    spriteWidth = 138.2f;
                    if (left)
                        polyBounds.setVertices(new float[]{0, 0, 140, 0, 70, 200, 0, 200});
                    else
                        polyBounds.setVertices(new float[]{0, 0, 140, 0, 140, 200, 70, 200});
                    coinOffset.set(155, 100);
                    break;
                case HIGH:
                    spriteWidth = 176.6f;
                    rectBounds.set(0, 0, 180, 100);
                    coinOffset.set(230, 50);
                    break;
                case HIGH_MID:
                    spriteWidth = 173.5f;
                    if (left)
                        polyBounds.setVertices(new float[]{0, 0, 180, 0, 140, 200, 0, 200});
                    else
                        polyBounds.setVertices(new float[]{0, 0, 180, 0, 180, 200, 40, 200});
                    coinOffset.set(210, 100);
                    break;
            }

            // Flat pieces are 100 tall and slopes 200, matching the bounds above, and the next
            // piece on this side stacks on this height.
            height = flat(type) == true ? 100 : 200;
            // Right pieces sit flush with the right edge; for example, a right HIGH piece starts
            // at 480 - 176.6 = 303.4.
            posX = left == true ? 0 : WIDTH - spriteWidth;
            // Stacks directly on the previous piece of this side; after reset the ten LOW pieces
            // per side sit at 0, 100, ..., 900, reaching above the 800-unit screen.
            posY = terrain != null ? terrain.posY + terrain.height : 0;

            // The two formulas mirror each other about x 240: a left LOW piece gives 0 + 120 - 20
            // = 100, and a right LOW piece gives 70 + 410 - 120 + 20 = 380.
            if (left)
                middlePointX = posX + coinOffset.x - 20;
            else
                middlePointX = spriteWidth + (posX - coinOffset.x) + 20;

            // Each recycled piece, on either side, takes one coin from the pending batch that
            // update schedules, so a batch of 3 to 5 coins is laid along the next pieces to reach
            // the top.
            if (coinsToCreate > 0) {
                coins.add(new BalloonCoin(middlePointX, posY + coinOffset.y));
                coinsToCreate--;
            }

            // Only the most recently changed piece is the island candidate; a newer piece replaces
            // it before spawnIsland uses it.
            terrainToSpawnIsland = this;

            if (left)
                lastChangedLeft = this;
            else
                lastChangedRight = this;
        }

        /**
         * Region indices are 0 LOW, 1 MID, 2 HIGH, 3 the low-mid slope and 4 the mid-high slope;
         * MID_LOW and HIGH_MID reuse regions 3 and 4, drawn with a y scale of -1 around their
         * centre, which flips them upside down.
         */
        void draw() {
            switch (type) {
                case LOW:
                    batch.draw(texture[0], posX, posY);
                    break;
                case LOW_MID:
                    batch.draw(texture[3], posX, posY);
                    break;
                case MID:
                    batch.draw(texture[1], posX, posY);
                    break;
                case MID_HIGH:
                    batch.draw(texture[4], posX, posY);
                    break;
                case MID_LOW:
                    batch.draw(texture[3], posX, posY, assets.w(texture[3]) / 2, assets.h(texture[3]) / 2, assets.w(texture[3]), assets.h(texture[3]), 1, -1, 0);
                    break;
                case HIGH:
                    batch.draw(texture[2], posX, posY);
                    break;
                case HIGH_MID:
                    batch.draw(texture[4], posX, posY, assets.w(texture[4]) / 2, assets.h(texture[4]) / 2, assets.w(texture[4]), assets.h(texture[4]), 1, -1, 0);
                    break;
            }
        }

        /**
         * The recycle test runs before the move, so a piece whose top has passed y 0 is restacked
         * on the current top of its column and still moves by dist in this frame.
         */
        void update(int dist) {
            if (posY <= -height)
                changeType(false);

            posY -= dist;

            // Both shapes are moved whatever the type, since the inactive one is never tested.
            rectBounds.x = posX;
            rectBounds.y = posY;
            polyBounds.setPosition(posX, posY);

            // Any of the seven balloon points inside this piece ends the game; repeated hits in
            // the same frame are ignored by gameOver's own check.
            for (int i = 0; i < collisionPoint.length; i++) {
                if (flat(type)) {
                    if (rectBounds.contains(collisionPoint[i].x, collisionPoint[i].y))
                        gameOver();
                } else {
                    if (polyBounds.contains(collisionPoint[i].x, collisionPoint[i].y))
                        gameOver();
                }
            }
        }
    }

    /**
     * A spinning coin with a 20-unit pickup circle whose centre is also its draw position.
     */
    class BalloonCoin {
        boolean collected;
        int coinFrame;
        float coinTime;
        Circle bounds = new Circle();

        BalloonCoin(float x, float y) {
            bounds.set(x, y, 20);
        }

        void draw() {
            main.drawTexture(assets.coinR[coinFrame], bounds.x, bounds.y, false, false, 1, 0);
        }

        void update(float dist) {
            bounds.y -= dist;

            // Pickup uses the balloon's circle, not the collision points. The caller removes a
            // collected coin in the same frame, so the 3-coin reward, the sound and the five
            // flying coin effects happen once.
            if (Intersector.overlaps(bounds, balloonBounds)) {
                collected = true;
                game.addCoins(3);
                game.playSound(assets.coinS);

                for (int i = 0; i < 5; i++)
                    game.coinArray.add(new Coin(game, bounds.x, bounds.y, 0.8f, true));
            }

            // Advances the animation every 0.04 seconds through frames 0 to 19, one full turn
            // every 0.8 seconds, using the frame delta stored on the game.
            coinTime += delta;
            if (coinTime >= 0.04f) {
                coinTime = 0;
                coinFrame++;

                if (coinFrame > 19)
                    coinFrame = 0;
            }
        }
    }

    /**
     * A floating obstacle between the walls, positioned by its centre posX, posY.
     */
    class Island {
        Polygon bounds = new Polygon();
        float posX, posY;

        Island(float x, float y) {
            posX = x;
            posY = y;
            // Outline vertices in the island image's own coordinates, with 0,0 at its lower left
            // corner.
            bounds.setVertices(new float[]{18, 13, 43, 1, 74, 9, 92, 41, 92, 64, 0, 64, 9, 31});
        }

        void draw() {
            main.drawTexture(islandR, posX, posY, false, false, 1, 0);
        }

        void update(float dist) {
            posY -= dist;
            // Places the outline's lower left corner half an image width left of posX and half an
            // image height below posY, so the outline is centred on the island's position.
            bounds.setPosition(posX - assets.w(islandR) / 2, posY - assets.h(islandR) / 2);

            for (int i = 0; i < collisionPoint.length; i++) {
                if (bounds.contains(collisionPoint[i].x, collisionPoint[i].y))
                    gameOver();
            }
        }
    }

    /**
     * instructions freezes the world and shows the start panel until its play button is tapped;
     * gameOver freezes the world until the transition finishes and reset runs.
     */
    boolean gameOver, instructions, justTouched, isTouched, createCoinsLeft;
    /**
     * Touch targets in 480 by 800 units: the play and close buttons of the instruction panel, and
     * the exit button; balloonBounds is the coin pickup circle, set each frame in update.
     */
    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(443, 660, 34), balloonBounds = new Circle();
    /**
     * posY is the fixed height of the balloon's base, set once in the constructor, since the world
     * moves instead. speed is horizontal velocity in units per second, kept within -200..200 by
     * update, and rotation is derived from it.
     */
    float instrAlpha, delta, x, y, speed, spawnIslandCD, rotation, posX, posY, timePlayed, createCoinsCD;
    int coinsToCreate;
    Sound crashS;
    /**
     * lastChangedLeft and lastChangedRight are the top pieces of each column, which the next
     * recycled piece stacks on.
     */
    Terrain lastChangedLeft, lastChangedRight, terrainToSpawnIsland;
    Random gen = new Random();
    TextureRegion backgroundR, instructionsR, islandR, balloonR;
    TextureRegion[] terrainRightR = new TextureRegion[5], terrainLeftR = new TextureRegion[5];
    /**
     * Seven points around the balloon outline, recomputed from posX, posY and rotation; they are
     * the only thing tested against walls and islands.
     */
    Vector2[] collisionPoint = new Vector2[7];
    ParticleEffect trail;

    /**
     * Ten left and ten right pieces after reset, covering 1000 units of height per side.
     */
    Array<Terrain> terrain = new Array<>();
    Array<BalloonCoin> coins = new Array<>();
    Array<Island> islands = new Array<>();

    /**
     * The restart path: gameOver starts the transition, and once it reports done the whole round
     * is reset and returns to the instruction panel.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int k) {
            reset();
        }
    };

    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;
    ObjectShaker shaker;
    Transition transition;

    /**
     * Creates only the objects that live across rounds; round state is set by reset, and assets
     * arrive through load and updateAssets.
     */
    public Balloon(Game game) {
        super(game);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);

        debug = new ShapeRenderer();
        debug.setAutoShapeType(true);

        manager = new AssetManager();
        shaker = new ObjectShaker();
        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        trail = new ParticleEffect();
        trail.load(Gdx.files.internal("particles/balloonTrail"), Gdx.files.internal("particles"));

        for (int i = 0; i < collisionPoint.length; i++)
            collisionPoint[i] = new Vector2();

        // The balloon never moves vertically; 100 is the height of its base in every round.
        posY = 100;
    }

    /**
     * Overlays the balloon circle, coins, collision points, and the wall and island outlines in
     * translucent colours, using its own fixed projection that ignores the shaking camera.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
        debug.circle(balloonBounds.x, balloonBounds.y, balloonBounds.radius);

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        for (BalloonCoin coin : coins)
            debug.circle(coin.bounds.x, coin.bounds.y, coin.bounds.radius);

        for (int i = 0; i < collisionPoint.length; i++)
            debug.circle(collisionPoint[i].x, collisionPoint[i].y, 4);

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.set(ShapeRenderer.ShapeType.Line);
        for (Terrain t : terrain) {
            if (flat(t.type))
                debug.rect(t.rectBounds.x, t.rectBounds.y, t.rectBounds.width, t.rectBounds.height);
            else
                debug.polygon(t.polyBounds.getTransformedVertices());
        }

        for (Island i : islands)
            debug.polygon(i.bounds.getTransformedVertices());

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * The transition is drawn after the batch has ended, and the Game Over text goes on top of it
     * while gameOver is set.
     */
    private void drawGameOver() {
        transition.draw();

        if (gameOver) {
            batch.begin();
            assets.font.setColor(1, 1, 1, 1);
            assets.font.getData().setScale(1);
            assets.font.draw(batch, "Game\nOver", 0, 460, WIDTH, Align.center, true);
            batch.end();
        }
    }

    /**
     * The guard matters because one frame can report several hits from different points, pieces or
     * islands, and the transition, shake and crash sound must each start once.
     */
    private void gameOver() {
        if (gameOver)
            return;
        gameOver = true;
        transition.start(0);
        shaker.shake(1, 5);
        game.playSound(crashS, 1);
    }

    /**
     * Only queues the files; updateAssets finishes loading a step per frame and then clears
     * loadingAssets.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(game.moy);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("arcade/balloon/items.atlas", TextureAtlas.class);
        manager.load("arcade/balloon/terrainLeft.png", Texture.class);
        manager.load("arcade/balloon/terrainRight.png", Texture.class);
        manager.load("arcade/balloon/crash.mp3", Sound.class);
    }

    /**
     * Tries to place an island level with the candidate piece's coin height, between that piece
     * and the piece facing it on the other side.
     */
    private void spawnIsland() {
        // While the cooldown runs, the candidate is kept and retried on later frames.
        if (spawnIslandCD > 0)
            return;

        float posY = terrainToSpawnIsland.posY + terrainToSpawnIsland.coinOffset.y;
        Terrain terrain = null;
        for (Terrain t : this.terrain) {
            if (terrainToSpawnIsland == t || terrainToSpawnIsland.left == t.left)
                continue;

            // Looks for the opposite-side piece whose vertical span contains that height; if there
            // is none, the candidate is dropped.
            if (posY > t.posY && posY < t.posY + t.height) {
                terrain = t;
                break;
            }
        }

        if (terrain == null) {
            terrainToSpawnIsland = null;
            return;
        }

        // Islands are placed only between pairs that leave a wide gap: LOW facing LOW or MID, or
        // MID facing LOW. Any other pair keeps the candidate for the next frame.
        if (terrainToSpawnIsland.type == LOW && (terrain.type == LOW || terrain.type == MID) || terrainToSpawnIsland.type == MID && terrain.type == LOW) {
            // Both branches give the average of the two middle points; with a left LOW at 100 and
            // a right LOW at 380, the island centre is 240, then shifted by up to 20 either way.
            float middlePointX = terrain.middlePointX + (terrainToSpawnIsland.middlePointX - terrain.middlePointX) / 2;
            if (terrainToSpawnIsland.left)
                middlePointX = terrainToSpawnIsland.middlePointX + (terrain.middlePointX - terrainToSpawnIsland.middlePointX) / 2;
            islands.add(new Island(middlePointX + MathUtils.random(-20f, 20f), posY));
            spawnIslandCD = MathUtils.random(2.5f, 4.5f);
            terrainToSpawnIsland = null;
        }
    }

    /**
     * manager.update loads a step and returns true once every queued file is ready; only then are
     * the regions built and play allowed to start.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();

        if (manager.update()) {
            assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            TextureAtlas atlas = manager.get("arcade/balloon/items.atlas", TextureAtlas.class);

            Texture terrainTex = manager.get("arcade/balloon/terrainLeft.png", Texture.class);
            // Five regions per sheet, in the index order Terrain.draw uses; their sizes match the
            // widths in changeType, for example 70 by 100 for LOW.
            terrainLeftR[0] = new TextureRegion(terrainTex, 0, 0, 70, 100);
            terrainLeftR[1] = new TextureRegion(terrainTex, 80, 0, 140, 100);
            terrainLeftR[2] = new TextureRegion(terrainTex, 230, 0, 180, 100);
            terrainLeftR[3] = new TextureRegion(terrainTex, 420, 0, 138, 200);
            terrainLeftR[4] = new TextureRegion(terrainTex, 570, 0, 178, 200);

            terrainTex = manager.get("arcade/balloon/terrainRight.png", Texture.class);
            terrainRightR[0] = new TextureRegion(terrainTex, 0, 0, 70, 100);
            terrainRightR[1] = new TextureRegion(terrainTex, 80, 0, 140, 100);
            terrainRightR[2] = new TextureRegion(terrainTex, 230, 0, 180, 100);
            terrainRightR[3] = new TextureRegion(terrainTex, 420, 0, 138, 200);
            terrainRightR[4] = new TextureRegion(terrainTex, 570, 0, 178, 200);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            islandR = atlas.findRegion("island");
            balloonR = atlas.findRegion("balloon");

            crashS = manager.get("arcade/balloon/crash.mp3", Sound.class);

            loadingAssets = false;
            game.moy.setSize(0.23f);
        }
    }

    /**
     * Each point lies on a circle of its own radius around the pivot at posX, posY + 125, the
     * pivot the balloon sprite rotates about, at an angle offset by rotation. At rotation 0 and
     * posX 240, point 0 is at 240, 309, the balloon's top; points 5 and 6 lie below the pivot.
     */
    private void updateCollisionPoints() {
        collisionPoint[0].set(posX + 84 * MathUtils.cosDeg(90 + rotation), posY + 125 + 84 * MathUtils.sinDeg(90 + rotation));
        collisionPoint[1].set(posX + 81 * MathUtils.cosDeg(70 + rotation), posY + 125 + 81 * MathUtils.sinDeg(70 + rotation));
        collisionPoint[2].set(posX + 81 * MathUtils.cosDeg(110 + rotation), posY + 125 + 81 * MathUtils.sinDeg(110 + rotation));
        collisionPoint[3].set(posX + 40 * MathUtils.cosDeg(140 + rotation), posY + 125 + 40 * MathUtils.sinDeg(140 + rotation));
        collisionPoint[4].set(posX + 38 * MathUtils.cosDeg(40 + rotation), posY + 125 + 38 * MathUtils.sinDeg(40 + rotation));
        collisionPoint[5].set(posX + 55 * MathUtils.cosDeg(-64 + rotation), posY + 125 + 55 * MathUtils.sinDeg(-64 + rotation));
        collisionPoint[6].set(posX + 55 * MathUtils.cosDeg(245 + rotation), posY + 125 + 55 * MathUtils.sinDeg(245 + rotation));
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    @Override
    public void draw() {
        // The camera is moved only while the shaker runs, offsetting the whole scene by the shake
        // amount.
        if (shaker.active) {
            cam.position.set(WIDTH / 2 + shaker.x, HEIGHT / 2 + shaker.y, 0);
            cam.update();
        }

        batch.setProjectionMatrix(cam.combined);

        // Later draws cover earlier ones: background, trail, coins, islands, walls, the character,
        // the balloon, flying coins and the UI, then the transition after the batch ends.
        batch.begin();
        batch.disableBlending();
        batch.draw(backgroundR, 0, 0);
        batch.enableBlending();
        trail.draw(batch);

        for (BalloonCoin coin : coins)
            coin.draw();

        for (Island i : islands)
            i.draw();

        for (Terrain terrain : this.terrain)
            terrain.draw();

        // Hangs the character 24 units from a point 102.115 above the base, turning with the
        // balloon; at rotation 0 it is drawn at posX, posY + 78.115.
        float x = posX + 24 * MathUtils.cosDeg(rotation - 90);
        float y = 102.115f + posY + 24 * MathUtils.sinDeg(rotation - 90);

        game.moy.moveEyesRandomly(delta);
        game.moy.setRotation(rotation);
        game.moy.draw(x, y, delta);

        // The balloon is drawn at half size and rotates about a point 125 above its base, the same
        // pivot updateCollisionPoints uses.
        batch.draw(balloonR, posX - assets.w(balloonR) / 2, posY, assets.w(balloonR) / 2, 125, assets.w(balloonR), assets.h(balloonR), 0.5f, 0.5f, rotation);

        game.renderFlyingCoins();

        drawDefaultUI();
        drawInstructions();
        batch.end();

        drawGameOver();
    }

    void drawDefaultUI() {
        // The exit button fades out as the instruction panel fades in.
        float a = 1 - instrAlpha;
        batch.setColor(1, 1, 1, a);
        main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        batch.setColor(1, 1, 1, 1);
        game.drawCoins(-2, 165);
    }

    void drawInstructions() {
        if (instrAlpha != 0) {
            batch.setColor(1, 1, 1, instrAlpha);
            // instrAlpha drives both opacity and scale, so the panel grows while it fades in and
            // shrinks while it fades out.
            batch.draw(instructionsR, 245 - assets.w(instructionsR) / 2, 200, assets.w(instructionsR) / 2, assets.h(instructionsR) / 2, assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0);
            batch.setColor(1, 1, 1, 1);
        }
    }

    /**
     * True for the three types whose bounds are rectangles; the slope types use polygons.
     */
    boolean flat(int type) {
        return (type == LOW || type == MID || type == HIGH);
    }

    @Override
    public void leave() {
        game.appTransition.start(1);
    }

    @Override
    public void load() {
        game.app = this;
        game.main.setOrientation(true);
        // reset runs before the assets are queued; the walls keep references to the region arrays,
        // which updateAssets fills later.
        reset();
        loadAssets();
    }

    /**
     * The last-piece links are cleared before the walls are rebuilt so the new columns start at
     * posY 0. Every new piece is a flat LOW without a coin, because coinsToCreate is already 0 by
     * then.
     */
    void reset() {
        lastChangedRight = null;
        lastChangedLeft = null;
        terrainToSpawnIsland = null;
        gameOver = false;

        trail.reset();

        speed = 0;
        instrAlpha = 1;
        instructions = true;
        // The first island cannot appear before 5 seconds of play.
        spawnIslandCD = 5;

        islands.clear();

        timePlayed = 0;
        coins.clear();
        coinsToCreate = 0;
        createCoinsCD = 0;

        terrain.clear();
        for (int i = 0; i < 20; i++)
            terrain.add(new Terrain(i < 10, true));

        rotation = 0;
        posX = 240;

        // Places the points now, so the first checks of the next round use the centred balloon.
        updateCollisionPoints();
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = game.main.isTouched;
        justTouched = game.main.justTouched;
        x = game.main.x;
        y = game.main.y;

        // While assets are loading, nothing else runs.
        if (loadingAssets)
            updateAssets();
        else {
            int dist;

            shaker.update(delta);
            transition.update(delta);

            // The world moves only during play; the instruction panel and a finished round both
            // freeze it.
            if (!gameOver && !instructions) {
                timePlayed += delta;

                // A new coin batch is scheduled only after the previous one has been fully placed:
                // 3 to 5 coins, then a wait of 1.5 to 3 seconds.
                if (coinsToCreate <= 0) {
                    createCoinsCD -= delta;
                    if (createCoinsCD < 0) {
                        coinsToCreate = MathUtils.random(3, 5);
                        createCoinsCD = MathUtils.random(1.5f, 3.0f);
                        createCoinsLeft = MathUtils.randomBoolean();
                    }
                }

                int left = -1, right = -1;

                // Checks up to five pointers, scaling each x to the 480-unit width; a pointer
                // right of 240 counts as right, otherwise left, and the highest touching index on
                // each side wins.
                for (int i = 0; i < 5; i++) {
                    float tx = 480f * Gdx.input.getX(i) / Gdx.graphics.getWidth();
                    if (Gdx.input.isTouched(i)) {
                        if (tx > 240)
                            right = i;
                        else
                            left = i;
                    }
                }

                // Touching one side accelerates toward it at 350 units per second per second, up
                // to 200; touching both sides keeps the current speed.
                if (left > -1 && right == -1) {
                    speed -= delta * 350;
                    if (speed < -200)
                        speed = -200;
                } else if (right > -1 && left == -1) {
                    speed += delta * 350;
                    if (speed > 200)
                        speed = 200;
                }

                // With no touch, speed decays toward 0 at the same rate and is clamped so it never
                // changes sign.
                if (left == -1 && right == -1) {
                    if (speed > 0) {
                        speed -= delta * 350;
                        if (speed < 0)
                            speed = 0;
                    }

                    if (speed < 0) {
                        speed += delta * 350;
                        if (speed > 0)
                            speed = 0;
                    }
                }

                posX += delta * speed;

                spawnIslandCD -= delta;

                // Speed 200 gives -20 degrees, a clockwise tilt, and speed -200 gives 20 degrees.
                rotation = -speed / 10;

                trail.setPosition(posX + 58 * MathUtils.cosDeg(rotation - 90), 125 + posY + 58 * MathUtils.sinDeg(rotation - 90));
                trail.update(delta);

                // The pickup circle leads the balloon by 0.08 of its speed, up to 16 units, and
                // sits 175 above the base with a radius of 40.
                balloonBounds.set(posX + 0.08f * speed, 125 + 50 + posY, 40);
                // Scroll distance this frame in whole units: 250 per second plus 2 for each second
                // played, with the extra capped at 200 after 100 seconds. At 60 frames per second
                // that is round(4.17) = 4 at the start and round(7.5) = 8 at the cap.
                dist = MathUtils.round((250 + Math.min(2 * timePlayed, 200)) * delta);

                // Walls are updated first, so spawnIsland sees this frame's positions and any
                // freshly recycled piece.
                for (Terrain terrain : this.terrain)
                    terrain.update(dist);

                if (terrainToSpawnIsland != null)
                    spawnIsland();

                // Iterating backwards lets removeIndex drop collected or off-screen coins without
                // skipping the next one.
                for (int i = coins.size - 1; i >= 0; i--) {
                    BalloonCoin coin = coins.get(i);
                    coin.update(dist);

                    if (coin.collected || coin.bounds.y < -100)
                        coins.removeIndex(i);
                }

                for (int i = islands.size - 1; i >= 0; i--) {
                    Island island = islands.get(i);
                    island.update(dist);

                    if (island.posY < -100)
                        islands.removeIndex(i);
                }

                // The points are refreshed after the checks, so this frame's collisions used the
                // balloon position from the previous frame.
                updateCollisionPoints();
            }

            // The exit button works during play or after a crash, but not while the instruction
            // panel is up.
            if (justTouched && exitCirc.contains(x, y))
                if (!instructions)
                    leave();

            updateInstructions();
        }
    }

    /**
     * Fades the panel in or out at a rate of 2 per second, so a full fade takes half a second.
     */
    void updateInstructions() {
        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1)
                instrAlpha = 1;
        }

        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0)
                instrAlpha = 0;
        }

        // The panel's buttons respond only once it is almost fully shown; play starts the round,
        // and close leaves the game.
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y))
                instructions = false;
            else if (closeCirc.contains(x, y))
                leave();
        }
    }
}
