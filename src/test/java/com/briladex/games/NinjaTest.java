package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.math.Rectangle;
import com.briladex.pet7.Game;
import com.briladex.pet7.Host;

/** Ninja from the games window: jumping clear of obstacles onto coins pays, running into one ends the round. */
@RunWith(RobolectricTestRunner.class)
public class NinjaTest {

	/** The obstacles' bounds (Obstacle is private to Ninja). */
	static Rectangle nextObstacle(Ninja n) throws Exception {
		Rectangle next = null;
		for (Object o : n.obstacles) {
			Rectangle r = (Rectangle) MiniGames.get(o, "bounds");
			if (r.y + r.height > n.player.y - 40 && (next == null || r.y < next.y)) next = r;
		}
		return next;
	}

	@Test
	public void coinsOnTheFreeWallPayAndAnObstacleEndsTheRound() throws Exception {
		Host h = new Host().startReturning();
		Game g = h.game();
		h.openFromMenu(true, 2);
		h.play(3);
		Ninja n = (Ninja) g.app;
		assertFalse(n.loadingAssets);
		h.tap(312, 245);
		assertFalse(n.instructions);
		int coins = g.coins;
		// Jump to the other wall whenever the next obstacle is on the pet's wall.
		for (int i = 0; i < 3600 && g.coins < coins + 10 && !n.gameOver; i++) {
			Rectangle o = nextObstacle(n);
			if (o != null && !n.jumping && n.inputCD <= 0 && (o.x < 200) == n.leftSide) h.tap(240, 400);
			else h.frame();
		}
		assertFalse(n.gameOver);
		assertEquals(coins + 10, g.coins);
		// Stay on the wall: an obstacle comes down on the pet.
		for (int i = 0; i < 1500 && !n.gameOver; i++) h.frame();
		assertTrue(n.gameOver);
		for (int i = 0; i < 300 && n.gameOver; i++) h.frame();
		assertEquals(0, n.obstacles.size);
		h.tap(443, 660);
		h.play(2);
		assertNull(g.app);
		assertTrue(g.coins >= coins + 10);
	}
}
