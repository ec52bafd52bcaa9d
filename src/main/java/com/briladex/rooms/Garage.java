/*
 * Runs a garage screen where the player previews and equips cars, picks a terrain, and spends
 * coins on car, terrain and upgrade purchases, with progress kept in prefs. load queues the item
 * atlas, and update calls updateAssets each frame until the AssetManager finishes; only then does
 * input get handled. Every purchase goes through one prompt: update sets promptCategory and
 * coinCost, togglePromptPurchase slides promptTween between 0 and PROMPT_DST, drawPromptPurchase
 * renders from those same fields, and unlockItem applies a paid purchase. The prompt counts as
 * open while the tween value is above zero, and it accepts taps only when the value equals
 * PROMPT_DST exactly.
 */
package com.briladex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;

public class Garage extends AppHandler{

	/**
	 * Category codes stored in promptCategory; they choose what the prompt draws and what
	 * unlockItem grants.
	 */
	static final int CAR = 0, TERRAIN = 1, UPGRADE_ENGINE = 2, 
		UPGRADE_WHEELS = 3, UPGRADE_SUSPENSION = 4;
	static final int WIDTH = 800, HEIGHT = 480;
	static final boolean PORTRAIT = false;
	final static float PROMPT_OFFSET_X = 160, PROMPT_OFFSET_Y = -150, 
			PROMPT_DST = 530;
	static float ARROW_GAP = 155;
	public final static int CARS_MADE = 6;
	/**
	 * Prefix for every prefs key, giving keys such as "garage_car" or "garage_carUnlocked3".
	 */
	final static String save_prep = "garage_";
	float x, y, delta, lampDeg;
	boolean isTouched, justTouched;
	AssetManager manager;
	
	TextureAtlas atlas;
	TextureRegion backgroundR, upgEngineR, upgSuspensionR, upgTireR, equippedR
			, lampR, padlockR, playR, promptR, promptEngineR, promptTireR, promptSuspensionR;
	TextureRegion[] carR = new TextureRegion[CARS_MADE];
	TextureRegion[] wheelR = new TextureRegion[CARS_MADE];
	TextureRegion[] landscapeR = new TextureRegion[4];
	
