package com.briladex.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Host;

/** Retry from the games window: fly for coins, crash into the terrain, leave with BACK. */
@RunWith(RobolectricTestRunner.class)
public class RetryTest {

	@Test
	public void flyingThroughCoinsEarnsThemAndACrashEndsTheRound() {
		Host host = MiniGames.open(31, Retry.class);
		Retry r = (Retry) host.game().app;
		int coins = host.game().coins;
		float bar = MiniGames.progress(host);
		MiniGames.play(host);
		host.play(0.6f);
		assertTrue(r.waitingToStart);
		host.tap(400, 240);
		assertFalse(r.waitingToStart);
		// Steer toward the next coin ahead of the plane (or the middle) until three coins are in.
		for (int i = 0; i < 3000 && host.game().coins < coins + 3 && !r.gameOver; i++) {
			float target = 240;
			for (Retry.RetryCoin c : r.coins)
				if (c.bounds.x > r.planeBounds.x - 20) {
					target = Math.max(150, Math.min(330, c.bounds.y));
					break;
				}
			if (r.planeBounds.y + 4 * r.velY * Math.abs(r.velY) < target) host.hold(400, 240, 1 / 30f);
			else host.play(1 / 30f);
		}
		assertTrue(host.game().coins >= coins + 3);
		// Diving ends the round; the transition's blackout starts the next run, waiting for a tap.
		for (int i = 0; i < 600 && !r.gameOver; i++) host.frame();
		assertTrue(r.gameOver);
		host.play(3);
		assertFalse(r.gameOver);
		assertTrue(r.waitingToStart);
		MiniGames.assertEarned(host, coins, bar);
		MiniGames.exit(host, -1, 0);
	}
}
