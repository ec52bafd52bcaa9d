/*
 * Runs a portrait card-collection screen: 36 cards are laid out as four swipeable pages of 3x3
 * slots. The player takes a free or bought card, swipes across the opening animation to break it
 * open, and then drags the revealed card onto its own slot. Assets load one step per frame through
 * update() until they are ready; only then does the gesture detector receive input and the spine
 * objects exist. The adapter, the spine listener and the drag listener share cardBeingPlaced, the
 * pending-card index (NO_CARD when none), and persistence goes through the "cards_" preference
 * keys.
 */
package com.briladex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.DragableListener;
import com.briladex.interfaces.SpineListener;
import com.briladex.pet7.Game;
import com.briladex.utils.DragableObject;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;

public class Cards extends AppHandler {
	protected static final String folder = "cards";

	final static int EPIC = 1;
	final static int NO_CARD = -1;
	final static int RARE = 0;
	final static int THEMES = 4;
	/**
	 * RGB values on a 0-255 scale for the two special card qualities.
	 */
	final static float[] CLR_RARE = { 193, 169, 230 }, CLR_EPIC = { 248, 223, 10 };

	TextureAtlas atlas, animationA, placeAnimationA;
	SkeletonData animationD, placeAnimationD;
	Texture backgroundT;
	/**
	 * 36 cards make THEMES pages of 9; a card's page is index / 9 and its slot is index % 9.
	 */
	TextureRegion[] backgroundR = new TextureRegion[THEMES], cardR = new TextureRegion[36];
	TextureRegion buyCardR, cardsCollectedR, outlineR, promptCardR, pickCardR, pageDotR;
	Circle exitCirc = new Circle(432, 660, 40);
	SpineObject spine, spinePlace;
	boolean[] cardObtained = new boolean[cardR.length];
	int cardBeingPlaced = NO_CARD, cardsCollected;
	public int cardsAvailable;
	AssetManager manager = new AssetManager();
	Rectangle takeCardRect = new Rectangle(0, 0, 107, 119), cardRect = new Rectangle(355, 0, 125, 126);
	Rectangle[] placeCardRect = new Rectangle[9];
	int page;
	float cardDeg, delta, flingVel, x, y, menuPos;
	ShapeRenderer debug;
	Tweenable promptTween;
	boolean isTouched, justTouched;
	String savePrep;
	GestureDetector detector;
	DragableObject dragable;

	/**
	 * Accepts a drop only over the slot whose global index, page * 9 + i, equals the pending card,
	 * so that slot's page must be the one showing; any other drop leaves the card pending.
	 */
	DragableListener dragableListener = new DragableListener() {
		@Override
		public void releasedObject(float x, float y) {
			for (int i = 0; i < 9; i++) {
				if (placeCardRect[i].contains(x, y) && page * 9 + i == cardBeingPlaced) {
					cardObtained[cardBeingPlaced] = true;
					dragable.setActive(false);
					spinePlace.clearAnimations();
					// Marks the card collected, grants 50 experience and plays the place animation
					// and sound that match the card's quality, centred on the slot.
					g.stats.addExperience(50);
					spinePlace.setPosition(placeCardRect[i].x + placeCardRect[i].width / 2, placeCardRect[i].y + placeCardRect[i].height / 2);
					if (checkQuality(RARE, cardBeingPlaced)) {
						spinePlace.setAnimation("rare", false);
						g.playSound(a.stickers_rareS, 1);
					}
					else if (checkQuality(EPIC, cardBeingPlaced)) {
						spinePlace.setAnimation("epic", false);
						g.playSound(a.stickers_epicS, 1);
					}
					else {
						spinePlace.setAnimation("normal", false);
						g.playSound(a.stickers_normalS, 1);
					}
					cardBeingPlaced = NO_CARD;
					getCardsCollected();
					break;
				}
			}
		}
	};

