/*
 * BACK goes to whatever is open first. With the fridge open, one press closes it without a dialog
 * and only a second press raises one. In a game opened from the menu, one press clears game().app
 * and raises no dialog.
 */
package com.briladex.pet7;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BACK closes what is open (here the fridge, or a game) before it asks to leave. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

	@Test
	public void backClosesTheFridgeBeforeAskingToLeave() {
		Host host = new Host().startReturning();
		Kitchen kitchen = host.game().mainRoom.kitchen;
		host.tap(90, 420);
		host.play(2);
		assertTrue(kitchen.fridgeOpen);
		host.back();
		host.play(2);
		assertFalse(kitchen.fridgeActive());
		assertNull(host.dialog());
		// The fridge is closed now, so this press is the one that asks.
		host.back();
		assertNotNull(host.dialog());
	}

	@Test
	public void backLeavesAGameWithoutAskingToLeaveTheApp() {
		Host host = new Host().startReturning();
		host.openFromMenu(true, 41);
		host.play(5);
		assertNotNull(host.game().app);
		host.back();
		host.play(3);
		assertNull(host.game().app);
		assertNull(host.dialog());
	}
}
