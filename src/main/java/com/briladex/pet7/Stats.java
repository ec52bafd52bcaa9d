/*
 * Tracks the pet's hunger, hygiene and sleep as values from 0 to 1 that drop by 0.05 per fixed
 * number of minutes, plus experience and level, and draws the stat bars, two particle trails and
 * the experience bar. loadData restores saved values and applies the minutes passed since the last
 * save; saveData writes them back, with time counted in minutes since the epoch. Each frame update
 * advances the minute counter, the experience animation and the room highlights, and draw renders
 * everything shifted down by tweenY, which toggle animates. Stat changes pass through modifyStat,
 * which clamps them, may grant experience and refreshes the pet's dirt and mood.
 */
package com.briladex.pet7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.briladex.misc.Language;
import com.briladex.utils.BaseClass;
import com.briladex.utils.FlyingObject;
import com.briladex.utils.Tweenable;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;

public class Stats extends BaseClass {
    /**
     * Spacing in spline time between neighbouring particles of a trail, used both at creation and
     * when syncTrail re-spaces a trail.
     */
    static final float GAP = 0.01f;
    /**
     * Size drop per particle, so the 40 particles of a trail shrink from 1.0 to 1.0 - 39 * 0.012 =
     * 0.532.
     */
    static final float GROWTH = 0.012f;
    public static final int HUNGER = 0;
    public static final int HYGIENE = 1;
    static final float INITIAL_TARGET_EXP = 1100.0f;
    static final int PARTICLES = 40;
    static final boolean REVERSE_PATH = true;
    public static final int SLEEP = 2;
    static final float START_SCL = 1.0f;
    public static final int TICKS_HUNGER = 28;
    public static final int TICKS_HYGIENE = 35;
    public static final int TICKS_SLEEP = 38;
    /**
     * Minutes per 0.05 drop, indexed by HUNGER, HYGIENE and SLEEP.
     */
    public static final int[] TICKS_STAT = {TICKS_HUNGER, TICKS_HYGIENE, TICKS_SLEEP};
    float accum;
    String birth;
    float counter;
    float delta;
    float displayExperience;
    float experience;
    public int level;
    CatmullRomSpline<Vector2> myCatmull;
    float pulseDeg;
    int starF;
    int time_elapsed;
    private boolean tweenActive;
    public float tweenY;
    private boolean statsVisible = true;
    /**
     * A value of -1 means no resync is pending; otherwise it is the wrapped spline time of that
     * trail's lead particle.
     */
    float syncTrail0 = -1.0f;
    float syncTrail1 = -1.0f;
    float targetExperience = INITIAL_TARGET_EXP;
    Array<FlyingObject> flyingStars = new Array<>();
    public float[] stat = new float[3];
    /**
     * Minutes counted for each stat that have not yet been turned into decay by statUpdate.
     */
    int[] mins = new int[3];
    /**
     * Brightness from 0 to 1 of each stat's front overlay; index i is compared with the room
     * number in updateStatFrontClr.
     */
    float[] statFrontLight = new float[3];
    Tweenable tween = new Tweenable();
    Vector2[] nodes = {new Vector2(143.0f, 60.0f), new Vector2(158.0f, 44.0f), new Vector2(206.0f, 44.0f), new Vector2(222.0f, 60.0f), new Vector2(222.0f, 110.0f), new Vector2(206.0f, 123.0f), new Vector2(158.0f, 123.0f), new Vector2(143.0f, 110.0f)};
    Array<StatParticle> statParticles = new Array<>();
    ShapeRenderer renderer = new ShapeRenderer();

    /**
     * A point moving along the closed spline in trail 0 or 1; the particle whose size is exactly
     * START_SCL leads its trail.
     */
    class StatParticle {
        float size;
        float sizeDeg;
        float sizeMult;
        float time;
        int trail;
        float speed = 0.1f;
        Vector2 out = new Vector2();

        StatParticle(float time, float size, int trail) {
            this.trail = trail;
            // Only the first particle of each trail gets size 1.0, so only it can trigger a trail
            // resync in update.
            this.size = Math.min(size, Stats.START_SCL);
            this.time = time;
            this.sizeMult = MathUtils.random(0.5f, 1.5f);
        }

