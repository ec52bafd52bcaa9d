package com.briladex.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Host;

/** Grappling from the games window: swing on the rope past a segment's coin line, then fall or crash. */
@RunWith(RobolectricTestRunner.class)
public class GrapplingTest {

	@Test
	public void swingingPastTheCoinLineEarnsCoinsUntilTheHeroFallsOrCrashes() {
		Host host = MiniGames.open(19, Grappling.class);
		Grappling gr = (Grappling) host.game().app;
		int coins = host.game().coins;
		float bar = MiniGames.progress(host);
		MiniGames.play(host);
		host.play(0.6f);
		// Hold to hang on the rope (cast up-right), let go to fly on, until a coin line is passed.
		for (int i = 0; i < 60 && host.game().coins == coins && !gr.gameOver; i++) {
			host.hold(400, 240, 0.7f);
			host.play(0.3f);
		}
		assertTrue(host.game().coins >= coins + 5);
		// Doing nothing more, the hero falls below the screen or hits an obstacle: Game Over, and
		// the blackout restarts the run at the start block.
		for (int i = 0; i < 900 && !gr.gameOver; i++) host.frame();
		assertTrue(gr.gameOver);
		host.play(3);
		assertFalse(gr.gameOver);
		assertFalse(gr.crashed);
		MiniGames.assertEarned(host, coins, bar);
		MiniGames.exit(host, -1, 0);
	}
}
