/*
 * A four-button rhythm game: arrow symbols enter from the left of a bar and move right, and the
 * player taps the matching bottom button while a symbol is in the hit zone. update polls
 * updateAssets until the AssetManager finishes loading. After that it handles exit, the
 * instructions panel and the transition, then advances symbols, timers and input. draw renders
 * from the same fields. A correct tap awards coins and plays a dance animation. A wrong tap, a tap
 * with no symbol in the zone, or a symbol passing the zone unmatched costs one of three lives, and
 * the last one starts a transition whose listener calls reset.
 */
package com.briladex.games;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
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
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.CoinManager;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;
import com.briladex.utils.Tweenable;

import java.util.Random;

public class Dance extends AppHandler {
	/**
	 * Per-button scale offsets, added to 1 when the arrows are drawn; index i matches button i.
	 */
	Tweenable[] btnTween = { new Tweenable(), new Tweenable(), new Tweenable(), new Tweenable() };
	
	TextureRegion backgroundR, instructionsR, heartR, discoR, overlayR, sparkleR, arrowBarR, cordR;
	TextureRegion[] arrowR = new TextureRegion[4];
	TextureRegion[] moyR = new TextureRegion[5];
	
	Random gen = new Random();
	
	float x, y, delta;
	float redOverlayT, symbolCD, instrAlpha;
	float sparkleDeg, cordDeg, cordAngle;
	float gameDifficulty;
	float arrowX;
	float cordY;
	float flipFloorT;
	float greenA;
	TextureRegion overlayGreenR;
	
	boolean isTouched, justTouched;
	boolean instructions;
	boolean gameOver;
	
	int pose;
	int lives;
	
	/**
	 * Touch targets in the 480x800 camera space; playCirc and closeCirc are only tested while the
	 * instructions are almost fully visible.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);
	Rectangle[] symbolBounds = new Rectangle[4];
	
	Array<Symbol> symbols = new Array<Symbol>();
	Sound[] symbolSound = new Sound[4];
	/**
	 * Index i is shared by the sound file suffix, the symbol type, arrowR[i] and button i.
	 */
	static final String[] arrowSound = { "l", "d", "u", "r" };
	
	/**
	 * Restores a fresh game whenever the transition reports completion, whatever the transition
	 * number.
	 */
	TransitionListener listener = new TransitionListener() { public void transitionDone(int transition) { reset(); } };
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;
	
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final int MUSIC = 22;
	static final String folder = "dance";
	
