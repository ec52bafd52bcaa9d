/*
 * Loads and holds the game's textures, atlases, Spine skeleton data, sounds and music, and draws a
 * progress screen while they load. The constructor loads a small loading atlas at once and queues
 * everything else on a libGDX AssetManager. Each frame the caller runs update(), which draws the
 * bar and advances the manager. The first time the manager reports completion, createTextures
 * copies every queued asset into public fields, then createSounds and createPetSounds do the same
 * for audio, and done becomes true. Intro assets, the rate prompt, menu windows and music are
 * created and released by their own methods, outside the manager.
 */
package com.briladex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.briladex.pet7.Main;
import com.briladex.pet7.Menu;
import com.briladex.utils.shop.Prices;

/**
 * Paths queued by the constructor, loadSounds and loadPetSounds must match the paths read back by
 * createTextures, createSounds and createPetSounds character for character, because
 * AssetManager.get throws for an asset that was never queued.
 */
public class Assets {
	/**
	 * Selectors for loadWindowTexture: SETTINGS loads settings.png, IAP loads inapp.png, and
	 * UNLOAD disposes whichever window texture is current.
	 */
	public static final int SETTINGS = 0;
	public static final int IAP = 1;
	public final static int UNLOAD = -1;

	public Texture menuWindowT, ratePromptT, sharePromptT;
	public TextureRegion menuWindowR, ratePromptR;
	public Music music, mainMusic;
	public Texture fontT, whiteT, blackT, statBarT, statT, roomT, expBarT;
	public TextureRegion settingsOnR, settingsOffR, button_exitR, invitationR, bedR, showerR, waterDropR, emptySlotR, newR,
		shopIconSparkleR, wallBkR, wallFrontR, gameRecordR, button_restartR, fridgeShelfR, cloudR, poopR, bucketR, button_returnR, plateR, loading_gearR, loading_barR, loading_bkR, shopPurchaseBkR, shopLockedR, shopLockR, statsBkR, statsShadowR, statsParticleR, statsFrontR, statsStrokeR, roomWindowTopR, roomWindowBottomR, gameWindowBottomR, expEndR, spongeR, multiplayerIconR, expCircleR, menuCloseR, menuOpenR, fridgeR, fridgePriceR, starR, loading_shadowR, introductionR, introLampR, introLampOnR, bubbleR, expBarR, expOverlayR, shopCoinR, shopEquippedR, shopUnequippedR, expBkR, coinBkR, moveLeftR, moveRightR, moveDownR, moveUpR, arrowLeftR, arrowRightR, blackR, whiteR, button_shopR, miniGameProgressR, miniGameProgressBarR, sleepyR;
	public TextureRegion loadingBarR, loadingStripeR, loadingBackgroundR;
	/**
	 * Several arrays take their length from Menu and Prices tables, so adding an entry to those
	 * tables changes how many slots are handed to loadArray in createTextures.
	 */
	public TextureRegion[] statR = new TextureRegion[3], coinR = new TextureRegion[20], menuButtonR = new TextureRegion[6],
		gameIconR = new TextureRegion[Menu.gameOrder.length], bathroomLeftR = new TextureRegion[Prices.BATHROOM_LEFT.length],
		kitchenRightR = new TextureRegion[Prices.KITCHEN_RIGHT.length], kitchenShopR = new TextureRegion[4], bathroomShopR = new TextureRegion[4],
		bedroomShopR = new TextureRegion[4], fridgeFoodR = new TextureRegion[Prices.FOOD.length], pastryR = new TextureRegion[10],
		roomR = new TextureRegion[Menu.roomOrder.length], flyR = new TextureRegion[2];
	/**
	 * These hold references to the same array objects declared above, not copies, so elements
	 * written into kitchenShopR, fridgeFoodR and the others later are visible through these
	 * grouped arrays as well.
	 */
	public TextureRegion[][] mainRoomShopR = {kitchenShopR, bathroomShopR, bedroomShopR}, foodR = {fridgeFoodR, pastryR};
	public BitmapFont font;
	/**
	 * Number of scrolling stripes on the loading bar; it is a float so the loop comparisons in the
	 * constructor and drawLoading need no cast, and the array size below casts it to 10.
	 */
	static final float STRIPES = 10;
	/**
	 * Horizontal position of each loading stripe, seeded in the constructor and moved left every
	 * frame by drawLoading.
	 */
	float[] stripeX = new float[(int) STRIPES];
	TextureAtlas eggA, toyA, introA, loadingA, items;
	/**
	 * lastMainMusicIndex holds the last track number chosen by setMainMusic, not an index into
	 * mainMusicIDs. Its initial value 0 equals the first id, so the first random pick can never be
	 * track 0. mainMusicIDs lists the numbers that go into "music/music<id>.mp3".
	 */
	int lastMainMusicIndex = 0, mainMusicIDs[] = {0, 15, 16};
	public SkeletonData eggD, toyD, moyD, tutorialD, miniGameRewardD, giftD, micD, dreamD;
	public Sound eatS, garden_doorS, soap_bubblesS, coinS, diamondS, timberFallS, changeRoomS, ouchS, basketball_netS, garden_plantS, garden_sprayS, lamp_iconS, moy_lvlS, paint_bucketS, paint_trashS, plate_fallS, presentS, sticker_openS, stickers_epicS, stickers_normalS, stickers_rareS, aq_bubblesS, aq_foodS, aq_wipeS, evolve_fartS, evolve_impactS, evolve_stageS, evolveS, garden_fertilizerS, garden_lvlS, sunS, moonS, roomConnectS, aq_knockS, slideS, fridgeCloseS, fridgeOpenS, knockOnGlassS, levelUpS, lightSwitchS, menuButtonS, menuButton1S, openGiftS, purchaseS, showerS, toiletS, washingMachineS, gardenWaterS, swoshS, evolutionEvolveS, evolutionStartS, washerCompleteS, rimS;
	public Sound[] basketS = new Sound[3], boingS = new Sound[4], evolutionS = new Sound[5], jumpS = new Sound[3], levelupS = new Sound[4], introScratchS = new Sound[3];
	public Sound glad_idle0S, glad_poked0S, glad_poked1S, glad_poked2S, glad_poked3S, glad_poked4S, glad_special0S, glad_special1_0S, glad_special1_1S, glad_special2S, glad_special3S, glad_special4S, glad_special5S, sleep_idleS, neutral_poked0S, neutral_poked1S, neutral_poked2S, neutral_poked3S, neutral_poked4S, neutral_special0S, neutral_special1S, neutral_special2S, sad_poked0S, sad_poked1S, sad_poked2S, sad_special0S, sad_special1S, sad_special2S, sad_special3S, sad_special4S;
	public Sound introHatchS, introPickNameS, introQuestionS, introSlideS, introTapEggS, sad_food_refuseS, neutral_food_refuseS, glad_food_refuseS;
	/**
	 * Set once, right after createTextures has run. It also stops the stripe animation in
	 * drawLoading.
	 */
	public boolean done;
	SpriteBatch b;
	AssetManager manager;
	Main m;

