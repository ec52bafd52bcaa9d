/*
 * Plays a one-shot level-up scene: load mutes music, switches to portrait, loads the scene atlas,
 * starts the non-looping "lvlup" animation on g.moy with a sound, and records its length. update
 * advances a timer and calls leave once that length is reached, draw layers background, animation
 * and front image, and dispose restores music volume to 0.4 and resets g.moy.
 */
package com.briladex.rooms;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;

public class LevelUp extends AppHandler {

	static final boolean PORTRAIT = true;

	TextureRegion backgroundR;
	TextureRegion frontR;
	TextureAtlas atlas;

	float duration;
	float timer;
	/**
	 * Last frame time, kept so draw can pass it on to g.moy.draw.
	 */
	float delta;

	public LevelUp(Game game) {
		super(game);
		landscape = !PORTRAIT;
	}

	@Override
	public void dispose() {
		atlas.dispose();
		m.MUSIC_VOLUME = 0.4f;
		g.moy.reset();
	}

	@Override
	public void draw() {
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		g.moy.draw(240, 220, delta);
		b.draw(frontR, 0, 640);

		b.end();
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		m.MUSIC_VOLUME = 0;
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		atlas = new TextureAtlas("levelUp/items.atlas");
		backgroundR = atlas.findRegion("background");
		frontR = atlas.findRegion("front");
		g.moy.setSize(1);
		g.moy.spine.setAnimation("lvlup", false);
		duration = g.moy.spine.getAnimationDuration("lvlup");
		g.playSound(a.levelUpS, 0.8f);
		timer = 0;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		timer += delta;
		if (timer >= duration)
			leave();
	}

}
