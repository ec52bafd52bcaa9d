/*
 * Tests Arrow by predicting a winning shot. aim reads the game's current power and target phases
 * and simulates candidate shots with the game's flight rules. The test fires the first hit it
 * finds, checks the payout, then spends three low shots to end the round.
 */
package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Arrow (landscape): aim with a held finger, let go to shoot; a target hit pays, three misses end the round. */
@RunWith(RobolectricTestRunner.class)
public class ArrowTest {

	/** Frames to hold and bow angle that, by the game's own flight rules, put the arrow head in the moving target; null if none. */
	static int[] aim(Arrow arrow) {
		// Both phases are read by reflection just before holding starts, which the prediction
		// assumes.
		float powerDeg = (Float) MiniGames.get(arrow, "powerDeg"), targetDeg = (Float) MiniGames.get(arrow, "targetDeg"), dt = 1 / 60f;
		// n is frames held. Power follows a sine advancing 150 degrees per second and maps to
		// 0..1; for example powerDeg 0 and n = 36 give 90 degrees, so power 1.
		for (int n = 6; n < 120; n++) {
			float power = MathUtils.sinDeg(powerDeg + 150 * n * dt) * 0.5f + 0.5f;
			for (int angle = 0; angle <= 50; angle += 2) {
				// The launch speed ranges from 300 at power 0 to 600 at power 1, starting from
				// (180, 170).
				float x = 180, y = 170, vx = MathUtils.cosDeg(angle) * 600 * (power / 2 + 0.5f), vy = MathUtils.sinDeg(angle) * 600 * (power / 2 + 0.5f);
				float heading = angle;
				for (int k = 1; k < 300; k++) {
					float px = x, py = y;
					x += vx * dt;
					y += vy * dt;
					vy -= 300 * dt;
					// After the first step the heading follows the velocity, and the arrow head
					// sits 38 ahead along it.
					if (k > 1) heading = MathUtils.atan2(y - py, x - px) * MathUtils.radiansToDegrees;
					float hx = x + MathUtils.cosDeg(heading) * 38, hy = y + MathUtils.sinDeg(heading) * 38;
					// The target bobs 130 around 183.5, its phase advancing 40 degrees per second
					// over the hold and flight frames.
					float ty = 183.5f + 130 * MathUtils.sinDeg(targetDeg + 40 * (n + k) * dt);
					if (hx > 718 && hy > ty + 20 && hy < ty + 79) return new int[] {n, angle};
					// A shot that reached the target line without hitting, or fell below 34, is
					// abandoned.
					if (hx > 718 || hy < 34) break;
				}
			}
		}
		return null;
	}

	static void shoot(Host host, int frames, float angle) {
		// The finger is held 200 away from (180, 170) along the angle, for frames/60 seconds.
		host.hold(180 + 200 * MathUtils.cosDeg(angle), 170 + 200 * MathUtils.sinDeg(angle), frames / 60f);
	}

	@Test
	public void aimedShotsPayAndThreeMissesEndTheRound() {
		Host host = MiniGames.open(8, Arrow.class);
		Arrow arrow = (Arrow) host.game().app;
		assertTrue(arrow.landscape);
		MiniGames.play(host);
		host.play(0.6f);
		int coins = host.game().coins;
		int[] shot = aim(arrow);
		shoot(host, shot[0], shot[1]);
		host.play(2.5f);
		MiniGames.assertEarned(host, coins);
		assertEquals(3, MiniGames.get(arrow, "lives"));

		for (int i = 0; i < 3; i++) {
			// A minimal hold aimed 30 degrees downward lands short, costing a life.
			shoot(host, 6, -30);
			host.play(1);
		}
		assertTrue((Boolean) MiniGames.get(arrow, "gameOver"));
		host.play(3);
		assertEquals(3, MiniGames.get(arrow, "lives"));
		MiniGames.exit(host, 760, 370);
	}

	@Test
	public void theInstructionsCloseLeavesAndTurnsBackToPortrait() {
		Host host = MiniGames.open(8, Arrow.class);
		MiniGames.exit(host, 332, 65);
		assertTrue(host.main().portrait);
	}
}