	/**
	 * The loading atlas is built directly rather than through the manager, so drawLoading has its
	 * regions on the very first frame, before the manager has loaded anything.
	 */
	public Assets(Main m) {
		this.m = m;
		b = m.b;
		manager = new AssetManager();
		loadingA = new TextureAtlas("loading/items.atlas");
		loadingBackgroundR = loadingA.findRegion("background");
		loadingBarR = loadingA.findRegion("bar");
		loadingStripeR = loadingA.findRegion("stripe");
		// Stripes start 48 units apart at x = 0, 48, ..., 432, which together span 480 units, the
		// same distance drawLoading wraps them by.
		for (int i = 0; i < STRIPES; i++)
			stripeX[i] = i * 48;
		// These calls only queue the files; the data is read as update() calls manager.update() on
		// later frames.
		manager.load("font.png", Texture.class);
		manager.load("white.png", Texture.class);
		manager.load("black.png", Texture.class);
		manager.load("stats/statBar.png", Texture.class);
		manager.load("items.atlas", TextureAtlas.class);
		manager.load("pet/skeleton.atlas", TextureAtlas.class);
		manager.load("expBar.png", Texture.class);
		manager.load("tutorial/skeleton.atlas", TextureAtlas.class);
		manager.load("gift/skeleton.atlas", TextureAtlas.class);
		manager.load("mini_game_reward/skeleton.atlas", TextureAtlas.class);
		manager.load("mic/skeleton.atlas", TextureAtlas.class);
		manager.load("dream/skeleton.atlas", TextureAtlas.class);
		// The audio is queued last. All of it is pulled back out in createSounds once the whole
		// queue is finished.
		loadSounds();
	}

	/**
	 * Builds skeleton data from an atlas the caller already holds, which loadIntroduction uses for
	 * atlases it loads itself. getSkeletonData does the same for atlases owned by the manager. The
	 * scale multiplies the skeleton's coordinates, so 1.0 keeps them as authored. The JSON is read
	 * from "<s>/skeleton.json".
	 */
	public SkeletonData createSkeletonData(TextureAtlas a, String s, float f) {
		SkeletonJson j = new SkeletonJson(a);
		j.setScale(f);
		return j.readSkeletonData(Gdx.files.internal(s + "/skeleton.json"));
	}

