package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.pet7.Host;

import java.lang.reflect.Field;

/** What the mini-game tests share: open a game from the menu's games window, start a round, read private state, leave. */
public class MiniGames {

	/** A returning player opens the game at the menu slot; its assets load with a rising progress, then the instructions show. */
	public static Host open(int slot, Class<? extends AppHandler> type) {
		Host host = new Host().startReturning();
		open(host, slot, type);
		return host;
	}

	/** Opens the game at the slot of the games window; its assets load with a rising progress, then the instructions show. */
	public static <T extends AppHandler> T open(Host host, int slot, Class<T> type) {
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
		AppHandler app = host.game().app;
		assertSame(type, app.getClass());
		assertTrue("progress shown while loading", partly);
		assertFalse(app.loadingAssets);
		assertTrue(host.game().appLoader.playingGame);
		host.play(0.6f);
		return type.cast(app);
	}

	/** Taps the icon again in the games window that a return left open at its scroll. */
	static void reopen(Host host, int slot) {
		float menuPos = (Float) get(host.game().menu, "menuPos");
		host.tap(60 + 120 * (slot % 4), 520 - 95 * (slot / 4) + menuPos);
		host.play(4);
	}

	/** Taps the instructions panel's play circle (portrait 312,245; landscape 478,65). */
	public static void play(Host host) {
		if (host.game().app.landscape) host.tap(478, 65);
		else host.tap(312, 245);
	}

	/** The mini-game reward bar, 0..1. */
	public static float progress(Host host) {
		return (Float) get(host.game(), "miniGameProgress");
	}

	/** The coins counter grew from where it was and the mini-game reward bar from 0 by the coins earned. */
	static void assertEarned(Host host, int coinsBefore) {
		assertEarned(host, coinsBefore, 0);
	}

	/** The coins counter grew from where it was and the mini-game reward bar from barBefore by the coins earned. */
	public static void assertEarned(Host host, int coinsBefore, float barBefore) {
		Game g = host.game();
		assertTrue("coins " + g.coins, g.coins > coinsBefore);
		assertEquals(barBefore + (g.coins - coinsBefore) / 300f, progress(host), 1e-4f);
	}

	/** Taps the exit circle (or presses BACK when x < 0): back in the main room with the coins kept. */
	public static void exit(Host host, float x, float y) {
		int coins = host.game().coins;
		if (x < 0) host.back();
		else host.tap(x, y);
		assertBackInMainRoom(host, coins);
	}

	/** After the exit button or BACK: the main room again, in portrait, with the coins given. */
	static void assertBackInMainRoom(Host host, int coins) {
		host.play(3);
		assertNull(host.game().app);
		assertTrue(host.screen(), host.screen().startsWith("MainRoom"));
		assertTrue(host.main().portrait);
		assertFalse(host.game().appLoader.playingGame);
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
