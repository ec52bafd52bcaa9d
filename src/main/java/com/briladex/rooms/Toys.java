/*
 * Runs a toy-crafting room on a fixed 800x480 landscape canvas. Coins buy raw materials that pop
 * out of an animated machine and bounce onto the floor, and a sliding blueprint menu turns
 * collected materials (plus, for some recipes, one existing toy) into new wandering or flying
 * toys. load() queues atlases on an AssetManager, and update() only polls that loader until it
 * finishes; after that it runs material physics, toy movement, periodic depth sorting and touch
 * handling, while draw() layers the scene back to front. Spent materials and toys are only flagged
 * as consumed, and the update loops remove them later. Locks, the selected material, the materials
 * and the toy types persist in preferences under the "toys_" prefix through loadData() and
 * saveData().
 */
package com.briladex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.handlers.AppHandler;
import com.briladex.pet7.Game;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;

import java.util.Comparator;

public class Toys extends AppHandler {
	/**
	 * HEIGHT and WIDTH define the virtual canvas that the polygon batch and the debug renderer
	 * project onto, and every hard-coded position in this screen is in these units.
	 */
	static final int HEIGHT = 480;
	/**
	 * Horizontal distance that the blueprint panel, its toggle button and the toggle's hit circle
	 * slide as menuTween goes from 0 to 1.
	 */
	static final float MENU_DST = 210;
	static final boolean PORTRAIT = false;
	static final String save_prep = "toys_";
	static final int WIDTH = 800;
	/**
	 * Top of the floor band: toy spawn and respawn heights are drawn up to this y, and toys of
	 * types 2 and 3 shrink toward half size as they approach it.
	 */
	static float MAX_GROUND_Y = 282;
	
	// required count of each material type per toy
	static final int toy0Mats[] = {2, 0, 0, 1, 0, 0};
	/**
	 * Each row has six entries, one per material index 0..5 as chosen by matToCraft; for example,
	 * toy 1 needs one of material 0, one of material 1 and two of material 4.
	 */
	static final int toy1Mats[] = {1, 1, 0, 0, 2, 0};
	static final int toy2Mats[] = {1, 1, 0, 0, 1, 2};
	static final int toy3Mats[] = {2, 3, 2, 0, 0, 0};
	static final int toy4Mats[] = {3, 0, 1, 0, 2, 3};
	static final int toy5Mats[] = {0, 4, 2, 0, 2, 0};
	static final int toy6Mats[] = {4, 5, 2, 0, 0, 0};
	static final int toy7Mats[] = {5, 3, 2, 0, 3, 0};
	static final int toy8Mats[] = {0, 0, 2, 3, 4, 0};
	static final int toy9Mats[] = {0, 3, 1, 2, 0, 3};
	static final int toy10Mats[] = {4, 3, 0, 0, 3, 0};
	
	// toy type consumed when crafting each toy, -1 for none
	static final int SPEC_MATERIAL[] = { -1, 0, -1, 2, -1, 4, 5, -1, 0, -1, 9 };
	
	/**
	 * The row index is the toy type, so there are eleven rows, matching toyR, toyLocked and
	 * blueprintCraftCirc; SPEC_MATERIAL says, for example, that toy 1 also uses up one toy 0 and
	 * toy 10 one toy 9.
	 */
	static final int TOY_MATERIALS[][] = { toy0Mats, toy1Mats, toy2Mats, toy3Mats, toy4Mats, toy5Mats,
		toy6Mats, toy7Mats, toy8Mats, toy9Mats, toy10Mats }; // index matches SPEC_MATERIAL
	
	/**
	 * Frame time copied in update() and read by Material, Toy and the machine animation.
	 */
	float delta;
	boolean isTouched;
	boolean justTouched;
	/**
	 * While true, update() ignores taps on the purchase button and on the material arrows.
	 */
	boolean craftingMaterial;
	
	// bounds
	Circle exitCirc = new Circle(770, 450, 40), blueprintCirc = new Circle(53, 32, 40),
			nextMatCirc = new Circle(725, 138, 35), prevMatCirc = new Circle(622, 137, 35);
	/**
	 * Buy button below the machine; the price cost[matToCraft] is drawn over it.
	 */
	Rectangle purchaseBounds = new Rectangle(622, 49, 135, 50);
	
	// texture regions
	TextureAtlas toyA[] = new TextureAtlas[10];
	/**
	 * toyA holds only ten skeleton atlases because toy type 0, the spinner, is drawn from a plain
	 * region; toy type t uses the skeleton built from toyA[t - 1].
	 */
	TextureAtlas atlas, machineA;
	/**
	 * matR holds the six material icons shown in the blueprints, and machineMatR holds the
	 * versions drawn on the machine and on the floor; Tools.loadArray fills both from the items
	 * atlas once loading ends.
	 */
	TextureRegion spinnerR, matR[] = new TextureRegion[6], machineMatR[] = new TextureRegion[matR.length];
	TextureRegion backgroundR, retractButtonR, toyR[] = new TextureRegion[11], inventoryR;
	TextureRegion constructR, machineR, retractR, blueprintR;
	TextureRegion machineBaseR, machineCogR, machinePumpR, machineTopR;
	
