/*
 * Drives a fresh install through Host and checks where the introduction leaves the player.
 * introduction() starts the launcher and grants the permission request already pending. It then
 * replays a fixed script of taps, drags and frame counts in the game's 480x800 space, checking two
 * stats on the way, and returns the host in the kitchen. Each test carries on from that host: one
 * checks the permissions asked and the starting values, one cancels the name prompt, one
 * relaunches and compares saved values, and one answers the exit dialog raised by BACK.
 */
package com.briladex.pet7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: first launch with its introduction, relaunch, and BACK in the main room. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	/** Plays the introduction as examples/first-launch.txt does; a null name cancels the prompt. */
	static Host introduction(String name) {
		Host host = new Host().start();
		host.play(5);
		host.permissions(true);
		host.play(5);
		// The taps below are aimed at the introduction, so it has to be the running app before the
		// first one.
		assertSame(host.game().introduction, host.game().app);
		host.tap(240, 304);
		host.play(4);
		// With null, the negative button is pressed and nothing is typed, which leaves the name
		// empty.
		if (name == null) host.dialog(false, null);
		else host.dialog(true, name);
		host.play(2);
		host.drag(96, 131, 240, 265, 4);
		host.play(1);
		host.drag(96, 131, 270, 300, 6);
		host.play(1);
		host.drag(240, 600, 200, 480, 3);
		host.play(1);
		host.drag(240, 600, 280, 480, 3);
		host.play(1);
		host.drag(240, 600, 240, 480, 3);
		host.play(3);
		// After the three upward drags from the bottom of the screen, stat[1] must be exactly 1.
		assertEquals(1, host.game().stats.stat[1], 0);
		host.drag(240, 86, 240, 247, 1);
		host.play(4);
		host.drag(240, 86, 240, 247, 1);
		host.play(5);
		// After the two downward drags from the top, stat[0] must be exactly 1.
		assertEquals(1, host.game().stats.stat[0], 0);
		host.tap(68, 384);
		// These 1200 frames let the introduction hand over to the main room before any test reads
		// the screen.
		host.play(20);
		return host;
	}

	@Test
	public void firstLaunchAsksPermissionsAndPlaysTheIntroductionToTheKitchen() {
		Host host = introduction("Mochi");
		String[] asked = shadowOf(host.activity).getLastRequestedPermission().requestedPermissions;
		// The order of the two permissions in the request is checked, not only that both are
		// present.
		assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[1]);
		Game g = host.game();
		assertNull(g.app);
		assertEquals("MainRoom kitchen", host.screen());
		assertEquals(500, g.coins);
		assertEquals(1, g.stats.level);
		assertEquals(1, g.stats.stat[2], 0);
		assertEquals("Mochi", g.name);
	}

	@Test
	public void aCancelledNamePromptStillLetsTheIntroductionGoOn() {
		Host host = introduction(null);
		assertEquals("MainRoom kitchen", host.screen());
		assertEquals("", host.game().name);
	}

	@Test
	public void relaunchBringsBackTheSavedPetWithoutTheIntroduction() {
		Host host = introduction("Mochi");
		Game before = host.game();
		// The values are copied before the restart so they can be compared with the new Game
		// loaded after relaunch, within 0.01.
		float[] stats = before.stats.stat.clone();
		host.restart(0);
		host.play(8);
		Game g = host.game();
		assertFalse(host.main().introduction);
		assertEquals("MainRoom kitchen", host.screen());
		assertEquals(before.coins, g.coins);
		assertEquals(before.stats.level, g.stats.level);
		assertEquals("Mochi", g.name);
		for (int i = 0; i < 3; i++) assertEquals(stats[i], g.stats.stat[i], 0.01f);
	}

	@Test
	public void backInTheMainRoomAsksBeforeLeaving() {
		Host host = introduction("Mochi");
		host.back();
		// BACK in the main room shows a dialog instead of finishing the activity.
		assertNotNull(host.dialog());
		host.dialog(false, null);
		assertNull(host.dialog());
		assertFalse(host.activity.isFinishing());
		host.play(1);
		host.back();
		// For a dialog that is not an AlertDialog, yes clicks btn_exit, and the activity must then
		// finish.
		host.dialog(true, null);
		assertTrue(host.activity.isFinishing());
	}
}