	/**
	 * Reads back every file queued by loadPetSounds. It is only reached through createSounds after
	 * the manager has finished; calling it earlier throws on the first get.
	 */
	private void createPetSounds() {
		glad_food_refuseS = manager.get("pet_sounds/glad_food_refuse.mp3", Sound.class);
		glad_idle0S = manager.get("pet_sounds/glad_idle0.mp3", Sound.class);
		glad_poked0S = manager.get("pet_sounds/glad_poked0.mp3", Sound.class);
		glad_poked1S = manager.get("pet_sounds/glad_poked1.mp3", Sound.class);
		glad_poked2S = manager.get("pet_sounds/glad_poked2.mp3", Sound.class);
		glad_poked3S = manager.get("pet_sounds/glad_poked3.mp3", Sound.class);
		glad_poked4S = manager.get("pet_sounds/glad_poked4.mp3", Sound.class);
		glad_special0S = manager.get("pet_sounds/glad_special0.mp3", Sound.class);
		glad_special1_0S = manager.get("pet_sounds/glad_special1_0.mp3", Sound.class);
		glad_special1_1S = manager.get("pet_sounds/glad_special1_1.mp3", Sound.class);
		glad_special2S = manager.get("pet_sounds/glad_special2.mp3", Sound.class);
		glad_special3S = manager.get("pet_sounds/glad_special3.mp3", Sound.class);
		glad_special4S = manager.get("pet_sounds/glad_special4.mp3", Sound.class);
		glad_special5S = manager.get("pet_sounds/glad_special5.mp3", Sound.class);
		neutral_food_refuseS = manager.get("pet_sounds/neutral_food_refuse.mp3", Sound.class);
		neutral_poked0S = manager.get("pet_sounds/neutral_poked0.mp3", Sound.class);
		neutral_poked1S = manager.get("pet_sounds/neutral_poked1.mp3", Sound.class);
		neutral_poked2S = manager.get("pet_sounds/neutral_poked2.mp3", Sound.class);
		neutral_poked3S = manager.get("pet_sounds/neutral_poked3.mp3", Sound.class);
		neutral_poked4S = manager.get("pet_sounds/neutral_poked4.mp3", Sound.class);
		neutral_special0S = manager.get("pet_sounds/neutral_special0.mp3", Sound.class);
		neutral_special1S = manager.get("pet_sounds/neutral_special1.mp3", Sound.class);
		neutral_special2S = manager.get("pet_sounds/neutral_special2.mp3", Sound.class);
		sad_food_refuseS = manager.get("pet_sounds/sad_food_refuse.mp3", Sound.class);
		sad_poked0S = manager.get("pet_sounds/sad_poked0.mp3", Sound.class);
		sad_poked1S = manager.get("pet_sounds/sad_poked1.mp3", Sound.class);
		sad_poked2S = manager.get("pet_sounds/sad_poked2.mp3", Sound.class);
		sad_special0S = manager.get("pet_sounds/sad_special0.mp3", Sound.class);
		sad_special1S = manager.get("pet_sounds/sad_special1.mp3", Sound.class);
		sad_special2S = manager.get("pet_sounds/sad_special2.mp3", Sound.class);
		sad_special3S = manager.get("pet_sounds/sad_special3.mp3", Sound.class);
		sad_special4S = manager.get("pet_sounds/sad_special4.mp3", Sound.class);
		sleep_idleS = manager.get("pet_sounds/sleep_idle.mp3", Sound.class);

		// The indexed files are evolution0 to evolution4, jump0 to jump2 and levelup0 to levelup3.
		// Each loop's bound is its array's length, and loadPetSounds uses the same lengths, so the
		// queued and fetched names stay in step if an array is resized.
		for (int i = 0; i < evolutionS.length; i++)
			evolutionS[i] = manager.get("pet_sounds/evolution" + i + ".mp3", Sound.class);
		for (int i = 0; i < jumpS.length; i++)
			jumpS[i] = manager.get("pet_sounds/jump" + i + ".mp3", Sound.class);
		for (int i = 0; i < levelupS.length; i++)
			levelupS[i] = manager.get("pet_sounds/levelup" + i + ".mp3", Sound.class);
	}

