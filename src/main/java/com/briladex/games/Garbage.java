/*
 * A portrait arcade mini-game in which five columns of square slots scroll downward, some carrying
 * a randomly typed piece of trash. The player drags trash between slots. Any item whose centre
 * sinks below a threshold falls into the can under it: coins are paid when the item's type equals
 * that can's column, and otherwise the game ends. Each frame, update copies touch state and delta
 * into shared fields that the inner classes read. It first polls asset loading, then the
 * instructions fade, then launches the can lids, grows the beam, and moves slots and trash. draw
 * renders back to front. load must run first, and reset rebuilds the board after loading and after
 * every game-over transition.
 */
package com.briladex.games;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.DragableListener;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.DragableObject;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;
import com.briladex.utils.Tweenable;

import java.util.Random;

public class Garbage extends AppHandler {
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final boolean PORTRAIT = true;
	static final String folder = "garbage";
	static final int MUSIC = 9;
	static final int SLOTS_PER_COLUMN = 11;
	static final float SLOT_HALF_WIDTH = 42.5f;

	/**
	 * One item tied to one slot; the dragable supplies its position, and the slot supplies the
	 * origin it returns to when released.
	 */
	class Trash {
		Slot slot;
		DragableObject dragable;
		boolean falling;
		float scale;
		int type;
		boolean active;
		/**
		 * On release, the first slot whose bounds contain the drop point takes the item; if none
		 * does, slot is unchanged and update pulls the item back to it.
		 */
		DragableListener listener = new DragableListener() {
			public void releasedObject(float x, float y) {
				for (Slot s : slots) {
					if (s.bounds.contains(x, y)) {
						setNewSlot(s);
						return;
					}
				}
			}
		};

		Trash(Slot s) {
			slot = s;
			// Inclusive range 0..4, one value per can column, so the type is also the column of
			// the can that accepts it.
			type = MathUtils.random(0, 4);
			active = true;
			dragable = new DragableObject(g, slot.bounds.x + SLOT_HALF_WIDTH, slot.bounds.y + SLOT_HALF_WIDTH);
			dragable.setReturnSpeed(800);
			dragable.setListener(listener);
			scale = 1;
		}

		void draw() {
			dragable.draw(trashR[type], scale, 0);
		}

		/**
		 * Swaps with any occupant of the target, which moves to the old slot; dropping on its own
		 * slot leaves both links pointing at this item.
		 */
		void setNewSlot(Slot s) {
			Slot oldSlot = slot;
			if (s.trashOnSlot != null) {
				Trash t = s.trashOnSlot;
				t.slot = oldSlot;
				oldSlot.trashOnSlot = t;
			} else {
				oldSlot.trashOnSlot = null;
			}
			slot = s;
			slot.trashOnSlot = this;
		}

		void update() {
			// The minimum return speed follows the scroll speed set in Garbage.update.
			dragable.setMinReturnSpeed(30 + slotSpeed);
			if (falling) {
				// Shrinks at 4 per second, so an item vanishes within 0.25 s of starting to fall.
				scale -= delta * 4;
				if (scale < 0)
					scale = 0;
				// Moving the origin to y 0 at the same x makes the dragable pull the item straight
				// down.
				dragable.setOrig(dragable.getX(), 0);
				if (dragable.getY() <= 80 || scale == 0) {
					dragable.setPosition(dragable.getX(), 70);
					// Picks the can from x, e.g. x 250 gives floor(2.6) = 2, clamped so edge
					// positions still hit can 0 or 4.
					trashCan[MathUtils.clamp(MathUtils.floor(dragable.getX() / 96f), 0, 4)].collectedItem(type);
					// Inactive items are removed by the backward loop in Garbage.update.
					active = false;
				}
			} else {
				if (!dragable.draging()) {
					// The origin is refreshed every frame because the slot keeps scrolling.
					dragable.setOrig(slot.bounds.x + SLOT_HALF_WIDTH, slot.bounds.y + SLOT_HALF_WIDTH);
					// Items that simply ride their slot also fall: the centre is bounds.y + 42.5,
					// which drops under 136 once bounds.y < 93.5, before the slot recycles at 20.
					if (dragable.getY() < 136) {
						dragable.setReturnSpeed(400);
						falling = true;
						slot.trashOnSlot = null;
					}
				}
				if (justTouched && slot.bounds.contains(x, y)) {
					dragable.startDraging();
				}
			}
			// Clamping the pointer to y 106 keeps a dragged item above the cans, though 106 is
			// still below 136, so releasing there drops it.
			dragable.update(delta, x, Math.max(y, 106), isTouched);
		}
	}

