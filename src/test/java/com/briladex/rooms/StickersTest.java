/*
 * Exercises the sticker album. enter finds roomOrder entry 2 and waits for assets to load;
 * openPack taps the pack button, swipes the pack until its break animation plays and returns the
 * sticker id left waiting to be placed; turnTo swipes pages until page and scroll agree. Tests
 * cover placing a sticker in its slot for 50 experience and keeping it across a restart, a sticker
 * dropped on the wrong page springing back and surviving a restart, and buying a pack for 850
 * coins only when they are there.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.briladex.pet7.Host;
import com.briladex.pet7.Menu;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sticker album: packs opened with a swipe, stickers dragged to their place, pages, saving. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {

	static Stickers enter(Host host) {
		int slot = 0;
		while (Menu.roomOrder[slot] != 2) slot++;
		host.openFromMenu(false, slot);
		host.play(4);
		assertSame(host.game().stickers, host.game().app);
		assertFalse(host.game().stickers.loadingAssets);
		return host.game().stickers;
	}

	/** Takes a pack from the button and swipes it open; returns the sticker it gave. */
	static int openPack(Host host, Stickers room) {
		host.tap(50, 60);
		host.play(1);
		assertTrue(room.spine.isAnimationActive("idle"));
		// A horizontal swipe over the idle pack switches it to break; after 4 s the pack animation
		// is gone and the sticker can be dragged.
		host.drag(100, 400, 400, 400, 0.2f);
		assertTrue(room.spine.isAnimationActive("break"));
		host.play(4);
		assertFalse(room.spine.active());
		assertTrue(room.dragable.active());
		return room.stickerBeingPlaced;
	}

	static void turnTo(Host host, Stickers room, int page) {
		// Up to ten swipes: leftward goes to the next page, rightward to the previous; the loop
		// also waits until menuPos settles at -520 per page, e.g. -1040 for page 2.
		for (int i = 0; i < 10 && (room.page != page || room.menuPos != -520 * page); i++) {
			if (room.page < page) host.drag(400, 600, 150, 600, 0.3f);
			else if (room.page > page) host.drag(150, 600, 400, 600, 0.3f);
			host.play(1.5f);
		}
		assertEquals(page, room.page);
	}

	@Test
	public void aPackIsSwipedOpenAndItsStickerPlacedInTheAlbumAndSaved() throws Exception {
		Host host = new Host().startReturning();
		Stickers room = enter(host);
		assertEquals(3, room.stickersAvailable);
		int id = openPack(host, room);
		assertEquals(2, room.stickersAvailable);
		// There are 35 stickers at 7 per page, so id / 7 is the page and id % 7 the slot: id 23
		// sits on page 3, slot 2.
		assertTrue(id >= 0 && id < 35);

		turnTo(host, room, id / 7);
		float xp = PetEvolutionTest.experience(host);
		Rectangle slot = room.pageBounds[id / 7][id % 7];
		// The drag from this point carries the waiting sticker to the centre of its slot.
		host.drag(420, 40, slot.x + slot.width / 2, slot.y + slot.height / 2, 0.5f);
		assertTrue(room.stickerObtained[id]);
		assertEquals(Stickers.NO_STICKER, room.stickerBeingPlaced);
		assertEquals(1, room.stickersCollected);
		// Placing a sticker for the first time gives 50 experience and clears stickerBeingPlaced
		// to NO_STICKER.
		assertEquals(xp + 50, PetEvolutionTest.experience(host), 0);
		assertTrue(room.spinePlace.active());

		host.back();
		host.play(2);
		assertEquals("MainRoom kitchen", host.screen().replace(" +menu", ""));
		assertEquals(500, host.game().coins);
		host.restart(0);
		host.play(8);
		room = host.game().stickers;
		assertTrue(room.stickerObtained[id]);
		assertEquals(2, room.stickersAvailable);
		// The album reopens on the page last shown, at -520 per page.
		assertEquals(-520 * (id / 7), room.menuPos, 0);
	}

	@Test
	public void aStickerDroppedElsewhereReturnsAndAnUnplacedOneSurvivesARestart() {
		Host host = new Host().startReturning();
		Stickers room = enter(host);
		int id = openPack(host, room);
		// (id / 7 + 1) % 5 picks a page other than the sticker's, wrapping page 4 to 0, so the
		// drop on the slot's screen spot misses.
		turnTo(host, room, (id / 7 + 1) % 5);
		Rectangle slot = room.pageBounds[id / 7][id % 7];
		host.drag(420, 40, slot.x + slot.width / 2, slot.y + slot.height / 2, 0.5f);
		assertFalse(room.stickerObtained[id]);
		host.play(2);
		assertTrue(room.dragable.atOrigin());
		assertEquals(id, room.stickerBeingPlaced);
		// While a sticker waits, the pack button gives nothing.
		host.tap(50, 60);
		host.play(1);
		assertFalse(room.spine.active());
		assertEquals(2, room.stickersAvailable);

		// This tap leaves the room, saving the waiting sticker, which comes back draggable after
		// the restart.
		host.tap(432, 660);
		host.play(2);
		host.restart(0);
		host.play(8);
		room = host.game().stickers;
		assertEquals(id, room.stickerBeingPlaced);
		assertTrue(room.dragable.active());
	}

	@Test
	public void withNoFreePackOneIsBoughtFor850CoinsOnlyWhenTheyAreThere() {
		Host host = new Host().startReturning();
		Stickers room = enter(host);
		// With no free packs and 500 coins, the button gives nothing; with 900, a pack costs 850
		// and leaves 50.
		room.stickersAvailable = 0;
		host.tap(50, 60);
		host.play(1);
		assertFalse(room.spine.active());
		assertEquals(500, host.game().coins);

		host.game().coins = 900;
		host.tap(50, 60);
		host.play(1);
		assertTrue(room.spine.isAnimationActive("idle"));
		assertEquals(50, host.game().coins);
	}
}
