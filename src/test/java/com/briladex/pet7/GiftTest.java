package com.briladex.pet7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briladex.utils.Gift;
import com.briladex.utils.SpineObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A gift waits after 12 hours away; a tap gives one reward, once; a later gift shows again. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	/** Comes back after the minutes away with the waiting gift moved to the kitchen, where the player is. */
	static Gift giftInKitchen(Host host, int minutesAway) {
		host.restart(minutesAway);
		host.play(8);
		Gift gift = host.game().mainRoom.gift;
		assertTrue(gift.active);
		gift.room = MainRoom.KITCHEN;
		host.restart(0);
		host.play(8);
		return host.game().mainRoom.gift;
	}

	static int rewards(Game g) {
		return g.cards.cardsAvailable + g.stickers.stickersAvailable + g.coins / 100;
	}

	static boolean drawn(Gift gift) throws ReflectiveOperationException {
		Field f = Gift.class.getDeclaredField("gift");
		f.setAccessible(true);
		return ((SpineObject) f.get(gift)).active();
	}

	@Test
	public void aGiftAfterTwelveHoursAwayGivesOneRewardOnce() throws Exception {
		Host host = new Host().startReturning();
		host.restart(700);
		host.play(8);
		assertFalse(host.game().mainRoom.gift.active);
		Gift gift = giftInKitchen(host, 20);
		Game g = host.game();
		assertTrue(drawn(gift));
		int before = rewards(g);
		for (int i = 0; i < 4; i++) {
			host.tap(74, 183);
			host.play(0.3f);
		}
		host.play(3);
		assertEquals(before + 1, rewards(g));
		assertFalse(gift.active);
		host.tap(74, 183);
		host.play(3);
		assertEquals(before + 1, rewards(g));
		// Another 12 hours away: a new gift waits and is drawn.
		gift = giftInKitchen(host, 720);
		assertTrue(drawn(gift));
		before = rewards(host.game());
		host.tap(74, 183);
		host.play(3);
		assertEquals(before + 1, rewards(host.game()));
	}
}
