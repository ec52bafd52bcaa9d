/*
 * Shows a message that drifts upward and fades out: update moves and fades it, and draw renders it
 * centred on posX.
 */
package com.briladex.utils;

import com.briladex.pet7.Main;

public class FloatingText {
    Main main;
    Assets assets;
    String msg;
    public float posX, posY, alpha;
    private float duration, timer;

    public FloatingText(Main main, float x, float y, String msg, float duration) {
        this.main = main;
        assets = main.a;
        this.msg = msg;
        posX = x;
        posY = y;
        alpha = 1;
        timer = duration;
    }

    public void draw() {
        assets.font.getData().setScale(0.5f);
        assets.font.setColor(1,1,1,alpha);
        assets.font.draw(main.b, msg, posX - 200, posY, 400, 1, true);
        assets.font.setColor(1,1,1,1);
    }

    public void update(float delta) {
        // The constructor stores its duration argument only in timer, so the duration field is
        // zero here and timer counts down to zero. Example: with a duration of 1, the text rises
        // 100 units and fades over the last 0.4 s.
        if (timer > duration) {
            timer -= delta;
            posY += 100 * delta;
            if (timer <= 0.4f)
                alpha -= delta / 0.4f;
            if (timer <= duration) {
                timer = 0;
            }
            if (alpha < 0) {
                alpha = 0;
            }
        }
    }
}
