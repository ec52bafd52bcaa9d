package com.briladex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.briladex.pet7.Game;
import com.briladex.utils.BaseClass;
import com.briladex.utils.SpineObject;

public class Skateboard extends BaseClass {

    boolean playerSkateboard;
    float alphaMult, inactiveT, prevSecX, secAcc, secDeltaX, vel;
    Rectangle bounds = new Rectangle(0f, 212f, 150f, 22f);
    Friend friend;
    Outdoor outdoor;

    public Skateboard(Game game, Outdoor outdoor, Friend friend) {
        super(game);
        this.friend = friend;
        this.outdoor = outdoor;

        // A null friend marks the player's own board.
        if(friend == null) playerSkateboard = true;
    }

    private void limitMovement() {
        // The board stays within -1860..405 and bounces back by reversing vel.
        if(bounds.x < -1860f) {
            bounds.x = -1860f;
            vel *= -1f;
        } if(bounds.x > 405f) {
            bounds.x = 405f;
            vel *= -1f;
        }
    }

    private void updateFriend() {
        if(friend.onSkateboard) {
            friend.bounds.x += vel*delta;
            if(!Intersector.overlaps(friend.bounds, bounds)) {
                friend.onSkateboard = false;
                friend.onGround = false;
                friend.velY = 0f;
            }
        }

        if(vel == 0f && !friend.onSkateboard)
            inactiveT += delta;

        // After 2.5 s with no motion and no rider, the board fades at 2 per second and is gone in
        // 0.5 s. moveFriend resets the timer.
        alphaMult += inactiveT >= 2.5f? -delta*2f : delta*2f;
        alphaMult = MathUtils.clamp(alphaMult, 0f, 1f);
    }

    private void updatePlayer() {
        // Board
        if(!outdoor.onSkateboard && Intersector.overlaps(outdoor.bounds, bounds) && outdoor.bounds.y <= bounds.y + 12f
                && outdoor.bounds.y > bounds.y && outdoor.velY < 0f && outdoor.skateboardAllowed) {
            outdoor.onSkateboard = true;
            // Sideways motion beyond ±1 becomes 60 times that as vel, so 2 gives 120. Otherwise
            // the last 0.3 s sample is used.
            vel = outdoor.playerDeltaX > 1f || outdoor.playerDeltaX < -1f? 60f*outdoor.playerDeltaX : secDeltaX;
            outdoor.sendUnreliableMessage(35, outdoor.playerIndex, (int)outdoor.bounds.x,
                    (int)outdoor.bounds.y, (int)bounds.x, (int)vel);
            outdoor.timesJumped = 0;

            if(outdoor.bounds.y < bounds.y + 12f)
                outdoor.bounds.y = bounds.y + 12f;
        }

        // Player
        if(outdoor.onSkateboard) {
            outdoor.bounds.x += vel*delta;
            if(!Intersector.overlaps(outdoor.bounds, bounds)) {
                outdoor.onSkateboard = false;
                // This blocks an immediate remount after falling off.
                outdoor.skateboardAllowed = false;
                outdoor.velY = 0f;
            }
        }
    }

    public void draw() {
        if(!playerSkateboard) {
            b.setColor(1f, 1f, 1f, 0.5f*alphaMult);
        }

        b.draw(outdoor.skateboardR[outdoor.theme], bounds.x, bounds.y);
        m.drawTexture(outdoor.skateboardWheelR, bounds.x + 33f,  bounds.y - 5f, false, false, 1f, vel*10f);
        m.drawTexture(outdoor.skateboardWheelR, bounds.x + 118f, bounds.y - 5f, false, false, 1f, vel*10f);
        b.setColor(Color.WHITE);
    }

    public void moveFriend(int bx, int bvel) {
        vel = bvel;
        bounds.x = bx;

        inactiveT = 0f;
    }

    public void update(float delta) {
        this.delta = delta;
        SpineObject spine = playerSkateboard? outdoor.moy.spine : friend.moy.spine;

        // Sample the rider's horizontal movement every 0.3 seconds
        secAcc += delta;
        if(secAcc > 0.3f) {
            secAcc = 0f;
            // The clamp caps the sampled launch speed at ±265.
            secDeltaX = MathUtils.clamp(spine.getX() - prevSecX, -265f, 265f);
            prevSecX = spine.getX();
        }

        // Friction is applied per update, so it depends on frame rate. Starting from 100, vel
        // drops below 5 and snaps to 0 after about 500 updates.
        vel *= 0.994f;
        bounds.x += vel*delta;
        if(Math.abs(vel) < 5f) vel = 0f;

        if(playerSkateboard)
            updatePlayer();
        else updateFriend();

        limitMovement();
    }

}
