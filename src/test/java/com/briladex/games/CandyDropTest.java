package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CandyDrop: a tap lets the swinging candy go; into the bag pays, past it ends the round. */
@RunWith(RobolectricTestRunner.class)
public class CandyDropTest {

	/** The last frame times: the host's clock repeats every 3 frames, so the next frame takes as long as the one 3 back. */
	static float[] steps = new float[3];
	static int frames;

	static void frame(Host host) {
		host.frame();
		steps[frames++ % 3] = Gdx.graphics.getDeltaTime();
	}

	/**
	 * Where the candy crosses the bag's goal height if the next frame lets it go, by the game's fall rules and frame
	 * times (the launch speed is the swing over that frame's time, so a 1/60 s guess misses by up to 7 px).
	 */
	static float landingX(CandyDrop c) {
		int k = frames;
		float dt = steps[k++ % 3], deg = c.ropeDeg + c.ropeSwingSpeed * dt;
		float x = 240 + MathUtils.cosDeg(25 * MathUtils.cosDeg(deg) - 90) * 300, y = 770 + MathUtils.sinDeg(25 * MathUtils.cosDeg(deg) - 90) * 300;
		float vx = 240 + MathUtils.cosDeg(25 * MathUtils.cosDeg(deg + c.ropeSwingSpeed * dt) - 90) * 300 - x, vy = 0;
		while (y > c.bagPos.y + 157) {
			dt = steps[k++ % 3];
			vy += 588 * dt;
			y -= vy * dt;
			x += vx * dt * 60;
		}
		return x;
	}

	/** Waits for the bag to rise, then for the swing that drops the candy into the bag's middle, and taps. */
	static void dropIntoBag(Host host, CandyDrop c) {
		for (int i = 0; i < 603 && (i < 3 || c.bagOffset < 0 || c.candyAlpha < 1 || Math.abs(landingX(c) - c.bagPos.x) > 6); i++)
			frame(host);
		host.tap(240, 500);
	}

	@Test
	public void droppingIntoTheBagPaysAndMissingEndsTheRound() {
		Host host = MiniGames.open(6, CandyDrop.class);
		CandyDrop c = (CandyDrop) host.game().app;
		MiniGames.play(host);
		host.play(0.6f);
		int coins = host.game().coins;
		dropIntoBag(host, c);
		host.play(1.5f);
		assertTrue(c.scored);
		assertEquals(coins + 20, host.game().coins);
		MiniGames.assertEarned(host, coins);
		host.play(3);
		assertFalse(c.scored);

		// A swing that lands far from the bag and off the walls (a wall could throw the candy back onto the bag's rim).
		for (int i = 0; i < 603 && (i < 3 || c.bagOffset < 0 || Math.abs(landingX(c) - c.bagPos.x) < 150 || Math.abs(landingX(c) - 240) > 200); i++)
			frame(host);
		host.tap(240, 500);
		host.play(2);
		assertTrue(c.gameOver);
		host.play(2);
		assertFalse(c.gameOver);
		assertFalse(c.falling);
		MiniGames.exit(host, 443, 660);
	}

	@Test
	public void aCandyLeftFadingBackInIsWholeOnTheNextVisit() {
		Host host = MiniGames.open(6, CandyDrop.class);
		CandyDrop c = (CandyDrop) host.game().app;
		MiniGames.play(host);
		host.play(0.6f);
		dropIntoBag(host, c);
		host.play(1.5f);
		assertTrue(c.scored);
		assertTrue(c.candyAlpha < 1);
		MiniGames.exit(host, 443, 660);
		MiniGames.open(host, 6, CandyDrop.class);
		assertEquals(1, c.candyAlpha, 0);
		MiniGames.play(host);
		host.play(1.5f);
		host.tap(240, 500);
		assertTrue(c.falling);
	}
}
