package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BeachJump (slot 33): jump from ball to ball as they spin. */
@RunWith(RobolectricTestRunner.class)
public class BeachJumpTest {

	/** The pet's jump direction, off the direction to (x, y), in -180..180 degrees. */
	static float off(BeachJump t, float x, float y) {
		float want = MathUtils.atan2(y - t.moyBounds.y, x - t.moyBounds.x) * MathUtils.radDeg;
		return ((t.moyRotation + 90 - want) % 360 + 540) % 360 - 180;
	}

	@Test
	public void jumpsOntoTheNextBallCollectCoinsAndAJumpOffScreenEndsTheRound() throws Exception {
		Host host = new Host().startReturning();
		BeachJump t = MiniGames.open(host, 33, BeachJump.class);
		host.tap(312, 245);
		host.play(0.5f);
		assertFalse(t.instructions);
		// The first jump goes down, off the screen.
		for (int i = 0; i < 900 && Math.abs(off(t, t.moyBounds.x, -100)) > 10; i++) host.frame();
		host.tap(240, 300);
		assertTrue(t.moyFlying);
		host.play(1.5f);
		assertTrue(t.gameOver);
		host.play(2);
		assertFalse("a new round", t.gameOver);
		assertFalse(t.moyFlying);
		host.play(1.5f);
		// Every second ball carries coins: four jumps pass two of them.
		for (int k = 0; k < 4; k++) {
			BeachJump.Ball target = null;
			for (BeachJump.Ball b : t.balls)
				if (b.bounds.y > t.moyBall.bounds.y && (target == null || b.bounds.y < target.bounds.y)) target = b;
			assertNotNull(target);
			for (int i = 0; i < 2000 && (t.yToMoveDown > 0 || Math.abs(off(t, target.bounds.x, target.bounds.y)) > 3); i++) host.frame();
			host.tap(240, 300);
			host.play(1.5f);
			assertSame(target, t.moyBall);
		}
		assertFalse(t.gameOver);
		int coins = host.game().coins;
		assertTrue("coins " + coins, coins > 500);
		assertEquals((coins - 500) / 300f, MiniGames.progress(host), 1e-4);
		host.back();
		MiniGames.assertBackInMainRoom(host, coins);
	}
}