	public Dance(Game game) {
		super(game);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		coinManager = new CoinManager(game);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		// Four 120-wide columns across the full width, 140 high; for example, button 2 spans x 240
		// to 360.
		for ( int i = 0; i < 4; i++ ) { symbolBounds[i] = new Rectangle(i*120 + 0, 0, 120, 140); }
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		setDebugColor(Color.RED);
		debug.begin(ShapeType.Filled);
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			batch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1);
			assets.font.draw(batch, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			batch.end();
		}
	}
	
	private void gameOver() {
		// Setting the flag stops gameplay in update and draws the "Game Over" text over the
		// transition.
		gameOver = true;
		transition.start(0);
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(game.moy);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		for ( int i = 0; i < 4; i++ ) {
			manager.load("arcade/" + folder + "/arrow_"+arrowSound[i]+".mp3", Sound.class);
		}
	}

	private void lostLife() {
		// The red flash is drawn with alpha redOverlayT*2, so it starts fully opaque and fades out
		// over 0.5 s.
		redOverlayT = 0.5f;
		if (--lives <= 0) { gameOver(); }
	}
	
	private void pressBtn(int n) {
		// Tweens the offset to 0.2 over 0.1 s and yoyos back once, so the arrow scales 1 → 1.2 →
		// 1.
		Tween.to(btnTween[n], 0, 0.1f).target(0.2f).repeatYoyo(1, 0).start(main.tweenManager);
	}

	private void setDebugColor(Color c) {
		debug.setColor(c.r, c.g, c.b, 0.6f);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		
		// update() returns true only once every queued asset is loaded; until then loadingAssets
		// stays true and gameplay does not run.
		if ( manager.update() ) {
			assets.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			for ( int i = 0; i < 4; i++ ) {
				symbolSound[i] = manager.get("arcade/" + folder + "/arrow_"+arrowSound[i]+".mp3", Sound.class);
			}
			
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			heartR = atlas.findRegion("heart");
			discoR = atlas.findRegion("disco");
			overlayR = atlas.findRegion("overlay");
			sparkleR = atlas.findRegion("sparkle");
			arrowBarR = atlas.findRegion("arrowBar");
			cordR = atlas.findRegion("cord");
			overlayGreenR = atlas.findRegion("overlayGreen");
			Tools.loadArray(atlas, arrowR, "arrow");
			Tools.loadArray(atlas, moyR, "moy");
			
			loadingAssets = false;
		}
	}
	
	@Override
	public void dispose() {
		manager.clear();
	}
	
	@Override
	public void draw() {
		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		
		batch.disableBlending();
			// flipFloorT cycles between 0.3 and -0.3 in update, so the floor is mirrored (negative
			// width from x=WIDTH) for every other 0.3 s.
			if ( flipFloorT >= 0 ) {
				batch.draw(backgroundR, 0, 0);
			} else {
				batch.draw(backgroundR, WIDTH, 0, -assets.w(backgroundR), assets.h(backgroundR));
			}
		batch.enableBlending();
			batch.draw(cordR, 320-assets.w(cordR)/2, cordY, assets.w(cordR)/2, assets.h(cordR), assets.w(cordR), assets.h(cordR), 1, 1, cordAngle);
			
			cordY = 437;
			// The disco ball hangs at the cord's free end, a point at cord length from the pivot
			// (320, cordY+h), rotated by cordAngle-90; at cordAngle 0 this gives (320, cordY).
			float aX = 320 + (assets.h(cordR) * MathUtils.cosDeg(cordAngle-90));
			float aY = (cordY + assets.h(cordR)) + (assets.h(cordR) * MathUtils.sinDeg(cordAngle-90));
			main.drawTexture(sparkleR, aX, aY, 1+ (0.1f * MathUtils.sinDeg(sparkleDeg)), 0.7f * sparkleDeg);
			main.drawTexture(discoR, aX, aY, 1, 55 * MathUtils.sinDeg(cordAngle));
			
			main.drawTexture(arrowBarR, 240, 550);
			// Symbols go between the bar and its overlay so the overlay frames them.
			for ( Symbol s : symbols ) { s.draw(); }
			main.drawTexture(overlayR, 240, 550);
			if ( greenA > 0 ) {
				// greenA starts at 1.5 on a hit and drops 3 per second, so the clamp keeps it
				// opaque for about 0.17 s before it fades out by 0.5 s.
				batch.setColor(1,1,1, MathUtils.clamp(greenA,0,1));
				main.drawTexture(overlayGreenR, 240, 550);
				batch.setColor(Color.WHITE);
			}
			
			game.moy.setSize(1);
			game.moy.draw(240, 150, delta);
			
			for ( int i = 0; i < 4; i++ ) {
				main.drawTexture(arrowR[i], i*120+60, 66, btnTween[i].getValue()+1, 0);
			}
			
			coinManager.draw();
			
			for ( int i = 0; i < 3; i++ ) {
				// Hearts at or above the remaining life count are tinted black; with 1 life,
				// hearts 1 and 2 are black.
				if ( lives <= i ) { batch.setColor(0,0,0,1); }
				main.drawTexture(heartR, 240-40+(i*40), 625, 0.7f, 0);
			}
			batch.setColor(Color.WHITE);
			
			if ( redOverlayT > 0 && !gameOver ) { 
				batch.setColor(Color.RED.r, Color.RED.g, Color.RED.b, redOverlayT * 2);
				batch.draw(assets.whiteR, 0, 0, WIDTH, HEIGHT);
				batch.setColor(Color.WHITE);
			}
			
			drawDefaultUI();
			drawInstructions();
		batch.end();
		
		drawGameOver();
	}
	
	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float revAlpha = 1 - instrAlpha;
		batch.setColor(1,1,1,revAlpha);
			main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		batch.setColor(1,1,1,1);
		
		game.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if ( instrAlpha != 0 ) { 
			batch.setColor(1, 1, 1, instrAlpha);
			// instrAlpha drives both opacity and scale, so the panel shrinks as it fades.
			batch.draw(instructionsR, 245 - assets.w(instructionsR)/2, 200, assets.w(instructionsR)/2, assets.h(instructionsR)/2, assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0);
			batch.setColor(1, 1, 1, 1);
		}
	}

	@Override
	public void leave() {
		game.appTransition.start(1);
	}
	
	@Override	
	public void load() {
		game.app = this;
		communicator.showBanners(false);
		game.main.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		
		loadAssets();
		game.moy.spine.setAnimation("dance_idle", true);
	}
	
	void reset() {
		gameOver = false;
		lives = 3;
		gameDifficulty = 1;
		redOverlayT = 0;
		symbols.clear();
		coinManager.clear();
		game.moy.spine.setAnimation("dance_idle", true);
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched; justTouched = game.main.justTouched;
		x = game.main.x; y = game.main.y;
		
		if ( loadingAssets ) {
			updateAssets();
		} else {
			// Exit is ignored while instructions are up, where closeCirc handles leaving.
			if ( justTouched && exitCirc.contains(x, y) && !instructions ) { leave(); }
			coinManager.update(delta);
			updateInstructions();
			transition.update(delta);

			// Symbols and timers freeze during instructions and game over.
			if ( instructions || gameOver ) { return; }
			
			// Iterates backwards so removeIndex does not skip the following element.
			for ( int i = symbols.size-1; i >= 0; i-- ) {
				Symbol s = symbols.get(i);
				s.update();
				if ( !s.active ) { symbols.removeIndex(i); }
			}
			
			greenA -= 3 * delta;
			cordDeg += 60 * delta;
			// The cord swings ±15 degrees with a 6 s period (360 / 60).
			cordAngle = 15 * MathUtils.cosDeg(cordDeg);
			sparkleDeg += 100 * delta;
			redOverlayT -= delta;
			// Difficulty climbs by 1 every 40 s and caps at 4 after 120 s; symbol speed is
			// 100*difficulty px/s.
			gameDifficulty += delta / 40;
			gameDifficulty = MathUtils.clamp(gameDifficulty, 1f, 4f);
			
			symbolCD -= delta;
			if ( symbolCD < 0 ) {
				symbols.add(new Symbol());
				// The interval shrinks with difficulty, with a 20% chance of a 1.2 s shortcut,
				// floored at 0.5 s; at difficulty 2 this gives 1.5 s, or 0.3 clamped to 0.5.
				symbolCD = Math.max(0.5f, 2.5f - (gameDifficulty-1) - (MathUtils.randomBoolean(0.2f) ? 1.2f : 0));
			}
			flipFloorT -= delta;
			if ( flipFloorT < -0.3f ) { flipFloorT = 0.3f; }
			
			if ( justTouched ) {
				// Only taps in the bottom button band are judged.
				if ( y < 130 ) {
					Symbol match = null;
					
					// Buttons without a symbol in the hit zone let the search go on to the next button
					buttons:
					for ( int i = 0; i < 4; i++ ) {
						if ( symbolBounds[i].contains(x, y) ) {
							pressBtn(i);
							
							for ( Symbol s : symbols ) {
								// The hit zone is posX 200–280. Symbols are appended and all move
								// at the same speed, so the first unmatched symbol found is the
								// oldest in the zone. Breaking out of both loops means one tap
								// judges one symbol.
								if ( !s.matched && s.posX > 200 && s.posX < 280 ) {
									s.setMatched();
									if ( s.type == i ) { match = s; }
									else {
										// A wrong button shrinks the symbol away and leaves match
										// null so a life is lost.
										s.setShrink();
										match = null;
									}
									
									break buttons;
								}
							}
						}
					}
					
					// match stays null both for a wrong button and when no symbol is in the zone.
					if ( match != null ) {
						greenA = 1.5f;
						game.addCoins(5);
						coinManager.addCoins(5, 240, 550);
						
						game.playSound(symbolSound[match.type]);
						// Maps the arrow type to a dance clip, for example type 0 → dance2 and
						// type 3 → dance1; the idle loop is queued to play after it.
						game.moy.spine.setAnimation("dance" + (new int[] {2, 0, 3, 1})[match.type], false);
						game.moy.spine.addAnimation("dance_idle", true);
					} else {
						lostLife();
					}
				}
			}
		} 
	}
	
	void updateInstructions() {
		// Fades at 2 per second, so a full fade in or out takes 0.5 s.
		if ( instructions && instrAlpha < 1 ) {
			instrAlpha += 2*delta;
			if ( instrAlpha > 1 ) { instrAlpha = 1; }
		}
		
		if ( !instructions && instrAlpha > 0 ) {
			instrAlpha -= 2*delta;
			if ( instrAlpha < 0 ) { instrAlpha = 0; }
		}
		
		// Buttons respond only once the panel is nearly opaque, so taps during a fade fall
		// through.
		if ( justTouched && instrAlpha >= 0.95f ) {
			if ( playCirc.contains(x, y) ) { instructions = false; }
			else if ( closeCirc.contains(x, y) ) { leave(); }
		}
	}
	
	/** An arrow symbol moving across the arrow bar. */
	class Symbol {
		float size = 1;
		boolean matched;
		/**
		 * MathUtils.random(3) is inclusive, giving one of the four types 0–3.
		 */
		int type = MathUtils.random(3);
		/**
		 * Starts centred half a texture width left of the screen, so it slides in from off-screen.
		 */
		float posX = -assets.w(arrowR[type])/2;
		boolean shrink, active = true;

		void draw() {
			main.drawTexture(arrowR[type], posX, 550, 0.75f * size, 0f);
		}
		
		public void setMatched() {
			matched = true;
		}

		void setShrink() {
			shrink = true;
		}

		void update() {
			// A shrinking symbol stops moving and collapses in place.
			if ( !shrink ) { posX += 100 * delta * gameDifficulty; }
			if ( posX > WIDTH + (assets.w(arrowR[type])/2) ) { active = false; }
			
			// Crossing the zone's right edge unmatched costs a life; setting matched ensures it is
			// charged only once.
			if ( !matched && posX > 280 ) {
				lostLife();
				matched = true;
			}
			
			if ( shrink ) {
				// Shrinks to nothing over 0.5 s, then is removed.
				size -= 2*delta;
				if ( size < 0 ) {
					size = 0;
					active = false;
				}
			}
		}
	}
}
