package com.briladex.rooms.outdoors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briladex.pet7.Host;

@RunWith(RobolectricTestRunner.class)
public class OutdoorTest {

	static Outdoor open(Host h) {
		h.openFromMenu(false, 1);
		h.play(5);
		assertSame(h.game().outdoor, h.game().app);
		return h.game().outdoor;
	}

	@Test
	public void thePetWalksJumpsBouncesClimbsAndSlides() {
		Host h = new Host().startReturning();
		Outdoor o = open(h);
		h.hold(205, 50, 2.5f);
		assertEquals(650, o.bounds.x, 1);
		assertEquals(Outdoor.GROUND, o.bounds.y, 0);
		// a jump under the trampoline falls onto it, and it bounces the pet up again until the pet walks off
		h.tap(740, 50);
		boolean bounced = false;
		for (int i = 0; i < 60 && !bounced; i++) {
			float velY = o.velY;
			h.frame();
			bounced = o.velY > velY + 100;
		}
		assertTrue(bounced);
		assertTrue(o.bounds.y > Outdoor.GROUND + 80);
		h.play(2);
		assertFalse(o.onGround);
		// the slide's ladder: climbing up to the top puts the pet on the slide, which ends on the ground to its left
		h.hold(205, 50, 2.6f);
		assertTrue(o.onLadder);
		h.hold(740, 50, 0.9f);
		assertTrue(o.onSlide);
		h.play(1);
		assertFalse(o.onSlide);
		assertEquals(Outdoor.GROUND, o.bounds.y, 0);
		assertTrue(o.bounds.x < 1100);
		// the ladder at the right end climbs to its top and holds the pet there
		h.hold(205, 50, 2.8f);
		assertTrue(o.onLadder);
		h.hold(740, 50, 1.6f);
		h.play(1);
		assertEquals(Outdoor.LADDER_TOP, o.bounds.y, 0);
		h.hold(590, 50, 0.5f);
		assertEquals(Outdoor.LADDER_TOP - 130, o.bounds.y, 5);
	}

	@Test
	public void theSkateboardCarriesThePetAndBasketsAndTheChestPayCoins() {
		Host h = new Host().startReturning();
		Outdoor o = open(h);
		h.hold(55, 50, 0.5f);
		// walk right and jump: the pet lands on the board, which rolls on with it
		o.input.rightPointer = 0;
		h.play(0.2f);
		o.jump();
		h.play(0.5f);
		o.input.rightPointer = -1;
		h.play(0.4f);
		assertTrue(o.onSkateboard);
		float x = o.bounds.x, board = o.skateboard.bounds.x;
		h.play(1);
		assertTrue(o.bounds.x - x > 20);
		assertEquals(o.bounds.x - x, o.skateboard.bounds.x - board, 1);

		// a ball dropped into the net pays 2 coins, once
		Ball ball = o.balls.get(0);
		ball.ballBounds.setPosition(-450, 480);
		ball.velX = ball.velY = 0;
		h.play(1.5f);
		assertEquals(502, h.game().coins);

		// the chest on the top platform pays 10 when the pet lands by it, then moves elsewhere
		o.onSkateboard = false;
		o.bounds.setPosition(100, 800);
		h.play(0.5f);
		assertTrue(o.onPlatform);
		assertTrue(o.chest.opened);
		assertEquals(512, h.game().coins);
		h.play(4);
		assertFalse(o.chest.opened);
		assertTrue(o.chest.spawnLocation != 0);
	}

	@Test
	public void theTeeterBotAndTheRopeTurnersPlayWithThePet() {
		Host h = new Host().startReturning();
		Outdoor o = open(h);
		// the rope waits at the bottom while the pet stands in it, and turns on while it jumps
		h.hold(55, 50, 3.85f);
		h.play(2);
		float deg = o.jumpingRope.deg;
		assertTrue(deg > 175 && deg < 180);
		h.tap(740, 50);
		h.play(0.3f);
		assertTrue(o.jumpingRope.deg > 180);

		h.hold(55, 50, 1.45f);
		h.play(1);
		assertTrue(o.teeter.available());
		h.tap(750, 170);
		assertTrue(o.onTeeter);
		// the bot pushes its side up; the pet's push sends it back and the bot pushes again
		h.play(2);
		assertEquals(-Teeter.ANGLE_LIM, o.teeter.tween.getValue(), 0);
		h.play(2);
		assertEquals(-Teeter.ANGLE_LIM, o.teeter.tween.getValue(), 0);
		h.hold(740, 50, 0.5f);
		assertTrue(o.teeter.jumping);
		h.play(0.6f);
		assertEquals(Teeter.ANGLE_LIM, o.teeter.tween.getValue(), 0);
		h.play(2);
		assertEquals(-Teeter.ANGLE_LIM, o.teeter.tween.getValue(), 0);
		h.tap(750, 170);
		assertFalse(o.onTeeter);
	}

	@Test
	public void aThemeIsBoughtWithCoinsAndLevelAndKept() {
		Host h = new Host().startReturning();
		Outdoor o = open(h);
		h.tap(42, 377);
		h.play(1.5f);
		assertTrue(o.shop.active);
		h.tap(555, 50);
		assertEquals(1, o.theme);
		// level 1 is too low for theme 1
		h.tap(400, 50);
		h.play(1.2f);
		assertEquals(500, h.game().coins);
		assertFalse(o.shop.storage.isUnlocked(0, 1));
		// level 5 but too few coins
		h.game().stats.level = 5;
		h.tap(555, 50);
		h.tap(245, 50);
		h.tap(400, 50);
		h.play(1.2f);
		assertEquals(500, h.game().coins);
		h.game().coins = 2500;
		h.tap(400, 50);
		assertEquals(500, h.game().coins);
		assertTrue(o.shop.equipped);
		// a previewed theme is dropped on closing, the bought one stays
		h.tap(555, 50);
		assertEquals(2, o.theme);
		h.back();
		h.play(1.5f);
		assertFalse(o.shop.active);
		assertEquals(1, o.theme);
		h.tap(750, 440);
		h.play(3);
		h.restart(0);
		h.play(8);
		o = h.game().outdoor;
		assertEquals(1, o.theme);
		assertTrue(o.shop.storage.isUnlocked(0, 1));
		assertEquals(500, h.game().coins);
	}

	@Test
	public void theOnlineButtonOnlyAsksToConnectAndExitOrBackLeave() {
		Host h = new Host().startReturning();
		Outdoor o = open(h);
		h.tap(660, 440);
		h.play(1);
		assertSame(o, h.game().app);
		assertFalse(o.multiplayer || o.multiplayerSearch || o.inMultiplayerRoom);
		h.tap(750, 440);
		h.play(3);
		assertNull(h.game().app);
		open(h);
		h.back();
		h.play(3);
		assertNull(h.game().app);
	}

	@Test
	public void aCloudIsDrawnAtItsOwnOpacity() throws Exception {
		Host h = new Host().startReturning();
		Outdoor o = open(h);
		Cloud cloud = o.clouds.first();
		SpriteBatch b = h.game().b;
		b.begin();
		cloud.draw();
		b.end();
		// the colour the batch packed into the cloud's first corner
		Field vertices = SpriteBatch.class.getDeclaredField("vertices");
		vertices.setAccessible(true);
		Color drawn = new Color();
		Color.abgr8888ToColor(drawn, ((float[]) vertices.get(b))[SpriteBatch.C1]);
		assertEquals(cloud.alpha, drawn.a, 0.01f);
		assertEquals(Color.WHITE, b.getColor());
	}
}
