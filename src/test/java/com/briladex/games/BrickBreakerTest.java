package com.briladex.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Host;

/** BrickBreaker from the games window: keep the ball up, catch coin drops, miss the ball to end the round. */
@RunWith(RobolectricTestRunner.class)
public class BrickBreakerTest {

	@Test
	public void caughtCoinDropsCountAndALostBallEndsTheRound() {
		Host host = MiniGames.open(24, BrickBreaker.class);
		BrickBreaker bb = (BrickBreaker) host.game().app;
		int coins = host.game().coins;
		float bar = MiniGames.progress(host);
		MiniGames.play(host);
		host.play(0.6f);
		assertFalse(bb.gameStarted);
		host.tap(240, 150);
		assertTrue(bb.gameStarted);
		// Follow a falling ball when it comes low, else the lowest coin drop.
		for (int i = 0; i < 3000 && host.game().coins < coins + 4 && !bb.gameOver; i++) {
			BrickBreaker.Ball ball = bb.ballArray.first();
			float target = ball.bounds.x;
			if (ball.velY > 0 || ball.bounds.y > 300)
				for (BrickBreaker.Item item : bb.items)
					if (item.isCoin && item.bounds.y > 70) target = item.bounds.x;
			host.hold(target, 100, 1 / 30f);
		}
		assertTrue(host.game().coins >= coins + 4);
		// Moving away from the ball loses it: Game Over, then a new layout with the ball on the paddle.
		for (int i = 0; i < 2000 && !bb.gameOver; i++)
			host.hold(bb.ballArray.size == 0 || bb.ballArray.first().bounds.x > 240 ? 20 : 460, 100, 1 / 30f);
		assertTrue(bb.gameOver);
		host.play(3);
		assertFalse(bb.gameOver);
		assertFalse(bb.gameStarted);
		assertTrue(bb.ballArray.size == 1);
		MiniGames.assertEarned(host, coins, bar);
		MiniGames.exit(host, -1, 0);
	}
}
