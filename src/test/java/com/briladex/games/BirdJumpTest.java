package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Game;
import com.briladex.pet7.Host;

/** BirdJump from the games window: flapping into a coin on the wall pays, dropping out of view ends the round. */
@RunWith(RobolectricTestRunner.class)
public class BirdJumpTest {

	@Test
	public void aCoinOnTheWallPaysAndFallingOutOfViewEndsTheRound() {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 34);
		h.play(3);
		BirdJump bj = (BirdJump) g.app;
		assertFalse(bj.loadingAssets);
		h.tap(312, 245);
		assertFalse(bj.instructions);
		assertTrue(bj.waitingToStart);
		int coins = g.coins;
		// Flap so the bird meets the coin nearest its height on the wall it flies to (the walls are
		// laid out at random): flap when that brings the bird closer to the coin by the time it reaches the wall.
		h.tap(240, 400);
		assertFalse(bj.waitingToStart);
		for (int i = 0; i < 1200 && g.coins == coins && !bj.gameOver; i++) {
			float target = 1e9f, t = Math.abs((bj.goingRight ? 397.5f : 82.5f) - bj.bird.x) / 220;
			for (BirdJump.BirdCoin c : bj.coins)
				if ((c.bounds.x > 240) == bj.goingRight && Math.abs(c.bounds.y - bj.bird.y) < Math.abs(target - bj.bird.y)) target = c.bounds.y;
			// Gravity 780: where the bird meets the wall falling on, or after a flap now (450 up).
			float fall = bj.bird.y + bj.velY * t - 390 * t * t, rise = bj.bird.y + 450 * t - 390 * t * t;
			if (Math.abs(rise - target) < Math.abs(fall - target)) h.tap(240, 400);
			else h.frame();
		}
		assertFalse(bj.gameOver);
		assertEquals(coins + 3, g.coins);
		// Without flaps the bird drops out of view.
		for (int i = 0; i < 600 && !bj.gameOver; i++) h.frame();
		assertTrue(bj.gameOver);
		for (int i = 0; i < 300 && bj.gameOver; i++) h.frame();
		assertTrue(bj.waitingToStart);
		h.tap(443, 632);
		h.play(2);
		assertNull(g.app);
		assertEquals(coins + 3, g.coins);
	}
}
