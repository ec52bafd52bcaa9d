/*
 * Moves a flapping bird sideways across the sky on a sine wave. newCourse picks a random height
 * and direction; at construction it places the bird anywhere in the field, and later just beyond
 * the edge it enters from. update advances the wave phase and x position, cycles four animation
 * frames, and calls newCourse once the bird passes the far edge by HALF_WIDTH.
 */
package com.briladex.rooms.outdoors;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.briladex.pet7.Game;
import com.briladex.utils.BaseClass;

public class Bird extends BaseClass {
    static final float HALF_WIDTH = 40;
    Outdoor o;
    int frame;
    boolean movingRight;
    float deg;
    float amplMult, speedMult, timer;
    Vector2 pos = new Vector2();

    public Bird(Game g, Outdoor o) {
        super(g);
        this.o = o;

        amplMult = MathUtils.random(0.5f, 1.5f);
        speedMult = MathUtils.random(0.6f, 1.4f);
        newCourse(true);
    }

    void draw() {
        // The bird bobs up to 25 * amplMult around pos.y, and the flip argument is set when it
        // moves left.
        m.drawTexture(o.birdR[o.theme][frame], pos.x, pos.y + 25 * MathUtils.sinDeg(deg) * amplMult,
                !movingRight, false, 1, 0);
    }

    void newCourse(boolean start) {
        pos.y = MathUtils.random(333, 888);
        movingRight = MathUtils.randomBoolean();

        if (start) {
            pos.x = MathUtils.random(Outdoor.MIN_X, Outdoor.MAX_X);
        } else {
            if (movingRight) pos.x = Outdoor.MIN_X - HALF_WIDTH;
            else pos.x = Outdoor.MAX_X + HALF_WIDTH;
        }
    }

    void update(float delta) {
        this.delta = delta;
        // The phase advances 160 * speedMult degrees per second, so at speedMult 1 one full wave
        // takes 2.25 s.
        deg += 160 * (speedMult * delta);
        pos.x += (movingRight ? 1 : -1) * (speedMult * (100 * delta));

        if ((movingRight && pos.x > Outdoor.MAX_X + HALF_WIDTH) ||
                (!movingRight && pos.x < Outdoor.MIN_X - HALF_WIDTH)) {
            newCourse(false);
        }

        timer += delta;
        // Frames change every 0.08 s and cycle 0..3; resetting to 0 drops any leftover time.
        if (timer > 0.08f) {
            timer = 0;
            frame++;
            if (frame > 3) frame = 0;
        }
    }
}
