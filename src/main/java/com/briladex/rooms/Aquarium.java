/*
 * Runs a landscape 800x480 aquarium room where the player cleans dirt off the glass with a
 * draggable towel, feeds fish from a draggable dispenser, taps the glass to scare fish, and buys
 * or equips decorations and fish in a sliding shop. load() queues textures and fish skeletons, and
 * each update() then pumps the AssetManager until loading ends; after that it runs cleaning,
 * feeding, fish, bubbles, dirt and touch input, while draw() layers the scene. The shop previews
 * an item by writing straight into the live sand, left and right indices, and restoreOriginal()
 * reverts them to the saved original unless the item was equipped. shopTween's 0..1 value both
 * animates the shop and gates which touches count. State persists through prefs keys prefixed
 * "aquarium_" plus Storage for unlocks, and the inner classes read the outer delta, touch point
 * and batches.
 */
package com.briladex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.DragableObject;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Storage;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;
import com.briladex.utils.shop.Helper;
import com.briladex.utils.shop.Level;
import com.briladex.utils.shop.Prices;

import java.util.Random;

public class Aquarium extends AppHandler{

	/**
	 * Shop category indices; they index categoryBounds, categoryR and the rows of Prices.AQUARIUM
	 * and Level.AQUARIUM.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int SAND = 2;
	public static final int FISH = 3;
	
	/**
	 * Fish type indices, in the same order as fishNames, fishD and the Fish WIDTH and HEIGHT
	 * tables; ELVIS alone is drawn through the polygon batch.
	 */
	static final int BLUE = 0;
	static final int ELVIS = 1;
	static final int JELLY = 2;
	static final int OCTO = 3;
	static final int ORANGE = 4;
	static final int PIRANHA = 5;
	static final int PURPLE = 6;
	static final int SHARK = 7;
	static final int STRIPES = 8;
	
	/**
	 * Vertical swim limits of the tank; together with MIN_X and MAX_X they build tankRect and
	 * bound Fish.limits().
	 */
	static final int MIN_Y = 123;
	static final int MAX_Y = 287;
	
	static final int MIN_X = 120;
	static final int MAX_X = 680;
	
	static final String savePrep = "aquarium_";
	protected static final String folder = "aquarium";
	/**
	 * Seconds of elapsed time before dirt appears: 60*18 = 1080, and elapseTime adds minutes times
	 * 60, so this is 18 minutes.
	 */
	static final int TIME_TO_GET_DIRTY = 60*18;
	
	Array<Bubble> bubbles;
	Array<Fish> fish;
	Array<Dirt> dirt;
	/**
	 * foodEaten holds pellets eaten during the current frame so update() can make every other fish
	 * drop them after all fish have moved.
	 */
	Array<Food> food, foodEaten;
	Array<TapCircle> circles;
	SkeletonData[] fishD;
	String[] fishNames = new String[]{"blue", "elvis", "jelly", "octo", "orange", "piranha", "purple", "shark", "stripes"};
	public int shopFishType;
	/**
	 * Each runs from 0 to 1: shopTween opens the shop, while lockTween and coinTween pulse the
	 * lock or coin icon when a purchase is refused.
	 */
	Tweenable shopTween, lockTween, coinTween;
	Circle exitCirc, shopCirc;
	Rectangle tankRect, eventArea;
	Circle[] categoryBounds;
	Circle towelBounds, dispenserBounds;
	
	long wipeSound;
	/**
	 * X positions of two wave strips that start 659 apart, the width of the wave region;
	 * updateWaves() moves and wraps them.
	 */
	private float wave0 = 400, wave1 = wave0-659, waveDeg;

	/**
	 * Horizontal distance of each shop arrow from the screen centre x = 400.
	 */
	static float ARROW_GAP = 155;
	private float x, y;
	/**
	 * The touch flags are copied from m at the start of each update; drawDispenserBehind makes
	 * draw() put the dispenser under food, fish and glass while it is tipped over the tank.
	 */
	private boolean justTouched, isTouched, active, shopOpen, scaleTweenActive, dispenserShake, equipped, 
		unlocked, lowLevel, drawDispenserBehind;
	public boolean tweenActive;
	/**
	 * Indices of the sand and decorations being drawn; while the shop is open they may hold an
	 * unbought preview.
	 */
	public int left, right, sand;
	/**
	 * original keeps the equipped index of the current category so a preview can be undone; it is
	 * not set for FISH.
	 */
	int currentCategory, currentItem, original, price, level;
	DragableObject towel, dispenser;
	/**
	 * Shadow scales run 0..1; ragDeg drives the rag wobble, tapCD spaces repeated glass taps while
	 * held, and dispenserRot is the dispenser tilt in degrees.
	 */
	private float towelShadow = 1, dispenserShadow = 1, ragDeg, tapCD, dispenserRot, delta;
	int dirtT;
	
	AssetManager manager;
	TextureRegion[] leftR, rightR;
	TextureRegion[] categoryR, tubeR;
	TextureRegion towelR, towelActiveR, towelShadowR;
	TextureRegion dispenserR, dispenserShadowR;
	TextureRegion[] sandR, dirtR;
	TextureRegion[] foodR;
	TextureRegion backgroundR, glassR, circleR, waterR, waveR, bubbleR;
	
	Rectangle purchaseBounds;
	Circle leftArrow, rightArrow;
	Storage storage;
	Helper helper;
	
	PolygonSpriteBatch polyBatch;
	SpineObject shopFish;
	