	/**
	 * Copies the general sound effects from the manager into fields, then fills the pet sounds. It
	 * runs once, at the end of createTextures.
	 */
	private void createSounds() {
		eatS = manager.get("sounds/eat.mp3", Sound.class);
		garden_doorS = manager.get("sounds/garden_door.mp3", Sound.class);
		soap_bubblesS = manager.get("sounds/soap_bubbles.mp3", Sound.class);
		coinS = manager.get("sounds1/coin.mp3", Sound.class);
		diamondS = manager.get("sounds1/diamond.mp3", Sound.class);
		timberFallS = manager.get("sounds2/timberFall.mp3", Sound.class);
		changeRoomS = manager.get("sounds2/changeRoom.mp3", Sound.class);
		ouchS = manager.get("sounds3/ouch.mp3", Sound.class);
		rimS = manager.get("sounds4/rim.mp3", Sound.class);
		basketball_netS = manager.get("sounds4/basketball_net.mp3", Sound.class);
		// Fetches basket0 to basket2 and boing0 to boing3, matching the loops that queued them in
		// loadSounds.
		for (int i = 0; i < basketS.length; i++)
			basketS[i] = manager.get("sounds4/basket" + i + ".mp3", Sound.class);
		for (int i = 0; i < boingS.length; i++)
			boingS[i] = manager.get("sounds4/boing" + i + ".mp3", Sound.class);
		garden_plantS = manager.get("sounds/garden_plant.mp3", Sound.class);
		garden_sprayS = manager.get("sounds/garden_spray.mp3", Sound.class);
		lamp_iconS = manager.get("sounds/lamp_icon.mp3", Sound.class);
		moy_lvlS = manager.get("sounds/moy_lvl.mp3", Sound.class);
		paint_bucketS = manager.get("sounds/paint_bucket.mp3", Sound.class);
		paint_trashS = manager.get("sounds/paint_trash.mp3", Sound.class);
		plate_fallS = manager.get("sounds/plate_fall.mp3", Sound.class);
		presentS = manager.get("sounds/present.mp3", Sound.class);
		sticker_openS = manager.get("sounds/sticker_open.mp3", Sound.class);
		stickers_epicS = manager.get("sounds/stickers_epic.mp3", Sound.class);
		stickers_normalS = manager.get("sounds/stickers_normal.mp3", Sound.class);
		stickers_rareS = manager.get("sounds/stickers_rare.mp3", Sound.class);
		aq_bubblesS = manager.get("sounds/aquarium_bubbles.mp3", Sound.class);
		aq_foodS = manager.get("sounds/aquarium_food.mp3", Sound.class);
		aq_wipeS = manager.get("sounds/aquarium_wipe.mp3", Sound.class);
		evolve_fartS = manager.get("sounds/evolve_fart.mp3", Sound.class);
		evolve_impactS = manager.get("sounds/evolve_impact.mp3", Sound.class);
		evolve_stageS = manager.get("sounds/evolve_stage.mp3", Sound.class);
		evolveS = manager.get("sounds/evolve.mp3", Sound.class);
		garden_fertilizerS = manager.get("sounds/garden_fertilizer.mp3", Sound.class);
		garden_lvlS = manager.get("sounds/garden_lvl.mp3", Sound.class);
		sunS = manager.get("sounds/sun.mp3", Sound.class);
		moonS = manager.get("sounds/moon.mp3", Sound.class);
		roomConnectS = manager.get("sounds/roomConnect.mp3", Sound.class);
		aq_knockS = manager.get("sounds/aquarium_knock.mp3", Sound.class);
		slideS = manager.get("sounds/slide.mp3", Sound.class);
		fridgeCloseS = manager.get("sounds5/fridgeClose.mp3", Sound.class);
		fridgeOpenS = manager.get("sounds5/fridgeOpen.mp3", Sound.class);
		knockOnGlassS = manager.get("sounds5/knockOnGlass.mp3", Sound.class);
		levelUpS = manager.get("sounds5/levelUp.mp3", Sound.class);
		lightSwitchS = manager.get("sounds5/lightSwitch.mp3", Sound.class);
		menuButtonS = manager.get("sounds5/menuButton.mp3", Sound.class);
		menuButton1S = manager.get("sounds5/menuButton1.mp3", Sound.class);
		openGiftS = manager.get("sounds5/openGift.mp3", Sound.class);
		purchaseS = manager.get("sounds5/purchase.mp3", Sound.class);
		showerS = manager.get("sounds5/shower.mp3", Sound.class);
		toiletS = manager.get("sounds5/toilet.mp3", Sound.class);
		washingMachineS = manager.get("sounds5/washingMachine.mp3", Sound.class);
		gardenWaterS = manager.get("sounds5/gardenWater.mp3", Sound.class);
		swoshS = manager.get("sounds5/swosh.mp3", Sound.class);
		evolutionEvolveS = manager.get("sounds5/evolutionEvolve.mp3", Sound.class);
		evolutionStartS = manager.get("sounds5/evolutionStart.mp3", Sound.class);
		washerCompleteS = manager.get("sounds5/washerComplete.mp3", Sound.class);
		createPetSounds();
	}

