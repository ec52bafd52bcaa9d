/*
 * Tests the kitchen for a returning player. The first test opens the fridge, buys food at fixed
 * prices, and checks that a purchase is refused when coins are short and that room buttons do
 * nothing while the fridge is open. It then picks food, feeds it by dragging until a full stat
 * makes the pet refuse, and taps the window. The second test taps the microphone, grants
 * RECORD_AUDIO and waits for a recording thread, reading sample counters kept as statics in the
 * audio classes.
 */
package com.briladex.pet7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import audio.DeviceAudioRecord;
import audio.DeviceAudioTrack;

/** The kitchen: the fridge shop, feeding, the window, and the microphone . */
@RunWith(RobolectricTestRunner.class)
public class KitchenTest {

	@Test
	public void theFridgeSellsFoodThatThePetEatsUntilItIsFull() {
		Host host = new Host().startReturning();
		Game g = host.game();
		Kitchen kitchen = g.mainRoom.kitchen;
		host.tap(100, 400);
		host.play(1.5f);
		assertTrue(kitchen.fridgeOpen);
		host.tap(140, 490);
		host.tap(240, 490);
		host.tap(240, 490);
		// Item 0 costs 65 and item 1 costs 50, bought once and twice: 500 - 65 - 50 - 50 leaves
		// 335.
		assertEquals(500 - 65 - 50 - 50, g.coins);
		assertEquals(1, kitchen.getFoodQuantity(0));
		assertEquals(2, kitchen.getFoodQuantity(1));
		// 40 coins is below the 65 that item 0 costs, so the next tap must leave both coins and
		// quantity unchanged.
		g.coins = 40;
		host.tap(140, 490);
		assertEquals(40, g.coins);
		assertEquals(1, kitchen.getFoodQuantity(0));
		// No room change while the fridge is open.
		host.tap(183, 83);
		host.play(1.5f);
		assertEquals("MainRoom kitchen +fridge", host.screen());
		host.tap(240, 574);
		host.play(1.5f);
		assertFalse(kitchen.fridgeOpen);

		// Taps to the right and left of the plate step the current food forward and back.
		host.tap(325, 167);
		assertEquals(1, kitchen.currentFood.index);
		host.tap(155, 167);
		assertEquals(0, kitchen.currentFood.index);
		host.drag(240, 159, 240, 256, 1);
		assertTrue(g.moy.isAnimationActive("food_chew"));
		host.play(2.5f);
		assertTrue(g.stats.stat[0] > 0.3f);
		// The last of a kind is gone and the next kind takes the plate.
		assertEquals(0, kitchen.getFoodQuantity(0));
		assertEquals(1, kitchen.currentFood.index);
		// With stat[0] at 1, the next feed is refused and item 1 keeps its quantity of 2.
		g.stats.stat[0] = 1;
		host.drag(240, 159, 240, 256, 1);
		assertTrue(g.moy.isAnimationActive("food_refuse"));
		assertEquals(2, kitchen.getFoodQuantity(1));

		host.tap(350, 530);
		assertTrue(kitchen.windowTween.getValue() > 0);
	}

	@Test
	public void theMicrophoneAsksForThePermissionThenRecordsAndPlaysBack() throws InterruptedException {
		Host host = new Host().startReturning();
		Main m = host.main();
		Kitchen kitchen = host.game().mainRoom.kitchen;
		host.tap(410, 320);
		host.play(0.5f);
		assertTrue(host.raised().contains("permissions[RECORD_AUDIO]"));
		assertTrue(kitchen.mic.isAnimationActive("idle"));
		// The counters are static and outlive a test, so they are zeroed before recording starts.
		DeviceAudioRecord.samplesRead = DeviceAudioTrack.samplesPlayed = 0;
		host.permissions(true);
		assertEquals(0, m.MUSIC_VOLUME, 0);
		// The recording runs on its own thread; it is done when the music is back and the pet idles.
		for (int i = 0; i < 600 && (m.MUSIC_VOLUME == 0 || !host.game().moy.isAnimationActive("idle0")); i++) {
			// Frames take no time here, so the sleep gives the recording thread wall time; the
			// loop gives up after 600 frames.
			host.frame();
			Thread.sleep(5);
		}
		// Four seconds are read at 44100 samples a second (176400) and two are played back
		// (88200).
		assertEquals(44100 * 4, DeviceAudioRecord.samplesRead);
		assertEquals(44100 * 2, DeviceAudioTrack.samplesPlayed);
		assertTrue(kitchen.mic.isAnimationActive("idle"));
		assertEquals(Main.DEFAULT_MUSIC_VOLUME, m.MUSIC_VOLUME, 0);
	}
}
