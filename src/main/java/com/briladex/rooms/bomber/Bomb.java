/*
 * Runs one bomb from a two-second fuse through its blast. When the fuse runs out or another blast
 * reaches it, detonate spreads Explosion objects along the four axes for up to power tiles,
 * stopping at the first tile tileEmpty rejects. Each Explosion animates on its own timer and kills
 * players it overlaps during its early frames. An explosion landing on another bomb's tile
 * detonates that bomb at once, giving chain reactions. Once every explosion has finished
 * animating, the bomb clears them and marks itself inactive.
 */
package com.briladex.rooms.bomber;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

class Bomb extends Entity {
	boolean exploded;
	Vector2 pos = new Vector2();
	float fuseT = 2;
	Array<Explosion> explosions = new Array<Explosion>();
	int tileX;
	int tileY;
	int playerIndex;
	int power;
	boolean active;

	Bomb(Bomber bomber, int tileX, int tileY, int playerIndex, int power) {
		super(bomber);
		this.tileX = tileX;
		this.tileY = tileY;
		this.playerIndex = playerIndex;
		this.power = power;
		active = true;

		bomber.tileBlocked[tileX][tileY] = true;
		pos.set(bomber.getX(tileX), bomber.getY(tileY));
		comparableY = pos.y;
	}

	class Explosion {
		int frame;
		float frameT;
		Circle bounds = new Circle(0, 0, 23);
		int tileX;
		int tileY;
		float posX;
		float posY;

		Explosion(int tileX, int tileY) {
			this.tileX = tileX;
			this.tileY = tileY;

			posX = b.getX(tileX);
			posY = b.getY(tileY);
			bounds.setPosition(posX, posY);

			// Chain reaction: detonate any bomb lying on this tile
			for (int i = 0; i < b.bombs.size; i++) {
				Bomb bomb = b.bombs.get(i);
				if (bomb.tileX == tileX && bomb.tileY == tileY) {
					bomb.detonate();
				}
			}
		}

		/**
		 * Handles every player other than the local one. It only runs offline, and it pays 25
		 * coins when the local player owns the bomb.
		 */
		private void updateBots() {
			for (int i = 0; i < 4; i++) {
				final Player p = b.players.get(i);
				if (p == b.player) {
					continue;
				}

				if (!Intersector.overlaps(bounds, p.bounds)) {
					continue;
				}

				if (p.immortalT > 0f) {
					continue;
				}

				if (p.dead) {
					continue;
				}

				if (frame >= 4) {
					continue;
				}

				p.died();

				if (playerIndex == b.player.index) {
					b.addCoins(25, b.player.pos.x, b.player.pos.y);
				}

				b.playerDeathT = 4f;
				b.checkForVictory();
			}
		}

		void draw() {
			if (frame < 7) {
				m.drawTexture(b.explosionR[frame], posX, posY);
			}
		}

		public void drawDebug() {
			b.debug.circle(bounds.x, bounds.y, bounds.radius);
		}

		void update() {
			// Animate explosion
			frameT += delta;
			// The frame advances every 0.08 s. Frames 0 to 3 (about 0.32 s) kill, frames up to 6
			// are drawn, and reaching 7 counts as finished in Bomb.update.
			if (frameT > 0.08f) {
				frame++;
				frameT = 0f;
			}

			if (Intersector.overlaps(bounds, b.player.bounds) && b.player.immortalT <= 0f
					&& !b.player.dead && frame < 4) {
				onPlayerDeath();
			}

			if (!b.online) {
				updateBots();
			}
		}
	}

	/**
	 * Receives the tile that stopped a ray. A crate there is destroyed and gets an explosion,
	 * paying 5 coins to a local owner. A tile where tileIsBomb reports a bomb also gets an
	 * explosion, whose constructor detonates that bomb.
	 */
	private void checkForExplosion(int x, int y) {
		Block crate = b.getCrate(x, y);
		if (crate != null) {
			if (playerIndex == b.player.index) {
				b.addCoins(5, b.getX(x), b.getY(y));
			}
			destroyCrate(crate);
		}

		if (b.tileIsBomb(x, y)) {
			explosions.add(new Explosion(x, y));
		}
	}

	private void destroyCrate(Block block) {
		block.destroyed = true;
		explosions.add(new Explosion(block.tileX, block.tileY));
	}

	private void detonate() {
		// The flag makes detonation happen only once, because a chain explosion can reach a bomb
		// whose own fuse also runs out.
		if (exploded) {
			return;
		}

		exploded = true;
		m.g.playSound(b.explosion1S, 0.7f);

		if (playerIndex == b.player.index) {
			b.bombsActive--;
		}
		b.tileBlocked[tileX][tileY] = false;

		// Only the leftward ray starts on the bomb's own tile, so the centre gets a single
		// explosion. For example, power 2 at tileX 4 covers x 4, 3, 2 and 5, 6, unless a tile cuts
		// a ray short.
		for (int i = tileX; i >= tileX - power; i--) {
			if (!b.tileEmpty(i, tileY)) {
				checkForExplosion(i, tileY);
				break;
			}
			explosions.add(new Explosion(i, tileY));
		}

		for (int i = tileX + 1; i <= tileX + power; i++) {
			if (!b.tileEmpty(i, tileY)) {
				checkForExplosion(i, tileY);
				break;
			}
			explosions.add(new Explosion(i, tileY));
		}

		for (int i = tileY - 1; i >= tileY - power; i--) {
			if (!b.tileEmpty(tileX, i)) {
				checkForExplosion(tileX, i);
				break;
			}
			explosions.add(new Explosion(tileX, i));
		}

		for (int i = tileY + 1; i <= tileY + power; i++) {
			if (!b.tileEmpty(tileX, i)) {
				checkForExplosion(tileX, i);
				break;
			}
			explosions.add(new Explosion(tileX, i));
		}
	}

	private void onPlayerDeath() {
		b.player.died();
		// Message 48 carries the local player's index and the bomb owner's index.
		b.sendReliableMessage(48, b.player.index, playerIndex);

		if (b.multiplayer) {
			b.playerDeathT = 4f;
			b.checkForVictory();
		} else {
			b.playerDeathT = 2f;
		}
	}

	@Override
	void draw() {
		if (!exploded) {
			// The scale pulses between 0.92 and 1.08, one cycle per 360/270 ≈ 1.33 s of fuse.
			m.drawTexture(b.bombR, pos.x + 5, pos.y + 3, 1f + (0.08f * MathUtils.cosDeg(270f * fuseT)), 0f);
		} else {
			for (Explosion e : explosions) {
				e.draw();
			}
		}
	}

	public void drawExplosionDebug() {
		for (Explosion e : explosions) {
			e.drawDebug();
		}
	}

	@Override
	void update(float delta) {
		this.delta = delta;

		fuseT -= delta;

		if (fuseT <= 0f && !exploded) {
			detonate();
		}

		boolean allCompleted = true;
		for (Explosion e : explosions) {
			e.update();
			if (e.frame < 7) {
				allCompleted = false;
			}
		}

		// The size check keeps an unexploded bomb, which has no explosions yet, from counting as
		// finished.
		if (allCompleted && explosions.size > 0) {
			if (!b.online) {
				b.reduceBombsActive(playerIndex);
			}
			explosions.clear();
			active = false;
		}
	}
}
