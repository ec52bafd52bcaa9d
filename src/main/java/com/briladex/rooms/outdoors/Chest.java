/*
 * Runs a treasure chest that sits at one of seven fixed spawn points. When the player's rectangle
 * contains its center, it pays 10 coins, plays a sound, bursts coins from its own CoinManager and
 * opens. The open chest fades over its alpha countdown, then relocate moves it to a different
 * point and closes it.
 */
package com.briladex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.briladex.pet7.Game;
import com.briladex.utils.BaseClass;
import com.briladex.utils.CoinManager;

public class Chest extends BaseClass {
    /**
     * These are parallel arrays read by the same index, so they must stay the same length.
     */
    float[] spawnX = new float[] {121, -1814, -184, 1163, 1220, -723, -1820};
    float[] spawnY = new float[] {745, 172, 179, 172, 614, 683, 505};
    int spawnLocation;
    Rectangle bounds, playerBounds;
    Outdoor o;
    CoinManager coinManager;
    boolean opened;
    float alpha;

    public Chest(Game g, Outdoor o) {
        super(g);
        this.o = o;
        playerBounds = o.bounds;
        coinManager = new CoinManager(g);
        bounds = new Rectangle();
        spawnLocation = 0;
        bounds.set(spawnX[spawnLocation], spawnY[spawnLocation], 61, 47);
    }

    void debug(ShapeRenderer sr) {
        sr.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    void draw() {
        if (!opened) {
            // Textures are centered horizontally on bounds.
            b.draw(o.chestClosedR, bounds.x + bounds.width / 2f - a.w(o.chestClosedR) / 2f,
                    bounds.y);
        } else {
            // alpha starts at 4, so the open chest stays fully opaque for 3 s and fades during the
            // last second.
            b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
            // The back is drawn before the coins and the front after, so the coins appear between
            // them.
            b.draw(o.chestOpenBackR, bounds.x + bounds.width / 2f - a.w(o.chestOpenBackR) / 2f,
                    25 + bounds.y);
            coinManager.draw();
            b.draw(o.chestOpenFrontR, bounds.x + bounds.width / 2f - a.w(o.chestOpenFrontR) / 2f,
                    bounds.y);
            b.setColor(Color.WHITE);
        }
    }

    void relocate() {
        // The roll repeats until it differs from the current spot, which needs at least two spawn
        // points.
        int tempLoc = MathUtils.random(spawnX.length - 1);
        while (tempLoc == spawnLocation) {
            tempLoc = MathUtils.random(spawnX.length - 1);
        }

        spawnLocation = tempLoc;
        bounds.setPosition(spawnX[spawnLocation], spawnY[spawnLocation]);
        opened = false;
    }

    void update(float delta) {
        this.delta = delta;
        coinManager.update(delta);

        // The chest can only be taken while closed, so it pays once per placement.
        if (!opened && playerBounds.contains(bounds.x + bounds.width / 2f, bounds.y + bounds.height / 2f)) {
            g.addCoins(10);
            g.playSound(o.pickUpChestS);
            coinManager.addCoins(10, bounds.x + bounds.width / 2f, bounds.y + bounds.height / 2f);
            opened = true;
            alpha = 4;
        }

        if (opened) {
            alpha -= delta;
            if (alpha <= 0) relocate();
        }
    }
}
