package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AngryBirds from the menu: a slingshot aimed at a target pops it for coins; the shots running out end the round. */
@RunWith(RobolectricTestRunner.class)
public class AngryBirdsTest {

	/** Drags the pet back from the sling by the pull and lets go, then plays until the shot is over. */
	static void shoot(Host host, AngryBirds ab, float pullX, float pullY) {
		host.drag(150, 150, 150 + pullX, 150 + pullY, 0.3f);
		for (int f = 0; f < 600 && ab.pet != null; f++) host.frame();
	}

	/** The full pull whose flight (without obstacles) passes nearest the first target. */
	static float aim(AngryBirds ab) {
		AngryBirds.Piece target = null;
		for (AngryBirds.Piece p : ab.pieces) if (p.type == 2 && target == null) target = p;
		float tx = target.body.getPosition().x * 30, ty = target.body.getPosition().y * 30, best = 0, bestD = 1e9f;
		for (float deg = 0; deg < 42; deg += 0.5f) {
			float sx = 150 - 100 * MathUtils.cosDeg(deg), sy = 150 - 100 * MathUtils.sinDeg(deg);
			float vx = 15 * MathUtils.cosDeg(deg) * 30, vy = 15 * MathUtils.sinDeg(deg) * 30;
			for (float t = 0; t < 3; t += 1 / 60f) {
				float d = (float) Math.hypot(sx + vx * t - tx, sy + vy * t - 150 * t * t - ty);
				if (d < bestD - 1) { bestD = d; best = deg; }
			}
		}
		return best;
	}

	@Test
	public void aShotAtATargetPopsItForCoinsAndUsingUpTheShotsEndsTheRound() {
		Host host = new Host().startReturning();
		host.openFromMenu(true, 22);
		host.play(3);
		AngryBirds ab = (AngryBirds) host.game().app;
		host.tap(478, 65);
		host.play(1);
		for (int i = 0; i < 3 && ab.score == 0; i++) {
			float deg = aim(ab);
			shoot(host, ab, -100 * MathUtils.cosDeg(deg), -100 * MathUtils.sinDeg(deg));
		}
		assertTrue(ab.score > 0);
		int coins = host.game().coins;
		assertEquals(500 + 3 * ab.score, coins);
		assertEquals(coins, StackTest.counter(host));
		// Short pulls land by the sling until no shot is left with a target standing.
		for (int i = 0; i < 6 && !ab.gameOver; i++) shoot(host, ab, -20, 0);
		assertTrue(ab.gameOver);
		host.play(3);
		assertFalse(ab.gameOver);
		assertEquals(3, ab.shots);
		host.tap(760, 370);
		host.play(1);
		assertEquals("MainRoom kitchen +menu", host.screen());
		assertEquals(coins, host.game().coins);
	}
}
