package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BallJump: hold to charge, let go to jump; rising past the upper platform pays 3, an over- or undershoot bursts the ball. */
@RunWith(RobolectricTestRunner.class)
public class BallJumpTest {

	/** Holds just long enough that the ball's peak falls midway between the upper platform and the spikes. */
	static void jump(Host host, BallJump b) {
		float rise = (b.platform1Y + 10.5f + 592) / 2 - b.ballY;
		host.hold(240, 400, (float) Math.sqrt(9 * rise) / (160 / 60f) / 60);
		host.play(2.5f);
	}

	@Test
	public void chargedJumpsPayAndAnOvershootBurstsTheBall() {
		Host host = MiniGames.open(14, BallJump.class);
		BallJump b = (BallJump) host.game().app;
		MiniGames.play(host);
		host.play(0.4f);
		int coins = host.game().coins;
		jump(host, b);
		jump(host, b);
		assertFalse(b.gameOver);
		assertEquals(coins + 6, host.game().coins);
		MiniGames.assertEarned(host, coins);

		host.hold(240, 400, 0.8f);
		host.play(1);
		assertTrue(b.gameOver);
		host.play(2);
		assertFalse(b.gameOver);
		assertEquals(400, b.platform1Y, 0);
		host.play(0.5f);
		MiniGames.exit(host, 443, 660);
	}
}
