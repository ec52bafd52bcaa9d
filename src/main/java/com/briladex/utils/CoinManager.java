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

    public void addCoins(int n, float targetX, float targetY) {
        for (int i = 0; i < n; i++) {
            coins.add(new Coin(g, targetX, targetY));
        }
    }

    public void addCoins(int n, float targetX, float targetY, float originY) {
        for (int i = 0; i < n; i++) {
            coins.add(new Coin(g, targetX, targetY, originY));
        }
    }

    public void clear() {
        coins.clear();
    }

    public void draw() {
        // A delta of 0 draws coins without advancing their per-draw state.
        draw(0);
    }

    public void draw(float delta) {
        for (Coin c : coins) {
            c.draw(delta);
        }
    }

    public boolean isComplete() {
        // True when no coins remain, including when none were ever added.
        return coins.size == 0;
    }

    public void render(float delta) {
        update(delta);
        draw();
    }

    public void update(float delta) {
        // Walks backwards so removeIndex does not skip the coin that shifts into slot i.
        for (int i = coins.size - 1; i >= 0; i--) {
            Coin c = coins.get(i);
            c.update(delta);
            if (c.alpha <= 0) {
                coins.removeIndex(i);
            }
        }
    }

}
