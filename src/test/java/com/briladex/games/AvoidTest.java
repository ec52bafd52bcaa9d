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

/** Avoid from the games window: flings move the pet onto coins, which pay; a tractor on the pet ends the round. */
@RunWith(RobolectricTestRunner.class)
public class AvoidTest {

	/** True when a tractor will cross the cell at x, y within the next half second. */
	static boolean danger(Avoid av, float x, float y) {
		for (Avoid.Tractor t : av.tractors) {
			float along;
			if (t.direction == Avoid.Tractor.RIGHT || t.direction == Avoid.Tractor.LEFT) {
				if (Math.abs(t.bounds.y - y) > 45) continue;
				along = (x - t.bounds.x) * (t.direction == Avoid.Tractor.RIGHT ? 1 : -1);
			} else {
				if (Math.abs(t.bounds.x - x) > 45) continue;
				along = (y - t.bounds.y) * (t.direction == Avoid.Tractor.UP ? 1 : -1);
			}
			if (along > -50 && along < 150) return true;
		}
		return false;
	}

	static void fling(Host h, float dx, float dy) {
		h.drag(240 - dx, 400 - dy, 240 + dx, 400 + dy, 0.05f);
	}

	@Test
	public void coinsPayAndATractorEndsTheRound() {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 20);
		h.play(3);
		Avoid av = (Avoid) g.app;
		assertFalse(av.loadingAssets);
		h.tap(312, 245);
		assertFalse(av.instructions);
		int coins = g.coins;
		// One cell at a time toward the coin, onto cells no tractor is about to cross.
		for (int i = 0; i < 3600 && g.coins < coins + 6 && !av.gameOver; i++) {
			if (av.tweening || av.pos.x != av.targetX || av.pos.y != av.targetY) {
				h.frame();
				continue;
			}
			float[][] moves = {{53, 0}, {-53, 0}, {0, 53}, {0, -53}};
			float best = danger(av, av.pos.x, av.pos.y) ? 1e9f : av.pos.dst(av.coinBounds.x, av.coinBounds.y) - 1;
			float[] go = null;
			for (float[] mv : moves) {
				float x = av.pos.x + mv[0], y = av.pos.y + mv[1];
				if (x < 180 || x > 300 || y < 300 || y > 420 || danger(av, x, y)) continue;
				float d = av.coinActive ? (float) Math.hypot(av.coinBounds.x - x, av.coinBounds.y - y) : 0;
				if (d < best) {
					best = d;
					go = mv;
				}
			}
			if (go != null) fling(h, go[0], go[1]);
			else h.frame();
		}
		assertFalse(av.gameOver);
		assertEquals(coins + 6, g.coins);
		// Stand still until a tractor runs over the pet.
		for (int i = 0; i < 3600 && !av.gameOver; i++) h.frame();
		assertTrue(av.gameOver);
		for (int i = 0; i < 300 && av.gameOver; i++) h.frame();
		assertEquals(0, av.tractors.size);
		h.tap(443, 660);
		h.play(2);
		assertNull(g.app);
		assertEquals(coins + 6, g.coins);
	}
}
