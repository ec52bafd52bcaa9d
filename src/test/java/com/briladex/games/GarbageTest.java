package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Game;
import com.briladex.pet7.Host;

/** Garbage from the games window: trash dragged to its own can pays, to another can ends the round. */
@RunWith(RobolectricTestRunner.class)
public class GarbageTest {

	/** Waits for an item on screen and drags it down over the can of the given column (type + shift). */
	static void sort(Host h, Garbage gb, int shift) {
		Garbage.Trash t = null;
		for (int i = 0; i < 1200 && t == null; i++) {
			h.frame();
			for (Garbage.Trash item : gb.trash)
				if (item.dragable.getY() < 600 && !item.falling) t = item;
		}
		int can = (t.type + shift) % 5;
		h.drag(t.dragable.getX(), t.dragable.getY(), 47.5f + 96.25f * can, 110, 0.3f);
		h.play(0.5f);
	}

	@Test
	public void trashInItsOwnCanPaysAndInAnotherEndsTheRound() {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 30);
		h.play(3);
		Garbage gb = (Garbage) g.app;
		assertFalse(gb.loadingAssets);
		h.tap(312, 245);
		assertFalse(gb.instructions);
		int coins = g.coins;
		sort(h, gb, 0);
		assertEquals(coins + 3, g.coins);
		assertFalse(gb.gameOver);
		sort(h, gb, 1);
		assertTrue(gb.gameOver);
		for (int i = 0; i < 300 && gb.gameOver; i++) h.frame();
		assertFalse(gb.gameOver);
		assertEquals(0, gb.beamScale, 0);
		h.tap(450, 30);
		h.play(2);
		assertNull(g.app);
		assertEquals(coins + 3, g.coins);
	}
}