	/**
	 * One can per column, with a squash tween, a smoke effect and a lid that is blown off once per
	 * round.
	 */
	class TrashCan {
		int column;
		ParticleEffect smoke;
		Tweenable tween;

		// lid
		boolean blownLid;
		float lidVelX, lidAcc, lidRotation, lidRotSpd, lidVelY;
		float lidX,lidY;
		boolean tweening;

		TrashCan(int col) {
			column = col;
			smoke = new ParticleEffect();
			smoke.load(Gdx.files.internal("particles/garbage" + col), Gdx.files.internal("particles"));
			tween = new Tweenable();
		}

		/**
		 * On a match, pays 3 coins, plays one of the three trash sounds and spawns three flying
		 * coins at the can centre; a mismatch ends the game.
		 */
		void collectedItem(int itemType) {
			if (itemType == column) {
				g.addCoins(3);
				g.playSound(trashS[MathUtils.random(2)], 1);
				{
					for (int j = 0; j < 3; j++)
						g.coinArray.add(new Coin(g, column * 96.25f + 47.5f, 92));
					g.playSound(a.coinS);
				}

			} else {
				gameOver();
			}
			if (!m.tweenManager.containsTarget(tween)) {
				// Runs 0 to -0.1 and back once over 0.4 s; drawn with scale (1-v, 1+v), the can
				// peaks at 1.1 wide by 0.9 tall.
				Tween.to(tween, 0, 0.2f).ease(TweenEquations.easeInOutSine).target(-0.1f).repeatYoyo(1, 0).start(m.tweenManager);
			}
		}

		void drawBehind() {
			// The origin sits at the bottom centre, so the squash keeps the base fixed; 70 * v
			// lowers the back by 7 px at the peak.
			b.draw(trashCanBkR[column], column * 96.25f + 47.5f-a.w(trashCanBkR[column])/2, 92 + 70 * tween.getValue(),
					a.w(trashCanBkR[column])/2, 0, a.w(trashCanBkR[column]), a.h(trashCanBkR[column]),
					1-tween.getValue(), 1+tween.getValue(), 0);
			if(blownLid)
			smoke.draw(b);
		}

		void drawFront() {
			b.draw(trashCanR[column], column * 96.25f + 47.5f-a.w(trashCanR[column])/2, 37, a.w(trashCanR[column])/2, 0,
					a.w(trashCanR[column]), a.h(trashCanR[column]),
					1-tween.getValue(), 1+tween.getValue(), 0);
		}
		
		void drawLid(){
			// Once the lid falls below -100 it is off screen and no longer drawn or moved.
			if(lidY>-100)
			b.draw(trashCanLidR[column],  lidX, lidY,
					a.w(trashCanLidR[column])/2, a.h(trashCanLidR[column])/2, a.w(trashCanLidR[column]), a.h(trashCanLidR[column]),
					1-tween.getValue(), 1+tween.getValue(), lidRotation);
		}

		/**
		 * Puts the lid back on top of the can and re-arms the launch in update.
		 */
		void reset(){
			blownLid = false;
			lidRotation = 0;
			lidX = column * 96.25f + 47.5f-a.w(trashCanLidR[column])/2;
			lidY = 90;
			smoke.setPosition(column * 96.25f + 47.5f-24,90);
		}
		
		void update() {
			smoke.update(delta);
			// The first update after reset launches the lid with a random sideways speed, upward
			// speed and spin direction.
			if (!blownLid) {
				// the lid flies off once when play starts
				blownLid = true;
				float vel = MathUtils.random(70f, 200f);
				lidVelX = vel * ((MathUtils.randomBoolean() ? 1 : -1));
				lidVelY = MathUtils.random(350f, 500f);
				lidRotSpd = MathUtils.random(0.8f,1.5f)*(MathUtils.randomBoolean()?1:-1);
			} else if(lidY>-100){
				lidRotation += delta * lidRotSpd * 460;
				lidX += lidVelX * delta;
				lidY += lidVelY * delta;
				// Gravity is 600 px/s², so a launch at vy 500 peaks after about 0.83 s, roughly
				// 208 px higher.
				lidVelY -= (50*delta) * 12;
			}
		}
	}

	/**
	 * An 85 px square cell scrolling down its column; on reaching yLimit it is moved back to the
	 * top of its column.
	 */
	class Slot {
		static final float yLimit = 20;
		Trash trashOnSlot;
		Rectangle bounds;
		int column;

