package com.briladex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.briladex.pet7.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HillClimb from the menu and from the Garage: gas drives to the coins, an empty tank ends the run, leaving goes back. */
@RunWith(RobolectricTestRunner.class)
public class HillClimbTest {

	/** Puts a coin on the road 300 px ahead of the car and holds the gas until it is picked up. */
	static void driveToACoin(Host host, HillClimb h) {
		float cx = h.chassis.getPosition().x / HillClimb.SCL + 300;
		h.pickups.add(new Vector3(cx, h.heightAt(cx) + 40, 0));
		int coins = host.game().coins;
		for (int i = 0; i < 10 && host.game().coins == coins; i++) host.hold(600, 150, 0.5f);
		assertTrue(host.game().coins > coins);
		assertTrue(h.distance > 0);
		host.play(0.5f);
		assertEquals(host.game().coins, StackTest.counter(host));
	}

	@Test
	public void fromTheMenuTheGasReachesCoinsAnEmptyTankEndsTheRunAndTheExitKeepsTheCoins() {
		Host host = new Host().startReturning();
		host.openFromMenu(true, 25);
		host.play(3);
		HillClimb h = (HillClimb) host.game().app;
		host.tap(478, 65);
		host.play(1);
		driveToACoin(host, h);
		// Off the gas, with the fuel cans taken off the road, the tank empties in 30 s and the run ends 3 s after.
		for (int i = 0; i < 40 && !h.gameOver; i++) {
			for (int j = h.pickups.size - 1; j >= 0; j--) if (h.pickups.get(j).z == 1) h.pickups.removeIndex(j);
			host.play(1);
		}
		assertTrue(h.gameOver);
		assertEquals(0, h.fuel, 0);
		host.play(3);
		assertFalse(h.gameOver);
		assertTrue(h.fuel > 0.9f);
		int coins = host.game().coins;
		host.tap(760, 370);
		host.play(1);
		assertEquals("MainRoom kitchen +menu", host.screen());
		assertEquals(coins, host.game().coins);
	}

	@Test
	public void fromTheGaragePlayDrivesItsChoicesAndBackReturnsToTheGarage() {
		Host host = new Host().startReturning();
		host.openFromMenu(false, 11);
		host.play(3);
		assertEquals("Garage", host.screen());
		host.game().garage.terrain = 2;
		host.game().garage.levelEngine = 3;
		host.tap(747, 50);
		host.play(3);
		HillClimb h = (HillClimb) host.game().app;
		assertEquals(2, h.terrain);
		assertEquals(3, h.levelEngine);
		host.tap(478, 65);
		host.play(1);
		driveToACoin(host, h);
		int coins = host.game().coins;
		host.back();
		host.play(2);
		assertEquals("Garage", host.screen());
		assertEquals(coins, host.game().coins);
	}
}
