package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.pet7.Host;

/** Shared steps of the games3 tests: open a game from the menu, start a round, leave it. */
public class Games3 {

	/** A returning player opens the game at the slot; its assets load and the instructions show. */
	public static Host open(int slot, Class<? extends AppHandler> type) {
		Host host = new Host().startReturning();
		host.openFromMenu(true, slot);
		host.play(3);
		Game g = host.game();
		assertTrue(type.isInstance(g.app));
		assertTrue(!g.app.loadingAssets);
		return host;
	}

	/** Taps the instructions panel's play button. */
	public static void play(Host host) {
		if (host.game().app.landscape) host.tap(478, 65);
		else host.tap(312, 245);
		host.play(0.6f);
	}

	public static float bar(Host host) {
		try {
			java.lang.reflect.Field f = Game.class.getDeclaredField("miniGameProgress");
			f.setAccessible(true);
			return f.getFloat(host.game());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Coins earned reached the counter and the mini-game bar; BACK returns to the main room keeping them. */
	public static void earnedAndBack(Host host, int coinsBefore, float barBefore) {
		Game g = host.game();
		int earned = g.coins - coinsBefore;
		assertTrue("no coins earned", earned > 0);
		assertEquals(barBefore + earned / 300f, bar(host), 1e-4f);
		host.back();
		host.play(3);
		assertTrue(host.screen(), host.screen().startsWith("MainRoom"));
		assertEquals(coinsBefore + earned, g.coins);
	}

	/** Tilts the device: the accelerometer's x as the game reads it (Robolectric has no sensor to send it). */
	public static void tilt(float accelerometerX) {
		try {
			java.lang.reflect.Field f = com.badlogic.gdx.backends.android.DefaultAndroidInput.class.getDeclaredField("accelerometerValues");
			f.setAccessible(true);
			((float[]) f.get(com.badlogic.gdx.Gdx.input))[0] = accelerometerX;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
