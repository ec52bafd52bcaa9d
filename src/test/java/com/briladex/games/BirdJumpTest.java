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
		// Flap so the bird meets the next coin on the wall it flies to.
		h.tap(240, 400);
		assertFalse(bj.waitingToStart);
		for (int i = 0; i < 1200 && g.coins == coins && !bj.gameOver; i++) {
			float target = 1e9f;
			for (BirdJump.BirdCoin c : bj.coins)
				if ((c.bounds.x > 240) == bj.goingRight && c.bounds.y > bj.bird.y - 60 && c.bounds.y < target) target = c.bounds.y;
			if (bj.bird.y < target - 50 && bj.velY < 0) h.tap(240, 400);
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
