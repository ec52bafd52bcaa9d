/*
 * Buys in the garage. An engine upgrade costs 200 of 500, and a wheels purchase with the 300 left
 * does not go through. With coins set to 20000, the second car costs 5000 and the second terrain
 * 3000, and each is equipped. A restart checks car, terrain, engine level, unlocks and coins. The
 * second test checks that the play tap opens the hill-climb game.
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

import com.briladex.pet7.Host;

@RunWith(RobolectricTestRunner.class)
public class GarageTest {

	static Host open(Host h) {
		h.openFromMenu(false, 11);
		h.play(4);
		assertSame(h.game().garage, h.game().app);
		return h;
	}

	@Test
	public void anUpgradeACarAndATerrainAreBoughtEquippedAndKept() {
		Host h = open(new Host().startReturning());
		Garage gr = h.game().garage;
		h.tap(610, 256);
		h.play(1);
		h.tap(396, 86);
		assertEquals(1, gr.levelEngine);
		assertEquals(300, h.game().coins);
		h.play(1);
		// BACK after a purchase closes only the purchase panel; the garage stays the open app.
		h.back();
		h.play(1);
		assertSame(gr, h.game().app);

		h.tap(555, 134);
		h.play(1);
		h.tap(541, 348);
		h.play(1);
		assertEquals(0, gr.levelWheels);
		// Wheels stay at 0 and coins at 300, so this purchase was refused.
		assertEquals(300, h.game().coins);

		h.game().coins = 20000;
		h.tap(555, 50);
		h.tap(400, 50);
		h.play(1);
		h.tap(396, 86);
		h.play(1);
		assertTrue(gr.carUnlocked[1]);
		assertEquals(15000, h.game().coins);
		h.tap(400, 50);
		// A second tap on the unlocked car equips it.
		assertEquals(1, gr.car);

		h.tap(39, 210);
		h.play(1);
		h.tap(396, 86);
		h.play(1);
		assertTrue(gr.terrainUnlocked[1]);
		assertEquals(12000, h.game().coins);
		h.tap(39, 210);
		assertEquals(1, gr.terrain);

		h.tap(752, 383);
		h.play(3);
		assertNull(h.game().app);
		h.restart(0);
		h.play(8);
		gr = h.game().garage;
		assertEquals(1, gr.car);
		assertEquals(1, gr.terrain);
		assertEquals(1, gr.levelEngine);
		assertTrue(gr.carUnlocked[1]);
		assertFalse(gr.carUnlocked[2]);
		assertEquals(12000, h.game().coins);
	}

	@Test
	public void playStartsTheHillClimbGame() {
		Host h = open(new Host().startReturning());
		h.tap(747, 50);
		h.play(4);
		assertSame(h.game().appLoader.hillClimb, h.game().app);
	}
}
