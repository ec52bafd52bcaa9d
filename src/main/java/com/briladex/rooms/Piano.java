/*
 * Runs a one-octave piano screen: eight white and five black keys are rectangles in an 800 by 480
 * space, and each key maps to one of thirteen sounds from a piano set or a funny set. load() mutes
 * MUSIC_VOLUME and queues assets, and update() polls the AssetManager until loading ends before it
 * installs the gesture detector, so key input only arrives once every sound has been fetched. The
 * gesture adapter turns taps and drags on keys into sounds plus a 0.2 highlight timer, which
 * update() counts down and draw() reads to pick the pressed texture. The exit and sound-switch
 * buttons are checked in update() using touch state copied from g.m.
 */
package com.briladex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;

public class Piano extends AppHandler {

    /**
     * Picks which of tangent regions 0 to 3 each white key is drawn with; for example, white key 1
     * uses region 3. Region 4 is kept for black keys.
     */
    final static int order[] = {0, 3, 2, 0, 3, 3, 2, 1};

    /**
     * Sound index for each white key, skipping the indices that black keys use; together with
     * blackTangentIndex it covers 0 to 12, which matches the 13 sounds per set.
     */
    final static int whiteTangentIndex[] = {0, 2, 4, 5, 7, 9, 11, 12};
    final static int blackTangentIndex[] = {1, 3, 6, 8, 10};

    /**
     * Copied from g.m on every update.
     */
    boolean isTouched, justTouched;
    /**
     * Indexed by soundSetting, so its two entries set the valid range 0 to 1.
     */
    final static String settingName[] = {"Piano", "Music Box"};
    TextureRegion backgroundR, tangentR[] = new TextureRegion[5], tangentDownR[] = new TextureRegion[5];
    Texture backgroundT;

    /**
     * Stays true while the pointer remains on a key, so that pan() does not retrigger the note on
     * every drag event.
     */
    boolean whitePlayed[] = new boolean[8], blackPlayed[] = new boolean[5];

    /**
     * Highlight timers per key, set to 0.2 when a key plays and lowered by delta in update(); a
     * key counts as pressed while its timer is above zero.
     */
    float delta, x, y, whiteT[] = new float[8], blackT[] = new float[5];
    Sound funnyS[] = new Sound[13], pianoS[] = new Sound[13];
    /**
     * 0 plays pianoS and 1 plays funnyS; any other value plays nothing.
     */
    int soundSetting;

    // black keys that overlap each white key
    int t0[] = {0};
    int t1[] = {0, 1};
    int t2[] = {1};
    int t3[] = {2};
    int t4[] = {2, 3};
    int t5[] = {3, 4};
    int t6[] = {4};
    int t7[] = {};

    /**
     * For example, white key 1 spans x 100 to 200, so it overlaps black key 0 (74 to 128) and
     * black key 1 (174 to 228).
     */
    int tangentsToCheck[][] = {t0, t1, t2, t3, t4, t5, t6, t7};

    /**
     * Button centres are in the same 800 by 480 space as the key rectangles, and they sit above
     * the key tops at y 290, so button presses never land on a key.
     */
    Circle exitCirc = new Circle(752, 383, 40);

    Rectangle whiteRect[] = new Rectangle[8], blackRect[] = new Rectangle[5];

    Circle nextSoundCirc = new Circle(531, 357, 40), prevSoundCirc = new Circle(267, 357, 40);

    GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {

        public boolean pan(float mx, float my, float dx, float dy) {

            // Divides by Tools.Sx and Tools.Sy and flips y from a top-left origin to the
            // bottom-left origin used by the rectangles.
            float x = mx / Tools.Sx;
            float y = (Gdx.graphics.getHeight() - my) / Tools.Sy;

            for (int i = 0; i < whiteRect.length; i++) {

                if (whiteRect[i].contains(x, y)) {
                    // A white rectangle also covers the black keys that lie over it, so touches on
                    // a black key must not sound the white key beneath it.
                    if (!onBlackTile(i, x, y)) {
                        if (!whitePlayed[i]) {
                            playWhite(i);
                        }
                    } else {

                        // Clearing the flag here means that sliding off a black key back onto this
                        // white key plays the white key again.
                        whitePlayed[i] = false;
                    }
                } else {
                    whitePlayed[i] = false;
                }
            }

            for (int i = 0; i < blackRect.length; i++) {

                if (blackRect[i].contains(x, y)) {
                    if (!blackPlayed[i]) {
                        playBlack(i);
                    }
                } else {
                    blackPlayed[i] = false;
                }
            }

            // Returning false leaves the event unconsumed.
            return false;
        }

        public boolean touchDown(float mx, float my, int pointer, int button) {

            float x = mx / Tools.Sx;
            float y = (Gdx.graphics.getHeight() - my) / Tools.Sy;

            for (int i = 0; i < whiteRect.length; i++) {

                if (whiteRect[i].contains(x, y)) {
                    if (!onBlackTile(i, x, y)) {
                        // Unlike pan(), a new press always plays the note, whatever the played
                        // flag says; playWhite sets the flag so the drag that follows does not
                        // play it a second time.
                        playWhite(i);
                    }
                }
            }

            for (int i = 0; i < blackRect.length; i++) {

                if (blackRect[i].contains(x, y)) {
                    playBlack(i);
                }

            }
            return false;
        }
    };

    AssetManager manager = new AssetManager();

    ShapeRenderer debug;

    GestureDetector detector;

    public Piano(Game game) {
        super(game);
        landscape = true;
        debug = new ShapeRenderer();
        detector = new GestureDetector(adapter);

        for (int i = 0; i < 8; i++) {
            whiteRect[i] = new Rectangle(0 + i * 100, 0, 100, 290);
        }

        for (int i = 0; i < 5; i++) {
            // The expression (i > 1 ? i + 1 : i) skips slot 2, so black key 2 sits at x 374 rather
            // than 274, which leaves no black key between white keys 2 and 3.
            blackRect[i] = new Rectangle(74 + (i > 1 ? i + 1 : i) * 100, 112, 54, 177);
        }
    }


    private void drawDebug() {
        // Blending is needed for the 0.6 alpha fills, and it is turned off again afterwards.
        Gdx.gl.glEnable(GL20.GL_BLEND);

        debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        debug.updateMatrices();

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);

        debug.begin(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i < whiteRect.length; i++) {
            debug.rect(whiteRect[i].x, whiteRect[i].y, whiteRect[i].width, whiteRect[i].height);
        }

        debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
        for (int i = 0; i < blackRect.length; i++) {
            debug.rect(blackRect[i].x, blackRect[i].y, blackRect[i].width, blackRect[i].height);
        }

        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Only queues the loads; updateAssets() finishes them over later frames while loadingAssets
     * stays true.
     */
    private void loadAssets() {
        // load assets
        loadingAssets = true;
        Tools.setupLoadingScreen(g.moy);

        // game textures
        manager.load("piano/items.atlas", TextureAtlas.class);
        manager.load("piano/piano.png", Texture.class);

        for (int i = 0; i < pianoS.length; i++) {
            // Each iteration queues one file from each set, so both arrays get all 13 sounds under
            // matching indices.
            manager.load("piano/sounds/piano/piano" + i + ".mp3", Sound.class);
            manager.load("piano/sounds/funny/funny" + i + ".mp3", Sound.class);
        }
    }

    private void playBlack(int i) {
        blackPlayed[i] = true;
        // Example: black key 2 uses blackTangentIndex[2] = 6, so it plays sound 6 and stays
        // highlighted until 0.2 of accumulated delta has passed.
        blackT[i] = 0.2f;
        if (soundSetting == 0) {
            pianoS[blackTangentIndex[i]].play();
        } else if (soundSetting == 1) {
            funnyS[blackTangentIndex[i]].play();
        }
    }

    private void playWhite(int i) {
        whitePlayed[i] = true;
        whiteT[i] = 0.2f;
        if (soundSetting == 0) {
            pianoS[whiteTangentIndex[i]].play();
        } else if (soundSetting == 1) {
            funnyS[whiteTangentIndex[i]].play();
        }
    }

