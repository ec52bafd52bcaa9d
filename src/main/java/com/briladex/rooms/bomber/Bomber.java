/*
 * Runs a four-player bomb-laying grid game with a character menu, local bots and networked peer
 * play. Each frame, update finishes asset loading and handles exit and back input. It then runs
 * either the menu or the round: coins, the reset transition, queued network actions, the death
 * timer, and the countdown or live play. draw renders the same shared state. Network messages
 * arrive in onMessageRecieved as int arrays keyed by their first element, and board changes are
 * queued until the next update. The peer at hostIndex builds the random board in reset; other
 * peers ask the host to replay it.
 */
package com.briladex.rooms.bomber;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.PvPCommunicator;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.CoinManager;
import com.briladex.utils.Colors;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;
import com.briladex.utils.multiplayer.BomberEncoding;

import java.util.Comparator;

public class Bomber extends AppHandler
{
	// Constants
	static final boolean DEBUG = false;
	static final int DEFAULT_BOMB_LIMIT = 1;
	static final int DEFAULT_HOST_INDEX = 0;
	static final int HEIGHT = 480;
	static final int MUSIC = 21;
	static final boolean PORTRAIT = false;
	/**
	 * Target number of location broadcasts per second; broadcastPlayerLocation divides the frame
	 * rate by it to get a frame interval.
	 */
	static final float TICKRATE = 10;
	public static final float VICTORY_SCREEN_DURATION = 4;
	static final int WIDTH = 800;
	protected static final String folder = "bomber";
	
	// Static Data
	static final int[] RESERVED_TILES = {0, 0, 1, 0, 0, 1, 0, 6, 0, 7, 1, 7, 7, 0, 8, 0, 8, 1, 8, 6, 8, 7, 7, 7};
	
	// Variables
	// Assets
	SkeletonData charBackD, charFrontD, charSideD;
	Sound crateExplosionS, curseS, deathS, explosionS, placeBombS, powerupS, explosion1S, explosion2S, victoryS;
	TextureRegion arrowR, backgroundR, bombR, charHighlightR, cloudR, disconnectR, fireR, globeR, joystickBkR;
	TextureRegion joystickR, leaveGameR, magnifyGlassR, menuR, shieldR, speedBoostR, tombstoneR, wallFrontR;
	TextureRegion ghostFrontR, ghostSideR, ghostBackR;
	TextureRegion[] blockR = new TextureRegion[3];
	TextureRegion[] crateR = new TextureRegion[2];
	TextureRegion[] explosionR = new TextureRegion[7];
	SpineObject[] menuChar = new SpineObject[4];
	TextureRegion[] powerupR = new TextureRegion[6];
	TextureRegion[] poisonR = new TextureRegion[3];
	
	// Data
	boolean acceptedInvitation, inMultiplayerRoom, matchEnded, menu, multiplayer;
	public boolean multiplayerSearch, invitationQueued;
	boolean playingVsFriends, isTouched, justTouched, online, setPlayerIndex;
	/**
	 * Nine by nine grid indexed [tileX][tileY]. Cleared in reset and removeCrate, and read by
	 * dropBomb and tileEmpty to decide whether a tile can take a bomb or be walked on.
	 */
	boolean[][] tileBlocked = new boolean[9][9];
	
	/**
	 * broadcastLocF counts frames down to the next location broadcast, and bombsActive counts the
	 * local player's live bombs against bombLimit.
	 */
	int broadcastLocF = 0, bombLimit = DEFAULT_BOMB_LIMIT, bombsActive, playerSkin = 0;
	/**
	 * hostIndex names the peer that generates boards and decides when rounds restart.
	 * peersConnected counts join messages since the connection was established.
	 */
	int searchStringDots, hostIndex = DEFAULT_HOST_INDEX, peersConnected, victoryCoinCount;
	
	float delta, searchStringT, placeBombCD, magDeg, walkAngle, startCountdown, victoryCoinT;
	float playerDeathT, x, y;
	
	Rectangle joystickBounds = new Rectangle(0, 0, 280, 280);
	Rectangle[] characterRect = new Rectangle[4];
	Circle exitCirc = new Circle(770, 450, 40), disconnectCirc = new Circle(680, 450, 40);
	Circle quickmatchCirc = new Circle(204, 273, 65), vsFriendsCirc = new Circle(595, 273, 65);
	Circle vsComputerCirc = new Circle(400, 271, 82);
	Circle fireBounds = new Circle(700, 100, 75);
	
	String victoryMessage = "Someone won!";
	
	Vector2 joystick = new Vector2(100, 100), joystickCenter = new Vector2(joystick.x, joystick.y);
	
	Array<Entity> entities = new Array<Entity>();
	Array<Block> blocks = new Array<Block>();
	Array<Player> players = new Array<Player>();
	Array<Bomb> bombs = new Array<Bomb>();
	Array<PowerUp> powerups = new Array<PowerUp>();
	/**
	 * Network actions waiting to run inside update, so they never change the board while
	 * onMessageRecieved is running.
	 */
	Array<MQueue> multiplayerQueue = new Array<MQueue>();
	Array<Bot> bots = new Array<Bot>();
	/**
	 * The host records every tile it changed from the default layout, so the same changes can be
	 * replayed to a client that requests the board.
	 */
	Array<Tile> createdBlocks = new Array<Tile>();
	Array<Tile> removedCrates = new Array<Tile>();
	Array<Tile> cratePowerUp = new Array<Tile>();

	/**
	 * Runs when the reset transition finishes, so a new round's board is built behind the
	 * transition.
	 */
	TransitionListener resetListener = new TransitionListener(){
		@Override 
		public void transitionDone(int value) {
			reset();
		}
	};

	PvPCommunicator pvp;
	CoinManager coinManager;
	AssetManager manager;
	ShapeRenderer debug;
	Sort sorter;
	Transition resetTransition;
	Player player;

