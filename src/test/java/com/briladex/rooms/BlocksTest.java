/*
 * Drives the blocks room from menu slot 9. One block is dragged in with the wood circle texture.
 * After a colour is picked and the block menu switched, a second one comes in blue with the blunt
 * shape. The first block is then dragged by its projected screen position. The test leaves and
 * reenters through the still-open rooms window to see both blocks and textures kept. Reset empties
 * the list, and BACK leaves.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.math.Vector3;
import com.briladex.pet7.Host;

@RunWith(RobolectricTestRunner.class)
public class BlocksTest {

	@Test
	public void blocksAreBuiltColouredMovedAndReset() {
		Host h = new Host().startReturning();
		h.openFromMenu(false, 9);
		h.play(2);
		Blocks bl = h.game().blocks;
		assertSame(bl, h.game().app);

		h.drag(50, 305, 300, 250, 1);
		h.play(2);
		assertEquals(1, bl.blocks.size);
		Blocks.Block wood = bl.blocks.get(0);
		// assertSame requires the exact texture object from the room's wood array, not an equal
		// copy.
		assertSame(bl.blockShapeWoodR[Blocks.CIRCLE], wood.text);

		h.tap(149, 369);
		h.play(1.2f);
		h.tap(149, 235);
		assertSame(Blocks.GUY_CLRS, bl.activeColor);
		h.tap(50, 20);
		assertEquals(1, bl.blockMenu);
		h.drag(50, 205, 500, 250, 1);
		h.play(2);
		assertEquals(2, bl.blocks.size);
		Blocks.Block blue = bl.blocks.get(1);
		assertSame(Blocks.GUY_CLRS, blue.color);
		assertSame(bl.blockShapeR[Blocks.BLUNT], blue.text);

		// Projects the body's world position through the room camera onto an 800 by 480 viewport,
		// so the drag starts on the block wherever physics left it.
		Vector3 p = bl.cam.project(new Vector3(wood.body.getPosition().x, wood.body.getPosition().y, 0), 0, 0, 800, 480);
		float before = wood.body.getPosition().x;
		h.drag(p.x, p.y, p.x + 150, p.y + 60, 1.5f);
		h.play(1);
		// A gain of more than 5 world units in x shows the finger's 150 pixel move carried the
		// body.
		assertTrue(wood.body.getPosition().x > before + 5);

		h.tap(752, 383);
		h.play(3);
		assertNull(h.game().app);
		// The menu and its rooms window are still open on the way back.
		h.tap(180, 330);
		h.play(2);
		assertSame(bl, h.game().app);
		assertEquals(2, bl.blocks.size);
		assertSame(bl.blockShapeWoodR[Blocks.CIRCLE], wood.text);
		assertSame(bl.blockShapeR[Blocks.BLUNT], blue.text);

		h.tap(752, 303);
		assertEquals(0, bl.blocks.size);
		h.back();
		h.play(3);
		assertNull(h.game().app);
	}
}