        void draw() {
            // The scale falls from 1 to 0 as rt goes to 0.5 and grows back to 1 at rt 1; for
            // example rt 0.25 and rt 0.75 both give scale 0.5.
            float rt = Math.abs(Stats.this.g.mainRoom.roomTween.getValue());
            float scl = 1.0f;
            if (rt > 0.0f && rt < 0.5f) {
                scl = 1.0f - (2.0f * rt);
            } else if (rt >= 0.5f) {
                scl = (rt - 0.5f) * 2.0f;
            }
            float offx = 0.0f;
            // Until halfway through a room change the offset follows the old room, and after that
            // the new one.
            if ((rt < 0.5f && Stats.this.g.mainRoom.room == MainRoom.KITCHEN) || (rt >= 0.5f && Stats.this.g.mainRoom.newRoom == MainRoom.KITCHEN)) {
                offx = -120.0f;
            } else if ((rt < 0.5f && Stats.this.g.mainRoom.room == MainRoom.BEDROOM) || (rt >= 0.5f && Stats.this.g.mainRoom.newRoom == MainRoom.BEDROOM)) {
                offx = 120.0f;
            } else if (rt >= 0.5f && Stats.this.g.mainRoom.newRoom == MainRoom.BATHROOM) {
                offx = 0.0f;
            }
            Stats.this.m.drawTexture(Stats.this.a.statsParticleR, this.out.x + offx, this.out.y - Stats.this.tweenY, scl * (0.3f * this.size), 0.0f);
        }

        void update() {
            this.sizeDeg += 200.0f * Stats.this.delta * this.sizeMult;
            this.speed = 10.0f;
            // Dividing by the tangent length makes the particle move about 10 curve units per
            // second, however the control points are spaced.
            Stats.this.myCatmull.derivativeAt(this.out, this.time);
            this.time += (Stats.this.delta * this.speed) / this.out.len();
            // Wrapping keeps time inside one loop; when a lead wraps, its new time is stored so
            // the trail behind it is re-spaced after every particle has moved.
            if (this.time >= 1.0f) {
                this.time -= 1.0f;
                if (this.size == Stats.START_SCL) {
                    if (this.trail == 0) {
                        Stats.this.syncTrail0 = this.time;
                    } else if (this.trail == 1) {
                        Stats.this.syncTrail1 = this.time;
                    }
                }
            }
            Stats.this.myCatmull.valueAt(this.out, this.time);
        }
    }

    private void createParticlePath() {
        // Reverse the node order so the particles run along the path the other way.
        for (int i = 0; i < this.nodes.length / 2; i++) {
            Vector2 temp = this.nodes[i];
            this.nodes[i] = this.nodes[(this.nodes.length - i) - 1];
            this.nodes[(this.nodes.length - i) - 1] = temp;
        }
        // The true flag makes the spline a closed loop, so time 1 joins back to time 0.
        this.myCatmull = new CatmullRomSpline<>(this.nodes, true);
    }

    private void drawHighlightParticles() {
        Iterator<StatParticle> it = this.statParticles.iterator();
        while (it.hasNext()) {
            StatParticle particle = it.next();
            particle.update();
            particle.draw();
        }
        // Resync runs after the loop so that no particle is re-spaced while others are still
        // moving this frame.
        if (this.syncTrail0 >= 0.0f) {
            syncTrail(0, this.syncTrail0);
            this.syncTrail0 = -1.0f;
        }
        if (this.syncTrail1 >= 0.0f) {
            syncTrail(1, this.syncTrail1);
            this.syncTrail1 = -1.0f;
        }
    }

    private void generateParticles() {
        float size = START_SCL;
        float time = 0.0f;
        for (int i = 0; i < PARTICLES; i++) {
            this.statParticles.add(new StatParticle(time, size, 0));
            // Trail 1 starts half a loop ahead, so the two trails stay on opposite sides of the
            // path.
            this.statParticles.add(new StatParticle(time + 0.5f, size, 1));
            time += GAP;
            size -= GROWTH;
        }
    }

    /**
     * Followers of the given trail get times startPos + 0.01, + 0.02 and so on in list order; for
     * example, a lead wrapped to 0.003 puts its followers at 0.013, 0.023 and so on.
     */
    private void syncTrail(int trail, float startPos) {
        float gap = GAP;
        for (int i = 0; i < this.statParticles.size; i++) {
            StatParticle particle = this.statParticles.get(i);
            if (particle.trail == trail && particle.size < START_SCL) {
                particle.time = startPos + gap;
                gap += GAP;
            }
        }
    }

