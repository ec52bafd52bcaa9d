package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Umbrella: holding closes the umbrella and the pipes rush up; a pair passed pays 10, a pipe touched ends the round. */
@RunWith(RobolectricTestRunner.class)
public class UmbrellaTest {

	static float f(Object pipe, String name) {
		return (Float) MiniGames.get(pipe, name);
	}

	/** Whether the pair, rushing up from now, keeps its gap open around the pet until it has passed. */
	static boolean openWhilePassing(Object pipe, float sway) {
		float y = f(pipe, "posY"), deg = f(pipe, "pipeDeg");
		for (float t = 0; y < 770; t += 1 / 60f, y += 10)
			if (y + 40 > 590 && 102 * MathUtils.cosDeg(deg + f(pipe, "openSpeed") * t) > 70 - Math.abs(sway)) return false;
		return true;
	}

	/** Plays as a player would: holds to bring the next pair near, waits until its gap stays open, then holds through it. */
	static void passPair(Host host, Umbrella u) {
		for (int i = 0; i < 400; i++) {
			Object next = null;
			for (Object p : u.pipes)
				if ((Boolean) MiniGames.get(p, "valuable") && (next == null || f(p, "posY") > f(next, "posY"))) next = p;
			float y = f(next, "posY");
			if (y < 400) host.hold(240, 400, (400 - y) / 600);
			else if (openWhilePassing(next, 30 * MathUtils.cosDeg(u.swayDeg))) {
				host.hold(240, 400, (770 - y) / 600);
				return;
			} else host.frame();
		}
	}

	@Test
	public void passingAPairPaysAndTouchingAPipeEndsTheRound() {
		Host host = MiniGames.open(4, Umbrella.class);
		Umbrella u = (Umbrella) host.game().app;
		MiniGames.play(host);
		host.play(0.6f);
		int coins = host.game().coins;
		passPair(host, u);
		passPair(host, u);
		assertFalse(u.gameOver);
		assertEquals(coins + 20, host.game().coins);
		MiniGames.assertEarned(host, coins);

		for (int i = 0; i < 60 && !u.gameOver; i++)
			host.hold(240, 400, 0.5f);
		assertTrue(u.gameOver);
		host.play(2.5f);
		assertFalse(u.gameOver);
		assertEquals(2, u.pipes.size);
		MiniGames.exit(host, 443, 765);
	}
}