	/**
	 * Runs once, from update, when the manager first reports all queued assets loaded. It fills
	 * the font, plain textures, item regions, region arrays and skeleton data, then the sounds.
	 */
	void createTextures() {
		// FONT
		fontT = manager.get("font.png", Texture.class);
		fontT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// A 512 by 512 region starting at the texture's top left corner; the font's glyph
		// coordinates in font.fnt are resolved inside this region.
		TextureRegion r = new TextureRegion(fontT, 512, 512);
		font = new BitmapFont(Gdx.files.internal("font.fnt"), r, false);
		// Loads the intro atlases and sounds here, directly and not through the manager. It does
		// nothing unless m.introduction is set.
		loadIntroduction(true);
		whiteT = manager.get("white.png", Texture.class);
		// Only a 2 by 2 corner of each plain texture is used as a region.
		whiteR = new TextureRegion(whiteT, 2, 2);
		blackT = manager.get("black.png", Texture.class);
		blackR = new TextureRegion(blackT, 2, 2);
		statBarT = manager.get("stats/statBar.png", Texture.class);
		// ITEMS
		items = manager.get("items.atlas", TextureAtlas.class);
		button_shopR = items.findRegion("button_shop");
		moveRightR = items.findRegion("moveRight");
		moveLeftR = items.findRegion("moveLeft");
		moveUpR = items.findRegion("moveUp");
		moveDownR = items.findRegion("moveDown");
		bubbleR = items.findRegion("bubble");
		starR = items.findRegion("star");
		emptySlotR = items.findRegion("emptySlot");
		newR = items.findRegion("new");
		arrowLeftR = items.findRegion("arrowLeft");
		arrowRightR = items.findRegion("arrowRight");
		invitationR = items.findRegion("invitation");
		bedR = items.findRegion("bed");
		showerR = items.findRegion("shower");
		waterDropR = items.findRegion("waterDrop");
		shopIconSparkleR = items.findRegion("shopIconSparkle");
		wallBkR = items.findRegion("wallBk");
		wallFrontR = items.findRegion("wallFront");
		statsParticleR = items.findRegion("statsParticle");
		statsFrontR = items.findRegion("statsFront");
		statsStrokeR = items.findRegion("statsStroke");
		statsShadowR = items.findRegion("statsShadow");
		gameRecordR = items.findRegion("gameRecord");
		button_restartR = items.findRegion("button_restart");
		cloudR = items.findRegion("cloud");
		poopR = items.findRegion("poop");
		bucketR = items.findRegion("bucket");
		button_returnR = items.findRegion("button_return");
		plateR = items.findRegion("plate");
		loading_gearR = items.findRegion("loading_gear");
		loading_shadowR = items.findRegion("loading_shadow");
		loading_barR = items.findRegion("loading_bar");
		loading_bkR = items.findRegion("loading_bk");
		roomWindowTopR = items.findRegion("roomWindowTop");
		roomWindowBottomR = items.findRegion("roomWindowBottom");
		gameWindowBottomR = items.findRegion("gameWindowBottom");
		expEndR = items.findRegion("expEnd");
		spongeR = items.findRegion("sponge");
		multiplayerIconR = items.findRegion("multiplayerIcon");
		expCircleR = items.findRegion("expCircle");
		menuCloseR = items.findRegion("menuClose");
		menuOpenR = items.findRegion("menuOpen");
		statsBkR = items.findRegion("statsBk");
		// The exp bar comes from its own texture, not the items atlas, as a 10 by 19 region from
		// the top left corner.
		expBarR = new TextureRegion(manager.get("expBar.png", Texture.class), 10, 19);
		expOverlayR = items.findRegion("expOverlay");
		expBkR = items.findRegion("expBk");
		coinBkR = items.findRegion("coinBk");
		shopPurchaseBkR = items.findRegion("shopPurchaseBk");
		shopCoinR = items.findRegion("shopCoin");
		shopEquippedR = items.findRegion("shopEquipped");
		shopUnequippedR = items.findRegion("shopUnequipped");
		shopLockedR = items.findRegion("shopLocked");
		shopLockR = items.findRegion("shopLock");
		miniGameProgressR = items.findRegion("miniGameProgress");
		miniGameProgressBarR = items.findRegion("miniGameProgressBar");
		fridgeR = items.findRegion("fridge");
		fridgeShelfR = items.findRegion("fridgeShelf");
		fridgePriceR = items.findRegion("fridgePrice");
		settingsOffR = items.findRegion("settingsOff");
		settingsOnR = items.findRegion("settingsOn");
		button_exitR = items.findRegion("button_exit");
		// Each call passes an array and a name prefix to Tools.loadArray together with the items
		// atlas. The array's length is fixed by its declaration above.
		loadArray(statR, "stat");
		loadArray(coinR, "coin");
		loadArray(flyR, "fly");
		loadArray(menuButtonR, "menuButton");
		loadArray(gameIconR, "gameIcon");
		loadArray(bathroomLeftR, "bathroomLeft");
		loadArray(kitchenRightR, "kitchenRight");
		loadArray(bedroomShopR, "bedroomShop");
		loadArray(bathroomShopR, "bathroomShop");
		loadArray(kitchenShopR, "kitchenShop");
		loadArray(fridgeFoodR, "food");
		loadArray(roomR, "room");
		loadArray(pastryR, "pastry");
		// Each name selects "<name>/skeleton.atlas", which the constructor queued, and
		// "<name>/skeleton.json", which is read from internal files now. All use scale 1.0.
		moyD = getSkeletonData("pet", 1.0f);
		tutorialD = getSkeletonData("tutorial", 1.0f);
		miniGameRewardD = getSkeletonData("mini_game_reward", 1.0f);
		giftD = getSkeletonData("gift", 1.0f);
		micD = getSkeletonData("mic", 1.0f);
		dreamD = getSkeletonData("dream", 1.0f);
		// Sounds come last, so every field set above is ready before any sound field is.
		createSounds();
	}

	/**
	 * Disposes the manager and only the assets it loaded. The loading atlas, intro assets, prompt
	 * and window textures and music are released through their own methods.
	 */
	public void dispose() {
		manager.dispose();
	}

	/**
	 * Releases the current tracks before a new one is assigned, so setMainMusic and setMusic never
	 * leave the old stream open. Either field may be null, for example before any music has been
	 * set.
	 */
	void disposeCurrentMusic() {
		if (mainMusic != null)
			mainMusic.dispose();
		if (music != null)
			music.dispose();
	}

	/**
	 * Releases the loading atlas. drawLoading draws regions from it, so this must only be called
	 * once the loading screen is no longer drawn.
	 */
	public void disposeLoading() {
		loadingA.dispose();
	}

