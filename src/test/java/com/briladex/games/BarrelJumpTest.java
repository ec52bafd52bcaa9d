package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Host;

/** BarrelJump from the games window: walk the floor for its coins until a barrel hits the pet. */
@RunWith(RobolectricTestRunner.class)
public class BarrelJumpTest {

	@Test
	public void walkingTheFloorPicksUpCoinsUntilABarrelEndsTheRound() {
		Host host = MiniGames.open(13, BarrelJump.class);
		BarrelJump bj = (BarrelJump) host.game().app;
		int coins = host.game().coins;
		float bar = MiniGames.progress(host);
		MiniGames.play(host);
		host.play(0.6f);
		assertFalse(bj.instructions);
		// Hold the right button, then the left one, along the ground floor.
		for (int i = 0; i < 10 && host.game().coins < coins + 4; i++) {
			float x = bj.heroPos.x;
			host.hold(i % 2 == 0 ? 205 : 55, 50, 1.2f);
			if (!bj.gameOver) assertTrue(i % 2 == 0 ? bj.heroPos.x > x : bj.heroPos.x < x);
			if (bj.gameOver) host.play(3);
		}
		assertTrue(host.game().coins >= coins + 4);
		// Standing still, a barrel rolls into the pet: Game Over, then the round goes on from floor 0.
		for (int i = 0; i < 1800 && !bj.gameOver; i++) host.frame();
		assertTrue(bj.gameOver);
		host.play(3);
		assertFalse(bj.gameOver);
		assertEquals(0, bj.currentFloorIndex);
		MiniGames.assertEarned(host, coins, bar);
		MiniGames.exit(host, -1, 0);
	}
}
