package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tiles: tapping the tile's column in the band pays 1 and plays the song's next note; a wrong column or the 30 s clock ends the round. */
@RunWith(RobolectricTestRunner.class)
public class TilesTest {

	static void tapTile(Host host, Tiles t) {
		host.tap(t.correctTile * 120 + 60, 300);
	}

	@Test
	public void rightTilesPayAndAWrongTileOrTheClockEndsTheRound() {
		Host host = MiniGames.open(29, Tiles.class);
		Tiles t = (Tiles) host.game().app;
		MiniGames.play(host);
		host.play(0.6f);
		int coins = host.game().coins;
		t.note = Tiles.SONGS[t.song].length - 2;
		for (int i = 0; i < 3; i++)
			tapTile(host, t);
		// the song's last note is played before it starts over
		assertEquals(1, t.note);
		assertEquals(3, t.score);
		assertEquals(coins + 3, host.game().coins);
		MiniGames.assertEarned(host, coins);

		host.tap((t.correctTile + 1) % 4 * 120 + 60, 300);
		assertTrue(t.gameOver);
		assertEquals(3, t.record);
		host.play(2.5f);
		assertFalse(t.gameOver);
		assertEquals(0, t.score);

		tapTile(host, t);
		host.play(29);
		assertFalse(t.gameOver);
		host.play(1);
		assertTrue(t.gameOver);
		host.play(2.5f);
		MiniGames.exit(host, 443, 660);
	}
}
