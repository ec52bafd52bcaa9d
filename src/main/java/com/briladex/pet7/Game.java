/*
 * Runs the pet game's main loop and holds its shared state: every room object, the player's coins
 * and settings, play time and rating flags, which are loaded from and written to Preferences.
 * update and draw run each frame; while app is null the main room, menu, shop and pet get the
 * frame, otherwise the running AppHandler does. Room changes go through appTransition, whose
 * callback transitionDone autosaves, disposes the old room and loads appToLoad. Coins earned in
 * mini-games fill a progress bar that grants a coin, card or sticker reward when full.
 * postConstruct must run after the constructor, because save, addCoins and update use the rooms it
 * creates.
 */
package com.briladex.pet7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.briladex.handlers.AppHandler;
import com.briladex.handlers.AppLoader;
import com.briladex.interfaces.Communicator;
import com.briladex.interfaces.SpineListener;
import com.briladex.interfaces.TransitionListener;
import com.briladex.misc.Language;
import com.briladex.names.IABItem;
import com.briladex.rooms.Aquarium;
import com.briladex.rooms.Blocks;
import com.briladex.rooms.Cards;
import com.briladex.rooms.Closet;
import com.briladex.rooms.Cooking;
import com.briladex.rooms.Drums;
import com.briladex.rooms.Garage;
import com.briladex.rooms.Garden;
import com.briladex.rooms.Guitar;
import com.briladex.rooms.Introduction;
import com.briladex.rooms.LevelUp;
import com.briladex.rooms.Paint;
import com.briladex.rooms.PetEvolution;
import com.briladex.rooms.PetEvolutionWater;
import com.briladex.rooms.Piano;
import com.briladex.rooms.Stickers;
import com.briladex.rooms.Toys;
import com.briladex.rooms.Zoo;
import com.briladex.rooms.bomber.Bomber;
import com.briladex.rooms.outdoors.Outdoor;
import com.briladex.utils.Assets;
import com.briladex.utils.Coin;
import com.briladex.utils.CoinManager;
import com.briladex.utils.Colors;
import com.briladex.utils.NotificationHelper;
import com.briladex.utils.ShopParticles;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Transition;
import com.briladex.utils.Tweenable;
import com.briladex.utils.multiplayer.BomberEncoding;
import com.briladex.utils.multiplayer.Multi;
import com.briladex.utils.multiplayer.OutdoorEncoding;
import com.briladex.utils.multiplayer.Rooms;

public class Game implements TransitionListener {
	/**
	 * Type codes that appTransition passes back to transitionDone: main room to app, app to main
	 * room, and app to app.
	 */
	public static final int MAIN_TO_APP = 0;
	public static final int APP_TO_MAIN = 1;
	public static final int APP_TO_APP = 2;

	/**
	 * Both fields hold the same Main, set in the constructor; a/assets and b/batch below are
	 * paired the same way.
	 */
	public Main m, main;
	public Assets a, assets;
	public SpriteBatch b, batch;
	public SkeletonRenderer renderer;
	public SkeletonMeshRenderer meshRenderer;
	public Transition appTransition;
	public Communicator communicator;

	//current room
	public AppHandler app, appToLoad;
	public AppLoader appLoader;

	//room list
	public Garden garden;
	public Introduction introduction;
	public Moy moy;
	public MainRoom mainRoom;
	public MainShop mainRoomShop;
	public Menu menu;
	public Outdoor outdoor;
	public Zoo zoo;

	/**
	 * Bone named "Reward" in the reward skeleton; its world position is where the gift coins
	 * spawn.
	 */
	Bone miniGameBone;
	public SpineObject miniGameReward;
	/**
	 * Set when a reward is created and cleared once the bar has drained to zero; while it is set,
	 * addCoins adds no progress.
	 */
	boolean resettingProgressBar;
	/**
	 * miniGameProgress is the real fill, from 0 to 1; visualMiniGameProgress chases it in
	 * updateMiniGameRewards and sets the bar width in drawCoins.
	 */
	float miniGameProgress, visualMiniGameProgress;
	public PetEvolution petEvolve;
	public PetEvolutionWater petEvolveWater;
	public Stats stats;
	public Paint paint;
	public Guitar guitar;
	public Drums drums;
	public Piano piano;
	public Garage garage;
	public Aquarium aquarium;
	public ShopParticles shopParticles;
	public Cards cards;
	public Stickers stickers;
	public Toys toys;
	public Bomber bomber;
	public Blocks blocks;
	public LevelUp levelUp;
	/**
	 * simpleMessageFromPvP sets this to 1.5 when a QUEUE_START message arrives.
	 */
	public float multiplayerT;
	public Closet closet;

