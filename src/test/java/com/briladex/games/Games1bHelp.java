package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.pet7.Host;
import com.briladex.pet7.Menu;

import java.lang.reflect.Field;

/** Shared steps of the mini-game tests: open a game from the games window, read the reward bar, leave. */
final class Games1bHelp {

	/** Opens the game at the slot of the games window and waits for its assets; its instructions are up. */
	static <T extends AppHandler> T open(Host host, int slot, Class<T> type) {
		host.openFromMenu(true, slot);
		host.play(4);
		AppHandler app = host.game().app;
		assertEquals(type, app.getClass());
		assertFalse(app.loadingAssets);
		assertTrue(host.game().appLoader.playingGame);
		return type.cast(app);
	}

	/** Taps the icon again in the games window that a return left open at its scroll. */
	static void reopen(Host host, int slot) throws ReflectiveOperationException {
		float menuPos = field(Menu.class, "menuPos").getFloat(host.game().menu);
		host.tap(60 + 120 * (slot % 4), 520 - 95 * (slot / 4) + menuPos);
		host.play(4);
	}

	/** The mini-game reward bar, 0..1. */
	static float progress(Host host) throws ReflectiveOperationException {
		return field(Game.class, "miniGameProgress").getFloat(host.game());
	}

	/** After the exit button or BACK: the main room again, in portrait, with the coins kept. */
	static void assertBackInMainRoom(Host host, int coins) {
		host.play(3);
		assertTrue(host.screen(), host.screen().startsWith("MainRoom"));
		assertTrue(host.main().portrait);
		assertFalse(host.game().appLoader.playingGame);
		assertEquals(coins, host.game().coins);
	}

	static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
