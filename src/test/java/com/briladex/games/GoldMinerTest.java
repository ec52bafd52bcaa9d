/*
 * Drives the GoldMiner game from a returning player's save, which starts at 500 coins. aimed
 * projects each stone onto the hook's line from (240, 615) at the current angle, so the tests can
 * wait until a throw would hit, tap to throw, then wait for readyToExtend before checking that the
 * stone is gone and its value paid. The other tests check that each revisit keeps the same game
 * object with 8 to 15 stones, and that taking the last stone lays a new set.
 */
package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GoldMiner (slot 23): throw the swinging hook at stones and reel them in. */
@RunWith(RobolectricTestRunner.class)
public class GoldMinerTest {

	/** The stone the hook's line reaches first, if it runs through one's middle. */
	static GoldMiner.Stone aimed(GoldMiner t) {
		GoldMiner.Stone first = null;
		float firstAlong = 1e9f;
		for (int i = 0; i < t.stones.size; i++) {
			GoldMiner.Stone s = t.stones.get(i);
			float dx = s.bound.x - 240, dy = s.bound.y - 615;
			// along is the stone's distance down the hook's line and across is its distance off
			// it; at angle 270 a stone at (240, 500) gives dx 0, dy -115, along 115 and across 0.
			float along = dx * MathUtils.cosDeg(t.angle) + dy * MathUtils.sinDeg(t.angle);
			float across = Math.abs(dy * MathUtils.cosDeg(t.angle) - dx * MathUtils.sinDeg(t.angle));
			if (along > 0 && across < s.bound.radius + 15 && along < firstAlong) {
				firstAlong = along;
				// The nearest stone within radius + 15 of the line blocks any behind it, and it is
				// returned only when the line passes within radius - 4 of its centre.
				first = across < s.bound.radius - 4 ? s : null;
			}
		}
		return first;
	}

	@Test
	public void reeledInStonesPayTheirValue() throws Exception {
		Host host = new Host().startReturning();
		GoldMiner t = MiniGames.open(host, 23, GoldMiner.class);
		host.tap(312, 245);
		host.play(0.5f);
		int paid = 0;
		for (int k = 0; k < 3; k++) {
			GoldMiner.Stone s = null;
			for (int i = 0; i < 900 && (s = aimed(t)) == null; i++) host.frame();
			assertNotNull(s);
			int stones = t.stones.size;
			host.tap(240, 300);
			for (int i = 0; i < 1800 && !t.readyToExtend; i++) host.frame();
			host.frame();
			paid += s.value;
			assertFalse(t.stones.contains(s, true));
			assertEquals(stones - 1, t.stones.size);
			assertEquals(500 + paid, host.game().coins);
		}
		// The reward bar grows by 1/300 for each coin earned.
		assertEquals(paid / 300f, MiniGames.progress(host), 1e-4);
		host.tap(443, 660);
		MiniGames.assertBackInMainRoom(host, 500 + paid);
	}

	@Test
	public void aNewVisitLaysANewSetOfStones() throws Exception {
		Host host = new Host().startReturning();
		GoldMiner t = MiniGames.open(host, 23, GoldMiner.class);
		for (int v = 0; v < 4; v++) {
			assertTrue(t.stones.size >= 8 && t.stones.size <= 15);
			host.tap(168, 245);
			MiniGames.assertBackInMainRoom(host, 500);
			MiniGames.reopen(host, 23);
			assertTrue(host.game().app == t);
		}
	}

	@Test
	public void collectingTheLastStoneLaysANewSet() {
		Host host = new Host().startReturning();
		GoldMiner t = MiniGames.open(host, 23, GoldMiner.class);
		host.tap(312, 245);
		host.play(0.5f);
		t.stones.truncate(1);
		GoldMiner.Stone last = t.stones.first();
		last.bound.setPosition(240, 500);
		last.value = 1;
		t.angle = 270;
		host.tap(240, 300);
		for (int i = 0; i < 1800 && !t.readyToExtend; i++) host.frame();
		host.frame();
		assertEquals(501, host.game().coins);
		assertFalse(t.stones.contains(last, true));
		assertTrue(t.stones.size >= 8);
	}
}
