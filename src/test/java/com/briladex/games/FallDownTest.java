package com.briladex.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Host;

/** FallDown from the games window: tilt the ball through the holes, then let the view overtake it. */
@RunWith(RobolectricTestRunner.class)
public class FallDownTest {

	@Test
	public void tiltingThroughHolesEarnsCoinsUntilTheViewLeavesTheBallBehind() {
		Host host = MiniGames.open(3, FallDown.class);
		FallDown fd = (FallDown) host.game().app;
		int coins = host.game().coins;
		float bar = MiniGames.progress(host);
		MiniGames.play(host);
		host.play(0.6f);
		com.badlogic.gdx.physics.box2d.Body ball = (com.badlogic.gdx.physics.box2d.Body) MiniGames.get(fd, "ball");
		// Tilt toward the hole of the next platform below the ball.
		for (int i = 0; i < 1800 && host.game().coins < coins + 6 && !fd.gameOver; i++) {
			float bx = ball.getPosition().x, by = ball.getPosition().y, target = bx, top = -Float.MAX_VALUE;
			for (FallDown.Platform p : fd.platforms) {
				float py = p.leftPlatform.getPosition().y;
				if (py < by && py > top) {
					top = py;
					target = (p.leftPlatform.getPosition().x + p.rightPlatform.getPosition().x) / 2;
				}
			}
			float force = Math.max(-25, Math.min(25, 20 * (target - bx) - 8 * ball.getLinearVelocity().x));
			host.tilt(-force / 12);
			host.frame();
		}
		assertTrue(host.game().coins >= coins + 6);
		// Held level, the ball rests on a platform while the view scrolls on: Game Over, then a new fall.
		host.tilt(0);
		for (int i = 0; i < 1800 && !fd.gameOver; i++) host.frame();
		assertTrue(fd.gameOver);
		host.play(3);
		assertFalse(fd.gameOver);
		MiniGames.assertEarned(host, coins, bar);
		// BACK lets the game play one more frame: leave while no platform that pays is within that frame's fall.
		for (int i = 0; i < 600 && nearPayingPlatform(fd, ball); i++) host.frame();
		MiniGames.exit(host, -1, 0);
	}

	/**
	 * A platform still pays that the ball has just passed (the game checks before its physics step) or could pass in
	 * the next 1/30 s step (with 0.5 m to spare).
	 */
	static boolean nearPayingPlatform(FallDown fd, com.badlogic.gdx.physics.box2d.Body ball) {
		for (FallDown.Platform p : fd.platforms) {
			float above = ball.getPosition().y - p.leftPlatform.getPosition().y;
			if (p.valuable && above < 0.5f - ball.getLinearVelocity().y / 30) return true;
		}
		return false;
	}
}