	/**
	 * Builds the four players and the three bots, makes player zero the local active player and
	 * prepares an initial board. The saved skin is read only after that first reset.
	 */
	public Bomber (Game main)
	{
		super(main);
		
		// Setup character select menu
		for (int i = 0; i < characterRect.length; i++)
			characterRect[i] = new Rectangle(194 + (i * 109.578f), 65, 82, 89);

		// Get relevant references
		pvp = m.pvp;
		coinManager = new CoinManager(main);
		manager = new AssetManager();
		debug = new ShapeRenderer();
		sorter = new Sort();
		resetTransition = new Transition(main, resetListener);
		
		landscape = true;

		// Setup players
		for (int i = 0; i < 4; i++)
			players.add(new Player(this, i));

		// Setup bots (start at 1 since 0 is the player)
		for (int i = 1; i < 4; i++)
			bots.add(new Bot(this, players.get(i)));

		player = players.get(0);
		player.active = true;

		reset();

		// Load player skin
		playerSkin = prefs.getInteger("bomber_playerSkin",  0);
	}

	/**
	 * Picks the lowest-numbered active player as the new host. If that is the local player, it
	 * restarts the death timer (2 seconds if the match already ended, 4 otherwise) so the new host
	 * will end the round through updatePlayerDeath.
	 */
	private void assignNewHost ()
	{
		for (int i = 0; i < 4; i++)
		{
			if (!players.get(i).active)
				continue;
			
			hostIndex = i;
			// If we are the new host, restart the death timer
			if (player.index == hostIndex)
				playerDeathT = (matchEnded) ? 2 : 4;
			break;
		}
	}

	/**
	 * Turns only a crate into a solid block. It returns false when no crate exists at the tile,
	 * which makes createBlocks pick another tile.
	 */
	private boolean convertCrateToBlock (int tileX, int tileY)
	{
		boolean result = false;
		Block block = getCrate(tileX, tileY);
		if (block != null)
		{
			block.type = Block.BLOCK;
			result = true;
		}
		return result;
	}

	/**
	 * Host-only step of reset: converts 8 to 16 interior crates (x 1 to 7, y 1 to 6) into blocks.
	 * The loop keeps redrawing tiles until that many conversions succeed, skipping reserved tiles
	 * and tiles that are no longer crates. Each tile is recorded for later replay to clients.
	 */
	private void createBlocks ()
	{
		createdBlocks.clear();
		int count = MathUtils.random(8, 16);
		while (count > 0)
		{
			int tileX = MathUtils.random(1, 7);
			int tileY = MathUtils.random(1, 6);
			if (!reservedTile(tileX, tileY) && convertCrateToBlock(tileX, tileY))
			{
				createdBlocks.add(new Tile(tileX, tileY));
				count--;
			}
		}
	}

	private void drawDebug ()
	{
		Gdx.gl.glEnable(GL20.GL_BLEND);
        // Sets up its own 800 by 480 projection, because the shape renderer does not share the
        // sprite batch's camera.
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeType.Filled);
        debug.rect(player.bounds.x, player.bounds.y, player.bounds.width, player.bounds.height);
        for (Bomb bomb : bombs)
        	bomb.drawExplosionDebug();

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void drawMultiplayerSearch ()
	{
		m.drawTexture(globeR, 400, 420);
		// Orbits the magnifying glass at 150 degrees per second on a 10-unit circle around (400,
		// 415).
		magDeg -= (150 * delta);
		m.drawTexture(magnifyGlassR, 400 + (MathUtils.cosDeg(magDeg) * 10), 420 - 5 + (MathUtils.sinDeg(magDeg) * 10));

		a.font.getData().setScale(0.3f);
		a.font.setColor(Color.WHITE);
        searchStringT -= delta;

        // Every 0.55 seconds a dot is added, cycling through 0, 1, 2, 3 and back to 0 dots.
        if (searchStringT < 0)
        {
        	searchStringT = 0.55f;
        	searchStringDots++;
        	if (searchStringDots > 3)
        		searchStringDots = 0;
        }

        int playersConnected = pvp.getPlayersConnected();
        // Shows "Connecting" instead of "Searching" when joining friends or when all four players
        // are already found.
        String text = (playingVsFriends || playersConnected == 4) ?"Connecting" : "Searching";
        for (int i = 0; i < searchStringDots; i++)
        	text += ".";

        a.font.draw(b, text, 325, 382);

		if (!playingVsFriends)
			a.font.draw(b, "Players Found: " + playersConnected + "/4", 0, 470, WIDTH, Align.center, false);
	}

	/**
	 * Places a bomb on the local player's tile only if fewer than bombLimit bombs are live, the
	 * tile is not already blocked and constipatedT has run out. The same bomb is then announced to
	 * peers with its tile, owner and power.
	 */
	private void dropBomb ()
	{
		int tileX = player.tileX, tileY = player.tileY;
		if (bombsActive < bombLimit && !tileBlocked[tileX][tileY] && !(player.constipatedT > 0))
		{
			bombsActive++;
			g.playSound(placeBombS);
			addBomb(tileX, tileY, player.index, player.bombPower);
			sendReliableMessage(41, tileX, tileY, player.index, player.bombPower);
		}
	}

	/**
	 * Keeps as local player the one whose index matches the network index and deactivates all
	 * others. They become active again as their name messages arrive.
	 */
	private void establishPlayerIndex ()
	{
		for (int i = 0; i < 4; i++)
		{
			Player p = players.get(i);
			if (p.index == pvp.getPlayerIndex())
				player = p;
			else
				p.active = false;
		}
	}

	/**
	 * Applies the actions queued by onMessageRecieved in arrival order, then empties the queue. A
	 * queued 52 exists only on the host, which answers by broadcasting 58 and starting its own
	 * transition so every peer resets together.
	 */
	private void executeQueuedMultiplayerActions ()
	{
		for (MQueue queue : multiplayerQueue)
		{
			if (queue.type == 44)
				removeCrate(queue.data[0], queue.data[1]);
			else if (queue.type == 46)
				removePowerup(queue.data[0], queue.data[1]);
			else if (queue.type == 41)
				addBomb(queue.data[0], queue.data[1], queue.data[2], queue.data[3]);
			else if (queue.type == 43)
				reset();
			else if (queue.type == 58)
				resetTransition.start();
			else if (queue.type == 52)
			{
				sendReliableMessage(58);
				resetTransition.start();
			}
			else if (queue.type == 54)
				convertCrateToBlock(queue.data[0], queue.data[1]);
		}

		multiplayerQueue.clear();
	}

