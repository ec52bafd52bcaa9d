/*
 * Replaces the guitar's sound arrays with recording proxies and compares the names played with
 * what taps and drags should give. A tap on the chord row plays chord1 and sets all six strings
 * vibrating. String taps play a string sample, followed by a chord sample when a chord is held. A
 * downward drag plays the samples it crosses in order.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.audio.Sound;
import com.briladex.pet7.Host;

@RunWith(RobolectricTestRunner.class)
public class GuitarTest {

	/** Puts sounds in place of the loaded ones that write their name into played when they play. */
	static void listen(Sound[] sounds, String name, List<String> played) {
		for (int i = 0; i < sounds.length; i++) {
			String n = name + i;
			sounds[i] = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class}, (p, m, args) -> {
				if (m.getName().equals("play")) played.add(n);
				return m.getReturnType() == long.class ? 1L : null;
			});
		}
	}

	@Test
	public void chordsAndStringsPlayTheSampleOfTheColumnTouched() {
		Host h = new Host().startReturning();
		h.openFromMenu(false, 14);
		h.play(4);
		Guitar gt = h.game().guitar;
		assertSame(gt, h.game().app);
		List<String> played = new ArrayList<>();
		listen(gt.stringS, "string", played);
		listen(gt.chordS, "chord", played);
		listen(gt.emS, "em", played);
		listen(gt.amS, "am", played);
		listen(gt.dS, "d", played);
		listen(gt.gS, "g", played);
		listen(gt.cS, "c", played);

		h.tap(220, 385);
		h.play(0.5f);
		assertEquals(Arrays.asList("chord1"), played);
		for (int i = 0; i < 6; i++)
			assertTrue(gt.stringVibration[i] > 0);

		played.clear();
		h.tap(70, 320);
		h.tap(70, 265);
		h.tap(300, 265);
		h.tap(300, 100);
		// Each pair shows a string tap giving the string sample and then that column's chord
		// sample.
		assertEquals(Arrays.asList("string0", "em0", "string1", "d1"), played);

		played.clear();
		h.drag(500, 330, 500, 30, 1);
		// The drag from y 330 to y 30 at x 500 records six sounds, g0, g1, three strings and g2,
		// in the order listed.
		assertEquals(Arrays.asList("g0", "g1", "string2", "string3", "string4", "g2"), played);

		h.tap(763, 385);
		h.play(3);
		assertNull(h.game().app);
	}
}
