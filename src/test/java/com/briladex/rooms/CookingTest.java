/*
 * Drives the cooking room from menu slot 16. Three dragged ingredients complete the first recipe
 * at a cost of 40. Buying spends it, and starting the machine adds one food of category 1, index 6
 * to the kitchen. A later tap resets the machine and the cost. A restart shows the food and 460
 * coins kept. The second test drops a non-matching ingredient, which hides recipe 0 and completes
 * nothing. Buying is then refused, and reset clears the cost and shows recipe 0 again.
 */
package com.briladex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.utils.Array;
import com.briladex.pet7.Host;

@RunWith(RobolectricTestRunner.class)
public class CookingTest {

	static Host open() {
		Host h = new Host().startReturning();
		h.openFromMenu(false, 16);
		h.play(4);
		assertSame(h.game().cooking, h.game().app);
		return h;
	}

	/** The quantity of a food (category, index) in the kitchen. */
	static int food(Host h, int category, int index) throws Exception {
		Object kitchen = h.game().mainRoom.kitchen;
		Field f = kitchen.getClass().getDeclaredField("food");
		f.setAccessible(true);
		for (Object food : (Array<?>) f.get(kitchen)) {
			Field c = food.getClass().getDeclaredField("category"), i = food.getClass().getDeclaredField("index"),
					q = food.getClass().getDeclaredField("quantity");
			c.setAccessible(true);
			i.setAccessible(true);
			q.setAccessible(true);
			if (c.getInt(food) == category && i.getInt(food) == index) return q.getInt(food);
		}
		return 0;
	}

	@Test
	public void buyingARecipesIngredientsAndCookingAddsThePastryToTheKitchen() throws Exception {
		Host h = open();
		Cooking c = h.game().cooking;
		int before = food(h, 1, 6);
		h.drag(60, 580, 140, 280, 1);
		h.drag(60, 450, 100, 280, 1);
		h.drag(180, 580, 180, 280, 1);
		h.play(2);
		assertEquals(40, c.cost);
		assertSame(c.recipes.get(0), c.recipeComplete);
		h.tap(418, 250);
		// 500 start coins minus the 40 cost.
		assertEquals(460, h.game().coins);
		h.play(4);
		assertEquals(0, c.ingredients.size);
		h.tap(116, 545);
		assertTrue(c.startedMachine);
		// The food is counted as soon as the machine starts, before the machine's animation ends.
		assertEquals(before + 1, food(h, 1, 6));
		h.play(12);
		assertFalse(c.machine.active());
		h.tap(298, 359);
		h.play(3);
		assertFalse(c.startedMachine);
		assertEquals(0, c.cost);
		h.tap(450, 670);
		h.play(3);
		assertNull(h.game().app);
		h.restart(0);
		h.play(8);
		assertEquals(before + 1, food(h, 1, 6));
		assertEquals(460, h.game().coins);
	}

	@Test
	public void aWrongIngredientRulesARecipeOutAndResetEmptiesTheBasket() {
		Host h = open();
		Cooking c = h.game().cooking;
		h.drag(60, 580, 140, 280, 1);
		h.drag(420, 580, 140, 280, 1);
		h.play(2);
		assertFalse(c.recipes.get(0).visible);
		assertTrue(c.recipes.get(2).visible);
		assertNull(c.recipeComplete);
		h.tap(418, 250);
		// With no recipe complete the buy tap spends nothing.
		assertEquals(500, h.game().coins);
		h.tap(339, 250);
		assertEquals(0, c.cost);
		assertTrue(c.recipes.get(0).visible);
		h.back();
		h.play(3);
		assertNull(h.game().app);
	}
}