		Slot(int col,int row) {
			bounds = new Rectangle();
			column = col;
			changePosition(row);
		}

		void changePosition(int row) {
			// Stacks directly on the slot most recently placed in this column, wherever it has
			// scrolled to, or at yLimit when none has been placed; after reset, rows sit at y 20,
			// 105, 190 and so on.
			float lowerY = (lastChangedSlot[column] == null) ? yLimit
					: (lastChangedSlot[column].bounds.y + SLOT_HALF_WIDTH * 2);
			bounds.set(5 + 96.25f * column, lowerY, SLOT_HALF_WIDTH * 2, SLOT_HALF_WIDTH * 2);
			lastChangedSlot[column] = this;
			// Only top-row placements spawn trash: always while fewer than 2 items exist,
			// otherwise with chance 0.05 + timePlayed/320, capped at 0.23 after 57.6 s.
			if((trash.size<2?true:MathUtils.randomBoolean(0.05f+Math.min(timePlayed/320, 0.18f))) && trashOnSlot == null && row==SLOTS_PER_COLUMN-1) {
				trashOnSlot = new Trash(this);
				trash.add(trashOnSlot);
			}
		}

		void update() {
			// Recycling is checked before this frame's move.
			if (bounds.y <= yLimit)
				changePosition(SLOTS_PER_COLUMN-1);
			bounds.y -= slotSpeed*delta;
		}
	};

	/**
	 * timePlayed counts only after the beam is full; slotSpeed is in px per second.
	 */
	float timePlayed, slotSpeed;
	float beamScale;
	float instrAlpha, delta;
	boolean instructions, isTouched, justTouched;
	boolean playedBeamSound;
	boolean gameOver;
	float x, y;

	Random gen;
	TextureRegion[] trashR, trashCanR, trashCanBkR, trashCanLidR, beamR;
	TextureRegion backgroundR, instructionsR;
	Sound[] trashS;
	Sound laserS;
	Circle playCirc, closeCirc, exitCirc;

	/**
	 * Per column, the slot most recently placed at the top; reset clears it so rebuilding starts
	 * again from yLimit.
	 */
	Slot[] lastChangedSlot;
	Array<Slot> slots;
	Array<Trash> trash;
	TrashCan[] trashCan;

	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	TransitionListener listener;
	Transition transition;

	public Garbage(Game game) {
		super(game);
		gen = new Random();
		trashR = new TextureRegion[5];
		trashCanR = new TextureRegion[5];
		trashCanBkR = new TextureRegion[5];
		trashCanLidR = new TextureRegion[5];
		beamR = new TextureRegion[5];
		trashS = new Sound[3];
		// Touch areas in the 480x800 camera space for the instruction buttons and the exit button.
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(450, 30, 35);

		lastChangedSlot = new Slot[5];
		slots = new Array<Slot>();
		trash = new Array<Trash>();
		trashCan = new TrashCan[5];

		listener = new TransitionListener() {
			// Called when a transition completes, so a game-over transition restarts the board and
			// clears gameOver.
			public void transitionDone(int dir) {
				reset();
			}
		};

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = !PORTRAIT;
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		for (int i = 0; i < 5; i++) {
			trashCan[i] = new TrashCan(i);
		}
	}

