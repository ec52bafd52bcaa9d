/*
 * Plays a Bees round from the games menu: taps unswatted bees inside the screen until a
 * radioactive one is tapped, then checks the coins, the Game Over and its reset, and that leaving
 * keeps the coins.
 */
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

/** Bees from the games window: each bee swatted pays a coin, swatting a radioactive one ends the round. */
@RunWith(RobolectricTestRunner.class)
public class BeesTest {

	@Test
	public void swattedBeesPayAndARadioactiveBeeEndsTheRound() {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 35);
		h.play(3);
		Bees bs = (Bees) g.app;
		assertFalse(bs.loadingAssets);
		h.tap(312, 245);
		assertFalse(bs.instructions);
		int coins = g.coins, swatted = 0;
		boolean radio = false;
		// Swat every bee on screen until a radioactive one has been swatted.
		for (int i = 0; i < 7200 && !radio; i++) {
			Bees.Bee target = null;
			// A radioactive bee becomes a target only after one paying swat, so the round earns at
			// least a coin; among matching bees, the last one in the list wins.
			for (Bees.Bee bee : bs.bees)
				if (!bee.smacked && bee.bounds.x > 40 && bee.bounds.x < 440 && bee.bounds.y > 40 && bee.bounds.y < 600
						&& (swatted > 0 || !bee.radioActive)) target = bee;
			if (target == null) {
				h.frame();
				continue;
			}
			radio = target.radioActive;
			// The radioactive tap is left out of the count, so the coins must rise by exactly the
			// paying swats.
			if (!radio) swatted++;
			h.tap(target.bounds.x, target.bounds.y);
		}
		assertTrue(radio);
		assertEquals(coins + swatted, g.coins);
		assertTrue(bs.gameOver);
		for (int i = 0; i < 300 && bs.gameOver; i++) h.frame();
		assertFalse(bs.gameOver);
		assertEquals(0, bs.bees.size);
		h.back();
		h.play(2);
		assertNull(g.app);
		assertEquals(coins + swatted, g.coins);
	}
}
