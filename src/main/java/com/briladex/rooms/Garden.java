/*
 * Runs the garden room: players drag a seed onto one of nine plots, then drag fertilizer, bug
 * spray or a watering can over plants to cure their problems until they grow and can be harvested
 * for coins. Each frame, update polls asset loading until it finishes, then moves the tools,
 * treats the flower under a dragged tool and advances each Flower; draw then renders background,
 * flowers, coins and tools. Flowers keep their state in preferences through saveData and loadData,
 * and their problem timers advance through updateAlways or elapseTime. Spine skeletons for flowers
 * exist only after updateAssets has finished loading and before dispose drops them.
 */
package com.briladex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.DragableListener;
import com.briladex.interfaces.SpineListener;
import com.briladex.pet7.Game;
import com.briladex.utils.CoinManager;
import com.briladex.utils.DragableObject;
import com.briladex.utils.Particle;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tools;

import java.util.Comparator;

public class Garden extends AppHandler {

    /**
     * A short-lived sprite (fertilizer seed or water drop) that falls from a tool toward a plant,
     * fades out near its target, and is removed by updateTools once its alpha reaches zero.
     */
    class FallingObject {
        TextureRegion texture;
        float size, alpha;
        float posX, posY, targetY;

        FallingObject(float x, float y, float targetY, TextureRegion texture, float size) {
            this.texture = texture;
            this.targetY = targetY;
            this.posX = x;
            this.posY = y;
            // Each drop gets a random size between 60% and 100% of the requested size, so the
            // given size 0.5 for water yields 0.3 to 0.5.
            this.size = MathUtils.random(0.6f, 1f) * size;
            alpha = 1f;
        }

        void draw() {
            b.setColor(1f, 1f, 1f, alpha);
            m.drawTexture(texture, posX, posY, size, 0f);
            b.setColor(Color.WHITE);
        }

        void update() {
            // Falls a fixed 120 units per second regardless of size.
            float velY = 120f * delta;
            this.posY -= velY;
            // Fading starts 10 units above the target and runs at 10 alpha per second, so a drop
            // disappears about 0.1 seconds after crossing that line.
            if(posY < targetY + 10f){
                alpha -= 10f*delta;
                if(alpha < 0f)
                    alpha = 0f;
            }
        }
    }

    /**
     * One planted flower in a single plot: it grows through ages 0 to 3, gets problems on a timer,
     * advances an age after enough cures, and at age 3 becomes ready for harvest instead of
     * getting problems.
     */
    class Flower {
        int type, skin;
        int age;
        /**
         * -1 means no problem; 1 to 3 name the tool index (FERTILIZER, SPRAY, CAN) that cures it,
         * which updateTools compares against the dragged tool.
         */
        int problem = -1;
        /**
         * Cures needed to leave each age, indexed by age: 1 to leave age 0, 3 to leave age 1, 5 to
         * leave age 2.
         */
        int[] PROBLEMS_TO_TREAT = {1, 3, 5};
        int problemsTreated;
        float problemT;
        SpineObject spine;
        SpineObject ding;
        float posX;
        float posY;
        int slot;
        float problemAlpha;
        boolean flowerEvolving;

        boolean readyForHarvest;
        int bugFrame;
        float bugFrameT;
        // snail
        float spd = 10f, bugVel = spd, bugX;
        /**
         * Start angle of the flies' circling, so flowers don't move in step.
         */
        float bugDeg = MathUtils.random(360);
        int problemType;
        /**
         * Values for problemType, which only picks the infestation picture drawn while the problem
         * is the spray one.
         */
        final int SNAIL = 0, FLIES = 1, MOSS = 2;
        boolean problemTreated;

        // --------
        // ctor
        // --------

        Flower(int type, int slot, boolean create) {
            // A type of -1 (NONE) picks a random type 0 to 7; create is true only for fresh
            // plantings, which also get a random skin, their skeletons and a first problem, while
            // loaded flowers wait for setData and updateAssets.
            this.slot = slot;
            if (type == -1) {
                this.type = MathUtils.random(7);
            } else {
                this.type = type;
            }
            setPosition();
            if (create) {
                skin = MathUtils.random(1);
                loadSpine(true);
                createProblem();
            }
        }

        // --------
        // private
        // --------

