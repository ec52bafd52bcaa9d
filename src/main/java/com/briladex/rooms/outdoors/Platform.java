package com.briladex.rooms.outdoors;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.briladex.pet7.Game;
import com.briladex.utils.BaseClass;

public class Platform extends BaseClass {
    
    Outdoor outdoor;
    Rectangle bounds = new Rectangle(), playerBounds;
    
    public Platform(Game game, Outdoor outdoor, float x, float y) {
        super(game);
        this.outdoor = outdoor;
        playerBounds = outdoor.bounds;
        bounds.set(x, y, 125f, 30f);
    }

    private void updateFriends() {
        for(Friend friend : outdoor.friends) {
            if(!friend.active || friend.onPlatform || !(friend.velY < 0f))
                continue;
            if(onPlatform(friend.bounds)) {
                friend.velY = 0f;
                friend.bounds.y = (bounds.y + bounds.height) - 12f;
            }
        }
    }

    void debug(ShapeRenderer renderer) {
        renderer.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    void draw() {
        b.draw(outdoor.platformR[outdoor.theme], bounds.x, bounds.y);
    }

    /**
     * Only the two bottom corners of rect are tested, so landing depends on where the feet are,
     * not on body overlap.
     */
    boolean onPlatform(Rectangle rect) {
        return bounds.contains(rect.x, rect.y) || bounds.contains(rect.x + rect.width, rect.y);
    }

    public void update(float delta) {
        this.delta = delta;

        // The player lands only while falling and only if not already on a platform.
        if(!outdoor.onPlatform && outdoor.velY < 0f && onPlatform(playerBounds)) {
            outdoor.onPlatform = true;
            outdoor.currentPlatform = this;
            outdoor.velY = 0f;
            outdoor.timesJumped = 0;
            // The feet go 12 units below the top edge so both bottom corners stay inside bounds
            // and onPlatform keeps holding.
            outdoor.bounds.y = (bounds.y + bounds.height) - 12f;
            outdoor.sendUnreliableMessage(70, outdoor.playerIndex, (int)playerBounds.x, (int)playerBounds.y);
        }

        // Only the platform holding the player may clear its state, and only while it moves
        // sideways. Otherwise every other platform would reset onPlatform each frame.
        if(outdoor.currentPlatform == this && outdoor.onPlatform && outdoor.absDeltaX > 0f && !onPlatform(playerBounds)) {
            outdoor.onPlatform = false;
            outdoor.currentPlatform = null;
            outdoor.sendUnreliableMessage(71, outdoor.playerIndex, (int)playerBounds.x, (int)playerBounds.y);
        }

        updateFriends();
    }

}
