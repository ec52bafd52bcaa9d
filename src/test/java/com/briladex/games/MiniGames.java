package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.pet7.Host;

import java.lang.reflect.Field;

/** What the mini-game tests share: open a game from the menu's games window, start a round, read private state, leave. */
class MiniGames {

	/** A returning player opens the game at the menu slot; its assets load with a rising progress, then the instructions show. */
	static Host open(int slot, Class<? extends AppHandler> type) {
		Host host = new Host().startReturning();
		host.openFromMenu(true, slot);
		float progress = 0;
		boolean partly = false;
		for (int i = 0; i < 300 && (host.game().app == null || host.game().app.loadingAssets); i++) {
			host.frame();
			AppHandler app = host.game().app;
			if (app == null) continue;
			assertTrue(app.loadingProgress >= progress);
			progress = app.loadingProgress;
			partly |= app.loadingAssets && progress > 0 && progress < 1;
		}
		assertSame(type, host.game().app.getClass());
		assertTrue("progress shown while loading", partly);
		host.play(0.6f);
		return host;
	}

	/** Taps the instructions panel's play circle (portrait 312,245; landscape 478,65). */
	static void play(Host host) {
		if (host.game().app.landscape) host.tap(478, 65);
		else host.tap(312, 245);
	}

	/** The coins counter and the mini-game reward bar both grew from where they were. */
	static void assertEarned(Host host, int coinsBefore) {
		Game g = host.game();
		assertTrue("coins " + g.coins, g.coins > coinsBefore);
		assertEquals((g.coins - coinsBefore) / 300f, (Float) get(g, "miniGameProgress"), 1e-4f);
	}

	/** Taps the exit circle (or presses BACK when x < 0): back in the main room with the coins kept. */
	static void exit(Host host, float x, float y) {
		int coins = host.game().coins;
		if (x < 0) host.back();
		else host.tap(x, y);
		host.play(2);
		assertNull(host.game().app);
		assertTrue(host.screen(), host.screen().startsWith("MainRoom"));
		assertEquals(coins, host.game().coins);
	}

	static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
