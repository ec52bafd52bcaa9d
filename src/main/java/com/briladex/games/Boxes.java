/*
 * A crate-dodging arcade minigame in a fixed 480x800 view: crates and coins drop into six 80-unit
 * columns, and the character walks toward whichever screen half is touched, climbs crates it
 * pushes against, and picks up coins. update drives every frame: it polls the asset manager until
 * loading ends, then advances the transition and shaker, fires spawnBoxes on a timer that shortens
 * with gameTime, scrolls height toward heightTarget, and, once started and not over, runs moveMoy
 * and the box and coin updates. Object bounds are kept without the scroll, and draw adds height
 * when rendering. A falling crate touching the hurt box calls gameOver, which saves the record and
 * starts a transition whose listener calls reset.
 */
package com.briladex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Coin;
import com.briladex.utils.PooledParticle;
import com.briladex.utils.ScreenShaker;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

import java.util.Random;

public class Boxes extends AppHandler{

	TextureRegion backgroundR,groundR,instructionsR;
	/**
	 * height is the vertical scroll added to every drawn object. groundY is the floor level for
	 * falling objects. moyAcc is the character's fall speed. xOffset nudges the sprite while it is
	 * rotated for climbing.
	 */
	float x,y,delta, height,heightTarget,groundY,spawnCD,gameTime,moyAcc,fallMultiplier,instrAlpha,xOffset;
	boolean justTouched,isTouched,instructions,started,gameOver,climbing;
	Random gen = new Random();
	/**
	 * Button hit areas in camera units, so touches are compared after the game maps them into the
	 * same 480x800 space.
	 */
	Circle playCirc = new Circle(312,245,60);
	Circle closeCirc = new Circle(168,245,60);
	Circle exitCirc = new Circle(443,632,34);
	/**
	 * Also the crate bounds height; spawnBoxes lowers heightTarget by 142, which is two of these.
	 */
	static final float BOX_HEIGHT = 71;
	static final int MUSIC = 3;
	Sound crate_impactS;
	int crates;
	TextureRegion[] crateR = new TextureRegion[2];
	
	Array<Box> boxes = new Array<Box>();
	/**
	 * spawnLocations holds the columns already used in the current spawnBoxes call.
	 * possibleCrateLoc is a pool of twelve entries, each column twice, drawn without replacement
	 * and refilled when empty.
	 */
	Array<Integer> spawnLocations = new Array<Integer>();
	Array<Integer> possibleCrateLoc = new Array<Integer>();
	Array<BoxCoin> coins = new Array<BoxCoin>();
	Array<PooledParticle> particles = new Array<PooledParticle>();
	Rectangle leftBound = new Rectangle(), rightBound = new Rectangle(),
			groundBound = new Rectangle(), hurtBound = new Rectangle();
	
