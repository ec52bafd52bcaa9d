/*
 * Simulates one basketball in the outdoor room: each update moves it under gravity, bounces it off
 * the side walls, the ground and the two hoop rims, and pays coins when the player's own ball
 * drops through the goal bottom. When the player's ball touches the player's rectangle, it is
 * launched away from the player's center and the kick is sent as message 21. A friend's ball
 * (playerBall false) is placed by friendKicked from received values and fades out after resting.
 * Shared state lives in Outdoor: the player bounds, the goal rectangles, the hoop shaker and the
 * player's movement deltas.
 */
package com.briladex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.briladex.pet7.Game;
import com.briladex.utils.BaseClass;
import com.briladex.utils.Coin;

public class Ball extends BaseClass {
    /**
     * rot is the drawn angle; update adds rotSpd * 10 to it each second.
     */
    float rot, rotSpd;
    Circle ballBounds = new Circle();
    boolean playerBall, ballShot;
    Outdoor o;
    int index;
    Rectangle playerBounds;
    float velX, velY;
    /**
     * inactiveT counts seconds a friend ball has rested, and alphaMult (0..1) scales its draw
     * alpha.
     */
    float inactiveT, alphaMult;
    /**
     * These are timers in seconds: time since the last launch, the cooldown on the kick sound, and
     * the separate rim-hit cooldowns for each hoop.
     */
    float ballShotT, playSoundCD, bouncedLeftT, bouncedRightT;
    /**
     * scored blocks repeat payouts until the ball has risen back above the hoop, and ableToScore
     * must be set before that re-arm can happen.
     */
    boolean ableToScore, scored;

    Ball(Game g, Outdoor o, float x, float y, int index, boolean playerBall) {
        super(g);
        this.playerBall = playerBall;
        this.o = o;
        this.index = index;
        ballBounds.set(x, y, 21f);
        // This holds the same Rectangle object as o.bounds, so the player's movement is seen here
        // without refreshing it.
        playerBounds = o.bounds;
    }

    private void updateFriend() {
        // fade the ball out once it has been resting for a while
        if (velX == 0 && velY == 0) {
            inactiveT += delta;
        }
        // The ball fades in at 2 per second until it has rested 2.5 s, then fades out at the same
        // rate, going from 1 to 0 in 0.5 s; only friendKicked resets inactiveT.
        alphaMult += inactiveT >= 2.5f ? -delta * 2 : delta * 2;
        alphaMult = MathUtils.clamp(alphaMult, 0, 1);
    }

    void debug(ShapeRenderer sr) {
        sr.circle(ballBounds.x, ballBounds.y, ballBounds.radius);
    }

    void draw() {
        if (!playerBall) b.setColor(1, 1, 1, 0.5f * alphaMult);
        m.drawTexture(o.ballR[o.theme], ballBounds.x, ballBounds.y, 1, rot);
        b.setColor(Color.WHITE);
    }

    void friendKicked(float x, float y, float velX, float velY, boolean playSound) {
        this.velX = velX;
        this.velY = velY;
        inactiveT = 0;
        ballBounds.x = x;
        ballBounds.y = y;
        // Spin opposes horizontal speed: velX 100 gives rotSpd -20.
        rotSpd = -velX * 0.2f;
        if (playSound) {
            // random(2) is inclusive, so one of three sounds (0..2) is picked.
            g.playSound(a.basketS[MathUtils.random(2)], 0.5f);
        }
    }

    /**
     * Sends message 20 with the player index, the ball index, and the position and velocity
     * truncated to ints.
     */
    public void sendInitialValues() {
        o.sendMessage(20, o.playerIndex, index, (int) ballBounds.x,
                (int) ballBounds.y, (int) velX, (int) velY);
    }

