/*
 * Exercises the aquarium room opened from menu slot 6. The first test buys sand for 200 and a fish
 * for 250 out of 500. It then taps the fish to make it flee, drags food in and leaves. A restart
 * shows sand, fish and 50 coins kept. The second test restarts twice with ten minutes away each
 * time, expects dirt only after the second, and wipes one spot with a drag.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Game;
import com.briladex.pet7.Host;

@RunWith(RobolectricTestRunner.class)
public class AquariumTest {

	static Host open() {
		Host h = new Host().startReturning();
		h.openFromMenu(false, 6);
		h.play(4);
		assertSame(h.game().aquarium, h.game().app);
		return h;
	}

	/**
	 * The field is read by reflection with access forced; a positive value after the tap shows the
	 * fish started fleeing.
	 */
	static float fleeT(Object fish) throws Exception {
		Field f = fish.getClass().getDeclaredField("fleeT");
		f.setAccessible(true);
		return f.getFloat(fish);
	}

	@Test
	public void shopKnockFeedAndExitKeepWhatWasBought() throws Exception {
		Host h = open();
		Aquarium aq = h.game().aquarium;
		h.tap(30, 449);
		h.play(1);
		h.tap(177, 122);
		h.play(0.5f);
		h.tap(555, 50);
		h.play(0.5f);
		h.tap(400, 50);
		assertEquals(1, aq.sand);
		assertEquals(500 - 200, h.game().coins);
		h.tap(400, 180);
		h.play(0.5f);
		h.tap(400, 50);
		assertEquals(1, aq.fish.size);
		assertEquals(300 - 250, h.game().coins);
		h.tap(770, 449);
		h.play(1);

		Aquarium.Fish fish = aq.fish.get(0);
		// The tap goes to the fish's current position, so it hits wherever the fish has swum.
		h.tap(fish.pos.x, fish.pos.y);
		assertTrue(fleeT(fish) > 0);
		h.play(4);

		h.drag(754, 65, 290, 600, 6);
		assertTrue(aq.food.size > 0);

		h.tap(770, 449);
		h.play(3);
		assertNull(h.game().app);
		h.restart(0);
		h.play(8);
		aq = h.game().aquarium;
		assertEquals(1, aq.sand);
		assertEquals(1, aq.fish.size);
		assertEquals(50, h.game().coins);
	}

	@Test
	public void dirtComesAfterEighteenMinutesAwayAndTheRagWipesIt() {
		Host h = new Host().startReturning();
		// The first ten minutes leave no dirt and twenty in total give five spots, so the
		// threshold lies between the two.
		h.restart(10);
		h.play(8);
		assertEquals(0, h.game().aquarium.dirt.size);
		h.restart(10);
		h.play(8);
		assertEquals(5, h.game().aquarium.dirt.size);
		h.openFromMenu(false, 6);
		h.play(4);
		h.drag(78, 40, 175, 120, 3);
		h.play(0.5f);
		Aquarium aq = h.game().aquarium;
		assertEquals(4, aq.dirt.size);
		h.back();
		h.play(3);
		assertNull(h.game().app);
		h.restart(0);
		h.play(8);
		// The wiped spot stays wiped across a restart with no time away.
		assertEquals(4, h.game().aquarium.dirt.size);
	}
}
