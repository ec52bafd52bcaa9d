/*
 * Represents a cannon or catapult projectile, drawn with an effect taken from the matching pool on
 * game; destroy returns it to the pool. While active, a cannon shot flies right at 200/s and a
 * catapult shot arcs left. The catapult shot starts upward at 500/s and loses 1250/s each second
 * down to a floor of about -300. After hit, both move right at 150/s.
 */
package com.briladex.games.jump;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.Circle;

public class Particle {
    protected static final int CANNON = 0;

    protected static final int CATAPULT = 1;
    Circle bounds = new Circle();

    Jump game;
    int type;
    boolean active;

    ParticleEffectPool.PooledEffect flame;
    float vSpeed;

    Particle(Jump game, float x, float y, int type) {
        this.game = game;
        this.type = type;
        active = true;

        if (type == CANNON) {
            bounds.set(x, y, 10);
            flame = game.cannonEffectPool.obtain();
        } else if (type == CATAPULT) {
            bounds.set(x, y, 14);
            flame = game.catapultEffectPool.obtain();
            vSpeed = 500;
        }
    }

    void destroy() {
        flame.free();
    }

    public void draw() {
        flame.setPosition(bounds.x, bounds.y);
        // Uses game.delta, so the effect is stepped by the game's frame time.
        flame.draw(game.b, game.delta);
    }

    void hit() {
        active = false;

        game.hit_enemyS.play();
    }

    public void update(float delta) {
        if (type == CANNON) {
            if (active) {
                bounds.x += 200 * delta;
            } else {
                // A cannon shot's vSpeed starts at 0, so after a hit it drops, gaining downward
                // speed up to about -600.
                if (vSpeed > -600) {
                    vSpeed -= 1250 * delta;
                }

                bounds.x -= 150 * delta;
                bounds.y += vSpeed * delta;
            }
        } else if (type == CATAPULT) {
            bounds.y += vSpeed * delta;

            if (vSpeed > -300) {
                vSpeed -= 1250 * delta;
            }

            if (active) {
                bounds.x -= 350 * delta;
            } else {
                bounds.x += 150 * delta;
            }
        }
    }
}