	/**
	 * Draws the background, then the progress bar stretched to the loaded fraction, then stripes
	 * clipped to the filled part. For example, with a 350-wide bar region and progress 0.5, the
	 * bar is drawn 175 units wide at (65, 210), and the stripes only show inside that rectangle.
	 */
	void drawLoading() {
		b.begin();
		// The background is drawn with blending off, which skips alpha blending for that draw.
		// Blending is turned back on before the bar so its transparency is kept.
		b.disableBlending();
		b.draw(loadingBackgroundR, 0, 0);
		b.enableBlending();
		b.draw(loadingBarR, 65, 210, (int) w(loadingBarR) * manager.getProgress(), h(loadingBarR));
		// Flushing here sends the background and bar to the GPU before the scissor test is
		// switched on, so they are not clipped. The second flush, before the test is disabled,
		// makes sure the stripes are clipped.
		b.flush();
		// clip the stripes to the filled part of the bar
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		// The scissor rectangle matches the drawn bar, scaled by Tools.Sx and Tools.Sy into the
		// pixel units glScissor takes. The width is rounded up with ceil so a fractional last
		// pixel of the bar is not cut off.
		Gdx.gl.glScissor((int) (Tools.Sx * 65), (int) (Tools.Sy * 210), MathUtils.ceil(w(loadingBarR)
			* manager.getProgress() * Tools.Sx), (int) (h(loadingBarR) * Tools.Sy));
		// While loading, each stripe moves left at 100 units per second. Once it reaches 0 or less
		// it jumps right by 480, the span of all ten stripes, so the spacing repeats. For example,
		// x = 2 with a frame time of 0.05 s becomes -3 and then 477.
		for (int i = 0; i < STRIPES; i++) {
			if (!done)
				stripeX[i] -= 100 * Gdx.graphics.getDeltaTime();
			if (stripeX[i] <= 0)
				stripeX[i] += 480;
			b.draw(loadingStripeR, stripeX[i], 202);
		}
		b.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
		b.end();
	}

	/**
	 * Builds skeleton data from an atlas the manager owns, so "<s>/skeleton.atlas" must have been
	 * queued and fully loaded before this is called.
	 */
	SkeletonData getSkeletonData(String s, float f) {
		SkeletonJson j = new SkeletonJson(manager.get(s + "/skeleton.atlas", TextureAtlas.class));
		j.setScale(f);
		return j.readSkeletonData(Gdx.files.internal(s + "/skeleton.json"));
	}

	/**
	 * Region height as a float, so it can be used directly in float drawing math; w below does the
	 * same for width.
	 */
	public float h(TextureRegion r) {
		return r.getRegionHeight();
	}

	public float w(TextureRegion r) {
		return r.getRegionWidth();
	}

	/**
	 * Reads regions from the items atlas, so it is only valid after createTextures has assigned
	 * items.
	 */
	void loadArray(TextureRegion[] r, String s) {
		Tools.loadArray(items, r, s);
	}

	/**
	 * With b true it loads the intro atlases, skeletons and sounds; with b false it disposes them.
	 * Both branches are skipped when m.introduction is false. A false call must follow a true call
	 * made while m.introduction was set, or the fields it disposes are null.
	 */
	public void loadIntroduction(boolean b) {
		if (m.introduction)
			if (b) {
				introA = new TextureAtlas(Gdx.files.internal("intro/items.atlas"));
				introductionR = introA.findRegion("background");
				introLampR = introA.findRegion("lamp");
				introLampOnR = introA.findRegion("lampOn");
				eggA = new TextureAtlas(Gdx.files.internal("intro/egg/skeleton.atlas"));
				eggD = createSkeletonData(eggA, "intro/egg", 1.0f);
				toyA = new TextureAtlas(Gdx.files.internal("intro/toy/skeleton.atlas"));
				toyD = createSkeletonData(toyA, "intro/toy", 1.0f);
				// These sounds are created directly, not by the manager, so manager.dispose does
				// not release them; the false branch below disposes each one.
				introHatchS = Gdx.audio.newSound(Gdx.files.internal("intro/hatch.mp3"));
				introPickNameS = Gdx.audio.newSound(Gdx.files.internal("intro/pickName.mp3"));
				introQuestionS = Gdx.audio.newSound(Gdx.files.internal("intro/question.mp3"));
				introSlideS = Gdx.audio.newSound(Gdx.files.internal("intro/slide.mp3"));
				introTapEggS = Gdx.audio.newSound(Gdx.files.internal("intro/tapEgg.mp3"));
				// Loads scratch0 to scratch2; the disposing branch walks the same array length.
				for (int i = 0; i < introScratchS.length; i++)
					introScratchS[i] = Gdx.audio.newSound(Gdx.files.internal("intro/scratch" + i + ".mp3"));
			} else {
				introA.dispose();
				eggA.dispose();
				toyA.dispose();
				introHatchS.dispose();
				introPickNameS.dispose();
				introQuestionS.dispose();
				introSlideS.dispose();
				introTapEggS.dispose();
				for (int i = 0; i < introScratchS.length; i++)
					introScratchS[i].dispose();
			}
	}

	/**
	 * With b true it loads the prompt texture and a 329 by 236 region from its top left corner;
	 * with b false it disposes that texture. A false call needs an earlier true call, or
	 * ratePromptT is null.
	 */
	public void loadRatePrompt(boolean b) {
		if (!b)
			ratePromptT.dispose();
		else {
			ratePromptT = new Texture("rate_prompt.png");
			// Only ratePromptR is set here; sharePromptT is not touched by this method.
			ratePromptR = new TextureRegion(ratePromptT, 0, 0, 329, 236);
		}
	}

