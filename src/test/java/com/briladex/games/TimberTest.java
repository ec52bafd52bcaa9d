/*
 * Plays Timber by reading two seven-entry flag arrays, one for holes and one for coins, through
 * ahead. The first loop jumps safely until a coin pays 5. The second loop aims for a hole until
 * the pet falls. After the restart, moyY is back at 308 and the offset is back at 0.
 */
package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timber: the two buttons jump one or two logs; a log with a coin pays 5, a hole drops the pet and restarts the round. */
@RunWith(RobolectricTestRunner.class)
public class TimberTest {

	/**
	 * Wraps the index of the log under the pet forward by logs; e.g. 5 plus 2 gives 0.
	 */
	static int ahead(Timber t, int logs) {
		return (t.timberUnderMoy + logs) % 7;
	}

	@Test
	public void jumpsOntoCoinsPayAndAHoleRestartsTheRound() {
		Host host = MiniGames.open(41, Timber.class);
		Timber t = (Timber) host.game().app;
		MiniGames.play(host);
		host.play(1.5f);
		assertEquals(0, t.timberOffset, 0);
		int coins = host.game().coins;
		for (int i = 0; i < 200 && host.game().coins == coins; i++) {
			// Two logs skip a hole just ahead, or land on a coin that is not a hole; otherwise one
			// log is enough.
			boolean two = t.timberHole[ahead(t, 1)] || t.timberCoin[ahead(t, 2)] && !t.timberHole[ahead(t, 2)];
			host.tap(two ? 360 : 120, 81);
			host.play(0.7f);
			assertFalse(t.falling);
		}
		assertEquals(coins + 5, host.game().coins);
		MiniGames.assertEarned(host, coins);

		for (int i = 0; i < 10 && !t.falling; i++) {
			// Taps onto a hole one or two ahead when there is one; with none ahead, it jumps one
			// and looks again on the next pass.
			host.tap(t.timberHole[ahead(t, 1)] ? 120 : t.timberHole[ahead(t, 2)] ? 360 : 120, 81);
			host.play(0.7f);
		}
		assertTrue(t.falling);
		host.play(3);
		assertFalse(t.falling);
		assertEquals(308, t.moyY, 0);
		assertEquals(0, t.timberOffset, 0);
		MiniGames.exit(host, 443, 632);
	}
}
