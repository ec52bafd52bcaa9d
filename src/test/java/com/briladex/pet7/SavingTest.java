/*
 * Checks that values reach the next game through a restart. A food is bought through taps in the
 * fridge. Stats, level, a bedroom wall index and the bathroom timer are then written straight into
 * the game. After the restart and eight seconds of play, each value is read back from the new game
 * object.
 */
package com.briladex.pet7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Leaving the app saves coins, stats and the rooms' items; the next start shows them. */
@RunWith(RobolectricTestRunner.class)
public class SavingTest {

	/**
	 * Sums quantity over every food entry, so buying any food raises the total by one; an empty
	 * list gives 0.
	 */
	static int foods(Kitchen k) {
		int n = 0;
		for (Kitchen.Food f : k.food) n += f.quantity;
		return n;
	}

	@Test
	public void pauseSavesWhatRestartShows() {
		Host host = new Host().startReturning();
		Game g = host.game();
		int food = foods(g.mainRoom.kitchen);
		// Buy the first food in the fridge, then close it.
		host.tap(90, 420);
		host.play(2);
		host.tap(142, 480);
		host.play(0.5f);
		host.tap(240, 574);
		host.play(2);
		// The start balance is 500 in these tests, so any spend on the food drops below it.
		assertTrue(g.coins < 500);
		assertEquals(food + 1, foods(g.mainRoom.kitchen));
		g.stats.stat[0] = 0.5f;
		g.stats.stat[1] = 0.7f;
		g.stats.stat[2] = 0.9f;
		g.stats.level = 3;
		g.mainRoom.interior[MainRoom.BEDROOM][MainRoom.WALL] = 2;
		g.mainRoom.bathroom.poopT = 7000;
		int coins = g.coins;
		host.restart(0);
		host.play(8);
		g = host.game();
		assertEquals(coins, g.coins);
		assertEquals(3, g.stats.level);
		assertEquals(0.5f, g.stats.stat[0], 0);
		assertEquals(0.7f, g.stats.stat[1], 0);
		assertEquals(0.9f, g.stats.stat[2], 0);
		assertEquals(food + 1, foods(g.mainRoom.kitchen));
		assertEquals(2, g.mainRoom.interior[MainRoom.BEDROOM][MainRoom.WALL]);
		// The timer need only exceed the saved 7000, as it may move on during the eight seconds
		// played after the restart.
		assertTrue(g.mainRoom.bathroom.poopT > 7000);
	}
}
