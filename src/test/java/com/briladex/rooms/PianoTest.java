/*
 * Opens the piano from menu slot 15 and records every note played from both sound sets into one
 * list through GuitarTest.listen. Taps and a sweeping drag check which notes sound and in what
 * order; then the sound setting is toggled and the same key is heard from each set before the room
 * is closed.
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
public class PianoTest {

	@Test
	public void keysPlayTheirNotesInEitherSoundSet() {
		Host h = new Host().startReturning();
		h.openFromMenu(false, 15);
		h.play(4);
		Piano p = h.game().piano;
		assertSame(p, h.game().app);
		List<String> played = new ArrayList<>();
		// Both listeners add to the same list, each prefixing its set's name, so the order across
		// sets is kept.
		GuitarTest.listen(p.pianoS, "piano", played);
		GuitarTest.listen(p.funnyS, "funny", played);

		h.tap(50, 50);
		// The first tap plays piano0; this one plays piano1 and starts the black key timer
		// blackT[0].
		h.tap(101, 200);
		assertTrue(p.blackT[0] > 0);
		// The one-second drag across the row adds each key it passes: 4, 5, 7, 9, 11 and 12.
		h.drag(250, 50, 750, 50, 1);
		assertEquals(Arrays.asList("piano0", "piano1", "piano4", "piano5", "piano7", "piano9", "piano11", "piano12"), played);

		played.clear();
		// This tap sets soundSetting to 1, so the next key plays funny0; the tap at 267,357
		// switches back, and the same key then plays piano0.
		h.tap(531, 357);
		assertEquals(1, p.soundSetting);
		h.tap(50, 50);
		h.tap(267, 357);
		h.tap(50, 50);
		assertEquals(Arrays.asList("funny0", "piano0"), played);

		h.back();
		h.play(3);
		// Back closes the piano, leaving no active app.
		assertNull(h.game().app);
	}
}
