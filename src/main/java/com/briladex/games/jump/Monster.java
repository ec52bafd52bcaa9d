/*
 * Sets up and animates one enemy of six kinds. Each is a Spine skeleton built from shared data on
 * game, with a hit circle placed relative to (x, y). update only records delta, and for the
 * gingerman syncs the circle's x to its Body bone. draw advances the animation, applies it and
 * renders through game.renderer, so the animation only moves forward when draw runs. Cannon and
 * catapult listen for a "fire" animation event and add a Particle to game.particleArray. dispose
 * frees the gingerman's two flame effects.
 */
package com.briladex.games.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import java.util.Random;

public class Monster {
    protected static final int BALL = 0;

    protected static final int CANNON = 4;

    protected static final int CATAPULT = 5;

    protected static final int GINGERMAN = 1;

    protected static final int SNOWMAN = 2;

    protected static final int TREE = 3;

    private float delta;

    private float timer;

    boolean rocketActive;

    boolean timerActive;

    Circle bounds = new Circle();

    Random gen = new Random();

    Jump game;

    private int type;

    SpriteBatch batch;

    Skeleton skel;
    AnimationState anim;
    ParticleEffect flame;
    ParticleEffect flame2;

    Monster(Jump game, float x, float y, int type) {
        this.game = game;
        this.type = type;

        batch = game.b;

        switch (type) {
            case BALL:
                // The circle starts 36 above the skeleton's origin; each draw then moves it onto
                // the Eyes bone.
                bounds.set(x + 40, y + 20 + 36, 35);
                skel = new Skeleton(game.ballData);

                // Elegir color
                if (gen.nextBoolean()) {
                    skel.setSkin("Blue");
                } else {
                    skel.setSkin("Red");
                }
                // Refreshes the slots so the chosen skin's attachments show from the first frame.
                skel.setSlotsToSetupPose();
                skel.setX(x + 40);
                skel.setY(y + 20);

                anim = new AnimationState(game.ballAnimData);
                // Track 0 loops the single "animation" clip; every type does the same.
                anim.setAnimation(0, "animation", true);
                break;
            case GINGERMAN:
                bounds.set(x + 40, y + 20 + 35, 30);
                skel = new Skeleton(game.gingermanData);
                skel.setX(x + 40);
                skel.setY(y + 20);

                anim = new AnimationState(game.gingerAnimData);
                anim.setAnimation(0, "animation", true);

                // Load gingerman fire
                flame = new ParticleEffect();
                flame.load(Gdx.files.internal("arcade/jump/data/gingerFlame"), Gdx.files.internal("arcade/jump/data"));

                // Two separate instances give each side its own particles.
                flame2 = new ParticleEffect();
                flame2.load(Gdx.files.internal("arcade/jump/data/gingerFlame"), Gdx.files.internal("arcade/jump/data"));
                break;
            case SNOWMAN:
                bounds.set(x + 40, y + 20 + 34, 26);
                skel = new Skeleton(game.snowmanData);
                skel.setX(x + 40);
                skel.setY(y + 20);

                anim = new AnimationState(game.snowmanAnimData);
                anim.setAnimation(0, "animation", true);
                break;
            case TREE:
                bounds.set(x + 40, y + 15 + 56, 36);
                skel = new Skeleton(game.treeData);
                skel.setX(x + 40);
                skel.setY(y + 15);

                anim = new AnimationState(game.treeAnimData);
                anim.setAnimation(0, "animation", true);
                break;
            case CANNON:
                bounds.set(x + 40, y + 18 + 24, 24);
                skel = new Skeleton(game.cannonData);
                skel.setX(x + 40);
                skel.setY(y + 18);

                anim = new AnimationState(game.cannonAnimData);
                anim.setAnimation(0, "animation", true);
                // Events are matched by name and all others are ignored; because the animation is
                // stepped inside draw, shots spawn during drawing.
                anim.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void event(AnimationState.TrackEntry entry, Event event) {
                        if (event.getData().getName().equals("fire")) {
                            shootParticle();
                        }
                    }
                });
                break;
            case CATAPULT:
                bounds.set(x + 40, y + 18 + 24, 24);
                skel = new Skeleton(game.catapultData);
                skel.setX(x + 40);
                skel.setY(y + 18);

                // The catapult is the only type drawn mirrored.
                skel.setFlipX(true);

                anim = new AnimationState(game.catapultAnimData);
                anim.setAnimation(0, "animation", true);
                anim.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void event(AnimationState.TrackEntry entry, Event event) {
                        if (event.getData().getName().equals("fire")) {
                            shootParticle();
                        }
                    }
                });
                break;

        }
    }

    public void draw() {
        if (type == GINGERMAN) {
            // The gingerman and snowman follow bounds.y, so moving the circle moves the skeleton.
            // The ball works the other way: it copies the Eyes bone's world position into the
            // circle, taken from the previous frame because updateWorldTransform runs below.
            skel.setY(bounds.y);
            // The flames sit 8 either side of the Body bone's local x, added to the skeleton's x,
            // and 10 above the skeleton's y.
            flame.setPosition(skel.findBone("Body").getX() + skel.getX() + 8, skel.getY() + 10);
            flame.draw(batch, delta);
            flame2.setPosition(skel.findBone("Body").getX() + skel.getX() - 8, skel.getY() + 10);
            flame2.draw(batch, delta);
        } else if (type == SNOWMAN) {
            skel.setY(bounds.y - 19);
        } else if (type == BALL) {
            bounds.x = skel.findBone("Eyes").getWorldX();
            bounds.y = skel.findBone("Eyes").getWorldY();
        }

        if (type == CANNON) {
            // The cannon animation runs at double speed, which also doubles how often it fires.
            anim.update(2 * delta);
        } else {
            anim.update(delta);
        }
        // This order is required: step the state, apply it to the bones, compute world transforms,
        // then render.
        anim.apply(skel);
        skel.updateWorldTransform();
        game.renderer.draw(batch, skel);
    }

    public void drawDebug(ShapeRenderer renderer) {
        renderer.circle(bounds.x, bounds.y, bounds.radius);
    }

    void shootParticle() {
        if (type == CANNON) {
            // A cannon shot starts 40 right of and 15 above the skeleton's origin; a catapult shot
            // starts 20 right of and 42 above it.
            game.particleArray.add(new Particle(game, 40 + skel.getX(), 15 + skel.getY(), Particle.CANNON));
        } else if (type == CATAPULT) {
            game.particleArray.add(new Particle(game, 20 + skel.getX(), 42 + skel.getY(), Particle.CATAPULT));
        }
    }

    void dispose() {
        // Only a gingerman loads its own flames, with their textures.
        if (type == GINGERMAN) {
            flame.dispose();
            flame2.dispose();
        }
    }

    public void update(float delta) {
        this.delta = delta;
        if (type == GINGERMAN) {
            // Only x follows the Body bone's local offset; y stays where it was set.
            bounds.setX(skel.findBone("Body").getX() + skel.getX());
        }
    }
}
