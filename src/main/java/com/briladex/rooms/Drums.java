/*
 * A seven-pad drum room: each pad has its own sound and a hit texture. load mutes the music and
 * queues one atlas and seven sounds. update pumps the asset manager until it finishes, then hands
 * touches to the gesture adapter. After that it counts down each pad's highlight timer and leaves
 * on BACK or on a tap of the exit circle. draw swaps in a pad's hit texture while its timer is
 * above zero.
 */
package com.briladex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Circle;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;

/**
 * A drum kit: kick, snare, hi-hat, two toms, floor tom and crash, each pad sounding when tapped.
 */
public class Drums extends AppHandler {
    /**
     * Index i ties together pad i's circle, its sound drum i, and its regions pad i and padHit i.
     * For example, pad 0 is centred at (400, 120) with radius 95 in the 800x480 layout.
     */
    static final float[] PAD_X = { 400, 220, 90, 320, 480, 590, 670 };
    static final float[] PAD_Y = { 120, 190, 320, 350, 350, 180, 310 };
    static final float[] PAD_R = { 95, 70, 60, 60, 60, 75, 62 };

    TextureRegion backgroundR, padR[] = new TextureRegion[7], padHitR[] = new TextureRegion[7];
    Sound drumS[] = new Sound[7];
    boolean isTouched, justTouched;
    /**
     * padT[i] holds the seconds left on pad i's highlight: a hit sets it to 0.15, and update
     * subtracts delta.
     */
    float x, y, delta, padT[] = new float[7];
    Circle exitCirc = new Circle(752, 383, 40), padCirc[] = new Circle[7];
    GestureAdapter adapter = new GestureAdapter() {
        // Example: with Sx = Sy = 2 on a 960-pixel-high screen, a touch at (800, 100) maps to
        // (400, 430). Returning false reports the touch as unhandled.
        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            // Turns screen pixels into the 800x480 layout and flips y.
            float x2 = x / Tools.Sx, y2 = (Gdx.graphics.getHeight() - y) / Tools.Sy;
            // There is no break, so every pad containing the point sounds.
            for (int i = 0; i < padCirc.length; i++)
                if (padCirc[i].contains(x2, y2)) {
                    drumS[i].play();
                    padT[i] = 0.15f;
                }
            return false;
        }
    };
    /**
     * The manager owns the atlas and the sounds; clear() in dispose unloads them.
     */
    AssetManager manager = new AssetManager();
    GestureDetector detector;

    public Drums(Game game) {
        super(game);

        landscape = true;
        detector = new GestureDetector(adapter);

        for (int i = 0; i < padCirc.length; i++)
            padCirc[i] = new Circle(PAD_X[i], PAD_Y[i], PAD_R[i]);
    }

    private void loadAssets() {
        // While this flag is set, update only advances loading and ignores pads and exit.
        loadingAssets = true;
        Tools.setupLoadingScreen(g.moy);
        manager.load("drums/items.atlas", TextureAtlas.class);
        for (int i = 0; i < drumS.length; i++)
            manager.load("drums/sounds/drum" + i + ".mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // Input is attached only once every sound has loaded.
        if (manager.update()) {
            TextureAtlas atlas = manager.get("drums/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            Tools.loadArray(atlas, padR, "pad");
            Tools.loadArray(atlas, padHitR, "padHit");
            for (int i = 0; i < drumS.length; i++)
                drumS[i] = manager.get("drums/sounds/drum" + i + ".mp3", Sound.class);
            loadingAssets = false;
            // Attaching input last guarantees drumS holds loaded sounds before touchDown can play
            // them.
            Gdx.input.setInputProcessor(detector);
        }
    }

    @Override
    public void dispose() {
        Gdx.input.setInputProcessor(null);
        m.MUSIC_VOLUME = 0.4f;
        manager.clear();
    }

    @Override
    public void draw() {
        b.begin();

        // The full-screen background is drawn without blending; blending is then restored for the
        // pads' transparency.
        b.disableBlending();
        b.draw(backgroundR, 0, 0, 800, 480);
        b.enableBlending();

        for (int i = 0; i < padCirc.length; i++)
            m.drawTexture(padT[i] > 0 ? padHitR[i] : padR[i], padCirc[i].x, padCirc[i].y);

        // The button's region is centred on exitCirc by offsetting half its size.
        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2f,
                exitCirc.y - a.h(a.button_exitR) / 2f);
        b.end();
    }

    @Override
    public void leave() {
        // Only leave starts the app transition, with mode 1; assets stay loaded until dispose.
        g.appTransition.start(1);
        Gdx.input.setInputProcessor(null);
        m.MUSIC_VOLUME = 0.4f;
    }

    @Override
    public void load() {
        g.m.setOrientation(false);
        g.app = this;
        // Music is muted while the drums are open; leave and dispose set it back to 0.4.
        m.MUSIC_VOLUME = 0;
        loadAssets();
    }

    @Override
    public void update(float delta) {
        // Touch state and landscape coordinates are copied from g.m once per frame.
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;
        if (loadingAssets) {
            updateAssets();
        } else {
            // A timer can end slightly below zero and stays there until the next hit.
            for (int i = 0; i < padT.length; i++)
                if (padT[i] > 0)
                    padT[i] -= delta;
            // BACK acts only while g.backInputT is below zero, and setting it to 0.5 stops the
            // same press from leaving again straight away.
            if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
                g.backInputT = 0.5f;
                leave();
            }
            // The exit test uses the g.m landscape coordinates against the circle at (752, 383),
            // radius 40.
            if (justTouched && exitCirc.contains(x, y))
                leave();
        }
    }
}