        private void renderInfestation() {
            // The two bug frames alternate every 0.25 seconds for the snail and every 0.2 seconds
            // for flies and moss.
            bugFrameT += delta;
            if (bugFrameT > (problemType == SNAIL ? 0.25f : 0.2f)) {
                // Subtracting the value from itself resets the timer to zero.
                bugFrameT -= bugFrameT;
                bugFrame++;
                if (bugFrame > 1)
                    bugFrame = 0;
            }

            switch (problemType) {
                case SNAIL:
                    // The snail crawls back and forth between -20 and 20 units around the flower
                    // at 10 units per second, reversing at each end.
                    bugX += bugVel * delta;
                    if (bugX > 20f)
                        bugVel = -spd;
                    else if (bugX < -20f)
                        bugVel = spd;
                    // The snail is mirrored while moving right so it faces its direction of
                    // travel.
                    m.drawTexture(snailR[bugFrame], posX + bugX, 3f + posY, (bugVel > 0?true:false),
                            false, 1f, 0f);
                    break;
                case FLIES:
                    // Two flies trace 15 by 10 ellipses around the flower, the second at a slower,
                    // reversed rate so they don't overlap.
                    bugDeg += (problemType == SNAIL ? 20 : 120) * delta;
                    b.draw(a.flyR[bugFrame],
                            (posX - 10f) + MathUtils.cosDeg(bugDeg) * 15f,
                            (posY + 5f) + MathUtils.sinDeg(bugDeg) * 10f);
                    b.draw(a.flyR[bugFrame],
                            (posX - 5f) + MathUtils.cosDeg(-0.4f * bugDeg) * 15f,
                            (posY + 10f) + MathUtils.sinDeg(-0.6f * bugDeg) * 10f);
                    break;
                case MOSS:
                    b.draw(mossR, posX - 27f, posY - 6f);
                    break;
            }

        }

        private void setPosition() {
            // Centres the flower in its plot and sets it 58 units above the plot bottom; slot 4
            // gives x 182.5 + 57.5 = 240 and y 335 + 58 = 393.
            posX = flowerSlot[slot].x + flowerSlot[slot].width / 2f;
            posY = 58f + flowerSlot[slot].y;
        }

        // --------
        // public
        // --------

        void createProblem() {
            problemAlpha = 1f;
            problemT = 0f;
            // The problem picks the curing tool (1 to 3) and problemType picks the infestation
            // picture; both reset the alpha and the timer.
            problem = MathUtils.random(1, 3);
            problemType = MathUtils.random(2);
        }

        void draw() {
            // Age 0 shows the seedling, and so does a flower that just reached age 1 until the
            // ding event swaps in its first skeleton.
            if (age == 0 || (flowerEvolving && age == 1)) {
                m.drawTexture(flowerSeedlingR, posX, 6f + posY, false, false, 1f, 0f);
            } else {
                spine.render(delta);
            }
            if (ding.active())
                ding.render(delta);

            b.setColor(1f, 1f, 1f, MathUtils.clamp(problemAlpha, 0f, 1f));
            // Only the spray problem shows creatures on the plant; the other two show only the
            // notification icon.
            if (problem == SPRAY)
                renderInfestation();
            // Problem 1 to 3 uses notif regions 0 to 2, fading with problemAlpha; region 3 marks
            // harvest and region 4 is the empty-garden hint.
            if (problem > 0)
                m.drawTexture(notifR[problem - 1], posX + 44f, posY + 45f, 0.5f, 0f);
            b.setColor(Color.WHITE);
            if (readyForHarvest) {
                m.drawTexture(notifR[3], posX + 44f, posY + 45f, 0.5f, 0f);
            }
        }

        void incrementTimer(float delta) {
            // The timer only advances while the flower has no problem, so a pending problem pauses
            // growth.
            if (problem == -1)
                problemT += delta;
            // After two hours without a problem a young flower gets a new one, which also resets
            // the timer; a grown flower only becomes harvestable and its timer keeps running.
            if (problemT >= TWO_HOURS) {
                if (age < 3) {
                    createProblem();
                } else {
                    readyForHarvest = true;
                }
            }
        }

        void loadSpine(boolean enable) {
            if (enable) {
                // Ages 0 and 1 both use the small skeleton, age 2 the middle one and age 3 the big
                // one.
                int flowerAge = Math.max(0, age - 1);
                spine = new SpineObject(g, flowerData[this.type][flowerAge], posX, posY, "idle", 0.5f,
                        Integer.toString(skin));
                // A second skeleton plays the level-up effect over the flower; its listener swaps
                // the flower skeleton when the effect fires its ding event.
                ding = new SpineObject(g, dingData, posX, posY + 10f, null, 0f, null);
                ding.setListener(dingListener);
                flowerEvolving = false;
            } else {
                spine = null;
                ding = null;
            }
        }

        void setData(int age, int skin, float problemTime, int problem, int problemType, float problemAlpha,
                            boolean ready, int treatmentCount) {
            // Restores saved state onto a flower built with create false; skeletons are loaded
            // afterwards by updateAssets.
            this.age = age;
            this.skin = skin;
            this.problem = problem;
            this.problemType = problemType;
            this.problemT = problemTime;
            this.problemAlpha = problemAlpha;
            this.problemsTreated = treatmentCount;
            readyForHarvest = ready;
        }

        public void treatedProblem() {
            // Only raises a flag; update fades the problem out and counts the cure.
            problemTreated = true;
        }

