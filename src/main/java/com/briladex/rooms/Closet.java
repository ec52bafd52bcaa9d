/*
 * Runs a portrait shop screen where the pet's clothing, pupils, skin and beard can be browsed by
 * category, previewed on the pet, bought with coins once the player's level allows, shown or
 * hidden, and recolored from a spectrum image. load() queues the atlas and spectrum texture;
 * update() polls the AssetManager each frame until loading ends, then onDoneLoadingAssets builds
 * the sorted item list and previews the worn item. After that, update() turns touches into
 * category, arrow, purchase and color actions, and draw() renders the result. Previews are written
 * straight onto the g.moy fields, and restoreOriginal puts back the saved item and visibility when
 * the category changes, on pause and on dispose.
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
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Storage;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;
import com.briladex.utils.shop.Helper;
import com.briladex.utils.shop.Level;
import com.briladex.utils.shop.Prices;

import java.util.Comparator;

public class Closet extends AppHandler {

	/**
	 * PORTRAIT sets both the landscape flag and the orientation passed in load(); WIDTH and HEIGHT
	 * give the virtual screen used for the debug projection.
	 */
	final static boolean PORTRAIT=true;
	final static int WIDTH = 480;
	final static int HEIGHT = 800;
	
	/**
	 * These values index categoryBounds and iconR and are the category argument passed to
	 * Prices.CLOTHES, Level.CLOTHES, storage and helper.
	 */
	public final static int SHIRT = 0;
	public final static int HAT = 1;
	public final static int GLASSES = 2;
	public final static int PUPILS = 3;
	public final static int SKIN = 4;
	public final static int BEARD = 5;
	
	/**
	 * unlocked, equipped, colorable and lowLevel are recomputed by updateCurrentItem after each
	 * item change; tweenActive blocks taps while the color picker slides.
	 */
	boolean originalVisibility, isTouched, justTouched
	, tweenActive, scaleTweenActive, colorPickerActive, unlocked
	, equipped, colorable, lowLevel
	;

	float x,y, delta;

	/**
	 * Arrows sit this far left and right of the centre x 240, at x 85 and 395.
	 */
	static float ARROW_GAP = 155;

	/**
	 * original is the spine index worn when the category was entered; currentIndex is a position
	 * in sortedItemArray, not a spine index; prevColX and prevColY hold the last sampled picker
	 * pixel.
	 */
	int original, currentIndex, currentSpineIndex, currentCategory = 0, price, level
	
	, prevColX, prevColY;

	Circle[] categoryBounds = new Circle[6];
	protected static final String folder = "closet";
	
	Color tmp = new Color();
	Rectangle purchaseBounds = new Rectangle(133, 24, 214, 53);
	Circle  changeColorBounds = new Circle(240, 155, 40)
	,leftArrow = new Circle(240-ARROW_GAP, purchaseBounds.y+purchaseBounds.height/2, 50)
	,rightArrow = new Circle(240+ARROW_GAP, purchaseBounds.y+purchaseBounds.height/2, 50)
	,exitCirc = new Circle(432, 660, 40)
	,exitColorPickerBounds = new Circle(457, 212, 20)
	;
	/**
	 * priceTween at 1 shows the purchase bar and icons and at 0 hides them; colorTween at 1 shows
	 * the picker; lockTween and coinTween drive the short pulse from scaleReq.
	 */
	Tweenable colorTween = new Tweenable(), priceTween = new Tweenable(), lockTween = new Tweenable(), coinTween = new Tweenable();
	TextureAtlas atlas;
	TextureRegion backgroundR, colorPickerR, colorAimR, colorButtonR, iconR[]=new TextureRegion[6];

	Array<Item> sortedItemArray = new Array<Item>();
	
	AssetManager manager;
	Helper helper;
	Vector2 colorPos = new Vector2();
	Storage storage;
	
	ShapeRenderer debug;
	/**
	 * CPU-side copy of the spectrum image so getColor can read single pixels, which the GPU
	 * texture cannot provide.
	 */
	Pixmap pixmap;
	
	Sort sorter = new Sort();
	
	/**
	 * Pairs an item's spine index with its sort key, so a sorted position maps back to the index
	 * the pet uses.
	 */
	class Item{
		int spineIndex, value;
		Item(int spineIndex, int value){
			this.spineIndex = spineIndex;
			this.value = value;
		}
	}

	public Closet(final Game game) {
		super(game);
		helper = new Helper(game);
		manager = new AssetManager();
		debug = new ShapeRenderer();
		landscape = !PORTRAIT;
		storage = new Storage(game,Closet.folder);
		setBounds();
	}
	
	/**
	 * Restoring first means a preview from the old category is not left on the pet; the new list
	 * must exist before setOriginalAndCurrentIndex looks the worn item up in it.
	 */
	private void changeCategory(int category){

		restoreOriginal();
		currentCategory=category;
		
		createSortedItemArray();
		
		setOriginalAndCurrentIndex();
		changeItem(0);
		updateCurrentItem();
	}
	
	// Items are ordered by required level first, then by price
	private void createSortedItemArray(){
		sortedItemArray.clear();
		int size;
		switch (currentCategory) {
		case SHIRT:{
			size = Prices.SHIRT.length;
			for (int i = 0; i < size; i++) {
				// For example, level 3 at price 250 gives 300250 while level 2 at price 9000 gives
				// 209000 and sorts first; level only dominates while prices stay below 100000.
				sortedItemArray.add(new Item(i, Prices.SHIRT[i]+100000*Level.SHIRT[i]));
			}
		}break;
		case HAT :{
			size = Prices.HAT.length;
			for (int i = 0; i < size; i++) {
				sortedItemArray.add(new Item(i, Prices.HAT[i]+100000*Level.HAT[i]));
			}
		}break;
		case GLASSES :{
			size = Prices.GLASSES.length;
			for (int i = 0; i < size; i++) {
				sortedItemArray.add(new Item(i, Prices.GLASSES[i]+100000*Level.GLASSES[i]));
			}
		}break;
		case PUPILS :{
			size = Prices.PUPILS.length;
			for (int i = 0; i < size; i++) {
				sortedItemArray.add(new Item(i, Prices.PUPILS[i]+100000*Level.PUPILS[i]));
			}
		}break;
		case SKIN :{
			size = Prices.SKIN.length;
			for (int i = 0; i < size; i++) {
				sortedItemArray.add(new Item(i, Prices.SKIN[i]+100000*Level.SKIN[i]));
			}
		}break;
		case BEARD :{
			size = Prices.BEARD.length;
			for (int i = 0; i < size; i++) {
				sortedItemArray.add(new Item(i, Prices.BEARD[i]+100000*Level.BEARD[i]));
			}
		}break;}
		
		sortItemArray();
	}

	private void drawColorPicker(){
		// colorTween 0 gives y = -240, off screen below; 1 gives y = 0, resting on the bottom
		// edge.
		float y = -240+240*colorTween.getValue();
		b.draw(colorPickerR,0,y);
		m.drawTexture(colorAimR, colorPos.x, y+colorPos.y);
	}

	/**
	 * Sets the renderer to the 480x800 screen and enables blending so the 0.6 alpha red would
	 * blend over the scene.
	 */
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * A locked item must be bought first; on a successful purchase unlocked is still false, so
	 * visibility is not toggled. setOriginalAndCurrentIndex then records the preview as the new
	 * original, which keeps restoreOriginal from undoing it.
	 */
	private void equipItem() {
		if((!unlocked && unlockedItem()) || unlocked){
			// For an owned item this toggles showing or hiding; PUPILS and SKIN report false here,
			// so they play no sound.
			if(unlocked && setVisibility(!equipped))
				g.playSound(a.lightSwitchS);
			setOriginalAndCurrentIndex();
			updateCurrentItem();
		}
	}
	
	/**
	 * Returns the shared tmp instance, so callers must copy it before keeping it; each call prints
	 * the color to standard output.
	 */
	private Color getColor(int x, int y){
		y+=41;
		tmp.set(pixmap.getPixel(x,y));
		System.out.println(tmp.toString());
		return tmp;
	}

	/**
	 * Wraps by a single step only: -1 becomes categorySize-1 and categorySize becomes 0, which
	 * covers changes of -1, 0 and 1.
	 */
	private int getModifiedValue(int currentIndex,int categorySize){
		int changedIndex = currentIndex;
		if(changedIndex<0){
			changedIndex = categorySize-1;
		} else if(changedIndex>=categorySize){
			changedIndex=0;
		}return changedIndex;
	}

	/**
	 * Only queues the files; updateAssets finishes the load across later frames.
	 */
	private void loadAssets() {
		loadingAssets = true;

		Tools.setupLoadingScreen(g.moy);
		manager.load(folder+"/items.atlas",TextureAtlas.class);
		manager.load(folder+"/colorSpectrum.png",Texture.class);
	}

	private void onDoneLoadingAssets() {
		createSortedItemArray();

		setOriginalAndCurrentIndex();
		g.moy.setShadowActive(true);
		g.moy.setSize(1f);
		// Starts the purchase bar fully shown without animating it in.
		priceTween.setValue(1f);
		changeItem(0);
		updateCurrentItem();
	}
	
	private void restoreOriginal(){
		// Acts only while this screen is the active app, so calls made after another screen has
		// taken over leave the pet untouched.
		if(g.app==this){
		switch (currentCategory) {
		case SHIRT :
			g.moy.shirt = original;
			g.moy.shirtVisible =  originalVisibility;
			break;
		case HAT :
			g.moy.hat = original;
			g.moy.hatVisible =  originalVisibility;
			break;
		case GLASSES :
			g.moy.glasses = original;
			g.moy.glassesVisible =  originalVisibility;
			break;
		case PUPILS :
			g.moy.pupils = original;
			break;
		case SKIN :
			g.moy.skin = original;
			break;
		case BEARD:
			g.moy.beard = original;
			g.moy.beardVisible =  originalVisibility;
			break;

		default:
			break;
		}
		g.moy.resetClothes();
		}
	}
	
	/**
	 * One 0.25 s pass to 1 plus three yoyo repeats give 0→1→0→1→0 over 1 s, ending at 0 so no
	 * scale is left behind; the flag stops a second pulse from starting meanwhile.
	 */
	private void scaleReq(Tweenable scale){
		if(!scaleTweenActive){
			scaleTweenActive = true;
			Tween.to(scale, 0, 0.25f)
			.ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0)
			.setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> source) {
					scaleTweenActive = false;
				}
			})
			.start(m.tweenManager);
		}
	}

	private void setBounds() {
		// Icons sit in two columns, x 65 and 415, on rows y 250, 370 and 490.
		categoryBounds[SHIRT] = new Circle(65, 370, 40);
		categoryBounds[HAT] = new Circle(415, 490, 40);
		categoryBounds[GLASSES] = new Circle(65, 490, 40);
		categoryBounds[PUPILS] = new Circle(415, 370, 40);
		categoryBounds[SKIN] = new Circle(65, 250, 40);
		categoryBounds[BEARD] = new Circle(415, 250, 40);
	}
	
	/**
	 * Needs sortedItemArray built for currentCategory; if original is not found currentIndex
	 * becomes -1, and a following changeItem(0) wraps it to the last item.
	 */
	private void setOriginalAndCurrentIndex(){
		switch (currentCategory) {
		case SHIRT:
			original = g.moy.shirt;
			originalVisibility = g.moy.shirtVisible;
			break;
		case HAT:
			original = g.moy.hat;
			originalVisibility = g.moy.hatVisible;
			break;
		case GLASSES:
			original = g.moy.glasses;
			originalVisibility = g.moy.glassesVisible;
			break;
		case PUPILS:
			original = g.moy.pupils;
			originalVisibility = true;
			break;
		case SKIN:
			original = g.moy.skin;
			originalVisibility = true;
			break;
		case BEARD:
			original = g.moy.beard;
			originalVisibility = g.moy.beardVisible;
			break;
		default:
			break;
		}
		currentIndex = getItemOrderFromSpineIndex(original);
	}
	
	/**
	 * Returns whether the category can be hidden; PUPILS and SKIN fall to the default branch and
	 * change nothing.
	 */
	private boolean setVisibility(boolean visible) {
		boolean canBeHidden = true;
		switch (currentCategory) {
		case SHIRT:
			g.moy.shirtVisible = visible;
			g.moy.equipDefaultShirt();
			break;
		case HAT:
			g.moy.hatVisible = visible;
			g.moy.equipDefaultHat();
			break;
		case GLASSES:
			g.moy.glassesVisible = visible;
			g.moy.equipDefaultGlasses();
			break;
		case BEARD:
			g.moy.beardVisible = visible;
			g.moy.equipDefaultBeard();
			break;
		default:
			canBeHidden = false;
			break;
		}
		return canBeHidden;
	}
	
	/**
	 * Opening slides the price bar down at once and raises the picker after 0.5 s; closing does
	 * the reverse. The flag is flipped right after scheduling, so each callback reads the new
	 * state and only the tween that finishes last, at 1 s, clears tweenActive.
	 */
	private void toggleColorPicker(){
		if(!tweenActive){
			tweenActive = true;
			float delay = colorPickerActive?0:0.5f
			,targetColorPos = colorPickerActive?0:1
			,targetPricePos = colorPickerActive?1:0;
			
			Tween.to(colorTween, 0, 0.5f).target(targetColorPos)
					.delay(delay)
					.ease(TweenEquations.easeInOutCubic)
					.setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {
							if (colorPickerActive)
								tweenActive = false;
						}
					}).start(m.tweenManager);

			Tween.to(priceTween, 0, 0.5f).target(targetPricePos)
					.delay((colorPickerActive?0.5f:0f))
					.ease(TweenEquations.easeInOutCubic)
					.setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {
							if (!colorPickerActive)
								tweenActive = false;
						}
					}).start(m.tweenManager);

			colorPickerActive = !colorPickerActive;
		}
	}

	/**
	 * Level is checked before coins, so a locked and unaffordable item only pulses the lock;
	 * storage.unlock records ownership, but writing it out is left to saveData.
	 */
	private boolean unlockedItem(){
		boolean successful = false;
		
		if(lowLevel){
			scaleReq(lockTween);
		} else if (g.coins<price) {
			scaleReq(coinTween);
		} else {

			g.unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
			g.coins-=price;
			g.playSound(a.purchaseS);
			storage.unlock(currentCategory, currentSpineIndex);
			successful = true;
		}

		return successful;
	}

	/**
	 * manager.update() returns true once every queued file is loaded; the spectrum is read again
	 * into a Pixmap because the texture holds no readable pixels.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			
			TextureAtlas atlas = manager.get(folder+"/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			colorAimR = atlas.findRegion("colorAim");
			colorButtonR = atlas.findRegion("colorButton");
			
			Tools.loadArray(atlas, iconR, "icon");
			// Only the top 480x231 area of the spectrum texture is used as the picker image.
			colorPickerR = new TextureRegion(manager.get(folder+"/colorSpectrum.png", Texture.class),0,0,480,231);
			pixmap = new Pixmap(Gdx.files.internal(folder+"/colorSpectrum.png"));
			
			loadingAssets = false;
			onDoneLoadingAssets();
		}
	}

	/**
	 * A change of 0 re-applies the current item, which is how color changes and onResume refresh
	 * the pet; the item is always made visible afterwards.
	 */
	void changeItem(int change) {
		int categorySize;
		switch (currentCategory) {
		case SHIRT:
			categorySize = Prices.SHIRT.length;
			currentIndex = getModifiedValue(currentIndex + change, categorySize);
			g.moy.shirt = getSpineIndexFromItemOrder(currentIndex);
			g.moy.equipDefaultShirt();
			break;
		case HAT:
			categorySize = Prices.HAT.length;
			currentIndex = getModifiedValue(currentIndex + change, categorySize);
			g.moy.hat = getSpineIndexFromItemOrder(currentIndex);
			g.moy.equipDefaultHat();
			break;
		case GLASSES:
			categorySize = Prices.GLASSES.length;
			currentIndex = getModifiedValue(currentIndex + change, categorySize);
			g.moy.glasses = getSpineIndexFromItemOrder(currentIndex);
			g.moy.equipDefaultGlasses();
			break;
		case PUPILS:
			categorySize = Prices.PUPILS.length;
			currentIndex = getModifiedValue(currentIndex + change, categorySize);
			g.moy.pupils = getSpineIndexFromItemOrder(currentIndex);
			g.moy.equipDefaultPupils();
			break;
		case SKIN:
			categorySize = Prices.SKIN.length;
			currentIndex = getModifiedValue(currentIndex + change, categorySize);
			g.moy.skin = getSpineIndexFromItemOrder(currentIndex);
			g.moy.equipDefaultSkin();
			break;
		case BEARD:
			categorySize = Prices.BEARD.length;
			currentIndex = getModifiedValue(currentIndex + change, categorySize);
			g.moy.beard = getSpineIndexFromItemOrder(currentIndex);
			g.moy.equipDefaultBeard();
			break;
		default:
			break;
		}
		setVisibility(true);
		updateCurrentItem();
	}

	@Override
	public void dispose() {
		restoreOriginal();
		manager.clear();
		if(pixmap!=null){
			pixmap.dispose();
			pixmap = null;
		}
	}

	@Override
	public void draw() {
		b.begin();
		// The background is drawn without blending since it covers the whole screen.
		b.disableBlending();
		b.draw(backgroundR,0,0);
		b.enableBlending();
		
		g.moy.draw(240, 230, delta);
		g.moy.moveEyesRandomly(delta);
		
		for(int i = 0; i < categoryBounds.length; i++){
			// Icons scale and spin in with priceTween, and the current one adds g.iconPulse to its
			// scale.
			m.drawTexture(iconR[i], categoryBounds[i].x
					, categoryBounds[i].y
					, (1+(i==currentCategory?g.iconPulse:0))*priceTween.getValue()
					, 360*priceTween.getValue());
			if(i==currentCategory)
				g.shopParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y,32*priceTween.getValue() ,priceTween.getValue());
		}
		
		// priceTween 1 gives offset 0; 0 pushes the purchase bar, arrows and price 120 units down,
		// off screen.
		float y = -120+120*priceTween.getValue();

		m.drawTexture(a.shopPurchaseBkR, 240, 50+y);
		
		a.font.setColor(Color.WHITE);
		
		if(unlocked){
			m.drawTexture(equipped?a.shopEquippedR:a.shopUnequippedR,240,50+y);
		} else {
			if(lowLevel){
				m.drawTexture(a.shopLockedR, 184,95+y);
				m.drawTexture(a.shopLockR, 147,99+y, 1+lockTween.getValue()*0.3f, -28*lockTween.getValue());
				a.font.getData().setScale(.35f);
				a.font.draw(b, Integer.toString(level), 138, 105+y, 100, Align.center, false);
			}
			a.font.getData().setScale(.5f);
			a.font.draw(b, Integer.toString(price), 140, 63+y, 200, Align.center, false);
			m.drawTexture(a.shopCoinR,335,70+y, 1+coinTween.getValue()*0.3f, 10*coinTween.getValue());
		}

		m.drawTexture(a.arrowLeftR,leftArrow.x,leftArrow.y+y);
		m.drawTexture(a.arrowRightR,rightArrow.x,rightArrow.y+y);
		
		if(colorable)
			m.drawTexture(colorButtonR, changeColorBounds.x, changeColorBounds.y, priceTween.getValue(), 360*priceTween.getValue());
		
		b.draw(a.button_exitR, exitCirc.x-a.w(a.button_exitR)/2, exitCirc.y-a.h(a.button_exitR)/2);
		
		g.drawCoins(0, 160);
		
		// Drawn last so the sliding picker covers everything beneath it.
		drawColorPicker();
		
		b.end();
	}

	/**
	 * Linear search for a spine index; -1 when it is not in the current category's list.
	 */
	int getItemOrderFromSpineIndex(int spineIndex){
		for (int i = 0; i < sortedItemArray.size; i++) {
			if(sortedItemArray.get(i).spineIndex==spineIndex){
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns the spine index at position order, or -1 when order is outside 0..size-1.
	 */
	int getSpineIndexFromItemOrder(int order){
		for (int i = 0; i < sortedItemArray.size; i++) {
			Item item = sortedItemArray.get(i);
			if(i==order){
				return item.spineIndex;
			}
		}
		
		return -1;
	}
	
	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app=this;

		loadAssets();
	}

	/**
	 * Reverts any unbought preview so it is not left on the pet while paused; onResume shows the
	 * current preview again.
	 */
	public void onPause() {
		restoreOriginal();
	}

	public void onResume() {
		if(g.app==this)
		changeItem(0);
	}

	public void saveData(){
		storage.save();
	}
	
	void sortItemArray(){
		// Ascending by the level-and-price key built in createSortedItemArray.
		sorter.sort(sortedItemArray, new Comparator<Item>() {

			@Override
			public int compare(Item item1, Item item2) {
				return item1.value-item2.value;
			}
		});
	}
	
	@Override
	public void update(float delta) {
		// Input is copied from m once per frame, so all checks below see the same touch.
		this.delta = delta;
		this.isTouched = m.isTouched;
		this.justTouched = m.justTouched;
		this.x = m.x;
		this.y = m.y;

		if(loadingAssets){
			updateAssets();
		} else {
			// backInputT debounces the back key for 0.5 s; back first closes the picker if it is
			// open.
			if (Gdx.input.isKeyPressed(Keys.BACK)
					&& g.backInputT < 0) {
				g.backInputT = 0.5f;
				
				if(colorPickerActive){
					toggleColorPicker();
				}else {
					leave();
				}
			}

			if(justTouched && exitCirc.contains(x, y))
				leave();
			
			// Taps are ignored while a picker tween runs, so the picker state cannot flip
			// mid-slide.
			if(justTouched && !tweenActive){
				
				if(!colorPickerActive){
					for (int i = 0; i < categoryBounds.length; i++) {
						if(categoryBounds[i].contains(x, y) && currentCategory!=i){
							g.playSound(a.menuButtonS);
							changeCategory(i);
						}
					}
					
					if(rightArrow.contains(x,y)){
						g.playSound(a.menuButton1S);
						changeItem(1);
					} else if(leftArrow.contains(x,y)){
						g.playSound(a.menuButton1S);
						changeItem(-1);
					} else if(purchaseBounds.contains(x,y)){
						equipItem();
					} else if(colorable && changeColorBounds.contains(x,y)){
						g.playSound(a.menuButton1S);
						toggleColorPicker();
					}
				} else {
					if(exitColorPickerBounds.contains(x,y)){
						g.playSound(a.menuButton1S);
						toggleColorPicker();
					}
				}
				
			}
			
			// Only drags inside the picker strip, x 1..479 and y 1..189, sample a color, and only
			// after the picker has finished sliding in.
			if(colorPickerActive && isTouched
					&& !tweenActive
					&& y>=1 && y<=189
					&& x>=1 && x<=479){
				
				// Skips resampling while the finger stays on the same integer pixel.
				if((int) x != prevColX || (int) y != prevColY ){
					// Screen y is flipped to 190 - y before sampling; the copy is needed because
					// getColor returns the reused tmp.
					helper.setItemColor(currentCategory ,getColor((int)x, (int)(190-y)).cpy());
					changeItem(0);
					colorPos.set(x, y);
					prevColX = (int) x;
					prevColY = (int) y;
				}
			}
		}

	}

	void updateCurrentItem(){
		currentSpineIndex = getSpineIndexFromItemOrder(currentIndex);
		price = Prices.CLOTHES[currentCategory][currentSpineIndex];
		level = Level.CLOTHES[currentCategory][currentSpineIndex];
		// Items with price 0 and level 0 count as owned without a storage entry.
		unlocked = (price==0 && level==0) || storage.isUnlocked(currentCategory, currentSpineIndex);
		// equipped depends on the saved original rather than the previewed item, and is false when
		// that original is hidden.
		equipped = helper.isItemEquipped(currentCategory, original);
		if(equipped && !originalVisibility)
			equipped = false;
		
		lowLevel = g.stats.level<level;

		colorable = false;
		// SKIN and PUPILS are never colorable; other categories are colorable only when the helper
		// lists the spine index.
		if(currentCategory != SKIN && currentCategory != PUPILS){
			colorable = Tools.arrayContainsValue(helper.getColoredItemsArray(currentCategory),currentSpineIndex);
		}
	}
}
