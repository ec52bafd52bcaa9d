/*
 * Drives the settings window with taps. The three toggles are turned off. Rate and share taps are
 * checked through the intents they raise. A rename dialog is answered and the window is closed.
 * After a restart the toggles and name are read back, and BACK closes the reopened window with no
 * dialog left.
 */
package com.briladex.pet7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings window: toggles kept across a restart, rate, share, the name prompt, close and BACK. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Two taps with pauses between them; the method then requires the menu window to be open, so a
	 * test fails here rather than tapping a closed screen.
	 */
	static void open(Host host) {
		host.tap(416, 84);
		host.play(1.2f);
		host.tap(439, 500);
		host.play(1.5f);
		assertTrue(host.game().menuWindowOpen());
	}

	@Test
	public void settingsToggleRateShareRenameAndClose() {
		Host host = new Host().startReturning();
		Game g = host.game();
		// Empties what startup raised, so the contains checks below look only at the taps that
		// follow.
		host.raised();
		open(host);
		host.tap(139, 329);
		host.tap(240, 329);
		host.tap(341, 329);
		assertFalse(g.soundOn || g.musicOn || g.notifOn);
		host.tap(140, 256);
		assertTrue(host.raised().contains("activity[android.intent.action.VIEW market://details?id=com.briladex.pet7]"));
		host.tap(240, 256);
		assertTrue(host.raised().contains("activity[android.intent.action.CHOOSER null -> android.intent.action.SEND image/png with picture]"));
		host.tap(240, 518);
		host.dialog(true, "Pip");
		assertEquals("Pip", g.name);
		host.tap(240, 569);
		host.play(1.5f);
		assertFalse(g.menuWindowOpen());
		host.restart(0);
		host.play(8);
		g = host.game();
		assertFalse(g.soundOn || g.musicOn || g.notifOn);
		assertEquals("Pip", g.name);
		open(host);
		// Only the middle toggle is tapped after the restart, and musicOn comes back true, so that
		// tap controls music.
		host.tap(240, 329);
		assertTrue(g.musicOn);
		host.back();
		host.play(1.5f);
		assertFalse(g.menuWindowOpen());
		assertNull(host.dialog());
	}
}