	/**
	 * Counts players that are both active and alive; inactive seats never count, so leaving
	 * players do not block a victory.
	 */
	private int getPlayersAlive ()
	{
		int counter = 0;
		for (int i = 0; i < 4; i++)
		{
			Player p = players.get(i);
			counter = (!p.dead && p.active) ? counter+1 : counter;
		}
			
		return counter;
	}

	/**
	 * Reads up to five touch pointers each frame. The knob snaps back to centre unless a pointer
	 * is inside the joystick box. A dead player can still steer when online and not searching, but
	 * only a living player can fire.
	 */
	private void handlePlayerInput ()
	{
		boolean t = false;
		joystick.x = joystickCenter.x;
		joystick.y = joystickCenter.y;

		if (!player.dead || (online && !multiplayerSearch))
		{
			for (int i = 0; i < 5; i++)
			{
				// Scales screen pixels to the 800 by 480 game space and flips Y, for example a
				// touch at x = 800 on a 1600-pixel screen becomes 400.
				float touchX = Gdx.input.getX(i) * WIDTH / Gdx.graphics.getWidth();
				float touchY = (Gdx.graphics.getHeight() - Gdx.input.getY(i)) * HEIGHT / Gdx.graphics.getHeight();

				if (Gdx.input.isTouched(i))
				{
					if (joystickBounds.contains(touchX, touchY))
					{
						joystick.x = touchX;
						joystick.y = touchY;
						walkAngle = Tools.getAngle(joystickCenter.x, joystickCenter.y, joystick.x, joystick.y);
						// Clamps the drawn knob to a 30-unit radius along the same angle, for
						// example a touch 60 units right of centre is drawn at +30. Movement uses
						// only the angle, so distance does not change speed.
						if (Vector2.dst(joystickCenter.x, joystickCenter.y, joystick.x, joystick.y) > 30)
						{
							joystick.x = joystickCenter.x + (MathUtils.cosDeg(walkAngle) * 30);
							joystick.y = joystickCenter.y + (MathUtils.sinDeg(walkAngle) * 30);
						}
						
						player.moveInDirection(walkAngle);

						t = true;
					}

					// justTouched is global rather than per pointer, so the fire button reacts
					// only on a frame when some pointer went down inside it.
					if (!player.dead && Gdx.input.justTouched() && fireBounds.contains(touchX, touchY))
						dropBomb();
				}
			}
			
			// Without a joystick touch this frame the local character falls back to its looping
			// idle animation.
			if (!t)
				player.charActive.setAnimation("idle", true);
		}
	}

	/**
	 * Queues every asset for asynchronous loading; updateAssets polls the manager each frame until
	 * all have finished.
	 */
	private void loadAssets ()
	{
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);

		String m = "music/";
		String b = "bomber/";

