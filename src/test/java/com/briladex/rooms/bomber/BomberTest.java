package com.briladex.rooms.bomber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.briladex.pet7.Host;

@RunWith(RobolectricTestRunner.class)
public class BomberTest {

	static Bomber open(Host h) {
		h.openFromMenu(false, 8);
		h.play(5);
		assertSame(h.game().bomber, h.game().app);
		assertTrue(h.game().bomber.menu);
		return h.game().bomber;
	}

	/** Starts a match against the computer and lets the countdown run out with the bots held still. */
	static void startVsComputer(Host h, Bomber bm) {
		h.tap(400, 271);
		assertFalse(bm.menu);
		for (Bot bot : bm.bots)
			bot.decisionT = 100;
		h.play(3);
		assertTrue(bm.startCountdown <= 0);
	}

	@Test
	public void theChosenCharacterPlaysAndIsKept() {
		Host h = new Host().startReturning();
		Bomber bm = open(h);
		h.tap(194 + 2 * 109.578f + 41, 110);
		assertEquals(2, bm.playerSkin);
		h.tap(400, 271);
		// the bot with the chosen character's index takes the first one
		assertEquals("Luke", bm.players.get(2).name);
		assertEquals("Alice", bm.players.get(1).name);
		assertEquals("Mary", bm.players.get(3).name);
		h.tap(770, 450);
		h.play(3);
		h.restart(0);
		h.play(8);
		assertEquals(2, h.game().bomber.playerSkin);
	}

	@Test
	public void theJoystickWalksBombsBreakCratesAndPowerUpsAndCursesAreTaken() {
		Host h = new Host().startReturning();
		Bomber bm = open(h);
		startVsComputer(h, bm);
		Player p = bm.player;
		if (bm.getCrate(2, 0) == null) bm.blocks.add(new Block(bm, 2, 0, Block.CRATE));
		bm.getCrate(2, 0).powerupToDrop = PowerUp.CURSE_SLOW;
		bm.powerups.add(new PowerUp(bm, 1, 0, PowerUp.FIREPOWER));
		blocked(bm, 0, 2);
		h.hold(130, 100, 0.5f);
		assertEquals(1, p.tileX);
		assertEquals(2, p.bombPower);
		// walking stops at the crate
		h.hold(130, 100, 0.5f);
		assertEquals(1, p.tileX);
		h.tap(700, 100);
		assertEquals(1, bm.bombs.size);
		h.tap(700, 100);
		assertEquals(1, bm.bombs.size);
		// out of the blast: left, then up
		h.hold(70, 100, 0.6f);
		h.hold(100, 130, 0.6f);
		int crates = bm.cratesActive();
		h.play(2);
		assertFalse(p.dead);
		assertNull(bm.getCrate(2, 0));
		assertEquals(500 + 5 * (crates - bm.cratesActive()), h.game().coins);
		// the crate's curse lies where it stood and slows the player down
		assertEquals(PowerUp.CURSE_SLOW, powerUpAt(bm, 2, 0).type);
		h.hold(100, 70, 0.3f);
		h.hold(130, 100, 2f);
		assertEquals(Player.SPEED_CURSED, p.speed, 0);
		assertNull(powerUpAt(bm, 2, 0));
		// a shield lifts the curse and its slowness
		bm.powerups.add(new PowerUp(bm, p.tileX, p.tileY, PowerUp.SHIELD));
		h.play(0.1f);
		assertEquals(Player.SPEED_DEFAULT, p.speed, 0);
		// a bot's "more bombs" is its own; the player's raises the player's bomb limit
		Player bot = bm.players.get(1);
		bm.powerups.add(new PowerUp(bm, bot.tileX, bot.tileY, PowerUp.MORE_BOMBS));
		h.play(0.1f);
		assertNull(powerUpAt(bm, bot.tileX, bot.tileY));
		assertEquals(Bomber.DEFAULT_BOMB_LIMIT, bm.bombLimit);
		bm.powerups.add(new PowerUp(bm, p.tileX, p.tileY, PowerUp.MORE_BOMBS));
		h.play(0.1f);
		assertEquals(Bomber.DEFAULT_BOMB_LIMIT + 1, bm.bombLimit);
	}

	/** Puts a crate on the tile where it is free, so a walk stops before it. */
	static void blocked(Bomber bm, int tileX, int tileY) {
		if (!bm.tileBlocked[tileX][tileY]) bm.blocks.add(new Block(bm, tileX, tileY, Block.CRATE));
	}

	static PowerUp powerUpAt(Bomber bm, int tileX, int tileY) {
		for (PowerUp pu : bm.powerups)
			if (pu.tileX == tileX && pu.tileY == tileY) return pu;
		return null;
	}

	@Test
	public void beatingTheBotsPaysAndTheNextRoundStarts() {
		Host h = new Host().startReturning();
		Bomber bm = open(h);
		startVsComputer(h, bm);
		bm.players.get(1).died();
		bm.players.get(2).died();
		Player mary = bm.players.get(3);
		mary.pos.set(bm.getX(3), bm.getY(0));
		mary.bounds.setPosition(mary.pos.x - 11, mary.pos.y);
		bm.removeCrate(2, 0);
		blocked(bm, 0, 2);
		bm.player.bombPower = 2;
		h.hold(130, 100, 0.45f);
		h.tap(700, 100);
		int crates = bm.cratesActive();
		h.hold(70, 100, 0.6f);
		h.hold(100, 130, 0.6f);
		h.play(2.5f);
		assertTrue(mary.dead);
		int broken = crates - bm.cratesActive();
		for (Block b : bm.blocks)
			if (b.destroyed) broken++;
		assertTrue(bm.matchEnded);
		assertEquals("You won!", bm.victoryMessage);
		// 25 for the bot, then 10 times 5
		h.play(4);
		assertEquals(500 + 5 * broken + 25 + 50, h.game().coins);
		// a new round: everyone back at the start and the countdown running
		h.play(1.5f);
		assertFalse(bm.matchEnded);
		assertTrue(bm.startCountdown > 0);
		for (Player p : bm.players)
			assertFalse(p.dead);
		assertEquals(200, bm.player.pos.x, 0);
	}

	@Test
	public void returnGoesToTheMenuAndExitOrBackToTheMainRoom() {
		Host h = new Host().startReturning();
		Bomber bm = open(h);
		// quick match and friends only ask PvP to connect
		h.tap(204, 273);
		h.tap(595, 273);
		assertTrue(bm.menu);
		startVsComputer(h, bm);
		h.tap(680, 450);
		assertTrue(bm.menu);
		h.tap(770, 450);
		h.play(3);
		assertNull(h.game().app);
		bm = open(h);
		startVsComputer(h, bm);
		h.back();
		assertTrue(bm.menu);
		h.play(1);
		h.back();
		h.play(3);
		assertNull(h.game().app);
	}
}
