/*
 * Runs the outdoor play area: the player's pet walks, jumps, climbs ladders, rides a slide, and
 * uses a trampoline, teeter, skateboard, balls and a chest, with optional online play for up to
 * four players. After load() queues the assets, each update() polls updateAssets() until loading
 * finishes, then runs the game logic. That logic reads input, moves the player's bounds rectangle,
 * steps every prop, and routes encoded int-array messages to Friend objects by player index. The
 * player's bounds, the on-ground/on-ladder/on-slide/on-teeter/on-skateboard flags, velY and
 * timesJumped are shared state read and written across the movement methods. draw() paints the
 * world through the following camera in a fixed back-to-front order, then draws the 800x480
 * interface on top.
 */
package com.briladex.rooms.outdoors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.handlers.CamHandler;
import com.briladex.interfaces.PvPCommunicator;
import com.briladex.pet7.Game;
import com.briladex.pet7.Moy;
import com.briladex.utils.ObjectShaker;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;
import com.briladex.utils.multiplayer.OutdoorEncoding;
import com.briladex.utils.shop.Prices;

public class Outdoor extends AppHandler {
	/**
	 * Prefix for preference keys; the theme is stored under savePrep + "theme" by saveData() and
	 * read back by loadData().
	 */
	final static String savePrep = "outdoor_";

	/**
	 * Layer codes passed to drawFriends() so that friends on each prop are drawn in the same pass
	 * as the local player on that prop.
	 */
	final static int SKATEBOARD = 1, SLIDE = 2, TEETER = 0;
	/**
	 * Direction codes for friendOutsideBounds(); NONE is also passed to drawFriends() for friends
	 * on no prop.
	 */
	final static int UP = 2, RIGHT = 0, DOWN = 3, LEFT = 1, NONE = 3;
	/**
	 * TWEEN_DST is the full value of the chat and move tweens, and drawing divides by it to get a
	 * 0..1 scale, so 72.5 gives a half-size button.
	 */
	final static float RUN_SPEED = 260, TWEEN_DST = 145, TWEEN_DURATION = 0.300f;
	final static float SLIDE_TOP = 391;
	/**
	 * Gravity is applied per sixtieth of a second (25 * 60 * delta), which is 1500 units per
	 * second squared, so a 550 jump rises about 550² / 3000 ≈ 101 units.
	 */
	final static float GRAVITY = 25, JUMP_FORCE = 550;
	final static float LADDER_SLIDE = 1371;
	final static float LADDER_LEFT = -1905;
	final static float LADDER_RIGHT = 1700;
	final static float GROUND = 170; /* flat ground height */
	/**
	 * Highest y the player can reach by climbing; checkForLadders() also stops matching above it.
	 */
	final static float LADDER_TOP = 546;
	/**
	 * Applied to bounds in the constructor, shrinking the 75x85 box to 60x68.
	 */
	final static float PET_SCALE = 0.8f;
	final static float PVP_INACTIVITY = 3 - 0.5f;
	final static float PVP_ITEM_ALPHA = 0.5f;
	final static int THEMES = Prices.OUTDOOR_THEME.length;
	/**
	 * Ladder centre x values tested together when checkForLadders() is called with dst 0.
	 */
	final static float[] LADDERS = { LADDER_SLIDE, LADDER_LEFT, LADDER_RIGHT };
	final static int MUSIC = 23;
	/**
	 * Horizontal walking is clamped to these limits, and the camera uses the same range.
	 */
	final static int MIN_X = -2000, MAX_X = 1792; // maximum level limits
	/**
	 * Size of the house region for each theme, indexed by theme in loadHouse().
	 */
	final static int[] HOUSE_W = { 512, 488, 409, 306 };
	final static int[] HOUSE_H = { 386, 372, 388, 435 };
	protected final static String folder = "outdoor";

	/**
	 * multiplayer turns true only when a header-5 message arrives; initialValuesSent makes the
	 * header-4 handshake run once per connection.
	 */
	boolean multiplayer, isTouched, justTouched, initialValuesSent;
	public boolean multiplayerSearch, inMultiplayerRoom, invitationQueued;
	boolean playingVsFriends, onGround, onLadder, onPlatform, onSlide,
			onTeeter, onSkateboard, skateboardAllowed, tweening;

	int chatSubject, theme, timesJumped, playerIndex, chatCategory,
			chatDisplayCategory, searchStringDots;

	float prevSkelX, prevSkelY, velY, lastMovedT, playerDeltaX, playerDeltaY,
			absDeltaX, absDeltaY, delta, chatBubbleT, pvpArrowDeg, magDeg,
			searchStringT, slideAngle;

	/**
	 * Touch position in landscape screen coordinates, copied from g.m at the start of each
	 * update().
	 */
	float x, y;

	TextureRegion ballR[] = new TextureRegion[THEMES];
	TextureRegion basketR[] = new TextureRegion[THEMES];
	TextureRegion hoopR[] = new TextureRegion[THEMES];
	/**
	 * skipBotR is filled in the constructor with four rows, and its fourth row reuses the grass
	 * set.
	 */
	TextureRegion skipBotR[][], grassBotR[] = new TextureRegion[6],
			timberBotR[] = new TextureRegion[6],
			indianBotR[] = new TextureRegion[6];
	TextureRegion ropeR, slideR[] = new TextureRegion[THEMES],
			trampolineR[] = new TextureRegion[THEMES],
			teeterR[] = new TextureRegion[THEMES],
			skateboardR[] = new TextureRegion[THEMES],
			teeterSupportR[] = new TextureRegion[THEMES];
	TextureRegion cloudR[] = new TextureRegion[2],
			platformR[] = new TextureRegion[THEMES],
			ladderR[] = new TextureRegion[THEMES],
			skateboardWheelR;
	TextureRegion birdNormalR[] = new TextureRegion[4],
			birdTimberR[] = new TextureRegion[4],
			birdIndianR[] = new TextureRegion[4],
			birdStreetR[] = new TextureRegion[4], birdR[][];
	TextureRegion pvpChatR, pvpRandomR, pvpFriendR, pvpConnectR,
			pvpDisconnectR, pvpMoveR, pvpArrowR, chatBubbleR, chatBarR,
			globeR, magnifyGlassR, teeterEnterR, teeterExitR, chestOpenFrontR,
			chestOpenBackR, chestClosedR, tabR, tabActiveR;
	TextureRegion flagR[] = new TextureRegion[14], chatR[][],
			textR[] = new TextureRegion[8],
			symbolR[] = new TextureRegion[14],
			subjectR[] = new TextureRegion[7],
			emojiR[] = new TextureRegion[10],
			chatCatR[] = new TextureRegion[5];