    void update(float delta) {
        this.delta = delta;
        rot += rotSpd * delta * 10;

        ballBounds.x += velX * delta;
        ballBounds.y += velY * delta;
        // Gravity is scaled by delta*60, so the per-frame change equals GRAVITY at 60 fps.
        // Position was moved before velocity changes.
        velY -= Outdoor.GRAVITY * (delta * 60);

        // Wall hits reverse velX, keeping 80%, reverse and halve the spin, and clamp the ball back
        // inside so the next frame does not hit again.
        if (ballBounds.x > Outdoor.MAX_X - ballBounds.radius) {
            velX = -velX * 0.8f;
            rotSpd = -0.5f * rotSpd;
            ballBounds.x = Outdoor.MAX_X - ballBounds.radius;
        }
        if (ballBounds.x < Outdoor.MIN_X + ballBounds.radius) {
            velX = -velX * 0.8f;
            rotSpd = -0.5f * rotSpd;
            ballBounds.x = Outdoor.MIN_X + ballBounds.radius;
        }

        if (ballBounds.y < Outdoor.GROUND + ballBounds.radius) {
            ableToScore = true;
            // Hard landings keep more bounce: velY -600 becomes 420, while -300 becomes only 150.
            velY = velY * (velY < -400 ? -0.7f : -0.5f);
            velX = velX * 0.7f;
            ballBounds.y = Outdoor.GROUND + ballBounds.radius;
            rotSpd = -velX * 0.2f;

            // This stops small bounces: landing at -150 gives 75, which is below 80, so vertical
            // motion ends.
            if (velY < 80) velY = 0;
            if (Math.abs(velX) < 5) velX = 0;
        }

        float ballThud = 0.3f;
        // Hitting the rim resets this to 0.15 s, so a ball that overlaps the rim for several
        // frames only reacts once in that time.
        bouncedLeftT -= delta;

        if (Intersector.overlaps(ballBounds, o.basketGoalLeft) && bouncedLeftT < 0) {
            bouncedLeftT = 0.15f;
            if (playerBall) {
                o.hoopShaker.shake(1f, 1f);
                g.playSound(a.rimS, 1f);
            }
            // A slow, falling ball gets pushed 120 sideways so it cannot rest on the rim; velX 0
            // takes -120 because the check is strictly > 0.
            if (Math.abs(velX) < 120 && velY < 0) {
                velX += (velX > 0 ? 120 : -120);
            }

            // A ball moving right that is past the rim's x keeps its direction at 30%; if it is
            // short of that x, it reverses at 60%. Leftward motion mirrors this.
            if (velX > 0) velX *= (ballBounds.x > o.basketGoalLeft.x) ? 0.3f : -0.6f;
            else velX *= (ballBounds.x > o.basketGoalLeft.x) ? -0.3f : 0.6f;

            // Vertical speed reverses, keeping 30%.
            velY *= -0.3f;
        }

        if (!playerBall) {
            updateFriend();
        }

        bouncedRightT -= delta;

        if (Intersector.overlaps(ballBounds, o.basketGoalRight) && bouncedRightT < 0) {
            bouncedRightT = 0.15f;
            if (playerBall) {
                o.hoopShaker.shake(1f, 1f);
                g.playSound(a.rimS, 1f);
            }

            if (Math.abs(velX) < 120 && velY < 0) {
                velX += (velX > 0 ? 120 : -120);
            }

            // This mirrors the left rim. Moving left while past the rim's x reverses at 60%,
            // otherwise it keeps 30%. Moving right keeps 60% past x and reverses at 30% before it.
            if (velX < 0) velX *= (ballBounds.x > o.basketGoalRight.x) ? -0.6f : ballThud;
            else velX *= (ballBounds.x > o.basketGoalRight.x) ? 0.6f : -ballThud;

            velY *= -0.3f;

        }

        // Only the player's ball scores, once per arming, and only while below y 389. Each score
        // pays 2 coins and spawns 2 Coin effects.
        if (Intersector.overlaps(ballBounds, o.basketGoalBottom) && playerBall && !scored && ballBounds.y < 389) {
            scored = true;
            ableToScore = false;
            o.hoopShaker.shake(1.5f, 1f);
            g.playSound(a.coinS);
            g.playSound(a.basketball_netS, 1f);
            g.addCoins(2);

            for (int i = 0; i < 2; i++) {
                g.coinArray.add(new Coin(g, ballBounds.x, ballBounds.y));
            }
        }

        // Scoring is re-armed once the ball is above 410 after a ground bounce or kick.
        if (ballBounds.y > 410 && ableToScore) scored = false;

        boolean touchesPlayer = Intersector.overlaps(ballBounds, playerBounds);
        // ballShot suppresses further kicks while the ball is still overlapping after a launch.
        if (playerBall && touchesPlayer && !ballShot) {
            boolean aboveHead = ballBounds.y > playerBounds.y + playerBounds.height / 2f;
            boolean leftSide = ballBounds.x < playerBounds.x + playerBounds.width / 2f;

            float velXDist = Math.abs(ballBounds.x - (playerBounds.x + playerBounds.width / 2f));
            // Horizontal launch speed grows with the ball's offset from the player's center
            // relative to the player's width, and with the player's speed absDeltaX / 4.4 (at
            // least 0.3). With an offset of half the width, random 0 and a still player, this
            // gives 300 * 0.5 * 0.3 = 45.
            float velX = (300 + MathUtils.random(50)) * ((velXDist / playerBounds.width)) *
                    Math.max(0.3f, o.absDeltaX / 4.4f);
            // The vertical floor is 0.8 while the player moves sideways, else 0.4; a still player
            // with absDeltaY 0 gives 550 * 0.4 = 220.
            float velY = (550 + MathUtils.random(100)) * (o.absDeltaX > 0 ? Math.max(0.8f, o.absDeltaY / 5.4f) :
                    Math.max(0.4f, o.absDeltaY / 5.4f));

            // Within 100 of the wall on the ball's side, fixed speeds replace the computed ones.
            if ((leftSide && playerBounds.x < Outdoor.MIN_X + 100) || (!leftSide &&
                    playerBounds.x + playerBounds.width > Outdoor.MAX_X - 100)) {
                velX = 200 + MathUtils.random(50);
                velY = 500 + MathUtils.random(100);
            }

            ableToScore = true;

            // The ball always goes away from the player's center; hits below mid-height keep 70%
            // of the vertical speed.
            if (aboveHead) {
                this.velX = leftSide ? -velX : velX;
                this.velY = velY;
            } else {
                this.velX = leftSide ? -velX : velX;
                this.velY = velY * 0.7f;
            }

            o.sendUnreliableMessage(21, o.playerIndex, index,
                    (int) playerBounds.x, (int) playerBounds.y, (int) ballBounds.x,
                    (int) ballBounds.y, (int) this.velX, (int) this.velY);

            // The sound plays at most every 0.3 s, because the cooldown is reduced at the end of
            // every update.
            if (playSoundCD < 0) {
                g.playSound(a.basketS[MathUtils.random(2)], 1f);
                playSoundCD = 0.3f;
            }
            rotSpd = -this.velX * 0.2f;
            ballShotT = 0;
            ballShot = true;
        }

        if (ballShot) {
            ballShotT += delta;
            // The shot window ends when the ball leaves the player, or after 0.5 s while
            // playerDeltaX is positive.
            if (!touchesPlayer || (ballShotT > 0.5f && o.playerDeltaX > 0)) {
                ballShot = false;
            }
        }

        playSoundCD -= delta;
    }
}
