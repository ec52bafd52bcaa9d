/*
 * Checks when the rate prompt shows at launch. The test writes the game's timePlayed directly,
 * restarts and plays eight seconds so the new game can decide. 1790 shows nothing and 1800 shows
 * it. One tap dismisses it without raising anything; at 7200 another tap raises the market page.
 * After that, a further restart shows no prompt.
 */
package com.briladex.pet7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rate prompt at launch: after half an hour of play (declined), again after two hours (accepted), then no more. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

	@Test
	public void thePromptComesAfterHalfAnHourAndAgainAfterTwoHours() {
		Host host = new Host().startReturning();
		host.game().timePlayed = 1790;
		host.restart(0);
		host.play(8);
		assertFalse(host.game().showRatePrompt);
		host.game().timePlayed = 1800;
		host.restart(0);
		host.play(8);
		Game g = host.game();
		assertTrue(g.showRatePrompt);
		// Empties what startup raised, so the later equality with "" covers only the dismissing
		// tap.
		host.raised();
		host.tap(387, 444);
		assertFalse(g.showRatePrompt);
		assertEquals("", host.raised());
		g.timePlayed = 7200;
		host.restart(0);
		host.play(8);
		g = host.game();
		assertTrue(g.showRatePrompt);
		host.tap(240, 272);
		assertFalse(g.showRatePrompt);
		assertTrue(host.raised().contains("activity[android.intent.action.VIEW market://details?id=com.briladex.pet7]"));
		host.restart(0);
		host.play(8);
		assertFalse(host.game().showRatePrompt);
	}
}