	/**
	 * x and y are copied from main in each update and tested against the hit areas below;
	 * iconPulse maps pulseTween's 0..1 to the range -0.075..0.075.
	 */
	public float x, y, delta, iconPulse;

	public Preferences prefs;
	boolean musicOn;
	boolean notifOn;
	public boolean soundOn, removedAds;
	public int coins;
	public String name = "";

	CoinManager coinManager;
	boolean rated;
	public Cooking cooking;
	boolean twoHoursRated;
	boolean showRatePrompt;
	/**
	 * Seconds played, kept across sessions; postConstruct compares it with 1800 and 7200 to decide
	 * on rate prompts.
	 */
	float timePlayed;
	/**
	 * Displayed coin count, which updateVisualCoins eases toward coins.
	 */
	float visualCoins;
	/**
	 * autoSave writes only when autoSaveTimer is at or below zero and then resets it to 30;
	 * showInterstitial works only while adTimer is below zero and then sets it to 240.
	 */
	public float autoSaveTimer = 30f;
	public float adTimer = 140f;
	/**
	 * Each runs from 0 (closed) to 1 (fully open) for its menu window; any value above 0 counts as
	 * open in menuWindowOpen and update.
	 */
	Tweenable settingsTween = new Tweenable();
	Tweenable iapTween = new Tweenable();
	/**
	 * Hit areas in the 480x800 coordinate space that draw sets up for the main room.
	 */
	Circle promptAccept = new Circle(240, 272, 55);
	Circle promptDeny = new Circle(387, 444, 35);
	Circle closeMenuWindowCirc = new Circle(240, 569, 40);
	Circle soundCirc = new Circle(139, 329, 35);
	Circle musicCirc = new Circle(240, 329, 35);
	Circle notifCirc = new Circle(341, 329, 35);
	Circle rateCirc = new Circle(140, 256, 40);
	Circle fbCirc = new Circle(240, 256, 40);
	Circle achiCirc = new Circle(340, 256, 40);
	/**
	 * Shop tiles. A tile whose index is below IABItem.ITEMS.length buys that item; otherwise tile
	 * 3 requests a rewarded video.
	 */
	Rectangle[] iapBounds = {new Rectangle(104, 398, 109, 151),
			new Rectangle(268, 398, 109, 151), new Rectangle(104, 225, 109, 151),
			new Rectangle(268, 225, 109, 151)};
	/**
	 * Shown in the shop until the first fully open frame swaps in
	 * communicator.getListingDetails(), if that returns non-null.
	 */
	String[] iabListingDetails = {"...", "...", "..."};
	Rectangle changeNameBounds = new Rectangle(118, 486, 223, 64);
	Tweenable pulseTween = new Tweenable();
	boolean downloadedListingDetails;
	/**
	 * The back key is ignored while this is non-negative, and each accepted press sets it to 0.5
	 * to debounce.
	 */
	public float backInputT;
	/**
	 * coinF cycles 0..19 and steps once per 0.04 s of coinT, so a full cycle takes 0.8 s.
	 */
	int coinF;
	float coinT;
	public Array<Coin> coinArray = new Array<Coin>();
	/**
	 * Lifetime coins earned; reaching 1000 unlocks an achievement in addCoins.
	 */
	int coinsEarned;

	/**
	 * Copies the shared objects from main, builds the renderers, the coin manager and the room
	 * transition, loads the saved values, and starts pulseTween yoyoing between 0 and 1 forever in
	 * one-second halves; rooms are created later in postConstruct.
	 */
	Game(Main m) {
		this.main = this.m = m;
		assets = a = m.a;
		batch = b = m.b;
		communicator = m.communicator;
		prefs = m.prefs;
		renderer = new SkeletonRenderer();
		meshRenderer = new SkeletonMeshRenderer();
		coinManager = new CoinManager(this);
		//appTransition
		appTransition = new Transition(this);
		appTransition.setListener(this);
		appTransition.setSpeed(5);
		appTransition.setBlackoutDuration(0.1f);
		loadData();
		Tween.to(pulseTween, 0, 1f).target(1f).ease(TweenEquations.easeOutSine)
				.repeatYoyo(-1, 0).start(m.tweenManager);
	}

