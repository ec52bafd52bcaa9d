/*
 * Gives a coin a circular hit area of radius 25 at (x, y) and runs a 20-frame looping animation.
 * update stores the frame time and advances the frame, and draw renders the current frame at the
 * circle's position.
 */
package com.briladex.games.jump;

import com.badlogic.gdx.math.Circle;

public class Coin {
    Circle bounds = new Circle();

    int coinF = 0;
    float coinTime;

    float delta;

    Jump game;

    boolean golden;

    Coin(Jump game, float x, float y, boolean golden) {
        this.game = game;
        this.golden = golden;
        bounds.set(x, y, 25);
    }

    public void draw() {
        game.m.drawTexture(game.a.coinR[coinF], bounds.x, bounds.y);
    }

    public void update(float delta) {
        this.delta = delta;
        updateAnimation();
    }

    public void updateAnimation() {
        coinTime += delta;
        // Resetting the timer to 0 drops any leftover time, so each frame lasts at least 0.04
        // seconds and a full cycle at least 0.8 seconds.
        if (coinTime >= 0.04f) {
            coinTime = 0;
            coinF++;
            if (coinF > 19) {
                coinF = 0;
            }
        }
    }
}
