/*
 * Runs a two-seat seesaw whose tilt is a tweened angle swinging between +ANGLE_LIM and -ANGLE_LIM,
 * with a bot holding the left seat in single-player. Each update call moves the bot, works out
 * which entry zone the player stands in and recomputes both seat points from the current angle.
 * updateOnTeeter then pins the seated player to a seat. A jump tweens the angle to targetAngle,
 * and the completion callback negates targetAngle so the next jump swings back. Entering, leaving
 * and jumping send reliable messages 37, 38 and 39.
 */
package com.briladex.rooms.outdoors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briladex.pet7.Game;
import com.briladex.pet7.Moy;
import com.briladex.utils.BaseClass;
import com.briladex.utils.Tweenable;

public class Teeter extends BaseClass {
    /**
     * Tilt limit in degrees: a positive angle lowers the left seat, and a negative one lowers the
     * right.
     */
    static final float ANGLE_LIM = 15f;
    static final float CENTER_Y = 280;
    boolean jumping;
    boolean moyOnRightSide;
    boolean botActive;
    boolean leftAvailable;
    boolean leftOccupied;
    boolean rightAvailable;
    boolean rightOccupied;
    Tweenable tween;
    float buttonScale;
    /**
     * Angle the next jump tweens to, negated after each completed jump.
     */
    float targetAngle;
    /**
     * Seconds the bot waits on the low side before jumping.
     */
    float botCD;
    float centerX;
    Moy bot;
    Outdoor outdoor;
    Rectangle playerBounds;
    Rectangle enterLeftBounds;
    Rectangle enterRightBounds;
    Vector2 leftSitPoint;
    Vector2 rightSitPoint;

    public Teeter(Game game, Outdoor outdoor, float cenX) {
        super(game);
        tween = new Tweenable();
        enterLeftBounds = new Rectangle();
        enterRightBounds = new Rectangle();
        leftSitPoint = new Vector2();
        rightSitPoint = new Vector2();
        centerX = cenX;
        this.outdoor = outdoor;
        playerBounds = outdoor.bounds;

        // Creates bot
        bot = new Moy(game, false);
        bot.setSize(0.35999998f);
        bot.setShadowActive(false);
        bot.hatVisible = bot.shirtVisible = true;
        bot.equipShirt(25);
        bot.equipSkin(2);
        bot.equipHat(13);
        bot.mood = 2;
        bot.setAnimation("idle0", true);

        // Starts tween
        enableBot();
        // Starts with the left end down and the next jump aimed at the opposite limit, so the
        // first jump raises the bot's seat.
        tween.setValue(ANGLE_LIM);
        targetAngle = -1 * tween.getValue();

        // Entry zones are 100 wide and 140 high from y 200. The right zone spans centerX+85 to
        // +185 and the left spans centerX-185 to -85.
        enterRightBounds.set(centerX + 85, 200, 100, 140);
        enterLeftBounds.set(centerX - 185, 200, 100, 140);

    }

    boolean available() {
        return rightAvailable || leftAvailable;
    }

    void debug(ShapeRenderer shapeRenderer) {
        shapeRenderer.rect(enterLeftBounds.x, enterLeftBounds.y, enterLeftBounds.width, enterLeftBounds.height);
        shapeRenderer.rect(enterRightBounds.x, enterRightBounds.y, enterRightBounds.width, enterRightBounds.height);
        shapeRenderer.setColor(Color.YELLOW);
        shapeRenderer.circle(leftSitPoint.x, leftSitPoint.y, 5);
        shapeRenderer.circle(rightSitPoint.x, rightSitPoint.y, 5);

    }

    void draw() {
        m.drawTexture(outdoor.teeterR[outdoor.theme], centerX, CENTER_Y, 1f, tween.getValue()); // Teeter
        m.drawTexture(outdoor.teeterSupportR[outdoor.theme], centerX, 252); // Teeter support
        if (botActive) {
            bot.spine.setRotation(tween.getValue(), "root");
            bot.draw(leftSitPoint.x, leftSitPoint.y, delta);
        }
    }

    void enableBot() {
        leftOccupied = true;
        botActive = true;
    }

    public void enableMultiplayer() {
        // Frees the left seat for a second player, starts with the right end down and aims the
        // next jump at +ANGLE_LIM.
        botActive = leftOccupied = jumping = false;
        tween.setValue(-1 * ANGLE_LIM);
        targetAngle = ANGLE_LIM;

    }

