/*
 * A ball-jumping arcade screen that loads its assets asynchronously, then each frame runs input
 * and physics in update and renders the result in draw. Holding a touch squashes the ball and
 * builds launch speed, and releasing fires it upward. Rising above the upper platform collects its
 * coin, and falling back onto it makes that platform the new lower one while a fresh upper
 * platform slides in from above. Hitting the spike bands ends the round with a burst animation and
 * a transition whose completion calls reset. An instructions panel must be dismissed through its
 * play circle before the timer starts.
 */
package com.briladex.games;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class BallJump extends AppHandler {

    final static String folder = "ballJump";
    final static int MUSIC = 12;
    /**
     * Vertical distance of the collectible coin above the upper platform, applied on reset, on
     * landing and when the platform finishes sliding.
     */
    final static float COIN_PLATFORM_OFF = 50f;

    final static int WIDTH = 480;
    final static int HEIGHT = 800;

    /**
     * startT counts play time since the instructions were dismissed, and charging and sinking only
     * begin after 0.2 s. accAccumulated is the launch speed built up while holding.
     */
    float startT, delta, acc, accAccumulated, instrAlpha;
    float platform0Y, platform1Y, ballY, ballVelY, burstT, platform1Target;

    float x, y, ballScl;
    int burstF;
    boolean justTouched, isTouched, preparedToFire, ballInAir;
    boolean lowerPlatforms, firing, gameOver, instructions, canLand;

    OrthographicCamera cam;
    ShapeRenderer debug;
    AssetManager manager;

    Sound burstS, jumpS;

    Coin coin;
    Array<Coin> coinScatter = new Array<>();

    Transition transition;

    /**
     * Tap areas for the instructions panel (play at 312,245 and close at 168,245, radius 60) and
     * for the exit button.
     */
    Circle playCirc = new Circle(240 + 72, 285 - 40, 60);
    Circle closeCirc = new Circle(240 - 72, 285 - 40, 60);
    Circle exitCirc = new Circle(443, 660, 34);

    TextureRegion spikesR, platformR, ballR, backgroundR, instructionsR;
    /**
     * Burst animation frames indexed by burstF, which keeps counting past the last frame after
     * game over.
     */
    TextureRegion[] burstR = new TextureRegion[5];

    public BallJump(Game game) {
        super(game);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);

        debug = new ShapeRenderer();
        manager = new AssetManager();

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        coin = new Coin(game,-200, -200);
    }

    /**
     * Snaps the ball onto the upper platform's top, demotes that platform to lower, and parks the
     * new upper platform and its coin at 900. The lowerPlatforms phase in update then slides them
     * down to 200 and to a random target from 400 to 510.
     */
    private void ballLandedOnPlatform() {
        ballY = platform1Y + assets.h(platformR) / 2 - 10f;
        ballInAir = false;
        platform0Y = platform1Y;
        accAccumulated = 0;
        platform1Y = 900;

        coin.pos.set(WIDTH / 2, platform1Y + COIN_PLATFORM_OFF);
        coin.active = true;

        lowerPlatforms = true;
        platform1Target = MathUtils.random(400, 510);
    }

    /**
     * Called when the game-over transition ends, so a new round starts automatically.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int type) {
            reset();
        }
    };

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Drawn after the main batch has ended, so the transition overlay covers the whole scene and
     * the text sits on top of it.
     */
    private void drawGameOver() {
        transition.draw();

        if (gameOver) {
            batch.begin();
            assets.font.setColor(1, 1, 1, 1);
            assets.font.getData().setScale(1f);
            assets.font.draw(batch, "Game\nOver", 0, 460, WIDTH, Align.center, true);
            batch.end();
        }

    }

    private void gameOver() {
        gameOver = true;
        transition.start(0);
    }

    /**
     * Only queues the files; setting loadingAssets makes update poll updateAssets instead of
     * running the game.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(game.moy);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);

        manager.load("arcade/" + folder + "/burst.mp3", Sound.class);
        manager.load("arcade/" + folder + "/jump.mp3", Sound.class);
    }

    /**
     * manager.update returns true only once every queued asset is loaded, so regions and sounds
     * are fetched in that call and loading stops.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();

        if (manager.update()) {
            assets.setMusic(manager.get("music/music" + MUSIC + ".mp3",
                    Music.class));

            TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas",
                    TextureAtlas.class);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            spikesR = atlas.findRegion("spikes");
            platformR = atlas.findRegion("platform");
            ballR = atlas.findRegion("ball");

            burstS = manager.get("arcade/" + folder + "/burst.mp3", Sound.class);
            jumpS = manager.get("arcade/" + folder + "/jump.mp3", Sound.class);

            Tools.loadArray(atlas, burstR, "burst");

            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {
        // Unloads everything the manager loaded, including music, atlas and sounds.
        manager.clear();
    }

    @Override
    public void draw() {
        Gdx.gl.glClearColor(0.4745098f, 0.7764706f, 0.91764706f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(cam.combined);
        batch.begin();
        // The background is drawn without blending, and blending is turned back on for everything
        // layered over it.
        batch.disableBlending();
        batch.draw(backgroundR, 0, 0);
        batch.enableBlending();

        // The upper platform is drawn before the coin and the lower platform, so those appear in
        // front of it.
        main.drawTexture(platformR, WIDTH / 2, platform1Y);
        if(coin.active)coin.render(0,delta,1.3f);
        main.drawTexture(platformR, WIDTH / 2, platform0Y);
        main.drawTexture(spikesR, WIDTH / 2, 26, false, false, 1, 0);
        main.drawTexture(spikesR, WIDTH / 2, 680, false, true, 1, 0);

        if (gameOver) {
            // The guard stops indexing past the five frames, leaving the ball invisible once the
            // burst ends.
            if(burstF < 5) batch.draw(burstR[burstF], WIDTH / 2 - assets.w(burstR[burstF]) / 2, ballY);
        } else {
            // The ball scales vertically about its centre, and the offset keeps its bottom edge at
            // ballY. For example, with height 40 and ballScl 0.6, y is ballY minus 8 and the
            // bottom is y plus 20 minus 12, which equals ballY.
            batch.draw(ballR, WIDTH / 2 - assets.w(ballR) / 2, ballY -
                            (1 - ballScl) * assets.h(ballR) / 2f,
                    assets.w(ballR) / 2f, assets.h(ballR) / 2f, assets.w(ballR), assets.h(ballR),
                    1, ballScl, 0);
        }

        for(Coin c : coinScatter) c.draw();

        drawDefaultUI();
        drawInstructions();
        batch.end();
        drawGameOver();
    }

    void drawDefaultUI() {
        // The exit button fades out as the instructions fade in.
        float alpha = 1f - (instrAlpha);
        batch.setColor(1,1,1,alpha);
        main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        batch.setColor(1,1,1,1);
        game.drawCoins(-2,165f);
    }

    void drawInstructions() {
        if (instrAlpha != 0f) {
            batch.setColor(1, 1, 1, instrAlpha);
            // The panel's scale follows instrAlpha, so it grows while it fades in and shrinks
            // while it fades out.
            batch.draw(instructionsR, WIDTH / 2 + 5 - assets.w(instructionsR) / 2, HEIGHT / 4,
                    assets.w(instructionsR) / 2f, assets.h(instructionsR) / 2f,
                    assets.w(instructionsR), assets.h(instructionsR), instrAlpha,
                    instrAlpha, 0);
            batch.setColor(1,1,1,1);
        }
    }

    @Override
    public void leave() {
        game.appTransition.start(1);
    }

    @Override
    public void load() {
        game.app = this;
        game.main.setOrientation(true);
        instrAlpha = 1;
        instructions = true;
        // reset runs before loading begins, so the state is ready once the assets arrive.
        reset();
        loadAssets();
    }

    void reset() {
        startT = 0;
        burstT = 0;
        burstF = 0;
        gameOver = false;
        firing = false;
        preparedToFire = true;
        ballInAir = false;
        lowerPlatforms = false;
        coinScatter.clear();

        ballScl = 1;
        platform0Y = 200;
        platform1Y = 400;
        ballY = platform0Y + 20.5f - 10f;

        coin.pos.set(WIDTH / 2, platform1Y + COIN_PLATFORM_OFF);
        coin.active = true;

        accAccumulated = 0;
        ballVelY = 0;
    }

    @Override
    public void update(float delta) {
        // Input is copied once per frame so every check in this update sees the same touch state.
        this.delta = delta;
        isTouched = game.main.isTouched;
        justTouched = game.main.justTouched;
        x = game.main.x;
        y = game.main.y;

        if (loadingAssets) {
            updateAssets();
        } else {
            transition.update(delta);

            if (gameOver) {
                burstT += delta;

                // The burst frame advances every 0.06 s, so the five frames play in about 0.3 s.
                if(burstT > 0.06f) {
                    burstT = 0;
                    burstF++;
                }
            }
            else {
                // Exit is ignored while the instructions are up, because their close circle
                // handles leaving then.
                if(justTouched && exitCirc.contains(x,y) && !instructions) leave();

                if (!instructions) startT += delta;

                for(Coin c : coinScatter) c.update(delta);

                // While platforms slide, charging, launching and spike checks are all skipped.
                if (lowerPlatforms) {

                    if (platform0Y > 200) {
                        // The lower platform returns to 200 at 200 units/s and carries the ball
                        // with it. On overshoot both are clamped and the ball is re-seated on the
                        // platform.
                        float amt = delta * 200;
                        platform0Y -= amt;
                        ballY -= amt;

                        if (platform0Y < 200) {
                            platform0Y = 200;
                            ballY = platform0Y + assets.h(platformR) / 2 - 10f;
                        }
                    }

                    // The new upper platform drops from 900 at 400 units/s, and the coin moves
                    // with it.
                    if(platform1Y > platform1Target) {
                        float amt = 400 * delta;
                        platform1Y -= amt;
                        coin.pos.y -= amt;

                        if(platform1Y < platform1Target) {
                            platform1Y = platform1Target;
                            coin.pos.y = platform1Target + COIN_PLATFORM_OFF;
                        }
                    }

                    // Play resumes only after both platforms have reached their targets.
                    if (platform0Y <= 200 && platform1Y <= platform1Target){
                        lowerPlatforms = false;
                        preparedToFire = true;
                    }

                } else {

                    // While waiting to fire, the ball and lower platform sink at 15 units/s.
                    // Starting from ballY 210.5, the ball reaches the bottom spikes below 62 after
                    // about 10 s.
                    if (preparedToFire && startT > .2f) {
                        float amt = 15 * delta;
                        ballY -= amt;
                        platform0Y -= amt;
                    }

                    // Holding squashes the ball by 0.8/s and adds 160/s of launch speed until the
                    // scale drops below 0.4. That takes about 0.75 s, which caps the launch speed
                    // near 120.
                    if (isTouched && preparedToFire && startT > .2f) {
                        firing = true;

                        if (ballScl >= 0.4f) {
                            accAccumulated += 160 * delta;
                            ballScl -= 0.8f * delta;
                        }
                    }

                    // Releasing after a charge turns the stored amount into upward velocity and
                    // blocks a second charge until the next landing.
                    if (!isTouched && firing) {
                        ballVelY = accAccumulated;
                        firing = false;
                        preparedToFire = false;
                        canLand = false;
                        ballInAir = true;
                        game.playSound(jumpS,1);
                    }

                    // The ball dies if its top reaches 652 or its bottom drops below 62, whether
                    // or not it is in the air.
                    if ((ballY + assets.h(ballR) >= 652 ||
                            ballY < 62) && !gameOver) {

                        gameOver();
                        game.playSound(burstS,1);
                    }

                    if (ballInAir) {
                        platform0Y -= 360f * delta;
                        // Velocity loses 90 per second, and position moves 20 units per unit of
                        // velocity per second. A launch speed of 60 therefore rises about
                        // 20·60²/180 = 400 units before falling.
                        ballVelY -= 1.5f * (60 * delta); // Gravity adjusted with delta
                        ballY += (20 * delta * ballVelY);

                        if (ballScl < 1) ballScl += 1.5f * delta;

                        // canLand makes this fire once per jump. The first time the rising ball
                        // passes the upper platform's landing height, it collects the coin, awards
                        // 3 coins and spawns three scatter coins at the coin's position.
                        if(!canLand && ballVelY >= 0 && ballY > platform1Y +
                                assets.h(platformR) / 2 - 10f) {

                            canLand = true;
                            coin.active = false;

                            game.addCoins(3);
                            game.playSound(assets.coinS);

                            for(int i = 0; i < 3; i++)
                                coinScatter.add(new Coin(game,
                                        coin.pos.x, coin.pos.y));
                        }

                        // Landing needs a prior pass above the platform and a descending or
                        // stationary ball at or below its surface. Falling short never lands, so
                        // the ball ends in the bottom spikes.
                        if (canLand && ballVelY <= 0 && ballY <= platform1Y +
                                assets.h(platformR) / 2) {
                            ballLandedOnPlatform();
                        }
                    }

                    updateInstructions();
                }
            }
        }
    }

    /**
     * Fades the panel at 2 per second, so a full fade takes half a second. Taps count only when
     * the panel is almost fully visible, which stops accidental presses during a fade.
     */
    void updateInstructions() {
        if (instructions && instrAlpha < 1) {
            instrAlpha += (delta * 2);
            if (instrAlpha > 1) instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= (delta * 2);
            if (instrAlpha < 0) instrAlpha = 0;
        }

        if (justTouched && instrAlpha >= .95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
                // The timer restarts so the 0.2 s delay before sinking and charging counts from
                // this tap.
                startT = 0;
            }
            else if (closeCirc.contains(x, y)) leave();
        }
    }
}
