package com.briladex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.briladex.pet7.Game;
import com.briladex.utils.BaseClass;

/**
 * Two bots turn the rope through deg 0..360. Near the bottom of each turn the rope halts unless
 * the player is jumping over it.
 */
public class JumpingRope extends BaseClass {

    int botFrame;
    float botTime;
    float deg, ropeY;
    float ropeScale;
    float ropeStart;

    Outdoor outdoor;
    Rectangle playerBounds;

    public JumpingRope(Game game, Outdoor outdoor) {
        super(game);
        this.outdoor = outdoor;
        this.playerBounds = outdoor.bounds;
        this.ropeStart = -1200f;
    }

    void drawRope() {
        TextureRegion ropeR = outdoor.ropeR,
                      skipBotR = outdoor.skipBotR[outdoor.theme][botFrame];

        b.draw(ropeR, 114f + ropeStart, ropeY, a.w(ropeR)/2f, a.h(ropeR)/2f, a.w(ropeR), a.h(ropeR), 1f, ropeScale, 0f);

        float scale = 0.8f + 0.2f*ropeScale;
        b.draw(skipBotR, ropeStart + 55f, ropeY - 20f,
                   a.w(skipBotR)/2f, a.h(skipBotR)/2f, a.w(skipBotR), a.h(skipBotR),  scale, scale, 0f);
        b.draw(skipBotR, ropeStart + 350f, ropeY - 20f,
                   a.w(skipBotR)/2f, a.h(skipBotR)/2f, a.w(skipBotR), a.h(skipBotR), scale, scale, 0f);
    }

    void drawShadow() {
        TextureRegion ropeR = outdoor.ropeR,
                      skipBotR = outdoor.skipBotR[outdoor.theme][botFrame];

        b.setColor(0f, 0f, 0f, 0.2f);
        // (ropeY - 175)/140 maps ropeY's 175..315 range to 0..1. The shadow's height scale
        // therefore runs from 0.7 with the rope lowest to 0.3 with it highest.
        b.draw(ropeR, 114f + ropeStart, 160f + 0.3f*(90f*MathUtils.cosDeg(90f + deg)), 
                a.w(ropeR)/2f, a.h(ropeR)/2f,
                a.w(ropeR), a.h(ropeR),
                1f, 0.3f + 0.4f*(1f - (ropeY - 175f)/140f), 0f);

        b.draw(skipBotR, ropeStart + 55f, 130f + 0.3f*(90f*MathUtils.cosDeg(90f + deg)), 
                a.w(skipBotR)/2f, a.h(skipBotR)/2f, a.w(skipBotR), a.h(skipBotR),
                1f, 0.3f + 0.4f*(1f - (ropeY - 175f)/140f), 0f);

        b.draw(skipBotR, ropeStart + 350f, 130f + 0.3f*(90f*MathUtils.cosDeg(90f + deg)), 
                a.w(skipBotR)/2f, a.h(skipBotR)/2f, a.w(skipBotR), a.h(skipBotR),
                1f, 0.3f + 0.4f*(1f - (ropeY - 175f)/140f), 0f);
        b.setColor(Color.WHITE);
    }

    boolean stopRope() {
        float x2 = ropeStart + 433f;

        // This holds only while deg is in (175, 180), near the bottom of the swing. There the rope
        // keeps turning only if the player is between ropeStart and ropeStart + 433, off the
        // skateboard, and at y 200 or above.
        return (deg > 175f && deg < 180f && ((playerBounds.x > ropeStart && playerBounds.x < x2 && playerBounds.y < 200f)
                    || (playerBounds.x <= ropeStart || playerBounds.x >= x2 || outdoor.onSkateboard)));
    }

    public void update(float delta) {
        this.delta = delta;

        // At 180 degrees per second a full turn takes 2 seconds.
        if(!stopRope()) {
             float nextDeg = deg + 180f*delta;
             // A long frame must still land inside the (175, 180) stop window.
             if(deg <= 175f && nextDeg >= 180f)
                 nextDeg = 177.5f;
             deg = nextDeg;
        }
        if(deg >= 360f)
            deg = 0f;

        updateProperties();

        // While the rope is held, the bots animate at 0.3 speed.
        botTime += (stopRope()? delta*0.3f : delta);
        if(botTime > 0.01f) {
            botTime = 0f;
            if(++botFrame > 5)
                botFrame = 0;
        }
    }

    void updateProperties() {
        // ropeY runs from 175 at deg 180 to 315 at deg 0.
        ropeY = 245f + 70f*MathUtils.cosDeg(deg);
        // The front half scales 0.65..1.35 and the back half 0.3..0.65. Both give 0.65 at deg 0
        // and 180, so the switch has no jump. For example, deg 90 gives 1.35 and deg 270 gives
        // 0.3.
        if(deg < 180f)
             ropeScale = 1.5f - Math.abs(MathUtils.cosDeg(deg));
        else ropeScale = 0.5f*Math.abs(MathUtils.cosDeg(deg));
        ropeScale = 0.3f + 0.7f*ropeScale;
    }

}
