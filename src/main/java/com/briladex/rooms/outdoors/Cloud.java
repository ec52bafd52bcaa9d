/*
 * Drifts a translucent cloud rightward at 10 * speedMult units per second. newCourse picks a
 * height of 700..920 and an alpha of 0.3..0.6. At construction the cloud can be anywhere in the
 * field; after passing MAX_X + HALF_WIDTH it restarts 2 * HALF_WIDTH left of MIN_X.
 */
package com.briladex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.briladex.pet7.Game;
import com.briladex.utils.BaseClass;

public class Cloud extends BaseClass {
    static final float HALF_WIDTH = 100;
    Outdoor o;
    Vector2 pos = new Vector2();
    int type;
    float alpha, speedMult;

    public Cloud(Game g, Outdoor o) {
        super(g);
        this.o = o;

        speedMult = MathUtils.random(0.6f, 1.4f);
        newCourse(true);
    }

    void draw() {
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(o.cloudR[type], pos.x, pos.y, 1, 0);
        b.setColor(Color.WHITE);
    }

    void newCourse(boolean start) {
        pos.y = MathUtils.random(700, 920);
        alpha = MathUtils.random(0.3f, 0.6f);

        if (start) pos.x = MathUtils.random(Outdoor.MIN_X, Outdoor.MAX_X);
        else pos.x = Outdoor.MIN_X - HALF_WIDTH * 2;
    }

    void update(float delta) {
        this.delta = delta;
        // Clouds only move right, which is why newCourse(false) always restarts them at the left.
        pos.x += 10 * delta * speedMult;

        if (pos.x > Outdoor.MAX_X + HALF_WIDTH) newCourse(false);
    }
}
