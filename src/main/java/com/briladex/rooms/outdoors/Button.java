/*
 * Draws one on-screen movement control at the position of the matching Input circle and fades it
 * toward a target alpha. onPressedButton raises the target to 0.8; once alpha reaches it,
 * increment clears and update drops the target back to 0.4. Context rules then hide (0) the down,
 * up or side buttons depending on ladder and teeter state.
 */
package com.briladex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.briladex.pet7.Game;
import com.briladex.utils.BaseClass;

public class Button extends BaseClass {
    static final int LEFT = 0, RIGHT = 1, DOWN = 2, UP = 3;
    TextureRegion texture;
    Vector2 pos = new Vector2();
    float alpha, tarAlpha;
    Outdoor o;
    int index;
    boolean increment, active;

    public Button(Game g, Outdoor o, Input input, int index) {
        super(g);
        this.o = o;
        this.index = index;

        // Both arrays must follow the LEFT, RIGHT, DOWN, UP index order.
        Circle[] circleBtns = new Circle[] {input.leftCirc, input.rightCirc, input.downCirc, input.upCirc};
        pos.set(circleBtns[this.index].x, circleBtns[this.index].y);
        TextureRegion[] textures = new TextureRegion[] {a.moveLeftR, a.moveRightR, a.moveDownR, a.moveUpR};
        texture = textures[this.index];
    }

    private void updateAlpha() {
        // Alpha moves at 2 per second, so going from 0.4 to 0.8 takes 0.2 s; reaching the target
        // from below ends the pressed highlight.
        if (alpha <= tarAlpha) {
            alpha += delta * 2f;
            if (alpha >= tarAlpha) {
                alpha = tarAlpha;
                increment = false;
            }
        } else if (alpha > tarAlpha) {
            alpha -= delta * 2f;
            if (alpha <= tarAlpha) alpha = tarAlpha;
        }
    }

    void draw() {
        // The buttons slide vertically with moveTween, offset by TWEEN_DST.
        float textureAxis = o.moveTween.getValue() - Outdoor.TWEEN_DST;
        b.setColor(1, 1, 1, alpha);
        m.drawTexture(texture, pos.x, textureAxis + pos.y);
        b.setColor(Color.WHITE);
    }

    public void onPressedButton() {
        tarAlpha = 0.8f;
        increment = true;
    }

    public void update(float delta) {
        this.delta = delta;
        // Alpha steps toward the target from the previous frame; the rules below override it in
        // order, and a hiding rule wins over 0.4.
        updateAlpha();
        if (!increment) tarAlpha = 0.4f;
        // Down shows only on the ladder above the ground.
        if (index == DOWN && (!o.onLadder || o.bounds.y <= Outdoor.GROUND)) tarAlpha = 0;
        if (o.onTeeter && (index == LEFT || index == RIGHT)) tarAlpha = 0;
        // Up hides at the top of the ladder.
        if (index == UP && o.onLadder && o.bounds.y >= Outdoor.LADDER_TOP) tarAlpha = 0;
    }
}
