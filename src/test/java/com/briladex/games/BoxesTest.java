package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Game;
import com.briladex.pet7.Host;

/** Boxes from the games window: walking onto a coin pays, a crate on the head ends the round. */
@RunWith(RobolectricTestRunner.class)
public class BoxesTest {

	/** Holds the half of the screen that walks the pet toward x (none when it is there); returns the side held. */
	static int walk(Host h, Boxes bx, float x, int held) {
		float pet = bx.groundBound.x + bx.groundBound.width / 2;
		int side = pet < x - 8 ? 1 : pet > x + 8 ? -1 : 0;
		if (side != held) {
			if (held != 0) h.touch(MotionEvent.ACTION_UP, held > 0 ? 400 : 80, 400);
			if (side != 0) h.touch(MotionEvent.ACTION_DOWN, side > 0 ? 400 : 80, 400);
		}
		h.frame();
		return side;
	}

	@Test
	public void aCoinUnderfootPaysAndACrateOnTheHeadEndsTheRound() {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 44);
		h.play(3);
		Boxes bx = (Boxes) g.app;
		assertFalse(bx.loadingAssets);
		// The crates' columns come from the game's own generator: a seeded one gives the same rain each run.
		bx.gen = new Random(1);
		h.tap(312, 245);
		h.play(1);
		assertFalse(bx.instructions);
		int coins = g.coins, held = 0;
		// Walk to the first coin that has come to rest, away from crates still falling.
		for (int i = 0; i < 3600 && g.coins == coins && !bx.gameOver; i++) {
			float target = bx.groundBound.x + bx.groundBound.width / 2;
			for (Boxes.BoxCoin c : bx.coins)
				if (c.collided) target = c.bounds.x + 15;
			for (Boxes.Box b : bx.boxes)
				if (!b.collided && Math.abs(b.bounds.x + 40 - target) < 80) target = b.bounds.x + (b.bounds.x > 240 ? -80 : 160);
			held = walk(h, bx, target, held);
		}
		walk(h, bx, bx.groundBound.x + bx.groundBound.width / 2, held);
		assertFalse(bx.gameOver);
		assertEquals(coins + 2, g.coins);
		held = 0;
		// Stand under the next falling crate.
		for (int i = 0; i < 3600 && !bx.gameOver; i++) {
			float target = bx.groundBound.x + bx.groundBound.width / 2;
			for (Boxes.Box b : bx.boxes)
				if (!b.collided) target = b.bounds.x + 40;
			held = walk(h, bx, target, held);
		}
		walk(h, bx, bx.groundBound.x + bx.groundBound.width / 2, held);
		assertTrue(bx.gameOver);
		// The walk under the crate may pass over another coin: exit keeps what was held at the end.
		coins = g.coins;
		for (int i = 0; i < 300 && bx.gameOver; i++) h.frame();
		assertEquals(0, bx.crates);
		h.tap(443, 632);
		h.play(2);
		assertNull(g.app);
		assertEquals(coins, g.coins);
	}

	@Test
	public void threeCratesFromAPoolOfTwoColumnsFallAsTwo() throws Exception {
		Boxes bx = MiniGames.open(new Host().startReturning(), 44, Boxes.class);
		// After a minute three crates may fall at once; the draws take the pool's entries in turn.
		bx.gameTime = 61;
		bx.gen = new Random() {
			int k;

			@Override
			public int nextInt(int n) {
				return n == 2 ? 1 : k++ % n;
			}
		};
		bx.possibleCrateLoc.clear();
		bx.possibleCrateLoc.addAll(1, 1, 2, 2);
		int boxes = bx.boxes.size;
		Thread spawn = new Thread(bx::spawnBoxes);
		spawn.setDaemon(true);
		spawn.start();
		spawn.join(5000);
		assertFalse("the spawn never ends", spawn.isAlive());
		assertEquals(boxes + 2, bx.boxes.size);
	}
}
