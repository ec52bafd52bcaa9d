/*
 * Tests the menu wheel. Button 416,84 toggles the wheel, and icons 397,420 and 439,340 open a
 * window whose appOrder shows rooms or games; 240,611 closes it. iconY reads the window's private
 * scroll offset to prove that a drag scrolled it. The second test lets openFromMenu scroll to slot
 * 40 and checks that the game is queued and then started.
 */
package com.briladex.pet7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu wheel, its games and rooms windows, and an icon that starts a game. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void theWheelAndItsWindowsOpenScrollAndClose() {
		Host host = new Host().startReturning();
		Menu menu = host.game().menu;
		host.tap(416, 84);
		host.play(1.2f);
		assertTrue(menu.open());
		host.tap(397, 420);
		host.play(0.8f);
		assertTrue(menu.appWindowOpen);
		assertSame(Menu.roomOrder, menu.appOrder);
		host.tap(240, 611);
		host.play(0.8f);
		assertFalse(menu.appWindowOpen);
		host.tap(439, 340);
		host.play(0.8f);
		assertTrue(menu.appWindowOpen);
		assertSame(Menu.gameOrder, menu.appOrder);
		float top = host.iconY(0);
		host.drag(240, 300, 240, 500, 1);
		host.play(1.5f);
		// A 200-pixel downward drag over one second must lift row 0 by more than 100.
		assertTrue(host.iconY(0) > top + 100);
		// BACK closes the window first, with no exit dialog.
		host.back();
		host.play(0.8f);
		assertFalse(menu.appWindowOpen);
		assertNull(host.dialog());
		host.tap(416, 84);
		host.play(1.2f);
		assertFalse(menu.open());
	}

	@Test
	public void anIconFarDownTheGamesWindowStartsItsGame() {
		Host host = new Host().startReturning();
		Game g = host.game();
		// Slot 40 is row 10, column 0: openFromMenu drags until that row lies between 250 and 560,
		// then taps x 60.
		host.openFromMenu(true, 40);
		// The tap only sets appToLoad; the game becomes g.app after 3 s of play.
		assertSame(g.appLoader.sliceFruit, g.appToLoad);
		host.play(3);
		assertSame(g.appLoader.sliceFruit, g.app);
	}
}