        void update() {
            if (problemTreated) {
                // The problem fades at 2 alpha per second, so it clears half a second after the
                // cure completes.
                problemAlpha -= 2f * delta;
                if (problemAlpha <= 0f) {
                    problem = -1;
                    problemTreated = false;
                    problemsTreated++;
                    // Growth also needs more than one second spent in the garden this visit and no
                    // running room transition; otherwise the cure is counted and the flower grows
                    // on a later cure.
                    if (problemsTreated >= PROBLEMS_TO_TREAT[age] && insideGardenT > 1f
                            && !g.appTransition.started() && age < 3) {
                        age++;
                        flowerEvolving = true;
                        problemsTreated = 0;
                        g.stats.addExperience(50);
                        ding.setAnimation("lvl_up", false);
                        g.playSound(a.garden_lvlS, 1f);
                    }
                }
            }
        }

        // --------
        // listener
        // --------

        SpineListener dingListener = new SpineListener() {
            @Override
            public void onEvent(String event) {
                // On the ding event the seedling or old skeleton is replaced by the one for the
                // new age, age 1 using index 0 and age 3 index 2.
                if (event.equals("ding")) {
                    flowerEvolving = false;
                    spine = new SpineObject(g, flowerData[type][age - 1], posX, posY, "idle", 0.5f,
                            Integer.toString(skin));
                }
            }
        };
    }

    // --------
    // const
    // --------

    protected static final String folder = "garden";
    /**
     * Two hours in seconds, 7200, compared against problemT which grows in seconds.
     */
    final static float TWO_HOURS = 2 * 3600;
    static final float FERT_ROT_SPEED = 300f;
    static final float CAN_ROT_SPEED = 130f;
    static final int NONE = -1;
    /**
     * Tool indices into tool, toolBounds, toolDot and shadowScale; the non-seed values double as
     * problem numbers.
     */
    static final int SEED = 0, FERTILIZER = 1, SPRAY = 2, CAN = 3;
    static final String[] skelName = {"small", "middle", "big"};
    // --------
    // Asset var
    // --------

    TextureRegion bugSprayR, bugSprayActiveR, canR, fertilizerR, fertilizerOpenR;
    TextureRegion fertilizerSeedR, flowerSeedlingR, mossR, backgroundR;
    TextureRegion seedR;
    TextureRegion[] snailR = new TextureRegion[2];
    TextureRegion[] notifR = new TextureRegion[5];
    TextureRegion[] shadowR = new TextureRegion[4];
    TextureAtlas atlas;
    TextureAtlas dingAtlas;
    /**
     * Four draggable tools laid out at x 60, 180, 300 and 420.
     */
    DragableObject[] tool = new DragableObject[4];
    SkeletonData dingData;
    SkeletonData[] sunflowerData = new SkeletonData[3];
    SkeletonData[] fleshplantData = new SkeletonData[3];
    SkeletonData[] mushroomData = new SkeletonData[3];
    SkeletonData[] rainbowData = new SkeletonData[3];
    SkeletonData[] roseData = new SkeletonData[3];
    SkeletonData[] shroomData = new SkeletonData[3];
    SkeletonData[] treeData = new SkeletonData[3];
    SkeletonData[] tubeData = new SkeletonData[3];
    /**
     * Skeleton data indexed by flower type and growth size, filled in updateAssets.
     */
    SkeletonData[][] flowerData = new SkeletonData[8][3];
    TextureAtlas[] sunflowerAtlas = new TextureAtlas[3];
    TextureAtlas[] fleshplantAtlas = new TextureAtlas[3];
    TextureAtlas[] mushroomAtlas = new TextureAtlas[3];
    TextureAtlas[] rainbowAtlas = new TextureAtlas[3];
    TextureAtlas[] roseAtlas = new TextureAtlas[3];
    TextureAtlas[] shroomAtlas = new TextureAtlas[3];
    TextureAtlas[] treeAtlas = new TextureAtlas[3];
    TextureAtlas[] tubeAtlas = new TextureAtlas[3];
    // --------
    // Variable
    // --------
    float x, y;
    float delta, yOffset = 0f, seedScale = 1f;
    float emptyAlpha, insideGardenT;
    /**
     * Per-tool shadow scale, grown or shrunk each frame depending on the tool's drag state.
     */
    float[] shadowScale = {1f, 1f, 1f, 1f};
    float fertRotation, canRotation;
    /**
     * Seconds the current treatment has run; shared by all tools and reset only when none of them
     * is treating.
     */
    float treatmentT, canCD;
    boolean gardenEmpty;
    boolean isTouched, justTouched;
    boolean fertActive, fertShake;
    boolean canActive;
    boolean sprayActive;
    /**
     * Exit button centred at (455, 660) with radius 40.
     */
    Circle exitCirc = new Circle(435f + 20f, 640f + 20f, 40f);
    /**
     * Hit points on each tool, recomputed every frame in updateTools; the seed's entry stays
     * unset.
     */
    Vector2[] toolDot = {new Vector2(), new Vector2(), new Vector2(), new Vector2()};
    /**
     * Looping sound ids; -1 means the loop is not playing, which stops treatFlower starting it
     * twice.
     */
    long fertSound = -1, waterSound = -1, spraySound = -1;
    Array<Flower> flowers = new Array<>();
    Array<FallingObject> fallingObjects = new Array<>();
    Rectangle[] flowerSlot = new Rectangle[9];
    Rectangle[] flowerTreatmentBounds = new Rectangle[9];
    Rectangle[] toolBounds = new Rectangle[4];
    // --------
    // Services
    // --------
    AssetManager manager = new AssetManager();
    Sort sorter = new Sort();
    CoinManager flyingCoins;
    ShapeRenderer debug;
    Particle sprayParticle;
    DragableListener seedListener = new DragableListener() {

        @Override
        public void releasedObject(float x, float y) {
            // Plants a random flower in the first free plot containing the drop point; a drop onto
            // an occupied plot or outside all plots does nothing.
            for (int i = 0; i < 9; i++) {
                if (flowerSlot[i].contains(x, y) && getFlowerAt(i) == null) {
                    g.playSound(a.garden_plantS);
                    g.unlockAchievement("YOUR_ACHIEVEMENT_ID");
                    // Flowers are built with create true here because the seed can only be dragged
                    // after loading, when skeleton data exists.
                    flowers.add(new Flower(NONE, i, true));
                    // The seed tool shrinks to nothing and updateTools grows it back at 3 per
                    // second once it returns to its origin.
                    seedScale = 0f;
                    gardenEmpty = false;
                    sortFlowerDrawOrder();
                    break;
                }
            }
        }
    };

