package com.briladex.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Basket: drag to aim, let go; the ball leaves when the pet's throw animation sends its "basket" event. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

	/** The drag (left, down) from the touch point that, by the game's flight rules, drops the ball through the moving net; null if none. */
	static int[] aim(Basket basket, int framesToFlight) {
		float dt = 1 / 60f;
		for (int down = 60; down <= 160; down += 2) {
			for (int left = 10; left <= 80; left++) {
				float x = 177, y = 131, vx = 4.5f * left, vy = 4.5f * (100 + down);
				for (int k = 1; k < 240 && y > 107; k++) {
					x += vx * dt;
					y += vy * dt;
					vy -= 980 * dt;
					float hoopY = 80 * MathUtils.sinDeg(basket.hoopDeg + 60 * (framesToFlight + k) * dt);
					if (Math.abs(y - (342 + hoopY)) < 30 && (Math.abs(x - 377) < 25 || Math.abs(x - 440) < 25)) break;
					if (vy < 0 && x > 396 && x < 421 && Math.abs(y - (332 + hoopY)) < 6) return new int[] {left, down};
				}
			}
		}
		return null;
	}

	@Test
	public void aimedThrowScoresWhenThePetThrows() {
		Host host = MiniGames.open(42, Basket.class);
		Basket basket = (Basket) host.game().app;
		MiniGames.play(host);
		host.play(0.6f);
		int coins = host.game().coins;
		// drag: 1 down frame, 6 moves, up, then the release frame; the event comes 0.4 s into the throw animation
		int[] throwing = aim(basket, 6 + 3 + 25);
		assertNotNull(throwing);
		host.drag(240, 400, 240 - throwing[0], 400 - throwing[1], 0.1f);
		assertFalse(basket.ballInAir);
		host.play(0.5f);
		assertTrue(basket.ballInAir);
		host.play(2);
		assertTrue(basket.scored);
		MiniGames.assertEarned(host, coins);
		host.play(3);
		assertTrue(basket.ballRdy);
		MiniGames.exit(host, -1, 0);
	}
}
