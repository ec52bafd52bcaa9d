package com.briladex.games.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.graphics.Texture;
import com.briladex.games.MiniGames;
import com.briladex.pet7.Host;

/** Jump from the games window: the hand launches the pet, tilting steers it to coins, a long fall ends the run. */
@RunWith(RobolectricTestRunner.class)
public class JumpTest {

	@Test
	public void launchedPetClimbsToCoinsAndAFallResetsToTheLauncher() {
		Host host = MiniGames.open(9, Jump.class);
		Jump j = (Jump) host.game().app;
		int coins = host.game().coins;
		float bar = MiniGames.progress(host);
		MiniGames.play(host);
		host.play(0.6f);
		assertTrue(j.moyIdle);
		host.tap(90, 145);
		assertFalse(j.moyIdle);
		// The coins lie where the game's own generator put them: two are moved onto the launched pet's way up.
		for (int k = 0; k < 2 && k < j.coinArray.size(); k++)
			j.coinArray.get(k).bounds.setPosition(j.player.x + 33, j.player.y + 250 + 150 * k);
		// Tilt toward the lowest coin above the pet (else the nearest platform above it).
		for (int i = 0; i < 3600 && host.game().coins < coins + 4 && j.gameOverT <= 0; i++) {
			float target = j.player.x;
			float best = Float.MAX_VALUE;
			for (Coin c : j.coinArray)
				if (c.bounds.y > j.player.y - 20 && c.bounds.y < best) {
					best = c.bounds.y;
					target = c.bounds.x - 33;
				}
			// A coin out of a jump's reach: the lowest sound platform above the one under the pet.
			float low = Float.MAX_VALUE;
			for (Platform p : j.platforms)
				if (best > j.maxY + 100 && !p.broken && !p.spikes && p.collBounds.y > j.maxY - 200 && p.collBounds.y < low) {
					low = p.collBounds.y;
					target = p.collBounds.x + p.width / 2 - 33;
				}
			host.tilt(Math.max(-2.5f, Math.min(2.5f, (j.player.x - target) / 60)));
			host.frame();
		}
		assertTrue(host.game().coins >= coins + 4);
		// With every platform in reach broken, the pet falls through them and the run restarts at the launcher.
		host.tilt(0);
		for (int i = 0; i < 1800 && j.gameOverT <= 0; i++) {
			for (Platform p : j.platforms)
				p.broken = true;
			host.frame();
		}
		assertTrue(j.gameOverT > 0);
		host.play(2.5f);
		assertTrue(j.moyIdle);
		MiniGames.assertEarned(host, coins, bar);
		MiniGames.exit(host, -1, 0);
	}

	@Test
	public void aRunLeftOnARocketStartsTheNextVisitAtTheLauncher() {
		Host host = MiniGames.open(9, Jump.class);
		Jump j = (Jump) host.game().app;
		MiniGames.play(host);
		host.play(0.6f);
		host.tap(90, 145);
		host.play(1);
		// A rocket where the thrown pet is (an item's bounds sit 21 right and 45 up of its place).
		j.itemArray.add(new Item(j, j.player.x - 21, j.player.y - 45, Item.ROCKET));
		host.frame();
		assertNotNull(j.rocket);
		MiniGames.exit(host, -1, 0);
		MiniGames.open(host, 9, Jump.class);
		MiniGames.play(host);
		host.play(0.6f);
		host.tap(90, 145);
		for (int i = 0; i < 1800 && j.gameOverT <= 0; i++) {
			for (Platform p : j.platforms)
				p.broken = true;
			host.frame();
		}
		assertTrue(j.gameOverT > 0);
	}

	@Test
	public void aGingermanAndARocketLeftFarBelowFreeTheirFlames() {
		Host host = MiniGames.open(9, Jump.class);
		Jump j = (Jump) host.game().app;
		MiniGames.play(host);
		host.play(0.6f);
		host.tap(90, 145);
		host.play(1);
		// Each loads flames with their own textures; once passed far below, the run drops them.
		int textures = Texture.getNumManagedTextures();
		j.monsters.add(new Monster(j, 100, j.maxY - 900, Monster.GINGERMAN));
		j.itemArray.add(new Item(j, 100, j.maxY - 900, Item.ROCKET));
		host.frame();
		assertEquals(textures, Texture.getNumManagedTextures());
	}
}