    /**
     * The overlay for the current room, or for the target room during a change, brightens at 1 per
     * second up to 1, and the others dim down to 0.
     */
    private void updateStatFrontClr() {
        for (int i = 0; i < this.statFrontLight.length; i++) {
            if ((!this.g.mainRoom.changingRoom && this.g.mainRoom.room == i) || (this.g.mainRoom.changingRoom && this.g.mainRoom.newRoom == i)) {
                this.statFrontLight[i] += this.delta * 1.0f;
            } else {
                this.statFrontLight[i] -= this.delta * 1.0f;
            }
            this.statFrontLight[i] = MathUtils.clamp(this.statFrontLight[i], 0.0f, 1.0f);
        }
    }

    /**
     * The path must exist before particles update, and loadData runs last because it applies decay
     * and touches the pet through moy.
     */
    Stats(Game game) {
        super(game);
        createParticlePath();
        generateParticles();
        loadData();
    }

    public void addExperience(int experience) {
        this.experience += experience;
    }

    /**
     * Zeroes every stat, which drops mood to 0 and sets dirt from a hygiene value of 0.
     */
    public void bottomStats() {
        Arrays.fill(this.stat, 0.0f);
        updateMood();
        this.g.moy.setDirt(this.stat[HYGIENE]);
    }

    public void draw(float dt) {
        // The tween at 1 moves the whole panel down by 140 pixels.
        this.tweenY = 140.0f * this.tween.getValue();
        for (int i = 0; i < 3; i++) {
            // The clamp keeps at least 10% of the bar visible, so a stat of 0 still shows 8.2
            // pixels; h is the negated rounded height, so 42 - h places the top of the fill.
            float barHeight = 82.0f * MathUtils.clamp(this.stat[i], 0.1f, 1.0f);
            int h = -MathUtils.round(barHeight);
            float x = 20.0f + (i * 120);
            // pulseDeg is advanced once per stat, so it turns 600 degrees per second; stats at 0.2
            // or below pulse by ±4% with a 60 degree phase shift between bars.
            this.pulseDeg += 200.0f * dt;
            float pulseSize = 1.0f;
            if (this.stat[i] <= 0.2f) {
                pulseSize = 1.0f + (MathUtils.sinDeg(this.pulseDeg + (i * 60)) * 0.04f);
            }
            this.b.draw(this.a.statsBkR, 2.0f + x, 42.0f - this.tweenY);
            this.b.draw(this.a.statBarT, 2.0f + x, (42.0f - h) - this.tweenY, 0, 82, 82, h);
            this.b.setColor(Color.WHITE);
            // The stroke marks the top of a bar that is not full; gap narrows it to fit the frame,
            // for example barHeight 70 gives gap ≈ -2 + 11.6 * 3.2 / 17.3 ≈ 0.15.
            if (barHeight < 81.0f) {
                float gap = 0.0f;
                if (barHeight >= 66.8f && barHeight < 84.1f) {
                    gap = -2.0f + (11.6f * ((barHeight - 66.8f) / 17.3f));
                } else if (barHeight >= 78.1f) {
                    gap = -4.2f + ((barHeight - 78.1f) / 6.0f);
                } else if (barHeight < 14.0f) {
                    gap = 2.5f;
                }
                this.b.draw(this.a.statsStrokeR, 2.0f + x + gap, ((42.0f - h) - 3.0f) - this.tweenY, this.a.w(this.a.statsStrokeR) - (2.0f * gap), this.a.h(this.a.statsStrokeR));
            }
            this.b.draw(this.a.statsShadowR, 2.0f + x, 41.0f - this.tweenY);
            this.m.drawTexture(this.a.statR[i], 43.0f + x, 83.0f - this.tweenY, pulseSize, 0.0f);
            // The front overlay is tinted grey to white by the room highlight level.
            this.b.setColor(this.statFrontLight[i], this.statFrontLight[i], this.statFrontLight[i], 1.0f);
            this.b.draw(this.a.statsFrontR, x, 40.0f - this.tweenY);
            this.b.setColor(Color.WHITE);
        }
        drawHighlightParticles();
        drawExperience();
    }

