package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stack from the menu: timed drops pay every fifth level, a cut block narrows, a miss ends the round. */
@RunWith(RobolectricTestRunner.class)
public class StackTest {

	/** The coin counter on screen (Game.visualCoins, which follows the coins while the game draws it). */
	static int counter(Host host) {
		return ((Float) MiniGames.get(host.game(), "visualCoins")).intValue();
	}

	@Test
	public void aRoundFromTheMenuPaysEveryFifthLevelEndsOnAMissAndBackKeepsTheCoins() {
		Host host = new Host().startReturning();
		host.openFromMenu(true, 36);
		host.play(3);
		Stack s = (Stack) host.game().app;
		host.tap(312, 245);
		// Five drops each let go right over the block below keep the full width.
		for (int i = 0; i < 5; i++) {
			for (int f = 0; f < 300 && Math.abs(s.movX - s.topX) > 3; f++) host.frame();
			host.tap(240, 400);
			host.play(0.2f);
		}
		assertEquals(5, s.level);
		assertEquals(240, s.topW, 0);
		assertEquals(502, host.game().coins);
		assertEquals(502, counter(host));
		// A drop at once cuts the block to the part over the tower; the next at once misses it.
		host.tap(240, 400);
		host.play(0.05f);
		assertEquals(6, s.level);
		assertTrue(s.topW < 200);
		host.tap(240, 400);
		host.play(0.2f);
		assertTrue(s.gameOver);
		assertEquals(6, s.record);
		host.play(3);
		assertFalse(s.gameOver);
		assertEquals(0, s.level);
		host.back();
		host.play(1);
		assertEquals("MainRoom kitchen +menu", host.screen());
		assertEquals(502, host.game().coins);
	}
}
