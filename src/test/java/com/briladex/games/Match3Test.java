/*
 * Drives Match3 from menu slot 37, where open waits for loading and then taps the instructions'
 * play circle. One test writes tile kinds so that a single swap lines up three, then checks the
 * coins, the counter, the 60-second timer and the exit. The other lays a board with no line and
 * checks that a swap is undone.
 */
package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Match3 from the menu: a swap that lines up three pays, one that doesn't goes back, the timer ends the round. */
@RunWith(RobolectricTestRunner.class)
public class Match3Test {

	static Match3 open(Host host) {
		host.openFromMenu(true, 37);
		host.play(3);
		Match3 m = (Match3) host.game().app;
		host.tap(312, 245);
		host.play(0.5f);
		return m;
	}

	@Test
	public void aLineOfThreePaysTheTimerEndsTheRoundAndTheExitKeepsTheCoins() {
		Host host = new Host().startReturning();
		Match3 m = open(host);
		// Tiles (0,0), (1,0) and (2,1) are kind 0: moving (2,1) down onto (2,0) lines up three.
		m.tile[0][0] = m.tile[1][0] = m.tile[2][1] = 0;
		m.tile[2][0] = 1;
		host.tap(205, 185);
		host.tap(205, 115);
		host.play(1.5f);
		assertTrue(m.score >= 3);
		int coins = host.game().coins;
		assertTrue(coins > 500);
		host.play(1);
		assertEquals(coins, StackTest.counter(host));
		// Sixty more seconds let the timer end the round, after which the record is at least the
		// score made.
		host.play(60);
		assertTrue(m.record >= 3);
		host.tap(443, 660);
		host.play(1);
		assertEquals("MainRoom kitchen +menu", host.screen());
		assertEquals(coins, host.game().coins);
	}

	@Test
	public void aDragOntoANeighbourSwapsAndWithoutALineSwapsBack() {
		Host host = new Host().startReturning();
		Match3 m = open(host);
		// Neighbours differ by 1 across and by 2 down, so no three match, and swapping (0,0) with
		// (1,0) makes no line either.
		for (int c = 0; c < 6; c++) for (int r = 0; r < 7; r++) m.tile[c][r] = (c + 2 * r) % 5;
		host.drag(65, 115, 135, 115, 0.2f);
		assertTrue(m.swapping);
		host.play(1);
		assertFalse(m.swapping);
		assertEquals(0, m.tile[0][0]);
		assertEquals(1, m.tile[1][0]);
		assertEquals(0, m.score);
		assertEquals(500, host.game().coins);
	}
}