    private void updateAssets() {
        // Progress is read before update(), so on the frame when loading completes the value shown
        // comes from the previous step.
        loadingProgress = manager.getProgress();
        if (manager.update()) {

            // init the assets
            TextureAtlas atlas = manager.get("piano/items.atlas", TextureAtlas.class);

            backgroundR = new TextureRegion(manager.get("piano/piano.png", Texture.class), 0, 0, 800, 480);

            for (int i = 0; i < pianoS.length; i++) {
                pianoS[i] = manager.get("piano/sounds/piano/piano" + i + ".mp3", Sound.class);
                funnyS[i] = manager.get("piano/sounds/funny/funny" + i + ".mp3", Sound.class);
            }

            for (int i = 0; i < 5; i++) {
                tangentR[i] = atlas.findRegion("tangent" + i);
                tangentDownR[i] = atlas.findRegion("tangentDown" + i);
            }

            loadingAssets = false;
            // The detector is installed only here, so playWhite and playBlack never run before the
            // sound arrays are filled.
            Gdx.input.setInputProcessor(detector);
        }
    }

    @Override
    public void dispose() {
        Gdx.input.setInputProcessor(null);
        m.MUSIC_VOLUME = 0.4f;
        // Unloads everything the manager loaded, including the sounds and the atlas.
        manager.clear();
    }

    @Override
    public void draw() {

        b.begin();

        // draw background
        b.disableBlending();
        // The background is drawn with blending disabled because it covers the whole 800 by 480
        // area.
        b.draw(backgroundR, 0, 0, 800, 480);

        b.enableBlending();
        // draw tiles
        for (int i = 0; i < 8; i++) {
            // Swaps the whole set of regions, so the pressed look keeps the same shape index given
            // by order[i].
            TextureRegion textures[] = whiteT[i] > 0 ? tangentDownR : tangentR;
            b.draw(textures[order[i]], -0.5f + i * 100, 0);
        }

        for (int i = 0; i < 5; i++) {
            // Uses the same x formula as blackRect, so the drawn keys match their hit areas.
            b.draw(blackT[i] > 0 ? tangentDownR[4] : tangentR[4], 74 + (i > 1 ? i + 1 : i) * 100, 112);
        }

        // draw music sound name
        a.font.setColor(27f / 255f, 100f / 255f, 86f / 255f, 1);
        a.font.getData().setScale(0.38f);
        // Centred across the full 800 width, with wrapping enabled.
        a.font.draw(b, settingName[soundSetting], 0, 369, 800, Align.center, true);

        // draw exit button
        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
        b.end();
    }

    @Override
    public void leave() {
        g.appTransition.start(1);
        Gdx.input.setInputProcessor(null);
        // Restores the volume that load() set to 0.
        m.MUSIC_VOLUME = 0.4f;
    }

    @Override
    public void load() {
        g.m.setOrientation(false);
        g.app = this;
        // Background music is silenced while the piano is open; leave() and dispose() set it back
        // to 0.4.
        m.MUSIC_VOLUME = 0f;
        loadAssets();
    }

    /**
     * Tests only the black keys listed for this white key and stops at the first hit; white key 7
     * has an empty list, so it always returns false.
     */
    boolean onBlackTile(int index, float x, float y) {
        boolean contains = false;

        for (int i = 0; i < tangentsToCheck[index].length; i++) {
            if (blackRect[tangentsToCheck[index][i]].contains(x, y)) {
                contains = true;
                break;
            }
        }

        return contains;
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
            for (int i = 0; i < 8; i++) {
                if (whiteT[i] > 0) {
                    // Timers can drop slightly below zero; only the sign matters to draw().
                    whiteT[i] -= delta;
                }
            }

            for (int i = 0; i < 5; i++) {
                if (blackT[i] > 0) {
                    blackT[i] -= delta;
                }
            }

            // g.backInputT works as a cooldown: this press sets it to 0.5, and a later press only
            // counts once it is below zero again.
            if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
                g.backInputT = 0.5f;
                leave();
            }

            if (justTouched) {

                if (exitCirc.contains(x, y)) {
                    leave();
                }

                // The bounds keep soundSetting inside 0 to 1, the range of settingName; only one
                // of the two buttons is handled per touch.
                if (nextSoundCirc.contains(x, y) && soundSetting < 1) {
                    soundSetting++;
                } else if (prevSoundCirc.contains(x, y) && soundSetting > 0) {
                    soundSetting--;
                }
            }
        }

    }
}
