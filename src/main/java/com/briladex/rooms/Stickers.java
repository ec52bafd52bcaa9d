/*
 * A portrait sticker album: five swipeable pages hold seven slots each, 35 stickers in all. Assets
 * load through an AssetManager polled from update, and only once loading ends are the Spine
 * objects and regions built and the gesture detector installed. Tapping the take area starts the
 * pack animation; a fast rightward pan across it plays "break", and the animation's "done" event
 * picks a random unobtained sticker. The player then drags that sticker onto its own slot on the
 * current page, and updateSwipe eases the page scroll set by pans and flings. Progress goes to
 * prefs under "stickers_" keys through loadData and saveData.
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
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.DragableListener;
import com.briladex.interfaces.SpineListener;
import com.briladex.pet7.Game;
import com.briladex.utils.DragableObject;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;

public class Stickers extends AppHandler {

    /**
     * Quality codes understood only by checkQuality; their values matter only for that comparison.
     */
    static final int EPIC = 1;
    /**
     * Sentinel for stickerBeingPlaced meaning nothing is waiting to be placed; saveData stores it
     * as is, so loadData leaves the dragable inactive.
     */
    static final int NO_STICKER = -1;
    static final int RARE = 0;
    /**
     * Number of album pages; at seven slots each this gives the 35 entries of stickerR.
     */
    static final int THEMES = 5;

    protected static final String folder = "stickers";

    TextureAtlas animationA;
    SkeletonData animationD;
    TextureAtlas atlas;
    TextureRegion buyStickerR;
    /**
     * Phase in degrees for the bobbing of the waiting sticker; update advances it by 340 per
     * second and zeroes it while the sticker is away from its origin.
     */
    float cardDeg;
    float delta;
    /**
     * Horizontal scroll speed in units per frame; fling sets it and updateSwipe damps it by 0.93
     * each frame.
     */
    float flingVel;

    boolean isTouched;
    boolean justTouched;

    /**
     * Horizontal album offset: page p is centred when menuPos is -520 * p, and updateSwipe clamps
     * it to [-2160, 80].
     */
    float menuPos;

    /**
     * Index of the page whose rest position is nearest menuPos, recomputed in every updateSwipe.
     */
    int page;

    TextureRegion pageDotR;
    TextureRegion pickStickerR;
    TextureAtlas placeAnimationA;
    SkeletonData placeAnimationD;

    SpineObject spine;
    SpineObject spinePlace;
    /**
     * Free picks left; loadData starts it at 3 when no saved data exists.
     */
    public int stickersAvailable;
    int stickersCollected;

    TextureRegion stickersCollectedR;

    float x;

    float y;
    AssetManager manager;

    TextureRegion[] pageR;
    TextureRegion[] stickerR;
    Circle exitCirc;

    boolean[] stickerObtained;
    /**
     * Index into stickerR (0 to 34) of the sticker drawn but not yet placed, or NO_STICKER.
     */
    int stickerBeingPlaced;

    /**
     * Bottom-left tap area for taking or buying a sticker.
     */
    Rectangle takeStickerRect;
    /**
     * Bottom-right tap area around the dragable's origin (420, 40), where a drag can begin.
     */
    Rectangle stickerRect;
    String savePrep;
    Rectangle[] page0;
    Rectangle[] page1;
    Rectangle[] page2;
    Rectangle[] page3;
    Rectangle[] page4;
    /**
     * Indexed as [page][slot]; slot i on page p belongs to sticker p * 7 + i, and each 800 - n
     * turns a top-down edge into y-up, so (43, 800 - 263) has its bottom at y = 537.
     */
    Rectangle[][] pageBounds;

    /**
     * On release, placement succeeds only if the drop point lies in the one slot that belongs to
     * the held sticker; sticker 16, for example, must land in slot 2 of page 2. Any other drop
     * changes nothing here.
     */
    DragableListener dragableListener = new DragableListener() {
        @Override
        public void releasedObject(float x, float y) {

            for (int i = 0; i < 7; ++i) {

                if (Stickers.this.pageBounds[Stickers.this.page][i]
                        .contains(x, y)
                        && Stickers.this.page * 7 + i == Stickers.this.stickerBeingPlaced) {

                    // Marked as obtained before the animation starts, and the drag is switched off
                    // so the sticker is no longer drawn in hand.
                    Stickers.this.stickerObtained[Stickers.this.stickerBeingPlaced] = true;
                    Stickers.this.dragable.setActive(false);
                    Stickers.this.spinePlace.clearAnimations();
                    Stickers.this.g.stats.addExperience(50);
                    // Centres the place animation on the slot: x + width / 2, y + height / 2.
                    Stickers.this.spinePlace.setPosition(
                            Stickers.this.pageBounds[Stickers.this.page][i].x
                                    + Stickers.this.pageBounds[Stickers.this.page][i].width / 2.0f,
                            Stickers.this.pageBounds[Stickers.this.page][i].y
                                    + Stickers.this.pageBounds[Stickers.this.page][i].height / 2.0f);
                    // The animation and sound depend on the slot position through checkQuality,
                    // and rare is tested before epic.
                    if (Stickers.this.checkQuality(RARE,
                            Stickers.this.stickerBeingPlaced)) {
                        Stickers.this.spinePlace.setAnimation("rare", false);
                        Stickers.this.g.playSound(
                                Stickers.this.a.stickers_rareS, 1.0f);
                    } else if (Stickers.this.checkQuality(EPIC,
                            Stickers.this.stickerBeingPlaced)) {
                        Stickers.this.spinePlace.setAnimation("epic", false);
                        Stickers.this.g.playSound(
                                Stickers.this.a.stickers_epicS, 1.0f);
                    } else {
                        Stickers.this.spinePlace.setAnimation("normal", false);
                        Stickers.this.g.playSound(
                                Stickers.this.a.stickers_normalS, 1.0f);
                    }
                    // Back to the sentinel so the take area accepts taps again; the recount
                    // refreshes the collected counter drawn in draw.
                    Stickers.this.stickerBeingPlaced = NO_STICKER;
                    Stickers.this.getStickersCollected();
                    break;
                }
            }
        }
    };
    ShapeRenderer debug;

    SpineListener spineListener = new SpineListener() {
        @Override
        public void onEvent(String event) {

            // The pack animation signals its end with a "done" event, which hands out the sticker.
            if (event.equals("done")) {

                // Rejection sampling: it redraws until it hits an unobtained index, so at least
                // one sticker must still be missing or the loop never ends.
                Stickers.this.stickerBeingPlaced = MathUtils
                        .random(Stickers.this.stickerR.length - 1);

                while (Stickers.this.stickerObtained[Stickers.this.stickerBeingPlaced]) {
                    Stickers.this.stickerBeingPlaced = MathUtils
                            .random(Stickers.this.stickerR.length - 1);
                }

                // The new sticker starts at the screen centre, where the pack animation plays, and
                // becomes draggable.
                Stickers.this.dragable.reset();
                Stickers.this.dragable.setPosition(240.0f, 400.0f);
                Stickers.this.dragable.setActive(true);
                Stickers.this.getStickersCollected();
            }
        }
    };

    GestureAdapter adapter = new GestureAdapter() {
        @Override
        public boolean fling(float velocityX, float velocityY, int button) {

            if (Stickers.this.canSwipeMenu()) {
                // Converts the fling speed into per-frame scroll units; 700 px/s with Tools.Sx of
                // 1 gives 20 units a frame, which updateSwipe then decays.
                Stickers.this.flingVel = velocityX / 35.0f / Tools.Sx;
            }
            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {

            if (Stickers.this.canSwipeMenu()) {
                // Scrolls the album in virtual units by the finger's horizontal movement.
                Stickers.this.menuPos += deltaX / Tools.Sx;
            }

            // While the pack idles, a rightward pan faster than 20 units in one event inside the
            // middle band (y 293 to 505) breaks it open.
            if (Stickers.this.spine.isAnimationActive("idle")
                    && Stickers.this.y > 293.0f && Stickers.this.y < 505.0f
                    && deltaX / Tools.Sx > 20.0f) {
                Stickers.this.spine.setAnimation("break", false);
                Stickers.this.g.playSound(Stickers.this.a.sticker_openS,
                        1.0f);
            }

            return false;
        }

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {

            if (Stickers.this.canSwipeMenu()) {
                // A new touch stops any fling, so the finger can catch the moving page.
                Stickers.this.flingVel = 0.0f;
            }

            return false;
        }
    };

    GestureDetector detector;
    DragableObject dragable;

    Tweenable promptTween;

    public Stickers(Game game) {

        super(game);

        manager = new AssetManager();

        pageR = new TextureRegion[THEMES];
        // Five pages of seven slots; stickerObtained and the slot mapping both rely on this
        // length.
        stickerR = new TextureRegion[35];
        exitCirc = new Circle(432.0f, 660.0f, 40.0f);

        stickerObtained = new boolean[stickerR.length];
        stickerBeingPlaced = NO_STICKER;
        takeStickerRect = new Rectangle(0, 0, 107, 119);
        stickerRect = new Rectangle(355, 0, 125, 126);

        savePrep = "stickers_";

        page0 = new Rectangle[] {
                new Rectangle(43, 800 - 263, 128, 126),
                new Rectangle(284, 800 - 318, 134, 192),
                new Rectangle(32, 800 - 415, 124, 109),
                new Rectangle(298, 800 - 494, 119, 146),
                new Rectangle(141, 800 - 576, 147, 151),
                new Rectangle(267, 800 - 729, 180, 193),
                new Rectangle(30, 800 - 731, 200, 190) };

        page1 = new Rectangle[] {
                new Rectangle(79, 800 - 317, 168, 211),
                new Rectangle(280, 800 - 386, 174, 255),
                new Rectangle(23, 800 - 476, 124, 128),
                new Rectangle(196, 800 - 541, 96, 126),
                new Rectangle(318, 800 - 573, 132, 137),
                new Rectangle(45, 800 - 692, 142, 179),
                new Rectangle(301, 800 - 739, 120, 120) };

        page2 = new Rectangle[] {
                new Rectangle(14, 800 - 288, 153, 169),
                new Rectangle(304, 800 - 242, 127, 122),
                new Rectangle(184, 800 - 394, 162, 161),
                new Rectangle(38, 800 - 523, 188, 210),
                new Rectangle(278, 800 - 508, 136, 117),
                new Rectangle(55, 800 - 718, 160, 157),
                new Rectangle(259, 800 - 747, 179, 201) };

        page3 = new Rectangle[] {
                new Rectangle(25, 800 - 283, 172, 150),
                new Rectangle(291, 800 - 254, 142, 106),
                new Rectangle(40, 800 - 466, 120, 139),
                new Rectangle(260, 800 - 452, 129, 131),
                new Rectangle(282, 800 - 538, 131, 89),
                new Rectangle(20, 800 - 699, 181, 187),
                new Rectangle(257, 800 - 750, 178, 184) };

        page4 = new Rectangle[] {
                new Rectangle(30, 800 - 271, 150, 143),
                new Rectangle(269, 800 - 280, 122, 153),
                new Rectangle(43, 800 - 454, 143, 156),
                new Rectangle(264, 800 - 465, 367, 149),
                new Rectangle(111, 800 - 578, 148, 111),
                new Rectangle(26, 800 - 716, 164, 82),
                new Rectangle(277, 800 - 741, 183, 209) };

        // Row order gives the page index used with menuPos and page.
        pageBounds = new Rectangle[][] { page0, page1, page2, page3, page4 };

        landscape = false;

        detector = new GestureDetector(adapter);
        // The dragable's origin (420, 40) lies inside stickerRect, where drags begin.
        dragable = new DragableObject(game, 420.0f, 40.0f);
        dragable.setListener(dragableListener);

        debug = new ShapeRenderer();
        promptTween = new Tweenable();
        // Runs last because it may activate dragable, which must already exist.
        loadData();
    }

    private void drawDebug() {

        Gdx.gl.glEnable(GL20.GL_BLEND);

        debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        debug.updateMatrices();

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeType.Filled);

        for (int i = 0; i < 9; ++i) {
            debug.rect(pageBounds[page][i].x, pageBounds[page][i].y,
                    pageBounds[page][i].width, pageBounds[page][i].height);
        }

        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Only queues the atlases; updateAssets finishes the load over later frames.
     */
    private void loadAssets() {

        loadingAssets = true;

        Tools.setupLoadingScreen(g.moy);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/animation/skeleton.atlas", TextureAtlas.class);
        manager.load(folder + "/placeAnimation/skeleton.atlas",
                TextureAtlas.class);
    }

    private void onAssetsLoaded() {

        // Input is installed only after loading, because the gesture handlers use spine, which is
        // built in updateAssets.
        Gdx.input.setInputProcessor(detector);
    }

    private void pickUpSticker() {

        spine.clearAnimations();
        spine.setAnimation("idle", true);
    }

    /**
     * Costs 850 coins and goes straight to the pack animation; if coins are short or the album
     * would overflow, nothing happens.
     */
    private void purchaseSticker() {

        if (g.coins >= 850 && canObtainMoreStickers()) {
            g.coins -= 850;
            pickUpSticker();
        }
    }

    private void updateAssets() {

        loadingProgress = manager.getProgress();

        // update() returns true once every queued asset is ready; the two skeleton atlases then
        // feed createSkeletonData.
        if (manager.update()) {

            TextureAtlas itemA = manager.get(folder + "/items.atlas",
                    TextureAtlas.class);
            animationA = manager.get(folder + "/animation/skeleton.atlas",
                    TextureAtlas.class);
            placeAnimationA = manager.get(folder
                    + "/placeAnimation/skeleton.atlas", TextureAtlas.class);
            animationD = a.createSkeletonData(animationA, folder
                    + "/animation", 1.0f);
            placeAnimationD = a.createSkeletonData(placeAnimationA, folder
                    + "/placeAnimation", 1.0f);

            spine = new SpineObject(g, animationD);
            spine.setListener(spineListener);
            spine.setPosition(240.0f, 400.0f);
            spinePlace = new SpineObject(g, placeAnimationD);

            buyStickerR = itemA.findRegion("buyCard");
            stickersCollectedR = itemA.findRegion("cardsCollected");
            pickStickerR = itemA.findRegion("pickCard");
            pageDotR = itemA.findRegion("pageDot");

            Tools.loadArray(itemA, pageR, "page");
            Tools.loadArray(itemA, stickerR, "sticker");

            onAssetsLoaded();
            // Cleared last, because update only touches spine and dragable once this flag is
            // false.
            loadingAssets = false;
        }
    }

    /**
     * Counts collected, free and held stickers against the album size: with 30 collected, 3 free
     * and 1 held, 34 < 35 allows one more, and after that purchase 35 blocks further ones.
     */
    public boolean canObtainMoreStickers() {

        stickersCollected = getStickersCollected();

        return stickersCollected + stickersAvailable
                + (stickerBeingPlaced != NO_STICKER ? 1 : 0) < stickerR.length;
    }

    /**
     * Swiping pauses while the pack animation plays or a sticker is being dragged.
     */
    boolean canSwipeMenu() {

        return !spine.active() && !dragable.draging();
    }

    /**
     * Quality depends only on the slot within a page: slots 4 and 5 are rare and slot 6 is epic,
     * so sticker 13 (13 % 7 = 6) is epic and slots 0 to 3 are normal.
     */
    boolean checkQuality(int q, int stickerID) {

        return (q == RARE && (stickerID % 7 == 4 || stickerID % 7 == 5)
                || (q == EPIC && stickerID % 7 == 6));
    }

    @Override
    public void dispose() {

        Gdx.input.setInputProcessor(null);

        manager.clear();

        // Released only after input is detached, so no gesture reaches the nulled objects.
        spine = null;
        spinePlace = null;
    }

    @Override
    public void draw() {

        Gdx.gl.glClearColor(0.4f, 0.4f, 0.4f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        b.begin();

        b.disableBlending();

        // Pages sit 520 units apart (480 wide with a 40 gap) and are shifted together by menuPos.
        for (int i = 0; i < THEMES; ++i) {
            b.draw(pageR[i], 520 * i + 0 + menuPos, 0.0f, 480.0f,
                    800.0f);
        }

        // draw page dots
        b.enableBlending();
        for (int i = 0; i < pageR.length; ++i) {

            if (page == i) {

                // The current page's dot fades with the distance from its rest: at menuPos -130 on
                // page 0, mod = 0.5 and alpha = 0.65, rising to 1.0 at rest.
                float mod = Math.abs(-520 * i - menuPos) / 260;
                float pageAlpha = 0.3f + 0.7f * (1 - mod);
                b.setColor(1.0f, 1.0f, 1.0f, pageAlpha);
            } else {

                b.setColor(1.0f, 1.0f, 1.0f, 0.3f);
            }

            // Dots are 35 apart and start 70 left of centre, so the five centre on x = 240.
            b.draw(pageDotR,
                    MathUtils.round(240.0f - a.w(pageDotR) / 2.0f + i * 35
                            - 70.0f), 20);

            b.setColor(Color.WHITE);
        }

        // r walks 0 to 34 in page-then-slot order, the same p * 7 + i mapping used for placement.
        int r = 0;
        for (int j = 0; j < THEMES; ++j) {
            for (int i = 0; i < 7; ++i) {
                if (stickerObtained[r]) {
                    b.draw(stickerR[r], pageBounds[j][i].x + 520
                            * j + menuPos, pageBounds[j][i].y);
                }
                ++r;
            }
        }

        // Free picks show the pick card with their count; otherwise the buy card shows only while
        // the album has room.
        if (stickersAvailable > 0) {

            b.draw(pickStickerR, 5.0f, 5.0f);

            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(0.4f);
            a.font.draw(b, Integer.toString(stickersAvailable),
                    32, 97, 100, Align.center, true);

        } else if (canObtainMoreStickers()) {

            b.draw(buyStickerR, 5, 5);
        }

        if (dragable.active()) {

            dragable.draw(stickerR[stickerBeingPlaced], 1.0f, 0.0f);
        }

        if (spinePlace.active()) {

            spinePlace.render(delta);
        }

        b.draw(stickersCollectedR, 300.0f, 638.0f);

        a.font.setColor(Color.WHITE);
        a.font.getData().setScale(0.55f);
        a.font.draw(b, stickersCollected + "/" + stickerR.length, 88,
                680, 200, Align.right, true);

        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        g.drawCoins(0, 160);

        if (spine.active()) {

            // The dark overlay follows the alpha of the pack animation's "bottom" slot, at most
            // 80% opaque, and is drawn under the animation.
            b.setColor(1.0f, 1.0f, 1.0f, 0.8f * spine.getSkel()
                    .findSlot("bottom").getColor().a);
            b.draw(a.blackR, 0, 0, 480, 800);
            b.setColor(1.0f, 1.0f, 1.0f, 1.0f);

            spine.render(delta);
        }

        b.end();
    }

    /**
     * Recounts obtained stickers and stores the result in stickersCollected, as well as returning
     * it.
     */
    int getStickersCollected() {

        int c = 0;
        for (int i = 0; i < stickerObtained.length; ++i) {

            if (stickerObtained[i]) {
                ++c;
            }
        }

        stickersCollected = c;
        return c;
    }

    @Override
    public void leave() {

        g.appTransition.start(1);

        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void load() {

        g.m.setOrientation(true);
        g.app = this;

        loadAssets();
    }

    /**
     * The presence of the "cardBeingPlaced" key tells a first run from a restored one, and menuPos
     * returns to the saved page's rest position.
     */
    public void loadData() {

        if (!prefs.contains(savePrep + "cardBeingPlaced")) {
            stickersAvailable = 3;
        } else {

            stickerBeingPlaced = prefs.getInteger(savePrep
                    + "cardBeingPlaced");
            stickersAvailable = prefs.getInteger(savePrep + "cardsAvailable");
            menuPos = prefs.getInteger(savePrep + "page") * -520;

            for (int i = 0; i < stickerObtained.length; ++i) {
                stickerObtained[i] = prefs.getBoolean(savePrep + "cardObtained"
                        + i);
            }

            // A restored held sticker appears again at the dragable's position.
            if (stickerBeingPlaced != NO_STICKER) {
                dragable.setActive(true);
            }

            getStickersCollected();
        }
    }

    /**
     * Writes the same keys that loadData reads; the page index is stored, not menuPos.
     */
    public void saveData() {

        prefs.putInteger(savePrep + "cardBeingPlaced", stickerBeingPlaced);
        prefs.putInteger(savePrep + "cardsAvailable", stickersAvailable);
        prefs.putInteger(savePrep + "page", page);

        for (int i = 0; i < stickerObtained.length; ++i) {
            prefs.putBoolean(savePrep + "cardObtained" + i, stickerObtained[i]);
        }
    }

    @Override
    public void update(float delta) {

        this.delta = delta;

        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        if (loadingAssets) {

            updateAssets();
        } else {

            cardDeg += 340.f * delta;

            // The dragable is frozen while the pack animation plays.
            if (!spine.active()) {
                dragable.update(delta, x, y, isTouched);
            }

            updateSwipe();

            // At its origin the waiting sticker bobs up and down by 5 units.
            if (dragable.atOrigin()) {
                dragable.setPosition(dragable.getOrigX(),
                        dragable.getOrigY() + 5.0f * MathUtils.sinDeg(cardDeg));
            } else {
                cardDeg = 0.0f;
            }

            // backInputT acts as a cooldown, so one press of back does not leave twice.
            if (Gdx.input.isKeyPressed(Keys.BACK)
                    && g.backInputT < 0.0f && !spine.active()) {
                g.backInputT = 0.5f;
                leave();
            }

            if (justTouched) {

                if (!spine.active()) {

                    if (exitCirc.contains(x, y)) {

                        leave();
                    } else if (takeStickerRect.contains(x, y)
                            && stickerBeingPlaced == NO_STICKER) {

                        if (stickersAvailable > 0) {

                            pickUpSticker();
                            stickersAvailable--;
                        } else if (stickersAvailable == 0) {

                            purchaseSticker();
                        }
                    } else if (dragable.atOrigin()
                            && stickerBeingPlaced != NO_STICKER
                            && stickerRect.contains(x, y)) {

                        dragable.startDraging();
                    }
                }
            }
        }
    }

    void updateSwipe() {

        // Speeds within 3.5 units a frame are a dead zone and no longer move the album.
        if (flingVel > 3.5f || flingVel < -3.5f) {
            menuPos += flingVel;
        }

        flingVel = 0.93f * flingVel;

        // Allows at most 80 units of overscroll past either end and kills the fling there.
        if (menuPos > 80) {
            menuPos = 80;
            flingVel = 0.0f;
        }

        if (menuPos < -520 * (THEMES - 1) - 80) {
            menuPos = -520 * (THEMES - 1) - 80;
            flingVel = 0.0f;
        }

        float d = 999.0f;

        // Picks the page whose rest position -520 * f is nearest menuPos.
        for (int f = 0; f < THEMES; ++f) {
            if (Math.abs(menuPos - (-520 * f)) < d) {
                d = Math.abs(menuPos - (-520 * f));
                page = f;
            }
        }

        // With no finger down (or during a drag) and the fling spent, menuPos eases toward the
        // page's rest at a speed that grows with the distance: 200 units away at 1/60 s moves
        // about 10.1 units.
        if ((!isTouched || (dragable.draging()))
                && (flingVel >= -3.5f && flingVel <= 3.5f)) {
            float dMove = -520 * page;
            if (menuPos > dMove) {
                menuPos -= 60 * delta
                        * (Math.abs(dMove - menuPos) / 20.0f + 0.1f);
                // Clamps so the easing step never overshoots the rest position.
                if (menuPos < dMove) {
                    menuPos = dMove;
                }
            } else if (menuPos < dMove) {
                menuPos += 60 * delta
                        * (Math.abs(dMove - menuPos) / 20.0f + 0.1f);
                if (menuPos > dMove) {
                    menuPos = dMove;
                }
            }
        }
    }
}
