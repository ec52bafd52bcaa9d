/*
 * Enters the bedroom, taps the lamp, and checks for sleep_idle, a rise in stat[2], and a dream
 * within 5*60 frames. A tap must then clear sleep and the dream, bring back idle0, and stop
 * stat[2] from rising.
 */
package com.briladex.pet7;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bedroom: the lamp puts the pet to sleep, sleep rises and dreams come; a tap wakes it. */
@RunWith(RobolectricTestRunner.class)
public class BedroomTest {

	@Test
	public void theLampPutsThePetToSleepAndATapWakesIt() {
		Host host = new Host().startReturning();
		host.tap(303, 83);
		host.play(2);
		Bedroom bedroom = host.game().mainRoom.bedroom;
		host.tap(60, 450);
		assertTrue(bedroom.sleeping);
		assertTrue(host.game().moy.spine.isAnimationActive("sleep_idle"));
		host.play(1);
		assertTrue(host.game().stats.stat[2] > 0.03f);
		// The loop ends as soon as a dream starts, or after 300 frames at most.
		for (int i = 0; i < 5 * 60 && !bedroom.dream.active(); i++) host.frame();
		assertTrue(bedroom.dream.active());
		host.tap(240, 650);
		assertFalse(bedroom.sleeping);
		assertFalse(bedroom.dream.active());
		assertTrue(host.game().moy.isAnimationActive("idle0"));
		float sleep = host.game().stats.stat[2];
		host.play(1);
		assertTrue(host.game().stats.stat[2] <= sleep);
	}
}