	Rectangle[] terrainRect = new Rectangle[4];
	Circle exitCirc = new Circle(752, 383, 40);
	Circle upEngineCirc = new Circle(610, 256, 45);
	Circle upWheelsCirc = new Circle(555, 134, 45);
	Circle upSuspensionCirc = new Circle(240, 169, 45);
	Circle playCirc = new Circle(747, 50, 50);
	Rectangle purchaseBounds = new Rectangle(293, 24, 214, 53);
	/**
	 * Arrow centres sit 155 either side of x 400, level with the purchase bar's middle: y = 24 +
	 * 53 / 2 = 50.5.
	 */
	Circle leftArrow = new Circle(400 - ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
	Circle rightArrow = new Circle(400 + ARROW_GAP, purchaseBounds.y + purchaseBounds.height / 2, 50);
	Circle promptDeclineCirc = new Circle(541, 348, 45);
	Circle promptCoinsCirc = new Circle(396, 86, 50);
	
	/**
	 * coinCost and promptCategory must be set before the prompt opens, because drawing, the coin
	 * check and unlockItem all read them.
	 */
	int previewCar, promptCategory, terrainToUnlock, coinCost;
	
	// save data
	public int car, terrain, levelEngine, levelWheels, levelSuspension;
	/**
	 * Entry 0 starts true and loadData never overwrites it, so the first terrain and the first car
	 * stay owned.
	 */
	boolean[] terrainUnlocked = {true, false, false, false};
	boolean[] carUnlocked = {true, false, false, false, false, false};
	
	int[] carCost = {0, 5000,7500,12500,15000,20000};
	int[] terrainCost = {0, 3000, 5000, 7000, 10000};
	/**
	 * Indexed by the current upgrade level, 0 to 7; level 8 is the maximum and has no price.
	 */
	int[] upgradeCost = {200, 500, 1000, 1500, 2500, 4000, 6000, 9000};
	
	// effects
	ParticleEffect smoke = new ParticleEffect();
	ShapeRenderer renderer;
	Tweenable promptTween;
	
	// debug
	ShapeRenderer debug;
	
	public Garage(Game game){
		super(game);
		smoke.load(Gdx.files.internal("particles/garageSmoke"), Gdx.files.internal("particles"));
		terrainRect[0] = new Rectangle(0, 262, 78, 75);
		terrainRect[1] = new Rectangle(0, 173, 78, 75);
		terrainRect[2] = new Rectangle(0, 91, 78, 75);
		terrainRect[3] = new Rectangle(0, 5, 78, 75);
		renderer = new ShapeRenderer();
		promptTween = new Tweenable();
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		loadData();
	}
	
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void drawPromptPurchase(){
		if(promptPurchase()){
			// Offset runs from -530 when closed to 0 when fully open, so the prompt slides up from
			// below the screen; the backdrop alpha follows the same ratio, for example a tween
			// value of 265 gives 0.25.
			float offset = promptTween.getValue() - PROMPT_DST;
			
			// background
			b.setColor(1, 1, 1, 0.5f * (promptTween.getValue() / PROMPT_DST));
			b.draw(a.blackR, 0, 0, WIDTH, HEIGHT);
			b.setColor(Color.WHITE);
			m.drawTexture(promptR, 400, 200 + offset, false, false, 1, 0);
			
			// coin cost
			a.font.getData().setScale(0.4f);
			a.font.setColor(Color.WHITE);
			// PROMPT_OFFSET_Y + 306 puts the cost at y 156 plus the slide offset.
			a.font.draw(b, Integer.toString(coinCost), 0, PROMPT_OFFSET_Y + (306 + offset), WIDTH, Align.center, false);
			
			switch(promptCategory){
				case CAR:
					float[] wheelOffsetX = {0, 0,-17,-18, -3, 7};
					float[] wheelOffsetY = {0, 0,-28,-28,-35,-27};
					m.drawTexture(carR[previewCar], 400, 260 + offset, false, false, 0.5f, 0);
					// The preview is drawn at half scale, so each per-car wheel offset is halved
					// to match.
					m.drawTexture(wheelR[previewCar], 405 + 0.5f * wheelOffsetX[previewCar] 
							- a.w(wheelR[previewCar]) / 2, 230 + 0.5f * wheelOffsetY[previewCar] + offset, false, false, 0.5f, 0);
					m.drawTexture(wheelR[previewCar], 494 + 0.5f * wheelOffsetX[previewCar]
							- a.w(wheelR[previewCar]) / 2, 230 + 0.5f * wheelOffsetY[previewCar] + offset, false, false, 0.5f, 0);
					break;
				case TERRAIN:
					m.drawTexture(landscapeR[terrainToUnlock], 400, 252 + offset, false, false, 1.3f, 0);
					break;
				case UPGRADE_ENGINE:
					m.drawTexture(promptEngineR, 400, 260 + offset);
					a.font.getData().setScale(0.35f);
					// The prompt shows the level that the purchase would reach, one above the
					// current level.
					a.font.draw(b, "Engine " + (levelEngine + 1), 0, 212 + offset, WIDTH, Align.center, false);
					break;
				case UPGRADE_WHEELS:
					m.drawTexture(promptTireR, 400, 260 + offset);
					a.font.getData().setScale(0.35f);
					a.font.draw(b, "Wheels " + (levelWheels + 1), 0, 212 + offset, WIDTH, Align.center, false);
					break;
				case UPGRADE_SUSPENSION:
					m.drawTexture(promptSuspensionR, 400, 260 + offset);
					a.font.getData().setScale(0.35f);
					a.font.draw(b, "Suspension " + (levelSuspension + 1), 0, 212 + offset, WIDTH, Align.center, false);
					break;
			}
		}
	}
	
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("garage/items.atlas", TextureAtlas.class);
	}
	
	private boolean promptPurchase(){
		return promptTween.getValue() > 0;
	}
	
