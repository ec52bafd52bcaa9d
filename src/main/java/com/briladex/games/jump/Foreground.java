/*
 * Scrolls decorative layers against the game's per-frame vertical movement (game.vDelta): two
 * foreground items, one side item, a star field and falling snow. update moves the foreground and
 * side items; once one passes its lower threshold, update places it higher up and picks its next
 * image from game.bkLow and game.backgroundY. drawStars and drawSnow draw and move their particles
 * in the same pass, so those layers only move when they are drawn. reset, which the constructor
 * calls, seeds every layer with random positions and sizes.
 */
package com.briladex.games.jump;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import java.util.Random;

public class Foreground {
    protected static final int MAX_SNOW = 70;

    protected static final int MAX_STARS = 50;

    private float delta;

    /**
     * Y positions of the two foreground slots; each respawn is placed relative to the other slot,
     * so the slots stay staggered.
     */
    float foreground1Y;
    float foregroundY;

    boolean sideFlipped;

    float sideItemY;

    Random gen = new Random();

    /**
     * Index into game.sideItemR, or -1 for no side item; update only respawns a non-negative item,
     * so once -1 it stays hidden until reset.
     */
    int sideItem = -1;

    /**
     * Index into game.bkItemR for each slot, or -1 to hide it; like sideItem, a hidden slot stays
     * hidden until reset.
     */
    int [] fgItem = new int[2];

    float [] fgX = new float[2];

    float [] starX = new float[MAX_STARS];
    float [] starY = new float[MAX_STARS];
    float [] starSize = new float[MAX_STARS];

    float [] snowX = new float[MAX_SNOW];
    float [] snowY = new float[MAX_SNOW];
    float [] snowSize = new float[MAX_SNOW];
    float [] snowDeg = new float[MAX_SNOW];

    Jump game;

    SpriteBatch batch;

    Foreground(Jump game) {
        this.game = game;
        batch = game.b;
        reset();
    }

    void draw() {
        // Uses the same lower threshold as the respawn check in update, so a slot stops being
        // drawn in the frame it would be respawned.
        if (fgItem[0] >= 0 && foregroundY > -game.a.h(game.bkItemR[fgItem[0]])) {
            game.m.drawTexture(game.bkItemR[fgItem[0]], fgX[0], foregroundY);
        }

        if (fgItem[1] >= 0 && foreground1Y > -game.a.h(game.bkItemR[fgItem[1]])) {
            game.m.drawTexture(game.bkItemR[fgItem[1]], fgX[1], foreground1Y);
        }
    }

    void drawSideItem() {
        if (sideItem >= 0) {
            if (!sideFlipped) {
                batch.draw(game.sideItemR[sideItem], -2, sideItemY);
            } else {
                // A negative width mirrors the region, so the flipped item extends leftward from x
                // = 482 instead of rightward from -2.
                batch.draw(game.sideItemR[sideItem], 480 + 2, sideItemY, -game.a.w(game.sideItemR[sideItem]),
                        game.a.h(game.sideItemR[sideItem]));
            }
        }
    }

    public void drawSnow() {
        // Skipped while game.moyIdle is set; because the snow moves inside this loop, it freezes
        // as well.
        if (!game.moyIdle) {
            for (int i = 0; i < MAX_SNOW; i++) {
                // Sway: x swings up to 30 either side of snowX as snowDeg grows by 60 degrees per
                // second, giving one full swing every 6 seconds.
                batch.draw(game.snowR, snowX[i] + 30 * MathUtils.cosDeg(snowDeg[i]), snowY[i], game.a.w(game.snowR) / 2f, game.a.h(game.snowR) / 2f,
                        game.a.w(game.snowR), game.a.h(game.snowR), snowSize[i], snowSize[i], 0);

                // Falls 100 units per second on its own, plus this frame's scroll.
                snowY[i] -= game.vDelta + 100 * delta;
                snowDeg[i] += 60 * delta;
                // Past its size-scaled lower threshold, a flake moves up 1024 and gets a new
                // phase, a new x in [0, 480) and a new size in [0.2, 0.6).
                if (snowY[i] < -game.a.h(game.snowR) * snowSize[i]) {
                    snowY[i] += 1024;
                    snowDeg[i] = gen.nextFloat() * 360;
                    snowX[i] = gen.nextFloat() * 480;
                    snowSize[i] = 0.2f + gen.nextFloat() * 0.4f;
                }
            }
        }
    }