	/**
	 * The id is ignored: any finished transition restarts the round.
	 */
	TransitionListener listener =new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	}; 
	
	OrthographicCamera cam = new OrthographicCamera();
	ScreenShaker shaker;
	AssetManager manager;
	ParticleEffectPool fxPool;
	ShapeRenderer debug;
	int record;
	Transition transition;
	
	public Boxes(Game _game) {
		super(_game);
		// All positions and touch coordinates below assume this 480x800 virtual size.
		cam.setToOrtho(false,480,800);
		shaker = new ScreenShaker(cam);
		manager = new AssetManager();

		ParticleEffect fx = new ParticleEffect(); 
		fx.load(Gdx.files.internal("particles/crateSmoke"), Gdx.files.internal("particles"));
		// Smoke effects are pooled, starting with 5 and keeping at most 30 free, because a new one
		// is obtained on every crate landing.
		fxPool = new ParticleEffectPool(fx, 5, 30);
		
		debug = new ShapeRenderer();
		
		record = _game.prefs.getInteger("crateRecord");
		transition = new Transition(_game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);
	}
	
	/**
	 * Runs after draw has ended the main batch, because transition.draw is called outside it and
	 * the text opens its own batch.
	 */
	private void drawGameOver() {
		transition.draw();
		if(gameOver){
			batch.begin();
			assets.font.setColor(1,1,1,1);
			assets.font.getData().setScale(1f);
			assets.font.draw(batch, "Game\nOver", 0,460,480,Align.center,true);
			batch.end();
		}
	}
	
	private void gameOver() {
		// The record changes only when strictly beaten, so a tie leaves the stored value as it is.
		if(crates > record){
			record = crates;
			game.prefs.putInteger("crateRecord", record);
		}
		
		game.playSound(assets.ouchS,1);
		game.moy.setAnimation("idle0", true);
		gameOver = true;		
		transition.start(0);
	}
	
	private void loadAssets() {	
		// While loadingAssets is set, update does nothing except call updateAssets.
		loadingAssets = true;
		Tools.setupLoadingScreen(game.moy);
		manager.load("arcade/boxes/items.atlas",TextureAtlas.class);
		manager.load("arcade/boxes/crateImpact.mp3",Sound.class);
		manager.load("music/music" + MUSIC + ".mp3",Music.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true only once everything queued is loaded. Until then the
		// regions and crate sound stay null.
		if(manager.update()){
			TextureAtlas atlas = manager.get("arcade/boxes/items.atlas",TextureAtlas.class);
			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3",Music.class));
			
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			groundR = atlas.findRegion("ground");

			Tools.loadArray(atlas, crateR, "crate");
			crate_impactS = manager.get("arcade/boxes/crateImpact.mp3",Sound.class);
			
			loadingAssets = false;
			game.moy.setSize(.35f);
		}		
	}
	
	/**
	 * Only crates in the same column are tested. The first overlapping crate in array order is
	 * returned, whether it has landed or not.
	 */
	Box checkBoxCollision(Box a){
		for (Box b : boxes){
			if (a == b) continue;
			if(a.tileX == b.tileX){
				if(Intersector.overlaps(b.bounds, a.bounds)){ 
					return b;
				}
			}
		}
		return null;
	}
	
	/**
	 * Coins test only against crates, so two coins in one column never stack on each other.
	 */
	Box checkCoinCollision(BoxCoin c){
		for(Box b : boxes){
			if(c.tileX == b.tileX){
				if(Intersector.overlaps(b.bounds, c.bounds)){ 
					return b;
				}
			}
		}
		return null;
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		Gdx.gl.glClearColor(0.5019608f,0.8980392f,1,1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		batch.draw(backgroundR, 0,0);
		batch.draw(groundR, -3,height);
		for(BoxCoin c : coins) c.draw();
		for(Box b : boxes) b.draw();
		
		// Walks backward so removeIndex does not skip the next particle. Finished effects go back
		// to the pool.
		for(int i = particles.size-1; i >= 0;--i){
			PooledParticle p = particles.get(i);
			p.draw(batch,delta,height);
			if(p.fx.isComplete()){
				p.fx.free();
				particles.removeIndex(i);
			}
		}
		game.moy.setSize(.35f);
		// The sprite is centred on the feet box. xOffset shifts it by 2 units while rotated on a
		// crate side.
		game.moy.draw(groundBound.x + groundBound.width/2 + xOffset,groundBound.y+height,delta);

		game.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();
		batch.end();
		drawGameOver();
	}
	
	void drawDebug(){
		debug.setColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(groundBound.x,groundBound.y,groundBound.width,groundBound.height);
		debug.setColor(Color.YELLOW);
		debug.rect(leftBound.x, leftBound.y, leftBound.width, leftBound.height);
		debug.rect(rightBound.x, rightBound.y, rightBound.width, rightBound.height);
		debug.setColor(Color.BLUE);
		debug.rect(hurtBound.x, hurtBound.y, hurtBound.width, hurtBound.height);
		debug.end();
	}
	
	void drawDefaultUI() {
		// The exit button fades out while the instructions fade in.
		float alpha = 1-instrAlpha; 
		batch.setColor(1,1,1,alpha);
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y);
		batch.setColor(1,1,1,1);
		game.drawCoins(-2,165);
	}
	
	void drawInstructions(){
		if(instrAlpha!=0){
			batch.setColor(1, 1, 1,instrAlpha);
			// The panel is scaled by instrAlpha around its centre, so it grows and fades together.
			batch.draw(instructionsR,245-assets.w(instructionsR)/2,200,assets.w(instructionsR)/2,assets.h(instructionsR)/2,
					assets.w(instructionsR),assets.h(instructionsR),instrAlpha,instrAlpha,0);
			batch.setColor(1, 1, 1,1);
		}
	}
	
	/**
	 * Crates that have landed are harmless. Only a crate still falling into the box above the head
	 * ends the round.
	 */
	boolean hurtCollision() {
		for(Box b : boxes){
			if(Intersector.overlaps(hurtBound, b.bounds) && !b.collided) return true; 
		}
		return false;
	}
	
	@Override
	public void leave() {
		game.appTransition.start(1);
	}

	@Override
	public void load() {
		game.app = this;
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}
	
	void moveMoy(){
		if(justTouched && exitCirc.contains(x, y)) return;
		xOffset = 0;
		int right=-1,left=-1;
		// Checks up to five pointers and maps each screen x into 480 units. Any touch with x above
		// 240 counts as right, the rest as left.
		for(int i = 0; i < 5;++i){
			float touchX = 480f*Gdx.input.getX(i)/Gdx.graphics.getWidth();
			if(Gdx.input.isTouched(i) ){
				if(touchX > 480/2) right = i;
				else left = i;
			}
		}
		// Touching both halves, or neither, stands the character still and drops out of climbing.
		if(left > -1 && right > -1 || left == -1 && right == -1){
			game.moy.setAnimation("idle0", true);
			game.moy.setRotation(0);
			climbing = false;
		}
		if(left == -1 && right > -1){
			game.moy.setAnimation("walk", 0, true);
			// When a crate blocks the side probe, sideCollision has already set climbing. This
			// branch then fails and the else climbs upward at 300 units per second. Once the probe
			// clears the crate top, sideways movement resumes.
			if(!sideCollision(true) && (climbing || onGround())){
				groundBound.x += 300*delta;
				game.moy.setRotation(0);
				climbing = false;
			}else if(climbing){
				groundBound.y += 300*delta;
				game.moy.setRotation(90);
				xOffset = -2;
			}
		}else if(left > -1 && right == -1){
			game.moy.setAnimation("walk", 0, true);
			if(!sideCollision(false)&& (climbing || onGround())){
				groundBound.x -= 300*delta;
				climbing = false;
				game.moy.setRotation(0);
			}else if(climbing){
				groundBound.y += 300*delta;
				game.moy.setRotation(270);
				xOffset = 2;
			}
		}
		
		if(hurtCollision()) gameOver();
		
		if(!onGround() && !climbing && game.moy.getRotation() == 0){
			// Fall speed grows by 2700*delta per frame, for example by 45 per frame at 60 fps. It
			// only applies when unrotated, so a climbing character does not fall.
			moyAcc += 5*(9*(60*delta));
			groundBound.y -= delta*moyAcc;
			game.moy.setAnimation("idle0", true);
		}else{
			moyAcc = 0;
		}
		if(groundBound.x > 420) groundBound.x = 420;
		if(groundBound.x < 10) groundBound.x = 10;
		// Called again only for its side effect of snapping the feet onto the floor or a crate top
		// after the clamp.
		onGround();
		// Side probes are 10x10 squares 30 units either side of centre, just above the feet. The
		// hurt box is 50 wide, 55 units up. Both probes use leftBound.width, which matches
		// rightBound's 10.
		leftBound.set(
				groundBound.x - 30 + groundBound.width/2 - leftBound.width/2,
				groundBound.y + 5,
				10,10);
		rightBound.set(
				groundBound.x + 30 + groundBound.width/2 - leftBound.width/2,
				groundBound.y + 5,
				10,10);
		hurtBound.set(groundBound.x + groundBound.width/2 - hurtBound.width/2,groundBound.y + 55,50,10);

	}
	
	boolean onGround(){
		// The floor is checked before crates. A crate snap puts the feet one unit inside the crate
		// top, so the overlap still holds on the next call.
		if(groundBound.y <= height + groundY){
			groundBound.y = height + groundY;
			return true;
		}
		for(Box b : boxes){
			if(Intersector.overlaps(groundBound, b.bounds)){  
				groundBound.y = b.bounds.y + b.bounds.height-1;
				return true;
			}
		}
		return false;
	}
	
	void reset() {
		for(PooledParticle p : particles) p.fx.free();
		gameOver = false;
		particles.clear();
		started = false;
		crates = 0;
		groundY = 75;
		gameTime = 0;
		game.moy.setRotation(0);
		fallMultiplier = .7f;
		coins.clear();
		possibleCrateLoc.clear();
		// Starting 200 below the target makes update scroll up at 250 per second, about 0.8 s, and
		// it sets started on arrival. That scroll waits until the instructions are dismissed.
		height = -200;
		heightTarget = 0;
		boxes.clear();
		groundBound.set(480/2,groundY,55,10);
		leftBound.set(
				groundBound.x - 20 + groundBound.width/2,
				groundBound.y + 40,
				10,10);
		rightBound.set(
				groundBound.x + 20 + groundBound.width/2,
				groundBound.y + 40,
				10,10);
		// The pool was cleared just above, so this refill always runs.
		if(possibleCrateLoc.size == 0){
			// every one of the 6 columns is offered twice
			for(int i = 0; i < 12;++i){
				int t = i;
				if(i >= 6) t -= 6;
				possibleCrateLoc.add(t);
			}
		}
	}
	
	boolean sideCollision(boolean right){
		for(Box b : boxes){ 
			if(right){
				if(Intersector.overlaps(rightBound, b.bounds)){ 
					// Snaps the character so the probe straddles the crate edge. With width 55 the
					// probe spans b.x-5 to b.x+5, so the overlap and climbing state persist each
					// frame.
					groundBound.x = b.bounds.x - 30 - groundBound.width / 2;
					climbing = true;
					return true;
				}
			}else{
				if(Intersector.overlaps(leftBound, b.bounds)){
					groundBound.x = b.bounds.x + b.bounds.width + 30 - groundBound.width / 2;
					climbing = true;
					return true;
				}
			}
		}
		return false;
	}
	
	void spawnBoxes(){
		spawnLocations.clear();
		// One or two crates per round, and two or three after 60 seconds of play.
		int c = gen.nextInt(2) + 1;
		if(gameTime > 60) c = gen.nextInt(2) + 2;
		for(int i = 0; i < c; ++i){
			if(possibleCrateLoc.size == 0){
				// An exhausted pool means the columns have taken two crates each, so the view
				// scrolls down two crate heights. fallMultiplier goes from 0.7 to 1.5 on the first
				// refill and is not raised again.
				heightTarget -= 142;
				if(fallMultiplier < 1.12f) fallMultiplier += .8f;
				for(int n =0; n < 12;++n){
					int t = n;
					if(n >= 6) t -= 6;
					possibleCrateLoc.add(t);
				}
			}
			
			int tile = possibleCrateLoc.get(gen.nextInt(possibleCrateLoc.size));
			// When every remaining entry was already used in this call, the retry loop below could
			// never finish, so the round stops early.
			boolean fresh = false;
			for(int loc : possibleCrateLoc) if(!spawnLocations.contains(loc, true)) fresh = true;
			if(!fresh) break;
			while(spawnLocations.contains(tile, true)){
				tile = possibleCrateLoc.get(gen.nextInt(possibleCrateLoc.size));
			}
			possibleCrateLoc.removeValue(tile, true);
			spawnLocations.add(tile);
			boxes.add(new Box(tile));
			// Each crate brings a coin in the same column, spawned higher so it lands on top of
			// that crate.
			coins.add(new BoxCoin(tile));
		}
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		x = game.m.x;
		y = game.m.y;
		justTouched = game.m.justTouched;
		isTouched = game.m.isTouched;

		if(loadingAssets) updateAssets();
		else{
			transition.update(delta);
			shaker.update(delta);
			game.moy.lookAt(x,y); 
			if(!instructions && started) gameTime += delta;
			spawnCD -= delta;
			if(spawnCD < 0 && !instructions && started) {
				// Spawn interval by play time: 2.2 s under 20 s, 1.5 s under 35 s, 1.2 s under 50
				// s, then 0.95 s. spawnCD keeps counting down beforehand, so the first round
				// spawns as soon as play starts.
				if(gameTime < 20) spawnCD = 2.2f;
				else if(gameTime < 35) spawnCD = 1.5f;
				else if(gameTime < 50) spawnCD = 1.2f;
				else spawnCD = .95f;
				spawnBoxes();
			}
			if(height > heightTarget){
				// Scrolling down is faster (360/s) than the initial scroll up (250/s). The value
				// is clamped so it never overshoots the target.
				height -= 360*delta;
				if(height < heightTarget) height = heightTarget;
			}else if(height < heightTarget && !instructions){
				height += 250*delta;
				if(height >= heightTarget) {
					height = heightTarget;
					started = true;
				}
			}
			
			if(started && !gameOver){
				moveMoy();
				for(int i = boxes.size-1; i >= 0;--i){
					Box b = boxes.get(i);
					b.update();
				}
				for(int i = coins.size-1; i >= 0; --i){
					BoxCoin b = coins.get(i);
					b.update();
					// A coin is collected when it touches the feet box. It adds 2 coins and
					// launches five flying coins from its on-screen centre.
					if(Intersector.overlaps(b.bounds, groundBound)){
						coins.removeIndex(i);
						game.addCoins(2);
						for(int n = 0; n < 5;++n){
							game.coinArray.add(
									new Coin(game,
									b.bounds.x + b.bounds.width/2,
									b.bounds.y + b.bounds.height/2 + height,.8f,true));
						}
						game.playSound(assets.coinS);
					}
				}
			}		
			if(justTouched && exitCirc.contains(x, y)){
				// Exit is ignored while the instructions panel is up. There, the close button
				// leaves instead.
				if(!instructions) leave();
			}
			updateInstructions();
		}
	}
	
	void updateInstructions(){
		// Fades at 2 per second, so half a second either way. Buttons respond only once the panel
		// is nearly opaque.
		if(instructions && instrAlpha < 1){
			instrAlpha += delta*2;
			if(instrAlpha > 1) instrAlpha = 1;
		}
		if(!instructions && instrAlpha > 0){
			instrAlpha -= delta*2;
			if(instrAlpha < 0) instrAlpha = 0;
		}
		if(justTouched && instrAlpha >= .95f){
			if(playCirc.contains(x,y)){
				instructions = false;
			}else if(closeCirc.contains(x, y)){
				leave();
			}
		}
	}
	
	class Box{
		Rectangle bounds = new Rectangle();
		float yAcc;
		int type;
		boolean collided;
		int tileX;
		
		Box(int _tileX){
			tileX = _tileX;
			type = gen.nextInt(2);
			// Crates spawn at 805 on screen, just above the 800-unit view. Column 5 spans x 401 to
			// 479, leaving one-unit gaps between neighbours.
			bounds.set(tileX * 80 + 1,805-height,78,BOX_HEIGHT);
		}
		
		void draw(){
			batch.draw(crateR[type], bounds.x-1,bounds.y + height);
		}
		
		void update() {
			if(collided) return;
			// Gravity adds 540*delta to the speed each frame, scaled by fallMultiplier when
			// moving.
			yAcc += 60*(9*delta);
			bounds.y -= yAcc*delta*fallMultiplier;
			// Each landing, on the floor or on a crate, spawns smoke, shakes the screen, plays the
			// impact and counts one crate.
			if(bounds.y <= groundY) {
				collided = true;
				bounds.y = groundY;
				particles.add(new PooledParticle(fxPool.obtain(), bounds.x, bounds.y));
				shaker.rumbleScreen(.2f, 4);
				game.playSound(crate_impactS,1);
				crates++;
			} 
			Box b = checkBoxCollision(this);
			if(b != null){ 
				// Stacks directly on the crate found, using this crate's own height for the
				// offset.
				bounds.y = b.bounds.y + bounds.height;  
				collided = true;
				particles.add(new PooledParticle(fxPool.obtain(), bounds.x, bounds.y));
				shaker.rumbleScreen(.2f, 4);
				game.playSound(crate_impactS,1);
				crates++;
			}  
		}
	}
	
	class BoxCoin{
		Rectangle bounds = new Rectangle();
		float yAcc;
		boolean collided;
		int tileX;
		int coinFrame; float coinTime;
		
		BoxCoin(int _tileX){
			tileX = _tileX;
			// Fifty-unit coin starting 120 units above its crate's spawn point.
			bounds.set(tileX * 80 + 25,925-height,50,50);
		}
		
		void draw(){
			batch.draw(assets.coinR[coinFrame],(bounds.x + 15)-assets.w(assets.coinR[coinFrame])/2,bounds.y + height);
		}
		
		void update() {
			updateCoin();
			if(collided) return;
			yAcc += 60*(9*delta);
			bounds.y -= yAcc*delta*fallMultiplier;
			if(bounds.y <= groundY) {
				collided = true;
				bounds.y = groundY;
			} 
			Box b = checkCoinCollision(this);
			if(b != null){ 
				// Rests five units above the crate top.
				bounds.y = b.bounds.y + b.bounds.height + 5;
				collided = true;
			}
		}
		
		void updateCoin(){
			// Twenty frames at 0.04 s make a 0.8 s loop. It keeps animating after landing because
			// it runs before the collided check.
			coinTime += delta;
			if(coinTime >= .04f){
				coinTime = 0;
				coinFrame++;
				if(coinFrame > 19) coinFrame = 0;
			}
		}
	}
}