	/**
	 * Loads or unloads the menu window texture and builds menuWindowR as its top left 334 by 382
	 * region. Any value other than the three constants creates nothing new, yet the block below
	 * still runs and rebuilds the region from whatever menuWindowT currently holds.
	 */
	public void loadWindowTexture(int i) {
		switch (i) {
			case UNLOAD:
				menuWindowT.dispose();
				break;
			case SETTINGS:
				menuWindowT = new Texture("settings.png");
				break;
			case IAP:
				menuWindowT = new Texture("inapp.png");
				break;
		}
		// Skipped on UNLOAD, because the texture was just disposed and must not be filtered or
		// wrapped in a new region.
		if (i != UNLOAD) {
			menuWindowT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			menuWindowR = new TextureRegion(menuWindowT, 334, 382);
		}
	}

	/**
	 * A negative i picks a random track from mainMusicIDs that differs from the previous one; any
	 * other i is used directly as the track number. For example, with ids {0, 15, 16} and 15 last
	 * played, picks repeat until they give 0 or 16. The track starts at volume 0 and plays only
	 * when b is true.
	 */
	public void setMainMusic(int i, boolean b) {
		disposeCurrentMusic();
		// MathUtils.random(n) returns 0 to n inclusive, so random(2) covers all three ids. This
		// first pick is discarded when i is given.
		int tempMusic = mainMusicIDs[MathUtils.random(mainMusicIDs.length - 1)];
		if (i <= -1) {
			// pick a random track that differs from the last one
			while (tempMusic == lastMainMusicIndex)
				tempMusic = mainMusicIDs[MathUtils.random(mainMusicIDs.length - 1)];
		} else
			tempMusic = i;
		mainMusic = Gdx.audio.newMusic(Gdx.files.internal("music/music" + tempMusic + ".mp3"));
		lastMainMusicIndex = tempMusic;
		// Both fields point at the same new Music object.
		music = mainMusic;
		// When the track ends, the listener held by Main is called.
		music.setOnCompletionListener(m.onMusicCompletedListener);
		music.setVolume(0);
		if (b)
			music.play();
	}

	/**
	 * Replaces the current tracks with a given Music and starts it at once at volume 0. The
	 * parameter hides the field of the same name, so this.m is needed to reach Main's listener.
	 */
	public void setMusic(Music m) {
		// disposeCurrentMusic also disposes mainMusic, but this method does not assign a new
		// mainMusic.
		disposeCurrentMusic();
		music = m;
		music.setOnCompletionListener(this.m.onMusicCompletedListener);
		music.setVolume(0);
		music.play();
	}

	/**
	 * Queues the pet sounds that createPetSounds reads back later; nothing is read from disk until
	 * manager.update runs.
	 */
	private void loadPetSounds() {
		manager.load("pet_sounds/glad_food_refuse.mp3", Sound.class);
		manager.load("pet_sounds/glad_idle0.mp3", Sound.class);
		manager.load("pet_sounds/glad_poked0.mp3", Sound.class);
		manager.load("pet_sounds/glad_poked1.mp3", Sound.class);
		manager.load("pet_sounds/glad_poked2.mp3", Sound.class);
		manager.load("pet_sounds/glad_poked3.mp3", Sound.class);
		manager.load("pet_sounds/glad_poked4.mp3", Sound.class);
		manager.load("pet_sounds/glad_special0.mp3", Sound.class);
		manager.load("pet_sounds/glad_special1_0.mp3", Sound.class);
		manager.load("pet_sounds/glad_special1_1.mp3", Sound.class);
		manager.load("pet_sounds/glad_special2.mp3", Sound.class);
		manager.load("pet_sounds/glad_special3.mp3", Sound.class);
		manager.load("pet_sounds/glad_special4.mp3", Sound.class);
		manager.load("pet_sounds/glad_special5.mp3", Sound.class);
		manager.load("pet_sounds/neutral_food_refuse.mp3", Sound.class);
		manager.load("pet_sounds/neutral_poked0.mp3", Sound.class);
		manager.load("pet_sounds/neutral_poked1.mp3", Sound.class);
		manager.load("pet_sounds/neutral_poked2.mp3", Sound.class);
		manager.load("pet_sounds/neutral_poked3.mp3", Sound.class);
		manager.load("pet_sounds/neutral_poked4.mp3", Sound.class);
		manager.load("pet_sounds/neutral_special0.mp3", Sound.class);
		manager.load("pet_sounds/neutral_special1.mp3", Sound.class);
		manager.load("pet_sounds/neutral_special2.mp3", Sound.class);
		manager.load("pet_sounds/sad_food_refuse.mp3", Sound.class);
		manager.load("pet_sounds/sad_poked0.mp3", Sound.class);
		manager.load("pet_sounds/sad_poked1.mp3", Sound.class);
		manager.load("pet_sounds/sad_poked2.mp3", Sound.class);
		manager.load("pet_sounds/sad_special0.mp3", Sound.class);
		manager.load("pet_sounds/sad_special1.mp3", Sound.class);
		manager.load("pet_sounds/sad_special2.mp3", Sound.class);
		manager.load("pet_sounds/sad_special3.mp3", Sound.class);
		manager.load("pet_sounds/sad_special4.mp3", Sound.class);
		manager.load("pet_sounds/sleep_idle.mp3", Sound.class);

		for (int i = 0; i < evolutionS.length; i++)
			manager.load("pet_sounds/evolution" + i + ".mp3", Sound.class);
		for (int i = 0; i < jumpS.length; i++)
			manager.load("pet_sounds/jump" + i + ".mp3", Sound.class);
		for (int i = 0; i < levelupS.length; i++)
			manager.load("pet_sounds/levelup" + i + ".mp3", Sound.class);
	}

