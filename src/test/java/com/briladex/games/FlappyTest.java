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

/** Flappy from the games window: flapping through a pipe pays, a crash ends the round with Game Over. */
@RunWith(RobolectricTestRunner.class)
public class FlappyTest {

	@Test
	public void flappingThroughAPipePaysAndACrashEndsTheRound() throws Exception {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 16);
		h.play(3);
		Flappy f = (Flappy) g.app;
		assertFalse(f.loadingAssets);
		h.tap(312, 245);
		h.play(1);
		assertFalse(f.instructions);
		assertTrue(f.waitingToStart);
		int coins = g.coins;
		// Flap whenever the bird sinks below the middle of the next pipe's gap.
		for (int i = 0; i < 900 && g.coins == coins && !f.crashed; i++) {
			float gap = (f.pipe.x + 78 > 30 && f.pipe.x < f.pipe1.x ? f.pipe.y : f.pipe1.y) + 547;
			if (f.birdY < gap - 30 || f.waitingToStart) h.tap(240, 400);
			else h.frame();
		}
		assertFalse(f.crashed);
		assertEquals(coins + 3, g.coins);
		assertEquals(3 / 300f, MiniGames.progress(h), 1e-4);
		// Without flaps the bird falls to the ground: the crash ends the round with Game Over.
		for (int i = 0; i < 300 && !f.gameOver; i++) h.frame();
		assertTrue(f.crashed);
		assertTrue(f.gameOver);
		for (int i = 0; i < 300 && f.gameOver; i++) h.frame();
		assertTrue(f.waitingToStart);
		assertFalse(f.gameOver);
		h.tap(443, 660);
		h.play(2);
		assertNull(g.app);
		assertEquals(coins + 3, g.coins);
	}
}
