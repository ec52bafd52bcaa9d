/*
 * Works the paint room with taps and drags and reads results from its pixmap. The first test picks
 * brush 2 and colour 7, draws, fills, clears, and saves colour 12 strokes to slot 0. It clears
 * again and loads the save back. BACK must first close an open panel and then leave, and a restart
 * must restore drawing, brush and colour. The second test puts a plain file where the share folder
 * goes and expects a storage permission request instead of a share. Once the file is removed and
 * permission granted, it expects the share chooser.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.briladex.pet7.Host;
import com.briladex.pet7.Menu;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The paint room: brushes, colours, fill, clear, the save/load slots, sharing and the auto-save. */
@RunWith(RobolectricTestRunner.class)
public class PaintTest {

	/**
	 * Finds the menu slot whose roomOrder entry is 14 and opens it; with no such entry the loop
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static Paint enter(Host host) {
		int slot = 0;
		while (Menu.roomOrder[slot] != 14) slot++;
		host.openFromMenu(false, slot);
		host.play(3);
		assertSame(host.game().paint, host.game().app);
		return host.game().paint;
	}

	/** The colour painted at the screen point (x, y). */
	static int pixel(Paint paint, int x, int y) {
		// Screen to pixmap: x shifts left 55 and y is flipped about 650, as pixmap rows run
		// downward; screen (200, 400) reads pixel (145, 250).
		return paint.pixmap.getPixel(x - 55, 650 - y);
	}

	static int color(int i) {
		// Builds the expected RGBA8888 value from a 0–255 palette entry with full alpha.
		return Color.rgba8888(Paint.COLOR[i][0] / 255f, Paint.COLOR[i][1] / 255f, Paint.COLOR[i][2] / 255f, 1);
	}

	@Test
	public void drawFillClearSaveLoadAndTheDrawingSurvivesARestart() {
		Host host = new Host().startReturning();
		Paint paint = enter(host);
		host.tap(244, 45);
		host.tap(457, 280);
		assertEquals(2, paint.brush);
		assertEquals(7, paint.currentColor);
		host.drag(100, 300, 300, 500, 0.5f);
		assertEquals(color(7), pixel(paint, 200, 400));
		// (300, 300) is off the stroke and still 0, which the fill below turns to colour 7.
		assertEquals(0, pixel(paint, 300, 300));

		host.tap(341, 46);
		assertEquals(color(7), pixel(paint, 300, 300));
		host.tap(422, 46);
		// Clearing leaves white, not the transparent 0 of a fresh canvas.
		assertEquals(Color.rgba8888(Color.WHITE), pixel(paint, 200, 400));

		host.tap(24, 323);
		assertEquals(12, paint.currentColor);
		host.drag(100, 200, 300, 200, 0.5f);
		assertEquals(color(12), pixel(paint, 200, 200));
		host.tap(25, 600);
		host.play(1.5f);
		host.tap(140, 466);
		assertTrue(host.raised().contains("toast[Saved drawing!]"));
		assertTrue(paint.saveSlotUsed[0]);
		host.play(1.5f);
		host.tap(422, 46);
		assertEquals(Color.rgba8888(Color.WHITE), pixel(paint, 200, 200));
		host.tap(25, 520);
		host.play(1.5f);
		host.tap(140, 466);
		host.play(1.5f);
		assertEquals(color(12), pixel(paint, 200, 200));
		// A tween value of 0 means the save and load prompt is closed.
		assertEquals(0, paint.promptTween.getValue(), 0);

		// BACK closes an open panel first, then leaves.
		host.tap(25, 520);
		host.play(1.5f);
		host.back();
		host.play(1.5f);
		assertSame(paint, host.game().app);
		assertEquals(0, paint.promptTween.getValue(), 0);
		host.back();
		host.play(2);
		// " +menu" is dropped so the check holds whether or not the menu is shown.
		assertEquals("MainRoom kitchen", host.screen().replace(" +menu", ""));
		assertEquals(500, host.game().coins);

		host.restart(0);
		host.play(8);
		paint = enter(host);
		assertEquals(color(12), pixel(paint, 200, 200));
		assertEquals(2, paint.brush);
		assertEquals(12, paint.currentColor);
		assertTrue(paint.saveSlotUsed[0]);
	}

	@Test
	public void shareAsksForStorageWhenTheWriteFailsAndSharesOnceGranted() throws Exception {
		Host host = new Host().startReturning();
		enter(host);
		host.raised();
		// A plain file where the share folder should be makes the write fail, as a missing permission does.
		File block = Gdx.files.external("meep").file();
		block.getParentFile().mkdirs();
		new FileOutputStream(block).close();
		host.tap(25, 440);
		String raised = host.raised();
		// The message argument prints what was raised if the check fails.
		assertTrue(raised, raised.contains("permissions[WRITE_EXTERNAL_STORAGE]"));
		assertFalse(raised, raised.contains("CHOOSER"));

		assertTrue(block.delete());
		host.permissions(true);
		host.play(1);
		raised = host.raised();
		assertTrue(raised, raised.contains("activity[android.intent.action.CHOOSER null -> android.intent.action.SEND image/png with picture]"));
	}
}