	TextureRegion backgroundR, houseR;

	/**
	 * Basket anchor; the two rim circles and the bottom rectangle are built from it in the
	 * constructor.
	 */
	float basketGoalX, basketGoalY;

	Circle exitCirc, shopCirc, pvp0Circ, pvp1Circ, basketGoalLeft,
			basketGoalRight, multiFeatureCirc;
	Rectangle bounds, trampolineRect, basketGoalBottom;

	Array<Friend> friends;
	Array<Ball> balls;
	Array<Platform> platforms;
	Array<Bird> birds;
	Array<Cloud> clouds;

	Vector3 mouse;

	AssetManager manager;
	OrthographicCamera cam;

	Moy moy;
	Sound pickUpChestS, teeterS;

	CamHandler camHandler;
	PvPCommunicator pvp;

	Shop shop;
	Input input;

	/**
	 * Platform the player stands on; jump() clears it together with onPlatform.
	 */
	Platform currentPlatform;
	Teeter teeter;
	Skateboard skateboard;
	JumpingRope jumpingRope;
	Chest chest;

	ShapeRenderer debug;
	ObjectShaker hoopShaker;

	Tweenable chatTween, moveTween;

	Texture backgroundT, houseT;

	/**
	 * Builds the fixed hit areas and prop objects. loadData() runs before the balls and props are
	 * made, so theme is already set when load() later picks theme textures.
	 */
	public Outdoor(Game game) {
		super(game);
		mouse = new Vector3();
		skipBotR = new TextureRegion[][] { grassBotR, timberBotR, indianBotR,
				grassBotR };
		birdR = new TextureRegion[][] { birdNormalR, birdTimberR, birdIndianR,
				birdStreetR };
		chatR = new TextureRegion[][] { emojiR, subjectR, symbolR, textR, flagR };
		friends = new Array<Friend>();
		balls = new Array<Ball>();
		platforms = new Array<Platform>();
		birds = new Array<Bird>();
		clouds = new Array<Cloud>();
		basketGoalX = -482;
		basketGoalY = 392;
		exitCirc = new Circle(750, 440, 40);
		shopCirc = new Circle(42, 377, 40);
		bounds = new Rectangle(0, 170, 75, 85);
		trampolineRect = new Rectangle(560, 257, 265, 27);
		pvp0Circ = new Circle(660, 440, 35);
		pvp1Circ = new Circle(570, 440, 35);
		// The multi-feature button sits under the exit button at y 170, which is the ground height
		// reused as a screen coordinate.
		multiFeatureCirc = new Circle(exitCirc.x, bounds.y, 35);
		basketGoalLeft = new Circle(basketGoalX, basketGoalY, 5);
		basketGoalRight = new Circle(basketGoalX + 70, basketGoalY, 5);
		// Sits between the rims: the rims are at x -482 and -412, so the box spans x -474 to -427
		// and y 377 to 387.
		basketGoalBottom = new Rectangle(basketGoalLeft.x + 8, basketGoalY - 15,
				47, 10);
		// atan2(-208, -397) is about -152.35°, so slideAngle is about 207.65°, pointing left and
		// down about 27.65° below horizontal, along the slide.
		slideAngle = 360 + MathUtils.radiansToDegrees
				* MathUtils.atan2(-208, -397);
		manager = new AssetManager();
		input = new Input(game, this);
		shop = new Shop(game, this);

		landscape = true;
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 800, 480);

		chatTween = new Tweenable();
		moveTween = new Tweenable();
		// moveTween starts full and chatTween starts at 0, so the movement controls show and
		// chatOpen() is false until toggleChat() runs.
		moveTween.setValue(TWEEN_DST);
		debug = new ShapeRenderer();
		hoopShaker = new ObjectShaker();
		pvp = m.pvp;

		// Scaling is applied once here, so the player's hitbox matches the pet drawn at PET_SCALE.
		bounds.width *= PET_SCALE;
		bounds.height *= PET_SCALE;

		// Four friend slots are created up front; messages activate them, and deActivateFriends()
		// turns them all off again.
		for (int x = 0; x < 4; x++)
			friends.add(new Friend(game, this));

		camHandler = new CamHandler(cam, true);
		camHandler.setScreenLimits(MIN_X, MAX_X, 0, 1024);
		loadData();

		balls.add(new Ball(game, this, 100, 500, 0, true));
		balls.add(new Ball(game, this, -200, 300, 1, true));
		balls.add(new Ball(game, this, -644, 300, 2, true));
		createBirds();
		createClouds();
		createPlatforms();