	/**
	 * Credits the balance and the lifetime total and grants twice c as experience. During a
	 * mini-game, unless the bar is resetting, each coin adds 1/300 of the bar: 150 coins add 0.5,
	 * so progress of 0.8 becomes 1.3 and is capped at 1.
	 */
	public void addCoins(int c) {
		coins += c;
		stats.addExperience(c * 2);
		coinsEarned += c;
		if (coinsEarned >= 1000) unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
		if (app != null && appLoader.playingGame && !resettingProgressBar) {
			miniGameProgress += c / 300f;
			if (miniGameProgress <= 1f) return;
			miniGameProgress = 1f;
		}
	}

	/**
	 * The ids coins0, coins1 and coins2 grant 5000, 10000 and 25000 coins; every purchase,
	 * including any other id, then sets removedAds and saves with no notification.
	 */
	public void boughtItem(String productId) {
		if (productId.equals("coins0")) {
			addCoins(5000);
		} else if (productId.equals("coins1")) {
			addCoins(10000);
		} else if (productId.equals("coins2")) {
			addCoins(25000);
		}
		removedAds = true;
		save(false);
	}

	/**
	 * Draws the HUD offset by (x, y). The progress bar, reward animation and coin manager are
	 * drawn only while a loaded app is playing a game; the coin badge and level are always drawn.
	 * The bar width is the texture width times the visual progress, so 0.5 draws half the bar.
	 */
	public void drawCoins(float x, float y) {
		if (app != null && !app.loadingAssets && appLoader.playingGame) {
			//draw mini game progress bar
			b.draw(a.miniGameProgressR, 27 + x, 465 + y);
			b.draw(a.miniGameProgressBarR, x + 46.5f, y + 472.6f,
					a.w(a.miniGameProgressBarR) * visualMiniGameProgress,
					a.h(a.miniGameProgressBarR));
			miniGameReward.setSize(0.8f);
			miniGameReward.setPosition(x + 159, y + 490);
			// Once the reward animation has finished it is no longer drawn.
			if (!miniGameReward.isComplete()) miniGameReward.render(delta);
			//coins
			coinManager.draw();
		}
		// Eases the counter before drawing, so the number climbs instead of jumping.
		updateVisualCoins();
		m.drawTexture(a.coinBkR, 65 + x, 502 + y);
		a.font.getData().setScale(0.33f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, Integer.toString((int) visualCoins), x - 20, 510 + y,
				200, Align.center, false);
		// Levels below 10 get a larger font and a baseline 4 units higher than two-digit levels.
		a.font.getData().setScale(stats.level < 10 ? .32f : .25f);
		a.font.draw(b, Integer.toString(stats.level), x - 75,
				493 + y + (stats.level < 10 ? 4 : 0), 200, Align.center, false);
	}

	/**
	 * Rooms code of the multiplayer room now running, or 0 when neither outdoor nor bomber is
	 * active.
	 */
	public int getMultiplayerRoom() {
		return app == outdoor ? Rooms.OUTDOORS : app == bomber ? Rooms.BOMBER : 0;
	}

	public boolean menuWindowOpen() {
		return settingsTween.getValue() > 0f || iapTween.getValue() > 0f;
	}

	/**
	 * Handles raw PvP bytes. ESTABLISH_APP carries the peer's room code in msg[1]: a match is
	 * handled as a peer connection, a mismatch disconnects. Any other message is decoded with the
	 * running room's encoding, and it is dropped when neither multiplayer room is active.
	 */
	public void messageFromPvP(byte[] msg) {
		if (msg[0] == Multi.ESTABLISH_APP) {
			if (msg[1] == getMultiplayerRoom()) {
				simpleMessageFromPvP(new int[]{Multi.ON_PEER_CONNECTED});
			} else {
				m.pvp.disconnect();
			}
			return;
		} else if (outdoor != null && app == outdoor) {
			outdoor.onMessageRecieved(OutdoorEncoding.decodeMessage(msg));
		} else if (bomber != null && app == bomber) {
			bomber.onMessageRecieved(BomberEncoding.decodeMessage(msg));
		}
	}

	public void onCompletedVideoAd() {
		addCoins(100);
	}

	/**
	 * Silent when sound is off; the volume is clamped to 0..1 before playing.
	 */
	public void playSound(Sound s, float vol) {
		if (soundOn) s.play(MathUtils.clamp(vol, 0, 1));
	}

	public void playSound(Sound s) {
		playSound(s, 1);
	}

	//render coins flying around screen
	public void renderFlyingCoins() {
		renderFlyingCoins(0f);
	}

	/**
	 * Walks backwards so that removeIndex doesn't shift a coin that has not yet been visited; a
	 * coin is dropped once its alpha or scale reaches zero.
	 */
	public void renderFlyingCoins(float delay) {
		for (int i = coinArray.size - 1; i >= 0; i--) {
			Coin c = coinArray.get(i);
			c.update(delta, delay);
			c.draw();
			if (c.alpha <= 0 || c.scale <= 0) {
				coinArray.removeIndex(i);
			}
		}
	}