    void jump() {
        if (!jumping) {
            g.playSound(outdoor.teeterS);
            botCD = MathUtils.random(0.2f, 0.6f);
            jumping = true;
            // Tweens the angle to targetAngle over a duration of 1 with a bouncing ease. The
            // callback clears jumping, so further calls do nothing until it lands.
            Tween.to(tween, 0, 1).ease(TweenEquations.easeOutBounce).setCallback(callback).target(targetAngle)
                    .start(m.tweenManager);
        }

    }

    public void onDisconnected() {
        // Opponent disconnected
        if (outdoor.onTeeter && !moyOnRightSide) {
            outdoor.onTeeter = false;
            outdoor.moy.spine.setRotation(0, "root");
        }
        // The right seat stays occupied only while the player sits on it.
        if (!(outdoor.onTeeter && moyOnRightSide)) {
            rightOccupied = false;
        }
        enableBot();
    }

    // Seats the player on the available side and tells the other player.
    public void onEnter() {
        outdoor.onTeeter = true;
        outdoor.onGround = false;
        outdoor.velY = 0;
        // update sets at most one side available, right first, so this picks right when it is
        // available and left otherwise.
        moyOnRightSide = rightAvailable;
        outdoor.sendReliableMessage(37, outdoor.playerIndex, moyOnRightSide ? 1 : 0);
    }

    protected void onJumpComplete() {
        targetAngle *= -1;
        jumping = false;
    }

    public void onLeave() {
        outdoor.onTeeter = false;
        outdoor.moy.spine.setRotation(0, "root");
        outdoor.sendReliableMessage(38, outdoor.playerIndex, moyOnRightSide ? 1 : 0);
        // The vacated side is marked available, but update resets both flags on its next call.
        if (moyOnRightSide) {
            rightAvailable = true;
        } else {
            leftAvailable = true;
        }
    }

    public void update(float delta) {
        this.delta = delta;

        if (botActive) {
            // With the player seated, the bot counts down botCD while the left end is down, then
            // jumps.
            if (tween.getValue() == ANGLE_LIM && outdoor.onTeeter) {
                botCD -= delta;
                if (botCD < 0) {
                    jump();
                }
            }
            // With no player seated, the bot returns the beam to left-end-down whenever it rests
            // right-end-down.
            if (!outdoor.onTeeter && tween.getValue() == -ANGLE_LIM) {
                jump();
            }
        }

        // Availability is recomputed each frame, and right is checked first, so if both zones
        // overlap the player only the right side opens.
        leftAvailable = rightAvailable = false;

        if (!outdoor.onTeeter && !outdoor.chatOpen()) {
            if (!rightOccupied && Intersector.overlaps(enterRightBounds, outdoor.bounds)) {
                rightAvailable = true;
            } else if (!leftOccupied && Intersector.overlaps(enterLeftBounds, outdoor.bounds)) {
                leftAvailable = true;
            }
        }

        updateTeeterBtnScl();

        // Adjust end points
        leftSitPoint.x = centerX - MathUtils.cosDeg(6 + tween.getValue()) * 150;
        leftSitPoint.y = CENTER_Y - MathUtils.sinDeg(6 + tween.getValue()) * 150;
        rightSitPoint.x = centerX + MathUtils.cosDeg(-6 + tween.getValue()) * 150;
        rightSitPoint.y = CENTER_Y + MathUtils.sinDeg(-6 + tween.getValue()) * 150;
    }

    public void updateOnTeeter() {
        if (moyOnRightSide) {
            outdoor.bounds.setPosition(rightSitPoint.x - outdoor.bounds.width / 2, rightSitPoint.y);
        } else {
            outdoor.bounds.setPosition(leftSitPoint.x - outdoor.bounds.width / 2, leftSitPoint.y);
        }
        outdoor.moy.setRotation(0);
        outdoor.moy.spine.setRotation(tween.getValue(), "root");
        // The player may jump only from the low side: the right end is down at -ANGLE_LIM and the
        // left end at +ANGLE_LIM.
        if (outdoor.input.upPointer > -1 && !jumping && (tween.getValue() == -ANGLE_LIM && moyOnRightSide
                || tween.getValue() == ANGLE_LIM && !moyOnRightSide)) {
            outdoor.sendReliableMessage(39);
            outdoor.input.onPressedButton(Button.UP);
            jump();
        }
    }

    void updateTeeterBtnScl() {
        // Grows by 4 per second while a side is available or the player is seated, and shrinks
        // otherwise, so a full fade takes 0.25 s.
        buttonScale += delta * 4 * (!available() && !outdoor.onTeeter ? -1 : 1);
        buttonScale = MathUtils.clamp(buttonScale, 0, 1);
    }

    TweenCallback callback = new TweenCallback() {
        @Override
        public void onEvent(int i, BaseTween<?> baseTween) {
            onJumpComplete();

        }
    };
}