		skateboard = new Skateboard(game, this, null);
		jumpingRope = new JumpingRope(game, this);
		teeter = new Teeter(game, this, -1500);
		chest = new Chest(game, this);
	}

	/**
	 * Exit and shop buttons spin and grow with whichever of the chat/move tweens is active, while
	 * the return button follows the shop tween in the opposite direction.
	 */
	private void drawButtons() {
		float value = shop.tween.getValue();
		float tVal = (chatOpen() ? chatTween.getValue() : moveTween.getValue())
				/ TWEEN_DST;
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, tVal,
				-360 * tVal);
		m.drawTexture(a.button_shopR, shopCirc.x, shopCirc.y, tVal,
				-360 * tVal);
		m.drawTexture(a.button_returnR, exitCirc.x, exitCirc.y, value,
				360 * value);
		float val;
		// While the controls are only partly shown, the teeter button shrinks by the missing
		// fraction: tVal 0.4 with buttonScale 1 gives 0.4, and it clamps at 0.
		if (tVal < 1)
			val = Math.max(0, teeter.buttonScale - (1 - tVal));
		else
			val = teeter.buttonScale;
		m.drawTexture((onTeeter ? teeterExitR : teeterEnterR),
				multiFeatureCirc.x, multiFeatureCirc.y, val, -360 * val);
	}

	/**
	 * offset slides the whole chat bar in from below: chatTween 0 gives -145 (off screen), and 145
	 * gives 0.
	 */
	private void drawChat() {
		if (chatOpen()) {
			m.drawTexture(pvpMoveR, multiFeatureCirc.x, multiFeatureCirc.y,
					chatTween.getValue() / TWEEN_DST, 360 * (chatTween.getValue() / TWEEN_DST));
			float offset = chatTween.getValue() + -TWEEN_DST;
			// Inactive tabs are drawn before the bar and the active tab after it, so only the
			// active tab overlaps the bar; tabs are spaced 120 apart.
			for (int x = 0; x < chatCatR.length; x++)
				if (x != chatCategory) {
					b.draw(tabR, 20 + x * 120, 136 - a.h(tabR)
							+ offset);
					m.drawTexture(chatCatR[x], 20 + x * 120 + 52 - 0.5f, 136
							- 21 + offset);
				}

			b.draw(chatBarR, 0, offset);
			b.draw(tabActiveR, 20 + chatCategory * 120,
					136 - a.h(tabActiveR) + offset);
			m.drawTexture(chatCatR[chatCategory], 20 + chatCategory * 120
					+ 52 - 0.5f, 136 - 21 + offset);
			// Items of the selected category sit 100 apart and are shifted by input.menuPos, the
			// scroll position kept by Input.
			for (int x = 0; x < chatR[chatCategory].length; x++) {
				m.drawTexture(chatBubbleR,
						50 + 100 * x + input.menuPos, 50 + offset);
				m.drawTexture(chatR[chatCategory][x], 50 + 100 * x
						+ input.menuPos, 58 + offset);
			}
		}
	}

	/* tells the friends to be drawn for the state given */
	private void drawFriends(int state) {
		// Friends are drawn only in multiplayer; a friend with none of the teeter, skateboard or
		// slide flags is drawn only in the NONE pass.
		if (multiplayer) {
			for (Friend fr : friends)
				if (fr.active
						&& (state == TEETER && fr.onTeeter
								|| state == SKATEBOARD && fr.onSkateboard
								|| state == SLIDE && fr.onSlide || state == NONE
								&& !fr.onTeeter && !fr.onSkateboard
								&& !fr.onSlide))
					fr.draw();
		}
	}

	private void drawMoy() {
		// Drawn at the horizontal centre and bottom edge of bounds, so bounds.y is the pet's feet.
		moy.draw(bounds.x + bounds.width / 2f, bounds.y, delta);
	}

	/**
	 * The magnifying glass circles the globe with radius 10 at 150 degrees per second; the
	 * trailing dots step from 0 to 3 and back to 0 every 0.55 s.
	 */
	private void drawMultiplayerSearch() {
		m.drawTexture(globeR, 400, 420);
		magDeg -= 150 * delta;
		m.drawTexture(magnifyGlassR, 400f + MathUtils.cosDeg(magDeg) * 10f,
				420f - (5f) + MathUtils.sinDeg(magDeg) * 10f);

		a.font.getData().setScale(0.3f);
		a.font.setColor(Color.WHITE);

		searchStringT -= delta;
		if (searchStringT < 0) {
			searchStringT = 0.55f;
			searchStringDots++;
			if (searchStringDots > 3)
				searchStringDots = 0;
		}
		int players = pvp.getPlayersConnected();
		// "Connecting" is shown when inviting friends or once all four players are found;
		// otherwise the screen says "Searching".
		String text = playingVsFriends || players == 4 ? "Connecting" : "Searching";
		for (int x = 0; x < searchStringDots; x++)
			text += ".";
		a.font.draw(b, text, 325, 382);
	
		if (!playingVsFriends)
			a.font.draw(b, "Players Found: " + players + "/4", 0,
					480 - 10, 800, Align.center, false);
	}

	/**
	 * House and background textures are loaded at once; music, atlas and sounds are queued, and
	 * setting loadingAssets makes update() poll updateAssets() instead of running game logic.
	 */
	private void loadAssets() {
		loadingAssets = true;

		Tools.setupLoadingScreen(g.moy);
		loadHouse();
		loadBackground();
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("outdoor/items.atlas", TextureAtlas.class);
		manager.load("outdoor/pickUpChest.mp3", Sound.class);
		manager.load("outdoor/teeter.mp3", Sound.class);
	}

	private void loadData() {
		theme = prefs.getInteger(savePrep + "theme");
	}

	/**
	 * velY is zeroed so that climbing is not mixed with falling; reaching GROUND clamps the player
	 * and marks them grounded.
	 */
	private void moveDown() {
		velY = 0;
		input.onPressedButton(Button.DOWN);
		moy.setAnimation("walk", 0, true);
		bounds.y -= RUN_SPEED * delta;
		if (bounds.y < GROUND) {
			onGround = true;
			bounds.y = GROUND;
		}
	}

	/* makes Moy look in the direction he moves */
	private void moveEyes() {
		// The angle and distance come from the skeleton's movement since the previous frame; eye
		// travel is 3.2 times that distance, and after one second without moving the eyes wander
		// instead.
		float angle = MathUtils.radiansToDegrees
				* MathUtils.atan2(moy.spine.getY() - prevSkelY, moy.spine.getX()
						- prevSkelX);
		playerDeltaX = moy.spine.getX() - prevSkelX;
		playerDeltaY = moy.spine.getY() - prevSkelY;
		absDeltaX = Math.abs(playerDeltaX);
		absDeltaY = Math.abs(playerDeltaY);

		if (lastMovedT < 1)
			moy.moveEyes(angle, (float) Math.sqrt(absDeltaX * absDeltaX
					+ absDeltaY * absDeltaY) * 3.2f);
		else
			moy.moveEyesRandomly(delta);

		// The current position is saved here so that the next frame's delta is measured from it.
		prevSkelX = moy.spine.getX();
		prevSkelY = moy.spine.getY();
	}

	private void moveUp() {
		velY = 0;
		input.onPressedButton(Button.UP);
		moy.setAnimation("walk", 0, true);
		bounds.y += RUN_SPEED * delta;
		// Clamped at LADDER_TOP, where the pet switches to idle instead of walking in place.
		if (bounds.y > LADDER_TOP) {
			bounds.y = LADDER_TOP;
			moy.setAnimation("idle0", true);
		}

		// When climbing passes y 386–391 on the slide ladder, the player snaps onto the slide top
		// at x 1360, tilted 30°. From then on update() hands control to updateSlide(), and peers
		// get the new position.
		if (bounds.y >= 386 && bounds.y < SLIDE_TOP && !onSlide
				&& checkForLadders(bounds, velY, LADDER_SLIDE)) {
			bounds.y = SLIDE_TOP;
			onSlide = true;
			bounds.x = 1360;
			g.playSound(a.slideS, 1);
			moy.spine.setRotation(30, "root");
			moy.setAnimation("idle0", true);
			sendUnreliableMessage(
					33,
					playerIndex, (int) bounds.x,
					(int) bounds.y);
		}

	}

	/**
	 * Called from update() when invitationQueued is set, so accepting runs inside the game loop.
	 */
	private void onAcceptedInvitation() {
		pvp.onInvitationAccepted();
		invitationQueued = false;
		playingVsFriends = true;
	}

	/**
	 * Resets every multiplayer flag and hides all friends; update() also calls this when the
	 * connection drops.
	 */
	private void onDisconnected() {
		multiplayerSearch = false;
		inMultiplayerRoom = multiplayer = false;
		deActivateFriends();
		teeter.onDisconnected();
	}

	/**
	 * Called only when the ladder state changes. Above ground timesJumped becomes 1, so one jump
	 * remains after leaving a ladder in mid-air; peers get 1 or 0 for the new state.
	 */
	private void setOnLadder(boolean onLadder) {
		this.onLadder = onLadder;
		velY = 0;
		onGround = false;
		skateboardAllowed = true;
		if (bounds.y > GROUND)
			timesJumped = 1;
		sendUnreliableMessage(72,
				playerIndex, (int) bounds.x, (int) bounds.y, (this.onLadder ? 1
						: 0));
	}

	private void updateAssets() {
		// The progress feeds the loading screen; manager.update() returns true once every queued
		// asset is loaded.
		loadingProgress = manager.getProgress();

		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3",
					Music.class));
			TextureAtlas items = manager.get("outdoor/items.atlas",
					TextureAtlas.class);
			pvpRandomR = items.findRegion("pvpRandom");
			pvpFriendR = items.findRegion("pvpFriend");
			pvpConnectR = items.findRegion("pvpConnect");
			pvpDisconnectR = items.findRegion("pvpDisconnect");
			globeR = items.findRegion("globe");
			magnifyGlassR = items.findRegion("magnifyGlass");
			chatBubbleR = items.findRegion("chatBubble");
			pvpChatR = items.findRegion("pvpChat");
			pvpMoveR = items.findRegion("pvpMove");
			chatBarR = items.findRegion("chatBar");
			skateboardWheelR = items.findRegion("skateboardWheel");
			ropeR = items.findRegion("rope");
			pvpArrowR = items.findRegion("pvpArrow");
			teeterEnterR = items.findRegion("teeterEnter");
			teeterExitR = items.findRegion("teeterExit");
			chestOpenFrontR = items.findRegion("chestOpenFront");
			chestOpenBackR = items.findRegion("chestOpenBack");
			chestClosedR = items.findRegion("chestClosed");

			tabR = items.findRegion("tab");
			tabActiveR = items.findRegion("tabActive");

			Tools.loadArray(items, ballR, "ball");
			Tools.loadArray(items, basketR, "basket");
			Tools.loadArray(items, hoopR, "hoop");
			Tools.loadArray(items, grassBotR, "grassBot");
			Tools.loadArray(items, timberBotR, "timberBot");
			Tools.loadArray(items, indianBotR, "indianBot");
			Tools.loadArray(items, slideR, "slide");
			Tools.loadArray(items, trampolineR, "trampoline");
			Tools.loadArray(items, teeterR, "teeter");
			Tools.loadArray(items, skateboardR, "skateboard");
			Tools.loadArray(items, teeterSupportR, "teeterSupport");
			Tools.loadArray(items, cloudR, "cloud");
			Tools.loadArray(items, ladderR, "ladder");
			Tools.loadArray(items, platformR, "platform");
			Tools.loadArray(items, birdNormalR, "birdNormal");
			Tools.loadArray(items, birdTimberR, "birdTimber");
			Tools.loadArray(items, birdIndianR, "birdIndian");
			Tools.loadArray(items, birdStreetR, "birdStreet");
			Tools.loadArray(items, flagR, "flag");
			Tools.loadArray(items, textR, "text");
			Tools.loadArray(items, symbolR, "symbol");
			Tools.loadArray(items, subjectR, "subject");
			Tools.loadArray(items, emojiR, "emoji");
			Tools.loadArray(items, chatCatR, "chatCat");

			pickUpChestS = manager.get("outdoor/pickUpChest.mp3", Sound.class);
			teeterS = manager.get("outdoor/teeter.mp3", Sound.class);

			// The flag is cleared before onAssetsLoaded(), so the next update() runs game logic.
			loadingAssets = false;

			onAssetsLoaded();
		}
	}

	/* handles walking, climbing and jumping input */
	private void updateMovement() {
		// Touch devices use Input's pointer indices, where a value above -1 means held; desktop
		// reads arrow keys. Right wins over left in both.
		boolean moved = false;
		if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
			if (input.rightPointer > -1) {
				moveRight();
				moved = true;
			} else if (input.leftPointer > -1) {
				moveLeft();
				moved = true;
			}

			if (input.upPointer > -1) {
				if (onLadder) {
					moveUp();
					moved = true;
				} else
					jump();
			} else if (input.downPointer > -1) {
				if (onLadder && bounds.y > GROUND) {
					moveDown();
					moved = true;
				}
			}
		} else {
			if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
				moveRight();
				moved = true;
			} else if (Gdx.input.isKeyPressed(Keys.LEFT)) {
				moveLeft();
				moved = true;
			}

			if (onLadder) {
				velY = 0;
				if (Gdx.input.isKeyPressed(Keys.UP)) {
					moveUp();
					moved = true;
				} else if (Gdx.input.isKeyPressed(Keys.DOWN)) {
					if (bounds.y > GROUND) {
						moveDown();
						moved = true;
					}
				}
			} else {
				// On desktop only a fresh Space press jumps, and only when not on a ladder.
				if (Gdx.input.isKeyJustPressed(Keys.SPACE))
					jump();

			}

		}

		// Falls back to idle only when nothing moved and no jump or idle animation is playing, so
		// jump animations finish.
		if (!moved && !moy.animationType(Moy.jumpingAnimations)
				&& !moy.animationType(Moy.idleAnimations))
			moy.setAnimation("idle0", true);

	}

	/* updates slide movement */
	private void updateSlide() {

		// Speed along the slope is 520 units per second; at about 207.65° that is about -461 in x
		// and -241 in y per second, so the ride from y 391 to 170 lasts about 0.92 s.
		bounds.x += delta * RUN_SPEED * 2 * MathUtils.cosDeg(slideAngle);
		bounds.y += delta * RUN_SPEED * 2 * MathUtils.sinDeg(slideAngle);
		// Landing resets the tilt, velocity and jump count, and ends the slide.
		if (bounds.y < GROUND) {
			bounds.y = GROUND;
			moy.spine.setRotation(0, "root");
			onGround = true;
			onSlide = false;
			velY = 0;
			timesJumped = 0;
		}

	}

	boolean chatOpen() {
		return chatTween.getValue() > 0;
	}

	/*
	 * dst: the center X for checking for ladders. Stays the same when checking
	 * for ladders for the teeter
	 */
	boolean checkForLadders(Rectangle bounds, float velY, float dst) {
		boolean result = false;
		float centerX = bounds.x + bounds.width / 2f;
		if (bounds.y > LADDER_TOP)
			return result;
		if (bounds.y > SLIDE_TOP
				&& Math.abs(centerX - LADDER_SLIDE) < 35)
			return result;

		if (dst == 0) {
			for (int x = 0; x < LADDERS.length; x++)
				if (Math.abs(centerX - LADDERS[x]) < 35)
					return true;
		} else
			result = Math.abs(centerX - dst) < 35;

		return result;
	}

	/* creates the bird flock */
	void createBirds() {
		// MathUtils.random(int, int) includes both ends, giving 2 to 5 birds.
		int amount = MathUtils.random(2, 5);
		for (int x = 0; x < amount; x++)
			birds.add(new Bird(g, this));
	}

	/* creates the clouds */
	void createClouds() {
		int amount = MathUtils.random(2, 5);
		for (int x = 0; x < amount; x++)
			clouds.add(new Cloud(g, this));
	}

	/**
	 * Fixed platform positions: a left group, a right group and two near the middle.
	 */
	void createPlatforms() {
		platforms.add(new Platform(g, this, -1836f, 487f));
		platforms.add(new Platform(g, this, -1504f, 616f));
		platforms.add(new Platform(g, this, -1098f, 702f));
		platforms.add(new Platform(g, this, -747f, 665f));

		platforms.add(new Platform(g, this, 1495f, 475f));
		platforms.add(new Platform(g, this, 1198f, 594f));
		platforms.add(new Platform(g, this, 876f, 669f));
		platforms.add(new Platform(g, this, 584f, 612f));
		platforms.add(new Platform(g, this, 290f, 568f));
		platforms.add(new Platform(g, this, 90f, 724f));

		platforms.add(new Platform(g, this, -218f, 677f));
		platforms.add(new Platform(g, this, -460f, 621f));
	}

	void deActivateFriends() {
		for (int x = 0; x < friends.size; x++)
			friends.get(x).active = false;
	}

	void displayChatMessage(int subject) {
		// The bubble lasts 3 s, and draw() fades it over the last second; peers get the category
		// and subject.
		chatBubbleT = 3;
		chatDisplayCategory = chatCategory;
		chatSubject = subject;
		sendUnreliableMessage(23,
				playerIndex, chatCategory, subject);
	}

	@Override
	public void dispose() {

		pvp.disconnect();
		Gdx.input.setInputProcessor(null);

		manager.clear();
		backgroundT.dispose();
		houseT.dispose();
	}

	@Override
	public void draw() {
		/* game world */
		b.setProjectionMatrix(camHandler.getCam().combined);
		b.begin();
		// The background is drawn with blending off; blending is turned back on before anything
		// else is drawn.
		b.disableBlending();
		for (int x = 0; x < 8; x++)
			m.drawTexture(backgroundR, x * 512 - 2048, 512);
		b.enableBlending();
		for (Cloud cl : clouds)
			cl.draw();
		b.draw(houseR, -200, 230);
		b.draw(ladderR[theme], LADDER_LEFT - a.w(ladderR[theme]) / 2f,
				GROUND); // ladder at ground level
		b.draw(ladderR[theme], LADDER_RIGHT - a.w(ladderR[theme]) / 2f,
				GROUND);

		for (Platform pl : platforms)
			pl.draw();

		b.draw(trampolineR[theme], trampolineRect.x - 12f,
				trampolineRect.y - 64);
		m.drawTexture(basketR[theme], 35 + basketGoalX, basketGoalY - 55,
				0.8f, 0);
		teeter.draw();
		/* friends' skateboards */
		for (Friend fr : friends)
			if (fr.active)
				fr.drawSkateboard();
		jumpingRope.drawShadow();
		skateboard.draw();
		chest.draw();
		// The rope is drawn behind the pets for angles of 180 and over, and in front of them
		// (further down) for lower angles, so it seems to swing around them.
		if (jumpingRope.deg >= 180)
			jumpingRope.drawRope();

		drawFriends(TEETER);
		if (onTeeter)
			drawMoy();

		drawFriends(SKATEBOARD);
		if (onSkateboard)
			drawMoy();

		drawFriends(SLIDE);
		if (onSlide)
			drawMoy();
		// The slide is drawn after the players on it and before the players on the ground.
		b.draw(slideR[theme], 980, 175);

		drawFriends(NONE);
		if (!onSlide && !onTeeter && !onSkateboard)
			drawMoy();

		for (Ball ba : balls)
			ba.draw();
		for (Friend fr : friends)
			if (fr.active)
				fr.drawBalls();
		if (jumpingRope.deg < 180)
			jumpingRope.drawRope();
		g.renderFlyingCoins();
		m.drawTexture(hoopR[theme], 35 + basketGoalX + hoopShaker.x,
				basketGoalY - 18 + hoopShaker.y, 0.8f, 0);
		float drawX = bounds.x + bounds.width / 2f;
		if (chatBubbleT > 0) {
			// Alpha is the time left, clamped to 1, so at chatBubbleT 0.5 the bubble is half
			// transparent.
			b.setColor(1, 1, 1,
					MathUtils.clamp(chatBubbleT, 0, 1));
			m.drawTexture(chatBubbleR, drawX + 60, 90 + bounds.y);
			m.drawTexture(chatR[chatDisplayCategory][chatSubject], drawX
					+ 60, 98 + bounds.y);
			b.setColor(Color.WHITE);
		}
	
		for (Bird bird : birds)
			bird.draw();

		b.end();
		/* user interface */
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		drawButtons();
		g.drawCoins(0, -58);
		input.draw();
		shop.draw();

		// The first online button has several states: pulsing connect when offline, disconnect
		// plus search animation while searching, and the random/friend buttons when connected.
		// Those buttons are dimmed while in a room.
		if (!multiplayer) {
			if (!pvp.isConnected())/* draws the static pvp icon */
				m.drawTexture(pvpConnectR, pvp0Circ.x, pvp0Circ.y, 1
						+ g.iconPulse, 0);
			else if (multiplayerSearch) {
				m.drawTexture(pvpDisconnectR, pvp0Circ.x, pvp0Circ.y);
				drawMultiplayerSearch();
			}
			else { /* draw the invite buttons */

				if (inMultiplayerRoom)
					b.setColor(1, 1, 1, 0.4f); // so we know it is
												// "disabled"
				m.drawTexture(pvpRandomR, pvp0Circ.x, pvp0Circ.y);
				m.drawTexture(pvpFriendR, pvp1Circ.x, pvp1Circ.y);
				b.setColor(Color.WHITE);
			}
		} else {
			// Arrows bob 10 units with pvpArrowDeg toward any active friend off screen.
			if (friendOutsideBounds(RIGHT))
				m.drawTexture(pvpArrowR, 760
						+ 10 * MathUtils.cosDeg(pvpArrowDeg), 240);
			if (friendOutsideBounds(LEFT))
				m.drawTexture(pvpArrowR,
						40 + 10 * MathUtils.cosDeg(180 + pvpArrowDeg), 240,
						true, false, 1, 0);
			if (friendOutsideBounds(UP))
				m.drawTexture(pvpArrowR, 400, 440 + 10
						* MathUtils.cosDeg(pvpArrowDeg), false, false, 1, 90);
			if (friendOutsideBounds(DOWN))
				m.drawTexture(pvpArrowR, 400, 40 + 10
						* MathUtils.cosDeg(180 + pvpArrowDeg), true, false, 1,
						90);

			m.drawTexture(pvpDisconnectR, pvp0Circ.x, pvp0Circ.y);
			// The chat button shrinks by teeter.buttonScale, so it gives way while the teeter
			// button is shown.
			m.drawTexture(pvpChatR, multiFeatureCirc.x,
					multiFeatureCirc.y, Math.max(0, (moveTween.getValue() / TWEEN_DST)
							- teeter.buttonScale), 360 * (moveTween.getValue() / TWEEN_DST));
		}
		drawChat();
		b.end();
	}

	/**
	 * Draws hitboxes of the player, trampoline, skateboard, rims, basket bottom, platforms, balls
	 * and teeter as translucent shapes.
	 */
	public void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
		debug.rect(trampolineRect.x, trampolineRect.y, trampolineRect.width,
				trampolineRect.height);
		debug.rect(skateboard.bounds.x, skateboard.bounds.y,
				skateboard.bounds.width, skateboard.bounds.height);
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.8f);
		debug.circle(basketGoalLeft.x, basketGoalLeft.y, basketGoalLeft.radius);
		debug.circle(basketGoalRight.x, basketGoalRight.y,
				basketGoalRight.radius);
		debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.5f);
		debug.rect(basketGoalBottom.x, basketGoalBottom.y,
				basketGoalBottom.width, basketGoalBottom.height);

		for (Platform pl : platforms)
			pl.debug(debug);

		for (Ball ba : balls)
			ba.debug(debug);

		teeter.debug(debug);

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/* checks if a friend is outside the given direction of the camera */
	/* used for multiplayer */
	/* used to draw the moving arrow pointer */
	boolean friendOutsideBounds(int direction) {
		boolean result = false;
		for (Friend fr : friends) {
			if (!fr.active)
				continue;
			if ((direction == RIGHT && fr.moy.spine.getX() > (camHandler.getCam().position.x
					+ 460))
					|| (direction == LEFT && fr.moy.spine.getX() < (camHandler.getCam().position.x - 460))
					|| (direction == UP
							&& fr.moy.spine.getY() > 10 + (camHandler.getCam().position.y + 240)
							&& fr.moy.spine.getX() > (camHandler.getCam().position.x - 460) && fr.moy.spine
							.getX() < (camHandler.getCam().position.x + 460))
					|| (direction == DOWN
							&& fr.moy.spine.getY() < (camHandler.getCam().position.y - 240 - 80)
							&& fr.moy.spine.getX() > (camHandler.getCam().position.x - 460) && fr.moy.spine
							.getX() < (camHandler.getCam().position.x + 460)))
				return true;

		}

		return result;
	}

	void jump() {
		// Allows a double jump: presses count while timesJumped is 0 or 1. Clearing onGround lets
		// updateVerticalMovement() apply gravity to the new velY.
		if (timesJumped < 2) {
			lastMovedT = 0;
			input.onPressedButton(Button.UP);
			// One jump in four plays a voice sound with the mouth animation.
			if (MathUtils.randomBoolean(0.25f)) {
				g.playSound(a.jumpS[MathUtils
						.random(a.jumpS.length - 1)], 0.5f);
				moy.setAnimation("jump_mouth", 4, false);
			} else
				moy.setAnimation("jump", 4, false);
			input.upPointer = -1;
			onGround = false;
			onSkateboard = false;
			skateboardAllowed = true;
			currentPlatform = null;
			onPlatform = false;
			velY = JUMP_FORCE;
			timesJumped++;
			sendUnreliableMessage(14,
					playerIndex, (int) bounds.x, (int) bounds.y);
		}
	}

	@Override
	public void leave() {
		pvp.disconnect();
		// While a search is running, pvp is also told to leave the room once it is created.
		if(multiplayerSearch) pvp.setLeaveOnRoomCreated();
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		moy = g.moy;
		communicator.showBanners(false);
		moy.resetValues();
		g.m.setOrientation(false);
		g.app = this;
		loadAssets();
	}

	void loadBackground() {
		// The previous texture is disposed first, so a theme change can call this again.
		if (backgroundT != null)
			backgroundT.dispose();
		backgroundT = new Texture("outdoor/backgrounds/background" + theme + ".png");
		backgroundR = new TextureRegion(backgroundT, 512, 1024);
	}
	
	/* loads the house texture */
	void loadHouse() {
		if (houseT != null)
			houseT.dispose();
		houseT = new Texture("outdoor/house/house" + theme + ".png");
		houseR = new TextureRegion(houseT, HOUSE_W[theme], HOUSE_H[theme]);
	}
	
	/**
	 * The walk animation starts only on a walkable surface, so a mid-air move keeps the jump
	 * animation.
	 */
	void moveLeft() {
		lastMovedT = 0;
		if (onWalkableSurface())
			moy.setAnimation("walk", 0, true);
		input.onPressedButton(Button.LEFT);
		bounds.x -= RUN_SPEED * delta;
		bounds.x = Math.max(bounds.x, MIN_X);
	}

	void moveRight() {
		lastMovedT = 0;
		if (onWalkableSurface())
			moy.setAnimation("walk", 0, true);
		input.onPressedButton(Button.RIGHT);
		bounds.x += RUN_SPEED * delta;
		// Clamps the right edge to MAX_X: with width 60, bounds.x stops at 1732.
		bounds.x = Math.min(bounds.x, MAX_X
				- bounds.width);
	}

	void onAssetsLoaded() {
		g.moy.setAnimation("idle0", true);
		g.moy.setSize(0.35999998f);

		// Pointers are reset and the camera snaps to the player before movement input is enabled.
		input.upPointer = input.leftPointer = input.rightPointer = -1;

		camHandler.setValues(bounds.x + bounds.width / 2,
				300f, 1f);
		camHandler.update();
		input.setActive(Input.MOVEMENT);
	}
	
	public void onConnectionEstablished() {
		// Allows the next header-4 message to send the initial state again.
		initialValuesSent = false;
	}
	
	/**
	 * Dispatches on the header in message[0]. A header-4 message runs the one-time state
	 * handshake. A header-2 message is answered with visibility and colours, and header 5 marks
	 * the room as joined. Headers 3 and 7 disconnect, and 39 makes the teeter jump. Other messages
	 * longer than one int go to the friend named in message[1].
	 */
	public void onMessageRecieved(int[] message) {
		int headerType = message[0];

		if (headerType == 4) {
	
			g.playSound(a.roomConnectS, 1);
			if (initialValuesSent)
				return;

			playerIndex = pvp.getPlayerIndex();
	
			/* enable multiplayer for the teeter */
			teeter.enableMultiplayer();
	
			sendMessage(5,
					playerIndex, (int) bounds.x, (int) bounds.y);
	
			sendMessage(2,
					playerIndex, g.moy.mood,
					(int) (g.moy.getHygiene() * 100), g.moy.shirt,
					g.moy.glasses, g.moy.hat, g.moy.beard,
					g.moy.skin, g.moy.pupils);

			if (onSkateboard)
				sendMessage(
						35,
						playerIndex, (int) bounds.x, (int) bounds.y,
						(int) skateboard.bounds.x,
						(int) skateboard.vel);
			else
				sendMessage(
						36,
						playerIndex, (int) skateboard.bounds.x,
						(int) skateboard.vel);
	
			// send the name to the other players, one character per int
			String name = g.name.replaceAll("[^\\x00-\\x7F]", "");
			int[] nameToSend = new int[name.length() + 2];
			nameToSend[0] = 6;
			nameToSend[1] = playerIndex;
			for (int x = 2; x < nameToSend.length; x++)
				nameToSend[x] = name.charAt(x - 2);
			sendMessage(nameToSend);
	
			for (int x = 0; x < balls.size; x++)
				balls.get(x).sendInitialValues();
	
			// Set last, so that a repeated header 4 only plays the sound.
			initialValuesSent = true;

		} else if (headerType == 2) {
			sendMessage(8,
					playerIndex, (g.moy.shirtVisible ? 1 : 0),
					(g.moy.glassesVisible ? 1 : 0),
					(g.moy.hatVisible ? 1 : 0),
					(g.moy.beardVisible ? 1 : 0),
					Color.rgba8888(moy.shirtColor),
					Color.rgba8888(g.moy.glassesColor),
					Color.rgba8888(g.moy.hatColor),
					Color.rgba8888(g.moy.beardColor));
			onMessageToFriend(message);

		} else if (headerType == 5) {
			g.unlockAchievement("YOUR_ACHIEVEMENT_ID");
			multiplayerSearch = false;
			inMultiplayerRoom = multiplayer = true;
			onMessageToFriend(message);
		}
		else if (headerType == 3)
			onDisconnected();
		else if (headerType == 7)
			onDisconnected();
		else if (headerType == 39) {
			teeter.jump();

		} else if (message.length > 1) {
			onMessageToFriend(message);
		}

	}

	void onMessageToFriend(int... message) {
		// A message whose index matches no friend slot is ignored.
		int index = message[1]; // the friend's index is always position 1 in
								// each message
		for (int x = 0; x < friends.size; x++) {
			Friend f = friends.get(x);
			if (f.index == index)
				f.onPvPMessage(message);
		}
	}

	public void onPause() {
		shop.onPause();
	}

	/**
	 * True whenever the player stands on the ground, a ladder, a platform or the skateboard;
	 * moveLeft() and moveRight() use it to choose the walk animation.
	 */
	boolean onWalkableSurface() {
		return onGround || onLadder || onPlatform || onSkateboard;
	}

	public void saveData() {
		shop.save();
		prefs.putInteger(savePrep + "theme", theme);
	}

	/* it does the encoding for us */
	public void sendMessage(int... message) {

		pvp.sendReliableMsg(OutdoorEncoding.encodeMessage(message));
	}

	public void sendReliableMessage(int... message) {
		if (multiplayer)
			sendMessage(message);
	}

	public void sendUnreliableMessage(int... message) {
		if (multiplayer)
			pvp.sendUnreliableMsg(OutdoorEncoding.encodeMessage(message));

	}

	public void startedSearch() {
		multiplayerSearch = true;
	}

	/**
	 * tweening blocks re-entry until the second tween's callback. The current controls shrink to 0
	 * over 0.3 s, and the other set grows to 145 after a 0.3 s delay, so the swap takes 0.6 s.
	 * moveTween at full means the chat is opening.
	 */
	void toggleChat() {
		if (!tweening) {

			tweening = true;
			boolean toChat = moveTween.getValue() == TWEEN_DST;
			if (!toChat)
				input.resetPointers();
			input.setActive(toChat ? Input.CHAT : Input.MOVEMENT);
			Tween.to((toChat ? moveTween : chatTween), 0, TWEEN_DURATION)
					.target(0).ease(TweenEquations.easeInQuint)
					.start(m.tweenManager);
			Tween.to((toChat ? chatTween : moveTween), 0, TWEEN_DURATION)
					.target(TWEEN_DST).delay(TWEEN_DURATION)
					.setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {
							tweening = false;
						}
					}).ease(TweenEquations.easeOutQuint)
					.start(m.tweenManager);
		}
	}

	@Override
	public void update(float delta) {
		// Touch state is copied once per frame so that all checks below see the same values.
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		if (invitationQueued)
			onAcceptedInvitation();

		hoopShaker.update(delta);
		// y is flipped back to a top-left origin, as unproject expects, to give world coordinates
		// in mouse.
		mouse.set(x, 480 - y, 0);
		camHandler.getCam().unproject(mouse);

		if (justTouched && Gdx.app.getType() == Application.ApplicationType.Desktop)
			System.out.println("Screen: X: " + (int) x + " Y: " + (int) y
					+ "\nWorld: X: " + (int) mouse.x + " Y: " + (int) mouse.y);


		// A dropped connection while searching, in a room or playing resets the multiplayer state.
		if (!pvp.isConnected() && (multiplayer || multiplayerSearch || inMultiplayerRoom)) {
			onDisconnected();
		}

		pvpArrowDeg += 200 * delta; // animation
		chatBubbleT -= delta;

		lastMovedT += delta;
		// The shadow fades over the 50 units above the ground, so at y 195 its alpha is 0.5; it is
		// hidden higher up, on the teeter or on a ladder.
		if (bounds.y <= GROUND) {
			moy.setShadowActive(true);
			moy.setShadowAlpha(1f);
		} else if (bounds.y < GROUND + 50 && !onTeeter && !onLadder) {
			moy.setShadowActive(true);
			moy.setShadowAlpha(1f - (bounds.y - GROUND) / 50);
		} else {
			moy.setShadowActive(false);
		}

		jumpingRope.update(delta);
		skateboard.update(delta);
		teeter.update(delta);
		chest.update(delta);
		shop.update(justTouched, x, y, delta);
		for (Bird bird : birds)
			bird.update(delta);
		for (Cloud cl : clouds)
			cl.update(delta);
		for (Platform pl : platforms)
			pl.update(delta);
		for (Ball ba : balls)
			ba.update(delta);
		input.update(x, y, delta);
		for (Friend fr : friends)
			if (fr.active)
				fr.update(delta);

		// The camera aims at the player's centre, 100 units above the feet.
		camHandler.update();
		camHandler.setTarget(bounds.x + bounds.width / 2,
				bounds.y + 100f, 1f);
		moveEyes();
		// Ladder state is checked every frame, but setOnLadder() runs only on a change, so peers
		// get one message per transition.
		boolean checkLadder = checkForLadders(bounds, velY, 0);
		if (checkLadder && !onLadder)
			setOnLadder(true);
		else if (!checkLadder && onLadder)
			setOnLadder(false);

		// Only one movement mode runs per frame: slide, teeter, or normal walking with gravity.
		if (onSlide)
			updateSlide();
		else if (onTeeter)
			teeter.updateOnTeeter();
		else {
			updateMovement();
			updateVerticalMovement();
		}

		// The back key is debounced for 0.5 s; it closes the shop first, otherwise it leaves.
		if (Gdx.input.isKeyPressed(Keys.BACK)
				&& g.backInputT < 0) {
			g.backInputT = 0.5f;
			if (shop.active)
				shop.toggle();
			else
				leave();
		}

		if(justTouched) {
			if(exitCirc.contains(x, y)) {
				if(shop.active) {
					g.playSound(a.menuButton1S);
					shop.toggle();
				}
				else leave();
			} else if(!shop.active && shopCirc.contains(x, y)) {
				g.playSound(a.menuButton1S);
				shop.toggle();
			}
			else if(!shop.active && !shop.tweenActive && multiFeatureCirc.contains(x, y)) {
				g.playSound(a.menuButton1S);
				if(teeter.available()) teeter.onEnter();
				else if(onTeeter) teeter.onLeave();
				else if(multiplayer || chatOpen())
					toggleChat();
			} else if(Gdx.app.getType() != Application.ApplicationType.Desktop) {
				// The button cycles by state: disconnect when playing, cancel the search, start a
				// quick search when connected, or connect otherwise.
				if(pvp0Circ.contains(x, y)) {
					g.playSound(a.menuButton1S);
					if(multiplayer) pvp.disconnect();
					else if(multiplayerSearch) {
						pvp.disconnect();
						if (multiplayerSearch) pvp.setLeaveOnRoomCreated();
						multiplayerSearch = false;
					}
					else if(pvp.isConnected()) {
						if(!inMultiplayerRoom) {
							pvp.searchForQuickGame(3, 1);
							playingVsFriends = false;
							startedSearch();
						}
					}
					else pvp.connect();
				}
				else if(!multiplayer && !inMultiplayerRoom && !multiplayerSearch && pvp.isConnected() && pvp1Circ.contains(x, y)) {
					g.playSound(a.menuButton1S);
					playingVsFriends = true;
					pvp.inviteFriends(3, 1);
					startedSearch();
				}
			}
		}
	}

	void updateVerticalMovement() {
		// Gravity applies only when the player has no support.
		if (onSlide || onLadder || onSkateboard || onGround || onPlatform)
			return;
		// Gravity is added only while velY is above -700, so falling speed stops growing near that
		// value.
		if (velY > -700)
			velY -= GRAVITY * (60 * delta);
		bounds.y += delta * velY;
		if (bounds.y < GROUND) {
			bounds.y = GROUND;
			onGround = true;
			skateboardAllowed = true;
			velY = 0;
			timesJumped = 0;
		}
		// Landing on top of the trampoline while falling bounces to a random 450–800. Setting
		// timesJumped to 2 blocks mid-air jumps, and an 800 bounce rises about 213 units.
		if (Intersector.overlaps(bounds, trampolineRect) && bounds.y > trampolineRect.y && velY < 0 ) {
			int newY = MathUtils.random(450, 800);
			velY = newY;
			moy.setAnimation("jump", 4, false);
			g.playSound(a.boingS[MathUtils
					.random(0, 3)], 0.3f);
			timesJumped = 2;
			sendUnreliableMessage(13,
					playerIndex, (int) bounds.x,
					(int) bounds.y, newY);
		}
	}
	
}
