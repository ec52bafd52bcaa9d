/*
 * Drives the land evolution room through the Host harness under Robolectric. enter finds the
 * room's menu slot and opens it, merge waits for two landed pets of one level, and drag pulls the
 * first onto the second. The first test dismisses the tutorial, merges two level-0 pets, checks
 * the level-up, the experience gain and the evolution display, opens and scrolls the petopedia,
 * leaves, and restarts to confirm pets, unlocked count and tutorial state come back. The second
 * shows that an already reached level gives no experience and that pets of unequal levels stay
 * apart. experience reads Stats' private field and is reused by the other room tests.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;
import com.briladex.pet7.Menu;
import com.briladex.pet7.Stats;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The land evolution room: pets drop in, two of a level merge into the next, the petopedia, saving. */
@RunWith(RobolectricTestRunner.class)
public class PetEvolutionTest {

	static PetEvolution enter(Host host) {
		// The slot is found by scanning Menu.roomOrder for the entry 3, so the test follows the
		// menu's order; if 3 is absent the scan runs past the array and throws.
		int slot = 0;
		while (Menu.roomOrder[slot] != 3) slot++;
		host.openFromMenu(false, slot);
		// Three seconds let the opening finish before the check that this room is the game's
		// active app.
		host.play(3);
		assertSame(host.game().petEvolve, host.game().app);
		return host.game().petEvolve;
	}

	static float experience(Host host) throws Exception {
		// experience is private, so it is read by reflection; the lookup throws if the field is
		// renamed.
		Field f = Stats.class.getDeclaredField("experience");
		f.setAccessible(true);
		return f.getFloat(host.game().stats);
	}

	/** Waits for two landed pets of the level, puts them apart (others out of the way) and drags the first onto the second. */
	static PetEvolution.Pet merge(Host host, PetEvolution room, int level) {
		PetEvolution.Pet a = null, b = null;
		// Polls up to 40 half-second steps (20 s of game time), resetting a and b each round so
		// only pets landed now count; if two never land, b stays null and the assertion below
		// throws.
		for (int i = 0; i < 40 && b == null; i++) {
			host.play(0.5f);
			a = b = null;
			for (PetEvolution.Pet pet : room.pets)
				if (!pet.falling && pet.level == level) {
					if (a == null) a = pet;
					else if (b == null) b = pet;
				}
		}
		drag(host, room, a, b);
		// The pet dragged onto, b, is deactivated and removed (contains with true compares by
		// identity); a survives and is returned so callers can check its new level.
		assertTrue(b.inActive);
		assertFalse(room.pets.contains(b, true));
		return a;
	}

	static void drag(Host host, PetEvolution room, PetEvolution.Pet a, PetEvolution.Pet b) {
		// All pets are first parked at one low spot so none lies on the drag path, then a and b
		// are set 280 apart on one row and the 0.3 s drag runs from a to b.
		for (PetEvolution.Pet pet : room.pets)
			pet.bounds.setPosition(240, 60);
		a.bounds.setPosition(100, 450);
		b.bounds.setPosition(380, 450);
		host.drag(100, 450, 380, 450, 0.3f);
	}

	@Test
	public void petsMergeIntoTheNextLevelWithTheEvolutionShownAndAllIsSaved() throws Exception {
		Host host = new Host().startReturning();
		PetEvolution room = enter(host);
		// On a first visit the tutorial prompt stands at TUTORIAL_DST; this tap tweens it to 0
		// within a second.
		assertEquals(PetEvolution.TUTORIAL_DST, room.promptTutorial.getValue(), 0);
		host.tap(392, 562);
		host.play(1);
		assertEquals(0, room.promptTutorial.getValue(), 0);

		// Read before the merge so the gain of exactly 50 for a first-time level can be checked.
		float xp = experience(host);
		PetEvolution.Pet pet = merge(host, room, 0);
		host.play(1);
		assertEquals(1, pet.level);
		assertEquals(1, room.evolutionsUnlocked);
		assertEquals(xp + 50, experience(host), 0);
		assertTrue(room.evolution.active());
		// After 2.5 s the evolution display is in its idle animation, and a tap dismisses it.
		host.play(2.5f);
		assertTrue(room.evolution.isAnimationActive("idle"));
		host.tap(240, 400);
		assertFalse(room.evolution.active());

		// This button opens the petopedia (tween to 1); the leftward drag scrolls menuPos below
		// -200, and the tap at 443,185 closes it again.
		host.tap(48, 634);
		host.play(1.2f);
		assertEquals(1, room.petopediaTween.getValue(), 0);
		host.drag(400, 100, 100, 100, 0.5f);
		host.play(1);
		assertTrue(room.menuPos < -200);
		host.tap(443, 185);
		host.play(1.2f);
		assertEquals(0, room.petopediaTween.getValue(), 0);

		host.tap(432, 634);
		host.play(2);
		assertEquals("MainRoom kitchen", host.screen().replace(" +menu", ""));
		// Merging pays experience, not coins, so coins stay at 500.
		assertEquals(500, host.game().coins);
		int pets = room.pets.size;

		// restart(0) reloads the game from what was saved; 8 s let loading finish before the room
		// is fetched anew.
		host.restart(0);
		host.play(8);
		room = host.game().petEvolve;
		assertEquals(pets, room.pets.size);
		assertEquals(1, room.evolutionsUnlocked);
		int levelOne = 0;
		for (PetEvolution.Pet p : room.pets)
			if (p.level == 1) levelOne++;
		// Exactly one level-1 pet: the merged one.
		assertEquals(1, levelOne);
		enter(host);
		// Back in the room after the restart, the tutorial stays dismissed.
		assertEquals(0, room.promptTutorial.getValue(), 0);
		host.back();
		host.play(2);
		assertEquals("MainRoom kitchen", host.screen().replace(" +menu", ""));
	}

	@Test
	public void aLevelReachedBeforeGivesNoExperienceAndPetsOfOtherLevelsDoNotMerge() throws Exception {
		Host host = new Host().startReturning();
		PetEvolution room = enter(host);
		host.tap(392, 562);
		// Marking one evolution as unlocked makes level 1 count as reached, so the merge below
		// gives no experience and shows no evolution.
		room.evolutionsUnlocked = 1;
		float xp = experience(host);
		PetEvolution.Pet pet = merge(host, room, 0);
		host.play(1);
		assertEquals(1, pet.level);
		assertEquals(xp, experience(host), 0);
		assertFalse(room.evolution.active());

		PetEvolution.Pet other = null;
		// Finds any landed level-0 pet (the last one seen wins) within 20 s; the level-1 pet
		// dragged onto it leaves it active and keeps level 1, and the count may only grow as new
		// pets drop in.
		for (int i = 0; i < 40 && other == null; i++) {
			host.play(0.5f);
			for (PetEvolution.Pet p : room.pets)
				if (!p.falling && p.level == 0) other = p;
		}
		int pets = room.pets.size;
		drag(host, room, pet, other);
		host.play(1);
		assertFalse(other.inActive);
		assertEquals(1, pet.level);
		assertTrue(room.pets.size >= pets);
	}
}