	/**
	 * Queues the general sounds, grouped by folder, then the pet sounds. The order here does not
	 * have to match createSounds, because assets are looked up by path.
	 */
	private void loadSounds() {
		manager.load("sounds4/rim.mp3", Sound.class);
		manager.load("sounds4/basketball_net.mp3", Sound.class);
		for (int i = 0; i < basketS.length; i++)
			manager.load("sounds4/basket" + i + ".mp3", Sound.class);
		for (int i = 0; i < boingS.length; i++)
			manager.load("sounds4/boing" + i + ".mp3", Sound.class);

		manager.load("sounds3/ouch.mp3", Sound.class);

		manager.load("sounds2/timberFall.mp3", Sound.class);
		manager.load("sounds2/changeRoom.mp3", Sound.class);

		manager.load("sounds1/coin.mp3", Sound.class);
		manager.load("sounds1/diamond.mp3", Sound.class);

		manager.load("sounds/roomConnect.mp3", Sound.class);
		manager.load("sounds/eat.mp3", Sound.class);
		manager.load("sounds/garden_door.mp3", Sound.class);
		manager.load("sounds/soap_bubbles.mp3", Sound.class);
		manager.load("sounds/garden_plant.mp3", Sound.class);
		manager.load("sounds/garden_spray.mp3", Sound.class);
		manager.load("sounds/lamp_icon.mp3", Sound.class);
		manager.load("sounds/moy_lvl.mp3", Sound.class);
		manager.load("sounds/paint_bucket.mp3", Sound.class);
		manager.load("sounds/paint_trash.mp3", Sound.class);
		manager.load("sounds/plate_fall.mp3", Sound.class);
		manager.load("sounds/present.mp3", Sound.class);
		manager.load("sounds/sticker_open.mp3", Sound.class);
		manager.load("sounds/stickers_epic.mp3", Sound.class);
		manager.load("sounds/stickers_normal.mp3", Sound.class);
		manager.load("sounds/stickers_rare.mp3", Sound.class);
		manager.load("sounds/aquarium_bubbles.mp3", Sound.class);
		manager.load("sounds/aquarium_food.mp3", Sound.class);
		manager.load("sounds/aquarium_wipe.mp3", Sound.class);
		manager.load("sounds/evolve_fart.mp3", Sound.class);
		manager.load("sounds/evolve_impact.mp3", Sound.class);
		manager.load("sounds/evolve_stage.mp3", Sound.class);
		manager.load("sounds/evolve.mp3", Sound.class);
		manager.load("sounds/garden_fertilizer.mp3", Sound.class);
		manager.load("sounds/garden_lvl.mp3", Sound.class);
		manager.load("sounds/sun.mp3", Sound.class);
		manager.load("sounds/moon.mp3", Sound.class);
		manager.load("sounds/aquarium_knock.mp3", Sound.class);
		manager.load("sounds/slide.mp3", Sound.class);

		manager.load("sounds5/fridgeClose.mp3", Sound.class);
		manager.load("sounds5/fridgeOpen.mp3", Sound.class);
		manager.load("sounds5/knockOnGlass.mp3", Sound.class);
		manager.load("sounds5/levelUp.mp3", Sound.class);
		manager.load("sounds5/lightSwitch.mp3", Sound.class);
		manager.load("sounds5/menuButton.mp3", Sound.class);
		manager.load("sounds5/menuButton1.mp3", Sound.class);
		manager.load("sounds5/openGift.mp3", Sound.class);
		manager.load("sounds5/purchase.mp3", Sound.class);
		manager.load("sounds5/shower.mp3", Sound.class);
		manager.load("sounds5/toilet.mp3", Sound.class);
		manager.load("sounds5/washingMachine.mp3", Sound.class);
		manager.load("sounds5/gardenWater.mp3", Sound.class);
		manager.load("sounds5/swosh.mp3", Sound.class);
		manager.load("sounds5/evolutionEvolve.mp3", Sound.class);
		manager.load("sounds5/evolutionStart.mp3", Sound.class);
		manager.load("sounds5/washerComplete.mp3", Sound.class);

		loadPetSounds();
	}

	/**
	 * Called once per frame during loading. It draws first so the bar shows the progress from the
	 * previous step, then advances the manager. manager.update keeps returning true after the
	 * queue is finished, so the done check is what keeps createTextures from running a second
	 * time.
	 */
	public void update() {
		drawLoading();
		if (manager.update() && !done) {
			createTextures();
			done = true;
		}
	}
}