	SpineListener spineListener = new SpineListener() {
		@Override
		public void onEvent(String event) {
			// Fires when the opening animation finishes; it draws random indices until it hits one
			// not yet collected, so at least one card must still be missing or the loop never
			// ends.
			if (event.equals("done")) {
				cardBeingPlaced = MathUtils.random(cardR.length - 1);
				while (cardObtained[cardBeingPlaced]) {
					cardBeingPlaced = MathUtils.random(cardR.length - 1);
				}
				dragable.reset();
				dragable.setPosition(240, 400);
				dragable.setActive(true);
				getCardsCollected();
			}
		}
	};

	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			if (canSwipeMenu()) {
				flingVel = velocityX / 35 / Tools.Sx;
			}
			return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			// While the idle card is showing, canSwipeMenu is false, so this drag opens the card
			// instead of moving pages: a rightward step over 20 scaled pixels, starting between y
			// 293 and 505, plays "break".
			if (canSwipeMenu()) {
				menuPos += deltaX / Tools.Sx;
			}
			if (spine.isAnimationActive("idle") && Cards.this.y > 293 && Cards.this.y < 505) {
				if (deltaX / Tools.Sx > 20) {
					spine.setAnimation("break", false);
					g.playSound(a.sticker_openS, 1);
				}
			}
			return false;
		}

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			// Stops any coasting fling as soon as a finger touches down.
			if (canSwipeMenu()) {
				flingVel = 0;
			}
			return false;
		}
	};

	public Cards(Game game) {
		super(game);
		landscape = false;
		savePrep = "cards_";
		detector = new GestureDetector(adapter);
		dragable = new DragableObject(game, 420, 40);
		dragable.setListener(dragableListener);
		debug = new ShapeRenderer();
		promptTween = new Tweenable();
		// Builds the nine slot rectangles row by row from the top (y 482, 312, 142) and columns at
		// x 46, 186, 326, the same offsets draw() uses on each page.
		for (int i = 0, n = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				placeCardRect[n] = new Rectangle(j * 140 + 46, 482 - i * 170, 102, 143);
				n++;
			}
		}
		loadData();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		for (int i = 0; i < 9; i++) {
			debug.rect(placeCardRect[i].x, placeCardRect[i].y, placeCardRect[i].width, placeCardRect[i].height);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Only queues the files; updateAssets finishes loading across frames while loadingAssets stays
	 * true.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/backgrounds.png", Texture.class);
		manager.load(folder + "/animation/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/placeAnimation/skeleton.atlas", TextureAtlas.class);
	}

	private void onAssetsLoaded() {
		Gdx.input.setInputProcessor(detector);
	}

	private void pickUpCard() {
		spine.clearAnimations();
		spine.setAnimation("idle", true);
	}

	/**
	 * A card costs 850 coins, and a purchase also needs room left under the 36-card limit.
	 */
	private void purchaseCard() {
		if (g.coins >= 850 && canObtainMoreCards()) {
			g.coins -= 850;
			pickUpCard();
		}
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true once every queued file is loaded; only then are regions,
		// skeletons and the input processor set up, in this order.
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			animationA = manager.get(folder + "/animation/skeleton.atlas", TextureAtlas.class);
			placeAnimationA = manager.get(folder + "/placeAnimation/skeleton.atlas", TextureAtlas.class);
			backgroundT = manager.get(folder + "/backgrounds.png", Texture.class);
			for (int i = 0; i < THEMES; i++) {
				// The background texture holds one 100-pixel-high strip per theme, stacked
				// vertically.
				backgroundR[i] = new TextureRegion(backgroundT, 0, i * 100, 480, 100);
			}
			animationD = a.createSkeletonData(animationA, folder + "/animation", 1);
			placeAnimationD = a.createSkeletonData(placeAnimationA, folder + "/placeAnimation", 1);
			spine = new SpineObject(g, animationD);
			spine.setListener(spineListener);
			spine.setPosition(240, 400);
			spinePlace = new SpineObject(g, placeAnimationD);
			promptCardR = animationA.findRegion("card");
			buyCardR = atlas.findRegion("buyCard");
			cardsCollectedR = atlas.findRegion("cardsCollected");
			outlineR = atlas.findRegion("outline");
			pickCardR = atlas.findRegion("pickCard");
			pageDotR = atlas.findRegion("pageDot");
			for (int i = 0; i < cardR.length; i++) {
				cardR[i] = atlas.findRegion("card" + i);
			}
			onAssetsLoaded();
			loadingAssets = false;
		}
	}

	/**
	 * Counts collected, unused and pending cards together. For example, 33 collected + 2 available
	 * + 1 pending = 36, which is not below 36, so no more can be bought.
	 */
	public boolean canObtainMoreCards() {
		cardsCollected = getCardsCollected();
		return cardsCollected + cardsAvailable + (cardBeingPlaced != NO_CARD ? 1 : 0) < cardR.length;
	}

	boolean canSwipeMenu() {
		return !spine.active() && !dragable.draging();
	}

	/**
	 * Slots 5-7 of each page are rare and slot 8 is epic. Since && binds tighter than ||, the
	 * expression reads (RARE and 5-7) or (EPIC and 8).
	 */
	boolean checkQuality(int quality, int cardBeingPlaced) {
		int c = cardBeingPlaced % 9;
		return quality == RARE && (c >= 5 && c <= 7) || (quality == EPIC && c == 8);
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		manager.clear();
		spine = null;
		spinePlace = null;
	}

	@Override
	public void draw() {
		Gdx.gl.glClearColor(0.4f, 0.4f, 0.4f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		b.begin();
		// The backgrounds are drawn with blending off, with each page tiled from eight 100-pixel
		// strips to fill 800 pixels, 520 apart horizontally and shifted by menuPos.
		b.disableBlending();
		for (int j = 0; j < THEMES; j++) {
			for (int i = 0; i < 8; i++) {
				b.draw(backgroundR[j], 0 + j * 520 + menuPos, 0 + i * 100, 480, 100);
			}
		}
		b.enableBlending();
		for (int i = 0; i < backgroundR.length; i++) {
			if (page == i) {
				// The current page's dot fades with its distance from rest: at menuPos equal to
				// -520 * page the alpha is 1, and 130 pixels off gives mod 0.5 and alpha 0.65.
				float mod = Math.abs((-520 * i - menuPos)) / (65 * 4);
				float pageAlpha = 0.3f + (1 - mod) * 0.7f;
				b.setColor(1, 1, 1, pageAlpha);
			}
			else {
				b.setColor(1, 1, 1, 0.3f);
			}
			// (4 - 1) * 35 / 2 is integer division and gives 52, which shifts the row of four dots
			// 35 pixels apart so it is centred near x 240.
			b.draw(pageDotR, MathUtils.round(240 - a.w(pageDotR) / 2f + (i * 35)) - (backgroundR.length - 1) * 35 / 2, 20);
			b.setColor(Color.WHITE);
		}
		for (int i = 0, n = 0; i < THEMES; i++) {
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 3; k++) {
					if (cardObtained[n]) {
						b.draw(cardR[n], k * 140 + 46 + i * 520 + menuPos, 482 - j * 170);
					}
					else {
						b.draw(outlineR, k * 140 + 46 + i * 520 + menuPos, 482 - j * 170);
						drawCardNumber(n, k * 140 + 97 + i * 520 + menuPos, 98 * -1 + (482 + 76 - j * 170), false);
					}
					n++;
				}
			}
		}
		// The bottom-left button shows the free-card count if any remain, otherwise the buy button
		// while more cards can still be bought.
		if (cardsAvailable > 0) {
			b.draw(pickCardR, 5, 5);
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(0.45f);
			a.font.draw(b, Integer.toString(cardsAvailable), 27, 107, 100, Align.center, true);
		}
		else if (canObtainMoreCards()) {
			b.draw(buyCardR, 5, 5);
		}
		if (dragable.active()) {
			dragable.draw(cardR[cardBeingPlaced], 1f, 0);
			drawCardNumber(cardBeingPlaced, dragable.getX(), dragable.getY() + 36, true);
		}
		if (spinePlace.active()) {
			spinePlace.render(delta);
		}
		m.drawTexture(cardsCollectedR, 320, 662);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.55f);
		a.font.draw(b, cardsCollected + "/" + cardR.length, 88, 680, 200, Align.right, true);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, 158);
		if (spine.active()) {
			// The black overlay follows the alpha of the animation's "card" slot, so the screen
			// dims and brightens with the card.
			b.setColor(1, 1, 1, 0.8f * spine.getSkel().findSlot("card").getColor().a);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(1, 1, 1, 1);
			spine.render(delta);
		}
		b.end();
	}

	/**
	 * Placed slots show the number in quality colour at scale 0.5. The dragged card shows a
	 * smaller right-aligned number. The font is set back to white afterwards for later text.
	 */
	void drawCardNumber(int cardIndex, float x, float y, boolean dragable) {
		if (!dragable) {
			if (checkQuality(RARE, cardIndex)) {
				a.font.setColor(0.6156863f, 0.45490196f, 0.8509804f, 1);
			}
			else if (checkQuality(EPIC, cardIndex)) {
				a.font.setColor(1f, 0.84313726f, 0.1882353f, 1);
			}
			a.font.getData().setScale(0.5f);
			a.font.draw(b, Integer.toString(cardIndex + 1), x - 51, 108 + y, 105, Align.center, true);
		}
		else {
			a.font.getData().setScale(0.35f);
			a.font.draw(b, Integer.toString(cardIndex + 1), x - 67, 28 + y, 105, Align.right, true);
		}
		a.font.setColor(Color.WHITE);
	}

	/**
	 * Recounts the flags and caches the count in cardsCollected as well as returning it.
	 */
	int getCardsCollected() {
		int i = 0;
		for (int n = 0; n < cardObtained.length; n++) {
			if (cardObtained[n]) {
				i++;
			}
		}
		cardsCollected = i;
		return i;
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void load() {
		g.m.setOrientation(true);
		g.app = this;
		loadAssets();
	}

	public void loadData() {
		// With no saved key this is treated as a first run, which starts with three free cards.
		if (!prefs.contains(savePrep + "cardBeingPlaced")) {
			cardsAvailable = 3;
		}
		else {
			cardBeingPlaced = prefs.getInteger(savePrep + "cardBeingPlaced");
			cardsAvailable = prefs.getInteger(savePrep + "cardsAvailable");
			// The page is restored as a scroll offset, and a card that was pending when saved has
			// its drag object made active again.
			menuPos = -520 * prefs.getInteger(savePrep + "page");
			for (int i = 0; i < cardObtained.length; i++) {
				cardObtained[i] = prefs.getBoolean(savePrep + "cardObtained" + i);
			}
			if (cardBeingPlaced != NO_CARD) {
				dragable.setActive(true);
			}
			getCardsCollected();
		}
	}

	/**
	 * Writes the same keys that loadData reads, storing the page index rather than the raw scroll
	 * offset.
	 */
	public void saveData() {
		prefs.putInteger(savePrep + "cardBeingPlaced", cardBeingPlaced);
		prefs.putInteger(savePrep + "cardsAvailable", cardsAvailable);
		prefs.putInteger(savePrep + "page", page);
		for (int i = 0; i < cardObtained.length; i++) {
			prefs.putBoolean(savePrep + "cardObtained" + i, cardObtained[i]);
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		if (loadingAssets) {
			updateAssets();
		}
		else {
			// The card waiting at its origin bobs 5 pixels up and down at 340 degrees per second;
			// the angle resets once it is moved.
			cardDeg += 340 * delta;
			if (!spine.active()) {
				dragable.update(delta, x, y, isTouched);
			}
			updateSwipe();
			if (dragable.atOrigin()) {
				dragable.setPosition(dragable.getOrigX(), dragable.getOrigY() + MathUtils.sinDeg(cardDeg) * 5);
			}
			else {
				cardDeg = 0;
			}
			// backInputT < 0 lets the back key act once, and setting it to 0.5 holds it off for a
			// short time.
			if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0 && !spine.active()) {
				g.backInputT = 0.5f;
				leave();
			}
			// Taps are ignored while the opening animation plays. Taking a card needs no card
			// pending, and dragging starts only from the card resting at its origin.
			if (justTouched && !spine.active()) {
				if (exitCirc.contains(x, y)) {
					leave();
				}
				else if (takeCardRect.contains(x, y) && cardBeingPlaced == NO_CARD) {
					if (cardsAvailable > 0) {
						pickUpCard();
						cardsAvailable--;
					}
					else if (cardsAvailable == 0) {
						purchaseCard();
					}
				}
				else if (dragable.atOrigin() && cardBeingPlaced != NO_CARD) {
					if (cardRect.contains(x, y)) {
						dragable.startDraging();
					}
				}
			}
		}
	}

	/**
	 * Coasts by the fling speed, damps it by 0.93 each frame, and clamps the scroll between 80 and
	 * -1640 (-520 * 3 - 80).
	 */
	void updateSwipe() {
		if (flingVel > 3.5f || flingVel < -3.5f) {
			menuPos += flingVel;
		}
		flingVel *= 0.93f;
		// Horizontal limits
		if (menuPos > 80) {
			menuPos = 80;
			flingVel = 0;
		}
		if (menuPos < -520 * (THEMES - 1) - 80) {
			menuPos = -520 * (THEMES - 1) - 80;
			flingVel = 0;
		}
		// Picks the page whose rest offset -520 * i is nearest. For example, menuPos -300 is 300
		// from page 0 and 220 from page 1, so page 1 is chosen.
		int p = -1;
		float d = 999;
		for (int i = 0; i < THEMES; i++) {
			float pos = -520 * i;
			if (Math.abs(menuPos - pos) < d) {
				d = Math.abs(menuPos - pos);
				p = i;
			}
		}
		page = p;
		// Once released and slow, it eases toward the page: at 220 pixels off with delta 1/60, the
		// step is 60 / 60 * (11 + 0.1) = 11.1 pixels. Each step is clamped so it never overshoots.
		if (!isTouched || dragable.draging()) {
			if (flingVel >= -3.5f && flingVel <= 3.5f) {
				float pos = -520 * page;
				if (menuPos > pos) {
					menuPos -= 60.0f * delta * ((Math.abs(pos - menuPos) / 20.0f) + 0.1f);
					if (menuPos < pos) {
						menuPos = pos;
					}
				}
				else if (menuPos < pos) {
					menuPos += 60.0f * delta * ((Math.abs(pos - menuPos) / 20.0f) + 0.1f);
					if (menuPos > pos) {
						menuPos = pos;
					}
				}
			}
		}
	}
}
