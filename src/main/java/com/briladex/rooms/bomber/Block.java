/*
 * Builds a solid block or crate on one board tile, marks that tile blocked and draws the chosen
 * texture variant. When the local player is the host, a crate also rolls the power-up it will drop
 * and records it in cratePowerUp.
 */
package com.briladex.rooms.bomber;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

class Block extends Entity {
	static final int BLOCK = 0;
	static final int CRATE = 1;

	boolean destroyed;
	Vector2 pos = new Vector2();
	int tileX;
	int tileY;
	int type;
	int textureType;
	int powerupToDrop;

	Block(Bomber bomber, int tileX, int tileY, int type) {
		super(bomber);
		this.tileX = tileX;
		this.tileY = tileY;
		this.type = type;

		// Blocks pick one of three texture variants (0 to 2), crates one of two (0 or 1).
		if (type == BLOCK) {
			textureType = MathUtils.random(2);
		} else if (type == CRATE){
			textureType = MathUtils.random(1);
		}

		// A value of -1 means no drop. The odds work out to 35% none, about 42% for 0 or 1, about
		// 18% for 2 to 4 and about 4.6% for 5 to 7.
		if (bomber.player.index == bomber.hostIndex && type == CRATE) {
			powerupToDrop = -1;
			if (MathUtils.randomBoolean(0.65f)) {
				if (MathUtils.randomBoolean(0.65f)) {
					powerupToDrop = MathUtils.random(1);
				} else if (MathUtils.randomBoolean(0.8f)) {
					powerupToDrop = MathUtils.random(2, 4);
				} else {
					powerupToDrop = MathUtils.random(5, 7);
				}
			}
			bomber.cratePowerUp.add(new Tile(tileX, tileY, powerupToDrop));
		}

		bomber.tileBlocked[tileX][tileY] = true;
		pos.set(bomber.getX(tileX), 7.5f + bomber.getY(tileY));
		comparableY = pos.y;
	}

	@Override
	void draw() {
		switch (type) {
			case BLOCK:
				m.drawTexture(b.blockR[textureType], pos.x, pos.y);
				break;
			case CRATE:
				m.drawTexture(b.crateR[textureType], pos.x, pos.y);
				break;
		}
	}
}
