/*
 * Replaces the drum sounds with recording proxies and taps the seven pads at their stored
 * coordinates. Each tap must set that pad's timer and play drum0 to drum6 in order. A tap at (760,
 * 470) adds nothing. After a restart the room is opened again and its exit tap leaves it.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Host;

@RunWith(RobolectricTestRunner.class)
public class DrumsTest {

	@Test
	public void eachPadPlaysItsDrum() {
		Host h = new Host().startReturning();
		h.openFromMenu(false, 13);
		h.play(4);
		Drums d = h.game().drums;
		assertSame(d, h.game().app);
		List<String> played = new ArrayList<>();
		GuitarTest.listen(d.drumS, "drum", played);

		List<String> expected = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			// Pad coordinates come from the room's own PAD_X and PAD_Y, so the test follows any
			// move of a pad.
			h.tap(Drums.PAD_X[i], Drums.PAD_Y[i]);
			assertTrue(d.padT[i] > 0);
			expected.add("drum" + i);
		}
		assertEquals(expected, played);
		h.play(0.5f);
		h.tap(760, 470);
		// The list stays as it was, so the tap at (760, 470) played no drum.
		assertEquals(expected, played);

		// started again inside the room, the room turns the surface again and its exit answers
		h.restart(0);
		h.openFromMenu(false, 13);
		h.play(4);
		assertSame(h.game().drums, h.game().app);
		h.tap(752, 383);
		h.play(3);
		assertNull(h.game().app);
	}
}
