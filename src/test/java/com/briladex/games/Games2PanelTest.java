package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.pet7.Host;

/** Each of the thirteen games opens from the games window with its assets and instructions, and the panel's close leaves. */
@RunWith(RobolectricTestRunner.class)
public class Games2PanelTest {

	@Test
	public void eachGameLoadsAndItsPanelsCloseLeaves() throws Exception {
		int[] slots = {43, 38, 30, 16, 35, 34, 32, 44, 2, 17, 7, 12, 20};
		Class<?>[] games = {Bouncy.class, Cars.class, Garbage.class, Flappy.class, Bees.class, BirdJump.class, Stick.class,
				Boxes.class, Ninja.class, Surfer.class, Snake.class, VolleyBall.class, Avoid.class};
		Host h = new Host().startReturning();
		Game g = h.game();
		int coins = g.coins;
		for (int i = 0; i < slots.length; i++) {
			// Back from a game the games window is still open: close it and the menu first.
			if (g.menu.appWindowOpen) {
				h.tap(240, 611);
				h.play(1);
				h.tap(416, 84);
				h.play(1.5f);
			}
			h.openFromMenu(true, slots[i]);
			h.play(3);
			AppHandler app = g.app;
			assertEquals(games[i], app.getClass());
			assertFalse(app.loadingAssets);
			assertTrue((Boolean) MiniGames.get(app, "instructions"));
			if (app.landscape) h.tap(332, 65);
			else h.tap(168, 245);
			h.play(2);
			assertNull(games[i].getSimpleName(), g.app);
		}
		assertEquals(coins, g.coins);
	}
}
