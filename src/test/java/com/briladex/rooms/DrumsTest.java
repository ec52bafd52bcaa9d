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
public class DrumsTest {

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
	public void eachPadPlaysItsDrum() {
		Host h = new Host().startReturning();
		h.openFromMenu(false, 13);
		h.play(4);
		Drums d = h.game().drums;
		assertSame(d, h.game().app);
		List<String> played = new ArrayList<>();
		listen(d.drumS, "drum", played);

		List<String> expected = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			h.tap(Drums.PAD_X[i], Drums.PAD_Y[i]);
			assertTrue(d.padT[i] > 0);
			expected.add("drum" + i);
		}
		assertEquals(expected, played);
		h.play(0.5f);
		h.tap(760, 470);
		assertEquals(expected, played);

		h.tap(752, 383);
		h.play(3);
		assertNull(h.game().app);
	}
}
