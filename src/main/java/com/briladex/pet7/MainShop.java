/*
 * Runs an in-room shop overlay where the player steps through the items of the current room's four
 * categories (wall, floor, left, right), previews them on the room and buys or equips them. toggle
 * animates the overlay in or out. update handles touch and back-key input only while the overlay
 * is active and no toggle tween is running. draw scales, spins and slides every element by the
 * tween value. Items are listed sorted by unlock level, then price. currentIndex is a position in
 * that list, and updateCurrentItem turns it into the real item index and its price, level and lock
 * state. mainRoom.setOriginal and restoreOriginal bracket each category visit and are called on
 * category change, on leaving and on pause.
 */
package com.briladex.pet7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.briladex.utils.BaseClass;
import com.briladex.utils.Storage;
import com.briladex.utils.Tweenable;
import com.briladex.utils.shop.Level;
import com.briladex.utils.shop.Prices;

import java.util.Comparator;

public class MainShop extends BaseClass {

	final static int WALL = 0, FLOOR = 1, LEFT = 2, RIGHT = 3;
	/**
	 * Horizontal distance of each arrow centre from x = 240, so the arrows sit at x = 85 and x =
	 * 395.
	 */
	static float ARROW_GAP = 155;

	boolean scaleTweenActive, justTouched, unlocked, equipped, lowLevel;
	float x, y, delta;
	MainRoom mainRoom;
	public Storage[] storage = new Storage[3];// 0 = kitchen, 1 = bath, 2 =
												// bed
	public boolean active, tweenActive;
	/**
	 * currentIndex is a position in sortedItemArray, while currentItem is the item index found at
	 * that position; price, level and the item lookups all use currentItem.
	 */
	int currentCategory = FLOOR, room, currentIndex, currentItem, price, level;

	// Tweens
	Tweenable tween = new Tweenable(), lockTween = new Tweenable(), coinTween = new Tweenable();
	TextureRegion[] categoryTextures;

	// Bounds
	Rectangle purchaseBounds = new Rectangle(133, 24, 214, 53);
	/**
	 * Both arrows are centred vertically on the purchase rectangle: 24 + 53 / 2 = 50.5.
	 */
	Circle leftArrow = new Circle(240 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2,
			50), rightArrow = new Circle(240 + ARROW_GAP,
					purchaseBounds.y + purchaseBounds.height / 2, 50);
	/**
	 * Icon centres for this room, in WALL, FLOOR, LEFT, RIGHT order; setShopBounds copies them
	 * into categoryBounds with radius 50.
	 */
	Vector2[] KITCHEN_BOUNDS = { 
		new Vector2(210, 603), // wall
		new Vector2(90, 202), // floor
		new Vector2(87, 481), // left
		new Vector2(407, 498) };// right

	Vector2[] BATHROOM_BOUNDS = { 
		new Vector2(333, 525), // wall
		new Vector2(352, 170), // floor
		new Vector2(169, 499), // left
		new Vector2(433, 375) };// right
	
	Vector2[] BEDROOM_BOUNDS = { 
		new Vector2(220, 604), // wall
		new Vector2(96, 177), // floor
		new Vector2(72, 436), // left
		new Vector2(276, 348) };// right

	/**
	 * Indexed by room, the same index used for storage and the price and level tables.
	 */
	Vector2[][] SHOP_BOUNDS = { KITCHEN_BOUNDS, BATHROOM_BOUNDS, BEDROOM_BOUNDS };
	Circle[] categoryBounds = { new Circle(), new Circle(), new Circle(), new Circle() };
	Circle exitBounds = new Circle(440, 667, 50);

	Sort sorter = new Sort();
	Array<Item> sortedItemArray = new Array<Item>();

	public MainShop(Game game) {
		super(game);

		// Set up storage
		storage[MainRoom.KITCHEN] = new Storage(game, "kitchen");
		storage[MainRoom.BATHROOM] = new Storage(game, "bathroom");
		storage[MainRoom.BEDROOM] = new Storage(game, "bedroom");

		mainRoom = game.mainRoom;
	}

	class Item {
		int index, value;

		Item(int index, int value) {
			this.index = index;
			this.value = value;
		}
	}

	private void changeCategory(int i) {
		mainRoom.restoreOriginal(currentCategory);
		
		currentCategory = i;
		createSortedItemArray();
		mainRoom.setOriginal(currentCategory);
		updateCurrentItem();
	}

