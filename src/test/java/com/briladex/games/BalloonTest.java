package com.briladex.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Host;

/** Balloon from the games window: steer to the coins, then into the canyon wall; the panel returns. */
@RunWith(RobolectricTestRunner.class)
public class BalloonTest {

	@Test
	public void steeringToCoinsEarnsThemAndACrashBringsBackTheInstructions() {
		Host host = MiniGames.open(27, Balloon.class);
		Balloon bl = (Balloon) host.game().app;
		int coins = host.game().coins;
		float bar = MiniGames.progress(host);
		MiniGames.play(host);
		host.play(0.6f);
		assertFalse(bl.instructions);
		// Hold the side the lowest coin ahead lies on; let go when above it.
		for (int i = 0; i < 3000 && host.game().coins < coins + 3 && !bl.gameOver; i++) {
			float target = 240, best = Float.MAX_VALUE;
			for (Balloon.BalloonCoin c : bl.coins)
				if (c.bounds.y > bl.balloonBounds.y - 20 && c.bounds.y < best) {
					best = c.bounds.y;
					target = c.bounds.x;
				}
			float ahead = bl.balloonBounds.x + bl.speed * Math.abs(bl.speed) / 700;
			if (Math.abs(ahead - target) < 10) host.play(1 / 30f);
			else host.hold(ahead < target ? 400 : 80, 400, 1 / 30f);
		}
		assertTrue(host.game().coins >= coins + 3);
		// Holding one side runs into the wall: Game Over, and the reset shows the instructions again.
		for (int i = 0; i < 60 && !bl.gameOver; i++) host.hold(400, 400, 0.2f);
		assertTrue(bl.gameOver);
		host.play(3);
		assertFalse(bl.gameOver);
		assertTrue(bl.instructions);
		MiniGames.assertEarned(host, coins, bar);
		MiniGames.exit(host, -1, 0);
	}
}
