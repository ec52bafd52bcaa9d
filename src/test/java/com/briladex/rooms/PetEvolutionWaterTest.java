/*
 * Runs the water evolution room the same way as the land one, with fish instead of pets. enter
 * finds roomOrder entry 6 and checks the room became the active app. The test dismisses the
 * tutorial, which starts at 800, waits for two fish, merges them with a quick drag, and checks
 * level, unlocked count, the 50 experience and the idle evolution. It then toggles the fishopedia
 * with one button, leaves with back, and restarts to check that fish count, level and
 * shownInstructions were saved. Experience is read through PetEvolutionTest.experience.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;
import com.briladex.pet7.Menu;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The water evolution room: fish swim in, two of a level merge into the next, the fishopedia, saving. */
@RunWith(RobolectricTestRunner.class)
public class PetEvolutionWaterTest {

	static PetEvolutionWater enter(Host host) {
		int slot = 0;
		while (Menu.roomOrder[slot] != 6) slot++;
		host.openFromMenu(false, slot);
		// Three seconds cover the opening before the active-app check.
		host.play(3);
		assertSame(host.game().petEvolveWater, host.game().app);
		return host.game().petEvolveWater;
	}

	@Test
	public void fishMergeIntoTheNextLevelWithTheEvolutionShownAndAllIsSaved() throws Exception {
		Host host = new Host().startReturning();
		PetEvolutionWater room = enter(host);
		assertEquals(800, room.promptTutorial.getValue(), 0);
		host.tap(392, 562);
		// Waits up to 10 s of game time for at least two fish; with fewer, get(1) below fails.
		for (int i = 0; i < 20 && room.pets.size < 2; i++)
			host.play(0.5f);

		float xp = PetEvolutionTest.experience(host);
		// The fish swim fast: the two are put in the middle, the others low down, and the drag is quick.
		for (PetEvolutionWater.Fish fish : room.pets)
			fish.bounds.setPosition(240, 100);
		PetEvolutionWater.Fish a = room.pets.get(0), b = room.pets.get(1);
		a.bounds.setPosition(140, 450);
		b.bounds.setPosition(340, 450);
		// The end point is b's x just set, 340; a 0.1 s drag beats the fish's swimming.
		host.drag(140, 450, b.bounds.x, 450, 0.1f);
		// b is deactivated at once on the drop but only removed from the list after the following
		// second of play.
		assertTrue(b.inActive);
		host.play(1);
		assertFalse(room.pets.contains(b, true));
		assertEquals(1, a.level);
		assertEquals(1, room.evolutionsUnlocked);
		assertEquals(xp + 50, PetEvolutionTest.experience(host), 0);
		host.play(2.5f);
		assertTrue(room.evolution.isAnimationActive("idle"));
		host.tap(240, 400);
		assertFalse(room.evolution.active());

		host.tap(48, 634);
		host.play(1.2f);
		assertEquals(1, room.fishopediaTween.getValue(), 0);
		// The same button closes the fishopedia, tweening it back to 0.
		host.tap(48, 634);
		host.play(1.2f);
		assertEquals(0, room.fishopediaTween.getValue(), 0);

		host.back();
		host.play(2);
		assertEquals("MainRoom kitchen", host.screen().replace(" +menu", ""));
		assertEquals(500, host.game().coins);
		int fish = room.pets.size;

		host.restart(0);
		host.play(8);
		room = host.game().petEvolveWater;
		assertEquals(fish, room.pets.size);
		assertEquals(1, room.evolutionsUnlocked);
		// shownInstructions is saved, so the tutorial is not shown again after the restart.
		assertTrue(room.shownInstructions);
		int levelOne = 0;
		for (PetEvolutionWater.Fish each : room.pets)
			if (each.level == 1) levelOne++;
		assertEquals(1, levelOne);
	}
}
