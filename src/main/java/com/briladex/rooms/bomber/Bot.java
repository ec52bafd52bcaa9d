/*
 * Drives a computer-controlled Player on the 9 by 9 board. Each frame, update refreshes the tile
 * history, reruns takeDecision every 0.1 s, and steers the player in the chosen direction or lets
 * it settle on the tile centre. takeDecision rebuilds the walkable directions, then flees when a
 * bomb threatens the bot. Otherwise it drops a bomb beside an opponent or crate, heads for a crate
 * in sight, or wanders a few tiles at random. The action and direction fields carry choices
 * between decisions, so several branches keep the earlier choice instead of rerolling it.
 */
package com.briladex.rooms.bomber;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class Bot {
	static final int TILES_TO_SEARCH = 3;
	static final int RIGHT = 0;
	static final int UP = 1;
	static final int LEFT = 2;
	static final int DOWN = 3;
	static int AVOID_BOMB = 0;
	static int MOVE_TO_CRATE = 1;
	static int MOVE_RANDOMLY = 2;
	static int STAND_STILL = 3;
	static int WAITING_TO_DROP_BOMB = 4;

	int action;
	Bomber bomber;
	/**
	 * Holds, per direction, the time until a bomb that way stops being lethal, or 0 when none
	 * threatens; only its sign is read.
	 */
	float[] blacklistT = new float[4];
	/**
	 * Counts bombs this bot has placed; canDropBomb allows a new one only while this is zero.
	 */
	int bombsActive;
	boolean moving;
	int direction;
	Array<Integer> possibleDirections = new Array<Integer>();
	Array<Integer> nearbyCrates = new Array<Integer>();
	/**
	 * Stores the last three distinct tiles, newest first, used to spot back-and-forth walking.
	 */
	Array<TileVisited> tilesVisited = new Array<TileVisited>();
	int prevTileX;
	int prevTileY;
	Player player;
	int tileX;
	int tileY;
	boolean shouldAvoidOtherBombs;
	float decisionT;
	int solution;
	int tilesMovedRandomly;
	int tilesToMoveRandomly;

	Bot(Bomber bomber, Player player) {
		this.bomber = bomber;
		this.player = player;
	}

	private void addPossibleDirections() {
		if (canMoveRight()) {
			possibleDirections.add(RIGHT);
		}
		if (canMoveLeft()) {
			possibleDirections.add(LEFT);
		}
		if (canMoveUp()) {
			possibleDirections.add(UP);
		}
		if (canMoveDown()) {
			possibleDirections.add(DOWN);
		}
	}

	/**
	 * Scans up to 9 tiles from the bot's own tile along one axis. For the first bomb that is in
	 * line of sight and whose blast reaches the bot, it returns the bomb's remaining fuse plus
	 * 0.32 s, the four lethal frames at 0.08 s each.
	 */
	private float bombInDirection(boolean horizontal, int directionLooking) {
		for (int distance = 0 ; distance < 9 ; distance++) {
			int tX = !horizontal ? tileX : tileX + (distance * directionLooking);
			int tY = !horizontal ? tileY + (distance * directionLooking) : tileY;

			if (tileExists(tX, tY)) {
				final Bomb bomb = getBomb(tX, tY);

				if (bomb != null) {
					if (inLoS(bomb.tileX, bomb.tileY, 9) && inLethalRange(bomb)) {
						return bomb.fuseT + 0.32f;
					}
				}
			}
		}

		return 0;
	}

	private boolean bombInProximity() {
		final Bomb b = getBomb(tileX, tileY);

		// Standing on a bomb always counts as danger
		boolean inDanger = b != null;

		if (b == null) {
			blacklistT[RIGHT] = bombInDirection(true, 1);
			blacklistT[LEFT] = bombInDirection(true, -1);
			blacklistT[UP] = bombInDirection(false, 1);
			blacklistT[DOWN] = bombInDirection(false, -1);

			for (int i = 0; i < 4; i++) {
				final float bDirT = blacklistT[i];
				if (bDirT > 0f) {
					inDanger = true;
					// A threatening bomb removes the direction leading toward it. For example, a
					// bomb two tiles to the right with power 2 drops RIGHT.
					if (possibleDirections.removeValue(i, true)) {
						dbg("Removed value from possibleDirections: " + i);
					}
				}
			}
		}

		return inDanger;
	}

	private boolean canDropBomb() {
		// Allows only one live bomb at a time and refuses a tile that is already blocked.
		return player.constipatedT <= 0f && bombsActive <= 0 && !bomber.tileBlocked[tileX][tileY];
	}

	/**
	 * Checks tiles 1 to tilesChecking away, and the first block found decides, so a solid block
	 * hides any crate behind it.
	 */
	private boolean crateInDirection(boolean horizontal, int direction, int tilesChecking) {
		for (int i = 1 ; i < tilesChecking + 1 ; i++) {
			int tX = !horizontal ? tileX : (tileX + (i * direction));
			int tY = !horizontal ? (tileY + (i * direction)) : tileY;

			if (tileExists(tX, tY)) {
				final Block block = getBlock(tX, tY);
				if (block != null) {
					return block.type == Block.CRATE;
				}
			}
		}

		return false;
	}

	private void dropBomb() {
		bomber.addBomb(tileX, tileY, player.index, player.bombPower);
		bombsActive++;
	}

	private Bomb getBomb(int x, int y) {
		for (Bomb b : bomber.bombs) {
			if (b.tileX == x && b.tileY == y) {
				return b;
			}
		}

		return null;
	}

	private Integer getDirection(int x, int y) {
		return tileX == x ? y > tileY ? UP : DOWN : x > tileX ? RIGHT : LEFT;
	}

	/**
	 * Uses the shouldAvoidOtherBombs value from an earlier decision and tries right, left, up,
	 * then down. It returns -1 when the flag is off or every open neighbour lies in a blast cross.
	 */
	private int getSafeDir() {
		if (shouldAvoidOtherBombs) {
			if (possibleDirections.contains(RIGHT, true)) {
				if (tileSafe(tileX + 1, tileY)) {
					return RIGHT;
				}
			}
			if (possibleDirections.contains(LEFT, true)) {
				if (tileSafe(tileX- 1, tileY)) {
					return LEFT;
				}
			}
			if (possibleDirections.contains(UP, true)) {
				if (tileSafe(tileX, tileY + 1)) {
					return UP;
				}
			}
			if (possibleDirections.contains(DOWN, true)) {
				if (tileSafe(tileX, tileY - 1)) {
					return DOWN;
				}
			}
		}

		return -1;
	}

	/**
	 * True when the bot is within power tiles of the bomb on either side along x or y. The strict
	 * comparisons exclude the bomb's own tile.
	 */
	private boolean inLethalRange(Bomb bomb) {
		return (tileX > bomb.tileX && tileX <= bomb.tileX + bomb.power)
			|| (tileX < bomb.tileX && tileX >= bomb.tileX - bomb.power)
			|| (tileY > bomb.tileY && tileY <= bomb.tileY + bomb.power)
			|| (tileY < bomb.tileY && tileY >= bomb.tileY - bomb.power);
	}

	/**
	 * Tests each tile from one step away up to the target, capped at distance, for a Block; for
	 * example, from (2,2) to (2,5) it tests (2,3), (2,4) and (2,5). It then requires the gap to be
	 * at most distance.
	 */
	private boolean inLoS(int x, int y, int distance) {
		if (tileX == x && tileY == y) {
			return true;
		}

		if (tileX != x && tileY != y) {
			// Not in line
			return false;
		}

		if (x == tileX) {
			int direction = y > tileY ? 1 : -1;
			int dist = Math.min(distance, Math.abs(tileY - y));

			for (int i = 1; i < dist + 1; i++) {
				int tX = tileX;
				int tY = tileY + (i * direction);

				if (getBlock(tX, tY) != null) {
					return false;
				}
			}
		}

		if (y == tileY) {
			int direction = x > tileX ? 1 : -1;
			int dist = Math.min(distance, Math.abs(tileX - x));

			for (int i = 1; i < dist + 1; i++) {
				int tX = tileX + (i * direction);
				int tY = tileY;

				if (getBlock(tX, tY) != null) {
					return false;
				}
			}
		}

		if (tileX == x) {
			return Math.abs(tileY - y) <= distance;
		} else if (tileY == y) {
			return Math.abs(tileX - x) <= distance;
		}

		return false;
	}

	private boolean nextToCrate() {
		int[] xs = new int[]{tileX - 1, tileX + 1, tileX, tileX};
		int[] ys = new int[]{tileY, tileY, tileY - 1, tileY + 1};

		for (int i = 0; i < 4; i++) {
			final Block b = getBlock(xs[i], ys[i]);
			if (b != null) {
				if (b.type == Block.CRATE) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Drops neighbours that lie in any bomb's cross within its power.
	 */
	private void removeHarmfulDirections() {
		if (!tileSafe(tileX + 1, tileY)) {
			possibleDirections.removeValue(RIGHT, true);
		}
		if (!tileSafe(tileX - 1, tileY)) {
			possibleDirections.removeValue(LEFT, true);
		}
		if (!tileSafe(tileX, tileY + 1)) {
			possibleDirections.removeValue(UP, true);
		}
		if (!tileSafe(tileX, tileY - 1)) {
			possibleDirections.removeValue(DOWN, true);
		}
	}

	private boolean scanForNearbyPlayers() {
		for (int i = 0; i < 4; i++) {
			if (i == player.index) {
				continue;
			}

			final Player p = bomber.players.get(i);

			// An opponent within two tiles along an unblocked straight line triggers a bomb drop.
			if (!p.dead && inLoS(p.tileX, p.tileY, 2)) {
				return true;
			}
		}

		return false;
	}

	private void setCurrentTile() {
		tileX = player.tileX;
		tileY = player.tileY;

		// The history grows only when the tile changes, so standing still adds nothing.
		if (prevTileX == tileX && prevTileY == tileY) {
			return;
		}

		if (tilesVisited.size < TILES_TO_SEARCH) {
			tilesVisited.insert(0, new TileVisited(tileX, tileY));
		} else {
			tilesVisited.insert(0, new TileVisited(tileX, tileY));
			// Dropping the oldest entry keeps the list at TILES_TO_SEARCH entries.
			tilesVisited.pop();
		}

		if (action == MOVE_RANDOMLY) {
			tilesMovedRandomly++;
		}

		prevTileX = tileX;
		prevTileY = tileY;
	}

	private void takeDecision() {
		possibleDirections.clear();
		addPossibleDirections();

		// An immortal bot ignores danger and falls through to the normal branch.
		if (bombInProximity() && player.immortalT <= 0f) {
			dbg("-------------------");
			dbg("!! inDanger !!");
			// inDanger
			final int safeDir = getSafeDir();

			// Keeps fleeing the current way while that direction is still open and agrees with the
			// safe direction, when one exists.
			if (action == AVOID_BOMB && possibleDirections.contains(direction, true) && (safeDir == -1 || direction == safeDir)) {
				return;
			}

			if (possibleDirections.size == 0) {
				moving = false;
				action = STAND_STILL;
			} else {
				// Drawn after getSafeDir was called, so it only affects later decisions.
				shouldAvoidOtherBombs = MathUtils.randomBoolean(0.7f);
				direction = possibleDirections.random();
				if (safeDir != -1) {
					direction = safeDir;
				}
				action = AVOID_BOMB;
				moving = true;
			}
		} else {
			removeHarmfulDirections();

			final boolean playerNearby = scanForNearbyPlayers();
			final boolean nextToCrate = nextToCrate();
			final boolean crateNearby = checkForCrates();
			dbg("-------------------");
			if (playerNearby) dbg("-- Player Nearby");
			if (nextToCrate) dbg("-- Next To Crate");
			if (crateNearby) dbg("-- Crate Nearby");
			dbg("-- Action: " + action);

			if (playerNearby && canDropBomb()) {
				// Drop Bomb
				dropBomb();
			} else if (nextToCrate && canDropBomb()) {
				dropBomb();
			} else if (crateNearby) {
				if (action == MOVE_TO_CRATE && nearbyCrates.contains(direction, true)) {
					// Already moving to crate
					return;
				}

				action = MOVE_TO_CRATE;
				moving = true;
				direction = nearbyCrates.random();
			} else {
				if (possibleDirections.size == 0) {
					// Nowhere to go
					moving = false;
					action = STAND_STILL;
				} else {
					if (action == MOVE_RANDOMLY && possibleDirections.contains(direction, true) && tilesMovedRandomly < tilesToMoveRandomly) {
						// Continue on path of random movement
						return;
					}

					// Matching entries 0 and 2 mean the bot walked A, B, A. It pauses 1.3 s, and
					// the blacklisted flag stops the same entry from triggering again.
					if (tilesVisited.size > 2 && !tilesVisited.get(0).blacklisted && tilesVisited.get(0).sameTileAs(tilesVisited.get(2))) {
						dbg("We were walking back and forth, waiting some time to decide new action");
						tilesVisited.get(0).blacklisted = true;
						decisionT  = 1.3f;
						action = STAND_STILL;
						moving = false;
					} else {
						// Choose new direction
						tilesMovedRandomly = 0;
						// Walks 2 to 5 tiles before picking a new random direction.
						tilesToMoveRandomly = MathUtils.random(2, 5);

						action = MOVE_RANDOMLY;
						moving = true;
						direction = possibleDirections.random();
					}
				}
			}
		}
	}

	/**
	 * A tile is unsafe when it lies on a bomb's row or column within its power, the bomb's tile
	 * included. Immortality makes every tile safe.
	 */
	private boolean tileSafe(int x, int y) {
		if (player.immortalT > 0f) {
			return true;
		}

		for (Bomb b : bomber.bombs) {
			for (int i = b.tileX - b.power; i <= b.tileX + b.power; i++) {
				if (x == i && y == b.tileY) {
					return false;
				}
			}

			for (int i = b.tileY - b.power; i <= b.tileY + b.power; i++) {
				if (x == b.tileX && i == y) {
					return false;
				}
			}
		}

		return true;
	}

	boolean canMoveDown() {
		return canWalkOnTile(tileX, tileY - 1);
	}

	boolean canMoveLeft() {
		return canWalkOnTile(tileX - 1, tileY);
	}

	boolean canMoveRight() {
		return canWalkOnTile(tileX + 1, tileY);
	}

	boolean canMoveUp() {
		return canWalkOnTile(tileX, tileY + 1);
	}

	boolean canWalkOnTile(int x, int y) {
		return tileEmpty(x, y);
	}

	boolean checkForCrates() {
		nearbyCrates.clear();

		if (possibleDirections.contains(RIGHT, true)) {
			if (crateInDirection(true, 1, 3)) {
				nearbyCrates.add(RIGHT);
			}
		}
		if (possibleDirections.contains(LEFT, true)) {
			if (crateInDirection(true, -1, 3)) {
				nearbyCrates.add(LEFT);
			}
		}
		if (possibleDirections.contains(UP, true)) {
			if (crateInDirection(false, 1, 3)) {
				nearbyCrates.add(UP);
			}
		}
		if (possibleDirections.contains(DOWN, true)) {
			if (crateInDirection(false, -1, 3)) {
				nearbyCrates.add(DOWN);
			}
		}

		return nearbyCrates.size > 0;
	}

	void dbg(String str) {
	}

	Block getBlock(int x, int y) {
		if (tileExists(x, y)) {
			for (int i = 0; i < bomber.blocks.size; i++) {
				Block b = bomber.blocks.get(i);
				if (b.tileX == x && b.tileY == y) {
					return b;
				}
			}
		}

		return null;
	}

	void reset() {
		bombsActive = 0;
	}

	boolean tileEmpty(int x, int y) {
		// While godWalkT runs, blocked tiles that hold a bomb count as walkable.
		return tileExists(x, y)
			&& (!bomber.tileBlocked[x][y] || (player.godWalkT > 0f && bomber.tileIsBomb(x,  y)));
	}

	boolean tileExists(int x, int y) {
		return x >= 0 && x <= 8 && y >= 0 && y <= 8;
	}

	void update(float delta) {
		if (!player.dead) {
			setCurrentTile();

			decisionT -= delta;
			if (decisionT < 0f) {
				decisionT = 0.1f;
				takeDecision();
			}

			if (moving) {
				// direction * 90 maps RIGHT, UP, LEFT and DOWN to 0, 90, 180 and 270.
				player.moveInDirection(direction * 90);
			} else {
				// When stopped, the bot keeps sliding until it is within 120 * delta of the tile
				// centre, about 2 units at 60 frames per second.
				if (player.pos.dst(player.tCenterX, player.tCenterY) > (60f * (2f * delta))) {
					player.moveInDirection(direction * 90);
				} else {
					// Stay still
					player.charActive.setAnimation("idle", true);
				}
			}
		}
	}

	class TileVisited {
		int tileX;
		int tileY;
		boolean blacklisted;

		TileVisited(int x, int y) {
			this.tileX = x;
			this.tileY = y;
		}

		public boolean sameTileAs(TileVisited tv) {
			return this.tileX == tv.tileX && this.tileY == tv.tileY;
		}
	}
}
