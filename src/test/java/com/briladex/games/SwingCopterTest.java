package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SwingCopter: each tap turns the sideways push; each pipe passed pays 3, a pipe or mace hit ends the round. */
@RunWith(RobolectricTestRunner.class)
public class SwingCopterTest {

	/** Steers the bubble for the given frames toward the middle of the next gap, tapping to turn as a player would. */
	static void steer(Host host, SwingCopter s, int frames) {
		for (int i = 0; i < frames; i++) {
			float target = 240, lowest = Float.MAX_VALUE;
			for (SwingCopter.Pipe p : s.pipes)
				if (!p.rightSide && p.posY > 150 && p.posY < lowest) {
					lowest = p.posY;
					target = p.posX + 95;
				}
			float wanted = MathUtils.clamp((target - s.posX) * 0.05f, -4, 4);
			int direction = (Integer) MiniGames.get(s, "direction");
			if (direction > 0 && s.accX > wanted + 0.3f || direction < 0 && s.accX < wanted - 0.3f) {
				host.tap(240, 400);
				i += 3;
			} else host.frame();
		}
	}

	@Test
	public void passingPipesPaysAndAHitEndsTheRound() {
		Host host = MiniGames.open(11, SwingCopter.class);
		SwingCopter s = (SwingCopter) host.game().app;
		MiniGames.play(host);
		int coins = host.game().coins;
		steer(host, s, 60 * 9);
		assertFalse(s.gameOver);
		assertEquals(coins + 12, host.game().coins);
		MiniGames.assertEarned(host, coins);

		for (int i = 0; i < 600 && !s.gameOver; i++)
			host.frame();
		assertTrue(s.gameOver);
		host.play(2.5f);
		assertFalse(s.gameOver);
		for (SwingCopter.Pipe p : s.pipes)
			assertTrue(p.posY > 700);
		MiniGames.exit(host, 443, 660);
	}
}
