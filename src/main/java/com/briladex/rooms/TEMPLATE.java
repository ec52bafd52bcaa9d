/*
 * A minimal portrait screen: it queues one atlas, polls the AssetManager in update until loading
 * ends, then draws a background and an exit button. Tapping the exit circle or pressing back hands
 * control to appTransition.
 */
package com.briladex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;

public class TEMPLATE extends AppHandler {

    /**
     * Virtual screen size; drawDebug uses it for its projection.
     */
    static final int HEIGHT = 800;

    /**
     * Sets both the landscape flag and the orientation requested in load.
     */
    static final boolean PORTRAIT = true;

    static final int WIDTH = 480;

    /**
     * Folder whose items.atlas is loaded.
     */
    protected static final String folder = "replace";

    TextureAtlas atlas;
    TextureRegion backgroundR;

    float delta;

    boolean isTouched;
    boolean justTouched;

    float x;
    float y;
    Circle exitCirc;

    AssetManager manager;
    ShapeRenderer debug;

    public TEMPLATE(Game game) {

        super(game);

        landscape = !PORTRAIT;

        manager = new AssetManager();
        exitCirc = new Circle(432.0f, 634.0f, 40.0f);
        debug = new ShapeRenderer();
    }

    private void drawDebug() {

        Gdx.gl.glEnable(GL20.GL_BLEND);

        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeType.Filled);

        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void loadAssets() {

        loadingAssets = true;

        Tools.setupLoadingScreen(g.moy);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
    }

    private void updateAssets() {

        loadingProgress = manager.getProgress();

        // Regions are looked up only after every queued asset has finished loading.
        if (manager.update()) {

            TextureAtlas itemA = manager.get(folder + "/items.atlas",
                    TextureAtlas.class);

            backgroundR = itemA.findRegion("background");

            // Until this is cleared, update only polls loading and draw's regions are not yet set.
            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {

        manager.clear();
    }

    @Override
    public void draw() {

        b.begin();

        b.disableBlending();
        b.draw(backgroundR, 0.0f, 0.0f);

        b.enableBlending();
        // Subtracts half the button's size so it is centred on exitCirc, which is also the tap
        // area.
        b.draw(a.button_exitR, exitCirc.x
                - a.w(a.button_exitR) / 2.0f, exitCirc.y
                - a.h(a.button_exitR) / 2.0f);

        b.end();
    }

    @Override
    public void leave() {

        g.appTransition.start(1);
    }

    @Override
    public void load() {

        g.m.setOrientation(PORTRAIT);
        g.app = this;

        loadAssets();
    }

    @Override
    public void update(float delta) {

        this.delta = delta;

        isTouched = m.isTouched;
        justTouched = m.justTouched;
        x = m.x;
        y = m.y;

        if (loadingAssets) {

            updateAssets();
        } else {

            // backInputT works as a half-second cooldown so one press does not leave twice.
            if (Gdx.input.isKeyPressed(Keys.BACK)
                    && g.backInputT < 0.0f) {
                g.backInputT = 0.5f;
                leave();
            }

            if (justTouched) {

                if (exitCirc.contains(x, y)) {

                    leave();
                }
            }
        }
    }
}