    public void drawStars() {
        // The star field only shows when game.bkHigh is 2 or more.
        if (game.bkHigh >= 2) {
            for (int i = 0; i < MAX_STARS; i++) {
                batch.draw(game.starR, starX[i], starY[i], game.a.w(game.starR) / 2f, game.a.h(game.starR) / 2f,
                        game.a.w(game.starR), game.a.h(game.starR), starSize[i], starSize[i], 0);

                // Stars have no motion of their own; they only scroll, at 0.6 times vDelta times
                // BK_SPD.
                starY[i] -= 0.6f * (game.vDelta * game.BK_SPD);
                if (starY[i] < -game.a.h(game.starR) * starSize[i]) {
                    starY[i] += 1024;
                    starX[i] = gen.nextFloat() * 480;
                    // About 30% of respawned stars get a size up to 0.7 and the rest up to 0.4;
                    // reset uses a 0.05 base instead of 0.1.
                    if (gen.nextFloat() < 0.3f) {
                        starSize[i] = 0.1f + gen.nextFloat() * 0.6f;
                    } else {
                        starSize[i] = 0.1f + gen.nextFloat() * 0.3f;
                    }
                }
            }
        }
    }

    void reset() {
        // MathUtils.random(int, int) includes both ends, so this is 0 or 1.
        sideItem = MathUtils.random(0, 1);
        sideFlipped = gen.nextBoolean();
        sideItemY = 1024 + gen.nextFloat() * 300;

        for (int i = 0; i < MAX_STARS; i++) {
            starX[i] = gen.nextFloat() * 480;
            // Stars and flakes start in y [1024, 2048), which staggers when they first come down.
            starY[i] = 1024 + gen.nextFloat() * 1024;
            if (gen.nextFloat() < 0.3f) {
                starSize[i] = 0.05f + gen.nextFloat() * 0.6f;
            } else {
                starSize[i] = 0.05f + gen.nextFloat() * 0.3f;
            }
        }

        for (int i = 0; i < MAX_SNOW; i++) {
            snowX[i] = gen.nextFloat() * 480;
            snowY[i] = 1024 + gen.nextFloat() * 1024;
            snowDeg[i] = gen.nextFloat() * 360;
            snowSize[i] = 0.2f + gen.nextFloat() * 0.4f;
        }

        // Slot 0 starts in [150, 650) and slot 1 starts 500 to 1000 above it; for example, 400
        // puts slot 1 between 900 and 1400.
        foregroundY = 150 + gen.nextFloat() * 500;
        foreground1Y = foregroundY + 500 + gen.nextFloat() * 500;

        fgItem[1] = fgItem[0] = 0;

        for (int i = 0; i < 2; i++) {
            setForegroundX(i);
        }
    }

    void setForegroundX(int i) {
        // Integer offset from -150 to 150, both ends included.
        fgX[i] = MathUtils.random(-150, 150);
    }

    void update(float delta) {
        this.delta = delta;

        sideItemY -= game.vDelta * game.SIDE_SPD;
        if (sideItem >= 0 && sideItemY < -game.a.h(game.sideItemR[sideItem])) {
            // bkLow 0 picks image 0 or 1. bkLow 1, or any bkLow once backgroundY is below -600,
            // picks 2 or 3. In every other case the item is hidden with -1.
            if (game.bkLow == 0) {
                sideItem = MathUtils.random(0, 1);
            } else {
                if (game.bkLow != 1 && !(game.backgroundY < -600)) {
                    sideItem = -1;
                } else {
                    sideItem = MathUtils.random(2, 3);
                }
            }

            // Moves the item up by 1024 to 1824 from where it crossed the threshold, and picks a
            // new side.
            sideItemY += 1024 + gen.nextFloat() * 800;
            sideFlipped = gen.nextBoolean();
        }

        foregroundY -= game.vDelta * game.FG_SPD;
        foreground1Y -= game.vDelta * game.FG_SPD;

        if (fgItem[0] >= 0 && foregroundY < -game.a.h(game.bkItemR[fgItem[0]])) {
            // Placed 800 to 1300 above slot 1. The image follows the side item's rule: 0 when
            // bkLow is 0, hidden when the middle case applies, otherwise 1.
            foregroundY = foreground1Y + 800 + gen.nextFloat() * 500;
            if (game.bkLow == 0) {
                fgItem[0] = 0;
            } else if (game.bkLow != 1 && !(game.backgroundY < -600)) {
                fgItem[0] = -1;
            } else {
                fgItem[0] = 1;
            }
            setForegroundX(0);
        }
        if (fgItem[1] >= 0 && foreground1Y < -game.a.h(game.bkItemR[fgItem[1]])) {
            // Mirrors slot 0, placed relative to foregroundY.
            foreground1Y = foregroundY + 800 + gen.nextFloat() * 500;
            if (game.bkLow == 0) {
                fgItem[1] = 0;
            } else if (game.bkLow != 1 && !(game.backgroundY < -600)) {
                fgItem[1] = -1;
            } else {
                fgItem[1] = 1;
            }
            setForegroundX(1);
        }
    }
}
