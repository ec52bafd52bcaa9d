package com.briladex.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Host;

/** Pirates from the games window: sail to debris and shoot it for coins, then ram it until the ship sinks. */
@RunWith(RobolectricTestRunner.class)
public class PiratesTest {

	/** The nearest live debris piece, or null. */
	static Pirates.Debris nearest(Pirates p) {
		Pirates.Debris best = null;
		for (Pirates.Debris d : p.debris)
			if (d.active && (best == null || p.playerPos.dst(d.bounds.x, d.bounds.y) < p.playerPos.dst(best.bounds.x, best.bounds.y))) best = d;
		return best;
	}

	/** Holds the stick at (cx, 90) pushed toward the debris. */
	static void push(Host host, Pirates p, Pirates.Debris d, float cx, float seconds) {
		float a = MathUtils.atan2(d.bounds.y - p.playerPos.y, d.bounds.x - p.playerPos.x);
		host.hold(cx + 50 * MathUtils.cos(a), 90 + 50 * MathUtils.sin(a), seconds);
	}

	@Test
	public void shootingDebrisEarnsCoinsAndRammingItSinksTheShip() {
		Host host = MiniGames.open(21, Pirates.class);
		Pirates p = (Pirates) host.game().app;
		int coins = host.game().coins;
		float bar = MiniGames.progress(host);
		MiniGames.play(host);
		host.play(0.6f);
		// Sail toward the nearest debris until it is in range, then fire at it (a pirate that rams
		// the ship ends the round early: the next map comes after the blackout).
		for (int i = 0; i < 300 && host.game().coins < coins + 3; i++) {
			Pirates.Debris d = nearest(p);
			if (p.gameOver || d == null) {
				host.play(3.5f);
				continue;
			}
			if (p.playerPos.dst(d.bounds.x, d.bounds.y) > 200) push(host, p, d, 100, 0.3f);
			else push(host, p, d, 700, 0.4f);
		}
		assertTrue(host.game().coins >= coins + 3);
		// Ramming debris costs hit points until the ship sinks: Game Over, then a new map.
		for (int i = 0; i < 600 && !p.gameOver; i++) {
			Pirates.Debris d = nearest(p);
			if (d == null) break;
			push(host, p, d, 100, 0.3f);
		}
		assertTrue(p.gameOver);
		assertFalse(p.victory);
		host.play(3);
		assertFalse(p.gameOver);
		MiniGames.assertEarned(host, coins, bar);
		MiniGames.exit(host, -1, 0);
	}
}
