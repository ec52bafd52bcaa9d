package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pipes from the menu: taps turn pieces, water reaching the drain pays and starts a level, a leak ends the round. */
@RunWith(RobolectricTestRunner.class)
public class PipesTest {

	@Test
	public void turningThePiecesToJoinSourceAndDrainPaysALeakEndsTheRoundAndTheExitKeepsTheCoins() {
		Host host = new Host().startReturning();
		host.openFromMenu(true, 10);
		host.play(3);
		Pipes p = (Pipes) host.game().app;
		host.tap(312, 245);
		// A way down column 0 and along row 0, two of its pieces one turn short: the corner at (0,0)
		// (up-right after 4 turns) and the straight at (1,0) (left-right after 1).
		for (int r = 1; r < 6; r++) p.type[0][r] = 0;
		for (int c = 1; c < 4; c++) p.type[c][0] = 0;
		p.type[0][0] = p.type[4][0] = 1;
		for (int r = 1; r < 6; r++) p.turns[0][r] = 0;
		p.turns[0][0] = 3;
		p.turns[1][0] = 0;
		p.turns[2][0] = p.turns[3][0] = 1;
		p.turns[4][0] = 2;
		host.tap(80, 120);
		host.tap(160, 120);
		assertEquals(4, p.turns[0][0]);
		assertEquals(1, p.turns[1][0]);
		host.play(28);
		assertEquals(2, p.level);
		assertEquals(505, host.game().coins);
		assertEquals(505, StackTest.counter(host));
		assertEquals(1, p.record);
		// Level 2: the top-left piece turned away from the source leaks at once.
		p.type[0][5] = 1;
		p.turns[0][5] = 1;
		host.play(24);
		assertTrue(p.gameOver);
		host.play(3);
		assertFalse(p.gameOver);
		assertEquals(1, p.level);
		host.tap(443, 660);
		host.play(1);
		assertEquals("MainRoom kitchen +menu", host.screen());
		assertEquals(505, host.game().coins);
	}
}