    void drawExperience() {
        // 15 pixels base plus 450 pixels scaled by progress; for example 550 of 1100 gives 15 +
        // 225 = 240.
        float w = MathUtils.floor(15.0f + (450.0f * (this.displayExperience / this.targetExperience)));
        this.b.draw(this.a.expBkR, 0.0f, 0.0f - this.tweenY);
        this.b.draw(this.a.expBarR, 0.0f, 5.0f - this.tweenY, w, this.a.h(this.a.expBarR));
        this.b.draw(this.a.expEndR, w - this.a.w(this.a.expEndR), 5.0f - this.tweenY);
        this.b.draw(this.a.expOverlayR, 0.0f, 0.0f - this.tweenY);
        Iterator<FlyingObject> it = this.flyingStars.iterator();
        while (it.hasNext()) {
            FlyingObject temp = it.next();
            temp.draw();
        }
    }

    public void loadData() {
        // A missing lastTimePlayed marks a new pet, which starts at level 1 with all stats and
        // counters at their default of 0.
        if (!this.prefs.contains("lastTimePlayed")) {
            this.level = 1;
            Calendar c = Calendar.getInstance();
            // The month is zero-based, so this gives "d-M-yyyy".
            this.birth = c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
            this.prefs.putString("birth", this.birth);
        } else {
            this.experience = this.prefs.getFloat("experience");
            this.targetExperience = this.prefs.getFloat("targetExperience");
            this.displayExperience = this.prefs.getFloat("displayExperience");
            this.level = this.prefs.getInteger("level");
            this.birth = this.prefs.getString("birth");
            // Both times are in minutes since the epoch; a negative difference, as after the clock
            // is set back, is treated as no time passed.
            this.time_elapsed = (int) ((System.currentTimeMillis() / 60000) - this.prefs.getLong("lastTimePlayed"));
            if (this.time_elapsed < 0) {
                this.time_elapsed = 0;
            }
            for (int i = 0; i < 3; i++) {
                // Elapsed minutes are added to the saved partial counts, so the statUpdate call
                // below applies all offline decay at once.
                this.mins[i] = this.prefs.getInteger("mins" + i) + this.time_elapsed;
                this.stat[i] = this.prefs.getFloat("stat" + i);
            }
        }
        statUpdate();
        updateMood();
        this.g.moy.setDirt(this.stat[HYGIENE]);
    }

    /**
     * Experience comes only from a positive change that leaves the stat below 1; each adds 60 *
     * value to accum, and once accum passes 1 it resets to 0 and grants 1 point, for example +0.01
     * twice gives 0.6 then 1.2, so 1 point.
     */
    public void modifyStat(int stat, float value) {
        this.stat[stat] = this.stat[stat] + value;
        this.stat[stat] = MathUtils.clamp(this.stat[stat], 0.0f, 1.0f);
        if (this.stat[stat] < 1.0f && value > 0.0f) {
            this.accum += 60.0f * value;
            if (this.accum > 1.0f) {
                this.accum = 0.0f;
                addExperience(1);
            }
        }
        if (stat == HYGIENE) {
            this.g.moy.setDirt(this.stat[stat]);
        }
        updateMood();
    }

    public void saveData() {
        this.prefs.putLong("lastTimePlayed", System.currentTimeMillis() / 60000);
        this.prefs.putFloat("experience", this.experience);
        this.prefs.putFloat("targetExperience", this.targetExperience);
        this.prefs.putFloat("displayExperience", this.displayExperience);
        this.prefs.putInteger("level", this.level);
        this.prefs.putString("birth", this.birth);
        for (int i = 0; i < 3; i++) {
            this.prefs.putInteger("mins" + i, this.mins[i]);
            this.prefs.putFloat("stat" + i, this.stat[i]);
        }
    }

    public void secCounter() {
        // Frame time builds up until 60 seconds have passed; the rest carries over, each stat's
        // minute count rises by one and statUpdate runs.
        this.counter += this.delta;
        if (this.counter >= 60.0f) {
            this.counter -= 60.0f;
            for (int i = 0; i < 3; i++) {
                this.mins[i]++;
            }
            statUpdate();
        }
    }

    public void setNotification() {
        // Estimates the minutes until each stat reaches 0, for example hunger 0.5 gives 10 * 28 =
        // 280; since stats are at most 1, the largest estimate is 20 * 38 = 760, so which is
        // always set.
        float low = 999999.0f;
        int which = -1;
        for (int i = 0; i < 3; i++) {
            float timeLeft = (this.stat[i] / 0.05f) * TICKS_STAT[i];
            if (timeLeft < low) {
                low = timeLeft;
                which = i;
            }
        }
        int lowStat = MathUtils.ceil(low);
        // Notifications are never scheduled less than 30 minutes ahead.
        if (lowStat <= 30) {
            lowStat = 30;
        }
        this.g.communicator.setNotification("", this.g.name + " " + Language.NOTIFICATION[which], lowStat, which);
    }

