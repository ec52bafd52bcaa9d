package com.briladex.games.jump;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		// Tilt toward the lowest coin above the pet (else the nearest platform above it).
		for (int i = 0; i < 3600 && host.game().coins < coins + 4 && j.gameOverT <= 0; i++) {
			float target = j.player.x;
			float best = Float.MAX_VALUE;
			for (Coin c : j.coinArray)
				if (c.bounds.y > j.player.y - 20 && c.bounds.y < best) {
					best = c.bounds.y;
					target = c.bounds.x - 33;
				}
			MiniGames.tilt(Math.max(-2.5f, Math.min(2.5f, (j.player.x - target) / 60)));
			host.frame();
		}
		assertTrue(host.game().coins >= coins + 4);
		// Steer to where no platform lies below: the pet falls and the run restarts at the launcher.
		for (int i = 0; i < 1800 && j.gameOverT <= 0; i++) {
			float target = 0, room = -1;
			for (int x = 0; x <= 420; x += 20) {
				float near = Float.MAX_VALUE;
				for (Platform p : j.platforms)
					if (p.collBounds.y < j.player.y && p.collBounds.y > j.player.y - 700)
						near = Math.min(near, Math.abs(p.collBounds.x + p.width / 2 - x - 33));
				if (near > room) {
					room = near;
					target = x;
				}
			}
			MiniGames.tilt(Math.max(-2.5f, Math.min(2.5f, (j.player.x - target) / 60)));
			host.frame();
		}
		assertTrue(j.gameOverT > 0);
		host.play(2.5f);
		assertTrue(j.moyIdle);
		MiniGames.tilt(0);
		MiniGames.assertEarned(host, coins, bar);
		MiniGames.exit(host, -1, 0);
	}
}
