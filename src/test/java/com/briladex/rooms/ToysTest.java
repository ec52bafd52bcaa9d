/*
 * Tests the landscape toy workshop. enter finds roomOrder entry 13, waits for loading and checks
 * the activity asked for sensor landscape; buy steps the machine with its arrow until matToCraft
 * matches, then presses buy. The first test buys materials, crafts toy 0 from the blueprint menu,
 * then toy 1, which also uses up toy 0, checks it animates and moves, leaves (portrait again) and
 * restarts to check toys, locks and materials. The second shows nothing is bought without coins
 * and nothing crafted without materials.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.briladex.pet7.Host;
import com.briladex.pet7.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The toy workshop (landscape): materials bought with coins, toys crafted from the blueprint, saving. */
@RunWith(RobolectricTestRunner.class)
public class ToysTest {

	static Toys enter(Host host) {
		int slot = 0;
		while (Menu.roomOrder[slot] != 13) slot++;
		host.openFromMenu(false, slot);
		host.play(4);
		assertSame(host.game().toys, host.game().app);
		assertFalse(host.game().toys.loadingAssets);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.activity.getRequestedOrientation());
		return host.game().toys;
	}

	/** Steps the machine to the material with the arrows and buys it. */
	static void buy(Host host, Toys room, int material) {
		// At most six arrow taps; if the material is not reached by then, whatever is selected is
		// bought.
		for (int i = 0; i < 6 && room.matToCraft != material; i++)
			host.tap(725, 138);
		host.tap(690, 74);
	}

	@Test
	public void materialsAreBoughtAndToysCraftedFromTheBlueprintAndSaved() {
		Host host = new Host().startReturning();
		host.game().coins = 3000;
		Toys room = enter(host);
		buy(host, room, 0);
		buy(host, room, 0);
		// Two of material 0 take 500 (250 each); material 3 then takes 750, from 2500 to 1750.
		assertEquals(2500, host.game().coins);
		assertEquals(2, room.getMaterialQuantity(0));
		buy(host, room, 3);
		assertEquals(1750, host.game().coins);
		assertTrue(room.gotMatsForItem(0));
		host.play(3);

		host.tap(56, 32);
		host.play(1.5f);
		assertEquals(1, room.menuTween.getValue(), 0);
		// Crafting toy 0 uses up its materials and unlocks toys 1 and 8.
		host.tap(191, 398);
		assertEquals(1, room.toys.size);
		assertEquals(0, room.toys.get(0).type);
		assertFalse(room.toyLocked[1]);
		assertFalse(room.toyLocked[8]);
		host.play(1);
		assertEquals(0, room.materials.size);

		// Toy 1 takes the spinner (toy 0) besides its materials.
		buy(host, room, 0);
		buy(host, room, 1);
		buy(host, room, 4);
		buy(host, room, 4);
		// The four purchases take 1250, from 1750 to 500.
		assertEquals(500, host.game().coins);
		host.play(3);
		host.tap(191, 238);
		host.play(1);
		// Still one toy, because toy 0 went into toy 1.
		assertEquals(1, room.toys.size);
		Toys.Toy toy = room.toys.get(0);
		assertEquals(1, toy.type);
		assertTrue(toy.spine.isAnimationActive("action"));
		// While its action animation plays, the toy moves along x.
		float x = toy.pos.x;
		host.play(1);
		assertTrue(toy.pos.x != x);

		host.back();
		host.play(2);
		assertEquals("MainRoom kitchen", host.screen().replace(" +menu", ""));
		// Leaving restores the portrait orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
		assertEquals(500, host.game().coins);

		host.restart(0);
		host.play(8);
		room = host.game().toys;
		assertEquals(1, room.toys.size);
		assertEquals(1, room.toys.get(0).type);
		assertFalse(room.toyLocked[1]);
		// Toy 3 stays locked after the restart.
		assertTrue(room.toyLocked[3]);
		assertEquals(0, room.materials.size);
	}

	@Test
	public void nothingIsBoughtWithoutTheCoinsAndNothingCraftedWithoutTheMaterials() {
		Host host = new Host().startReturning();
		host.game().coins = 200;
		Toys room = enter(host);
		// With 200 coins the buy button changes neither coins nor materials.
		host.tap(690, 74);
		assertEquals(200, host.game().coins);
		assertEquals(0, room.materials.size);

		host.tap(56, 32);
		host.play(1.5f);
		host.tap(191, 398);
		host.play(1);
		assertEquals(0, room.toys.size);
		// This tap leaves the workshop.
		host.tap(770, 450);
		host.play(2);
		assertEquals("MainRoom kitchen", host.screen().replace(" +menu", ""));
	}
}
