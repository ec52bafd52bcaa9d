/*
 * Drives the closet, reached by two taps in the main room. The first test raises the level to 2
 * and steps through shirts until one is locked, affordable, not lowLevel and colorable. It buys
 * that shirt, colours it with a drag on the picker, and checks shirt, colour and ownership after a
 * restart. The second switches to hats and toggles an owned hat's visibility twice. It then
 * browses two hats ahead and switches category, expecting the worn hat back and coins unchanged.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.graphics.Color;
import com.briladex.pet7.Host;

@RunWith(RobolectricTestRunner.class)
public class ClosetTest {

	static Host open(Host h) {
		h.tap(416, 84);
		h.play(1.2f);
		h.tap(397, 260);
		h.play(4);
		assertSame(h.game().closet, h.game().app);
		return h;
	}

	@Test
	public void aShirtIsBoughtWornColouredAndKeptAfterRestart() {
		Host h = new Host().startReturning();
		h.game().stats.level = 2;
		open(h);
		Closet c = h.game().closet;
		assertEquals(Closet.SHIRT, c.currentCategory);
		// Each tap at (395, 50) shows the next shirt. The loop stops at the first that is locked,
		// not lowLevel, within the coins and colorable, and gives up after forty taps; only the
		// locked state is asserted after it.
		for (int i = 0; i < 40 && (c.unlocked || c.lowLevel || c.price > h.game().coins || !c.colorable); i++)
			h.tap(395, 50);
		assertFalse(c.unlocked);
		int shirt = c.currentSpineIndex, price = c.price;
		// The shirt being shown is already on the pet before it is bought.
		assertEquals(shirt, h.game().moy.shirt);
		h.tap(240, 50);
		assertEquals(500 - price, h.game().coins);
		assertTrue(c.unlocked);
		assertTrue(c.storage.isUnlocked(Closet.SHIRT, shirt));

		// Copies the colour so the comparison after the drag is against the old value, not the
		// same object that the picker changes.
		Color before = new Color(h.game().moy.shirtColor);
		h.tap(240, 155);
		h.play(1.5f);
		assertTrue(c.colorPickerActive);
		h.drag(100, 120, 380, 60, 1);
		assertNotEquals(before, h.game().moy.shirtColor);
		Color picked = new Color(h.game().moy.shirtColor);
		h.back();
		h.play(1.5f);
		assertFalse(c.colorPickerActive);
		h.tap(432, 660);
		h.play(3);
		assertNull(h.game().app);

		h.restart(0);
		h.play(8);
		assertEquals(shirt, h.game().moy.shirt);
		assertEquals(picked, h.game().moy.shirtColor);
		assertEquals(500 - price, h.game().coins);
		open(h);
		assertTrue(h.game().closet.storage.isUnlocked(Closet.SHIRT, shirt));
	}

	@Test
	public void anOwnedHatIsHiddenAndShownAndAnUnboughtPreviewIsTakenOff() {
		Host h = open(new Host().startReturning());
		Closet c = h.game().closet;
		h.tap(415, 490);
		assertEquals(Closet.HAT, c.currentCategory);
		int hat = h.game().moy.hat;
		boolean visible = h.game().moy.hatVisible;
		if (c.unlocked) {
			h.tap(240, 50);
			assertEquals(!visible, h.game().moy.hatVisible);
			h.tap(240, 50);
			assertEquals(visible, h.game().moy.hatVisible);
		}
		h.tap(395, 50);
		h.tap(395, 50);
		assertNotEquals(hat, h.game().moy.hat);
		// Switching category takes off the unbought preview and puts back the hat worn before
		// browsing.
		h.tap(65, 490);
		assertEquals(hat, h.game().moy.hat);
		h.back();
		h.play(3);
		assertNull(h.game().app);
		assertEquals(500, h.game().coins);
	}
}