	private void togglePromptPurchase(){
		g.playSound(a.swoshS,1);
		boolean promptPurchase = promptPurchase();
		Tween.to(promptTween, 0, 0.6f)
		 .target(promptPurchase ? 0 : PROMPT_DST).ease(promptPurchase ? TweenEquations.easeInBack : TweenEquations.easeOutBack).start(m.tweenManager);
	}
	
	/**
	 * Unlock currently prompted item.
	 */
	private void unlockItem(){
		// Runs only after update has deducted coinCost; a car or terrain purchase also equips it.
		switch(promptCategory){
			case CAR:
				car = previewCar;
				carUnlocked[car] = true;
				break;
			case TERRAIN:
				terrain = terrainToUnlock;
				terrainUnlocked[terrain] = true;
				break;
			case UPGRADE_ENGINE:
				levelEngine++;
				// At level 8 the prompt closes, since upgradeCost has no entry for a higher level;
				// otherwise it stays open and shows the next price, for example level 2 to 3
				// changes coinCost from 1000 to 1500.
				if(levelEngine == 8){
					togglePromptPurchase();
				}
				else{
					g.unlockAchievement("CgkIiISi_-sWEAIQDA");
					coinCost = upgradeCost[levelEngine];
				}
				break;
			case UPGRADE_WHEELS:
				levelWheels++;
				if(levelWheels == 8){
					togglePromptPurchase();
				}
				else{
					g.unlockAchievement("CgkIiISi_-sWEAIQDA");
					coinCost = upgradeCost[levelWheels];
				}
				break;
			case UPGRADE_SUSPENSION:
				levelSuspension++;
				if(levelSuspension == 8){
					togglePromptPurchase();
				}
				else{
					g.unlockAchievement("CgkIiISi_-sWEAIQDA");
					coinCost = upgradeCost[levelSuspension];
				}
				break;
		}
	}
	
	private void updateAssets(){
		// manager.update() returns true once everything queued has loaded; only then are the
		// regions looked up and loading cleared.
		loadingProgress = manager.getProgress();
		
		if(manager.update()){
			TextureAtlas atlas = manager.get("garage/items.atlas", TextureAtlas.class);
			upgEngineR = atlas.findRegion("engine");
			upgTireR = atlas.findRegion("tire");
			upgSuspensionR = atlas.findRegion("suspension");
			equippedR = atlas.findRegion("equipped");
			backgroundR = atlas.findRegion("background");
			lampR = atlas.findRegion("lamp");
			padlockR = atlas.findRegion("padlock");
			playR = atlas.findRegion("play");
			promptR = atlas.findRegion("prompt");
			promptEngineR = atlas.findRegion("promptEngine");
			promptTireR = atlas.findRegion("promptTire");
			promptSuspensionR = atlas.findRegion("promptSuspension");
			Tools.loadArray(atlas, carR, "car");
			Tools.loadArray(atlas, landscapeR, "landscape");
			Tools.loadArray(atlas, wheelR, "wheel");
			
			loadingAssets = false;
		}
	}
	
	@Override
	public void dispose(){
		manager.clear();
	}
	
