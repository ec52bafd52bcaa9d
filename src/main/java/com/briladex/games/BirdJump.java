/*
 * A vertical arcade mini-game in which a bird runs sideways between two tree trunks and turns back
 * at each wall. Each tap launches it upward, touching a branch or dropping below the view ends the
 * run, and coins between branches add to the player's total. load() queues assets, and update()
 * polls the AssetManager until loading finishes, then reset() builds a round. From then on
 * update() moves the bird, branches, trail, coins and camera, while draw() renders a screen-space
 * background, the camera-space world and the screen-space overlays. On game over a Transition
 * runs, and its listener calls reset() again. The static branchesCreated counter links the Branch
 * constructor to increaseBranchGap and sets the difficulty.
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
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.ObjectShaker;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class BirdJump extends AppHandler {
	
	/**
	 * MUSIC picks the track by file name, so the loaded path is music/music2.mp3.
	 */
	static final int
		WIDTH = 480,
		HEIGHT = 800,
		MUSIC = 2;
	static final boolean PORTRAIT = true;
	/**
	 * Incremented by every Branch constructor and zeroed in reset(); increaseBranchGap reads it to
	 * narrow the gaps as a run goes on.
	 */
	static int branchesCreated = 0;
		
	TextureRegion backgroundR, bushesR, instructionsR, starR, treeLeftR, treeRightR;
	TextureRegion[] birdR = new TextureRegion[4],
			branchLeftR = new TextureRegion[2],
			branchRightR = new TextureRegion[2];
	/**
	 * playCirc, closeCirc and exitCirc are hit areas in screen coordinates, while bird is the
	 * collision circle that moves in world coordinates.
	 */
	Circle playCirc = new Circle(312, 245, 60),
	closeCirc = new Circle(168, 245, 60),
	exitCirc = new Circle(443, HEIGHT-
			168, 34),
	bird = new Circle(0, 0, 28);
	/**
	 * nextBranchLeft and nextBranchRight are the world y of the next branch on each side; maxY is
	 * the camera's target y and only grows during a run.
	 */
	float birdT, delta, instrAlpha, nextBranchLeft, nextBranchRight, trailCD, velY, maxY;
	/**
	 * The camera position saved at the moment of a branch crash, so the shake during game over
	 * stays centred on it.
	 */
	float gameOverCamX, gameOverCamY;
	
	float x, y;
	boolean gameOver, goingRight, instructions, isTouched, justTouched, waitingToStart;
	/**
	 * tree0Y and tree1Y are two stacked trunk segments, each HEIGHT tall, that leapfrog each other
	 * upward.
	 */
	int birdF, tree0Y, tree1Y, wingFlaps;
	Random gen = new Random();
	Sound bird_jumpS, crashS;
	Vector3 lerp = new Vector3();
	Array<Branch> branches = new Array<Branch>();
	Array<BirdCoin> coins = new Array<BirdCoin>();
	Array<Trail> trail = new Array<Trail>();
	/**
	 * When the transition finishes it calls reset(), which starts a fresh round.
	 */
	TransitionListener listener = new TransitionListener() {
		
		@Override
		public void transitionDone(int code) {
			reset();
		}
	};
	
	AssetManager manager = new AssetManager();
	OrthographicCamera cam = new OrthographicCamera();
	ShapeRenderer debug;
	ObjectShaker shaker;
	Transition transition;
	
	public BirdJump(Game game) {
		super(game);
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		
		shaker = new ObjectShaker();
		
		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);
	}
		
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(cam.combined);
		debug.updateMatrices();
		
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
		debug.begin(ShapeType.Filled);
		debug.circle(bird.x, bird.y, bird.radius);
		for(Branch branch : branches)
			debug.circle(branch.bounds.x, branch.bounds.y, branch.bounds.radius);
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * The transition is drawn every frame, but the text appears only while gameOver is set.
	 */
	private void drawGameOver() {
		transition.draw();
		
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	/**
	 * This sets velY rather than adding to it, so each flap gives the same launch speed. Pending
	 * wing animations are capped at two.
	 */
	private void flap() {
		g.playSound(bird_jumpS, 1);
		velY = 450;
		wingFlaps++;
		if (wingFlaps > 2)
			wingFlaps = 2;
	}
	
	/**
	 * birdT counts down, and while flaps are pending the frame advances every 0.05 s. Wrapping
	 * past frame 3 uses up one flap, so one flap lasts four frames, about 0.2 s.
	 */
	private void flapWings() {
		birdT -= delta;
		if (birdT < 0 && wingFlaps > 0) {
			birdT = .05f;
			birdF++;
			if (birdF == 3 && waitingToStart)
				velY = 100;
			if (birdF > 3) {
				birdF = 0;
				wingFlaps--;
			}
		}
	}
	
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	
	/**
	 * Linear count over the live branches, used by the Branch constructor to balance the two
	 * sides.
	 */
	private int getBranchesOnRight() {
		int count = 0;
		for (Branch branch : branches) if (branch.rightSide) count++;
		return count;
	}
	
	/**
	 * Example: with 45 branches created the gap is random in [240, 380]. If nextBranchRight is 100
	 * and the gap is 300, a coin goes at (400, 250) and nextBranchRight becomes 400. After 50
	 * branches a second coin sits 40 px inward and 20 px lower.
	 */
	private void increaseBranchGap(boolean rightSide) {
		float expectedDistance = 260, max = 450;

		if(branchesCreated > 70) {
            expectedDistance = 175;
            max = 220;
        } else if(branchesCreated > 60) {
            expectedDistance = 180;
            max = 250;
        } else if(branchesCreated > 50) {
            expectedDistance = 210;
            max = 320;
        } else if(branchesCreated > 40) {
            expectedDistance = 240;
            max = 380;
        }

        float nextDistance = MathUtils.random(expectedDistance, max);
		if(rightSide) {
            if(branchesCreated > 50) {
                coins.add(new BirdCoin(400, nextBranchRight + nextDistance/2));
                coins.add(new BirdCoin(360, nextBranchRight + nextDistance/2 - 20));
            } else {
                coins.add(new BirdCoin(400, nextBranchRight + nextDistance/2));
            }
			nextBranchRight += nextDistance;
		} else {
            if(branchesCreated > 50) {
                coins.add(new BirdCoin(80, nextBranchLeft + nextDistance/2));
                coins.add(new BirdCoin(120, nextBranchLeft + nextDistance/2 - 20));
            } else {
                coins.add(new BirdCoin(80, nextBranchLeft + nextDistance/2));
            }
			nextBranchLeft += nextDistance;
		}
	}
		
	/**
	 * Setting loadingAssets makes update() poll updateAssets() instead of running the game.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.moy);
		manager.load("arcade/birdJump/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/birdJump/bird_jump.mp3", Sound.class);
		manager.load("arcade/birdJump/crash.mp3", Sound.class);
		manager.load("arcade/birdJump/trees.png", Texture.class);
	}
		
	/**
	 * manager.update() returns true only once everything is loaded. Only then are the regions,
	 * sounds and music fetched and the first round built by reset().
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get("arcade/birdJump/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			
			// Trees
			Texture texture = manager.get("arcade/birdJump/trees.png", Texture.class);
			texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

            // trees.png holds two 56x800 trunk strips, at x 0 and x 66.
            treeLeftR = new TextureRegion(texture, 0, 0, 56, 800);
            treeRightR = new TextureRegion(texture, 66, 0, 56, 800);
			
			starR = atlas.findRegion("star");
			bushesR = atlas.findRegion("bushes");
			Tools.loadArray(atlas, birdR, "bird");
			Tools.loadArray(atlas, branchLeftR, "branchLeft");
			Tools.loadArray(atlas, branchRightR, "branchRight");
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			crashS = manager.get("arcade/birdJump/crash.mp3", Sound.class);
			bird_jumpS = manager.get("arcade/birdJump/bird_jump.mp3", Sound.class);
			
            loadingAssets = false;
            reset();
        }
    }

    /**
     * Each new Branch places itself at the current next slot and moves that slot up, so branches
     * must be created one after another.
     */
    void createBranches(int branches) {
        for(int i = 0; i < branches; i++) {
        	this.branches.add(new Branch());
        }
    }
	
	@Override
	public void dispose() {
		manager.clear();
	}
	
	/**
	 * The background is drawn with blending off because it is opaque. World objects follow in
	 * camera space, then the bushes and UI in screen space, and finally the transition on top.
	 */
	@Override
	public void draw() {
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, shaker.x, shaker.y);
		b.enableBlending();
		b.end();
		
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		for (Branch branch : branches) branch.draw();
		for (Trail trail : trail) trail.draw();
		for (BirdCoin coin : coins) coin.draw();
        
		b.draw(treeLeftR, -10, tree0Y);
		b.draw(treeRightR, WIDTH + 10 - a.w(treeRightR), tree0Y);
		b.draw(treeLeftR, -10, tree1Y);
		b.draw(treeRightR, WIDTH + 10 - a.w(treeRightR), tree1Y);
		// The sprite is offset 8 px against the direction of travel and mirrored when going left.
		// Its tilt is 30 + velY/20 degrees, so at velY 450 the tilt is 52.5.
		m.drawTexture(birdR[birdF], bird.x + (goingRight ? -8 : 8), bird.y + 3, !goingRight, false, 1, (30 + velY / 20) * (goingRight ? 1 : -1));
		
		g.renderFlyingCoins();
		
		b.end();
		
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		b.draw(bushesR, shaker.x, shaker.y);
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		drawGameOver();
	}
	
	/**
	 * The exit button fades out as the instructions fade in.
	 */
	void drawDefaultUI() {
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		float instrOpposite = 1 - instrAlpha;
		b.setColor(1, 1, 1, instrOpposite);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, 165);
	}
	
	void drawInstructions() {
		if(instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			// The panel is scaled by instrAlpha around its centre, so it grows while it fades in.
			b.draw(instructionsR, 245-(a.w(instructionsR))/2, 200, (a.w(instructionsR)/2), (a.h(instructionsR)/2), a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}
	
	@Override
	public void leave() {
		g.appTransition.start(1);
	}
	
	@Override
	public void load() {
		g.app = this;
        g.m.setOrientation(PORTRAIT);

		instrAlpha = 1;
		instructions = true;
		
		loadAssets();
	}
	
	/**
	 * branchesCreated is zeroed before createBranches(30), so the difficulty restarts. The first
	 * left branch starts higher (300–500) than the first right one (50–200).
	 */
	void reset() {
		trail.clear();
		gameOver = false;
		goingRight = true;
		coins.clear();
		
		waitingToStart = true;
		bird.x = 100;
		bird.y = 180;
		trailCD = 0;
		tree0Y = 0;
		velY = 0;
		wingFlaps = 0;
		tree1Y = HEIGHT;
		branchesCreated = 0;
		nextBranchLeft = MathUtils.random(300f, 500f);
		nextBranchRight = MathUtils.random(50f, 200f);
		
		cam.position.y = HEIGHT/2;
		cam.update();
		
		maxY = HEIGHT/2;
		branches.clear();
		createBranches(30);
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
		}
		else {
			shaker.update(delta);
			transition.update(delta);
			
			if (gameOver) {
				// During game over the camera moves only while shaking, and only around the saved
				// crash position.
				if (shaker.active) cam.position.set(gameOverCamX + shaker.x, gameOverCamY + shaker.y, 0);
			}
			
			if (!instructions && !gameOver) {
				if (waitingToStart) {
					if (justTouched && !exitCirc.contains(x, y)) {
						waitingToStart = false;
						flap();
					}
				}
				else {
					// Gravity is 13 per 1/60 s frame scaled by delta, which is 780 px/s². A flap
					// at 450 therefore rises about 450²/(2·780) ≈ 130 px.
					velY -= ((13f) * ((60f) * delta));
					bird.y += velY * delta;
					
					trailCD -= delta;
					if (trailCD < 0) {
						trailCD = .2f;
						trail.add(new Trail());
					}
					
					int i;
					// The loop runs backward so removeIndex skips nothing. A branch more than 80
					// px below the view is replaced by a new one higher up, which keeps the count
					// at 30. Appended branches are not updated until the next frame.
					for (i = branches.size - 1; i >= 0; i--) {
						Branch branch = branches.get(i);
						branch.update();
						
						if (branch.bounds.y < cam.position.y - HEIGHT/2 - 80) {
							branches.removeIndex(i);
							branches.add(new Branch());
						}
					}

					// The camera eases 8% per frame toward maxY and is rounded to whole pixels.
					lerp.set(WIDTH/2, maxY, 0);
					cam.position.lerp(lerp, .08f);
					cam.position.y = MathUtils.round(cam.position.y);
					bird.x += (goingRight ? 1 : -1) * (delta * 220);
					
					// The target sits 150 px above the bird's highest point (HEIGHT/2 − 250), so
					// once settled the bird is about 250 px above the bottom of the view.
					if (bird.y + HEIGHT/2 - 250 > maxY) maxY = bird.y + HEIGHT/2 - 250;
					// A segment that ends up a full HEIGHT below the view bottom jumps up
					// 2·HEIGHT, landing above the other segment.
					if (tree0Y <= cam.position.y - HEIGHT/2 - HEIGHT) tree0Y += HEIGHT * 2;
					if (tree1Y <= cam.position.y - HEIGHT/2 - HEIGHT) tree1Y += HEIGHT * 2;
					
					// 82.5 px from either edge the bird is clamped and turns around.
					if (bird.x > WIDTH - 82.5f) {
						bird.x = WIDTH - 82.5f;
						goingRight = false;
					}
					else if (bird.x < 82.5f) {
						bird.x = 82.5f;
						goingRight = true;
					}
					
					for (i = trail.size - 1; i >= 0; i--) {
						Trail trail = this.trail.get(i);
						trail.update();
						if (trail.scale <= 0 || trail.alpha <= 0) this.trail.removeIndex(i);
					}
										
					for (i = coins.size - 1; i >= 0; i--) {
						BirdCoin coin = coins.get(i);
						coin.update();
						
						if (coin.collected || coin.bounds.y < cam.position.y - HEIGHT/2 - 50) 
							coins.removeIndex(i);
					}
					
					// Dropping more than radius + 10 px below the view ends the run.
					if (bird.y < cam.position.y - HEIGHT/2 - bird.radius - 10) gameOver();
					
					flapWings();
					
					// A tap during play flaps again, unless it lands on the exit button.
					if (justTouched && !exitCirc.contains(x, y)) flap();
				}
			}
			
			// Exit works whenever the instructions are hidden, including during game over.
			if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
			
			updateInstructions();
		}
	}
	
	/**
	 * The instructions fade at 2 per second, so about 0.5 s. Their buttons respond only once alpha
	 * is at least 0.95.
	 */
	void updateInstructions() {
		if(instructions && instrAlpha < 1) {
			instrAlpha += (2 * delta);
			if(instrAlpha > 1) instrAlpha = 1;
		}
		if(!instructions && instrAlpha > 0) {
			 instrAlpha -= (2 * delta);
			if(instrAlpha < 0) instrAlpha = 0;
		}
		if(justTouched && instrAlpha >= .95f) {
			if(playCirc.contains(x, y)) {
				instructions = false;
            }
			else if(closeCirc.contains(x, y)) {
                leave();
            }
		}
	}
	
	/**
	 * On overlap a coin awards 3 coins and spawns 5 flying coins, and the update loop removes it
	 * by its collected flag. The animation cycles 20 frames at 0.04 s each.
	 */
	class BirdCoin {
		boolean collected;
		Circle bounds = new Circle();
		float coinTime;
		int coinFrame;
		
		BirdCoin (float x, float y) {
			bounds.set(x, y, 30);
		}
		
		void draw() {
			m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, false, false, 1, 0);
		}
		
		void update() {
			if (Intersector.overlaps(bounds, bird)) {
				collected = true;
				g.addCoins(3);
				g.playSound(a.coinS);
				for (int i = 0; i < 5; i++)
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, .8f, true));
				
			}

			coinTime += delta;
			if (coinTime >= .04f) {
				coinTime = 0;
				coinFrame++;
				if (coinFrame > 19) coinFrame = 0;
			}
		}
	}
	
	/**
	 * With 20 or more right-side branches the new one goes left; with 10 or fewer it goes right;
	 * otherwise the side is random.
	 */
	class Branch {
		Circle bounds = new Circle();
		boolean rightSide;
		TextureRegion texture;
		
		Branch() {
			branchesCreated++;

			int branchesOnRight = getBranchesOnRight();
			if(branchesOnRight >= 20) {
				rightSide = false;
			} else if(branchesOnRight <= 10) {
				rightSide = true;
			} else {
				rightSide = MathUtils.randomBoolean();
			}
			
			texture = rightSide ? branchRightR[0] : branchLeftR[0];
			
			bounds.x = rightSide ? (442 - a.w(texture)) : 38;
			bounds.y = rightSide ? nextBranchRight : nextBranchLeft;
			bounds.radius = 22;
			
			increaseBranchGap(rightSide);
		}
		
		void draw() {
			// Drawn at 80% of the atlas size
			if (!rightSide) {
				b.draw(texture, 32, bounds.y - 24, a.w(texture) * .8f, a.h(texture) * .8f);
			}
			else {
				b.draw(texture, 374, bounds.y - 24, a.w(texture) * .8f, a.h(texture) * .8f);
			}
		}
		
		void update() {
			// Collision is tested every frame with radius 18 at a fixed x of 83 or 397, not at the
			// placement set in the constructor.
			bounds.radius = 18;
			bounds.x = rightSide ? 397 : 83;
			
			if (Intersector.overlaps(bird, bounds)) {
				g.playSound(crashS, 1);
				shaker.shake(1, 10);
				// The camera position is saved before gameOver() so the shake has a centre to work
				// around.
				gameOverCamX = cam.position.x;
				gameOverCamY = cam.position.y;
				gameOver();
			}
		}
	}
	
	/**
	 * A star is spawned every 0.2 s at the bird. Alpha starts at 2 and is clamped to 1 when drawn,
	 * so it stays opaque for about 0.5 s. Alpha reaches 0 after about 1.05 s, before scale does at
	 * about 1.14 s, so that is when the update loop removes it.
	 */
	class Trail {
		float alpha = 2;
		float rotation;
		float scale = .8f;
		float posX = bird.x, posY = bird.y;
		
		void draw() {
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			m.drawTexture(starR, posX, posY, false, false, scale, rotation);
			b.setColor(Color.WHITE);
		}
		
		void update() {
			alpha -= 1.9f * delta;
			scale -= .7f * delta;
			rotation += 200 * delta;
		}
	}
	
}