    void statUpdate() {
        for (int i = 0; i < 3; i++) {
            if (this.mins[i] >= TICKS_STAT[i]) {
                // Whole ticks are applied in one call; for example 100 hunger minutes give 3
                // ticks, 16 minutes left over and a change of -0.15.
                int mult = this.mins[i] / TICKS_STAT[i];
                this.mins[i] = this.mins[i] % TICKS_STAT[i];
                modifyStat(i, mult * (-0.05f));
            }
        }
    }

    public void toggle() {
        // Calls are ignored while a slide is running; the target is 1 (hidden) when visible, and
        // the visibility flag flips only when the tween completes.
        if (!this.tweenActive) {
            this.tweenActive = true;
            Tween.to(this.tween, 0, 0.5f).target(this.statsVisible ? 1.0f : 0.0f).delay(0.0f).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    Stats.this.tweenActive = false;
                    Stats.this.statsVisible = !Stats.this.statsVisible;
                }
            }).start(this.m.tweenManager);
        }
    }

    public void update(float dt) {
        this.delta = dt;
        secCounter();
        updateExperience();
        updateStatFrontClr();
        // Iterating backwards keeps removeIndex from skipping the next star.
        for (int i = this.flyingStars.size - 1; i >= 0; i--) {
            FlyingObject temp = this.flyingStars.get(i);
            temp.update(dt);
            if (!temp.active) {
                this.flyingStars.removeIndex(i);
            }
        }
    }

    void updateExperience() {
        // The experience bar only animates when no app, transition, rate prompt or menu window is
        // showing and the app window tween is at 0.
        if (this.g.app == null && !this.g.appTransition.active() && !this.g.showRatePrompt && !this.g.menuWindowOpen() && this.g.menu.appWindowTween.getValue() == 0.0f) {
            // The fill speed drops with the fraction still missing, down to 10%; for example with
            // 100 experience it is 500 at display 0 and 50 at display 90, and the target / 1100
            // factor scales it up at higher levels.
            float rate = this.displayExperience < this.experience ? 500.0f * Math.max(0.1f, 1.0f - (this.displayExperience / this.experience)) : 0.0f;
            if (this.displayExperience < this.experience) {
                this.displayExperience += this.delta * rate * (this.targetExperience / INITIAL_TARGET_EXP);
                if (this.displayExperience > this.experience) {
                    this.displayExperience = this.experience;
                }
                this.starF--;
                if (this.starF <= 0) {
                    // starF counts frames between new stars; for example rate 50 gives floor(0.11)
                    // = 0, clamped to 1, so a star each frame, placed at the bar's current end.
                    this.starF = MathUtils.clamp(MathUtils.floor(5.5f / rate), 1, 40);
                    this.flyingStars.add(new FlyingObject(this.g, this.a.starR, MathUtils.floor(12.0f + (450.0f * (this.displayExperience / this.targetExperience))), MathUtils.random(7, 20), MathUtils.random(0.5f, 1.0f), 1.5f, true, MathUtils.clamp(0.5f * rate, 0.05f, 1.0f)));
                }
            }
            // On level-up the excess experience carries over, the display restarts at 0 and the
            // target grows by 700 (1100, 1800, 2500 and so on) before the levelUp app is opened.
            if (this.displayExperience >= this.targetExperience) {
                this.experience -= this.targetExperience;
                if (this.experience < 0.0f) {
                    this.experience = 0.0f;
                }
                this.displayExperience = 0.0f;
                this.level++;
                if (this.level >= 5) {
                    // The achievement is requested on every level-up that reaches level 5 or more.
                    this.g.unlockAchievement("CgkIiISi_-sWEAIQCA");
                }
                this.targetExperience = 700.0f + this.targetExperience;
                this.g.appToLoad = this.g.levelUp;
                this.g.appTransition.start(0);
            }
        }
    }

    void updateMood() {
        if (this.g.moy != null) {
            // Mood is the floored sum of the three stats capped at 2; for example 0.6 + 0.5 + 0.4
            // = 1.5 gives 1, and three stats of 0.7 give 2.
            this.g.moy.mood = MathUtils.floor(MathUtils.clamp(this.stat[HUNGER] + this.stat[HYGIENE] + this.stat[SLEEP], 0.0f, 2.0f));
        }
    }
}
