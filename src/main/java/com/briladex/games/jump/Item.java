/*
 * Represents one pickup: a bouncy pad, a spring, a rocket or a jukebox. The constructor picks the
 * type and sets a hit rectangle offset from (x, y) for that type. A rocket is chosen only when
 * forced; otherwise the item is bouncy or spring, with a 10% chance of a jukebox while
 * game.jukeboxCD is negative. activate applies the effect through game on contact, update advances
 * the squash timer or the rocket's flight, and draw renders from that state. dispose releases the
 * rocket's own flame effect.
 */
package com.briladex.games.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Item {
    protected static final int BOUNCY = 0;

    protected static final int JUKEBOX = 3;

    protected static final int NORMAL = 99;

    // Item type
    protected static final int ROCKET = 2;

    protected static final int SPRING = 1;

    private float delta;

    /**
     * Used as the rocket's vertical speed: it climbs toward 1100 while thrust lasts and falls
     * toward -600 afterwards.
     */
    private float rocketAcc;

    boolean rocketActive;

    private float rocketRot;

    /**
     * Seconds of thrust left; activate sets it to 4.
     */
    private float rocketTimer;

    /**
     * Seconds since a bounce, capped at 1; computeSpring turns it into the squash-and-stretch
     * scale.
     */
    private float timer;

    boolean timerActive;

    boolean active;

    Rectangle bounds = new Rectangle();

    private int bouncyId;

    Jump game;

    Random gen = new Random();

    SpriteBatch batch;

    ParticleEffect flame;

    private int type;

    Item(Jump game, float x, float y, int forcedType) {
        this.game = game;
        batch = game.b;
        active = true;

        // Chooses one of the three bouncy images in game.bouncyR.
        bouncyId = gen.nextInt(3);

        if (forcedType == ROCKET) {
            type = ROCKET;
        } else {
            // nextInt(2) yields BOUNCY (0) or SPRING (1).
            type = gen.nextInt(2);
            if (gen.nextFloat() < 0.10f) {
                // Picking a jukebox sets game.jukeboxCD to 30, which blocks further jukeboxes
                // until the cooldown is negative again.
                if (game.jukeboxCD < 0) {
                    type = JUKEBOX;
                    game.jukeboxCD = 30;
                }
            }
        }

        switch (type) {
            case BOUNCY:
                bounds.set(x + 15, y + 20, 42, 20);
                break;
            case SPRING:
                bounds.set(x + 16, y + 20, 46, 20);
                break;
            case ROCKET:
                flame = new ParticleEffect();
                // Each rocket loads its own effect, which dispose releases.
                flame.load(Gdx.files.internal("arcade/jump/data/rocketFlame"), Gdx.files.internal("arcade/jump/data"));
                bounds.set(x + 21, y + 45, 40, 80);
                break;
            case JUKEBOX:
                bounds.set(x + 22, y + 20, 36, 40);
                break;
        }

    }

    void activate() {
        // Bouncy pads and springs only trigger while game.vSpeed is 0 or below; rockets and
        // jukeboxes trigger at any speed.
        if (type != ROCKET && game.vSpeed > 0 && type != JUKEBOX) {
            return;
        }

        active = false;

        switch (type) {
            case BOUNCY:
                timerActive = true;
                game.jump(1500);
                game.jelly_jumpS.play();
                break;
            case SPRING:
                timerActive = true;
                game.spring_jumpS.play();
                game.jump(1500);
                break;
            case ROCKET:
                game.rocketS.play(0.7f);
                rocketActive = true;
                rocketTimer = 4;
                game.activateRocket(this);
                break;
            case JUKEBOX:
                game.newSong();
                break;
        }
    }

    /**
     * Elastic ease-out with period p = 0.3 and amplitude 1. It gives 0 at t=0, 1 at t=1, and in
     * between 1 + 2^(-10t)·sin((t − s)·2π/p), where s = 0.075. For t=0.1 this is 1 +
     * 0.5·sin(0.5236) = 1.25, so the value overshoots 1 before settling.
     */
    final float computeSpring(float t) {
        float result = 0;
        float p = 0.3f;
        float a = 1.0f;
        if (t == 0)
            result = 0;
        else if (t == 1)
            result = 1;
        else {
            float s = (a < 1) ? p / 4 : p / (2 * (float) Math.PI) * (float) Math.asin(1 / a);
            result = (a * (float) Math.pow(2, -10 * t) * (float) Math.sin((t - s) * (2 * (float) Math.PI) / p) + 1);
        }

        return result;
    }

    public void draw() {
        switch (type) {
            case BOUNCY:
                // The pad's height goes from 60% at timer 0 toward 100%, overshooting while the
                // curve does.
                batch.draw(game.bouncyR[bouncyId], bounds.x, bounds.y - 3, game.a.w(game.bouncyR[bouncyId]),
                        game.a.h(game.bouncyR[bouncyId]) * (0.6f + 0.4f * computeSpring(timer)));
                break;
            case SPRING:
                // The spring body scales from 40% upward, and its top rides on the body's scaled
                // height.
                batch.draw(game.springR, bounds.x, bounds.y, game.a.w(game.springR), game.a.h(game.springR)
                        * (0.4f + 0.6f * computeSpring(timer)));
                batch.draw(game.springTopR, bounds.x - 4, bounds.y + 10 + game.a.h(game.springR) * (0.6f)
                        * computeSpring(timer));
                break;
            case ROCKET:
                // Flame
                if (game.rocket == this) {
                    flame.setPosition(bounds.x + 28, bounds.y + 10);
                    flame.draw(batch, delta);
                }
                // The origin equals the drawn size, so the rotation pivots on the far corner.
                batch.draw(game.rocketR, bounds.x - 20, bounds.y - 28, game.a.w(game.rocketR), game.a.h(game.rocketR), game.a.w(game.rocketR),
                        game.a.h(game.rocketR), 1, 1, rocketRot);
                break;
            case JUKEBOX:
                batch.draw(game.jukeboxR, bounds.x, bounds.y);
                break;
        }
    }

    void dispose() {
        // Only a rocket loads its own flame, with its textures.
        if (type == ROCKET) flame.dispose();
    }

    public void update(float delta) {
        this.delta = delta;

        if (timerActive) {
            timer += delta;
            if (timer > 1) {
                timer = 1;
            }
        }

        switch (type) {
            case BOUNCY:
                break;
            case SPRING:
                break;
            case ROCKET:
                if (rocketActive) {
                    rocketTimer -= delta;
                    // When thrust runs out, game releases the rocket once (only if it is still
                    // attached), and its speed then drops by 1250/s to about -600. While thrust
                    // lasts, the speed rises by 2500/s and reaches about 1100 after roughly 0.44
                    // s.
                    if (rocketTimer <= 0) {
                        if (game.rocket == this) {
                            game.deactivateRocket();
                            game.rocket_finishS.play();
                        }
                        if (rocketAcc > -600) {
                            rocketAcc -= 1250 * delta;
                        }
                    } else {
                        if (rocketAcc < 1100) {
                            rocketAcc += 2500 * delta;
                        }
                    }

                    // Once released, the rocket drifts right at 100/s and turns at -60 degrees per
                    // second.
                    if (game.rocket != this) {
                        bounds.x += 100 * delta;
                        rocketRot -= 60 * delta;
                    }
                    // The vertical speed is applied at 0.8 scale.
                    bounds.y += (0.8f) * (rocketAcc * delta);
                }
                break;
        }
    }
}
