/*
 * Plays one Stairs round through the Host by the rule the game shows: ahead reads the step list to
 * decide between the Up button (x 120) and the Turn button (x 360). Eight right taps climb and
 * pay, then a swapped tap makes the sheep fall. A new round starts at step 1, and the close button
 * keeps the coins.
 */
package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stairs (slot 18): step up, or turn and step, the way the stairs go. */
@RunWith(RobolectricTestRunner.class)
public class StairsTest {

	/** Whether the next step lies the way the sheep faces (then Up, else Turn). */
	static boolean ahead(Stairs t) {
		// Finds the step numbered sheepStep; it lies ahead when its right flag differs from
		// sheepFlip, e.g. right true with sheepFlip false gives true.
		for (Stairs.Step s : t.steps) if (s.index == t.sheepStep) return s.right == !t.sheepFlip;
		throw new AssertionError("no step " + t.sheepStep);
	}

	@Test
	public void rightStepsCollectCoinsAndAWrongOneFallsToANewRound() throws Exception {
		Host host = new Host().startReturning();
		Stairs t = MiniGames.open(host, 18, Stairs.class);
		host.tap(120, 60);
		// Before play is pressed, an Up tap must leave the sheep on step 1.
		assertEquals("no step before play", 1, t.sheepStep);
		host.tap(312, 245);
		host.play(0.5f);
		for (int k = 0; k < 8; k++) host.tap(ahead(t) ? 120 : 360, 60);
		assertEquals(9, t.sheepStep);
		assertFalse(t.falling);
		assertEquals("a coin on every even step", 508, host.game().coins);
		// Progress is expected at 8 parts of 300, the same count as the coins won here.
		assertEquals(8 / 300f, MiniGames.progress(host), 1e-4);
		// Swapping the two x values taps the wrong button, which starts the fall.
		host.tap(ahead(t) ? 360 : 120, 60);
		assertTrue(t.falling);
		host.play(2);
		assertTrue(t.gameOver);
		host.play(2.5f);
		assertFalse("a new round", t.gameOver);
		assertEquals(1, t.sheepStep);
		host.tap(443, 660);
		MiniGames.assertBackInMainRoom(host, 508);
	}
}
