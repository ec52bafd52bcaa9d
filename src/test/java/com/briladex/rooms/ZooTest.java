/*
 * Exercises the zoo. enter finds roomOrder entry 16 and waits for loading; animals totals animals
 * over all habitats. The first test draws an animal by holding, forces and collects a coin for 5,
 * spins the lottery for 400 from 1000 coins and gets a second animal with the cost raised to 500,
 * swipes to another habitat, leaves, and restarts to check habitats, animals and cost. The second
 * shows a spin fails without its price, the exit button first closes the machine, and coins stop
 * at two per animal.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;
import com.briladex.pet7.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The zoo: habitats swiped, animals herded, their coins collected, the lottery machine, saving. */
@RunWith(RobolectricTestRunner.class)
public class ZooTest {

	static Zoo enter(Host host) {
		int slot = 0;
		while (Menu.roomOrder[slot] != 16) slot++;
		host.openFromMenu(false, slot);
		host.play(4);
		assertSame(host.game().zoo, host.game().app);
		assertFalse(host.game().zoo.loadingAssets);
		return host.game().zoo;
	}

	static int animals(Zoo room) {
		int n = 0;
		for (Zoo.Habitat hab : room.habitats)
			n += hab.animals.size;
		return n;
	}

	@Test
	public void animalsAreHerdedTheirCoinsCollectedAndTheLotteryGivesANewAnimalAllSaved() {
		Host host = new Host().startReturning();
		Zoo room = enter(host);
		assertEquals(1, room.habitats.size);
		Zoo.Habitat hab = room.habitats.get(0);
		Zoo.Animal animal = hab.animals.get(0);
		animal.pos.set(100, 100);
		// Held a second, the finger draws the animal at least 15 nearer (from about 403 away).
		host.hold(300, 450, 1);
		assertTrue(animal.pos.dst(300, 450) < 390);

		// A near-zero timer makes the animal leave a coin within the next 1.5 s.
		animal.spawnCoinT = 0.1f;
		host.play(1.5f);
		assertEquals(1, hab.coins.size);
		Zoo.Coin coin = hab.coins.get(0);
		// Tapping the coin adds 5 (500 to 505); it is gone after a second.
		host.tap(coin.bounds.x, coin.bounds.y);
		assertEquals(505, host.game().coins);
		host.play(1);
		assertEquals(0, hab.coins.size);

		host.game().coins = 1000;
		host.tap(40, 593);
		host.play(1.5f);
		assertTrue(room.lotteryActive);
		host.tap(400, 400);
		// The spin takes 400, from 1000 to 600, and raises the next price to 500.
		assertEquals(600, host.game().coins);
		assertEquals(500, room.wheelCost);
		// Ten seconds let the wheel stop and deliver the new animal, two in all.
		host.play(10);
		assertEquals(2, animals(room));
		host.tap(432, 660);
		host.play(1.5f);
		assertFalse(room.lotteryActive);

		// If the new animal joined the first habitat, another is added so there is a habitat to
		// swipe to.
		if (room.habitats.size == 1) room.addAnimal(2, 0, false);
		Zoo.Habitat shown = room.currentHabitat;
		// From the first habitat (menuPos 0) the swipe goes left, otherwise right; each habitat
		// rests at -530 times its order.
		if (room.menuPos == 0) host.drag(400, 400, 100, 400, 0.3f);
		else host.drag(100, 400, 400, 400, 0.3f);
		host.play(2);
		assertNotSame(shown, room.currentHabitat);
		assertEquals(-530 * room.currentHabitat.order, room.menuPos, 0);

		int habitats = room.habitats.size, count = animals(room);
		host.tap(432, 660);
		host.play(2);
		assertEquals("MainRoom kitchen", host.screen().replace(" +menu", ""));
		assertEquals(600, host.game().coins);
		host.restart(0);
		host.play(8);
		room = host.game().zoo;
		assertEquals(habitats, room.habitats.size);
		assertEquals(count, animals(room));
		assertEquals(500, room.wheelCost);
	}

	@Test
	public void aSpinNeedsItsPriceAndEachAnimalLeavesAtMostTwoCoins() {
		Host host = new Host().startReturning();
		host.game().coins = 300;
		Zoo room = enter(host);
		host.tap(40, 593);
		host.play(1.5f);
		host.tap(400, 400);
		assertFalse(room.stoppedWheel);
		// 300 is below the 400 price, so the wheel does not turn and coins and price are
		// unchanged.
		assertEquals(300, host.game().coins);
		assertEquals(400, room.wheelCost);
		// With the machine open the exit button closes it.
		host.tap(432, 660);
		host.play(1.5f);
		assertSame(room, host.game().app);
		assertFalse(room.lotteryActive);

		Zoo.Habitat hab = room.habitats.get(0);
		// Three coins are forced, yet only two stay: the limit per animal.
		for (int i = 0; i < 3; i++) {
			hab.animals.get(0).spawnCoinT = 0.1f;
			host.play(0.5f);
		}
		assertEquals(2, hab.coins.size);
		host.back();
		host.play(2);
		assertEquals("MainRoom kitchen", host.screen().replace(" +menu", ""));
	}
}
