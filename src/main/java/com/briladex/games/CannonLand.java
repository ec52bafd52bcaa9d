/*
 * A side-scrolling cannon-hopping minigame. The hero sits in a swinging cannon on a pole, and a
 * tap launches it along the cannon's direction under growing downward pull. The flight ends when
 * the hero enters another cannon, bounces off a pole, or drops below the screen. load() resets
 * state and queues assets, and update() drives loading until it finishes. After that, update()
 * runs the transition, poles, coins, hero flight, parallax and instruction overlay, while draw()
 * renders the world through the camera and then the UI in fixed screen space. The inner Pole class
 * reads and writes the outer hero state and the shared nextX/prevTop spawn cursor; a game over
 * starts a transition whose listener calls reset().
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
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.handlers.CamHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.ObjectShaker;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class CannonLand extends AppHandler {

    /**
     * Selects the track path "music/music" + MUSIC + ".mp3", built identically in loadAssets and
     * updateAssets so the fetch matches the queued load.
     */
    static final int MUSIC = 2;
    static final int WIDTH = 800,  HEIGHT = 480;
    static final String folder = "cannonLand";
    /**
     * Copied from game.main at the start of each update; x and y are landscape coordinates tested
     * against the GUI circles.
     */
    boolean isTouched, justTouched;
    float x, y;

    // camera
    Vector2 camTarget = new Vector2(), camLerp = new Vector2();
    OrthographicCamera cam;
    float delta;
    TextureRegion backgroundR, instructionsR, poleR, cannonR;
    CamHandler camHandler;
    boolean flying, gameOver, instructions, canBounce;
    /**
     * velX/velY hold the unit launch direction, and acc grows during flight to pull the hero down.
     * camDelta is the camera's x movement this frame, used for parallax. instrAlpha runs from 0 to
     * 1 and also fades the exit button inversely.
     */
    float velX, velY, acc, camDelta, prevCamX, heroAngle, instrAlpha;

    /**
     * Two copies of the background sit WIDTH apart and are wrapped in update so that together they
     * always cover the screen.
     */
    float backgroundX1, backgroundX2 = WIDTH;
    Sound landS, shootS, collisionS;

    // GUI
    Circle playCirc = new Circle(WIDTH - 322, 65, 60);
    Circle closeCirc = new Circle(WIDTH - 468, 65, 60);
    Circle exitCirc = new Circle(WIDTH - 40, HEIGHT - 110, 34);

    // game
    Circle heroBounds = new Circle(0, 0, 20);
    Array<Pole> poles = new Array<Pole>();
    /**
     * Read and flipped by each Pole constructor so consecutive poles alternate between hanging
     * from above and standing from below.
     */
    boolean prevTop;
    /**
     * X position for the next spawned Pole; each constructor advances it by a random 300 to 400.
     */
    float nextX;
    /**
     * heroPole is non-null only while the hero sits in a cannon. lastPole is the cannon just left,
     * and collisions with it are skipped so launching does not instantly re-land.
     */
    Pole heroPole, lastPole;

    Array<Coin> coins = new Array<Coin>();

    /**
     * Any finished transition restarts the round, which also clears gameOver.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) { reset(); }
    };
    Transition transition;

    AssetManager manager;
    ShapeRenderer debug;

    public CannonLand(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug = new ShapeRenderer();
        manager = new AssetManager();
        landscape = true;

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        camHandler = new CamHandler(cam, true);
        camHandler.setVerticalLimit(0, HEIGHT);
    }

    /**
     * Overlays collision shapes in world coordinates with 0.6 alpha: the hero circle in red,
     * cannon circles in yellow and pole rectangles in green. Blending is switched on only around
     * these calls.
     */
    private void drawDebug(){
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(cam.combined);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.circle(heroBounds.x, heroBounds.y, heroBounds.radius);
        debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
        for(Pole pole : poles)
            debug.circle(pole.bounds.x, pole.bounds.y, pole.bounds.radius);
        debug.setColor(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, 0.6f);
        for(Pole pole : poles)
            debug.rect(pole.poleBounds.x, pole.poleBounds.y, pole.poleBounds.width, pole.poleBounds.height);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * The transition is drawn every frame, and the text only while gameOver is set.
     */
    private void drawGameOver() {
        transition.draw();
        if(gameOver) {
            batch.begin();
            assets.font.setColor(1, 1, 1, 1);
            assets.font.getData().setScale(1);
            assets.font.draw(batch, "Game\nOver", 0, 280, WIDTH, Align.center, true);
            batch.end();
        }
    }

    /**
     * Setting gameOver makes update return right after transition.update, freezing play until the
     * listener resets.
     */
    private void gameOver() {
        System.out.println("gameOver");
        gameOver = true;
        transition.start(0);
    }

    /**
     * loadingAssets stays true, and update keeps calling updateAssets, until every queued file is
     * done; these paths must match those in updateAssets.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(game.moy);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        String folder = "arcade/"+CannonLand.folder+"/";
        manager.load(folder + "items.atlas", TextureAtlas.class);
        manager.load(folder + "background.png", Texture.class);
        manager.load(folder + "land.mp3", Sound.class);
        manager.load(folder + "shoot.mp3", Sound.class);
        manager.load(folder + "die.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update() is polled once per frame and returns true only when all queued assets
        // are loaded.
        if(manager.update()) { // if finished loading ...
            assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
            String folder = "arcade/"+CannonLand.folder+"/";
            TextureAtlas atlas = manager.get(folder + "items.atlas", TextureAtlas.class);
            // The background region is cut to exactly 800x480, one screen.
            backgroundR = new TextureRegion(manager.get(folder + "background.png", Texture.class),0,0,WIDTH,HEIGHT);
            instructionsR = atlas.findRegion("instructions");
            poleR = atlas.findRegion("pole");
            cannonR = atlas.findRegion("cannon");
            landS = manager.get(folder + "land.mp3", Sound.class);
            shootS = manager.get(folder + "shoot.mp3", Sound.class);
            collisionS = manager.get(folder + "die.mp3", Sound.class);
            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    @Override
    public void draw() {
        batch.begin();
        batch.disableBlending();
        // Drawn before the camera matrix is applied, so the background uses the screen-space
        // projection left by the previous frame's draw.
        batch.draw(backgroundR, (int)backgroundX1, 0);
        batch.draw(backgroundR, (int)backgroundX2, 0);
        batch.enableBlending();
        // The camera leads the hero by 200 while flying, or sits 250 ahead of the current cannon's
        // pole.
        camHandler.setTarget((flying) ? (heroBounds.x + 200) : (heroPole.posX + 250), heroBounds.y);
        camHandler.update();
        batch.setProjectionMatrix(cam.combined);
        batch.end();

        batch.begin();
        // Poles first, then the hero, then cannons, so the hero appears inside the cannon between
        // the two layers.
        for(Pole pole : poles) pole.drawPole();

        game.moy.setSize(.3f);
        game.moy.setRotation(heroAngle);
        game.moy.draw(heroBounds.x, heroBounds.y - 32, delta);

        for(Pole pole : poles) pole.draw();
        for(Coin coin : coins) coin.draw();
        batch.end();

        // Switches back to fixed screen space for the UI.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        batch.begin();
        drawDefaultUI();
        drawInstructions();
        batch.end();
        drawGameOver();
    }

    void drawDefaultUI() {
        float alpha = 1 - instrAlpha;
        batch.setColor(1, 1, 1, alpha);
        main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        batch.setColor(1,1,1,1);
        game.drawCoins(-2, -124);
    }

    /**
     * Scales the panel by instrAlpha about its own center, centered at x = 405, so it grows and
     * shrinks while fading.
     */
    void drawInstructions() {
        if(instrAlpha == 0) return;
        batch.setColor(1,1,1,instrAlpha);
        batch.draw(instructionsR, 405 - assets.w(instructionsR)/2f, 25, assets.w(instructionsR)/2f, assets.h(instructionsR)/2f,
                assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0);
        batch.setColor(1,1,1,1);
    }

    @Override
    public void leave() {
        game.appTransition.start(1);
    }

    @Override
    public void load() {
        game.app = this;
        game.main.setOrientation(false);
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }

    /**
     * Places the hero at (0, 240) and snaps the camera there. nextX = -200 puts the first of four
     * poles at -200 and the rest 300 to 400 apart. prevTop is not reset, so the first pole's side
     * continues alternating from the last round.
     */
    void reset() {
        gameOver = false;
        heroBounds.setPosition(0, 240);
        camHandler.setValues(heroBounds.x, heroBounds.y, 1);
        prevCamX = cam.position.x;
        camDelta = 0;
        nextX = -200;
        backgroundX1 = 0;
        backgroundX2 = WIDTH;

        acc = 0;
        flying = false;
        lastPole = null;
        heroPole = null;
        poles.clear();
        for(int i=0 ;i < 4; i++) poles.add(new Pole());
        setHeroPole(poles.get(0), false);
    }

    /**
     * Puts the hero 55 units out along the direction heroAngle + 90. For example, heroAngle 0
     * gives cos 90 = 0 and sin 90 = 1, which places the hero 55 above the cannon center. A catch
     * adds 3 coins and spawns 3 coin effects.
     */
    public void setHeroPole(Pole heroPole, boolean collected) {
        flying = false;
        this.heroPole = heroPole;
        heroBounds.x = this.heroPole.posX + MathUtils.cosDeg(heroAngle+90) * 55;
        heroBounds.y = this.heroPole.posY + MathUtils.sinDeg(heroAngle+90) * 55;

        if(collected) {
            game.addCoins(3);
            game.playSound(assets.coinS);
            for(int i=0 ;i < 3; i++)
                coins.add(new Coin(game, this.heroPole.posX, this.heroPole.posY));
        }
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = game.main.isTouched;
        justTouched = game.main.justTouched;
        x = game.main.xLand;
        y = game.main.yLand;

        // While loading, no game logic runs.
        if(loadingAssets) updateAssets();
        else {
            transition.update(delta);
            if(gameOver) return;

            // poles
            for(int i=poles.size-1; i >= 0; i--) {
                Pole pole = poles.get(i);
                pole.update();
                if(pole.posX < camHandler.getX()-400 - 60) {
                    poles.removeIndex(i);
                    poles.add(new Pole());
                }
            }

            // coin
            for(int i=coins.size - 1; i >= 0; i--) {
                Coin coin = coins.get(i);
                coin.update(delta);
                if(coin.alpha <= 0) coins.removeIndex(i);
            }

            // hero
            if(heroPole != null) {
                // heroAngle + 90 equals the cannon's angle, so the hero stays at the muzzle as the
                // cannon swings.
                heroAngle = heroPole.angle - 90;
                heroBounds.x = heroPole.posX + MathUtils.cosDeg(heroAngle+90) * 55;
                heroBounds.y = heroPole.posY + MathUtils.sinDeg(heroAngle+90) * 55;

                // Launching requires dismissed instructions and a tap outside the exit button.
                // canBounce allows one pole bounce per flight.
                if(justTouched && !instructions && !exitCirc.contains(x, y)) {
                    flying = true;
                    game.playSound(shootS);
                    velX = MathUtils.cosDeg(heroPole.angle);
                    velY = MathUtils.sinDeg(heroPole.angle);
                    acc = 0;
                    lastPole = heroPole;
                    canBounce = true;
                    heroPole = null;
                }
            }

            camDelta = cam.position.x - prevCamX;
            prevCamX = cam.position.x;

            // Parallax: both copies scroll by a 30th of the camera's movement (delta*2 at 60 fps).
            backgroundX1 -= camDelta / 30;
            backgroundX2 -= camDelta / 30;

            // A copy that scrolls past -WIDTH jumps ahead by 2 * WIDTH, for example -805 becomes
            // 795, and the reverse applies when moving the other way.
            if(backgroundX1 <= -WIDTH) backgroundX1 = WIDTH*2 + backgroundX1;
            if(backgroundX2 <= -WIDTH) backgroundX2 = WIDTH*2 + backgroundX2;
            if(backgroundX1 > WIDTH) backgroundX1 = backgroundX1 - WIDTH*2;
            if(backgroundX2 > WIDTH) backgroundX2 = backgroundX2 - WIDTH*2;

            // The hero moves at 650 units per second along the launch direction. acc rises by 10
            // per second, so after 1 second the extra fall is 60 * 10 = 600 units per second. The
            // hero also spins at 30 degrees per second.
            if(flying) {
                heroAngle -= 30 * delta;
                heroBounds.x += (650f * (velX * delta));
                heroBounds.y += (650f * (velY * delta));
                acc += 10 * delta;
                heroBounds.y -= (60 * (acc * delta));
            }

            // Fires once, because the next update returns early on gameOver.
            if(heroBounds.y < -40) {
                gameOver();
                game.playSound(assets.timberFallS);
            }

            if(justTouched && exitCirc.contains(x, y) && !instructions)
                leave();
            updateInstructions();
        }
    }

    /**
     * Fades at 2 per second, about half a second either way. Taps count only when the overlay is
     * nearly opaque (at least 0.95): play hides it and close leaves.
     */
    void updateInstructions() {
        if(instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if(instrAlpha > 1)
                instrAlpha = 1;
        }
        if(!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if(instrAlpha < 0)
                instrAlpha = 0;
        }
        if(justTouched) {
            if(instrAlpha >= 0.95f) {
                if(playCirc.contains(x, y)) {
                    instructions = false;
                } else {
                    if(closeCirc.contains(x, y)) {
                        leave();
                    }
                }
            }
        }
    }

    /**
     * A cannon on a pole. Top poles extend upward from the cannon (posY between 220 and 360), and
     * bottom poles extend downward (posY between 60 and 200). Both the pole rectangle and the
     * drawn pole follow that side.
     */
    class Pole {
        static final float HEIGHT = 400, WIDTH = 39;
        boolean top;
        float posX, posY;
        float deg, angle;

        Circle bounds = new Circle(0, 0, 45);
        Rectangle poleBounds = new Rectangle();
        ObjectShaker shaker = new ObjectShaker();

        Pole() {
            top = !prevTop;
            posX = nextX;
            // A random starting phase makes the cannons swing out of step with each other.
            deg = MathUtils.random(360);

            if(top) posY = MathUtils.random(220, 360);
            else posY = MathUtils.random(60, 200);

            bounds.setPosition(posX, posY);
            poleBounds.width = WIDTH;
            poleBounds.height = HEIGHT;
            poleBounds.x = posX - poleBounds.width/2f;
            poleBounds.y = posY - ((top) ? 0 : HEIGHT);
            nextX += MathUtils.random(300, 400);
            prevTop = top;
        }

        void draw() {
            main.drawTexture(cannonR, posX + shaker.x, posY + shaker.y, 1, angle);
        }

        /**
         * Offsets the pole texture by half its height so it extends from the cannon toward the top
         * or bottom, matching poleBounds.
         */
        void drawPole() {
            if(top) {
                main.drawTexture(poleR, posX + shaker.x, posY + shaker.y + assets.h(poleR)/2f);
            } else {
                main.drawTexture(poleR, posX + shaker.x, posY + shaker.y - assets.h(poleR)/2f);
            }
        }

        /**
         * angle = 60 * sin(deg) swings the cannon between -60 and 60 degrees. deg advances 100 per
         * second, so one full swing takes 3.6 seconds. The cannon circle (radius 45) is checked
         * before the pole, so a landing wins over a bounce; a pole hit reverses horizontal
         * velocity once per flight and shakes the pole.
         */
        void update() {
            deg += 100 * delta;
            if(deg > 360) deg -= 360;
            angle = 60 * MathUtils.sinDeg(deg);
            shaker.update(delta);

            if(heroPole == null && lastPole != this) {
                if(Intersector.overlaps(heroBounds, bounds)) {
                    setHeroPole(this, true);
                    game.playSound(landS);
                } else if(Intersector.overlaps(heroBounds, poleBounds)){
                    if(canBounce) {
                        velX *= -1;
                        shaker.shake(.7f, 5f);
                        game.playSound(collisionS);
                        canBounce = false;
                    }
                }
            }
        }
    }
}