	/**
	 * Hit areas and positions are fixed in the 800x480 design space, the same space m.xLand and
	 * m.yLand report touches in.
	 */
	public Aquarium(Game game) {
		super(game);
		landscape = true;
		manager = new AssetManager();
		storage = new Storage(game, folder);
		helper = new Helper(game);
		shopTween = new Tweenable();
		lockTween = new Tweenable();
		coinTween = new Tweenable();
		circles = new Array<TapCircle>();
		
		sandR = new TextureRegion[Prices.AQ_SAND.length];
		leftR = new TextureRegion[Prices.AQ_LEFT.length];
		rightR = new TextureRegion[Prices.AQ_RIGHT.length];
		
		categoryR = new TextureRegion[4];
		tubeR = new TextureRegion[2];
		
		dirtR = new TextureRegion[3];
		foodR = new TextureRegion[3];

		categoryBounds = new Circle[]{new Circle(), new Circle(), new Circle(), new Circle()};
		fishD = new SkeletonData[fishNames.length];
		
		exitCirc = new Circle(770, 449, 45);
		shopCirc = new Circle(30, 449, 45);
		towelBounds = new Circle(78, 40, 60);
		dispenserBounds = new Circle(754, 65, 60);
		
		currentCategory = SAND;
		purchaseBounds = new Rectangle(293, 24, 214, 53);
		// Both arrows sit at the purchase button's vertical centre, 24 + 53/2 = 50.5.
		leftArrow = new Circle(400-ARROW_GAP, purchaseBounds.y + purchaseBounds.height/2, 50);
		rightArrow = new Circle(400+ARROW_GAP, purchaseBounds.y + purchaseBounds.height/2, 50);
		
		// tankRect spans x 120..680 and y 123..287, a 560 by 164 area.
		tankRect = new Rectangle(MIN_X, MIN_Y, MAX_X - MIN_X, MAX_Y - MIN_Y);
		// Fish count down to their next idle event only while inside this smaller area.
		eventArea = new Rectangle(150, 153, 500, 104);
		bubbles = new Array<Bubble>();
		fish = new Array<Fish>();
		
		towel = new DragableObject(game, towelBounds.x, towelBounds.y);		
		dispenser = new DragableObject(game, dispenserBounds.x, dispenserBounds.y);
		
		dirt = new Array<Dirt>();
		food = new Array<Food>();
		foodEaten = new Array<Food>();
		
		polyBatch = new PolygonSpriteBatch();
		polyBatch.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		
		// Two bubble columns of five, at x 278 and 469; the last argument is the y each bubble
		// restarts from after fading.
		bubbles.add(new Bubble(278, 126, 0, 126));
		bubbles.add(new Bubble(278, 161, MathUtils.random(360), 126));
		bubbles.add(new Bubble(278, 196, MathUtils.random(360), 126));
		bubbles.add(new Bubble(278, 211, MathUtils.random(360), 126));
		bubbles.add(new Bubble(278, 241, MathUtils.random(360), 126));

		bubbles.add(new Bubble(469, 139, 0, 139));
		bubbles.add(new Bubble(469, 164, MathUtils.random(360), 139));
		bubbles.add(new Bubble(469, 199, MathUtils.random(360), 139));
		bubbles.add(new Bubble(469, 229, MathUtils.random(360), 139));
		bubbles.add(new Bubble(469, 264, MathUtils.random(360), 139));
		
		categoryBounds[SAND].set(177, 122, 50);
		categoryBounds[FISH].set(400, 180, 50);
		categoryBounds[LEFT].set(185, 271, 50);
		categoryBounds[RIGHT].set(665, 265, 50);
		
		// Runs last because it appends to dirt and fish; fish made here get no skeleton yet
		// because active is still false.
		loadData();
	}

	/**
	 * The old category is reverted before switching so its preview does not stick, then the new
	 * category's equipped index is captured.
	 */
	private void changeCategory(int i) {
		restoreOriginal();
		currentCategory = i;
		setOriginal();
		updateCurrentItem();
	}

	private void drawShop(){
		// Nothing is drawn while the shop is fully closed.
		if(shopTween.getValue() <= 0) return;
		
		// Coins slide in from x = -200 to 0 as the shop opens.
		g.drawCoins(-200+200*shopTween.getValue(), -58);
		for(int i=0; i<categoryBounds.length; i++){
			// Icons scale up and turn once while opening; the selected one also adds g.iconPulse
			// and gets particles.
			m.drawTexture(categoryR[i], categoryBounds[i].x, categoryBounds[i].y, 
					(shopTween.getValue()+(currentCategory==i?g.iconPulse:0))*0.8f, 360*shopTween.getValue());
			
			if(i == currentCategory) g.shopParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y, 27*shopTween.getValue(), 0.8f*shopTween.getValue());
		}
		
		if(shopFish != null && shopTween.getValue() > 0) if(shopFishType == ELVIS) shopFish.draw(b, polyBatch, delta); else shopFish.draw();
		
		// shiftY slides the purchase panel up from 120 below its rest position.
		float shiftY = -120+120*shopTween.getValue();
		
		float shiftItemX = 240+160;
		m.drawTexture(a.shopPurchaseBkR, shiftItemX, 50+shiftY);
		a.font.setColor(Color.WHITE);
		
		// Unlocked items show equip state; otherwise the price and coin show, plus lock and
		// required level when the player's level is too low.
		if(unlocked)
			m.drawTexture(equipped?a.shopEquippedR:a.shopUnequippedR, shiftItemX, 50+shiftY);
		else{
			if(lowLevel){
				m.drawTexture(a.shopLockedR, shiftItemX - 56, 95+shiftY);
				m.drawTexture(a.shopLockR, shiftItemX - 93, 99+shiftY, 1+lockTween.getValue()*0.3f, -28*lockTween.getValue());
				a.font.getData().setScale(0.35f);
				a.font.draw(b, Integer.toString(level), 138+160, 105+shiftY, 100, Align.center, false);
			}
			
			a.font.getData().setScale(0.5f);
			a.font.draw(b, Integer.toString(price), 140+160, 63+shiftY, 200, Align.center, false);
			m.drawTexture(a.shopCoinR, 335+160, 70+shiftY, 1+coinTween.getValue()*0.3f, 10*coinTween.getValue());
		}

