/*
 * Tests the main room. Taps on the top bar and quick horizontal drags move between the three
 * rooms, and each is followed by 1.5 s so the slide ends before screen() reads the room. The menu
 * wheel is then opened to reach the shop and a window. The second test pokes the pet and then
 * steps up to 40 seconds of frames, one at a time, until one of special0 to special5 plays.
 */
package com.briladex.pet7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main room: switching rooms by button and by fling, poking the pet and its idle specials. */
@RunWith(RobolectricTestRunner.class)
public class MainRoomTest {

	@Test
	public void roomButtonsAndFlingsSlideToTheRoomAndTheMenuStillOpens() {
		Host host = new Host().startReturning();
		MainRoom room = host.game().mainRoom;
		host.tap(183, 83);
		host.play(0.3f);
		// The slide is still running after 0.3 s and has ended after 1.2 s more.
		assertTrue(room.changingRoom);
		host.play(1.2f);
		assertFalse(room.changingRoom);
		assertEquals("MainRoom bathroom", host.screen());
		host.tap(303, 83);
		host.play(1.5f);
		assertEquals("MainRoom bedroom", host.screen());
		host.tap(63, 83);
		host.play(1.5f);
		assertEquals("MainRoom kitchen", host.screen());
		// A fling to the right from the first room goes nowhere; leftward flings walk up the rooms.
		host.drag(100, 500, 400, 500, 0.1f);
		host.play(1.5f);
		assertEquals("MainRoom kitchen", host.screen());
		// Each leftward fling moves one room, so two of them go from the kitchen to the bedroom.
		host.drag(400, 500, 100, 500, 0.1f);
		host.play(1.5f);
		host.drag(400, 500, 100, 500, 0.1f);
		host.play(1.5f);
		assertEquals("MainRoom bedroom", host.screen());
		host.drag(100, 500, 400, 500, 0.1f);
		host.play(1.5f);
		assertEquals("MainRoom bathroom", host.screen());

		// 416,84 opens the wheel and 439,180 its shop icon, as in MainShopTest.open.
		host.tap(416, 84);
		host.play(1.5f);
		assertEquals("MainRoom bathroom +menu", host.screen());
		host.tap(439, 180);
		host.play(2);
		assertTrue(host.game().mainRoomShop.active);
		host.tap(440, 667);
		host.play(2);
		assertFalse(host.game().mainRoomShop.active);
		host.tap(416, 84);
		host.play(1.5f);
		host.tap(439, 500);
		host.play(2);
		assertTrue(host.game().menuWindowOpen());
	}

	@Test
	public void aPokedPetReactsAndAnIdlePetPlaysItsSpecials() {
		Host host = new Host().startReturning();
		Moy moy = host.game().moy;
		host.tap(240, 300);
		assertTrue(moy.animationType(Moy.pokeAnimations));
		host.play(3);
		assertTrue(moy.isAnimationActive("idle0"));
		boolean special = false;
		// The check runs after every frame, so a special that plays only briefly is still seen;
		// the limit is 2400 frames.
		for (int i = 0; i < 40 * 60 && !special; i++) {
			host.frame();
			for (int n = 0; n <= 5; n++) special |= moy.isAnimationActive("special" + n);
		}
		assertTrue(special);
	}
}
