/*
 * Owns a list of Coin effects. addCoins spawns n coins at one point, and render updates the coins
 * and then draws them. A coin is dropped once its alpha falls to zero, and isComplete reports true
 * when none remain.
 */
package com.briladex.utils;

import com.badlogic.gdx.utils.Array;
import com.briladex.pet7.Game;

public class CoinManager {

    Array<Coin> coins;
    Game g;

    public CoinManager(Game g) {
        coins = new Array<>();
        this.g = g;
    }

    public void addCoins(int n, float x, float y) {
        for (int i = 0; i < n; i++) {
            coins.add(new Coin(g, x, y));
        }
    }

    public void addCoins(int n, float x, float y, float scale) {
        for (int i = 0; i < n; i++) {
            coins.add(new Coin(g, x, y, scale));
        }
    }

    public void clear() {
        coins.clear();
    }

    public void draw() {
        // An offX of 0 draws coins without a horizontal offset.
        draw(0);
    }

    public void draw(float offX) {
        for (Coin c : coins) {
            c.draw(offX);
        }
    }

    public boolean isComplete() {
        return coins.size == 0;
    }

    public void render(float delta) {
        update(delta);
        draw();
    }

    public void update(float delta) {
        // Iterates backwards so removeIndex does not shift an unvisited coin into the current
        // slot.
        for (int i = coins.size - 1; i >= 0; i--) {
            Coin c = coins.get(i);
            c.update(delta);
            if (c.alpha <= 0) {
                coins.removeIndex(i);
            }
        }
    }

}