		m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y+shiftY);
		m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y+shiftY);

	}
	
	/**
	 * A locked item is paid for first. A fish then adds a new fish to the tank; FISH is never
	 * marked unlocked, so each fish costs its price again. Other categories copy the preview into
	 * original, which makes it stick.
	 */
	private void equipItem() {
		if((!unlocked && unlockedItem()) || unlocked){
			if(currentCategory == FISH) addFish(currentItem);
			else setOriginal();
			
			updateCurrentItem();
		}
	}
	
	/**
	 * Wraps one step past either end, e.g. with 5 items an index of 5 becomes 0 and -1 becomes 4.
	 */
	private int getIndex(int i, int length){
		if(i<0) i = length-1;
		else if(i>=length) i = 0;
		return i;
	}
	
	/**
	 * Only queues the loads; updateAssets() finishes them across frames.
	 */
	private void loadAssets(){
		loadingAssets = true;
		
		Tools.setupLoadingScreen(g.moy);
		manager.load(folder+"/water.png", Texture.class);
		manager.load(folder+"/items.atlas", TextureAtlas.class);
		
		for(int i=0; i<fishNames.length; i++)
			manager.load(folder+"/fish/" +fishNames[i] + "/skeleton.atlas", TextureAtlas.class);
	}

	/**
	 * Rebuilds the preview fish 70 above the fish category icon.
	 */
	private void loadShopFish(int fish){
		shopFish = new SpineObject(g, fishD[fish]);
		shopFish.setPosition(categoryBounds[FISH].x, 70+categoryBounds[FISH].y);
		shopFish.setAnimation("idle", true);
	}
	
	/**
	 * Fish loaded from prefs were built without skeletons, so they get them here; active then lets
	 * fish added later build theirs in the constructor.
	 */
	private void onAssetsLoaded(){
		for(Fish fish:fish)
			fish.loadSpineFile(true);
		
		loadShopFish(0);
		active = true;
	}
	
	/**
	 * Reverts only while this room is the current app.
	 */
	private void restoreOriginal(){
		if(g.app == this){		
			switch(currentCategory){
				case LEFT: left = original; break;
				case RIGHT: right = original; break;
				case SAND: sand = original; break;
			}
		}
	}
	
	/**
	 * Plays a 0.25 s ease 0→1 with 3 yoyo repeats; the shared flag stops a second pulse, lock or
	 * coin, from starting until the callback clears it.
	 */
	private void scaleReq(Tweenable tweenable){
		if(!scaleTweenActive){
			scaleTweenActive = true;
			
			Tween.to(tweenable, 0, 0.25f)
			.ease(TweenEquations.easeInOutCubic)
			.target(1)
			.repeatYoyo(3, 0)
			.setCallback(new TweenCallback() {
				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					scaleTweenActive = false;
				}
			})
			.start(m.tweenManager);
		}
	}
	
	/**
	 * FISH has no stored index, since fish are added rather than swapped.
	 */
	private void setOriginal(){
		switch(currentCategory){
			case LEFT: original = left; break;
			case RIGHT: original = right; break;
			case SAND: original = sand; break;
		}
	}
	
	/**
	 * changeItem(0) changes no index but rebuilds the preview for FISH and refreshes price and
	 * state.
	 */
	private void setupShop(){
		setOriginal();
		changeItem(0);
		updateCurrentItem();
	}
	
	/**
	 * Pellets appear 38–45 px left of and 50–70 px above the touch point, near where the tipped
	 * dispenser's spout sits.
	 */
	private void spawnFood() {
		food.add(new Food(x-MathUtils.random(38, 45), y + MathUtils.random(50, 70)));
	}
	
	/**
	 * The 0.2 s cooldown sets the repeat rate while a finger is held; every fish within 110 px
	 * flees.
	 */
	private void tapTheGlass(){
		tapCD = 0.2f;
		g.playSound(a.aq_knockS, 1);
		circles.add(new TapCircle(x, y));
		for(Fish fish:fish)
			fish.fleeFrom(x, y);
	}

	/**
	 * The level check comes before the coin check, so only one of the two icons pulses; fish
	 * purchases are not recorded in storage.
	 */
	private boolean unlockedItem(){
		boolean purchased = false;
		
		if(lowLevel)
			scaleReq(lockTween);
		else if(g.coins < price)
			scaleReq(coinTween);
		else{
			g.coins -= price;
			g.playSound(a.purchaseS);
			
			
			if(currentCategory != FISH) storage.unlock(currentCategory, currentItem);
			purchased = true;
		}
		
		return purchased;
	}
	
	/**
	 * manager.update() returns true once every queued asset has finished; only then are regions
	 * looked up.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		
		if(manager.update()){
			TextureAtlas itemsT = manager.get(folder + "/items.atlas", TextureAtlas.class);
			
			backgroundR = itemsT.findRegion("background");
			glassR = itemsT.findRegion("glass");
			circleR = itemsT.findRegion("circle");
			bubbleR = itemsT.findRegion("bubble");
			
			towelR = itemsT.findRegion("rag");
			towelActiveR = itemsT.findRegion("ragActive");
			dispenserR = itemsT.findRegion("dispenser");
			towelShadowR = itemsT.findRegion("towelShadow");
			dispenserShadowR = itemsT.findRegion("dispenserShadow");
			
			Tools.loadArray(itemsT, leftR, "left");
			Tools.loadArray(itemsT, rightR, "right");
			Tools.loadArray(itemsT, categoryR, "category");
			Tools.loadArray(itemsT, sandR, "sand");
			Tools.loadArray(itemsT, tubeR, "tube");
			Tools.loadArray(itemsT, dirtR, "dirt");
			Tools.loadArray(itemsT, foodR, "aqFood");
			
			Texture waterT = manager.get(folder+"/water.png", Texture.class);
			// The water region is the top-left 659x225 of the texture, and the wave strip is
			// 659x25 starting at y = 231.
			waterR = new TextureRegion(waterT, 659, 225);
			waveR = new TextureRegion(waterT, 0, 231, 659, 25);
			
			for(int i=0; i<fishNames.length; i++)
				fishD[i] = a.createSkeletonData(manager.get(folder+"/fish/" +fishNames[i] + "/skeleton.atlas", TextureAtlas.class), folder+"/fish/" +fishNames[i], 1);
			
			onAssetsLoaded();
			loadingAssets = false;
		}
	}
	
	/**
	 * The towel follows a point 50 px above the finger, the same offset Dirt.update tests.
	 */
	private void updateCleaning(){
		towel.update(delta, x, y+50, isTouched);
		
		if(towel.draging()){
			// wipeSound is -1 while no loop plays, so the loop starts only once per drag.
			if(g.soundOn && wipeSound == -1){
				wipeSound = a.aq_wipeS.loop();
			}
			ragDeg += 600*delta;
		}else{
			a.aq_wipeS.stop();
			wipeSound = -1;
			ragDeg = 0;
		}
	}

	/**
	 * Tipping happens only while dragging over x 281..589 and y > 347. Tilt rises 200°/s to 100,
	 * then cycles: up 60°/s to 110, which drops one pellet, then down 20°/s back to 100. That
	 * gives about 10/60 + 10/20 ≈ 0.67 s per pellet. Elsewhere it returns to 0 at 220°/s.
	 */
	private void updateFoodBottle(){
		dispenser.update(delta, x, y+80, isTouched);
		// Cleared each frame and set again only while tipped.
		drawDispenserBehind = false;
		
		if(x>281 && x<589 && y > 347 && dispenser.draging()){
			if(dispenserRot < 100)
				dispenserRot += 200*delta;
			
			if(dispenserRot >= 100){
				drawDispenserBehind = true;
				
				if(dispenserShake){
					dispenserRot += 60*delta;
					
					if(dispenserRot > 110){
						dispenserRot = 110;
						dispenserShake = false;
						g.playSound(a.aq_foodS, 1);
						spawnFood();
					}
					
				}else{
					dispenserRot -= 20*delta;
					
					if(dispenserRot < 100){
						dispenserRot = 100;
						dispenserShake = true;
					}
				}
			}
			
		}else if(dispenserRot > 0){
			dispenserRot -= 220*delta;
			if(dispenserRot < 0)
				dispenserRot = 0;
		}
	}
	
	/**
	 * Both strips move 20 px/s; reaching 1059 subtracts 1318 (2 x 659), so they leapfrog. wave0
	 * starts at 400 and wave1 at -259; after about 33 s wave0 jumps to -259, with wave1 at 400.
	 */
	private void updateWaves(){
		float change = delta*20;
		wave0 += change;
		wave1 += change;
		
		if(wave0 >= 1059) wave0 = wave0-1318;
		if(wave1 >= 1059) wave1 = wave1-1318;
	}
	
	/**
	 * Each call also unlocks the achievement.
	 */
	public void addFish(int type){
		fish.add(new Fish(type));
		g.unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
	}
	
	/**
	 * Steps the live index directly, which is what previews it; FISH also rebuilds the preview
	 * skeleton.
	 */
	void changeItem(int i){
		switch(currentCategory){
			case SAND: sand = getIndex(sand + i, Prices.AQ_SAND.length); break;
			case LEFT: left = getIndex(left + i, Prices.AQ_LEFT.length); break;
			case RIGHT: right = getIndex(right + i, Prices.AQ_RIGHT.length); break;
			case FISH: shopFishType = getIndex(shopFishType + i, Prices.FISH.length); loadShopFish(shopFishType); break;
		}
		
		updateCurrentItem();
	}
	
	/**
	 * Fish keep position and size but drop their skeletons; active false stops new fish from
	 * building one.
	 */
	@Override
	public void dispose() {
		active = false;
		manager.clear();
		a.aq_bubblesS.stop();
		shopFish = null;
		for(Fish fish:fish)
			fish.loadSpineFile(false);
	}

	@Override
	public void draw() {
		// Projection is reset each frame because the batch is shared.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		
		//Background
		b.disableBlending();
		// The opaque background is drawn with blending off.
		b.draw(backgroundR, 0, 0, 800, 480);
		b.enableBlending();
		
		m.drawTexture(waterR, 400, 191);
		//Waves
		b.flush();
		// Flushing first keeps earlier sprites out of the scissor; the box clips waves to a 659x35
		// band at y = 303, converted to screen pixels by Tools.Sx and Sy.
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glScissor((int)(70*Tools.Sx), (int)(303*Tools.Sy), (int)(659*Tools.Sx), (int)(35*Tools.Sy));
		waveDeg += delta*150;
		// Wave height swings ±15%.
		float mod = 1+0.15f*MathUtils.sinDeg(waveDeg);
		b.draw(waveR, (int)wave0 - 330, 303, a.w(waveR), a.h(waveR)*mod);
		b.draw(waveR, (int)wave1 - 330, 303, a.w(waveR), a.h(waveR)*mod);
		b.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
		
		//Sand
		m.drawTexture(sandR[sand], 400, 150);
		
		//Left
		m.drawTexture(leftR[left], 250, 150+a.h(leftR[left])/2);
		
		//Right
		b.draw(rightR[right], 615-a.w(rightR[right]), 155);
		
		//Bubbles
		for(Bubble bubble:bubbles)
			bubble.draw();
		
		//Tubes
		b.draw(tubeR[0], 260, 110);
		b.draw(tubeR[1], 450, 120);
		
		
		// A tipped dispenser is drawn before food, fish and glass so it appears inside the tank.
		if(drawDispenserBehind){
			dispenser.draw(dispenserR, 0.9f, dispenserRot);
		}
		for(Food food:food)
			food.draw();
		
		for(Fish fish:fish)
			fish.draw();
		
		// Glass goes over the fish, and dirt then goes over the glass.
		m.drawTexture(glassR, 400, 233);
		
		for(Dirt dirt:dirt)
			dirt.draw();
		
		// Iterates backwards so removeIndex does not skip the next circle.
		for(int i=circles.size-1; i>=0; i--){
			TapCircle circle = circles.get(i);
			circle.render();
			
			if(circle.alpha <= 0) circles.removeIndex(i);
		}
		
		// Shadows stay at the home spots and scale with towelShadow and dispenserShadow.
		m.drawTexture(towelShadowR, towel.getOrigX(), towel.getOrigY()-5, towelShadow, 0);
		m.drawTexture(dispenserShadowR, dispenser.getOrigX(), dispenser.getOrigY()-40, dispenserShadow, 0);
		
		towel.draw(towel.draging()?towelActiveR:towelR, 1, 20*MathUtils.sinDeg(ragDeg));
		
		if(!drawDispenserBehind){
			dispenser.draw(dispenserR, 0.9f, dispenserRot);
		}
		
		drawShop();
		// Shop and exit buttons shrink and spin away as the shop opens, while the return button
		// grows in the exit spot.
		m.drawTexture(a.button_shopR, shopCirc.x, shopCirc.y, 1-shopTween.getValue(), -360*shopTween.getValue());
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1-shopTween.getValue(), -360*shopTween.getValue());
		m.drawTexture(a.button_returnR, exitCirc.x, exitCirc.y, shopTween.getValue(), 360*shopTween.getValue());
		b.end();
	}
	
	/**
	 * Minutes become seconds; e.g. 20 minutes gives 1200 ≥ 1080, which resets the timer to 0,
	 * discards the extra 120 s, and adds all five dirt spots at full alpha.
	 */
	public void elapseTime(int minutesPassed) {
		dirtT += minutesPassed*60;
		
		if(dirtT >= TIME_TO_GET_DIRTY){
			dirtT = 0;
			
			for(int i=0; i<5; i++)
				dirt.add(new Dirt(i, 1));
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
		a.aq_bubblesS.stop();
	}

	@Override
	public void load() {
		g.m.setOrientation(false);
		communicator.showBanners(false);
		
		g.app = this;
		loadAssets();
		
		if(g.soundOn)
			a.aq_bubblesS.loop();
	}
	
	/**
	 * Missing keys read as 0, so a first run gets item 0 of each category, no dirt and no fish;
	 * restored fish keep type and size but get a new random position.
	 */
	public void loadData() {
		sand = prefs.getInteger(savePrep+"Sand");
		left = prefs.getInteger(savePrep+"DecLeft");
		right = prefs.getInteger(savePrep+"DecRight");
		
		dirtT = prefs.getInteger(savePrep+"DirtT");
		int size = prefs.getInteger(savePrep+"DirtSize");
		
		for(int i=0; i<size; i++)
			dirt.add(new Dirt(prefs.getInteger(savePrep+"DirtID"+i), prefs.getFloat(savePrep+"DirtAlpha"+i)));
		
		size = prefs.getInteger(savePrep+"Size");
		for(int i=0; i<size; i++){
			Fish newFish = new Fish(prefs.getInteger(savePrep+"Type"+i));
			newFish.size = prefs.getFloat(savePrep+"Size"+i);
			fish.add(newFish);
		}
	}
	
	/**
	 * Reverting an open preview keeps it from being saved.
	 */
	public void onPause(){
		if(g.app == this && shopOpen) restoreOriginal();
	}

	/**
	 * Dirt and fish are stored as a count plus indexed keys; fish positions are not stored.
	 */
	public void saveData() {
		storage.save();
		
		prefs.putInteger(savePrep+"Sand", sand);
		prefs.putInteger(savePrep+"DecLeft", left);
		prefs.putInteger(savePrep+"DecRight", right);
		
		prefs.putInteger(savePrep+"DirtT", dirtT);
		prefs.putInteger(savePrep+"DirtSize", dirt.size);
		
		for(int i=0; i<dirt.size; i++){
			prefs.putInteger(savePrep+"DirtID"+i, dirt.get(i).id);
			prefs.putFloat(savePrep+"DirtAlpha"+i, dirt.get(i).alpha);
		}
		
		prefs.putInteger(savePrep+"Size", fish.size);
		for(int i=0; i<fish.size; i++){
			Fish newFish = fish.get(i);
			
			prefs.putFloat(savePrep+"Size"+i, newFish.size);
			prefs.putInteger(savePrep+"Type"+i, newFish.type);
		}
	}
	
	/**
	 * Ignored while a shop tween runs. shopOpen flips only when the tween completes, so during
	 * opening it is still false and the target is chosen from it.
	 */
	public void toggle() {
		if(tweenActive) return;	
		
		if(!shopOpen) setupShop(); 
		else restoreOriginal();
		
		g.playSound(a.menuButton1S);
		tweenActive = true;
		
		Tween.to(shopTween, 0, 0.5f)
		.target(shopOpen?0:1)
		.ease(TweenEquations.easeInOutCubic)
		.setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				
				if(type == TweenCallback.COMPLETE){
					tweenActive = false;
					shopOpen = !shopOpen?true:false;
				}
			}
		})
		.start(m.tweenManager);
	}

	/**
	 * Touch state is copied first because the helpers and inner classes read these fields.
	 */
	@Override
	public void update(float delta) {
		this.delta = delta;
		x = m.xLand;
		y = m.yLand;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		
		if(loadingAssets)
			updateAssets();
		else{
			if(shopFish != null){
				// The preview fish scales with shopTween.
				shopFish.setSize(shopTween.getValue());
				shopFish.update(delta);
			}
			
			updateShadows();
			updateCleaning();
			updateFoodBottle();
			
			for(Fish fish:fish)
				fish.update(delta);
			
			for(Bubble bubble:bubbles)
				bubble.update();
			
			for(Food food:food)
				food.update();
			
			for(int i=dirt.size-1; i>=0; i--){
				Dirt dirt = this.dirt.get(i);
				dirt.update();
				
				if(dirt.alpha <= 0) this.dirt.removeIndex(i);
			}
			
			// Runs after every fish has moved, so a fish chasing a pellet another fish ate stops.
			for(Food food:foodEaten)
				for(Fish fish:fish)
					fish.stopChasingThisFood(food);
			foodEaten.clear();
			
			//Exit
			if(Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0){
				g.backInputT = 0.5f;
				if(shopOpen) toggle(); else leave();
			}
			
			// Exit wins over the others; towel and dispenser can be grabbed only when the shop is
			// fully closed.
			if(justTouched){
				
				if(exitCirc.contains(x, y)){
					if(shopOpen) toggle(); else leave();
				}else if(shopTween.getValue() == 0 && towelBounds.contains(x, y)){
					towel.startDraging();
				}else if(shopTween.getValue() == 0 && dispenserBounds.contains(x, y)){
					dispenser.startDraging();
				}else if(shopCirc.contains(x, y)){
					toggle();
				}
				
				// Shop controls respond only when the shop is fully open.
				if(shopTween.getValue() == 1){
					for(int i=0; i<categoryBounds.length; i++){
						if(categoryBounds[i].contains(x, y) && currentCategory != i){
							g.playSound(a.menuButtonS);
							changeCategory(i);
						}
					}
					
					if(rightArrow.contains(x, y)){
						g.playSound(a.menuButton1S);
						changeItem(1);
					}else if(leftArrow.contains(x, y)){
						g.playSound(a.menuButton1S);
						changeItem(-1);
					}else if(purchaseBounds.contains(x, y)){
						equipItem();
					}
				}
			}
			
			updateWaves();
			
			// Glass taps need the shop closed, a touch in the tank away from the buttons and
			// tools, and either a fresh touch or an expired cooldown.
			tapCD -= delta;
			if(shopTween.getValue() == 0 && isTouched && tankRect.contains(x, y) && !shopCirc.contains(x, y) && !towelBounds.contains(x, y) &&
					!towel.draging() && !dispenserBounds.contains(x, y) && !dispenser.draging() && (justTouched || tapCD <= 0))
				tapTheGlass();
		}
	}
	
	/**
	 * Items with price and level both 0 count as unlocked; FISH is forced locked so every fish
	 * must be bought; equipped is tested against original, not the preview.
	 */
	void updateCurrentItem(){
		currentItem = helper.getAquariumIndex(currentCategory);
		price = Prices.AQUARIUM[currentCategory][currentItem];
		level = Level.AQUARIUM[currentCategory][currentItem];
		
		
		unlocked = price == 0 && level == 0?true:storage.isUnlocked(currentCategory, currentItem);
		if(currentCategory == FISH) unlocked = false;
		equipped = helper.isAquariumItemEquipped(currentCategory, original);
		lowLevel = g.stats.level >= level?false:true;
	}
	
	/**
	 * Shadows grow 4/s and shrink 3/s, clamped to 0..1.
	 */
	void updateShadows(){
		dispenserShadow += dispenser.shouldGrowShadow()?delta*4:-delta*3;
		towelShadow += towel.shouldGrowShadow()?delta*4:-delta*3;
		
		dispenserShadow = MathUtils.clamp(dispenserShadow, 0, 1);
		towelShadow = MathUtils.clamp(towelShadow, 0, 1);
	}
	
	/**
	 * Each bubble rises about 30 px/s and sways; above y 259 it fades over about a second, then
	 * restarts at origY with new random speed, sway and size.
	 */
	class Bubble{
		float degMulti, multi;
		float deg, posX, posY, origY, yVelMulti, alpha, scale;
		
		Bubble(float x, float y, float deg, float origY){
			posX = x;
			posY = y;
			this.deg = deg;
			this.origY = origY;
			yVelMulti = MathUtils.random(0.8f, 1.2f);
			degMulti = MathUtils.random(-1f, 1f);
			alpha = 1;
			multi = MathUtils.random(0.8f, 1.2f);
			scale = MathUtils.random(0.4f, 0.7f);
		}
		
		void draw(){
			b.setColor(1,1,1,alpha);
			// Sideways sway of up to 20*multi px around posX.
			m.drawTexture(bubbleR, posX + 20*MathUtils.sinDeg(deg*degMulti)*multi, posY, false, false, scale, 0);
			b.setColor(1,1,1,1);
		}
		
		void update(){
			posY += delta*30*yVelMulti;
			deg += delta*70*multi;
			
			if(posY > 259){
				alpha -= delta;
				
				if(alpha < 0){
					alpha = 1;
					posY = origY;
					deg = 0;
					yVelMulti = MathUtils.random(0.8f, 1.2f);
					degMulti = MathUtils.random(-1f, 1f);
					scale = MathUtils.random(0.45f, 0.7f);
					multi = MathUtils.random(0.8f, 1.2f);
				}
			}
			
		}
		
	}
	
	/**
	 * Swimming fish AI: each update looks for food, counts down fleeing, moves, then keeps the
	 * body inside the tank. modifier scales both speed and animation rate.
	 */
	class Fish{
		Circle bounds;
		
		private float eventT, fleeT, eventCD, eventDuration, modifier, velocity, angle, foodCD, delta;
		/**
		 * Body sizes per type, halved and scaled by size in limits().
		 */
		final float[] WIDTH = new float[]{50, 61, 58, 50, 57, 72, 63, 58, 65};
		final float[] HEIGHT = new float[]{48, 59, 58, 72, 36, 48, 30, 50, 64};
		boolean swimingLeft, eventActive, sprint, goingForFood;
		Food targetFood;
		Array<Food> possibleFood;
		SpineObject spine;
		Vector2 pos;
		int type;
		float size;
		Random generator = new Random();
		
		public Fish(int type) {
			bounds = new Circle();
			possibleFood = new Array<Food>();
			pos = new Vector2();
			this.type = type;
			pos.set(MathUtils.random(eventArea.x, eventArea.x+eventArea.width), MathUtils.random(eventArea.y, eventArea.y+eventArea.height));
			size = MathUtils.random(0.5f, 1);
			eventCD = MathUtils.random(5f, 10f);
			modifier = MathUtils.random(0.8f, 1.2f);
			velocity = MathUtils.random(18f, 22f);
			// Heads left (160..200°) or right (-20..20°).
			angle = MathUtils.randomBoolean()?MathUtils.random(160, 200):MathUtils.random(-20, 20);
			loadSpineFile(active);
		}
		
		/**
		 * Skipped while chasing food. E.g. a BLUE fish at size 1 has half width 25, so it turns
		 * left at x ≥ 655.
		 */
		private void limits(){
			if(targetFood != null) return;
			
			if(pos.x + (WIDTH[type]/2)*size >= MAX_X){
				angle = MathUtils.random(160, 200);
			}else if(pos.x - (WIDTH[type]/2)*size <= MIN_X){
				angle = MathUtils.random(-20, 20);
			}
			
			if(pos.y + (HEIGHT[type]/2)*size >= MAX_Y){
				angle = swimingLeft?MathUtils.random(180, 200):MathUtils.random(-20, 0);
			}else if(pos.y - (HEIGHT[type]/2)*size <= MIN_Y){
				angle = swimingLeft?MathUtils.random(160, 180):MathUtils.random(0, 20);
			}
			
			pos.x = MathUtils.clamp(pos.x, (WIDTH[type]/2)*size+MIN_X, MAX_X-(WIDTH[type]/2)*size);
			pos.y = MathUtils.clamp(pos.y, (HEIGHT[type]/2)*size+MIN_Y, MAX_Y-(HEIGHT[type]/2)*size);
		}
		
		/**
		 * Picks a random available pellet and speeds up by 2.5–4.5x; blocked while fleeing or
		 * during the 1.5–4 s after eating.
		 */
		private void lookForFood(){
			if(targetFood != null || fleeT > 0 || foodCD > 0) return;
			
			possibleFood.clear();
			for(Food food:food)
				if(food.available) possibleFood.add(food);
			
			if(possibleFood.size > 0){
				targetFood = possibleFood.get(MathUtils.random(possibleFood.size-1));
				wakeFishy();
				modifier = MathUtils.random(2.5f, 4.5f);
			}
		}
		
		/**
		 * A running event ends through wakeFishy() after eventDuration; only sprint keeps moving
		 * during an event.
		 */
		private void move(){
			if(eventActive){
				eventT += delta;
				
				if(eventT > eventDuration){
					modifier = MathUtils.random(0.8f, 1.2f);
					wakeFishy();
				}
				
				if(!sprint) return;
			}
			
			// The countdown runs only when the fish is idle inside eventArea.
			if(eventArea.contains(pos.x, pos.y) && !sprint && fleeT <= 0 && targetFood == null) eventCD -= delta;
			
			if(targetFood != null){
				// radians to degrees
				angle = MathUtils.radiansToDegrees * MathUtils.atan2(targetFood.posY - pos.y, targetFood.posX - pos.x);
				if (angle < 0) angle += 360;
				
				// Reaching the pellet within the 10 px bounds removes it and queues it in
				// foodEaten.
				if(bounds.contains(targetFood.posX, targetFood.posY)){
					food.removeValue(targetFood, true);
					foodEaten.add(targetFood);
					targetFood = null;
					modifier = MathUtils.random(0.8f, 1.2f);
					foodCD = MathUtils.random(1.5f, 4);
				}
			}
			
			if(eventCD < 0 && !sprint){
				eventActive = true;
				// random(3) gives 0..3. A JELLY rolling sleep cancels the event while eventCD
				// stays negative, so it rolls again next frame.
				switch(MathUtils.random(3)){
					case 0: eventDuration = MathUtils.random(3.5f, 8.5f); spine.setAnimation("idle", true); break;
					case 1:{
						if(type == JELLY){ eventActive = false; break; }
						eventDuration = MathUtils.random(6.5f, 16.5f);
						spine.setAnimation("sleep", true);
						break;
					}
					case 2: eventDuration = spine.getAnimationDuration("special"); spine.setAnimation("special", false); break;
					case 3: sprint = true; modifier = 2.8f; eventDuration = MathUtils.random(2.5f, 5.2f); break;
				}
			}
			
			// Step is velocity*delta*modifier along the angle, e.g. 20 * 0.016 * 1 = 0.32 px.
			pos.x += MathUtils.cosDeg(angle)*velocity*delta*modifier;
			pos.y += MathUtils.sinDeg(angle)*velocity*delta*modifier;
		}
		
		private void updateFleeing(){
			if(fleeT > 0){
				fleeT -= delta;
				
				if(fleeT <= 0){
					modifier = MathUtils.random(0.8f, 1.2f);
				}
			}
		}
		
		/**
		 * Ends any event, schedules the next in 5–10 s and returns to the swim loop.
		 */
		private void wakeFishy(){
			eventT = 0;
			eventActive = false;
			eventCD = MathUtils.random(5f, 10f);
			sprint = false;

			spine.setAnimation("swim", true);
		}
		
		/**
		 * Animation runs at modifier speed while swimming or sprinting and at normal speed during
		 * idle events.
		 */
		public void draw(){
			if(type == ELVIS)
				spine.draw(b, polyBatch, ((!eventActive || sprint)?modifier:1)*delta);
			else
				spine.render(((!eventActive || sprint)?modifier:1)*delta);
		}
		
		/**
		 * Within 110 px, the first tap sets speed 5 and later taps add 1 up to 20. The fish turns
		 * away only if it is heading toward the tap, and it drops any pellet.
		 */
		public void fleeFrom(float x, float y) {
			if(Tools.dst(pos.x, pos.y, x, y) < 110){
				
				if(fleeT <= 0){
					wakeFishy();
					modifier = 5;
				}else if(modifier < 20){
					modifier += 1;
				}
				
				if((swimingLeft && pos.x > x) || (!swimingLeft && pos.x < x))
					angle = pos.x > x?MathUtils.random(-20, 20):MathUtils.random(160, 200);
				
				fleeT = MathUtils.random(1.5f, 3.5f);
				targetFood = null;
			}
		}
		
		/**
		 * Builds the skeleton at the current position and size, or drops it.
		 */
		void loadSpineFile(boolean load){
			if(load){
				spine = new SpineObject(g, fishD[type], pos.x, pos.y, "swim", 0.5f, null);
				spine.setSize(size);
			}
			else spine = null;
		}

		public void stopChasingThisFood(Food food) {
			if(targetFood == food){
				targetFood = null;
				modifier = MathUtils.random(0.8f, 1.2f);
			}
		}
		
		/**
		 * swimingLeft is true for 90 < angle < 270; the rotation is mirrored then to match the
		 * flipped skeleton.
		 */
		public void update(float delta){
			this.delta = delta;
			
			isTouched = Gdx.input.isTouched();
			swimingLeft = angle>90 && angle < 270;
			
			if(foodCD > 0) foodCD -= delta;
			lookForFood();
			updateFleeing();
			move();
			limits();
			
			spine.setFlipX(swimingLeft);
			spine.setPosition(pos.x, pos.y);
			spine.setRotation(swimingLeft?180+-angle:angle);
			
			bounds.set(pos.x, pos.y, 10);
		}
	}
	
	/**
	 * Five fixed spots on the glass, picked by id; a spot fades at 1/s while the dragged towel's
	 * point (touch plus 50) is within 60 px.
	 */
	class Dirt{
		float[] dirtX = new float[]{164, 268, 406, 535, 609};
		float[] dirtY = new float[]{163, 282, 168, 275, 168};
		int[] type = new int[]{2, 1, 1, 0, 2};
		
		float alpha;
		Circle bounds = new Circle();
		int id;
		int texture;
		
		Dirt(int id, float a){
			this.id = id;
			alpha = a;
			texture = type[id];
			bounds.set(dirtX[id], dirtY[id], 60);
		}
		
		void draw(){
			b.setColor(1, 1, 1 , alpha);
			b.draw(dirtR[texture], bounds.x - a.w(dirtR[texture])/2, bounds.y - a.h(dirtR[texture])/2);
			b.setColor(1, 1, 1, 1);
		}
		
		void update(){
			if(towel.draging() && bounds.contains(x, y+50)){
				alpha -= delta;
				
				// Snaps to 0 below 0.05 so update() removes it.
				if(alpha < 0.05f) alpha = 0;
			}
		}
	}
	
	/**
	 * A pellet falls 190 px/s and cannot be targeted until it is below y 310; then it sinks about
	 * 20 px/s while swaying and rests at a random minY of 143..190.
	 */
	class Food{
		float deg, multi, degMulti;
		float posX, posY, minY;
		int type;
		boolean available;
		
		Food(float x, float y){
			posX = x;
			posY = y;
			type = MathUtils.random(2);
			multi = MathUtils.random(0.8f, 1.2f);
			degMulti = MathUtils.random(-1f, 1f);
			minY = MathUtils.random(143, 190);
		}
		
		void draw(){
			m.drawTexture(foodR[type], posX + 20*MathUtils.sinDeg(deg*degMulti)*multi, posY, false, false, 1, MathUtils.sinDeg(deg)*-30);
		}
		
		void update(){
			if(posY < 310){
				available = true;
				float offset = 1;
				
				if(posY - minY < 40){
					offset = Math.max(((posY - minY) / 40), 1);
				}
				
				if(posY > minY){
					deg += delta*60*multi;
					posY -= offset*(delta*20);
				}
				
				if(posY < minY)
					posY = minY;
				
				
			}else{
				posY -= delta*190;
			}
		}
	}
	
	/**
	 * Ripple grows 5/s from 0.3; past 0.7 (0.08 s) it fades at 3/s, and draw() removes it once
	 * alpha reaches 0.
	 */
	class TapCircle{
		float posX, posY, scale, alpha;
		
		TapCircle(float x, float y){
			posX = x;
			posY = y;
			scale = 0.3f;
			alpha = 1;
		}
		
		void render(){
			scale += delta*5;
			
			if(scale > 0.7f)
				alpha -= delta*3;
			
			if(alpha < 0) alpha = 0;
			b.setColor(1, 1, 1, alpha);
			m.drawTexture(circleR, posX, posY, false, false, scale, 0);
			b.setColor(1, 1, 1, 1);
		}
	}
}
