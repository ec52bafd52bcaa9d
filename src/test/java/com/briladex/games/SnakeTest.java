package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.utils.Array;
import com.briladex.pet7.Game;
import com.briladex.pet7.Host;

/** Snake from the games window: flings steer the head onto fruit, which pays; biting the body ends the round. */
@RunWith(RobolectricTestRunner.class)
public class SnakeTest {

	static int head(Snake s, String axis) throws Exception {
		return (Integer) MiniGames.get(((Array<?>) s.parts).get(0), axis);
	}

	/** Flings toward a direction in degrees (0 right, 90 up, 180 left, 270 down). */
	static void fling(Host h, int dir) {
		float dx = dir == 0 ? 150 : dir == 180 ? -150 : 0, dy = dir == 90 ? 150 : dir == 270 ? -150 : 0;
		h.drag(240 - dx / 2, 400 - dy / 2, 240 + dx / 2, 400 + dy / 2, 0.05f);
	}

	/** Frames until the head has moved on one tile. */
	static void step(Host h, Snake s) throws Exception {
		int x = head(s, "tileX"), y = head(s, "tileY");
		for (int i = 0; i < 60 && x == head(s, "tileX") && y == head(s, "tileY"); i++) h.frame();
	}

	/** Whether a turn by turn degrees from dir, then back against dir, keeps the head on free tiles of the field. */
	static boolean room(Snake s, int dir, int turn) throws Exception {
		int a = (dir + turn) % 360, x = head(s, "tileX"), y = head(s, "tileY");
		int ax = x + (a == 0 ? 1 : a == 180 ? -1 : 0), ay = y + (a == 90 ? 1 : a == 270 ? -1 : 0);
		int[][] tiles = {{ax, ay}, {ax - (dir == 0 ? 1 : dir == 180 ? -1 : 0), ay - (dir == 90 ? 1 : dir == 270 ? -1 : 0)}};
		if (s.outOfBounds()) return false;
		for (int[] t : tiles) {
			if (t[0] < 0 || t[0] > 23 || t[1] < 0 || t[1] > 25) return false;
			for (Snake.Fruit fr : s.fruit)
				if (!fr.eaten && fr.tileX == t[0] && fr.tileY == t[1]) return false;
		}
		return true;
	}

	@Test
	public void fruitPaysAndBitingTheBodyEndsTheRound() throws Exception {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 7);
		h.play(3);
		Snake s = (Snake) g.app;
		assertFalse(s.loadingAssets);
		h.tap(312, 245);
		assertFalse((Boolean) MiniGames.get(s, "instructions"));
		int coins = g.coins;
		// Steer for a fruit: across first, then up or down.
		for (int i = 0; i < 3600 && s.parts.size < 5 && !(Boolean) MiniGames.get(s, "gameOver"); i++) {
			int x = head(s, "tileX"), y = head(s, "tileY"), fx = 0, fy = 0;
			for (Snake.Fruit fr : s.fruit)
				if (!fr.eaten) {
					fx = fr.tileX;
					fy = fr.tileY;
				}
			int dir = (Integer) MiniGames.get(s, "direction"), want = fx > x ? 0 : fx < x ? 180 : fy > y ? 90 : 270;
			if (Math.abs(want - dir) == 180) want = fy >= y ? 90 : 270;
			if (Math.abs(want - dir) == 180) want = 0;
			if (want != dir && !s.outOfBounds()) {
				fling(h, want);
				// A second turn before the head has moved on would send it back into its neck.
				x = head(s, "tileX");
				y = head(s, "tileY");
				for (int j = 0; j < 60 && x == head(s, "tileX") && y == head(s, "tileY"); j++) h.frame();
			} else h.frame();
		}
		assertFalse((Boolean) MiniGames.get(s, "gameOver"));
		assertEquals(5, s.parts.size);
		assertEquals(coins + 10, g.coins);
		// Five long, a tight turn of four bites the tail. Each fling comes just after a step, so it lands before
		// the next one; the turn goes to the side where its two tiles are on the field and free of fruit.
		int dir = (Integer) MiniGames.get(s, "direction"), turn = 0;
		for (int i = 0; i < 60 && turn == 0; i++) {
			step(h, s);
			turn = room(s, dir, 90) ? 90 : room(s, dir, 270) ? 270 : 0;
		}
		for (int k = 1; k <= 4 && !(Boolean) MiniGames.get(s, "gameOver"); k++) {
			fling(h, (dir + turn * k) % 360);
			step(h, s);
		}
		assertTrue((Boolean) MiniGames.get(s, "gameOver"));
		for (int i = 0; i < 300 && (Boolean) MiniGames.get(s, "gameOver"); i++) h.frame();
		assertEquals(3, s.parts.size);
		h.tap(443, 660);
		h.play(2);
		assertNull(g.app);
		assertEquals(coins + 10, g.coins);
	}

	@Test
	public void aSecondFlingBeforeTheNextStepCannotTurnTheHeadBack() throws Exception {
		Host h = new Host().startReturning();
		Snake s = MiniGames.open(h, 7, Snake.class);
		MiniGames.play(h);
		step(h, s);
		int y = head(s, "tileY");
		// Moving right: up, then left before the head has moved on.
		fling(h, 90);
		fling(h, 180);
		step(h, s);
		assertFalse((Boolean) MiniGames.get(s, "gameOver"));
		assertEquals(y + 1, head(s, "tileY"));
	}
}