	/**
	 * Overlays every slot's bounds as translucent red rectangles.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.2f);
		debug.begin(ShapeType.Filled);
		for (Slot s : slots) {
			debug.rect(s.bounds.x, s.bounds.y, s.bounds.width, s.bounds.height);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void drawGameOver() {
		// The transition is drawn every frame; the text appears only until reset clears gameOver.
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1.0f);
			a.font.draw(b, "Game\nOver", 0, HEIGHT-340, WIDTH, Align.center, true);
			b.end();
		}
	}

	private void gameOver() {
		// Setting the flag freezes gameplay in update until the transition's listener resets the
		// board.
		gameOver = true;
		transition.start(0);
	}

	private void loadAssets() {
		// Only queues loads; updateAssets polls the manager each frame until it reports
		// completion.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/laser.mp3", Sound.class);
		for (int i = 0; i < 3; i++)
			manager.load("arcade/" + folder + "/trash" + i + ".mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// Regions and sounds are looked up only after every queued asset has loaded, and then the
		// board is built.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			Tools.loadArray(atlas, trashCanBkR, "trashCanBk");
			Tools.loadArray(atlas, trashR, "trash");
			Tools.loadArray(atlas, trashCanR, "trashCan");
			Tools.loadArray(atlas, trashCanLidR, "trashCanLid");
			Tools.loadArray(atlas, trashCanLidR, "trashCanLid");
			Tools.loadArray(atlas, beamR, "beam");
			for (int i = 0; i < 3; i++) {
				trashS[i] = manager.get("arcade/" + folder + "/trash" + i + ".mp3", Sound.class);
			}
			laserS = manager.get("arcade/" + folder + "/laser.mp3", Sound.class);
			loadingAssets = false;
			reset();
		}
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		// Trash is drawn between the can backs and fronts so falling items appear to drop inside;
		// the lids are drawn over everything except the UI.
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// background
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		for (int i=0;i<5;i++) {
			trashCan[i].drawBehind();
		}
		// beam
		for (int i = 0; i < 5; i++) {
			// Beam height grows with beamScale, from 0 to full height during the start phase.
			b.draw(beamR[i], 47.5f + 96.25f * i - a.w(beamR[i]) / 2, 40,
					a.w(beamR[i]), a.h(beamR[i]) * beamScale);
		}

		// trash
		for (Trash t : trash) {
			t.draw();
		}

		g.renderFlyingCoins();

		for (int i=0;i<5;i++) {
			trashCan[i].drawFront();
		}
		for (int i=0;i<5;i++) {
			trashCan[i].drawLid();
		}
		
	
		// ui
		drawDefaultUI();
		drawInstructions();

		b.end();

		// gameOver
		drawGameOver();
	}

	void drawDefaultUI() {
		// As the instructions fade, the exit button fades in and slides home; at instrAlpha 1 it
		// sits 278 px left, 210 px up and at 1.5 scale.
		float oneMinusIA = 1 - instrAlpha;
		b.setColor(1, 1, 1, oneMinusIA);
		m.drawTexture(a.button_exitR, exitCirc.x - 278 + 278 * oneMinusIA, exitCirc.y + 210 - oneMinusIA * 210, false, false,
				1 + 0.5f * instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-4, -492);
	}

	void drawInstructions() {
		// Skipped when fully faded; otherwise it scales with its alpha around its centre.
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2,
					a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void load() {
		// Registers this game as the current app, shows the instructions and starts loading;
		// update polls loading from then on.
		g.app = this;
		g.m.setOrientation(PORTRAIT);
		instrAlpha = 1;
		instructions = true;

		loadAssets();
	}

	void reset() {
		timePlayed=0;
		for (int i = 0; i < lastChangedSlot.length; i++)
			lastChangedSlot[i] = null;
		beamScale = 0;
		slots.clear();
		trash.clear();
		playedBeamSound = false;
		g.coinArray.clear();
		// Rows form the outer loop, so each column's slots are placed bottom to top and every new
		// slot stacks on the one below.
		for (int j = 0; j < SLOTS_PER_COLUMN; j++)
			for (int i = 0; i < 5; i++) {
				slots.add(new Slot(i,j));
			}
		for (int i = 0; i < 5; i++) {
			trashCan[i].reset();
		}
		gameOver = false;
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
		} else {
			transition.update(delta);

			// Gameplay pauses during game over, while instructions show or fade, and during any
			// transition.
			if (!gameOver && !instructions && instrAlpha == 0 && !transition.active()) {
				for (int i = 0; i < 5; i++) {
					trashCan[i].update();
				}
				// Start phase: the laser sound plays once, and the beam grows for about one second
				// before slots move.
				if (beamScale < 1) {
					if (!playedBeamSound) {
						playedBeamSound = true;
						g.playSound(laserS, 1);
					}
					beamScale += delta;
				} else {
					timePlayed += delta;
					// Speed climbs from 55 to a cap of 125 px/s, reached after 126 s.
					slotSpeed = 55 + Math.min(timePlayed / 1.8f, 70);
					
					for (Slot s : slots) {
						s.update();
					}
					// Iterating backward lets removeIndex drop items without skipping the next
					// one.
					for (int i = trash.size-1;i>=0;i--) {
						Trash t = trash.get(i);
						t.update();
						if (!t.active)
							trash.removeIndex(i);
					}
				}
			}
			// The exit button works only after the instructions are dismissed.
			if (justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}

			updateInstructions();
		}
	}

	void updateInstructions() {
		// Fades at 0.8 per second, so a full fade in or out takes 1.25 s.
		if (instructions&&instrAlpha < 1) {
			instrAlpha += delta * 0.8f;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 0.8f;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}
		// The buttons respond only when the instructions are nearly opaque, so a fading screen
		// ignores taps.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}
}
