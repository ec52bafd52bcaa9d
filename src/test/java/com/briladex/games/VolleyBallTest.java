package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Game;
import com.briladex.pet7.Host;

/** VolleyBall from the games window (landscape): a ball the enemy misses pays, one dropped on the pet's half ends the round. */
@RunWith(RobolectricTestRunner.class)
public class VolleyBallTest {

	/** Holds the left (-1) or right (1) arrow, or none (0); returns the arrow held. */
	static int walk(Host h, int side, int held) {
		if (side != held) {
			if (held != 0) h.touch(MotionEvent.ACTION_UP, held > 0 ? 205 : 55, 50);
			if (side != 0) h.touch(MotionEvent.ACTION_DOWN, side > 0 ? 205 : 55, 50);
		}
		h.frame();
		return side;
	}

	@Test
	public void aBallTheEnemyMissesPaysAndOneOnThePetsHalfEndsTheRound() {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 12);
		h.play(3);
		VolleyBall v = (VolleyBall) g.app;
		assertFalse(v.loadingAssets);
		assertTrue(v.landscape);
		h.tap(478, 65);
		assertFalse(v.instructions);
		int coins = g.coins, held = 0;
		// Keep the pet just left of the ball on its half.
		for (int i = 0; i < 7200 && g.coins == coins && !v.gameOver; i++) {
			float to = v.ballBounds.x < 400 ? v.ballBounds.x - 12 : 200;
			held = walk(h, v.heroBounds.x < to - 6 ? 1 : v.heroBounds.x > to + 6 ? -1 : 0, held);
		}
		assertFalse(v.gameOver);
		assertEquals(coins + 10, g.coins);
		// Now keep away from the ball.
		for (int i = 0; i < 7200 && !v.gameOver; i++)
			held = walk(h, v.ballBounds.x < 200 ? 1 : -1, held);
		held = walk(h, 0, held);
		assertTrue(v.gameOver);
		for (int i = 0; i < 300 && v.gameOver; i++) h.frame();
		assertEquals(200, v.heroBounds.x, 0);
		h.tap(760, 370);
		h.play(2);
		assertNull(g.app);
		assertTrue(g.coins >= coins + 10);
	}
}