	/**
	 * Saving is skipped while the introduction is the running app. Values go into prefs and each
	 * room saves its own data; flushing is left to the caller, as autoSave does.
	 */
	public void save(boolean notification) {
		if (app != null && app == introduction) return;
		prefs.putBoolean("soundOn", soundOn);
		prefs.putString("name", name);
		prefs.putBoolean("rated", rated);
		prefs.putInteger("coins", coins);
		prefs.putBoolean("twoHoursRated", twoHoursRated);
		prefs.putBoolean("removedAds", removedAds);
		prefs.putBoolean("musicOn", musicOn);
		prefs.putBoolean("notificationsOn", notifOn);
		prefs.putFloat("timePlayed", timePlayed);
		prefs.putInteger("coinsEarned", coinsEarned);
		prefs.putFloat("miniGameProgress", miniGameProgress);

		aquarium.saveData();
		garden.saveData();
		stats.saveData();
		paint.saveData();
		petEvolve.saveData();
		petEvolveWater.saveData();
		stickers.saveData();
		cards.saveData();
		closet.saveData();
		moy.saveData();
		mainRoom.saveData();
		mainRoomShop.saveData();
		outdoor.saveData();
		garage.saveData();
		toys.saveData();
		bomber.saveData();
		zoo.saveData();
		// The notification delay is the remaining gift cooldown divided by 60, rounded up, with a
		// minimum of 20: a remainder of 3000 gives 50, one of 300 gives 20.
		if (notification && notifOn) {
			stats.setNotification();
			communicator.setNotification("收到一个礼物哦!", "你能找到它吗? :)",
					Math.max(20, MathUtils.ceil((MainRoom.GIFT_CD - mainRoom.giftT) / 60f)), NotificationHelper.GIFT);
		}


	}


	/**
	 * Opens the platform text prompt prefilled with the current name. Input that is blank after
	 * trimming keeps the old name, anything else is stored trimmed. When called from the
	 * introduction, onSetName runs on both accept and cancel, so the introduction goes on either
	 * way.
	 */
	public void setName(final boolean introduction) {
		Gdx.input.getTextInput(new Input.TextInputListener() {
			@Override
			public void input(String text) {
				if (text.trim().length() > 0) name = text.trim();
				if (introduction) Game.this.introduction.onSetName();
			}

			@Override
			public void canceled() {
				if (introduction) Game.this.introduction.onSetName();
			}
		}, Language.NAMING, name, "");
	}

	/**
	 * Does nothing when ads are removed or adTimer has not yet dropped below zero; after showing
	 * an ad it restarts the timer at 240.
	 */
	public void showInterstitial() {
		if (!removedAds && adTimer < 0) {
			communicator.showInterstitial();
			adTimer = 240f;
		}
	}

	/**
	 * Handles int-coded PvP events. ESTABLISH_APP tells both multiplayer rooms that the connection
	 * is up and sends our room code so that the peer can compare it in messageFromPvP. QUEUE_START
	 * sets multiplayerT; other events go to the running multiplayer room.
	 */
	public void simpleMessageFromPvP(int[] msg) {
		if (msg[0] == Multi.ESTABLISH_APP) {
			byte[] msgToSend = new byte[]{Multi.ESTABLISH_APP, (byte) getMultiplayerRoom()};
			outdoor.onConnectionEstablished();
			bomber.onConnectionEstablished();
			m.pvp.sendReliableMsg(msgToSend);
			return;
		} else if (msg[0] == Multi.QUEUE_START) {
			multiplayerT = 1.5f;
			return;
		} else if (outdoor != null && app == outdoor) {
			outdoor.onMessageRecieved(msg);
		} else if (bomber != null && app == bomber) {
			bomber.onMessageRecieved(msg);
		}
	}

	public void startItemTween(Tweenable target, TweenEquation equation, float duration) {
		startItemTween(target, equation, duration, 1f);
	}

	/**
	 * Runs one yoyo of target to startingValue and back; a target that is already tweening is left
	 * alone, so repeated triggers don't stack.
	 */
	public void startItemTween(Tweenable target, TweenEquation equation, float duration, float startingValue) {
		if (!m.tweenManager.containsTarget(target)) {
			Tween.to(target, 0, duration).ease(equation).repeatYoyo(1, 0).target(startingValue).start(m.tweenManager);
		}
	}