    // --------
    // ctor
    // --------

    public Garden(Game main) {
        super(main);
        flyingCoins = new CoinManager(main);
        debug = new ShapeRenderer();
        sprayParticle = new Particle(main, "sprayBlue", 0f, 0f);
        for (int i = 0; i < 4; i++) {
            // Tool i starts at x 60 + 120i, y 60.
            tool[i] = new DragableObject(main, 60 + 120 * i, 60);
        }
        tool[SEED].setListener(seedListener);

        // initialize the flower slots and the treatment bounds above them
        float[] slotX = {80f, 240f, 400f};
        float[] slotY = {495f, 355f, 211f};
        // Plot i sits in column i % 3 and row i / 3; slot 4 uses x 240, y 355, giving a 115 by 110
        // rectangle at (182.5, 335) and treatment bounds of 80 by 80 at (200, 390).
        for (int i = 0; i < 9; i++) {
            flowerSlot[i] = new Rectangle(
                    slotX[i % 3] - 57.5f,
                    slotY[(int) (i / 3f)] - 20f,
                    115f,
                    110f);
            flowerTreatmentBounds[i] = new Rectangle(
                    slotX[i % 3] - 40f,
                    slotY[(int) (i / 3f)] + 35f,
                    80f,
                    80f);
        }
        // initialize touch bounds for the 4 tools
        for (int i = 0; i < 4; i++) {
            // Tool i can be picked up in a 100 by 100 box around x 60 + 120i, from y 35 to 135.
            toolBounds[i] = new Rectangle(60 + i * 120 - 50, 10f + 25f, 100f, 100f);
        }
        loadData();
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // Projects onto a 480 by 800 world to overlay plots, treatment bounds, tool pick-up boxes
        // and tool hit points as translucent shapes.
        debug.getProjectionMatrix().setToOrtho2D(0f, 0f, 480f, 800f);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        {
            debug.setColor(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, 0.2f);
            for (int i = 0; i < 9; i++) {
                debug.rect(flowerSlot[i].x, flowerSlot[i].y, flowerSlot[i].width, flowerSlot[i].height);
            }
            debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
            for (int i = 0; i < 9; i++) {
                debug.rect(flowerTreatmentBounds[i].x, flowerTreatmentBounds[i].y,
                        flowerTreatmentBounds[i].width, flowerTreatmentBounds[i].height);
            }
            debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.3f);
            for (int i = 0; i < toolBounds.length; i++) {
                debug.rect(toolBounds[i].x, toolBounds[i].y, toolBounds[i].width, toolBounds[i].height);
            }
            debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.9f);
            for (int i = 1; i < 4; i++) {
                debug.circle(toolDot[i].x, toolDot[i].y, 5f);
            }
        }
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void drawTools() {
        // The fertilizer shows its open picture while dragged and the spray its active picture
        // while treating; dy and rot hold per-tool shadow offsets and current tilts.
        TextureRegion[] toolRegions = {
                seedR,
                tool[FERTILIZER].draging() ? fertilizerOpenR : fertilizerR,
                sprayActive ? bugSprayActiveR : bugSprayR,
                canR};
        float[] dy = {20f, 6f, -3f, 5f};
        float[] rot = {0f, fertRotation, 0f, canRotation};
        for (int i = 0; i < tool.length; i++) {
            // Shadows grow at 4 per second when the tool asks for it and shrink at 3 per second
            // otherwise, clamped to 0..1.
            shadowScale[i] += tool[i].shouldGrowShadow() ? delta * 4f : -delta * 3f;
            shadowScale[i] = MathUtils.clamp(shadowScale[i], 0f, 1f);
            m.drawTexture(shadowR[i],
                    tool[i].getOrigX(),
                    tool[i].getOrigY() + a.h(toolRegions[i]) / 2f - 35f + dy[i],
                    shadowScale[i], 0f);
            tool[i].draw(toolRegions[i], 0f, a.h(toolRegions[i]) / 2f,
                    (i == SEED ? seedScale : 1f), rot[i]);
        }
        if (gardenEmpty) {
            // The empty-garden hint fades in over half a second while the seed sits at home and
            // fades out while it is dragged.
            emptyAlpha += tool[SEED].atOrigin() ? 2f * delta : -2f * delta;
            emptyAlpha = MathUtils.clamp(emptyAlpha, 0f, 1f);
            b.setColor(1f, 1f, 1f, emptyAlpha);
            m.drawTexture(notifR[4], tool[SEED].getX() + 45f, tool[SEED].getY() + 60f,
                    0.5f, 0f);
            b.setColor(Color.WHITE);
        }
        // spray
        if (sprayActive)
            sprayParticle.draw();
        // falling water drops and fertilizer seeds
        for (FallingObject obj : fallingObjects) {
            obj.draw();
        }
    }
    // --------
    // updating
    // --------

    private void loadAssets() {
        // Queues every atlas for asynchronous loading; update then calls updateAssets each frame
        // until the manager reports completion.
        loadingAssets = true;
        Tools.setupLoadingScreen(g.moy);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/ding/skeleton.atlas", TextureAtlas.class);
        for (int i = 0; i < 3; i++) {
            manager.load(folder + "/flowers/sunflower/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load(folder + "/flowers/fleshplant/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load(folder + "/flowers/mushroom/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load(folder + "/flowers/rainbow/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load(folder + "/flowers/rose/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load(folder + "/flowers/shroom/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load(folder + "/flowers/tree/" + skelName[i] + ".atlas", TextureAtlas.class);
            manager.load(folder + "/flowers/tube/" + skelName[i] + ".atlas", TextureAtlas.class);
        }
    }

    private void onAssetsLoaded() {
        // The garden counts as empty when none of the nine plots holds a flower, which turns on
        // the planting hint.
        boolean empty = true;
        for (int i = 0; i < 9; i++) {
            Flower flwr = getFlowerAt(i);
            if (flwr != null)
                empty = false;
        }
        gardenEmpty = empty;
    }

    private void sortFlowerDrawOrder() {
        sorter.sort(flowers, new Comparator<Flower>() {
            @Override
            public int compare(Flower leftFlower, Flower rightFlower) {
                // Ascending slot order draws the top row first so lower plots overlap the ones
                // behind them.
                return leftFlower.slot - rightFlower.slot;
            }
        });
    }

    private void stopSounds() {
        a.garden_fertilizerS.stop();
        a.garden_sprayS.stop();
        a.gardenWaterS.stop();
        // Resetting the ids lets treatFlower start the loops again on the next treatment.
        fertSound = spraySound = waterSound = -1;
    }

    private void treatFlower(Flower fower, int problem, float y) {
        // Runs one frame of treating a flower whose problem matches the tool; y is the bottom of
        // the treatment bounds and becomes the target height for falling objects.
        float toolX = toolDot[problem].x;
        float toolY = toolDot[problem].y;
        switch (problem) {
            case FERTILIZER:
                fertActive = true;
                // Fertilizer cures after 3 seconds, spray after 2.6 and the can after 4, measured
                // on the shared treatmentT.
                treatmentT += delta;
                // Starts the loop only once per treatment and only with sound on.
                if (g.soundOn && fertSound == -1) {
                    fertSound = a.garden_fertilizerS.loop();
                }
                if (treatmentT > 3f)
                    fower.treatedProblem();
                // The bag first tilts to -150 degrees at 300 degrees per second, then rocks
                // between -150 and -160.
                if (fertRotation > -150f) {
                    fertRotation -= FERT_ROT_SPEED * delta;
                }
                if (fertRotation <= -150f) {
                    // Going down at 80 degrees per second to -160 drops three seeds and switches
                    // to rising; rising at 40 degrees per second back to -150 switches to going
                    // down, so seeds fall about every 0.375 seconds.
                    if (fertShake) {
                        fertRotation -= 80f * delta;
                        if (fertRotation < -160f) {
                            fertRotation = -160f;
                            fertShake = false;
                            for (int i = 0; i < 3; i++)
                                fallingObjects.add(new FallingObject(
                                        toolX - 18f + MathUtils.random(38),
                                        toolY + MathUtils.random(5),
                                        y,
                                        fertilizerSeedR, 1f));
                        }
                    } else {
                        fertRotation += FERT_ROT_SPEED / 7.5f * delta;
                        if (fertRotation > -150f) {
                            fertRotation = -150f;
                            fertShake = true;
                        }
                    }
                }
                break;
            case SPRAY:
                sprayActive = true;
                treatmentT += delta;
                if (g.soundOn && spraySound == -1) {
                    spraySound = a.garden_sprayS.loop();
                }
                // The spray effect follows the spray nozzle and only advances while treating.
                if (treatmentT > 2.6f)
                    fower.treatedProblem();
                sprayParticle.setPosition(toolX - 35f, toolY);
                sprayParticle.update(delta);
                break;
            case CAN:
                canActive = true;
                treatmentT += delta;
                if (g.soundOn && waterSound == -1) {
                    waterSound = a.gardenWaterS.loop();
                }
                if (treatmentT > 4f)
                    fower.treatedProblem();
                // The can tilts to -70 degrees at 130 degrees per second and then pours.
                if (canRotation > -70f) {
                    canRotation -= CAN_ROT_SPEED * delta;
                }
                if (canRotation <= -70f) {
                    canRotation = -70f;
                    canCD -= delta;
                    if (canCD < 0f) {
                        // While tilted, one drop falls every 0.03 to 0.07 seconds, scattered by up
                        // to 5 units around the spout.
                        canCD = MathUtils.random(0.03f, 0.07f);
                        fallingObjects.add(new FallingObject(
                                toolX - 2f + MathUtils.random(-5, 5),
                                toolY + 24f + MathUtils.random(-5, 5),
                                y, a.waterDropR, 0.5f));
                    }
                }
                break;
        }
    }

    private void updateAssets() {
        // Progress feeds the loading screen; manager.update returns true only when all queued
        // assets are ready, and only then are regions and skeletons built.
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            bugSprayR = atlas.findRegion("bugspray");
            bugSprayActiveR = atlas.findRegion("bugsprayActive");
            canR = atlas.findRegion("can");
            fertilizerR = atlas.findRegion("fertilizer");
            fertilizerOpenR = atlas.findRegion("fertilizerOpen");
            fertilizerSeedR = atlas.findRegion("fertilizerSeed");
            flowerSeedlingR = atlas.findRegion("flowerSeedling");
            mossR = atlas.findRegion("moss");
            seedR = atlas.findRegion("seed");
            Tools.loadArray(atlas, notifR, "notif");
            Tools.loadArray(atlas, shadowR, "shadow");
            Tools.loadArray(atlas, snailR, "snail");

            dingAtlas = manager.get(folder + "/ding/skeleton.atlas", TextureAtlas.class);
            for (int i = 0; i < 3; i++) {
                sunflowerAtlas[i] = manager.get(folder + "/flowers/sunflower/" + skelName[i] + ".atlas", TextureAtlas.class);
                fleshplantAtlas[i] = manager.get(folder + "/flowers/fleshplant/" + skelName[i] + ".atlas", TextureAtlas.class);
                mushroomAtlas[i] = manager.get(folder + "/flowers/mushroom/" + skelName[i] + ".atlas", TextureAtlas.class);
                rainbowAtlas[i] = manager.get(folder + "/flowers/rainbow/" + skelName[i] + ".atlas", TextureAtlas.class);
                roseAtlas[i] = manager.get(folder + "/flowers/rose/" + skelName[i] + ".atlas", TextureAtlas.class);
                shroomAtlas[i] = manager.get(folder + "/flowers/shroom/" + skelName[i] + ".atlas", TextureAtlas.class);
                treeAtlas[i] = manager.get(folder + "/flowers/tree/" + skelName[i] + ".atlas", TextureAtlas.class);
                tubeAtlas[i] = manager.get(folder + "/flowers/tube/" + skelName[i] + ".atlas", TextureAtlas.class);
            }
            dingData = a.createSkeletonData(dingAtlas, folder + "/ding", 1f);
            // The array position is the flower type, so type 0 is sunflower and type 7 fleshplant.
            sunflowerData = flowerData[0] = createData(sunflowerAtlas, "sunflower", 1f);
            rainbowData = flowerData[1] = createData(rainbowAtlas, "rainbow", 1f);
            tubeData = flowerData[2] = createData(tubeAtlas, "tube", 1f);
            mushroomData = flowerData[3] = createData(mushroomAtlas, "mushroom", 1f);
            roseData = flowerData[4] = createData(roseAtlas, "rose", 1f);
            treeData = flowerData[5] = createData(treeAtlas, "tree", 1f);
            shroomData = flowerData[6] = createData(shroomAtlas, "shroom", 1f);
            fleshplantData = flowerData[7] = createData(fleshplantAtlas, "fleshplant", 1f);
            // Flowers restored by loadData get their skeletons here, once the data they need
            // exists.
            for (Flower flower : flowers) {
                flower.loadSpine(true);
            }
            // Clearing the flag switches update from polling assets to running the garden.
            loadingAssets = false;
            onAssetsLoaded();
        }
    }

    private void updateTools() {
        // Treating flags start false each frame and are set again by treatFlower, so a tool taken
        // off its flower stops treating on the next frame.
        canActive = false;
        fertActive = false;
        sprayActive = false;
        for (int i = 0; i < 4; i++) {
            // Dragged tools sit above the touch point, 10 units for the seed and 80 for the
            // others.
            tool[i].update(delta, x, y + (i == SEED ? 10f : 80f), isTouched);
            if (i > 0 && tool[i].draging()) {
                for (int j = 0; j < 9; j++) {
                    if(flowerTreatmentBounds[j].contains(toolDot[i])) {
                        Flower fower  = getFlowerAt(j);
                        if (fower != null) {
                            // A tool treats a flower only when the flower's problem equals the
                            // tool index, so the wrong tool has no effect.
                            if (fower.problem == i) {
                                this.treatFlower(fower, i, flowerTreatmentBounds[j].y);
                            }
                        }
                    }
                }
            }
        }
        // check dropping objects
        for (int i=fallingObjects.size-1;i>=0;i--) {
            // Walking backwards keeps removeIndex from skipping the next object.
            FallingObject obj = fallingObjects.get(i);
            obj.update();
            if (obj.alpha <= 0f) {
                fallingObjects.removeIndex(i);
            }
        }

        // Idle tools swing back to upright at their tilt speed and stop exactly at zero.
        if (!fertActive && fertRotation < 0f) {
            fertRotation += FERT_ROT_SPEED * delta;
            if (fertRotation > 0f) {
                fertRotation = 0f;
            }
        }
        if (!canActive && canRotation < 0f) {
            canRotation += CAN_ROT_SPEED * delta;
            if (canRotation > 0f) {
                canRotation = 0f;
            }
        }
        // With no treatment running, progress is lost and the loops stop, so a treatment must be
        // held continuously to count.
        if (!canActive && !fertActive && !sprayActive) {
            treatmentT = 0f;
            stopSounds();
        }
        if (tool[SEED].atOrigin() && seedScale < 1f)
            seedScale += 3f * delta;
        // update points for collission purpose (only for toolDot[>0])
        toolDot[FERTILIZER].set(tool[FERTILIZER].getX() + 10f, tool[FERTILIZER].getY());
        // Hit points are set from this frame's tool positions and are used by the hit tests in the
        // next call.
        toolDot[SPRAY].set(tool[SPRAY].getX() + 40, tool[SPRAY].getY() + 70);
        toolDot[CAN].set(tool[CAN].getX() + 30, tool[CAN].getY() - 30);
    }

    public SkeletonData[] createData(TextureAtlas[] atlas, String file, float scale) {
        // Reads the small, middle and big skeleton files of one flower kind, each with the atlas
        // of the same size.
        SkeletonData[] data = new SkeletonData[3];
        for (int i = 0; i < 3; i++) {
            SkeletonJson json = new SkeletonJson(atlas[i]);
            json.setScale(scale);
            data[i] = json.readSkeletonData(Gdx.files.internal(folder + "/flowers/" + file + "/" + skelName[i] + ".json"));
        }
        return data;
    }

    @Override
    public void dispose() {
        // Unloads every managed asset, so skeletons that reference them are dropped as well;
        // updateAssets recreates them on the next load.
        manager.clear();
        for (Flower flower : flowers) {
            flower.loadSpine(false);
        }
        // Resetting the time spent inside blocks level-ups during the first second of the next
        // visit.
        insideGardenT = 0;
    }

    @Override
    public void draw() {
        b.begin();
        {
            // The background is drawn without blending since it covers the whole screen.
            b.disableBlending();
            b.draw(backgroundR, 0, 0);
            b.enableBlending();
            for (Flower flower : flowers) {
                flower.draw();
            }
            flyingCoins.render(delta);
            drawTools();
            g.drawCoins(0f, 160f);
            m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 0.8f, 0f);
        }
        b.end();
    }

    public void elapseTime(int minutes) {
        for (Flower fower : flowers) {
            // Applies minutes of absence in a single step; 150 minutes gives 9000 seconds, enough
            // to give each flower without a problem one new problem, however long the gap.
            fower.incrementTimer(minutes * 60);
        }
    }

    Flower getFlowerAt(int selectedSlot) {
        // Returns the first flower in the given plot, or null when the plot is empty.
        for (Flower flower : flowers) {
            if (flower.slot == selectedSlot){
                return flower;
            }
        }
        return null;
    }

    @Override
    public void leave() {
        // Leaving only starts the room transition.
        g.appTransition.start(1);
    }

    @Override
    public void load() {
        // Makes this room the active app and starts loading its assets.
        g.app = this;
        g.m.setOrientation(true);
        loadAssets();
    }

    public void loadData() {
        // Entries are keyed by position in the flower list; libGDX preferences return 0 for absent
        // keys, so a fresh save loads no flowers.
        int count = prefs.getInteger("flowerSize");
        for (int i = 0; i < count; i++) {
            int fType = prefs.getInteger("flowerType" + i);
            int slot = prefs.getInteger("flowerSlot" + i);
            int age = prefs.getInteger("flowerAge" + i);
            boolean harv = prefs.getBoolean("flowerHarvest" + i);
            int flProblem = prefs.getInteger("flowerProblem" + i);
            int flProblemType = prefs.getInteger("flowerProblemType" + i);
            int treatCount = prefs.getInteger("flowerTreatments" + i);
            float alpha = prefs.getFloat("flowerAlpha" + i);
            float problemT = prefs.getFloat("flowerProblemT" + i);
            int skin = prefs.getInteger("flowerSkin" + i);
            // Built with create false so no skeleton or new problem is made before the saved state
            // is applied.
            Flower fow = new Flower(fType, slot, false);
            fow.setData(age, skin, problemT, flProblem, flProblemType, alpha, harv, treatCount);
            flowers.add(fow);
        }
        sortFlowerDrawOrder();
    }

    public void saveData() {
        // Writes the count plus one set of keys per flower index, matching what loadData reads
        // back.
        prefs.putInteger("flowerSize", flowers.size);
        for (int i = 0; i < flowers.size; i++) {
            Flower flower = flowers.get(i);
            prefs.putInteger("flowerAge" + i, flower.age);
            prefs.putInteger("flowerType" + i, flower.type);
            prefs.putInteger("flowerSlot" + i, flower.slot);
            prefs.putInteger("flowerProblem" + i, flower.problem);
            prefs.putInteger("flowerProblemType" + i, flower.problemType);
            prefs.putFloat("flowerAlpha" + i, flower.problemAlpha);
            prefs.putFloat("flowerProblemT" + i, flower.problemT);
            prefs.putInteger("flowerSkin" + i, flower.skin);
            prefs.putInteger("flowerTreatments" + i, flower.problemsTreated);
            prefs.putBoolean("flowerHarvest" + i, flower.readyForHarvest);
        }
    }

    void tapFlowers() {
        // each flower, check its location & remove it if its mature enough
        for (int i = 0; i < 9; i++) {
            // Only the plot under the tap is considered, and only the first flower found in it.
            if (flowerSlot[i].contains(x, y)) {
                for (int j = flowers.size - 1; j >= 0; j--) {
                    Flower flow = flowers.get(j);
                    if (flow.slot == i) {
                        // Harvest needs a grown flower with no pending problem that is marked
                        // ready; it frees the plot and pays 100 coins, shown as flying coins.
                        if (flow.problem == -1 && flow.age >= 3) {
                            if (flow.readyForHarvest) {
                                flowers.removeValue(flow, true);
                                flyingCoins.addCoins(100, flow.posX, flow.posY);
                                g.addCoins(100);
                            }
                        }
                        // Returning after the first flower in the plot ends the search whether or
                        // not it was harvested.
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void update(float delta) {
        // update instant
        this.delta = delta;
        // Touch state and position are copied once per frame so every step below sees the same
        // input.
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;
        // update assets or game
        if (loadingAssets) {
            // While loading, nothing else runs: no tools, flower updates, back key or taps.
            updateAssets();
        } else {
            // Time inside the garden gates flower level-ups in Flower.update.
            insideGardenT += delta;
            updateTools();
            for (Flower flower : flowers) {
                flower.update();
            }
            // The back key is ignored until the shared cooldown runs out, then blocks repeats for
            // half a second.
            if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0f) {
                g.backInputT = 0.5f;
                leave();
            }
            if (justTouched) {
                if (exitCirc.contains(x, y))
                    leave();
                tapFlowers();
                for (int i = 0; i < 4; i++) {
                    // A tool can be picked up only from its resting place, so a tool still
                    // returning can't be grabbed.
                    if (toolBounds[i].contains(x, y) && tool[i].atOrigin()) {
                        tool[i].startDraging();
                    }
                }
            }
        }
    }

    public void updateAlways(float delta) {
        // Advances every flower's problem timer by real seconds, independent of update and of
        // whether assets are loaded.
        for (Flower flower : flowers) {
            flower.incrementTimer(delta);
        }
    }
}
