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
import com.briladex.utils.Tools;

/** Surfer from the games window (landscape): flings match the ridden wave to the next one and coins pay; a step left unmatched ends the round. */
@RunWith(RobolectricTestRunner.class)
public class SurferTest {

	static Surfer.Wave next(Surfer s) {
		for (Surfer.Wave w : s.waves)
			if (w.index == (s.currentWave.index + 1) % s.waves.size) return w;
		return null;
	}

	@Test
	public void flingsMatchingTheNextWavePayAndAMismatchEndsTheRound() {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 17);
		h.play(3);
		Surfer s = (Surfer) g.app;
		assertFalse(s.loadingAssets);
		assertTrue(s.landscape);
		h.tap(478, 65);
		assertFalse(s.instructions);
		int coins = g.coins, flings = 0;
		// A vertical fling is read in vertical units, whatever the horizontal scale.
		Tools.Sx = 50;
		for (int i = 0; i < 3600 && g.coins < coins + 8 && !s.gameOver; i++) {
			int step = next(s).height - s.currentWave.height;
			if (step != 0 && !s.currentWave.transition) {
				flings++;
				if (step > 0) h.drag(400, 150, 400, 330, 0.05f);
				else h.drag(400, 330, 400, 150, 0.05f);
			} else h.frame();
		}
		assertFalse(s.gameOver);
		assertTrue(flings > 0);
		assertEquals(coins + 8, g.coins);
		// Without flings the next step in height ends the run.
		for (int i = 0; i < 1800 && !s.gameOver; i++) h.frame();
		assertTrue(s.gameOver);
		for (int i = 0; i < 300 && s.gameOver; i++) h.frame();
		h.tap(760, 370);
		h.play(2);
		assertNull(g.app);
		assertTrue(g.coins >= coins + 8);
	}
}
