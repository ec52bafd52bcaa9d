/*
 * Checks TwistyWheel against its own state. untilTarget waits until the target colour is under the
 * stopper while the wheel spins. offTarget recomputes from wheelRotation which of the 24 segments,
 * coloured in a cycle of five, is under the stopper. One test stops four times, then stops off
 * target. The other test lets the target pass, and then the menu reopens and closes the game.
 */
package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TwistyWheel (slot 5): stop the wheel when the stopper's colour is under it. */
@RunWith(RobolectricTestRunner.class)
public class TwistyWheelTest {

	/** Plays until the target colour is under the stopper. */
	static void untilTarget(Host host, TwistyWheel t) {
		// Both flags are needed, so that the tap comes while the wheel turns with the target
		// colour under the stopper.
		for (int i = 0; i < 1200 && !(t.shouldStop && t.wheelSpinning); i++) host.frame();
		assertTrue(t.shouldStop);
	}

	/** The stopper is well inside a segment of another colour than the target. */
	static boolean offTarget(TwistyWheel t) {
		// Java's % keeps the sign, so 360 is added to get a positive angle; e.g. rotation -100
		// gives 260/24 = 10.83, segment 10 with colour 10 % 5 = 0, and an inside of 0.83, too near
		// an edge to count.
		float segment = (360 + t.wheelRotation % 360) / 24;
		float inside = segment - (float) Math.floor(segment);
		return (int) Math.floor(segment) % 5 != t.currentColor && inside > 0.2f && inside < 0.8f;
	}

	@Test
	public void stopsOnTheTargetColourEarnCoinsAndAWrongStopEndsTheRound() throws Exception {
		Host host = new Host().startReturning();
		TwistyWheel t = MiniGames.open(host, 5, TwistyWheel.class);
		float rotation = t.wheelRotation;
		host.play(1);
		assertEquals("the wheel waits for play", rotation, t.wheelRotation, 0);
		host.tap(312, 245);
		host.play(0.5f);
		assertFalse(t.instructions);
		for (int k = 0; k < 4; k++) {
			untilTarget(host, t);
			host.tap(240, 300);
			host.play(0.4f);
		}
		// Each stop is counted, reverses the wheel and speeds it up; the final speed expected is
		// -58.8.
		assertEquals(4, t.timesStopped);
		assertEquals("1+1+1+2", 505, host.game().coins);
		assertEquals(5 / 300f, MiniGames.progress(host), 1e-4);
		assertEquals("reversed and sped up four times", -50 - 4 * 2.2f, t.wheelSpeed, 1e-3);
		// A stop off the target colour.
		for (int i = 0; i < 600 && !(t.wheelSpinning && offTarget(t)); i++) host.frame();
		assertTrue(offTarget(t));
		host.tap(240, 300);
		assertTrue(t.gameOver);
		host.play(2.5f);
		assertFalse("a new round", t.gameOver);
		assertEquals(0, t.timesStopped);
		host.play(1);
		host.tap(443, 660);
		MiniGames.assertBackInMainRoom(host, 505);
	}

	@Test
	public void lettingTheTargetColourPassEndsTheRoundAndCloseLeaves() {
		Host host = new Host().startReturning();
		TwistyWheel t = MiniGames.open(host, 5, TwistyWheel.class);
		host.tap(312, 245);
		untilTarget(host, t);
		for (int i = 0; i < 600 && !t.gameOver; i++) host.frame();
		assertTrue(t.gameOver);
		assertEquals(500, host.game().coins);
		host.back();
		MiniGames.assertBackInMainRoom(host, 500);
		host.tap(180, 425);
		host.play(4);
		assertTrue(host.game().app instanceof TwistyWheel);
		host.tap(168, 245);
		MiniGames.assertBackInMainRoom(host, 500);
	}
}
