/*
 * A landscape guitar screen with six strings and five chord buttons. load() queues textures and
 * sounds on an AssetManager, and update() polls it until everything is ready. It then fetches the
 * assets and installs a gesture detector. From then on, touch-down and pan gestures over a string
 * play either a plain string sound or a chord-specific variant, picked by the finger's horizontal
 * position. Tapping a chord button plays the whole chord and starts timed string wobbles, which
 * update() decays and draw() shows as a sine offset on each string sprite.
 */
package com.briladex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;

public class Guitar extends AppHandler {
    /**
     * Each table lists the string indices (0 to 5) that have their own sound in that chord; a
     * string's position in the table indexes the matching sound array, so each table's length must
     * equal that array's length (2 for em, 3 for the others).
     */
    static final int[] emSpecial = { 1, 2 };
    static final int[] amSpecial = { 2, 3, 4 };
    static final int[] dSpecial = { 3, 4, 5 };
    static final int[] gSpecial = { 0, 1, 5 };
    static final int[] cSpecial = { 1, 2, 4 };

    TextureRegion backgroundR, stringR[] = new TextureRegion[6], chordR[] = new TextureRegion[5];
    Sound stringS[] = new Sound[6], chordS[] = new Sound[5], amS[] = new Sound[3], dS[] = new Sound[3],
            emS[] = new Sound[2], gS[] = new Sound[3], cS[] = new Sound[3];
    /**
     * stringPlayed marks strings already sounded during the current touch, so a finger resting or
     * dragging over a string plays it only once until it lifts.
     */
    boolean isTouched, justTouched, stringPlayed[] = new boolean[6];
    /**
     * stringVibration is each string's wobble amplitude, stringDeg its sine phase in degrees, and
     * chordT a countdown in seconds before a chord-triggered wobble starts.
     */
    float x, y, delta, stringVibration[] = new float[6], stringDeg[] = new float[6], chordT[] = new float[6];
    Circle exitCirc = new Circle(763, 385, 40), chordCirc[] = new Circle[5];
    Rectangle stringRect[] = new Rectangle[6];
    GestureAdapter adapter = new GestureAdapter() {
        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            // Screen y grows downward, so it is flipped against the window height and both axes
            // are divided by Tools.Sx and Tools.Sy before testing the string rectangles.
            float x2 = x / Tools.Sx, y2 = (Gdx.graphics.getHeight() - y) / Tools.Sy;
            for (int j = 0; j < stringRect.length; j++)
                if (stringRect[j].contains(x2, y2) && !stringPlayed[j])
                    playSound(j, x2);
            return false;
        };

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            // pan reports the current finger position, so dragging across several strings strums
            // each one once.
            float x2 = x / Tools.Sx, y2 = (Gdx.graphics.getHeight() - y) / Tools.Sy;
            for (int j = 0; j < stringRect.length; j++)
                if (stringRect[j].contains(x2, y2) && !stringPlayed[j])
                    playSound(j, x2);
            return false;
        }
    };
    AssetManager manager = new AssetManager();
    ShapeRenderer debug;
    GestureDetector detector;

    public Guitar(Game game) {
        super(game);

        landscape = true;
        debug = new ShapeRenderer();
        detector = new GestureDetector(adapter);

        for (int i = 0; i < chordCirc.length; i++)
            chordCirc[i] = new Circle(80 + i * 140, 385, 26);
        for (int i = 0; i < stringRect.length; i++)
            stringRect[i] = new Rectangle(0, 400 - 105 - i * 55, 714, 45);
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // The projection is fixed to 800 by 480, so the rectangles are drawn in the same space
        // they are tested in.
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeType.Filled);
        for (int i = 0; i < stringRect.length; i++)
            debug.rect(stringRect[i].x, stringRect[i].y, stringRect[i].width, stringRect[i].height);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void loadAssets() {
        // While loadingAssets is true, update() only advances loading, and no gesture input is
        // installed.
        loadingAssets = true;
        Tools.setupLoadingScreen(g.moy);
        manager.load("guitar/items.atlas", TextureAtlas.class);
        // Sound files are named guitar/sounds/<name><index>.mp3, with indices 0 up to the array
        // length minus one; getSound must use the same names.
        loadSound(stringS, "string");
        loadSound(chordS, "chord");
        loadSound(amS, "am");
        loadSound(dS, "d");
        loadSound(emS, "em");
        loadSound(gS, "g");
        loadSound(cS, "c");
    }

    private void playSound(int j, float x) {
        // The gesture's own x picks the chord column: x = 300 gives column 2, D. Columns outside 0
        // to 4 play nothing.
        int chord = MathUtils.floor(x / 143);
        // The string is marked and its wobble reset to full amplitude 4 even when the column is
        // outside 0 to 4 and no sound plays.
        stringPlayed[j] = true;
        stringVibration[j] = 4;
        switch (chord) {
        case 0:
            // For example, j = 2 in column 0 finds index 1 in emSpecial, so emS[1] plays; j = 0 is
            // not listed, gives -1, and the plain stringS[0] plays.
            int emIndex = Tools.getPositionInArray(emSpecial, j);
            if (emIndex == -1)
                stringS[j].play();
            else
                emS[emIndex].play();
            break;
        case 1:
            int amIndex = Tools.getPositionInArray(amSpecial, j);
            if (amIndex == -1)
                stringS[j].play();
            else
                amS[amIndex].play();
            break;
        case 2:
            int dIndex = Tools.getPositionInArray(dSpecial, j);
            if (dIndex == -1)
                stringS[j].play();
            else
                dS[dIndex].play();
            break;
        case 3:
            int gIndex = Tools.getPositionInArray(gSpecial, j);
            if (gIndex == -1)
                stringS[j].play();
            else
                gS[gIndex].play();
            break;
        case 4:
            int cIndex = Tools.getPositionInArray(cSpecial, j);
            if (cIndex == -1)
                stringS[j].play();
            else
                cS[cIndex].play();
            break;
        }
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update() returns true once every queued asset has loaded; only then are regions
        // and sounds fetched, once.
        if (manager.update()) {
            TextureAtlas atlas = manager.get("guitar/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            for (int i = 0; i < 6; i++)
                stringR[i] = atlas.findRegion("string" + i);
            for (int i = 0; i < 5; i++)
                chordR[i] = atlas.findRegion("chord" + i);
            getSound(stringS, "string");
            getSound(chordS, "chord");
            getSound(amS, "am");
            getSound(dS, "d");
            getSound(emS, "em");
            getSound(gS, "g");
            getSound(cS, "c");
            loadingAssets = false;
            // The detector is installed only after the sound arrays are filled, so gestures never
            // reach unfilled entries.
            Gdx.input.setInputProcessor(detector);
        }
    }

    @Override
    public void dispose() {
        // Input is detached and music volume restored to 0.4, undoing the mute from load();
        // clear() unloads every asset the manager holds.
        Gdx.input.setInputProcessor(null);
        m.MUSIC_VOLUME = 0.4f;
        manager.clear();
    }

    @Override
    public void draw() {
        b.begin();

        // Blending is off only for the full-screen background and back on for the sprites drawn
        // over it.
        b.disableBlending();
        b.draw(backgroundR, 0, 0, 800, 480);
        b.enableBlending();

        for (int i = 0; i < 5; i++)
            m.drawTexture(chordR[i], chordCirc[i].x, chordCirc[i].y, false, false, 1, 0);
        for (int i = 0; i < 6; i++)
            m.drawTexture(stringR[i], 400, 320 - i * 55
                    + (i > 2 ? 0.5f : 1) * (MathUtils.sinDeg(stringDeg[i]) * stringVibration[i]), false, false, 1, 0);

        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2f,
                exitCirc.y - a.h(a.button_exitR) / 2f);
        b.end();
    }

    /**
     * manager.get throws for an asset that has not finished loading, so this runs only after
     * manager.update() has returned true.
     */
    void getSound(Sound[] sound, String name) {
        for (int i = 0; i < sound.length; i++)
            sound[i] = manager.get("guitar/sounds/" + name + i + ".mp3", Sound.class);
    }

    @Override
    public void leave() {
        // leave() starts transition 1 and detaches input but keeps the assets; dispose() is what
        // unloads them.
        g.appTransition.start(1);
        Gdx.input.setInputProcessor(null);
        m.MUSIC_VOLUME = 0.4f;
    }

    @Override
    public void load() {
        g.m.setOrientation(false);
        g.app = this;
        // Music is muted while this screen is active and set back to 0.4 on leave or dispose.
        m.MUSIC_VOLUME = 0;
        loadAssets();
    }

    void loadSound(Sound[] sound, String name) {
        for (int i = 0; i < sound.length; i++)
            manager.load("guitar/sounds/" + name + i + ".mp3", Sound.class);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;
        if (loadingAssets) {
            updateAssets();
        } else {
            // Lifting the finger re-arms every string for the next touch.
            if (!isTouched)
                for (int i = 0; i < 6; i++)
                    stringPlayed[i] = false;
            for (int i = 0; i < 6; i++) {
                if (chordT[i] > 0) {
                    chordT[i] -= delta;
                    // When a countdown crosses zero it is clamped to 0 and the string starts at
                    // full amplitude 4.
                    if (chordT[i] <= 0) {
                        chordT[i] = 0;
                        stringVibration[i] = 4;
                    }
                }
                // Phase advances 860 degrees per second per unit of amplitude, and amplitude drops
                // 1.8 per second, so a full wobble of 4 stops after about 2.2 s.
                stringDeg[i] += 860 * delta * stringVibration[i];
                if (stringVibration[i] > 0) {
                    stringVibration[i] -= 1.8f * delta;
                    if (stringVibration[i] < 0)
                        stringVibration[i] = 0;
                }
            }
            // The key only acts while g.backInputT is below zero, and it is set to 0.5 right away,
            // so a held BACK does not call leave() again at once.
            if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
                g.backInputT = 0.5f;
                leave();
            }
            if (justTouched) {
                if (exitCirc.contains(x, y))
                    leave();
                for (int i = 0; i < chordCirc.length; i++)
                    if (chordCirc[i].contains(x, y)) {
                        chordS[i].play();
                        // stagger the string vibrations to imitate a strum
                        for (int j = 0; j < 6; j++)
                            chordT[j] = 0.1f + 0.05f * j;
                        break;
                    }
            }
        }
    }
}
