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

/** Cars from the games window: cars that pass pay, hitting one ends the round. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {

	/** The lane (x) the nearest car below the player's car comes up in, or -1. */
	static float nextLane(Cars c) {
		Cars.Car next = null;
		for (Cars.Car car : c.cars)
			if (car.carY < 480 && (next == null || car.carY > next.carY)) next = car;
		return next == null ? -1 : next.carX;
	}

	@Test
	public void passingCarsPayAndACrashEndsTheRound() {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 38);
		h.play(3);
		Cars c = (Cars) g.app;
		assertFalse(c.loadingAssets);
		h.tap(312, 245);
		assertFalse(c.instructions);
		int coins = g.coins;
		// Steer away from the lane of the next car coming up.
		h.touch(MotionEvent.ACTION_DOWN, 240, 400);
		for (int i = 0; i < 1200 && g.coins < coins + 4; i++) {
			float lane = nextLane(c);
			if (lane > 0) h.touch(MotionEvent.ACTION_MOVE, lane < 300 ? 394 : 86, 400);
			h.frame();
		}
		assertEquals(0, c.crashT, 0);
		assertEquals(coins + 4, g.coins);
		// Now steer into the next car's lane.
		for (int i = 0; i < 1200 && c.crashT == 0; i++) {
			float lane = nextLane(c);
			if (lane > 0) h.touch(MotionEvent.ACTION_MOVE, lane, 400);
			h.frame();
		}
		h.touch(MotionEvent.ACTION_UP, 240, 400);
		assertTrue(c.crashT > 0);
		while (c.crashT > 0) h.frame();
		assertEquals(0, c.cars.size);
		assertEquals(810, c.carY, 0);
		int kept = g.coins;
		h.tap(443, 632);
		h.play(2);
		assertNull(g.app);
		assertEquals(kept, g.coins);
	}
}
