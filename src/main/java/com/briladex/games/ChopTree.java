/*
 * Runs a one-screen tree-chopping arcade game on a 480x800 camera. load() resets the state and
 * queues assets, and update() pumps the AssetManager until loading finishes; after that it drives
 * the timer, the falling logs, the debris and touch input, while draw() renders the scene. A tap
 * on the left or right half calls chop(), which moves five recycled log slots down 130 units,
 * refills the timer and checks the twigs against the chopper's side. gameOver() starts a
 * Transition, and its listener calls reset() when the transition reports done. Debris reads the
 * outer delta, the generator and the texture regions.
 */
package com.briladex.games;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class ChopTree extends AppHandler {

  /**
   * Subfolder inside "arcade/" that every game-specific asset path is built from.
   */
  static final String folder = "chopTree";

  static final int WIDTH = 480, HEIGHT = 800, MUSIC = 3;
  /**
   * Seconds on a full timer bar; also the upper limit that chop() clamps gameT to.
   */
  static final float GAME_T_START = 3f;

  /**
   * delta is cached per frame so that Debris.update() and updateInstructions() can use it without
   * taking a parameter.
   */
  float delta, whiteOverlayT, chopT, gameT, instrAlpha, x, y;

  int score, currentLog, record;
  boolean instructions, gameOver, nextHasTwig, justTouched, isTouched, gameStarted, chopperRightSide;

  /**
   * Parallel arrays, one entry per log slot: treeY is the drawn height, treeTargetY the height the
   * log slides down to, and twig is 0 for none, 1 for a twig on the right and 2 for one on the
   * left.
   */
  float[] treeY = new float[5];
  float[] treeTargetY = new float[5];
  int[] twig = new int[5];

  Random gen = new Random();

  /**
   * Touch areas in camera coordinates: play and close on the instructions panel, plus the exit
   * button.
   */
  Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
      exitCirc = new Circle(443, 660, 34);

  AssetManager manager;
  Transition transition;
  ShapeRenderer debug;

  OrthographicCamera cam = new OrthographicCamera();

  TextureRegion backgroundR, instructionsR, barR, twigR, axeR,
      axeSwungR, timerR, rootR;

  TextureRegion[] debrisR = new TextureRegion[4];
  TextureRegion treeR;
  Sound breakS, ouchS;

  Array<Debris> debris = new Array<Debris>();

  public ChopTree(Game game) {
    super(game);
    cam.setToOrtho(false, WIDTH, HEIGHT);
    debug = new ShapeRenderer();
    manager = new AssetManager();

    record = game.prefs.getInteger("timber_record");

    transition = new Transition(game);
    transition.setSpeed(0.7f);
    transition.setBlackoutDuration(0.6f);
    transition.setListener(listener);
  }

  /**
   * Each successful chop spawns two pieces of debris at the chopping point.
   */
  private void createDebris() {
    for ( int i = 0; i < 2; i++ ) {
      debris.add(new Debris(240, 280));
    }
  }

  private void drawDebug() {
    Gdx.gl.glEnable(GL20.GL_BLEND);

    debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
    debug.updateMatrices();

    setDebugColor(Color.RED);
    debug.begin(ShapeRenderer.ShapeType.Filled);
    debug.end();

    Gdx.gl.glDisable(GL20.GL_BLEND);
  }

  /**
   * Called after batch.end() because the transition draws on its own; the text shows only while
   * gameOver is set.
   */
  private void drawGameOver() {
    transition.draw();
    if ( gameOver ) {
      batch.begin();
      assets.font.setColor(1, 1, 1, 1);
      assets.font.getData().setScale(1f);
      assets.font.draw(batch, "Game\nOver", 0, 460, WIDTH, Align.center, true);
      batch.end();
    }
  }

  /**
   * reset() is not called here; it runs from the transition listener, so the board stays frozen
   * until the transition finishes.
   */
  private void gameOver() {
    gameOver = true;
    transition.start(0);
  }

  /**
   * While loadingAssets is true, update() only calls updateAssets().
   */
  private void loadAssets() {
    loadingAssets = true;
    Tools.setupLoadingScreen(game.moy);

    manager.load("music/music" + MUSIC + ".mp3", Music.class);
    manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
    manager.load("arcade/" + folder + "/tree.png", Texture.class);
    manager.load("arcade/" + folder + "/break.mp3", Sound.class);
    manager.load("arcade/" + folder + "/ouch.mp3", Sound.class);
  }

  private void setDebugColor(Color color) {
    debug.setColor(color.r, color.g, color.b, 0.6f);
  }

  private void updateAssets() {
    // Progress is read before update(), so the loading screen lags the real progress by one frame.
    loadingProgress = manager.getProgress();
    if ( manager.update() ) {
      assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

      TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
      backgroundR = atlas.findRegion("background");
      instructionsR = atlas.findRegion("instructions");
      barR = atlas.findRegion("bar");
      timerR = atlas.findRegion("timer");
      twigR = atlas.findRegion("twig");
      axeR = atlas.findRegion("axe");
      // The log is a 171x130 region from the top-left of tree.png; its height matches the 130-unit
      // slot spacing.
      treeR = new TextureRegion(manager.get("arcade/" + folder + "/tree.png", Texture.class), 171, 130);

      axeSwungR = atlas.findRegion("axeSwung");
      rootR = atlas.findRegion("root");
      Tools.loadArray(atlas, debrisR, "debris");

      breakS = manager.get("arcade/" + folder + "/break.mp3", Sound.class);
      ouchS = manager.get("arcade/" + folder + "/ouch.mp3", Sound.class);
      loadingAssets = false;
    }
  }

  void addScore(int points) {
    score += points;
    game.addCoins(points);
  }

  /**
   * Each chop adds 0.25 s, capped at 3, so from 2.9 s it goes to 3, not 3.15.
   */
  void chop(boolean rightSide) {
    chopperRightSide = rightSide;
    chopT = 0.1f;
    whiteOverlayT = 0.2f;
    gameT += 0.25f;
    if ( gameT > GAME_T_START ) {
      gameT = GAME_T_START;
    }
    // First check: a twig on the current log on the side being chopped ends the game before the
    // tree moves.
    if ( twig[currentLog] == 1 && rightSide || twig[currentLog] == 2 && !rightSide ) {
      game.playSound(ouchS);
      gameOver();
    } else {
      for ( int i = 0; i < 5; i++ ) {
        treeTargetY[i] -= 130;
        // The exact float comparison holds because targets stay at 182 + 130k with whole numbers,
        // and subtracting 130 keeps them exact.
        if ( treeTargetY[i] == 182 ) {
          currentLog = i;
        }
        // A slot pushed below 182 is recycled to the top: it is drawn at 832 and slides to 702.
        // nextHasTwig alternates, so every second new log gets a random twig side.
        if ( treeTargetY[i] < 182 ) {
          treeY[i] = 832;
          treeTargetY[i] = 702;
          if ( nextHasTwig ) {
            twig[i] = gen.nextInt(2) + 1;
          } else {
            twig[i] = 0;
          }
          nextHasTwig = !nextHasTwig;
        }
      }
      // Second check: after the shift, the new current log's twig lands on the chopper's side.
      if ( twig[currentLog] == 1 && rightSide || twig[currentLog] == 2 && !rightSide ) {
        game.playSound(ouchS);
        gameOver();
      } else {
        game.playSound(breakS, 0.8f);
        addScore(2);
        createDebris();
      }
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

    // The background is drawn with blending off because it fully covers the screen.
    batch.disableBlending();
    batch.draw(backgroundR, 0, 0);
    batch.enableBlending();

    for ( int i = 0; i < 5; i++ ) {
      if ( twig[i] == 1 ) {
        batch.draw(twigR, 300, (int) (20 + treeY[i]));
      } else if ( twig[i] == 2 ) {
        // A negative width mirrors the twig for the left side.
        batch.draw(twigR, 180, (int) (20 + treeY[i]), -assets.w(twigR), assets.h(twigR));
      }
      batch.draw(treeR, 240 - assets.w(treeR) / 2, (int) treeY[i]);
    }
    if ( chopperRightSide ) {
      // On the right side the axe is mirrored by drawing it from x 465 with a negative width; the
      // swung sprite shows while chopT is above 0, which lasts 0.1 s after a chop.
      batch.draw(chopT > 0 ? axeSwungR : axeR, 465, 140, -assets.w(axeSwungR), assets.h(axeSwungR));
    } else {
      batch.draw(chopT > 0 ? axeSwungR : axeR, 15, 140, assets.w(axeSwungR), assets.h(axeSwungR));
    }
    main.drawTexture(rootR, 230, 137);

    for ( Debris debris : debris ) {
      debris.draw();
    }

    main.drawTexture(timerR, 240, 70);
    // The bar's width is scaled by the time left, e.g. gameT 1.5 of 3 draws it at half width.
    batch.draw(barR, 240 - assets.w(barR) / 2, 66, assets.w(barR) * gameT / GAME_T_START, assets.h(barR));
    if ( whiteOverlayT > 0 ) {
      // The flash alpha starts at 0.2 * 3 = 0.6 and fades to 0 as whiteOverlayT counts down.
      batch.setColor(1, 1, 1, whiteOverlayT * 3);
      batch.draw(assets.whiteR, 240 - assets.w(barR) / 2, 66, assets.w(barR) * gameT / GAME_T_START, assets.h(barR));
      batch.setColor(Color.WHITE);
    }

    drawDefaultUI();
    drawInstructions();
    batch.end();
    drawGameOver();
  }

  void drawDefaultUI() {
    // The exit button fades in exactly as the instructions fade out.
    float uiAlpha = 1 - instrAlpha;
    batch.setColor(1, 1, 1, uiAlpha);
    main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y);
    batch.setColor(1, 1, 1, 1);
    game.drawCoins(-2, 165);
  }

  void drawInstructions() {
    if ( instrAlpha == 0 ) {
      return;
    }
    batch.setColor(1, 1, 1, instrAlpha);
    // The panel is scaled as well as faded by instrAlpha, so it grows while appearing.
    batch.draw(instructionsR, 245 - assets.w(instructionsR) / 2, 200, assets.w(instructionsR) / 2,
        assets.h(instructionsR) / 2, assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0);
    batch.setColor(1, 1, 1, 1);
  }

  @Override
  public void leave() {
    game.appTransition.start(1);
  }

  @Override
  public void load() {
    game.app = this;
    game.main.setOrientation(true);
    instrAlpha = 1;
    instructions = true;
    reset();

    loadAssets();
  }

  void reset() {
    gameOver = false;
    gameStarted = false;
    for ( int i = 0; i < 5; i++ ) {
      // Slots start stacked 130 apart, from 182 up to 702, with twigs only in slots 1 and 3.
      treeY[i] = i * 130 + 182;
      treeTargetY[i] = treeY[i];
      if ( i != 1 && i != 3 ) {
        twig[i] = 0;
      } else {
        twig[i] = gen.nextInt(2) + 1;
      }
    }
    nextHasTwig = true;
    chopT = 0;
    currentLog = 1;
    gameT = GAME_T_START;
    debris.clear();
  }

  TransitionListener listener = new TransitionListener() {

    @Override
    public void transitionDone(int to) {
      reset();
    }
  };

  @Override
  public void update(float delta) {
    this.delta = delta;
    isTouched = game.main.isTouched;
    justTouched = game.main.justTouched;
    x = game.main.x;
    y = game.main.y;
    if ( loadingAssets ) {
      updateAssets();
    } else {
      transition.update(delta);
      if ( justTouched && exitCirc.contains(x, y) && !instructions ) {
        leave();
      }
      if ( !gameOver ) {
        if ( !instructions && gameStarted ) {
          // The timer drains only after the first play tap with the instructions dismissed.
          gameT -= delta;
          if ( gameT <= 0 ) {
            gameOver();
          }
        }
        // Iterating backwards lets removeIndex() drop finished debris without skipping the next
        // element.
        for ( int i = debris.size - 1; i >= 0; i-- ) {
          Debris debris = this.debris.get(i);
          debris.update();
          if ( !debris.active ) {
            this.debris.removeIndex(i);
          }
        }

        for ( int i = 0; i < 5; i++ ) {
          if ( treeY[i] > treeTargetY[i] ) {
            // Logs fall at 930 units per second, clamped at their target, so a 130-unit drop takes
            // about 0.14 s.
            treeY[i] -= 930 * delta;
            if ( treeY[i] < treeTargetY[i] ) {
              treeY[i] = treeTargetY[i];
            }
          }
        }

        // Both timers keep going negative; they are only ever compared against 0.
        whiteOverlayT -= delta;
        chopT -= delta;

        if ( justTouched && (!exitCirc.contains(x, y) && !instructions) ) {
          gameStarted = true;
          // Only taps between heights 120 and 700 chop, and the half of the screen picks the side.
          if(y > 120 && y < 700){
            if ( x < 240 ) {
              chop(false);
            } else {
              chop(true);
            }
          }
        }

        updateInstructions();
      }
    }
  }

  void updateInstructions() {
    // Fading runs at 2 per second, so a full fade takes half a second.
    if ( instructions && instrAlpha < 1 ) {
      instrAlpha += delta * 2;
      if ( instrAlpha > 1 ) {
        instrAlpha = 1;
      }
    }
    if ( !instructions && instrAlpha > 0 ) {
      instrAlpha -= delta * 2;
      if ( instrAlpha < 0 ) {
        instrAlpha = 0;
      }
    }
    if ( justTouched ) {
      // The panel buttons respond only when the panel is almost fully visible.
      if ( instrAlpha >= 0.95f ) {
        if ( playCirc.contains(x, y) ) {
          instructions = false;
        } else if ( closeCirc.contains(x, y) ) {
          leave();
        }
      }
    }
  }

  public class Debris {
    Vector2 pos = new Vector2();
    Vector2 vel = new Vector2();

    private int type;
    private float gravity, rotation, rotSpd;

    boolean active;

    Debris(float x, float y) {
      // Makes sure the outer assets reference is set before draw() uses debrisR.
      ChopTree.this.assets = game.assets;
      active = true;
      type = MathUtils.random(3);
      pos.set(x, y);
      gravity = 9;

      boolean left = MathUtils.randomBoolean();
      // The horizontal drift is 30 to 170 units per second, and the spin direction is opposite to
      // the drift.
      vel.x = (left ? 1 : -1) * (30 + gen.nextFloat() * 140);
      vel.y = 220 + gen.nextFloat() * 100;
      rotSpd = MathUtils.random(0.6f, 1.4f) * (left ? -1 : 1);
    }

    public void draw() {
      main.drawTexture(debrisR[type], pos.x, pos.y, 1, rotation);
    }

    public void update() {
      // Gravity works out to 450 units per second squared, and the fall speed is capped at 600.
      vel.y -= 50 * (gravity * delta);
      rotation += 100 * (rotSpd * delta);
      if ( vel.y < -600 ) {
        vel.y = -600;
      }
      // The check runs before the move, so a piece moves for one more frame before update()
      // removes it.
      if ( pos.y < -140 ) {
        active = false;
      }
      pos.x += vel.x * delta;
      pos.y += vel.y * delta;
    }

  }

}
