/*
 * Plays the landscape CannonLand game: three times, it advances frames until a simulated shot
 * reaches the next cannon, fires, and checks that the hero landed there. It then fires steeply
 * down to end the round and checks the reset to the first cannon and that the exit keeps the
 * coins.
 */
package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CannonLand (slot 15, landscape): fire from cannon to cannon. */
@RunWith(RobolectricTestRunner.class)
public class CannonLandTest {

	/** Follows a shot fired a frame from now (the cannon's swing and the flight as the game computes them). */
	static boolean lands(CannonLand.Pole from, CannonLand.Pole to) {
		// The cannon's angle one frame from now: its swing phase moves by 100 degrees per second,
		// taken at 1/60 s, scaled to a 60-degree swing.
		float angle = 60 * MathUtils.sinDeg(from.deg + 100 / 60f), dt = 1 / 60f;
		float x = from.posX + MathUtils.cosDeg(angle) * 55, y = from.posY + MathUtils.sinDeg(angle) * 55, acc = 0;
		for (int i = 0; i < 300; i++) {
			x += 650 * MathUtils.cosDeg(angle) * dt;
			acc += 10 * dt;
			y += 650 * MathUtils.sinDeg(angle) * dt - 60 * acc * dt;
			// A hit is within 60 px of the target cannon; reaching within 40 px of its x without a
			// hit, or dropping below the screen, is a miss.
			if (Math.hypot(x - to.posX, y - to.posY) < 60) return true;
			if (x > to.posX - 40 || y < -40) return false;
		}
		return false;
	}

	@Test
	public void shotsIntoTheNextCannonEarnCoinsAndAFallEndsTheRound() throws Exception {
		Host host = new Host().startReturning();
		CannonLand t = MiniGames.open(host, 15, CannonLand.class);
		assertFalse("landscape", host.main().portrait);
		host.tap(478, 65);
		host.play(0.5f);
		assertFalse(t.instructions);
		for (int k = 0; k < 3; k++) {
			CannonLand.Pole next = t.poles.get(t.poles.indexOf(t.heroPole, true) + 1);
			for (int i = 0; i < 600 && !lands(t.heroPole, next); i++) host.frame();
			host.tap(400, 300);
			assertTrue(t.flying);
			host.play(1.5f);
			assertSame(next, t.heroPole);
		}
		// The 9/300 on the progress bar shows 9 coins earned by the three shots.
		assertEquals(509, host.game().coins);
		assertEquals(9 / 300f, MiniGames.progress(host), 1e-4);
		// Fire steeply down: the hero falls below the screen.
		for (int i = 0; i < 600 && t.heroPole.angle > -50; i++) host.frame();
		host.tap(400, 300);
		for (int i = 0; i < 300 && !t.gameOver; i++) host.frame();
		assertTrue(t.gameOver);
		host.play(2.5f);
		assertFalse("a new round", t.gameOver);
		assertSame(t.poles.get(0), t.heroPole);
		host.play(1.5f);
		host.tap(760, 370);
		MiniGames.assertBackInMainRoom(host, 509);
	}
}