	/**
	 * Opens the window when its tween is at 0 and closes it otherwise, using a one-second back
	 * ease. Opening plays a swoosh, removes the input processor and loads the window texture,
	 * since window input is polled in updateSettings and updateIAP. Closing gives input back to
	 * the main room, and when asset is UNLOAD the texture is unloaded as the tween completes.
	 */
	public void toggleMenuWindow(final Tweenable tween, final int asset) {
		boolean hiding = tween.getValue() > 0;
		if (!hiding)//opening menu
		{
			playSound(a.swoshS);
			Gdx.input.setInputProcessor(null);
			a.loadWindowTexture(asset);
		} else {
			mainRoom.setInputProcessor();
		}
		Tween t = Tween.to(tween, 0, 1f).target(hiding ? 0f : 1f).ease(hiding
				? TweenEquations.easeInBack : TweenEquations.easeOutBack).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int i, BaseTween<?> baseTween) {
				if (asset == Assets.UNLOAD) {
					m.out("unload texture");
					a.loadWindowTexture(Assets.UNLOAD);
				}
			}
		});
		t.start(m.tweenManager);
	}

	@Override
	public void transitionDone(int type) {
		coinArray.clear();
		switch (type) {
			case APP_TO_MAIN://app to main room
				autoSave();
				communicator.showBanners(true);
				moy.resetValues();
				app.dispose();
				app = null;
				if (a.music != a.mainMusic) a.setMainMusic(-1, true);
				if (m.portrait) showInterstitial();
				m.setOrientation(true);
				appLoader.playingGame = false;
				mainRoom.activate();
				break;
			case MAIN_TO_APP:
				Gdx.input.setInputProcessor(null);
				autoSave();
				moy.resetValues();
				mainRoom.disposeAll();
				appToLoad.load();
				break;
			case APP_TO_APP:
				autoSave();
				moy.resetValues();
				if (app != null) {
					app.dispose();
					app = null;
				}
				appToLoad.load();
				break;
		}
	}

	/**
	 * Each achievement id is stored as a pref key, so the platform unlock is requested only the
	 * first time; the key is flushed at once.
	 */
	public void unlockAchievement(String s) {
		if (!prefs.contains(s)) {
			m.pvp.unlockAchievement(s);
			prefs.putString(s, "unlocked");
			prefs.flush();
		}
	}

	/**
	 * Saves and flushes at most once per 30-unit timer period.
	 */
	void autoSave() {
		if (autoSaveTimer <= 0f) {
			save(false);
			prefs.flush();
			autoSaveTimer = 30f;
		}
	}

	/**
	 * The main room is drawn in one batch in a fixed order, back to front: room, pet, foreground,
	 * menu, shop, stats, fridge, HUD raised by 170, settings, rate prompt, app window and flying
	 * coins. A running app draws itself, and nothing is drawn while it loads assets.
	 */
	void draw() {
		if (app == null)//main room
		{
			b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
			b.begin();

			mainRoom.draw();
			drawMoy();
			mainRoom.drawInFront();
			menu.draw();
			mainRoomShop.draw();
			stats.draw(delta);
			mainRoom.kitchen.drawFridge();
			drawCoins(0, 170);
			drawSettings();
			//draw rate prompt
			if (showRatePrompt) {
				m.drawOverlay(Colors.OVERLAY_PURPLE, 0.8f);
				b.draw(a.ratePromptR, 240 - a.w(a.ratePromptR) / 2f, 220);
			}
			menu.drawAppWindow();
			renderFlyingCoins();
			b.end();
		} else if (!app.loadingAssets) {//loaded app
			app.draw();
		}
	}

	void loadData() {
		// A missing "soundOn" key marks a first launch: everything defaults to on and the player
		// starts with 500 coins. Otherwise the visual counters start equal to the saved values, so
		// nothing animates at startup.
		if (!prefs.contains("soundOn")) {
			soundOn = true;
			musicOn = true;
			notifOn = true;
			coins = 500;
			visualCoins = coins;
		} else {
			visualMiniGameProgress = miniGameProgress = prefs.getFloat("miniGameProgress");
			name = prefs.getString("name");
			rated = prefs.getBoolean("rated");
			twoHoursRated = prefs.getBoolean("twoHoursRated");
			soundOn = prefs.getBoolean("soundOn");
			musicOn = prefs.getBoolean("musicOn");
			notifOn = prefs.getBoolean("notificationsOn");
			visualCoins = coins = prefs.getInteger("coins");
			removedAds = prefs.getBoolean("removedAds");
			timePlayed = prefs.getFloat("timePlayed");
			coinsEarned = prefs.getInteger("coinsEarned");
		}
	}

	/**
	 * Creates the rooms, fast-forwards the aquarium, garden, pet and main room by
	 * stats.time_elapsed, and sets up the reward animation. It then starts either the introduction
	 * or main music. The else-if shows at most one rate prompt per launch: with 8000 s played and
	 * rated false, the first prompt shows now and the two-hour prompt waits for a later launch.
	 */
	void postConstruct() {
		moy = new Moy(this, true);
		stats = new Stats(this);
		mainRoom = new MainRoom(this);
		garden = new Garden(this);
		outdoor = new Outdoor(this);
		blocks = new Blocks(this);
		aquarium = new Aquarium(this);
		paint = new Paint(this);
		petEvolve = new PetEvolution(this);
		petEvolveWater = new PetEvolutionWater(this);
		cards = new Cards(this);
		stickers = new Stickers(this);
		closet = new Closet(this);
		levelUp = new LevelUp(this);
		drums = new Drums(this);
		piano = new Piano(this);
		appLoader = new AppLoader(this);
		guitar = new Guitar(this);
		menu = new Menu(this);
		cooking = new Cooking(this);
		garage = new Garage(this);
		toys = new Toys(this);
		bomber = new Bomber(this);
		zoo = new Zoo(this);
		mainRoomShop = new MainShop(this);
		shopParticles = new ShopParticles(this);
		//pet and items
		int elapsedTime = stats.time_elapsed;
		aquarium.elapseTime(elapsedTime);
		garden.elapseTime(elapsedTime);
		moy.elapseTime(elapsedTime);
		mainRoom.elapseTime(elapsedTime);
		moy.setIdle();
		miniGameReward = new SpineObject(this, a.miniGameRewardD);
		miniGameBone = miniGameReward.getSkel().findBone("Reward");
		miniGameReward.setListener(new SpineListener() {
			@Override
			public void onEvent(String event) {
				// The reward animation's spawn_coins event bursts 20 visual coins from the bone
				// and credits 100. resettingProgressBar is still set at that point, so these coins
				// don't refill the bar.
				if (event.equals("spawn_coins")) {
					m.out("add coins from gift");
					coinManager.addCoins(20,
							miniGameBone.getWorldX(),
							miniGameBone.getWorldY(), 0.6f);
					addCoins(100);
				}
			}
		});
		if (m.introduction) {
			introduction = new Introduction(this);
			a.setMainMusic(0, true);
			introduction.load();
		} else {
			if (timePlayed >= 1800 && !rated) {
				rated = true;
				showRatePrompt = true;
				a.loadRatePrompt(true);
			} else if (timePlayed >= 7200 && !twoHoursRated) {
				showRatePrompt = true;
				twoHoursRated = true;
				a.loadRatePrompt(true);
			}
			a.setMainMusic(-1, true);
		}
	}

	/**
	 * The always-running updates happen even inside apps. A showing rate prompt takes over the
	 * rest of the frame. An open menu window takes input before any room. By Java precedence the
	 * main-room branch runs when app is null, or when a transition is active and the app isn't
	 * loading; the main-room objects pause while a transition is active.
	 */
	void update(float delta) {
		this.delta = delta;
		x = m.x;
		y = m.y;
		iconPulse = pulseTween.getValue() * 0.15f - 0.075f;
		timePlayed += delta;
		mainRoom.updateAlways(delta);
		garden.updateAlways(delta);
		zoo.updateAlways(delta);
		if (showRatePrompt) updateRatePrompt();
		else {
			coinManager.update(delta);
			updateCurrencyVisuals();
			stats.update(delta);
			if (app == null || !app.loadingAssets) appTransition.update(delta);
			if (settingsTween.getValue() > 0) updateSettings();
			else if (iapTween.getValue() > 0) updateIAP();//shop
			else if (app == null || appTransition.active() && !app.loadingAssets)//not in app, update main game items
			{
				if (!appTransition.active()) {
					mainRoom.update(delta);
					menu.update(delta);
					mainRoomShop.update(delta);
					moy.update(delta);
				}
			} else//app
			{
				app.update(delta);
				if (appLoader.playingGame) {
					updateMiniGameRewards();
					// Back during a mini-game leaves the app, debounced by backInputT.
					if (Gdx.input.isKeyPressed(Input.Keys.BACK) && !(backInputT >= 0)) {
						backInputT = 0.5f;
						app.leave();
					}
				}
			}
		}
	}

	void updateCurrencyVisuals() {
		coinT += delta;
		if (coinT >= 0.04f) {
			coinT = 0;
			coinF++;
			if (coinF > 19) {
				coinF = 0;
			}
		}
	}

	/**
	 * Accept sets twoHoursRated, so the later prompt won't appear, and opens the store page; deny
	 * only closes the prompt. Taps anywhere else are ignored.
	 */
	void updateRatePrompt() {
		if (m.justTouched) {
			if (promptAccept.contains(x, y)) {
				twoHoursRated = true;
				showRatePrompt = false;
				a.loadRatePrompt(false);
				communicator.openURL("market://details?id=com.briladex.pet7");
			} else if (promptDeny.contains(x, y)) {
				showRatePrompt = false;
				a.loadRatePrompt(false);
			}
		}
	}

	/**
	 * Speed is 20 per second times a tenth of the gap, but never below that base: a gap of 500
	 * moves 1000 per second, a gap of 5 moves 20 per second. The clamp stops it from overshooting
	 * coins.
	 */
	void updateVisualCoins() {
		float f = Math.max(Math.abs(visualCoins - coins) / 10f, 1f);
		if (visualCoins < coins) {
			visualCoins += delta * 20 * f;
			if (visualCoins > coins) visualCoins = coins;
		} else if (visualCoins > coins) {
			visualCoins -= delta * 20 * f;
			if (visualCoins < coins) visualCoins = coins;
		}
	}

	/**
	 * Empties the real progress and flags the bar to drain after the animation. It rolls 0 for
	 * coins, 1 for cards or 2 for stickers, and rerolls cards or stickers that can't be obtained;
	 * coins are always allowed, so the loop ends. Card and sticker counts rise at once, while
	 * coins arrive through the spawn_coins event.
	 */
	private void createMiniGameReward() {
		miniGameProgress = 0;
		resettingProgressBar = true;
		int reward = MathUtils.random(2);
		while ((!cards.canObtainMoreCards() && reward == 1) || (!stickers.canObtainMoreStickers() && reward == 2)) {
			reward = MathUtils.random(2);
		}
		miniGameReward.clearAnimations();
		switch (reward) {
			case 0:
				miniGameReward.setAnimation("win_coin", false);
				break;
			case 1:
				miniGameReward.setAnimation("win_cards", false);
				cards.cardsAvailable++;
				break;
			case 2:
				miniGameReward.setAnimation("win_stickers", false);
				stickers.stickersAvailable++;
				break;
		}
	}

	private void drawIAP() {
		float t = iapTween.getValue();
		if (t > 0) {
			m.drawOverlay(Colors.OVERLAY_PURPLE, 0.6f * t);
			m.drawTexture(a.menuWindowR, 240, 400, t, 0);
			a.font.getData().setScale(0.35f);
			a.font.setColor(Color.WHITE);
			a.font.draw(b, iabListingDetails[0], -244 + 300 * t, 422, 200, Align.center, false);
			a.font.draw(b, iabListingDetails[1], 524 - 300 * t, 422, 200, Align.center, false);
			a.font.draw(b, iabListingDetails[2], -244 + 300 * t, 253, 200, Align.center, false);
		}
	}

	private void drawMoy() {
		// While the bedroom is the current or the target room, s tracks the room tween: it rises
		// toward 1 on the way into the bedroom, falls on the way out, and is 1 while the pet stays
		// there. The pet follows a sine arc that peaks 300 units up at s = 0.5 and rests at (275,
		// 365). The shadow fades over the first 50 units of height, so at 25 its alpha is 0.5.
		int targetRoom = MainRoom.BEDROOM;
		if (mainRoom.newRoom == targetRoom || mainRoom.room == targetRoom) {
			float s = Math.abs(mainRoom.roomTween.getValue());
			if (mainRoom.room == targetRoom) {
				if (mainRoom.changingRoom) s = 1f - s;
				else s = 1f;
			}
			float moyHeight = MathUtils.sinDeg(180 * s) * 300f;
			if (moyHeight > 0 && moyHeight < 50) moy.setShadowAlpha(1 - moyHeight / 50f);
			moy.draw(240 + s * 35, 200 + moyHeight + s * 165, delta * 0.5f);

		} else {
			moy.draw(240, 200, delta);
		}
	}

	/**
	 * As t goes from 0 to 1, the toggles rise 200 units from below and the outer two slide 101
	 * units in from the sides, ending on their hit circles at t = 1.
	 */
	private void drawSettings() {
		float t = settingsTween.getValue();
		//draw window
		if (t > 0) {
			m.drawOverlay(Colors.OVERLAY_PURPLE, 0.6f * t);
			m.drawTexture(a.menuWindowR, 240, 400, settingsTween.getValue(), 0);
			m.drawTexture(soundOn ? a.settingsOnR : a.settingsOffR, 101 + soundCirc.x - 101f * t, 200 + soundCirc.y - 200f * t, t, 0);
			m.drawTexture(musicOn ? a.settingsOnR : a.settingsOffR, musicCirc.x, 200 + musicCirc.y - 200f * t, t, 0);
			m.drawTexture(notifOn ? a.settingsOnR : a.settingsOffR, notifCirc.x - 101 + 101f * t, 200 + notifCirc.y - 200f * t, t, 0);
			a.font.getData().setScale(0.38f);
			a.font.setColor(Color.WHITE);
			a.font.draw(b, stats.birth, 440 - 300 * t, 452, 200, Align.center, false);
		}
	}

	/**
	 * Listing details are fetched once, on the first fully open frame. Taps count only at a value
	 * of exactly 1, so taps made while the window animates are ignored.
	 */
	private void updateIAP() {
		if (iapTween.getValue() == 1 && !downloadedListingDetails) {
			downloadedListingDetails = true;
			String[] details = communicator.getListingDetails();
			if (details != null) iabListingDetails = details;
		}
		if (Gdx.input.isKeyPressed(Input.Keys.BACK) && backInputT < 0) {
			backInputT = 0.5f;
			if (iapTween.getValue() == 1) toggleMenuWindow(iapTween, Assets.UNLOAD);
		}
		if (m.justTouched && iapTween.getValue() == 1) {
			if (closeMenuWindowCirc.contains(x, y)) {
				toggleMenuWindow(iapTween, Assets.UNLOAD);
				playSound(a.menuButtonS);
			} else {
				for (int i = 0; i < iapBounds.length; i++) {
					if (iapBounds[i].contains(x, y)) {
						if (i < IABItem.ITEMS.length) communicator.purchaseItem(IABItem.ITEMS[i]);
						else if (i == 3)//watch advertisement
						{
							communicator.showRewardedVideo();
						}
					}
				}
			}
		}
	}

	/**
	 * Fill phase: the visual value climbs at 0.3 per second toward the real one, so a full bar
	 * takes about 3.3 s, and a reward is created once both reach 1. Drain phase: after the reward
	 * animation completes, the bar falls at 1 per second to 0, then clears resettingProgressBar so
	 * addCoins can add progress again.
	 */
	private void updateMiniGameRewards() {
		if (visualMiniGameProgress < miniGameProgress) {
			visualMiniGameProgress += delta * 0.3f;
			if (visualMiniGameProgress > miniGameProgress) visualMiniGameProgress = miniGameProgress;
			if (visualMiniGameProgress >= 1 && miniGameProgress >= 1) {
				visualMiniGameProgress = 1;
				createMiniGameReward();
			}
		} else if (miniGameReward.isComplete() && resettingProgressBar) {
			visualMiniGameProgress -= delta;
			if (visualMiniGameProgress < 0) {
				visualMiniGameProgress = 0;
				resettingProgressBar = false;
			}
		}
	}

	/**
	 * Only the first matching area acts on a tap. Toggles change only the fields, which persist at
	 * the next save. Rating sets both rated flags, so neither rate prompt appears later.
	 */
	private void updateSettings() {
		if (Gdx.input.isKeyPressed(Input.Keys.BACK) && backInputT < 0) {
			backInputT = 0.5f;
			if (settingsTween.getValue() == 1) toggleMenuWindow(settingsTween, Assets.UNLOAD);
		}
		if (m.justTouched && settingsTween.getValue() == 1) {
			if (closeMenuWindowCirc.contains(x, y)) {
				toggleMenuWindow(settingsTween, Assets.UNLOAD);
				playSound(a.menuButtonS);
			} else if (soundCirc.contains(x, y)) {
				soundOn = !soundOn;
				playSound(a.menuButton1S);
			} else if (musicCirc.contains(x, y)) {
				musicOn = !musicOn;
				playSound(a.menuButton1S);
			} else if (notifCirc.contains(x, y)) {
				notifOn = !notifOn;
				playSound(a.menuButton1S);
			} else if (rateCirc.contains(x, y)) {
				communicator.openURL("market://details?id=com.briladex.pet7");
				twoHoursRated = rated = true;
				playSound(a.menuButton1S);
			} else if (fbCirc.contains(x, y)) {
				m.shareScreen = true;
				playSound(a.menuButton1S);
			} else if (changeNameBounds.contains(x, y)) {
				setName(false);
				playSound(a.menuButton1S);
			}
		}
	}
}