	// assets
	SkeletonData toyD[] = new SkeletonData[10], machineD;
	
	/**
	 * Angles in degrees that drawMachine() advances each frame; pumpDeg drives the pump's stretch.
	 */
	float pumpDeg, upperCogDeg, lowerCogDeg;
	
	// blueprint variables
	int cost[] = {250, 500, 500, 750, 250, 500}, matToCraft; // index of the material to purchase
	/**
	 * menuPos is the blueprint list's vertical scroll offset, which updateSwipe() clamps to the
	 * range -1280 to 50; flingVel is the per-frame scroll step left by a fling, and it decays each
	 * update.
	 */
	float menuPos = 50, flingVel;
	/**
	 * A true entry dims that toy's icon in the blueprints; crafting toy 0, 2, 4, 5 or 9 clears the
	 * lock on the next toy in its chain.
	 */
	boolean toyLocked[] = new boolean[toyR.length];
	
	// entity arrays
	Array<Toy> toys = new Array<Toy>();
	Array<Material> materials = new Array<Material>(); // raw material thrown into the world
	
	// bounds
	Circle blueprintCraftCirc[] = new Circle[toyR.length];
	
	/**
	 * These callbacks only act while the blueprint menu is fully open and the touch is over its
	 * left side, and they return false so the events count as unhandled. A drag scrolls menuPos by
	 * deltaY / Tools.Sy, a fling stores a step of velocityY / 35 / Tools.Sy for updateSwipe(), and
	 * a new touch stops any fling.
	 */
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			if (blueprintActive())
				flingVel = (velocityY / 35) / Tools.Sy;
			return false;
		}
		
		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			if (blueprintActive())
				menuPos += deltaY / Tools.Sy;
			return false;
		}
		
		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			if (blueprintActive())
				flingVel = 0;
			return false;
		}
	}; 
	
	Sort sorter = new Sort();
	
	/**
	 * Countdown in seconds to the next depth sort; it is reset to 0.5, so sorting runs twice a
	 * second.
	 */
	float drawOrderT;
	
	protected static final String folder = "room_toys";
	
	/**
	 * Touch position on the landscape canvas, copied from main each update.
	 */
	float x, y;
	
	/**
	 * Separate batch with the same 800x480 projection, passed to the skeleton of toy type 7.
	 */
	PolygonSpriteBatch polyBatch = new PolygonSpriteBatch();
	
	
	/**
	 * Eased value from 0 (menu hidden) to 1 (menu open) that positions the blueprint panel;
	 * toggleBlueprints() tweens it.
	 */
	Tweenable menuTween;
	AssetManager manager; // libgdx asset loader
	
	GestureDetector detector;
	
	ShapeRenderer debug;
	
	/**
	 * Saved state is read here, before any assets exist, so restored toys get their skeletons only
	 * later in updateAssets().
	 */
	public Toys(Game game) {
		super(game);
		
		polyBatch.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		detector = new GestureDetector(adapter);
		menuTween = new Tweenable();
		manager = new AssetManager();
		debug = new ShapeRenderer();
		
		landscape = true;
		
		// Placeholder positions: drawBlueprintItem() moves each circle onto its drawn construct
		// button every frame, so taps line up only after the menu has been drawn.
		for (int i = 0; i < blueprintCraftCirc.length; i++)
			blueprintCraftCirc[i] = new Circle(-610 + 800, 0, 35);
		
		loadData();
	}

	/**
	 * Passing true takes the launch path, so the new material flies out of the machine with a
	 * random throw.
	 */
	private void addMaterial() {
		materials.add(new Material(true, matToCraft));
	}

	/**
	 * update() calls this only after gotMatsForItem(which) has passed, so consumeMaterials finds
	 * enough unconsumed materials of each type. Materials and the special toy are only flagged
	 * here; they fade out or are dropped in later updates.
	 */
	private void craftToy(int which) {
		int mats[] = TOY_MATERIALS[which]; 
		
		// consume used materials
		for (int i = 0; i < 6; i++) {
			consumeMaterials(i, mats[i]);
		}
		
		
		// check if we have a special material we need to consume
		if (SPEC_MATERIAL[which] > -1) {
			int t = SPEC_MATERIAL[which];
			// Only the first matching toy in list order is flagged, and update() removes it on its
			// next pass.
			for (Toy toy : toys)
				if (toy.type == t) {
					toy.consumed = true;
					break; // get out of this loop otherwise we'll consume them all
				}
		}
		
		// Unlike restored toys, a crafted toy gets its skeleton at once because assets are already
		// loaded.
		Toy toy = new Toy(which);
		toy.createSpineObject();
		toys.add(toy);
		
		// if we craft certain items, unlock new items
		if (which == 0) {
			toyLocked[1] = false;
			toyLocked[8] = false;
		} else if (which == 2) {
			toyLocked[3] = false;
		} else if (which == 4) {
			toyLocked[5] = false;
		} else if (which == 5) {
			toyLocked[6] = false;
		} else if (which == 9) {
			toyLocked[10] = false;
		}
	}

	/**
	 * Draws one blueprint row 160 px below the previous one, so three rows fill one 480 px page; x
	 * is the menu's slide offset. For example, for which 0 with menuPos 50 and the menu open (x
	 * 210), the toy icon sits at (108, 375) and the construct button at (191, 398).
	 */
	private void drawBlueprintItem(float x, int which) {
		// The page loop in draw() asks for indices up to 11 while only eleven toys exist, so the
		// extra slot stops here.
		if (which >= toyR.length) return;
		
		// dim locked toys
		if (toyLocked[which])
			batch.setColor(0, 0, 0, 0.5f);
		
		main.drawTexture(toyR[which], -610 + x + 508, HEIGHT - 55 + (which * -160) - menuPos);
		batch.setColor(Color.WHITE);
		
		// A half-transparent construct button means the recipe can't be paid yet.
		if (!gotMatsForItem(which))
			batch.setColor(1, 1, 1, 0.5f);
		main.drawTexture(constructR, -610 + x + 591, HEIGHT - 32 + (which * -160) - menuPos);
		batch.setColor(Color.WHITE);
		
		// Keeps the tap circle on the button as the menu scrolls and slides.
		blueprintCraftCirc[which].y = HEIGHT - 32 + (which * -160) - menuPos;
		blueprintCraftCirc[which].x = -610 + x + 591;
		
		assets.font.getData().setScale(0.3f);
		// Requirement icons run left to right 60 px apart and skip materials the recipe doesn't
		// use; with x 210 the first one sits at 21. Each count reads "have/need" and turns green
		// once it is enough.
		float startX = -239 + x + 50;
		for (int i = 0; i < 6; i++) {
			if (TOY_MATERIALS[which][i] > 0) {
				int have = getMaterialQuantity(i);
				if (have >= TOY_MATERIALS[which][i])
					assets.font.setColor(Color.GREEN);
				else
					assets.font.setColor(Color.WHITE);
				main.drawTexture(matR[i], startX, HEIGHT - 140 + (which * -160) - menuPos);
				assets.font.draw(batch, have + "/" + TOY_MATERIALS[which][i], startX - 24, HEIGHT - 105 + (which * -160) - menuPos, 50, Align.center, false);
				startX += 60;
			}
		}
		
		// draw special material
		if (SPEC_MATERIAL[which] > -1) {
			int t = SPEC_MATERIAL[which];
			int have = getToyQuantity(t);
			if (have >= 1)
				assets.font.setColor(Color.GREEN);
			else
				assets.font.setColor(Color.WHITE);
			
			// are we locked
			if (toyLocked[t])
				batch.setColor(0, 0, 0, 0.5f);
			
			main.drawTexture(toyR[t], startX, HEIGHT - 140 + (which * -160) - menuPos, false, false, 0.45f, 0);
			batch.setColor(Color.WHITE);
			
			assets.font.draw(batch, have + "/1", startX - 24, HEIGHT - 105 + (which * -160) - menuPos, 50, Align.center, false);
			startX += 60;
		}
	}
	
	/**
	 * Fills the craft circles and the menu toggle circle in translucent red so hit areas can be
	 * checked against the artwork; it sets its own projection and blending.
	 */
	private void drawDebug() {
    	Gdx.gl.glEnable(GL20.GL_BLEND);
    	debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
    	debug.updateMatrices();
    	debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
    	debug.begin(ShapeType.Filled);
    	
    	for (int i = 0; i < blueprintCraftCirc.length; i++)
    		debug.circle(blueprintCraftCirc[i].x, blueprintCraftCirc[i].y, blueprintCraftCirc[i].radius);
    	
    	debug.circle(blueprintCirc.x, blueprintCirc.y, blueprintCirc.radius);
    	
    	debug.end();
    	Gdx.gl.glDisable(GL20.GL_BLEND);
    }
	
	/**
	 * Angles accumulate every frame: the cogs turn at 40 and -60 degrees per second, and the
	 * pump's height swings between 0.6 and 1.0 of its texture height, one cycle every 2.25
	 * seconds.
	 */
	private void drawMachine() {
		// draw machine
		upperCogDeg += 40 * delta;
		lowerCogDeg -= 60 * delta;
		main.drawTexture(machineCogR, 619, 152, 1, upperCogDeg);
		main.drawTexture(machineCogR, 612, 104, 0.8f, lowerCogDeg);
		main.drawTexture(machineBaseR, 688, 120);
		
		pumpDeg += 160 * delta;
		float scale = 0.8f + MathUtils.sinDeg(pumpDeg) * 0.2f;
		float pumpHeight = assets.h(machinePumpR);
		batch.draw(machinePumpR, 690 - (assets.w(machinePumpR) / 2), 211, assets.w(machinePumpR), pumpHeight * scale);
		// The cap sits at the pump's current top edge minus 20% of the full height, so it rides up
		// and down with the stretch.
		batch.draw(machineTopR, 686 - (assets.w(machinePumpR) / 2), 211 - (pumpHeight * 0.2f) + (scale * pumpHeight));
	}

	/**
	 * Only queues the loads; updateAssets() fetches the atlases and looks up regions once
	 * manager.update() reports completion.
	 */
	private void loadAssets() { 
		loadingAssets = true;
		
		Tools.setupLoadingScreen(game.moy);
		
		for (int i = 0; i < toyA.length; i++)
			manager.load(folder + "/toy" + i + "/skeleton.atlas", TextureAtlas.class);
		
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/machine/skeleton.atlas", TextureAtlas.class);
	}
	
	/**
	 * Buys only when coins cover cost[matToCraft], for example 750 for material 3; otherwise
	 * nothing happens, not even a sound.
	 */
	private void purchaseMaterial() {
		if (game.coins >= cost[matToCraft]) {
			game.playSound(assets.purchaseS);
			game.coins -= cost[matToCraft];
			addMaterial();
		}
	}
	
	private void toggleBlueprints() {
		// easeOutBack overshoots before it settles, and blueprintActive() and crafting both wait
		// until the value is exactly 1.
		Tween.to(menuTween, 0, 1).ease(TweenEquations.easeOutBack).target((menuTween.getValue() > 0) ? 0 : 1).start(main.tweenManager);
	}
	
	/**
	 * Polled every update while loadingAssets is true; manager.update() advances loading and
	 * returns true once everything queued is ready, and then all regions and skeleton data are
	 * assigned at once.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		
		if (manager.update()) {
			TextureAtlas itemA = manager.get(folder + "/items.atlas", TextureAtlas.class);
			machineA = manager.get(folder + "/machine/skeleton.atlas", TextureAtlas.class);
			machineD = assets.createSkeletonData(machineA, folder + "/machine", 1);
			
			for (int i = 0; i < toyA.length; i++) {
				toyA[i] = manager.get(folder + "/toy" + i + "/skeleton.atlas", TextureAtlas.class);
				toyD[i] = assets.createSkeletonData(toyA[i], folder + "/toy" + i, 1);
			}
			
			spinnerR = itemA.findRegion("spinner");
			backgroundR = itemA.findRegion("background");
			inventoryR = itemA.findRegion("inventory");
			constructR = itemA.findRegion("construct");
			retractButtonR = itemA.findRegion("retractButton");
			machineR = itemA.findRegion("machine");
			retractR = itemA.findRegion("retract");
			blueprintR = itemA.findRegion("blueprint");
			machineBaseR = itemA.findRegion("machineBase");
			machineCogR = itemA.findRegion("machineCog");
			machinePumpR = itemA.findRegion("machinePump");
			machineTopR = itemA.findRegion("machineTop");
			
			Tools.loadArray(itemA, matR, "mat");
			Tools.loadArray(itemA, machineMatR, "machineMat");
			Tools.loadArray(itemA, toyR, "toy");
			
			// Toys restored by loadData() were created before skeleton data existed, so they get
			// their skeletons here.
			for(Toy toy : toys)
				toy.createSpineObject();
			
			loadingAssets = false;
		}
	}
	
	/**
	 * Sorting by descending y draws entries higher on screen first, so they appear behind nearer
	 * ones; only the order within each list changes.
	 */
	void arrangeDrawOrder() {
		sorter.sort(toys, new Comparator<Toy>() {
			@Override
			public int compare(Toy toy1, Toy toy2) {
				// Higher y sorts first and is drawn first, further back.
				return Float.compare(toy2.pos.y, toy1.pos.y);
			}
		});
		
		sorter.sort(materials, new Comparator<Material>() {
			@Override
			public int compare(Material mat1, Material mat2) {
				return Float.compare(mat2.pos.y, mat1.pos.y);
			}
		});
	}

	boolean blueprintActive() {
		// x < 225 limits scrolling to touches over the slid-in panel.
		return (menuTween.getValue() == 1 && x < 225);
	}
	
	/**
	 * Marks up to quantity unconsumed materials of the given type, in list order, and marks all of
	 * them if fewer exist. The early return matters: with quantity 0 the loop would still mark the
	 * first match, because count 1 is already >= 0.
	 */
	void consumeMaterials(int which, int quantity) {
		if (quantity == 0) return;
		
		int count = 0;
		for (Material mat : materials) {
			if (mat.type == which && !mat.consumed) {
				mat.consumed = true;
				count++;
				if (count >= quantity)
					break;
			}
		}
	}
	
	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		manager.clear();
	}
	
	@Override
	public void draw() {
		batch.begin();
		
		// The background is drawn opaque with blending off, then blending is restored for
		// everything layered on top.
		batch.disableBlending(); batch.draw(backgroundR, 0, 0); batch.enableBlending();
		
		// draw materials below anything else
		for (Material mat : materials)
			mat.draw();
		
		// draw items above materials
		for (Toy toy : toys)
			if (toy.pos.y >= 21 && toy.type < 9)
				toy.draw();
		
		// draw machine
		drawMachine();
		
		// The machine's display shows the selected material and its price.
		main.drawTexture(machineMatR[matToCraft], 688, 141);
		
		assets.font.getData().setScale(0.33f);
		assets.font.setColor(Color.WHITE);
		assets.font.draw(batch, Integer.toString(cost[matToCraft]), 633, 83, 114, Align.center, false);
		
		for (Toy toy : toys) // toys in front of the machine
			if (toy.pos.y < 21 && toy.type < 9)
				toy.draw();
		
		// draw flying toys above all
		for (Toy toy : toys)
			if (toy.type >= 9 && toy.type <= 10)
				toy.draw();
	
		// draw blueprint stuff
		float menuX = MENU_DST * menuTween.getValue();
		// Draws ceil(11 / 3) + 1 = 5 blueprint pages, each HEIGHT tall; page 0 carries no items,
		// and pages 1 to 4 request items 0 to 11, three at a time.
		for (int i = 0; i < MathUtils.ceil(toyR.length / 3f) + 1; i++) {
			batch.draw(blueprintR, -610 + 380 + menuX, (i * -HEIGHT) +  HEIGHT - menuPos);
			
			if (i > 0) {
				for (int j = 0; j < 3; j++)
					drawBlueprintItem(menuX, ((i - 1) * 3) + j);
			}
		}
		
		batch.draw(retractR, 20 + menuX, 0);
		// The retract button turns from 180 to 360 degrees as the menu opens.
		main.drawTexture(retractButtonR, 53 + menuX, 29, false, false, 1, 180 + (menuTween.getValue() * 180));
		
		game.drawCoins(0, -58);

		batch.draw(assets.button_exitR, exitCirc.x - assets.w(assets.button_exitR) / 2, exitCirc.y - assets.h(assets.button_exitR) / 2);
		
		batch.end();
	}
	
	
	/**
	 * Materials already flagged as consumed don't count, so fading ones no longer go toward
	 * recipes.
	 */
	int getMaterialQuantity(int which) {
		int count = 0;
		for	(Material mat : materials)
			if (mat.type == which && !mat.consumed)
				count++;
		return count;
	}
	
	int getToyQuantity(int which) {
		int count = 0;
		for (Toy toy : toys)
			if (toy.type == which)
				count++;
		return count;
	}

	/**
	 * The special toy is checked first, then all six material counts; the loop stops at the first
	 * shortfall, so combined ends true only when every count passes. For example, toy 1 needs one
	 * toy 0, one each of materials 0 and 1, and two of material 4.
	 */
	boolean gotMatsForItem(int which) {
		int mats[] = TOY_MATERIALS[which];
		boolean combined = false;
		int t = SPEC_MATERIAL[which];
		if (t > -1) {
			int have = getToyQuantity(t);
			if (have == 0)
				return false;
		}
		
		for (int i = 0; i < 6; i++) {
			if (getMaterialQuantity(i) >= mats[i])
				combined = true;
			else {
				combined = false;
				break;
			}
		}
		return combined;
	}
	
	@Override
	public void leave() {
		game.appTransition.start(1);
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void load() {
		// Switches to landscape (PORTRAIT is false), makes this the active app, routes input to
		// the gesture detector and starts loading.
		communicator.showBanners(false);
		game.main.setOrientation(PORTRAIT);
		game.app = this;
		Gdx.input.setInputProcessor(detector);
		loadAssets();
	}
	
	/**
	 * Missing preference keys read as 0 or false, so a first run starts with material 0 selected
	 * and no toys or materials.
	 */
	void loadData() {
		matToCraft = prefs.getInteger(save_prep + "matToCraft");
		
		craftingMaterial = prefs.getBoolean(save_prep + "craftingMaterial");
		
		int t;
		// load toys
		for (int i = 0; i < prefs.getInteger(save_prep + "toysMade"); i++) {
			t = prefs.getInteger(save_prep + "toyType" + i);
			toys.add(new Toy(t));
		}
		
		// load locked/unlocked
		for (int i = 0; i < toyLocked.length; i++)
			toyLocked[i] = prefs.getBoolean(save_prep + "toyLocked" + i);
		
		// load materials
		for (int i = 0; i < prefs.getInteger(save_prep + "materialSize"); i++) {
			t = prefs.getInteger(save_prep + "matType" + i);
			float px = prefs.getFloat(save_prep + "matPosX" + i);
			float py = prefs.getFloat(save_prep + "matPosY" + i);
			float vx = prefs.getFloat(save_prep + "matVelX" + i);
			float vy = prefs.getFloat(save_prep + "matVelY" + i);
			float ground = prefs.getFloat(save_prep + "matGround" + i);
			// Passing false skips the launch setup, so the saved motion and ground height set by
			// setValues() take effect.
			Material mat = new Material(false, t);
			mat.setValues(px, py, vx, vy, ground);
			materials.add(mat);
		}
		
		// saveData() writes firstTime, so this default locking applies only until the first save;
		// after that the saved locks are used.
		if (!prefs.contains(save_prep + "firstTime")) {
			toyLocked[1] = true;
			toyLocked[3] = true;
			toyLocked[5] = true;
			toyLocked[6] = true;
			toyLocked[8] = true;
			toyLocked[10] = true;
		}
	}
	
	public void saveData() {
		prefs.putBoolean(save_prep + "firstTime", false);
		
		prefs.putInteger(save_prep + "matToCraft", matToCraft);
		prefs.putBoolean(save_prep + "craftingMaterial", craftingMaterial);
		
		// save if toys are locked or not
		for (int i = 0; i < toyLocked.length; i++)
			prefs.putBoolean(save_prep + "toyLocked" + i, toyLocked[i]);
		
		// save materials
		prefs.putInteger(save_prep + "materialSize", materials.size);
		for (int i = 0; i < materials.size; i++) {
			Material entity = materials.get(i);
			prefs.putInteger(save_prep + "matType" + i, entity.type);
			prefs.putFloat(save_prep + "matPosX" + i, entity.pos.x);
			prefs.putFloat(save_prep + "matPosY" + i, entity.pos.y);
			prefs.putFloat(save_prep + "matVelX" + i, entity.vel.x);
			prefs.putFloat(save_prep + "matVelY" + i, entity.vel.y);
			prefs.putFloat(save_prep + "matGround" + i, entity.ground);
		}
		
		// save toys
		prefs.putInteger(save_prep + "toysMade", toys.size);
		// Only the type is saved; reloaded toys get fresh random positions.
		for (int i = 0; i < toys.size; i++)
			prefs.putInteger(save_prep + "toyType" + i, toys.get(i).type);
	}
	
	@Override
	public void update(float delta) {
		// Inputs are copied once per frame, so helpers and the nested classes see the same values.
		this.delta = delta;
		isTouched = main.isTouched;
		justTouched = main.justTouched;
		x = main.xLand;
		y = main.yLand;
		
		// check if we're loading assets
		if (loadingAssets)
			updateAssets();
		else {
			// sort draw order by height
			drawOrderT -= delta;
			if (drawOrderT < 0) {
				drawOrderT = 0.5f;
				arrangeDrawOrder();
			}
			
			// update materials
			for (int i = materials.size - 1; i >= 0; i--) {
				Material mat = materials.get(i);
				mat.update();
				
				// Consumed materials lose 2 alpha per second, so they disappear about half a
				// second after crafting.
				if (mat.alpha <= 0)
					materials.removeIndex(i);
			}
			
			// update swipe
			updateSwipe();
			
			// The toggle's hit circle follows the sliding menu button.
			blueprintCirc.x = 56 + (menuTween.getValue() * MENU_DST);
			
			// update toys
			for (int i = toys.size - 1; i >= 0; i--) {
				Toy toy = toys.get(i);
				toy.update();
				if (toy.consumed)
					toys.removeIndex(i);
			}
			
			// Setting backInputT to 0.5 blocks this branch until it drops below zero again, so one
			// press can't call leave() repeatedly.
			if (Gdx.input.isKeyPressed(Keys.BACK) && game.backInputT < 0) {
				game.backInputT = 0.5f;
				leave();
			}
			
			if (justTouched) {
				if (exitCirc.contains(x, y))
					leave();
				else if (blueprintCirc.contains(x, y)) {
					game.playSound(assets.menuButtonS);
					toggleBlueprints();
				}
				
				// Any craft button under the tap whose recipe is affordable crafts once per tap.
				if (menuTween.getValue() == 1)
				for (int i = 0; i < blueprintCraftCirc.length; i++) {
					if (gotMatsForItem(i) && blueprintCraftCirc[i].contains(x, y)) {
						game.playSound(assets.menuButton1S);
						craftToy(i);
					}
				}
				
				// only when not currently crafting a material
				if (!craftingMaterial) {
					if (purchaseBounds.contains(x, y))
						purchaseMaterial();
					else if (prevMatCirc.contains(x, y)) {
						game.playSound(assets.menuButton1S);
						// Selection wraps around the six materials: stepping back from 0 selects
						// 5, and stepping forward from 5 selects 0.
						matToCraft--;
						if (matToCraft < 0)
							matToCraft = matR.length - 1;
					} else if (nextMatCirc.contains(x, y)) {
						game.playSound(assets.menuButton1S);
						matToCraft++;
						if (matToCraft >= matR.length)
							matToCraft = 0;
					}
				}
			}
		}
	}

	/**
	 * flingVel is applied only while it exceeds 3.5 in either direction, but it decays by 7% every
	 * update regardless, so a fling coasts briefly and stops. The clamps are 50 at the top and
	 * -(11 - 3) * 480 / 3 = -1280 at the bottom, and reaching either end kills the fling.
	 */
	void updateSwipe() {
		if (flingVel > 3.5f || flingVel < -3.5f)
			menuPos += flingVel;
		flingVel *= 0.93f;
		
		if (menuPos > 50) {
			menuPos = 50;
			flingVel = 0;
		}
		
		if (menuPos < -(toyR.length - 3) * HEIGHT / 3f) {
			menuPos = -(toyR.length - 3) * HEIGHT / 3f;
			flingVel = 0;
		}
	}
	
	/**
	 * A material item, either launched from the machine or restored from preferences; it falls
	 * under gravity, bounces at its own ground height and, once consumed, fades until update()
	 * removes it.
	 */
	class Material {
		boolean consumed; // used up in crafting, fades out
		float alpha = 1, ground;
		int type;
		Vector2 pos = new Vector2();
		Vector2 vel = new Vector2();
		
		/**
		 * A launch goes leftward at 104 to 260 px/s and upward at 300 to 500 px/s, and lands at a
		 * random whole-number height from 7 to 170.
		 */
		Material(boolean isItemFalling, int type) {
			this.type = type;
			if (isItemFalling) {
				pos.set(642, 125);
				vel.x = -260 * MathUtils.random(0.4f, 1);
				vel.y = 500 * MathUtils.random(0.6f, 1);
				ground = MathUtils.random(7, 170);
			}
		}
		
		void draw() {
			// alpha drops below zero before removal, so it is clamped for the color.
			batch.setColor(1, 1, 1, Math.max(alpha, 0));
			main.drawTexture(machineMatR[type], pos.x, pos.y);
			batch.setColor(Color.WHITE);
		}
		
		void setValues(float px, float py, float vx, float vy, float ground) {
			pos.set(px, py);
			vel.set(vx, vy);
			this.ground = ground;
		}
		
		void update() {
			// Gravity is 9.8 per frame at 60 frames per second, i.e. 588 px/s² scaled by delta.
			vel.y -= 9.8f * (60 * delta);
			
			pos.x += delta * vel.x;
			pos.y += delta * vel.y;
			
			if (consumed)
				alpha -= delta * 2;
			
			// Bounces only while moving down, so the snapped item isn't caught again on the way
			// up. Each bounce keeps 30% of both speeds: landing at -300 px/s rebounds at 90, then
			// at about 27, then at about 8, which is below 20 and stops it.
			if (pos.y < ground && vel.y < 0) {
				vel.x *= 0.3f;
				vel.y = -vel.y * 0.3f;
				pos.y = ground;
				
				// make sure the velocity doesn't get so low it appears jittery
				if (vel.y < 20)
					vel.x = vel.y = 0;
				else
				game.playSound(assets.boingS[MathUtils.random(assets.boingS.length - 1)], 0.5f);
			}
		}
	}
	
	/**
	 * A crafted toy whose type picks both its artwork (type 0 a plain spinner region, the others
	 * skeleton toyD[type - 1]) and its movement in update().
	 */
	class Toy {
		SpineObject spine;
		Vector2 pos = new Vector2();
		int type;
		float deg, hMult, vMult;
		boolean flip, consumed, moveRight, moveUp;
		
		/**
		 * Speed multipliers and facing are random, and the start point lies in the floor band x
		 * 262 to 588, y 20 to MAX_GROUND_Y.
		 */
		Toy(int type) {
			this.type = type;
			
			hMult = MathUtils.random(0.6f, 1.4f);
			vMult = MathUtils.random(0.6f, 1.4f);
			flip = MathUtils.randomBoolean();
			
			pos.set(MathUtils.random(262f, 588f), MathUtils.random(20, MAX_GROUND_Y));
		}
		
		void createSpineObject() {
			// Type 0 has no skeleton, so spine stays null for it; draw() and update() also handle
			// type 0 separately.
			if (type > 0) {
				spine = new SpineObject(game, toyD[type - 1], pos.x, pos.y, "action", 0, null);
				if (flip)
					spine.setFlipX(true);
			}
		}

		void draw() {
			// The spinner pivots at its bottom centre, swinging ±40 degrees and pulsing its
			// vertical scale between 0.8 and 1.0 as deg advances 90 per second, one cycle every 4
			// seconds.
			if (type == 0) {
				// spinner
				batch.draw(spinnerR, pos.x - assets.w(spinnerR) / 2, pos.y, assets.w(spinnerR) / 2,
						0, assets.w(spinnerR), assets.h(spinnerR), 1f,
						0.9f + 0.1f * MathUtils.sinDeg(deg), 40 * MathUtils.sinDeg(deg - 90));
			} else if (type == 7) {
				// Type 7 is the only one drawn through the polygon batch.
				spine.draw(batch, polyBatch, delta);
			} else {
				spine.draw();
			}
		}
		
		void update() {
			if (type == 0) {
				// spinner
				deg += 90 * delta;
			} else if (type == 1) {
				// Type 1 walks 25 px/s in its facing direction and wraps from one off-screen edge
				// to the other at a new random height.
				if (!flip) {
					pos.x += 25 * delta;
					if (pos.x > 850) {
						pos.x = -50;
						pos.y = MathUtils.random(12f, MAX_GROUND_Y);
					}
				} else {
					pos.x -= 25 * delta;
					if (pos.x < -50) {
						pos.x = 850;
						pos.y = MathUtils.random(12f, MAX_GROUND_Y);
					}
				}
			} else if (type >= 2 && type <= 3) {
				// scale down the further back the toy is
				spine.setSize(0.5f + 0.5f * (1 - (pos.y / MAX_GROUND_Y)));
				// Types 2 and 3 wander inside x 40 to 580 and y 40 to MAX_GROUND_Y, reversing at
				// each edge and re-rolling that axis's multiplier. The size set above is 1.0 at y
				// 0 and 0.5 at MAX_GROUND_Y, for example 0.75 at y 141.
				if (moveRight) {
					pos.x += delta * 20 * hMult;
					if (pos.x > 580) {
						moveRight = false;
						hMult = MathUtils.random(0.6f, 1.4f);
					}
				} else {
					pos.x -= delta * 20 * hMult;
					if (pos.x < 40) {
						moveRight = true;
						hMult = MathUtils.random(0.6f, 1.4f);
					}
				}
				if (moveUp) {
					pos.y += delta * 20 * vMult;
					if (pos.y > MAX_GROUND_Y) {
						moveUp = false;
						vMult = MathUtils.random(0.8f, 1.2f);
					}
				} else {
					pos.y -= delta * 20 * vMult;
					if (pos.y < 40) {
						moveUp = true;
						vMult = MathUtils.random(0.8f, 1.2f);
					}
				}
			} else if (type >= 4 && type <= 6) {
				// toys moving across the floor with different speeds
				if (!flip) {
					// Speed grows with type: 65, 81.25 and 97.5 px/s for types 4, 5 and 6.
					pos.x += 65 * delta * (type / 4f);
					if (pos.x > 870) {
						pos.x = -70;
						pos.y = MathUtils.random(12, MAX_GROUND_Y);
					}
				} else {
					pos.x -= 65 * delta * (type / 4f);
					if (pos.x < -70) {
						pos.x = 870;
						pos.y = MathUtils.random(12, MAX_GROUND_Y);
					}
				}
			} else if (type >= 9 && type <= 10) {
				// flying toys
				if (!flip) {
					// Types 9 and 10 fly at 125 and about 139 px/s and re-enter at heights 76 to
					// 380; types 7 and 8 have no movement branch and keep their spawn position.
					pos.x += 125 * delta * (type / 9f);
					if (pos.x > 870) {
						pos.x = -70;
						pos.y = MathUtils.random(76f, 380f);
					}
				} else {
					pos.x -= 125 * delta * (type / 9f);
					if (pos.x < -70) {
						pos.x = 870;
						pos.y = MathUtils.random(76f, 380f);
					}
				}
			}
			
			// update spine
			if (type > 0) {
				// Each skeleton toy takes its pos after moving, so the skeleton is drawn where the
				// movement code left it.
				spine.setPosition(pos.x, pos.y);
				spine.update(delta);
			}
		}
	}
}
