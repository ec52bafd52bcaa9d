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

/** Stick from the games window: a stick that reaches the next pillar pays, one too short drops the pet and ends the round. */
@RunWith(RobolectricTestRunner.class)
public class StickTest {

	@Test
	public void aStickOnThePillarPaysAndAShortOneEndsTheRound() {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 32);
		h.play(3);
		Stick s = (Stick) g.app;
		assertFalse(s.loadingAssets);
		h.tap(312, 245);
		h.play(0.5f);
		assertFalse(s.instructions);
		int coins = g.coins;
		// Grow the stick (380 a second) to the middle of the next pillar, measured from 105.
		float length = (s.secondPlatform.startX + s.secondPlatform.endX) / 2 - 105;
		h.hold(240, 400, length / 380);
		h.play(1);
		assertEquals(coins + 5, g.coins);
		for (int i = 0; i < 600 && (s.walking || s.reposition); i++) h.frame();
		assertFalse(s.gameOver);
		// A tap grows a stick far too short: the pet walks off and falls.
		h.tap(240, 400);
		for (int i = 0; i < 600 && !s.gameOver; i++) h.frame();
		assertTrue(s.gameOver);
		for (int i = 0; i < 300 && s.gameOver; i++) h.frame();
		assertFalse(s.walking);
		h.tap(443, 660);
		h.play(2);
		assertNull(g.app);
		assertEquals(coins + 5, g.coins);
	}
}
