package com.briladex.pet7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stats fall with time away and time played, the mood follows them, and experience levels the pet up. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	@Test
	public void statsFallWithTimeAwayAndPlayedAndTheMoodFollows() {
		Host host = new Host().startReturning();
		for (int i = 0; i < 3; i++) host.game().stats.stat[i] = 1;
		host.restart(0);
		host.play(8);
		assertEquals(2, host.game().moy.mood);
		// 112 minutes: 4 hunger ticks (28), 3 hygiene ticks (35), 2 sleep ticks (38).
		host.restart(112);
		host.play(8);
		Stats s = host.game().stats;
		assertEquals(0.80f, s.stat[0], 0.001f);
		assertEquals(0.85f, s.stat[1], 0.001f);
		assertEquals(0.90f, s.stat[2], 0.001f);
		assertEquals(2, host.game().moy.mood);
		// The minute that completes the next hunger tick passes in play.
		s.mins[0] = 27;
		s.counter = 59.9f;
		host.play(0.2f);
		assertEquals(0.75f, s.stat[0], 0.001f);
		assertEquals(0.85f, s.stat[1], 0.001f);
		// A day away empties them all: the pet is sad.
		host.restart(1440);
		host.play(8);
		s = host.game().stats;
		for (int i = 0; i < 3; i++) assertEquals(0, s.stat[i], 0);
		assertEquals(0, host.game().moy.mood);
	}

	@Test
	public void earnedCoinsFillTheExperienceBarAndShowTheLevelUp() {
		Host host = new Host().startReturning();
		Game g = host.game();
		// 549 coins give 1098 of the 1100 experience a level needs: no level up.
		g.addCoins(549);
		host.play(12);
		assertEquals(1, g.stats.level);
		g.addCoins(1);
		boolean shown = false;
		for (int i = 0; i < 40 && !shown; i++) {
			host.play(0.25f);
			shown = g.app == g.levelUp;
		}
		assertTrue(shown);
		assertEquals(2, g.stats.level);
		host.play(8);
		assertSame(null, g.app);
		assertEquals("MainRoom kitchen", host.screen());
		assertEquals(1800, g.stats.targetExperience, 0);
	}
}
