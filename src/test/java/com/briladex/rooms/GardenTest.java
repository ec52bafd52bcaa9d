/*
 * Plants a flower in bed 0 with a drag. treat() clears its problem to -1 and raises its age to 1.
 * With 119 minutes away the flower is unchanged, and 2 more minutes bring a new problem, which is
 * treated and counted. The second test sets a flower's age to 3 and clears its problem. After 120
 * minutes away the flower is ready, and a tap harvests it for 100 coins, leaving 600.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.MotionEvent;

import com.briladex.pet7.Host;

@RunWith(RobolectricTestRunner.class)
public class GardenTest {

	static Host open(Host h) {
		h.openFromMenu(false, 5);
		h.play(4);
		assertSame(h.game().garden, h.game().app);
		return h;
	}
	/** Drags the tool for the flower's problem from its spot until its nozzle is over bed 0 and holds it there. */
	static void treat(Host h, int problem, float seconds) throws Exception {
		// Target points for problems 1 to 3; entry 0 is null, so any other problem fails here.
		float[][] finger = {null, {70, 490}, {40, 420}, {50, 520}};
		// The press starts at x 60 + 120·problem, y 60; problem 2 starts at (300, 60) and ends at
		// (40, 420).
		float x0 = 60 + 120 * problem, x = finger[problem][0], y = finger[problem][1];
		h.touch(MotionEvent.ACTION_DOWN, x0, 60);
		h.frame();
		// Thirty MOVE events, each followed by a frame, take the finger a thirtieth of the way at
		// a time, so the room sees a drag rather than a jump.
		for (int i = 1; i <= 30; i++) {
			h.touch(MotionEvent.ACTION_MOVE, x0 + (x - x0) * i / 30, 60 + (y - 60) * i / 30);
			h.frame();
		}
		// The finger stays down at the target for the given seconds before it is lifted.
		h.play(seconds);
		h.touch(MotionEvent.ACTION_UP, x, y);
		h.frame();
		h.play(1);
	}

	@Test
	public void aPlantedFlowerIsTreatedGrowsAndGetsANewProblemAfterTwoHoursAway() throws Exception {
		Host h = open(new Host().startReturning());
		Garden g = h.game().garden;
		h.drag(60, 60, 80, 490, 1);
		h.play(1);
		assertEquals(1, g.flowers.size);
		Garden.Flower f = g.flowers.get(0);
		assertEquals(0, f.slot);
		assertEquals(0, f.age);
		assertTrue(f.problem > 0);
		treat(h, f.problem, 4.5f);
		assertEquals(-1, f.problem);
		assertEquals(1, f.age);
		h.play(3);
		h.tap(455, 660);
		h.play(3);
		assertNull(h.game().app);
		h.restart(119);
		h.play(8);
		f = h.game().garden.flowers.get(0);
		assertEquals(1, f.age);
		assertEquals(-1, f.problem);
		// 119 minutes changed nothing and 121 in total give a problem, so it comes between the
		// two.
		h.restart(2);
		h.play(8);
		f = h.game().garden.flowers.get(0);
		assertTrue(f.problem > 0);
		open(h);
		treat(h, f.problem, 4.5f);
		assertEquals(-1, f.problem);
		assertEquals(1, f.problemsTreated);
	}

	@Test
	public void aFullGrownFlowerIsReadyAfterTwoHoursAndItsHarvestPays100Coins() throws Exception {
		Host h = open(new Host().startReturning());
		h.drag(60, 60, 80, 490, 1);
		h.play(1);
		Garden.Flower f = h.game().garden.flowers.get(0);
		f.age = 3;
		f.problem = -1;
		h.back();
		h.play(3);
		assertNull(h.game().app);
		h.restart(120);
		h.play(8);
		f = h.game().garden.flowers.get(0);
		assertTrue(f.readyForHarvest);
		open(h);
		h.tap(80, 520);
		h.play(1);
		assertEquals(0, h.game().garden.flowers.size);
		assertEquals(600, h.game().coins);
	}
}
