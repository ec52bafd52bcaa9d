/*
 * Opens card packs in the cards room. openPack taps the pack and waits for the idle animation. It
 * then swipes across the pack and waits until the animation stops and a card is waiting to be
 * placed. The first test turns pages to the card's page, drags the card into its slot, and checks
 * it is obtained, with coins untouched and free picks at two, also after a restart. The second
 * sets free picks to zero and checks a pack then costs 850 coins.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Host;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	static Host open() {
		Host h = new Host().startReturning();
		h.openFromMenu(false, 3);
		h.play(4);
		assertSame(h.game().cards, h.game().app);
		return h;
	}

	/** Takes a pack, opens it with a swipe and waits for the dealt card. */
	static int openPack(Host h, Cards c) {
		h.tap(50, 60);
		h.play(1);
		assertTrue(c.spine.isAnimationActive("idle"));
		h.drag(80, 400, 400, 400, 0.2f);
		h.play(5);
		assertFalse(c.spine.active());
		assertNotEquals(Cards.NO_CARD, c.cardBeingPlaced);
		return c.cardBeingPlaced;
	}

	@Test
	public void aFreePackIsOpenedAndItsCardPlacedInTheAlbum() {
		Host h = open();
		Cards c = h.game().cards;
		int card = openPack(h, c);
		assertEquals(2, c.cardsAvailable);
		// Nine cards to a page: card / 9 is the page and card % 9 the slot. Each swipe moves one
		// way toward that page, for at most eight tries; card 22 is page 2, slot 4.
		for (int i = 0; i < 8 && c.page != card / 9; i++) {
			if (c.page < card / 9) h.drag(440, 300, 140, 300, 3);
			else h.drag(40, 300, 340, 300, 3);
			h.play(1.5f);
		}
		assertEquals(card / 9, c.page);
		h.play(2);
		int slot = card % 9;
		// Three slots a row, 140 apart in x from 97 and 170 apart going down from y 553; slot 4
		// lands at (237, 383).
		h.drag(420, 40, 97 + 140 * (slot % 3), 553 - 170 * (slot / 3), 1);
		h.play(1);
		assertTrue(c.cardObtained[card]);
		assertEquals(Cards.NO_CARD, c.cardBeingPlaced);
		assertEquals(500, h.game().coins);
		h.tap(432, 660);
		h.play(3);
		assertNull(h.game().app);
		h.restart(0);
		h.play(8);
		assertTrue(h.game().cards.cardObtained[card]);
		assertEquals(2, h.game().cards.cardsAvailable);
	}

	@Test
	public void withNoFreePicksAPackCosts850Coins() {
		Host h = open();
		Cards c = h.game().cards;
		c.cardsAvailable = 0;
		h.tap(50, 60);
		// With no free picks and the 500 start coins, which is less than 850, tapping the pack
		// starts nothing.
		assertEquals(Cards.NO_CARD, c.cardBeingPlaced);
		assertFalse(c.spine.active());
		h.game().coins = 1000;
		openPack(h, c);
		// 1000 minus the 850 pack leaves 150.
		assertEquals(150, h.game().coins);
		h.back();
		h.play(3);
		assertNull(h.game().app);
	}
}
