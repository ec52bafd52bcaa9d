/*
 * Tests the kitchen shop. open() taps the wheel and its shop icon. On the top row, 395 steps the
 * preview forward, 85 steps it back and 240 buys or equips. The kitchen's interior array is read
 * directly to see which floor or wall is shown. A restart then checks that the bought floor was
 * kept, and that BACK leaves the shop without an exit dialog.
 */
package com.briladex.pet7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kitchen shop: categories, previews, refusals, buying, equipping, leaving and the purchase kept after a restart. */
@RunWith(RobolectricTestRunner.class)
public class MainShopTest {

	static MainShop open(Host host) {
		host.tap(416, 84);
		host.play(1.2f);
		host.tap(439, 180);
		host.play(1.5f);
		MainShop shop = host.game().mainRoomShop;
		assertTrue(shop.active);
		return shop;
	}

	@Test
	public void buyEquipAndLeaveTheShop() {
		Host host = new Host().startReturning();
		Game g = host.game();
		// This is the live array of this Game, so previews change it in place; after the restart
		// the new Game's array has to be read again.
		int[] kitchen = g.mainRoom.interior[MainRoom.KITCHEN];
		MainShop shop = open(host);
		assertEquals(MainShop.FLOOR, shop.currentCategory);
		// Floor 1 (400 coins) needs level 2: the lock refuses it.
		host.tap(395, 50);
		assertEquals(1, kitchen[MainRoom.FLOOR]);
		host.tap(240, 50);
		host.play(1.5f);
		assertEquals(500, g.coins);
		assertFalse(shop.unlocked);
		host.tap(85, 50);
		assertEquals(0, kitchen[MainRoom.FLOOR]);
		// Level 4 meets the level-2 lock, so floor 1 is bought for 400 coins: 500 - 400 leaves
		// 100.
		g.stats.level = 4;
		host.tap(395, 50);
		host.tap(240, 50);
		host.play(1.5f);
		assertEquals(100, g.coins);
		assertTrue(shop.unlocked && shop.equipped);
		// Floor 2 costs 700: too few coins.
		host.tap(395, 50);
		host.tap(240, 50);
		host.play(1.5f);
		assertEquals(100, g.coins);
		assertFalse(shop.unlocked);
		// Another category reverts the preview; a wall previewed and left unbought reverts too.
		host.tap(210, 603);
		assertEquals(MainShop.WALL, shop.currentCategory);
		assertEquals(1, kitchen[MainRoom.FLOOR]);
		host.tap(395, 50);
		assertEquals(1, kitchen[MainRoom.WALL]);
		// Leaving the shop with the wall only previewed puts the wall back to 0.
		host.tap(440, 667);
		host.play(1.5f);
		assertFalse(shop.active);
		assertEquals(0, kitchen[MainRoom.WALL]);
		host.restart(0);
		host.play(8);
		assertEquals(1, host.game().mainRoom.interior[MainRoom.KITCHEN][MainRoom.FLOOR]);
		shop = open(host);
		assertTrue(shop.unlocked && shop.equipped);
		host.tap(395, 50);
		// BACK while floor 2 is previewed closes the shop, keeps floor 1 and raises no dialog.
		host.back();
		host.play(1.5f);
		assertFalse(shop.active);
		assertNull(host.dialog());
		assertEquals(1, host.game().mainRoom.interior[MainRoom.KITCHEN][MainRoom.FLOOR]);
	}
}