	/**
	 * Sort key is level * 100000 + price, so level decides first. For example, level 2 at price
	 * 300 gives 200300, which sorts after level 1 at price 5000, which gives 105000.
	 */
	private void createSortedItemArray() {
		sortedItemArray.clear();

		for (int i = 0; i < Prices.MAIN_ROOM[room][currentCategory].length; i++) {
			sortedItemArray.add(new Item(i, Prices.MAIN_ROOM[room][currentCategory][i]
					+ Level.MAIN_ROOM[room][currentCategory][i] * 100000));
		}

		sortItemArray();
	}

	private void equipItem() {
		// Equivalent to unlocked || unlockedItem(): a purchase is tried only for a locked item,
		// and if it fails nothing is equipped.
		if (!unlocked && unlockedItem() || unlocked) {
			mainRoom.setOriginal(currentCategory);
			updateCurrentItem();
		}
	}

	/**
	 * Wraps a single step past either end: -1 becomes max - 1 and max becomes 0.
	 */
	private int getModifiedValue(int index, int max) {
		if (index < 0)
			index = max - 1;
		else if (index >= max)
			index = 0;
		return index;
	}

	private void leave() {
		toggle();
		mainRoom.restoreOriginal(currentCategory);
	}

	/**
	 * Only one pulse runs at a time. The tween plays 0.25 s half-cycles four times with yoyo,
	 * ending back at its start value, and the callback then frees the flag.
	 */
	private void scaleReq(final Tweenable t) {
		if (!scaleTweenActive) {
			scaleTweenActive = true;
			Tween.to(t, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0)
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							scaleTweenActive = false;
						}
					}).start(m.tweenManager);
		}
	}

	private void setShopBounds() {
		for (int i = 0; i < 4; i++)
			categoryBounds[i].set(SHOP_BOUNDS[room][i].x, SHOP_BOUNDS[room][i].y, 50);
	}

	/**
	 * room must be read first, because the sort, textures and bounds are all indexed by it.
	 */
	private void setupShop() {
		room = g.mainRoom.room;

		createSortedItemArray();
		setShopTextures();
		setShopBounds();
		mainRoom.setOriginal(currentCategory);
		updateCurrentItem();
	}

	/**
	 * The level lock is checked before coins, and coins are only deducted once both checks pass;
	 * each failure pulses its own icon instead.
	 */
	private boolean unlockedItem() {
		boolean unlocked = false;

		if (lowLevel)
			scaleReq(lockTween);
		else if (g.coins < price)
			scaleReq(coinTween);
		else {
			g.coins -= price;
			g.playSound(a.purchaseS);
			storage[room].unlock(currentCategory, currentItem);
			unlocked = true;
		}
		return unlocked;
	}

	void changeItem(int i) {
		// The wrap count comes from MainRoom.ROOM_ASSETS[room], not from the size of the sorted
		// list.
		currentIndex = getModifiedValue(currentIndex + i, MainRoom.ROOM_ASSETS[room]);
		int index = getItemFromOrder(currentIndex);

		// Applies the item to the room right away as a preview; it is kept only if equipItem later
		// calls setOriginal.
		switch (currentCategory) {
		case WALL:
			mainRoom.setWall(index);
			break;
		case FLOOR:
			mainRoom.setFloor(index);
			break;
		case LEFT:
			mainRoom.setLeft(index);
			break;
		case RIGHT:
			mainRoom.setRight(index);
			break;
		}
		updateCurrentItem();
	}

	public void draw() {
		// At tween value 0 the overlay is fully closed, so nothing is drawn.
		if (tween.getValue() <= 0)
			return;

		for (int i = 0; i < categoryBounds.length; i++) {
			// Icons grow from 0 to full size and spin one turn as the tween runs; the selected
			// icon also adds g.iconPulse to its scale.
			m.drawTexture(categoryTextures[i], categoryBounds[i].x, categoryBounds[i].y,
					tween.getValue() + (currentCategory == i ? g.iconPulse : 0), 360 * tween.getValue());

			if (i == currentCategory)
				g.shopParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y, tween.getValue() * 32,
						tween.getValue());
		}

		// Slides the bottom panel up from 120 px below its rest position as the tween goes from 0
		// to 1.
		float yOffset = -120 + 120 * tween.getValue();

		m.drawTexture(a.shopPurchaseBkR, 240, 50 + yOffset);
		a.font.setColor(Color.WHITE);

		// An unlocked item shows only its equipped state. A locked one shows its price and coin,
		// plus a padlock and the required level when the player's level is too low.
		if (unlocked)
			m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 240,
					50 + yOffset);
		else {
			if (lowLevel) {
				m.drawTexture(a.shopLockedR, 184, 95 + yOffset);
				m.drawTexture(a.shopLockR, 147, 99 + yOffset,
						1 + lockTween.getValue() * 0.3f, -28 * lockTween.getValue());
				a.font.getData().setScale(0.35f);
				a.font.draw(b, Integer.toString(level), 138, 105 + yOffset, 100, 1,
						false);
			}

			a.font.getData().setScale(0.5f);
			a.font.draw(b, Integer.toString(price), 140, 63 + yOffset, 200, 1, false);
			m.drawTexture(a.shopCoinR, 335, 70 + yOffset, 1 + coinTween.getValue() * 0.3f,
					10 * coinTween.getValue());
		}

		m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + yOffset);
		m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + yOffset);
		m.drawTexture(a.button_returnR, exitBounds.x, exitBounds.y, tween.getValue(), 360 * tween.getValue());
	}

	/**
	 * Returns the item index stored at the given sorted position, or -1 when the position is
	 * outside the list.
	 */
	int getItemFromOrder(int order) {
		for (int i = 0; i < sortedItemArray.size; i++) {
			Item item = sortedItemArray.get(i);

			if (i == order)
				return item.index;
		}
		return -1;
	}

	/**
	 * Inverse of getItemFromOrder: the sorted position that holds the given item index, or -1.
	 */
	int getOrderFromItem(int index) {
		for (int i = 0; i < sortedItemArray.size; i++) {
			if (sortedItemArray.get(i).index == index)
				return i;
		}
		return -1;
	}

	public void onPause() {
		if (active)
			mainRoom.restoreOriginal(currentCategory);
	}

	public void saveData() {
		for (int i = 0; i < 3; i++)
			storage[i].save();
	}

	void setShopTextures() {
		categoryTextures = a.mainRoomShopR[room];
	}

	void sortItemArray() {
		sorter.sort(sortedItemArray, new Comparator<Item>() {
			@Override
			public int compare(Item o1, Item o2) {
				// Ascending by value, so the cheapest item at the lowest level comes first.
				return o1.value - o2.value;
			}
		});
	}

	/**
	 * Opening runs setupShop before the tween starts, so the overlay animates in with current
	 * data; calls made while a tween runs are ignored.
	 */
	public void toggle() {
		if (!tweenActive) {
			if (!active)
				setupShop();
			tweenActive = true;
			// Opening waits 0.5 s before animating in, while closing starts at once.
			Tween.to(tween, 0, 0.5f).target(active ? 0 : 1).delay(!active ? 0.5f : 0).ease(TweenEquations.easeInOutCubic)
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							if (type == COMPLETE) {
								tweenActive = false;
								// active flips only when the tween completes, so during the
								// animation it still holds the old state, which is why input
								// checks both flags.
								active = !active ? true : false;
								if (!active) {
									g.stats.toggle();
									g.mainRoom.setInputProcessor();
								} else
									mainRoom.saveCurrentItem(currentCategory);
							}
						}
					}).start(m.tweenManager);
		}
	}

	public void update(float delta) {
		this.delta = delta;
		justTouched = m.justTouched;
		x = m.x;
		y = m.y;

		// g.backInputT debounces the back key: after an accepted press, further presses are
		// ignored until the value drops below zero again.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			if (g.backInputT < 0) {
				g.backInputT = 0.5f;
				if (active && !tweenActive)
					leave();
			}
		}

		if (justTouched) {
			if (active && !tweenActive) {

				if (exitBounds.contains(x, y))
					leave();

				// After a change currentCategory equals i, so the same tap cannot switch category
				// twice.
				for (int i = 0; i < categoryBounds.length; i++) {
					if (categoryBounds[i].contains(x, y) && currentCategory != i) {
						g.playSound(a.menuButtonS);
						changeCategory(i);
					}
				}

				// Arrows are hit-tested at their rest positions without yOffset, which is fine
				// because input is only read once the overlay is fully open.
				if (rightArrow.contains(x, y)) {
					g.playSound(a.menuButton1S);
					changeItem(1);
				} else if (leftArrow.contains(x, y)) {
					g.playSound(a.menuButton1S);
					changeItem(-1);
				} else if (purchaseBounds.contains(x, y))
					equipItem();
			}
		}
	}

	void updateCurrentItem() {
		currentItem = getItemFromOrder(currentIndex);
		price = Prices.MAIN_ROOM[room][currentCategory][currentItem];
		level = Level.MAIN_ROOM[room][currentCategory][currentItem];
		// Items with both price and level at 0 count as unlocked without asking storage.
		unlocked = price == 0 && level == 0 ? true : storage[room].isUnlocked(currentCategory, currentItem);
		equipped = mainRoom.isItemEquipped(currentItem);
		lowLevel = g.stats.level < level;
	}
}
