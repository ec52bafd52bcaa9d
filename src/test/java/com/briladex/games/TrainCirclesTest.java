package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TrainCircles from the menu: a tap at the junction switches track, coins on the track pay, a wrong tap derails. */
@RunWith(RobolectricTestRunner.class)
public class TrainCirclesTest {

	static float past(TrainCircles t) {
		return t.track.dir * TrainCircles.angleDiff(t.trainDeg, t.track.exitDeg);
	}

	@Test
	public void aTimedTapSwitchesTrackTheCoinsPayAWrongTapDerailsAndBackKeepsTheCoins() {
		Host host = new Host().startReturning();
		host.openFromMenu(true, 28);
		host.play(3);
		TrainCircles t = (TrainCircles) host.game().app;
		host.tap(312, 245);
		TrainCircles.Track first = t.track;
		for (int f = 0; f < 600 && past(t) < -8; f++) host.frame();
		host.tap(240, 400);
		host.play(0.2f);
		assertNotSame(first, t.track);
		assertEquals(1, t.score);
		// The second track carries coins, the first of them within 60 degrees of where the train comes on.
		for (int f = 0; f < 60 && host.game().coins == 500; f++) host.frame();
		int coins = host.game().coins;
		assertTrue(coins > 500);
		host.play(0.2f);
		assertEquals(coins, StackTest.counter(host));
		assertTrue(Math.abs(past(t)) > TrainCircles.WINDOW + 10);
		host.tap(240, 400);
		assertTrue(t.gameOver);
		assertEquals(1, t.record);
		host.play(3);
		assertFalse(t.gameOver);
		assertEquals(0, t.score);
		host.back();
		host.play(1);
		assertEquals("MainRoom kitchen +menu", host.screen());
		assertEquals(coins, host.game().coins);
	}
}