	@Override
	public void draw(){
		b.begin();
		
		// background
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		smoke.setPosition(600, 395);
		smoke.draw(b, delta);
		// The lamp angle grows 40 degrees per second and the rotation is 10 * cos, so the lamp
		// swings ±10 degrees with a 9 second period.
		lampDeg += 40 * delta;
		b.draw(lampR, 100, 280, a.w(lampR) / 2, a.h(lampR), a.w(lampR), a.h(lampR), 1, 1, 10 * MathUtils.cosDeg(lampDeg));
		g.moy.lookAt(x, y);
		g.moy.setSize(0.8f);
		// moy's position is picked per car from these parallel arrays, indexed by previewCar.
		g.moy.draw(new float[]{365,365,355,345,380,395}[previewCar], new float[]{210,210,245,245,230,215}[previewCar], delta);
		float[] wheelOffsetX = {0, 0,-17,-18, -3, 7};
		float[] wheelOffsetY = {0, 0,  0,  0,  0,-6};
		b.draw(carR[previewCar], 400 - a.w(carR[previewCar]) / 2, 150);
		b.draw(wheelR[previewCar], wheelOffsetX[previewCar] + 306 - a.w(wheelR[previewCar]) / 2, wheelOffsetY[previewCar] + 106);
		b.draw(wheelR[previewCar], wheelOffsetX[previewCar] + 484 - a.w(wheelR[previewCar]) / 2, wheelOffsetY[previewCar] + 106);

		
		// purchase car
		m.drawTexture(a.shopPurchaseBkR, 400, 50);
		// A locked car shows its price and a coin icon; an unlocked one shows equipped or
		// unequipped, depending on whether it is the current car.
		if(!carUnlocked[previewCar]){
			a.font.getData().setScale(0.5f);
			a.font.setColor(Color.WHITE);
			a.font.draw(b, Integer.toString(carCost[previewCar]), 0, 63, WIDTH, Align.center, false);
			m.drawTexture(a.shopCoinR, 495, 70);
		}
		else
			m.drawTexture(car == previewCar ? a.shopEquippedR : a.shopUnequippedR, 400, 50);
		
		// arrows
		m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y);
		m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y);
		
		// terrain
		for(int i = 0; i < 4; i++){
			TextureRegion overlayR = null;
			// Icons are spaced 85 apart downward, from y 296.5 for index 0 to 41.5 for index 3.
			m.drawTexture(landscapeR[i], 40.5f, 296.5f - i * 85);
			
			// Overlay rule: the equipped mark goes on the current unlocked terrain, the padlock on
			// locked ones, and no overlay on others.
			if(terrainUnlocked[i]){
				if(i == terrain)
					overlayR = equippedR;
			}
			else
				overlayR = padlockR;
			
			if(overlayR != null)
				m.drawTexture(overlayR, 65, 325 - i * 85, 0.75f, 0);
		}
		
		// play
		m.drawTexture(playR, 748, 50);
		// engines
		drawUpgradeLevel(611, 252, levelEngine);
		m.drawTexture(upgEngineR, 611, 254);
		// tires
		drawUpgradeLevel(557, 132, levelWheels);
		m.drawTexture(upgTireR, 557, 134);
		// suspension
		drawUpgradeLevel(242, 166, levelSuspension);
		m.drawTexture(upgSuspensionR, 242, 168);
		// exit
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, 
				exitCirc.y - a.h(a.button_exitR) / 2);		
		
		// The prompt is drawn after the garage so that it covers it, and the coin display is drawn
		// last.
		drawPromptPurchase();
		
		// currency
		g.drawCoins(0, -105);
		b.end();
	}
	
	void drawUpgradeLevel(float x, float y, int level){
		// The batch is ended while ShapeRenderer draws, then restarted; sharing its projection
		// keeps both in the same coordinates.
		b.end();
		renderer.setProjectionMatrix(b.getProjectionMatrix());
		renderer.begin(ShapeType.Filled);
		renderer.setColor(153f / 0xFF, 52f / 0xFF, 1, 1);
		// The arc sweeps clockwise from the top by level / 8 of a full turn; for example level 3
		// gives -135 degrees.
		renderer.arc(x, y, 37, 90, -360 * (level / 8f), 20);
		renderer.end();
		b.begin();
	}
	
	@Override
	public void leave(){
		g.appTransition.start(1);
	}
	
	@Override
	public void load(){
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		loadAssets();
	}
	
	void loadData(){
		// Only the first five keys, read with libGDX Preferences defaults, give 0 for missing
		// integer keys.
		previewCar = car = prefs.getInteger(save_prep + "car");
		terrain = prefs.getInteger(save_prep + "terrain");
		levelEngine = prefs.getInteger(save_prep + "levelEngine");
		levelWheels = prefs.getInteger(save_prep + "levelWheels");
		levelSuspension = prefs.getInteger(save_prep + "levelSuspension");
		
		// The loops start at 1, so index 0 keeps its true default.
		for(int i = 1; i < CARS_MADE; i++){
			carUnlocked[i] = prefs.getBoolean(save_prep + "carUnlocked" + i);
		}
		
		for(int i = 1; i < 4; i++){
			terrainUnlocked[i] = prefs.getBoolean(save_prep + "terrainUnlocked" + i);
		}
	}
	
	/**
	 * Writes every index, including 0, mirroring the keys that loadData reads.
	 */
	public void saveData(){
		prefs.putInteger(save_prep + "car", car);
		prefs.putInteger(save_prep + "terrain", terrain);
		prefs.putInteger(save_prep + "levelEngine", levelEngine);
		prefs.putInteger(save_prep + "levelWheels", levelWheels);
		prefs.putInteger(save_prep + "levelSuspension", levelSuspension);
		
		for(int i = 0; i < CARS_MADE; i++){
			prefs.putBoolean(save_prep + "carUnlocked" + i, carUnlocked[i]);
		}
		
		for(int i = 0; i < 4; i++){
			prefs.putBoolean(save_prep + "terrainUnlocked" + i, terrainUnlocked[i]);
		}
	}
	
	@Override
	public void update(float delta){
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = m.xLand;
		y = m.yLand;
		
		if(loadingAssets)
			updateAssets();
		else{
			// Purchase taps count only when the prompt is fully open, so taps while it is sliding
			// are ignored; if coins fall short, a tap on the coin button does nothing.
			if(justTouched && promptTween.getValue() == PROMPT_DST){
				if(promptCoinsCirc.contains(x, y) && g.coins >= coinCost){
					g.coins -= coinCost;
					unlockItem();
					g.playSound(a.purchaseS);
					
					// Upgrades keep the prompt open for the next level, and unlockItem closes it
					// itself at the maximum.
					if(promptCategory == CAR || promptCategory == TERRAIN)
						togglePromptPurchase();
				}
				else if(promptDeclineCirc.contains(x, y)){
					togglePromptPurchase();
				}
			}
			
			// back button
			if(Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0){
				g.backInputT = 0.5f;
				
				if(promptTween.getValue() == PROMPT_DST)
					togglePromptPurchase();
				else
					leave();
			}
			
			// Garage controls react only while the prompt is fully closed, with the tween at 0.
			if(justTouched && !promptPurchase()){
				// exit
				if(exitCirc.contains(x, y))
					leave();
				
				// arrows
				else if(leftArrow.contains(x, y)){
					previewCar--;
					// The arrows wrap, for example 0 left goes to 5 and 5 right goes to 0.
					if(previewCar < 0) previewCar = CARS_MADE - 1;
				}
				else if(rightArrow.contains(x, y)){
					previewCar++;
					if(previewCar >= CARS_MADE) previewCar = 0;
				}
				
				// purchase
				else if(purchaseBounds.contains(x, y)){
					if(carUnlocked[previewCar])
						car = previewCar;
					else{
						promptCategory = CAR;
						coinCost = carCost[previewCar];
						togglePromptPurchase();
					}
				}
				// play
				else if(playCirc.contains(x, y)){
					g.appTransition.start(2);
					g.appToLoad = g.appLoader.hillClimb;
					g.appLoader.hillClimb.setGarageExit();
				}
				// engine upgrade
				else if(upEngineCirc.contains(x, y) && levelEngine < 8){
					coinCost = upgradeCost[levelEngine];
					promptCategory = UPGRADE_ENGINE;
					togglePromptPurchase();
				}
				// wheels upgrade
				else if(upWheelsCirc.contains(x, y) && levelWheels < 8){
					coinCost = upgradeCost[levelWheels];
					promptCategory = UPGRADE_WHEELS;
					togglePromptPurchase();
				}
				// suspension
				else if(upSuspensionCirc.contains(x, y) && levelSuspension < 8){
					coinCost = upgradeCost[levelSuspension];
					promptCategory = UPGRADE_SUSPENSION;
					togglePromptPurchase();
				}
				
				// terrain
				for(int i = 0; i < 4; i++){
					if(terrainRect[i].contains(x, y)){
						if(terrainUnlocked[i])
							terrain = i;
						else{
							terrainToUnlock = i;
							coinCost = terrainCost[i];
							promptCategory = TERRAIN;
							togglePromptPurchase();
						}
						
						break;
					}
				}
			}
		}
	}
}
