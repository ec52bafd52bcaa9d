package com.briladex.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Host;

/** Frogger from the games window: hop forward over lanes picking up coins until the frog is lost. */
@RunWith(RobolectricTestRunner.class)
public class FroggerTest {

	@Test
	public void hoppingForwardPicksUpCoinsUntilTheFrogIsLost() {
		Host host = MiniGames.open(26, Frogger.class);
		Frogger f = (Frogger) host.game().app;
		int coins = host.game().coins;
		float bar = MiniGames.progress(host);
		MiniGames.play(host);
		host.play(0.6f);
		assertFalse(f.started);
		// Taps hop forward, swipes sideways to the column of the next coin ahead (every third step
		// hops forward anyway, past whatever blocks the side).
		for (int i = 0; i < 400 && host.game().coins < coins + 7; i++) {
			float coinX = f.frogBounds.x, best = Float.MAX_VALUE;
			for (Frogger.FroggerCoin c : f.coins)
				if (!c.collected && c.bounds.y > f.frogBounds.y - 10 && c.bounds.y < best) {
					best = c.bounds.y;
					coinX = c.bounds.x;
				}
			if (i % 3 != 2 && Math.abs(coinX - f.frogBounds.x) > 30) host.drag(240, 400, coinX > f.frogBounds.x ? 300 : 180, 400, 0.1f);
			else host.tap(240, 400);
			host.play(f.gameOver ? 3 : 0.25f);
		}
		assertTrue(host.game().coins >= coins + 7);
		// Hopping on regardless, the frog is run over or drowns: Game Over, then a new run waits for a tap.
		for (int i = 0; i < 400 && !f.gameOver; i++) {
			host.tap(240, 400);
			host.play(0.1f);
		}
		assertTrue(f.gameOver);
		host.play(3);
		assertFalse(f.gameOver);
		assertFalse(f.started);
		MiniGames.assertEarned(host, coins, bar);
		MiniGames.exit(host, -1, 0);
	}
}
