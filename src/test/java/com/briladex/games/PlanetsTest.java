package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Planets: a tap sends the next planet into orbit for a coin; all in orbit is the next level, a crash ends the round. */
@RunWith(RobolectricTestRunner.class)
public class PlanetsTest {

	/** No orbiting planet comes near the bottom of the orbit, where a planet launched now joins it 0.25 s later. */
	static boolean clear(Planets p) {
		for (Planets.Planet q : p.planets)
			for (float t = 0; t < 0.35f && q.inOrbit; t += 0.02f)
				if (Math.abs(MathUtils.sinDeg(q.deg + p.orbitSpd * t) + 1) < 0.04f) return false;
		return true;
	}

	@Test
	public void launchesPayALevelAndACrashEndsTheRound() {
		Host host = MiniGames.open(39, Planets.class);
		Planets p = (Planets) host.game().app;
		MiniGames.play(host);
		host.play(1);
		int coins = host.game().coins;
		for (int i = 0; i < 600 && p.level == 0; i++) {
			if (clear(p)) {
				host.tap(240, 400);
				host.play(0.3f);
			} else host.frame();
		}
		assertEquals(1, p.level);
		assertEquals(coins + 5, host.game().coins);
		MiniGames.assertEarned(host, coins);
		assertFalse(p.gameOver);

		host.play(1);
		for (int i = 0; i < 10 && !p.gameOver; i++)
			host.tap(240, 400);
		assertTrue(p.gameOver);
		host.play(2.5f);
		assertFalse(p.gameOver);
		assertEquals(0, p.level);
		MiniGames.exit(host, 443, 632);
	}
}
