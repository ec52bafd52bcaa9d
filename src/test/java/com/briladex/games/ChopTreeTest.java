package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ChopTree (slot 1): chop on the side without a twig before the timer runs out. */
@RunWith(RobolectricTestRunner.class)
public class ChopTreeTest {

	/** The side a chop may take: away from the twig of the log that comes down, else of the current one. */
	static boolean safeRight(ChopTree t) {
		int next = -1;
		for (int i = 0; i < 5; i++) if (t.treeTargetY[i] == 312) next = i;
		int twig = t.twig[next] != 0 ? t.twig[next] : t.twig[t.currentLog];
		return twig == 2;
	}

	@Test
	public void chopsEarnCoinsUntilTheTimerRunsOut() throws Exception {
		Host host = new Host().startReturning();
		ChopTree t = MiniGames.open(host, 1, ChopTree.class);
		host.tap(312, 245);
		host.play(1);
		for (int k = 0; k < 10; k++) {
			host.tap(safeRight(t) ? 360 : 120, 300);
			host.play(0.05f);
		}
		assertFalse(t.gameOver);
		assertEquals(520, host.game().coins);
		assertEquals(20 / 300f, MiniGames.progress(host), 1e-4);
		host.play(3);
		assertTrue("the timer ran out", t.gameOver);
		host.play(2.5f);
		assertFalse("a new round", t.gameOver);
		assertFalse(t.gameStarted);
		host.back();
		MiniGames.assertBackInMainRoom(host, 520);
	}

	@Test
	public void aChopIntoATwigEndsTheRoundEvenRightAfterANewOne() {
		Host host = new Host().startReturning();
		ChopTree t = MiniGames.open(host, 1, ChopTree.class);
		host.tap(312, 245);
		host.play(1);
		host.tap(t.twig[t.currentLog] == 1 ? 360 : 120, 300);
		assertTrue(t.gameOver);
		assertEquals(500, host.game().coins);
		for (int i = 0; i < 300 && t.gameOver; i++) host.frame();
		assertFalse(t.gameOver);
		assertTrue("the screen still fades in", t.transition.active());
		// Into the twig again while the new round fades in: it ends and a new one comes.
		host.tap(t.twig[t.currentLog] == 1 ? 360 : 120, 300);
		assertTrue(t.gameOver);
		host.play(2.5f);
		assertFalse(t.gameOver);
		host.tap(120, 300);
		host.tap(443, 660);
		MiniGames.assertBackInMainRoom(host, host.game().coins);
	}
}
