package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Game;
import com.briladex.pet7.Host;

/** Bouncy from the games window: blobs bounced three times on the umbrella pay, a dropped blob ends the round. */
@RunWith(RobolectricTestRunner.class)
public class BouncyTest {
	@Test
	public void bouncedBlobsPayAndADroppedBlobEndsTheRound() throws Exception {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 43);
		h.play(3);
		Bouncy b = (Bouncy) g.app;
		assertFalse(b.loadingAssets);
		h.tap(312, 245);
		assertFalse(b.instructions);
		int coins = g.coins;
		// Keep the umbrella under the falling blob that is lowest.
		h.touch(MotionEvent.ACTION_DOWN, 240, 300);
		for (int i = 0; i < 3600 && g.coins == coins; i++) {
			Bouncy.Blob next = null;
			for (Bouncy.Blob blob : b.blobs)
				if (blob.pos.x > 60 && blob.pos.y > 200 && blob.yVel < 0 && (next == null || blob.pos.y < next.pos.y)) next = blob;
			if (next != null) h.touch(MotionEvent.ACTION_MOVE, next.pos.x, 300);
			h.frame();
		}
		assertEquals(coins + 5, g.coins);
		assertEquals(0, b.gameOverT, 0);
		// Let go: a blob falls past the umbrella and the round starts over.
		h.touch(MotionEvent.ACTION_UP, 240, 300);
		for (int i = 0; i < 1800 && b.gameOverT == 0; i++) h.frame();
		assertTrue(b.gameOverT > 0);
		h.play(1.5f);
		assertEquals(0, b.score);
		// A blob already on its way may still pay while the umbrella is let go: the exit keeps what was earned.
		int kept = g.coins;
		h.back();
		h.play(2);
		assertNull(g.app);
		assertEquals(kept, g.coins);
	}
}
