package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SliceFruit (slot 40): swipe through the fruit, not the stone. */
@RunWith(RobolectricTestRunner.class)
public class SliceFruitTest {

	/** Plays until a fruit (or the stone) is near the top of its flight in the middle of the screen, with no stone in the way of a fruit's swipe. */
	static SliceFruit.Fruit atTop(Host host, SliceFruit t, boolean stone) {
		for (int i = 0; i < 20000; i++) {
			for (SliceFruit.Fruit f : t.fruits)
				if (f.active && (f.type == 4) == stone && Math.abs(f.vel.y) < 120 && f.pos.y > 200 && f.pos.y < 560 && f.pos.x > 120 && f.pos.x < 360
						&& (stone || !stoneNear(t, f.pos.y))) return f;
			host.frame();
		}
		return null;
	}

	static boolean stoneNear(SliceFruit t, float y) {
		for (int i = 0; i < t.fruits.size; i++) if (t.fruits.get(i).type == 4 && Math.abs(t.fruits.get(i).pos.y - y) < 150) return true;
		return false;
	}

	static void swipe(Host host, SliceFruit.Fruit f) {
		host.drag(f.pos.x - 150, f.pos.y, f.pos.x + 150, f.pos.y, 0.1f);
	}

	@Test
	public void slicedFruitEarnCoinsAndTheStoneStartsACountdown() throws Exception {
		Host host = new Host().startReturning();
		SliceFruit t = MiniGames.open(host, 40, SliceFruit.class);
		assertSame(t.swipe, Gdx.input.getInputProcessor());
		host.tap(312, 245);
		host.play(0.5f);
		for (int k = 0; k < 3; k++) {
			SliceFruit.Fruit f = atTop(host, t, false);
			assertNotNull(f);
			swipe(host, f);
			assertFalse("sliced", f.active);
		}
		int coins = host.game().coins;
		assertTrue(coins >= 503);
		assertTrue(t.score >= 3);
		assertEquals((coins - 500) / 300f, MiniGames.progress(host), 1e-4);
		int score = t.score;
		SliceFruit.Fruit stone = atTop(host, t, true);
		assertNotNull(stone);
		swipe(host, stone);
		// The same swipe may slice a fruit before it reaches the stone.
		coins = host.game().coins;
		assertEquals(0, t.score);
		assertTrue(t.record >= score);
		score = t.record;
		assertTrue(t.displayCountDown);
		assertEquals(0, t.fruits.size);
		host.play(3.2f);
		assertFalse(t.displayCountDown);
		assertTrue(t.fruits.size > 0);
		host.tap(443, 632);
		MiniGames.assertBackInMainRoom(host, coins);
		assertFalse(Gdx.input.getInputProcessor() == t.swipe);
		// The record is written with the game's next save: here, when the player leaves the app.
		host.restart(0);
		assertEquals("the record is saved", score, host.game().prefs.getInteger("fruitRecord"));
	}

}
