package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dance (slot 0): tap the arrow of the symbol in the zone of the bar. */
@RunWith(RobolectricTestRunner.class)
public class DanceTest {

	/** Plays until an unmatched symbol is well inside the zone (x 200..280). */
	static Dance.Symbol inZone(Host host, Dance t) {
		for (int i = 0; i < 900; i++) {
			for (Dance.Symbol s : t.symbols) if (!s.matched && s.posX > 215 && s.posX < 255) return s;
			host.frame();
		}
		return null;
	}

	@Test
	public void matchedArrowsEarnCoinsAndThreeMissesEndTheRound() throws Exception {
		Host host = new Host().startReturning();
		Dance t = MiniGames.open(host, 0, Dance.class);
		host.tap(312, 245);
		host.play(0.5f);
		for (int k = 0; k < 3; k++) {
			Dance.Symbol s = inZone(host, t);
			assertNotNull(s);
			host.tap(s.type * 120 + 60, 60);
			assertTrue(s.matched);
			assertTrue(host.game().moy.spine.isAnimationActive("dance" + new int[] {2, 0, 3, 1}[s.type]));
		}
		assertEquals(515, host.game().coins);
		assertEquals(15 / 300f, MiniGames.progress(host), 1e-4);
		assertEquals(3, t.lives);
		// A wrong arrow, then taps with no symbol in the zone.
		Dance.Symbol s = inZone(host, t);
		host.tap((s.type + 1) % 4 * 120 + 60, 60);
		assertEquals(2, t.lives);
		assertTrue(s.shrink);
		host.tap(60, 60);
		host.tap(60, 60);
		assertTrue(t.gameOver);
		host.play(2.5f);
		assertFalse(t.gameOver);
		assertEquals(3, t.lives);
		host.tap(443, 660);
		MiniGames.assertBackInMainRoom(host, 515);
	}
}
