/*
 * Enters the bathroom with a tap on its room button and checks the results in Game state. Sponge
 * and shower drags raise stats.stat[1]. The running washer holds the screen in the bathroom. Piles
 * that appear after a restart pay one coin each, and only once.
 */
package com.briladex.pet7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bathroom: sponge and shower, toilet, washer, and the poop piles that come while away. */
@RunWith(RobolectricTestRunner.class)
public class BathroomTest {

	/**
	 * Asserting the screen makes sure the later taps hit bathroom spots and not kitchen ones.
	 */
	static Bathroom enter(Host host) {
		host.tap(183, 83);
		host.play(1.5f);
		assertEquals("MainRoom bathroom", host.screen());
		return host.game().mainRoom.bathroom;
	}

	@Test
	public void theSpongeFoamsThePetTheShowerRinsesItAndTheToiletFlushes() {
		Host host = new Host().startReturning();
		Bathroom bathroom = enter(host);
		float[] stat = host.game().stats.stat;
		// Three seconds of sponge over the pet must leave more than ten foam bubbles and push
		// stat[1] above 0.2.
		host.drag(96, 171, 240, 300, 3);
		int foam = bathroom.staticBubbles.size;
		assertTrue(foam > 10);
		assertTrue(stat[1] > 0.2f);
		float hygiene = stat[1];
		// The shower drag must clear some foam and raise stat[1] further.
		host.drag(346, 632, 240, 480, 3);
		host.play(1);
		assertTrue(bathroom.staticBubbles.size < foam);
		assertTrue(stat[1] > hygiene);
		host.tap(130, 500);
		host.play(0.3f);
		assertTrue(bathroom.toiletTween.getValue() > 0);
	}

	@Test
	public void scrubbingToFullHygieneEarnsTheCleanAchievementWhateverTheHunger() {
		Host host = new Host().startReturning();
		enter(host);
		// Starting at 0.9, stat[1] reaches 1 while stat[0] stays at 0, so the achievement must not
		// wait on that stat.
		host.game().stats.stat[1] = 0.9f;
		host.drag(96, 171, 240, 300, 1.5f);
		assertEquals(0, host.game().stats.stat[0], 0);
		assertEquals(1, host.game().stats.stat[1], 0);
		assertTrue(Gdx.app.getPreferences("moy5").contains("ACHIEVEMENT_CLEAN_ID"));
	}

	@Test
	public void theWasherBlocksRoomChangesUntilItHasRun() {
		Host host = new Host().startReturning();
		Bathroom bathroom = enter(host);
		host.tap(420, 350);
		host.play(1.5f);
		assertTrue(bathroom.washerActive);
		// While the washer runs, a tap on the kitchen button must leave the screen in the
		// bathroom.
		host.tap(63, 83);
		host.play(1.5f);
		assertEquals("MainRoom bathroom", host.screen());
		host.play(7);
		assertFalse(bathroom.washerActive());
		host.tap(63, 83);
		host.play(1.5f);
		assertEquals("MainRoom kitchen", host.screen());
	}

	@Test
	public void pilesThatCameWhileAwayGiveACoinEachOnce() {
		Host host = new Host().startReturning();
		// The restart with 250, then 8 s of play, leaves two piles to collect.
		host.restart(250);
		host.play(8);
		Bathroom bathroom = enter(host);
		assertEquals(2, bathroom.poop.size);
		int coins = host.game().coins;
		// Six taps cover two piles, yet the coins rise by 2 and no pile is left, so each pile pays
		// only once.
		for (int i = 0; i < 2; i++) {
			host.tap(57, 305);
			host.tap(172, 156);
			host.tap(442, 190);
		}
		host.play(1);
		assertEquals(coins + 2, host.game().coins);
		assertEquals(0, bathroom.poop.size);
	}
}