		// Builds the path music/music21.mp3 from the MUSIC constant, and updateAssets must fetch
		// it by the same path.
		manager.load(m + "music" + MUSIC + ".mp3", Music.class);
		manager.load(b + "items.atlas", TextureAtlas.class);
		manager.load(b + "char_back/skeleton.atlas", TextureAtlas.class);
		manager.load(b + "char_side/skeleton.atlas", TextureAtlas.class);
		manager.load(b + "char_front/skeleton.atlas", TextureAtlas.class);
		manager.load(b + "crateExplosion.mp3", Sound.class);
		manager.load(b + "curse.mp3", Sound.class);
		manager.load(b + "death.mp3", Sound.class);
		manager.load(b + "explosion.mp3", Sound.class);
		manager.load(b + "placeBomb.mp3", Sound.class);
		manager.load(b + "powerup.mp3", Sound.class);
		manager.load(b + "explosion1.mp3", Sound.class);
		manager.load(b + "explosion2.mp3", Sound.class);
		manager.load(b + "victory.mp3", Sound.class);
	}

	/**
	 * Joining through an accepted invitation is treated as a friends search, and the flag lets
	 * disconnetFromCurrentGame clear the search state.
	 */
	private void onAcceptedInvitation ()
	{
		playingVsFriends = true;
		acceptedInvitation = true;
		onStartedMultiplayerSearch();
	}

	private void onDisconnected ()
	{
		multiplayer = false;
		inMultiplayerRoom = false;
		multiplayerSearch = false;
		setMenuActive();
		player.arrowT = 0;
	}

	/**
	 * Starts a bot match: the local player is player 0 and host, and the board is reset before all
	 * four seats are activated. The 5-second arrow marks the local character.
	 */
	private void onStartOfflineGame ()
	{
		hostIndex = DEFAULT_HOST_INDEX;
		player = players.first();
		player.setSkin(playerSkin);
		player.arrowT = 5;
		reset();

		// Setup players
		for (int i = 0; i < 4; i++)
		{
			Player p = players.get(i);
			p.active = true;
			if (i > 0)
			{
				// A bot whose own skin equals the chosen player skin takes skin 0 instead. For
				// example, with playerSkin = 2, bot 2 gets skin 0 and bots 1 and 3 keep theirs.
				int skinIndex = (i == playerSkin) ? 0 : i;
				p.setBotName(skinIndex);
				p.setSkin(skinIndex);
			}
		}

		online = false;
		menu = false;
	}

	/**
	 * Enters search mode: reset runs while multiplayerSearch is true, so startCountdown is 0 and
	 * the local player can move around a fresh board alone while peers are found.
	 */
	private void onStartedMultiplayerSearch ()
	{
		menu = false;
		multiplayerSearch = true;
		online = true;
		hostIndex = DEFAULT_HOST_INDEX;
		player = players.first();
		player.setSkin(playerSkin);
		reset();
		player.active = true;

		// Only enable the player for now
		for (Player p : players)
		{
			if (p != player)
				p.active = false;
		}
	}

	/**
	 * Must run after charFrontD, charSideD and charBackD are set in updateAssets, since players
	 * and menu figures are built from that skeleton data.
	 */
	private void onTexturesLoaded ()
	{
		for (int i = 0; i < 4; i++)
		{
			players.get(i).loadSpineData();

			menuChar[i] = new SpineObject(g, charFrontD, "idle");
			menuChar[i].setSkin("character" + i);
		}
	}

	/**
	 * Walks backwards so removeIndex does not skip entries, and removes every power-up on that
	 * tile.
	 */
	private void removePowerup (int tileX, int tileY)
	{
		for (int i = powerups.size - 1; i >= 0; i--)
		{
			if (powerups.get(i).tileX == tileX && powerups.get(i).tileY == tileY)
				powerups.removeIndex(i);
		}
	}

	/**
	 * Host-only step of reset: picks random blocks until 5 to 10 crates have been removed,
	 * skipping solid blocks. Each removed tile is recorded so clients can be told later.
	 */
	private void removeRandomCrates ()
	{
		removedCrates.clear();
		int count = MathUtils.random(5, 10);
		while (count > 0)
		{
			Block block = blocks.get(MathUtils.random(blocks.size - 1));
			if (block.type == Block.CRATE)
			{
				removedCrates.add(new Tile(block.tileX, block.tileY));
				removeCrate(block.tileX, block.tileY);
				count--;
			}
		}
	}

	private boolean isTileInBounds (int tileX, int tileY)
	{
		// Checks both grid dimensions; incoming bomb messages are filtered through this before
		// they are queued.
		return tileX >= 0 && tileX < tileBlocked.length && tileY >= 0 && tileY < tileBlocked[tileX].length;
	}

	private boolean reservedTile (int x, int y)
	{
		boolean t = false;
		for (int i = 0; i < RESERVED_TILES.length; i += 2)
		{
			if (RESERVED_TILES[i] == x && RESERVED_TILES[i+1] == y)
			{
				t = true;
				break;
			}
		}

		return t;
	}

	/**
	 * Starts a new round: clears the grid, players, bots, coins and queue, sets the countdown
	 * (none during a search), and rebuilds the default crate layout. Only the host then randomizes
	 * it. A client instead sends 57 asking the host for its changes, which reach it as 44, 54 and
	 * 45 messages.
	 */
	private void reset ()
	{
		// Reset all tiles
		for (int x = 0; x < 9; x++)
		{
			for (int y = 0; y < 9; y++)
				tileBlocked[x][y] = false;
		}

		// Reset players
		for (int i = 0; i < 4; i++)
			players.get(i).reset();

		// Reset bots
		for (Bot b : bots)
			b.reset();

		victoryCoinCount = 0;
		coinManager.clear();
		matchEnded = false;
		multiplayerQueue.clear();
		joystick.set(joystickCenter.x, joystickCenter.y);
		startCountdown = (multiplayerSearch) ? 0 : 3;
		playerDeathT = 0;
		bombsActive = 0;

		if (multiplayer)
			player.arrowT = 5;

		powerups.clear();
		bombs.clear();
		// The default crates must exist before the host's createBlocks and removeRandomCrates,
		// which change them.
		resetBlocks();

		bombLimit = DEFAULT_BOMB_LIMIT;

		if (player.index == hostIndex)
		{
			createBlocks();
			removeRandomCrates();
		}
		else
			sendReliableMessage(57, player.index);
	}

	/**
	 * Fills row y = 8 with nine solid blocks and every other non-reserved tile with a crate,
	 * giving the unchanged layout that all peers share.
	 */
	private void resetBlocks ()
	{
		blocks.clear();
		cratePowerUp.clear();
		for (int y = 0; y < 9; y++)
		{
			for (int x = 0; x < 9; x++)
			{
				if (y == 8)
					blocks.add(new Block(this, x, y, Block.BLOCK));
				else if (!reservedTile(x, y))
					blocks.add(new Block(this, x, y, Block.CRATE));
			}
		}
	}

	private void setMenuActive ()
	{
		resetTransition.reset();
		acceptedInvitation = false;
		menu = true;
	}

	private void spawnPowerup (int tileX, int tileY, int power)
	{
		if (power != PowerUp.EMPTY)
			powerups.add(new PowerUp(this, tileX, tileY, power));
	}

	/**
	 * Polls the asset manager; once it reports completion, it pulls every texture, skeleton and
	 * sound out of the manager, leaves the loading state and builds the character objects.
	 */
	private void updateAssets ()
	{
		loadingProgress = manager.getProgress();
		if (manager.update())
		{
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			String b = "bomber/";
			TextureAtlas atlas = manager.get(b + "items.atlas", TextureAtlas.class);

			backgroundR = atlas.findRegion("background");
			bombR = atlas.findRegion("bomb");
			fireR = atlas.findRegion("fire");
			joystickR = atlas.findRegion("joystick");
			joystickBkR = atlas.findRegion("joystickBk");
			menuR = atlas.findRegion("menu");
			tombstoneR = atlas.findRegion("tombstone");
			wallFrontR = atlas.findRegion("wallFront");
			cloudR = atlas.findRegion("cloud");
			shieldR = atlas.findRegion("shield");
			speedBoostR = atlas.findRegion("speedBoost");
			charHighlightR = atlas.findRegion("charHighlight");
			globeR = atlas.findRegion("globe");
			disconnectR = atlas.findRegion("disconnect");
			magnifyGlassR = atlas.findRegion("magnifyGlass");
			arrowR = atlas.findRegion("arrow");

			leaveGameR = atlas.findRegion("leaveGame");
			ghostFrontR = atlas.findRegion("ghostFront");
			ghostSideR = atlas.findRegion("ghostSide");
			ghostBackR = atlas.findRegion("ghostBack");

			Tools.loadArray(atlas, powerupR, "powerup");
			Tools.loadArray(atlas, blockR, "block");
			Tools.loadArray(atlas, crateR, "crate");
			Tools.loadArray(atlas, explosionR, "exp");
			Tools.loadArray(atlas, poisonR, "poison");

			TextureAtlas charSideA = manager.get(b + "char_side/skeleton.atlas", TextureAtlas.class);
			TextureAtlas charBackA = manager.get(b + "char_back/skeleton.atlas", TextureAtlas.class);
			TextureAtlas charFrontA = manager.get(b + "char_front/skeleton.atlas", TextureAtlas.class);

			charFrontD = a.createSkeletonData(charFrontA, b + "char_front", 1);
			charSideD = a.createSkeletonData(charSideA, b + "char_side", 1);
			charBackD = a.createSkeletonData(charBackA, b + "char_back", 1);

			crateExplosionS = manager.get(b + "crateExplosion.mp3", Sound.class);
			curseS = manager.get(b + "curse.mp3", Sound.class);
			deathS = manager.get(b + "death.mp3", Sound.class);
			explosionS = manager.get(b + "explosion.mp3", Sound.class);
			placeBombS = manager.get(b + "placeBomb.mp3", Sound.class);
			powerupS = manager.get(b + "powerup.mp3", Sound.class);
			explosion1S = manager.get(b + "explosion1.mp3", Sound.class);
			explosion2S = manager.get(b + "explosion2.mp3", Sound.class);
			victoryS = manager.get(b + "victory.mp3", Sound.class);

			loadingAssets = false;
			onTexturesLoaded();
		}
	}	

	/**
	 * Bots only act in offline games; online, every other character is driven by network messages.
	 */
	private void updateBots ()
	{
		if (!online)
		{
			for (Bot bot : bots)
				bot.update(delta);
		}
	}

	/**
	 * Handles one tap per touch. Online buttons only work when not already in or searching for a
	 * match; if not yet connected, a tap starts the connection instead. The computer button and
	 * character cards work at any time.
	 */
	private void updateMenu ()
	{
		if (!justTouched)
			return;

		if (!multiplayer && !multiplayerSearch && !inMultiplayerRoom)
		{
			if (quickmatchCirc.contains(x, y))
			{
				if (pvp.isConnected())
				{
					g.playSound(a.menuButtonS);
					pvp.searchForQuickGame(3, 2);
					playingVsFriends = false;
					onStartedMultiplayerSearch();
				}
				else
					pvp.connect();
			}
			else if (vsFriendsCirc.contains(x, y))
			{
				if (pvp.isConnected())
				{
					g.playSound(a.menuButtonS);
					pvp.inviteFriends(3, 2);
				}
				else
					pvp.connect();
			}
		}

		if (vsComputerCirc.contains(x, y))
		{
			g.playSound(a.menuButtonS);
			onStartOfflineGame();
		}

		// Check for character select
		for (int i = 0; i < 4; i++)
		{
			// Choosing the already selected card does nothing, so no click sound repeats.
			if (characterRect[i].contains(x, y) && playerSkin != i)
			{
				g.playSound(a.menuButton1S);
				playerSkin = i;
				break;
			}
		}
	}

	/**
	 * Counts down the timer set elsewhere. When it expires, a single-player round restarts if the
	 * local player is dead or fewer than two remain. In multiplayer only the host restarts
	 * (broadcasting 58), while a client asks with 52.
	 */
	private void updatePlayerDeath ()
	{
		if (playerDeathT > 0)
		{
			playerDeathT -= delta;

			// Once the timer runs out, decide whether to start a new round
			if (playerDeathT <= 0)
			{
				if (!multiplayer)
				{
					// When in single player start a new round if player dies
					// Otherwise start a new round if there are no other bots alive
					if (player.dead || getPlayersAlive() < 2)
						resetTransition.start();
				}
				else
				{
					// In multiplayer the host decides when the next round starts
					if (getPlayersAlive() < 2)
					{
						// If we are host, start new game
						if (player.index == hostIndex)
						{
							sendReliableMessage(58);
							resetTransition.start();
						}
						// If we aren't host, ask for a new game
						else
							sendReliableMessage(52);
					}
				}
			}
		}
	}

	void addBomb (int tileX, int tileY, int playerIndex, int bombPower) { bombs.add(new Bomb(this, tileX, tileY, playerIndex, bombPower)); }

	void addCoins (int coinCount, float x, float y) 
	{
		g.playSound(a.coinS);
		g.addCoins(coinCount);
		// The money credited is coinCount, but the flying coins are clamped to 5 to 10, for
		// example 25 coins show 10.
		coinManager.addCoins(MathUtils.clamp(coinCount, 5, 10), x, y, 0.8f); 
	}

	/**
	 * Sorts by comparableY in descending order, so entities higher on screen are drawn first and
	 * lower ones overlap them.
	 */
	void arrangeDrawOrder ()
	{
		sorter.sort(entities, new Comparator<Entity>(){
			@Override
			public int compare (Entity e1, Entity e2)
			{
				return Float.compare(e2.comparableY, e1.comparableY);
			}
		});
	}

	/**
	 * Sends at most once every few frames. broadcastLocF is decremented in the running branch of
	 * update, so at 60 frames per second with TICKRATE 10 it resets to 6, about ten sends per
	 * second. The position is the local player's, truncated to ints.
	 */
	public void broadcastPlayerLocation (int playerIndex)
	{
		if (broadcastLocF <= 0)
		{
			broadcastLocF = MathUtils.ceil(Gdx.graphics.getFramesPerSecond() / TICKRATE);
			sendUnreliableMsg(40, playerIndex, (int) player.pos.x, (int) player.pos.y);
		}
	}

	/**
	 * Ends the match once at most one active player is alive. matchEnded stops it firing twice. A
	 * surviving local player gets 10 delayed coin payouts, which update releases every 0.4
	 * seconds.
	 */
	void checkForVictory ()
	{
		if (getPlayersAlive() < 2 && !matchEnded)
		{
			matchEnded = true;
			g.playSound(victoryS);

			if (!player.dead)
			{
				victoryMessage = "You won!";
				victoryCoinCount = 10;
				victoryCoinT = 0;
			}
			else
				victoryMessage = getLastPlayerName() + " has won!";
		}
	}

	int cratesActive ()
	{
		int counter = 0;
		for (int i = 0; i < blocks.size; i++)
		{
			if (blocks.get(i).type == Block.CRATE)
				counter++;
		}

		return counter;
	}

	/**
	 * Returns to the menu from any match or search. If a room is still being created, the network
	 * layer is told to leave it once it exists.
	 */
	public void disconnetFromCurrentGame ()
	{
		pvp.disconnect();
		
		// If we are looking to start a multiplayerSearch, disconnect from 
		// the current one when it has been created
		if (multiplayerSearch)
			pvp.setLeaveOnRoomCreated();

		if (acceptedInvitation)
			multiplayerSearch = false;

		setMenuActive();
	}

	@Override
	public void dispose ()
	{
		pvp.disconnect();
		manager.clear();
	}

	@Override
	public void draw ()
	{
		// The background is drawn with blending off since it covers the whole screen; blending is
		// restored for everything after.
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// Re-sort entities
		entities.clear();
		entities.addAll(players);
		entities.addAll(bombs);
		entities.addAll(powerups);
		entities.addAll(blocks);
		arrangeDrawOrder();

		// Draw entities
		for (Entity e : entities)
		{
			if (e instanceof Player)
			{
				if (!menu && ((Player)e).active)
					((Player)e).draw();
			}
			else
				e.draw();
		}

		// Draw simple images
		m.drawTexture(wallFrontR, WIDTH/2, -2.5f);
		coinManager.draw();

		// The joystick shows while not in the menu if the player is alive or is online outside a
		// search; the fire button needs a living player.
		if (!menu && ((online && !multiplayerSearch) || !player.dead))
		{
			m.drawTexture(joystickBkR, 100, 100);
			m.drawTexture(joystickR, joystick.x, joystick.y);

			if (!player.dead)
				m.drawTexture(fireR, 700, 100);
		}

		player.drawArrow(delta);

		if (multiplayerSearch)
			drawMultiplayerSearch();

		// Draw strings
		a.font.getData().setScale(0.45f);
		a.font.setColor(Color.WHITE);

		if (startCountdown > 0)
			a.font.draw(b, "Starting in " + MathUtils.ceil(startCountdown), 0, 270, WIDTH, Align.center, false);

		if (matchEnded)
		{
			a.font.draw(b, victoryMessage, 0, 270, WIDTH, Align.center, false);
			a.font.getData().setScale(0.32f);
			a.font.draw(b, "New game starting soon...", 0, 210, WIDTH, Align.center, false);
		}

		// Draw game top HUD
		g.drawCoins(0, -58);

		// Draw bomber menu
		if (menu)
		{
			m.drawOverlay(Colors.OVERLAY_PURPLE, 0.6f);
			m.drawTexture(menuR, 400, 220);
			for (int i = 0; i < 4; i++)
			{
				menuChar[i].setPosition(characterRect[i].x + characterRect[i].width / 2, 7.5f + characterRect[i].y);
				if (playerSkin == i)
				{
					menuChar[i].update(delta);
					m.drawTexture(charHighlightR, 0.5f + (characterRect[i].x + characterRect[i].width / 2), characterRect[i].y + characterRect[i].height / 2);
				}
				menuChar[i].draw();
			}
		}

		// Draw generic UI
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		// The return button is hidden in the menu and while online without a match or search.
		if (!menu && (multiplayer || multiplayerSearch || !online))
			m.drawTexture(a.button_returnR, disconnectCirc.x, disconnectCirc.y);

		b.end();

		resetTransition.draw();
	}

	/**
	 * Returns only blocks of type CRATE, so solid blocks on the tile are ignored and null means no
	 * crate.
	 */
	public Block getCrate (int tileX, int tileY)
	{
		Block b = null;
		for (int i = 0; i < blocks.size; i++)
		{
			b = blocks.get(i);
			if (b.type == Block.CRATE && b.tileX == tileX && b.tileY == tileY)
				return b;
		}

		return null;
	}

	/**
	 * Returns the first active, living player's name, "Player n" if that name is empty, or
	 * "unknown" if nobody is left.
	 */
	String getLastPlayerName ()
	{
		String name = "unknown";
		for (int i = 0; i < 4; i++)
		{
			Player p = players.get(i);
			if (p.active && !p.dead)
			{
				name = (p.name != null && p.name.length() > 0) ? p.name : "Player " + p.index;
				break;
			}
		}
		return name;
	}

	/**
	 * Tile centres on screen: tiles are 50 units wide, starting at x 175 and y 15, so tile 0
	 * centres at (200, 40) and tile 8 at (600, 440).
	 */
	float getX (int tileX) { return tileX * 50 + 175 + 25; }
	float getY (int tileY) { return tileY * 50 + 15 + 25; }

	@Override
	public void leave ()
	{
		pvp.disconnect();
		if (multiplayerSearch)
			pvp.setLeaveOnRoomCreated();
		g.appTransition.start(1);
	}

	@Override
	public void load ()
	{
		// Enters the screen in landscape, loads assets, prepares a board and opens the menu, so
		// nothing plays until a mode is picked.
		g.m.setOrientation(PORTRAIT);
		communicator.showBanners(false);
		g.app = this;
		loadAssets();
		reset();
		setMenuActive();
	}

	/**
	 * Called when a new connection is made, so the next join message sets the local index again.
	 */
	public void onConnectionEstablished ()
	{
		peersConnected = 0;
		setPlayerIndex = false;
	}

	/**
	 * Dispatches a network message by data[0], checking length before indexing. Messages that
	 * change the board or restart the round are queued for update, while player attributes, names
	 * and deaths are applied at once.
	 */
	public void onMessageRecieved (int[] data)
	{
		if (data == null || data.length == 0)
			return;

		int type = data[0];

		// If another player has joined the game
		if (type == 4)
		{
			peersConnected++;
			g.playSound(a.roomConnectS, 1);

			// If the player index has not been set, set it now
			if (!setPlayerIndex)
			{
				setPlayerIndex = true;
				hostIndex = DEFAULT_HOST_INDEX;
				establishPlayerIndex();
			}

			// If we are host, reset the game once all peers have connected
			if (player.index == DEFAULT_HOST_INDEX && peersConnected >= pvp.getPlayersConnected() - 1)
			{
				sendReliableMessage(43);
				reset();
			}

			if (peersConnected <= 1)
			{
				resetTransition.reset();
				menu = false;
				inMultiplayerRoom = true;
				multiplayer = online = true;
				multiplayerSearch = false;
				player.setSkin(playerSkin);
				player.name = g.name;
				player.active = true;
				player.score = 0;
				sendReliableMessage(42, player.index, playerSkin);

				// Send our name as ASCII character codes
				String name = g.name.replaceAll("[^\\x00-\\x7F]", "");
				int[] nameMessage = new int[2 + name.length()];
				nameMessage[0] = 51;
				nameMessage[1] = player.index;
				for (int i = 2; i < nameMessage.length; i++)
					nameMessage[i] = (int) name.charAt(i-2);
				sendReliableMessage(nameMessage);
			}
		}
		// The host has started the reset transition
		else if (type == 58)
		{
			// The queue is cleared before adding, so actions queued before this restart are never
			// applied.
			multiplayerQueue.clear();
			multiplayerQueue.add(new MQueue(58));

		}
		else if (type == 51 && data.length >= 2)
		{
			// Rebuilds the name from the character codes after the type and index. Every non-local
			// player's score is also cleared, and the named seat becomes active.
			String name = "";
			for (int i = 2; i < data.length; i++)
				name += (char) data[i];

			for (int i = 0; i < 4; i++)
			{
				Player p = players.get(i);
				if (p != player)
				{
					p.score = 0;
					if (p.index == data[1])
					{
						p.name = name;
						p.active = true;
					}
				}
			}
		}
		else if (type == 42 && data.length >= 3)
		{
			for (int i = 0; i < 4; i++)
			{
				Player p = players.get(i);
				if (p.index == data[1])
					p.setSkin(data[2]);
			}
		}
		// If someone else needs to move some location
		else if (type == 40 && data.length >= 4)
		{
			// Movement is ignored during the countdown and after the match has ended, so positions
			// cannot change while the board is frozen.
			if (!(startCountdown > 0) && !matchEnded)
			{
				for (int i = 0; i < 4; i++)
				{
					Player p = players.get(i);
					if (p.index == data[1])
					{
						p.setTargetPosition(data[2], data[3]);
					}
				}
			}
		}
		// If another player has placed a bomb
		else if (type == 41 && data.length >= 5)
		{
			if (!(startCountdown > 0) && !matchEnded && isTileInBounds(data[1], data[2]))
				multiplayerQueue.add(new MQueue(new int[] {41, data[1], data[2], data[3], data[4]}));
		}
		// Connection lost, return to the menu
		else if (type == 3)
			onDisconnected();
		else if (type == 7)
			onDisconnected();
		else if (type == 48 && data.length >= 3)
		{
			// data[1] is the player who died. If data[2] equals the local index, the local player
			// earns 25 coins; the following player refers to the field, not the loop variable.
			if (matchEnded)
				return;

			int i = 0;
			for (; i < 4; i++)
			{
				Player player = players.get(i);
				if (player.index == data[1])
				{
					player.died();
					break;
				}
			}

			// Give off points
			if (player.index == data[2])
				addCoins(25, player.pos.x, player.pos.y);
				
			checkForVictory();
		}
		else if (type == 43)
		{
			multiplayerQueue.clear();
			multiplayerQueue.add(new MQueue(43));
		}
		// If the message is for us to destroy a crate
		else if (type == 44 && data.length >= 4 && data[1] == player.index)
			multiplayerQueue.add(new MQueue(new int[] {44, data[2], data[3]}));
		// If the message is for us to convert a crate into a block
		else if (type == 54 && data.length >= 4 && data[1] == player.index)
			multiplayerQueue.add(new MQueue(new int[] {54, data[2], data[3]}));
		// If we need to change the power up of a crate
		else if (type == 45 && data.length >= 5 && data[1] == player.index)
		{
			Block block = getCrate(data[2], data[3]);
			if (block != null)
				block.powerupToDrop = data[4];
		}
		// If someone else has picked up a powerup
		else if (type == 46 && data.length >= 3)
			multiplayerQueue.add(new MQueue(new int[] {46, data[1], data[2]}));
		// A client requests the board layout from the host
		else if (type == 57 && data.length >= 2 && player.index == hostIndex)
		{
			// Send the crates that have been removed
			int index = data[1];
			for (int i = 0; i < removedCrates.size; i++)
			{
				Tile t = removedCrates.get(i);
				sendReliableMessage(44, index, t.tileX, t.tileY);
			}

			// Send the crates that have been converted
			for (int i = 0; i < createdBlocks.size; i++)
			{
				Tile t = createdBlocks.get(i);
				sendReliableMessage(54, index, t.tileX, t.tileY);
			}

			for (int i = 0; i < cratePowerUp.size; i++)
			{
				Tile t = cratePowerUp.get(i);
				sendReliableMessage(45, index, t.tileX, t.tileY, t.powerup);
			}
		}
		// If a player has a change in speed
		else if (type == 47 && data.length >= 3)
		{
			if (!(startCountdown > 0) && !matchEnded)
			{
				for (int i = 0; i < 4; i++)
				{
					Player p = players.get(i);
					if (p.index == data[1])
						p.speed = data[2]; 
				}
			}
		}
		else if (type == 55 && data.length >= 3)
		{
			for (int i = 0; i < 4; i++)
			{
				Player p = players.get(i);
				if (p.index == data[1])
					p.setVisualBuff(data[2], true);
			}
		}
		else if (type == 56 && data.length >= 3)
		{
			for (int i = 0; i < 4; i++)
			{
				Player p = players.get(i);
				if (p.index == data[1])
					p.setVisualBuff(data[2], false);
			}
		}
		// A player has left: deactivate them and pick a new host if needed
		else if (type == 53 && data.length >= 2)
		{
			int index = data[1];
			for (int i = 0; i < 4; i++)
			{
				Player p = players.get(i);
				if (p.index == index)
				{
					p.active = false;
					if (p.index == hostIndex)
						assignNewHost();
				}
			}

			checkForVictory();
		}
		// A client asks the host to start a new round
		else if (type == 52 && player.index == hostIndex)
			multiplayerQueue.add(new MQueue(52));
	}

	/**
	 * Ignored unless this screen is the current app.
	 */
	public void onVsFriendsGameInitiated ()
	{
		if (g.app == this)
		{
			playingVsFriends = true;
			onStartedMultiplayerSearch();
		}
	}

	/**
	 * Only bots track their bombs here; the local player's count is bombsActive.
	 */
	void reduceBombsActive (int playerIndex)
	{
		for (Bot bot : bots)
		{
			if (bot.player.index == playerIndex)
				bot.bombsActive--;
		}
	}

	/**
	 * Removes any block at the tile, crate or solid, and frees it in tileBlocked, so explosions
	 * and network replays share this path.
	 */
	void removeCrate (int tileX, int tileY)
	{
		for (int i = blocks.size - 1; i >= 0; i--)
		{
			Block block = blocks.get(i);
			if (block.tileX == tileX && block.tileY == tileY)
			{
				tileBlocked[tileX][tileY] = false;
				blocks.removeIndex(i);
			}
		}
	}

	public void saveData ()
	{
		prefs.putInteger("bomber_playerSkin", playerSkin);
	}

	/**
	 * Encodes the ints and sends them only while in a multiplayer match, so offline and search
	 * play can call it without sending anything.
	 */
	public void sendReliableMessage (int... values)
	{
		if (multiplayer)
			pvp.sendReliableMsg(BomberEncoding.encodeMessage(values));
	}
	
	public void sendUnreliableMsg (int... values)
	{
		if (multiplayer)
			pvp.sendUnreliableMsg(BomberEncoding.encodeMessage(values));
	}

	/**
	 * A tile is walkable inside the 0 to 8 grid if it is unblocked, or if it holds a bomb while
	 * the local player's godWalkT is running.
	 */
	boolean tileEmpty (int tileX, int tileY)
	{
		return tileX <= 8 && tileY <= 8 && tileX >= 0 && tileY >= 0 && 
				(!tileBlocked[tileX][tileY] || (player.godWalkT > 0 && tileIsBomb(tileX, tileY)));
	}

	boolean tileIsBomb (int tileX, int tileY)
	{
		boolean t = false;
		for (int i = 0; i < bombs.size; i++)
		{
			Bomb bomb = bombs.get(i);
			if (bomb.tileX == tileX && bomb.tileY == tileY)
			{
				t = true;
				break;
			}
		}
		return t;
	}

	@Override
	public void update (float delta)
	{
		// Copies this frame's touch state and landscape coordinates so all helper methods see the
		// same input.
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = m.xLand;
		y = m.yLand;

		// Nothing else runs until assets finish loading, and a queued invitation is handled on its
		// own frame.
		if (loadingAssets)
			updateAssets();
		else if (invitationQueued)
		{
			onAcceptedInvitation();
			invitationQueued = false;
			pvp.onInvitationAccepted();
		}
		else
		{
			// Handle exit and return buttons
			if (justTouched)
			{
				// Leave handler
				if (exitCirc.contains(x, y))
					leave();
				// Return menu
				else if (!menu && disconnectCirc.contains(x, y))
				{
					g.playSound(a.menuButton1S);
					disconnetFromCurrentGame();
				}
			}

			// Back input control
			if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0)
			{
				g.backInputT = 0.5f;

				if (!menu)
					disconnetFromCurrentGame();
				else
					leave();
			}

			// If we are looking at menu only update the menu
			if (menu)
				updateMenu();
			else
			{
				// Update coin manager
				coinManager.update(delta);

				// Update transition
				resetTransition.update(delta);

				// Multiplayer actions
				executeQueuedMultiplayerActions();

				updatePlayerDeath();

				// Victory controller
				if (matchEnded)
				{
					// Pays out 5 coins every 0.4 seconds until the 10 victory payouts are used up,
					// about 4 seconds in total.
					if (victoryCoinCount > 0)
					{
						victoryCoinT += delta;
						if (victoryCoinT >= 0.4f)
						{
							victoryCoinCount--;
							victoryCoinT = 0;
							addCoins(5, player.pos.x, player.pos.y);
						}
					}
				}
				// Start countdown
				else if (startCountdown > 0)
				{
					// Don't start the countdown while we still have a reset transition
					// Currently running
					if (!resetTransition.active())
						startCountdown -= delta;
				}
				// If the game is running (countdown has finished)
				else
				{
					updateBots();
					broadcastLocF--;

					placeBombCD -= delta;
					handlePlayerInput();

					// Update blocks for removal
					for (int i = blocks.size - 1; i >= 0; i--)
					{
						Block block = blocks.get(i);
						if (block.destroyed)
						{
							spawnPowerup(block.tileX, block.tileY, block.powerupToDrop);
							removeCrate(block.tileX, block.tileY);
						}
					}

					// Update power ups
					for (int i = powerups.size - 1; i >= 0; i--)
					{
						PowerUp powerup = powerups.get(i);
						powerup.update(delta);
						if (powerup.collected)
						{
							powerups.removeIndex(i);
							// Peers remove the collected power-up through their queue.
							sendReliableMessage(46, powerup.tileX, powerup.tileY);
						}
					}

					// Update bombs and remove inactive ones
					for (int i = bombs.size - 1; i >= 0; i--)
					{
						Bomb bomb = bombs.get(i);
						bomb.update(delta);
						if (!bomb.active)
							bombs.removeIndex(i);
					}

					// During a search, clearing every crate restarts the board so there is always
					// something to destroy while waiting.
					if (multiplayerSearch && cratesActive() == 0)
						resetTransition.start();

					for (Player p : players)
					{
						if (p.active)
							p.update(delta);
					}
				}
			}
		}
	}
}
