/*
 * Runs a brick-breaker minigame: balls bounce off three walls, the paddle and a 10 by 20 brick
 * grid, and each destroyed brick drops a coin or a power-up. update caches the frame delta and
 * touch state in fields that the inner Ball, Brick, Projectile and Particles classes read. It then
 * steps the paddle, balls, projectiles, items, wall flashes and bricks in that order, removing
 * inactive entries by walking each array backward. draw renders the same lists in layers. Assets
 * load asynchronously through the AssetManager, and the texture and sound fields stay null until
 * updateAssets sees loading finish. Losing every ball starts a transition whose listener rebuilds
 * the level through reset, while clearing every brick calls reset at once.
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.utils.Tools;
import com.briladex.utils.Transition;

public class BrickBreaker extends AppHandler {
	/**
	 * MUSIC selects the file "music/music5.mp3"; WIDTH and HEIGHT are the camera's world size, so
	 * all positions below are in these units.
	 */
	static final int MUSIC=5, WIDTH=480, HEIGHT=800;
	static final String folder="brickBreaker";
	static final float BOUNCE_VOL=0.9f;
	/**
	 * delta is set at the start of each update and read by the inner classes; cannonTimer is the
	 * fire power-up's remaining seconds, cannonCD the wait until its next shot, instrAlpha the
	 * instruction overlay's fade from 0 to 1.
	 */
	float x,y,delta,cannonTimer, cannonCD, instrAlpha;
	boolean justTouched, isTouched, gameOver, gameStarted, instructions;
	ShapeRenderer debug;
	AssetManager manager;
	TextureRegion backgroundR, ballR, paddleR, flashHorizontalR, flashVerticalR, instructionsR, projectileR, powerUpBallR, powerUpFireR, brickHealth1R, brickHealth2R;
	
	Sound bounceS;
	protected static final float BALL_R=7, PADDLE_W = 100, PADDLE_H = 15, BRICK_W = 42, BRICK_H = 12, BRICK_H_GAP=13, BRICK_W_GAP=43;
		
	//Paddle Variables
	float paddleX=320-80;
	//Rectangle defining area for user's paddle to move (no wall contact)
	Rectangle paddleAreaRect=new Rectangle(0,0,WIDTH,300);
	//Rectangle defining paddle geometry 
	Rectangle paddleRect = new Rectangle(this.paddleX-PADDLE_W/2, 80-PADDLE_H/2, PADDLE_W, PADDLE_H);
	Particles particles; 
	Transition transition;
	/**
	 * Reset runs whatever transition id finishes; gameOver starts the transition with id 0.
	 */
	TransitionListener listener= new TransitionListener(){
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};
	/**
	 * Filled by Tools.loadArray once assets finish loading; Brick.update cycles frame through
	 * indices 0 to 6.
	 */
	TextureRegion[] brickR= new TextureRegion[7]; //7 different brick frames
	/**
	 * Play and close hit areas on the instruction panel, tested in updateInstructions only while
	 * instrAlpha is at least 0.95.
	 */
	Circle playCirc=new Circle(312, 245, 60),
	   closeCirc=new Circle(168, 245, 60);
	/**
	 * Exit button; update ignores taps on it while the instructions are up.
	 */
	Circle  exitCirc=new Circle (WIDTH-30, HEIGHT-130, 35); 
	OrthographicCamera cam= new OrthographicCamera();
	/**
	 * Each list is walked from the end in update so removeIndex does not shift an entry that is
	 * still to be visited.
	 */
	Array<Ball> ballArray=new Array<Ball>();
	Array<Brick> brickArray=new Array<Brick>();
	Array<Item> items=new Array<Item>();
	Array<WallFlash> flashArray=new Array<WallFlash>();
	Array<Projectile> projectiles=new Array<Projectile>();
	/**
	 * Shot fired upward from the paddle's centre while the fire power-up lasts.
	 */
	class Projectile{
		Circle bounds=new Circle();
		boolean active;
		Projectile(float x, float y){
			bounds.set(x, y, 4.9f);
			active=true;
		}
		void draw(){
			batch.draw(projectileR, bounds.x-assets.w(projectileR)/2, bounds.y-assets.h(projectileR)/2, assets.w(projectileR)/2, assets.h(projectileR)/2, assets.w(projectileR), assets.h(projectileR), 1, 1, 1);
		}
		
		void update(){
			// Moves up at 500 units per second.
			bounds.y+=delta*500;
			for (Brick b:brickArray){
				if (Intersector.overlaps(bounds, b.bounds)){
					b.impactProjectile(bounds.x);
					active=false;
					// Stopping at the first overlap means one projectile damages exactly one
					// brick.
					break;
				}
			}
		}
		
	}
	/**
	 * Ball plus a fading trail kept in GHOSTS reusable slots.
	 */
	public class Ball{
		public float velX, velY;
		public boolean active;
		Circle bounds= new Circle();
		protected static final int GHOSTS=45;
		Vector2[] ghostBalls=new Vector2[GHOSTS];
		float[] ghostAlpha=new float[GHOSTS];
		public Ball(float x, float y, boolean random){
			assets=game.assets;
			// Every ball starts upward at 250; velY keeps that magnitude because all bounces only
			// flip its sign.
			velY=250;
			// Without random, velX stays 0, so the serve ball from spawnBall() rises straight up;
			// extra balls get a horizontal speed between -180 and 180.
			if (random) velX=MathUtils.random(-180f, 180f);
			bounds.set(x, y, BALL_R);
			active=true;
			for (int i=0; i<GHOSTS; i++) ghostBalls[i]=new Vector2(0,0);
		}
		public void draw(){
			drawGhosts();
			main.drawTexture(ballR, bounds.x, bounds.y, false, false, 0.5f, 0);
		}
		public void drawGhosts() {
			for (int i=0; i<GHOSTS; i++){
				if (ghostAlpha[i]>0){
					// Tint is 1 minus three times alpha: a new ghost at 0.2 is drawn at 0.4 grey
					// and lightens to 0.7 at alpha 0.1. Scale is 2.5 times alpha, so it starts at
					// the ball's own 0.5 and shrinks to nothing.
					game.batch.setColor(1 - (ghostAlpha[i]*3), 1- (ghostAlpha[i]*3), 1- (ghostAlpha[i]*3), ghostAlpha[i]);
					main.drawTexture( ballR, ghostBalls[i].x, ghostBalls[i].y , false, false, .5f*ghostAlpha[i]*5, 0);
				}
			}
			game.batch.setColor(Color.WHITE);
		}
		public void move() {
			// Right limit is 463, left limit 17 and top limit 643. The ball is clamped back inside
			// before its velocity flips so it cannot stay past the limit and flip again next
			// frame.
			if (bounds.x > WIDTH-(BALL_R+10)){
				game.playSound(bounceS,BOUNCE_VOL);
				bounds.x=WIDTH-(BALL_R+10);
				velX=-1*velX;
				flashArray.add(new WallFlash(WIDTH-7.5f, bounds.y, flashVerticalR));
				particles.create(WIDTH - 7.5f, bounds.y , particles.rightWall);
			}
			if (bounds.x < 10+(BALL_R)){
				game.playSound(bounceS,BOUNCE_VOL);
				bounds.x=10+(BALL_R);
				velX=-1*velX;
				flashArray.add(new WallFlash(10-2.5f, bounds.y, flashVerticalR));
				particles.create(10 - 2.5f, bounds.y , particles.leftWall);
			}
			if (bounds.y > HEIGHT-150-(BALL_R)){
				game.playSound(bounceS,BOUNCE_VOL);
				bounds.y=HEIGHT-150-(BALL_R);
				velY=-1*velY;
				flashArray.add(new WallFlash(bounds.x, HEIGHT-150+10, flashHorizontalR));
				particles.create(bounds.x , HEIGHT-150+10, particles.topWall);
			}
			bounds.x+=(velX*delta);
			bounds.y+=(velY*delta);
			// There is no bottom wall: a ball that passes the paddle falls until y is below -100,
			// and update then removes it.
			if (bounds.y <(-100)) active=false;
		}
		public void removeGhosts(){
			for (int i=0; i<GHOSTS; i++){
				if (ghostAlpha[i]>0) ghostAlpha[i]=0;
			}
		}
		public void update(){
			move();
			updateGhosts();
		}
		/**
		 * Ghosts fade by 0.3 per second, so one lasts about 0.67 s, roughly 40 frames at 60 fps.
		 * Each frame the first empty slot records the current position. When all 45 are busy, no
		 * ghost is added that frame.
		 */
		public void updateGhosts() {
			for (int i=0; i<GHOSTS; i++){
				if (ghostAlpha[i]>0) ghostAlpha[i]-=delta*0.3f;
			}
			
			for (int i=0; i<GHOSTS; i++){
				if (ghostAlpha[i]<=0){
					ghostAlpha[i]=0.2f;
					ghostBalls[i].x=this.bounds.x;
					ghostBalls[i].y=this.bounds.y;
					break;
				}
			}
			
		}
		
	}
	/**
	 * Falling drop: 85% are coins; the remaining 15% split 60/40, giving about 9% extra balls and
	 * 6% fire power-ups overall.
	 */
	public class Item{
		boolean isCoin;
		int type, coinFrame;
		float velY, coinTime, delta;
		final static int EXTRA_BALL=0, FIRE=1;
		boolean active;
		Circle bounds= new Circle();
		public Item(float x, float y){
			isCoin=MathUtils.randomBoolean(0.85f);
			// Negative, so the item falls at 150 units per second.
			velY=-150;
			if (!isCoin) {
				type=MathUtils.randomBoolean(0.6f)?EXTRA_BALL:FIRE;
			}
			bounds.set(x, y, BALL_R);
			active=true;	
		}
		public void draw(){
			if (isCoin) main.drawTexture(assets.coinR[coinFrame], bounds.x, bounds.y, false, false, .6f,0);
			else if (type==EXTRA_BALL)main.drawTexture(powerUpBallR, bounds.x, bounds.y, false, false, .9f, 0);
			else main.drawTexture(powerUpFireR, bounds.x, bounds.y, false, false, .9f, 0);
		}
		public void move(){
			bounds.y+=delta*velY;
		}
		public void update(float delta) {
			this.delta=delta;
			move();
			coinTime+=delta;
			// Coin animation advances one of 20 frames every 0.04 s, looping every 0.8 s.
			if (coinTime>=0.04f){
				coinTime=0;
				coinFrame++;
				if (coinFrame>19) coinFrame=0;
			}
		}
	}
	/**
	 * Grid cell (gridX, gridY) maps to a centre of (37.5 + 45x, 360 + 15y), so columns 0 to 9 span
	 * 37.5 to 442.5 and rows 0 to 19 rise from 360 to 645.
	 */
	public class Brick{
		Vector2 pos=new Vector2();
		Rectangle bounds=new Rectangle();
		int frame, health, gridX, gridY; 
		boolean active;
		float frameT,frameCD;
		Brick(int x, int y, int health){
			gridX=x;
			gridY=y;
			this.health=health;
			active=true;
			pos.set(37.5f+(45*x), 360+15*y);
			// Column x waits 0.2x seconds before its first animation cycle (column 3 waits 0.6 s),
			// so the shimmer sweeps across the row.
			frameCD=x*0.20f;
			bounds.set(pos.x-BRICK_W/2, pos.y-BRICK_H/2, BRICK_W, BRICK_H);
		}
		public void bounceBottom(Ball ball){
			// Each bounce method acts only when the ball is heading into that face. A ball that
			// overlaps for several frames is reflected and damages the brick once, not on every
			// frame of overlap.
			if(ball.velY>0){
				game.playSound(bounceS,BOUNCE_VOL);
				ball.velY=-1*ball.velY;
				particles.create(ball.bounds.x, bounds.y-BRICK_H/2, particles.brickBottom);
				impact();
			} 
		}
		public void bounceLeft(Ball ball){
			if(ball.velX>0){
				game.playSound(bounceS,BOUNCE_VOL);
				ball.velX=-1*ball.velX;
				particles.create(bounds.x-BRICK_W/2, ball.bounds.y, particles.brickLeft);
				impact();
			} 
		}
		public void bounceRight(Ball ball) {
			if (ball.velX<0) {
				game.playSound(bounceS,BOUNCE_VOL);
				ball.velX = -1 * ball.velX;
				particles.create(bounds.x+BRICK_W/2, ball.bounds.y, particles.brickRight);
				impact();
			}
		}
		public void bounceTop(Ball ball) {
			if (ball.velY<0) {
				game.playSound(bounceS,BOUNCE_VOL);
				ball.velY = -1 * ball.velY;
				particles.create(ball.bounds.x, bounds.y+BRICK_H/2, particles.brickTop);
				impact();
			}
		}
		/**
		 * Grid lookup by linear scan; coordinates outside 10 columns by 20 rows count as empty.
		 */
		public boolean brickExists(int x, int y){
			if (x<0||x>9||y<0||y>19) return false;
			for (Brick b:brickArray){
				if (b.gridX==x&&b.gridY==y) return true;
			}
			return false;
		}
		/**
		 * The quadrant of the ball centre relative to the brick centre picks two candidate faces.
		 * The horizontal distance past a point BRICK_H/2 in from the side edge is compared with
		 * the vertical distance from centre. A top or bottom bounce also needs the ball moving
		 * toward that face and no brick in the neighbouring row on that side; otherwise it falls
		 * back to a side bounce.
		 */
		public void checkCollisions() {
			for (Ball ball : ballArray) {
				if (Intersector.overlaps(ball.bounds, this.bounds)) {
					if (ball.bounds.x > pos.x && ball.bounds.y < pos.y) {
							// Example for a brick at (37.5, 360): the reference x is 52.5. A
							// rising ball at (55, 352) gives distX 2.5 and distY 8, so it bounces
							// off the bottom. A ball at (60, 358) gives distX 7.5 and distY 2, so
							// it bounces off the right.
							float distX=ball.bounds.x - (pos.x+BRICK_W/2-BRICK_H/2 );
							float distY=pos.y-ball.bounds.y;
						if (distX <= distY && ball.velY > 0&&!brickExists(gridX, gridY-1)) {
							bounceBottom(ball);
						} else bounceRight(ball);
					} else if (ball.bounds.x > pos.x && ball.bounds.y >= pos.y) {
						float distX=ball.bounds.x - (pos.x+BRICK_W/2-BRICK_H/2 );
						float distY=ball.bounds.y-pos.y;
					if (distX <= distY && ball.velY < 0&&!brickExists(gridX, gridY+1)) {
						bounceTop(ball);
					} else bounceRight(ball);
					} else if (ball.bounds.x <= pos.x && ball.bounds.y < pos.y) {
						//bounceBottom || bounceLeft
						float distX=pos.x-BRICK_W/2 - BRICK_H/2-ball.bounds.x;
						float distY=pos.y-ball.bounds.y;
						if (distX <= distY && ball.velY > 0&&!brickExists(gridX, gridY-1)){
							bounceBottom(ball);
						} else bounceLeft(ball);
					} else if (ball.bounds.x <= pos.x && ball.bounds.y >= pos.y) {
						//bounceTop || bounceLeft
						float distX=pos.x-BRICK_W/2 - BRICK_H/2-ball.bounds.x;
						float distY=ball.bounds.y-pos.y;
						if (distX <= distY && ball.velY < 0&&!brickExists(gridX, gridY+1)) {
							bounceTop(ball);
						} else bounceLeft(ball);
					}
				}
			}
		}
		public void draw() {
			// Health 1 shows the plain brick; health 2 and 3 add a damage overlay.
			main.drawTexture(brickR[frame],pos.x, pos.y);
			if (health==2)main.drawTexture(brickHealth1R,pos.x, pos.y);
			if (health==3)main.drawTexture(brickHealth2R,pos.x, pos.y);
		}
		/**
		 * Destruction is detected later, in update, not here.
		 */
		void impact(){
			health--;
		}
		void impactProjectile(float x){
			particles.create(x, bounds.y-BRICK_H/2, particles.brickBottom);
			impact();
		}
		public void update() {
			// Collisions run first so a brick emptied this frame is flagged inactive and removed
			// in the same update pass. Every destroyed brick spawns an item.
			checkCollisions();
			if (health<=0){
				active=false;
				particles.create(pos.x, pos.y, particles.brickDestroyed);
				spawnItem(pos.x, pos.y);
			}
			// After the initial wait, frames advance every 0.12 s through all 7, about 0.84 s,
			// then pause 3.5 s before the next cycle.
			frameCD-=delta;
			if (frameCD<0){
				frameT-=delta;
				if (frameT<0){
					frame++;
					frameT=0.12f;
					if (frame>6){
						frame=0;
						frameCD=3.5f;
					}
				}
			}
		}
		
	}
	/**
	 * Brief glow where a ball hits a wall. It fades in at 7.5 alpha per second (about 0.13 s) and
	 * out at 5 per second (0.2 s), then marks itself inactive.
	 */
	public class WallFlash{
		protected static final float FLASH_SPEED = 5;
		private float alpha;
		private boolean up=true;
		int nextT;
		Vector2 pos=new Vector2();
		TextureRegion texture;
		boolean active;
		WallFlash(float x, float y, TextureRegion texture){
			this.texture=texture;
			active=true;
			pos.set(x, y);
		}
		public void draw(){
			batch.setColor(1, 1, 1, alpha);
			// Flipped horizontally on the right half so the same vertical texture faces inward on
			// both side walls.
			main.drawTexture(texture, pos.x, pos.y ,pos.x>WIDTH/2,false,1,0);
			batch.setColor(Color.WHITE);
		}
		public void update(float delta){
			if(up && alpha <=1f) {
				alpha += 1.5f*(FLASH_SPEED *  delta);
				if(alpha > 1f) {
					alpha = 1f;
					up= false;
				}
			} else if (alpha >= 0.0f) {
				alpha -= FLASH_SPEED * delta;
				if(alpha < 0.0f) {
					alpha =0f;
					active=false;
				}
			}
		}
	}
	/**
	 * Nine pooled effect types, each pool starting with 2 effects and holding at most 7 freed
	 * ones.
	 */
	public class Particles{
		ParticleEffectPool rightWall,brickBottom, brickDestroyed, brickLeft, brickRight, brickTop, topWall, leftWall, paddle;
		final static int MAX_EFFECTS=30;
		Array<ParticleEffectPool.PooledEffect> effects= new Array<ParticleEffectPool.PooledEffect>();
		public Particles(){
			ParticleEffect e = new ParticleEffect();
			e.load(Gdx.files.internal("arcade/brickBreaker/rightWall"), Gdx.files.internal("arcade/brickBreaker"));
			rightWall=new ParticleEffectPool(e,2,7);
			e = new ParticleEffect();
			e.load(Gdx.files.internal("arcade/brickBreaker/brickBottom"), Gdx.files.internal("arcade/brickBreaker"));
			brickBottom=new ParticleEffectPool(e,2,7);
			e = new ParticleEffect();
			e.load(Gdx.files.internal("arcade/brickBreaker/brickDestroyed"), Gdx.files.internal("arcade/brickBreaker"));
			brickDestroyed=new ParticleEffectPool(e,2,7);
			e = new ParticleEffect();
			e.load(Gdx.files.internal("arcade/brickBreaker/brickLeft"), Gdx.files.internal("arcade/brickBreaker"));
			brickLeft=new ParticleEffectPool(e,2,7);
			e = new ParticleEffect();
			e.load(Gdx.files.internal("arcade/brickBreaker/brickRight"), Gdx.files.internal("arcade/brickBreaker"));
			brickRight=new ParticleEffectPool(e,2,7);
			e = new ParticleEffect();
			e.load(Gdx.files.internal("arcade/brickBreaker/brickTop"), Gdx.files.internal("arcade/brickBreaker"));
			brickTop=new ParticleEffectPool(e,2,7);
			e = new ParticleEffect();
			e.load(Gdx.files.internal("arcade/brickBreaker/topWall"), Gdx.files.internal("arcade/brickBreaker"));
			topWall=new ParticleEffectPool(e,2,7);
			e = new ParticleEffect();
			e.load(Gdx.files.internal("arcade/brickBreaker/leftWall"), Gdx.files.internal("arcade/brickBreaker"));
			leftWall=new ParticleEffectPool(e,2,7);
			e = new ParticleEffect();
			e.load(Gdx.files.internal("arcade/brickBreaker/paddle"), Gdx.files.internal("arcade/brickBreaker"));
			paddle=new ParticleEffectPool(e,2,7);
		}
		void create(float x, float y, ParticleEffectPool pool){
			// Once 30 effects are live, further requests are dropped without error.
			if (effects.size<MAX_EFFECTS){
				ParticleEffectPool.PooledEffect effect=pool.obtain();
				effect.setPosition(x, y);
				effect.start();
				effects.add(effect);
			} 
		}
		void draw(){
			for (int i=effects.size-1; i>=0; i--){
				ParticleEffectPool.PooledEffect effect=effects.get(i);
				// Drawing with delta also advances the effect, so effects progress only while draw
				// is called; finished ones go back to their pool.
				effect.draw(batch, delta);
				if (effect.isComplete()){
					effect.free();
					effects.removeIndex(i);
				}
			}
		}
	}
	public BrickBreaker(Game game) {
		super(game);		
		// y-up camera covering WIDTH by HEIGHT.
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug=new ShapeRenderer();
		manager=new AssetManager();
		particles=new Particles();
		transition=new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration (0.6f);
		transition.setListener(listener);
	}

	/** Destroy assets of this screen. */
	@Override
	public void dispose() { 
		// Unloads everything the manager loaded.
		manager.clear();
	}
	@Override
	public void draw() {
		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		// The background is opaque, so it is drawn with blending off; everything after it needs
		// blending.
		batch.disableBlending();
		batch.draw(backgroundR, 0, 0);
		batch.enableBlending();
		// Centred on paddleX at y 80, matching paddleRect.
		batch.draw(paddleR, paddleX-assets.w(paddleR)/2, 80-assets.h(paddleR)/2);
		for (Ball b:ballArray) b.draw();
		for (Projectile p:projectiles) p.draw();
		for (Brick b:brickArray) b.draw();
		for (Item i:items) i.draw();
		for (WallFlash f:flashArray) f.draw();
		particles.draw();
		drawDefaultUI();
		drawInstructions();
		batch.end();
		// Called after batch.end; drawGameOver begins its own batch for the text.
		drawGameOver();
	}
	void drawDefaultUI(){
		// The exit button fades out as the instructions fade in.
		float alpha=1-instrAlpha;
		batch.setColor(1, 1, 1, alpha);
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		batch.setColor(1, 1, 1, 1);
		game.drawCoins(-2, 168);
	}
	void drawInstructions(){
		if (instrAlpha==0) return;
		batch.setColor(1, 1, 1, instrAlpha);
		// Scaled by instrAlpha as well as tinted, so the panel shrinks while it fades.
		batch.draw(instructionsR, 245-assets.w(instructionsR)/2 , 200, assets.w(instructionsR)/2, assets.h(instructionsR)/2, assets.w(instructionsR), assets.h(instructionsR),instrAlpha, instrAlpha, 0);
		batch.setColor(1, 1, 1, 1);
	}
	void drawGameOver(){
		transition.draw();
		if (gameOver){
			batch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1);
			// Wrapped across the full width and centred, giving two lines.
			assets.font.draw(batch, "Game\nOver", 0,460,WIDTH, Align.center,true);
			batch.end();
		}
	}
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices ();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	@Override
	public void leave() {
		// Reached from the exit button and from the close button on the instructions.
		game.appTransition.start(1);
	}
	@Override
	public void load() {
		// Shows the instructions fully and builds a level at once; reset and the constructors it
		// calls use no textures, so they can run before loading finishes.
		game.app=this;
		game.main.setOrientation(true);
		instrAlpha=1;
		instructions=true;
		reset();
		loadAssets();
	}
	private void loadAssets(){
		// Only queues the files; update calls updateAssets each frame while loadingAssets is true.
		loadingAssets=true;
		Tools.setupLoadingScreen(game.moy);
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		manager.load("arcade/"+folder+"/items.atlas", TextureAtlas.class);
		manager.load("arcade/"+folder+"/bounce.mp3", Sound.class);
	}

	private void updateAssets(){
		loadingProgress=manager.getProgress();
		// manager.update returns true once every queued asset is ready; regions are fetched only
		// then, and clearing loadingAssets lets update start the game logic.
		if (manager.update()) {
			assets.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/"+folder+"/items.atlas", TextureAtlas.class);
			backgroundR=atlas.findRegion("background");
			instructionsR=atlas.findRegion("instructions");
			ballR=atlas.findRegion("ball");
			Tools.loadArray(atlas, brickR, "brick");
			flashVerticalR=atlas.findRegion("flashVertical");
			flashHorizontalR=atlas.findRegion("flashHorizontal");
			paddleR=atlas.findRegion("paddle");
			projectileR=atlas.findRegion("projectile");
			powerUpBallR=atlas.findRegion("powerUpBall");
			powerUpFireR=atlas.findRegion("powerFire");
			brickHealth1R=atlas.findRegion("brickHealth1");
			brickHealth2R=atlas.findRegion("brickHealth2");
			
			bounceS=manager.get("arcade/"+folder+"/bounce.mp3", Sound.class);
			loadingAssets=false;
		}
	}
	public void populateGrid() {	
		// MathUtils.random(10) is inclusive, giving 11 layouts; every brick gets a health from 1
		// to 3 inclusive.
		switch(MathUtils.random(10)){
		case 0:
			// Every other column, full height: 5 columns of 20 bricks, 100 in all.
			for (int x=0; x<10; x+=2){
				for (int y=0; y<20; y++){
					brickArray.add(new Brick(x, y, MathUtils.random(1, 3)));	
				}
			}
			break;
		case 1: 
			for (int x=0; x<10; x++){
				for (int y=0; y<20; y+=2){
					brickArray.add(new Brick(x, y, MathUtils.random(1, 3)));	
				}
				}
			break;
		case 2:
			for (int x=0; x<10; x++){
				for (int y=0; y<20; y++){
					// Border frame: columns 0 and 9 in full (40) plus rows 0 to 2 and 17 to 19
					// across columns 1 to 8 (48), 88 bricks.
					if (x<1||x>8||y<3||y>(16)){
						brickArray.add(new Brick(x, y, MathUtils.random(1, 3)));	
					}
				}
				}
			break;
		case 3:
			for (int x=0; x<10; x+=2){
				for (int y=0; y<20; y+=2){
					brickArray.add(new Brick(x, y, MathUtils.random(1, 3)));	
				}
			}
			break;
		case 4:
			for (int x=1; x<9; x++){
				for (int y=0; y<20; y++){
					// Columns 1 to 8 in two bands, rows 2 to 6 and 10 to 16: 8 times 12, 96
					// bricks.
					if ((y>=2&&y<=6)||(y>=10&&y<=16)){
						brickArray.add(new Brick(x,y, MathUtils.random(1, 3)));
					}
				}
			}
			break;
		case 5:
			for (int x=0; x<10; x++){
				for (int y=0; y<20; y++){
					// Fills any row or column that is 0 or a multiple of 3, since the product is
					// then divisible by 3.
					if (((x)*(y))%3==0){
						brickArray.add(new Brick(x, y, MathUtils.random(1, 3)));	
					}
				}
				}
			break;
		case 6:
			for (int x=0; x<10; x++){
				for (int y=0; y<20; y++){
					if (((x)*(y))%5==0) brickArray.add( new Brick( x, y , MathUtils.random(1, 3)));
				}
			}
			break;
		case 7:
			for (int x=0; x<10; x++){
				for (int y=0; y<20; y++){
					if (((x)*(y)>15)&&((x)*(y)<60)) brickArray.add( new Brick( x, y , MathUtils.random(1, 3)));
				}
			}
			break;
		case 8:
			for (int x=0; x<10; x++){
				for (int y=0; y<20; y++){
					// y/2 is integer division, so each diagonal step is two rows tall; the offsets
					// repeat the stripe every 3 columns.
					if ((y/2==x)||(y/2==x-3)||(y/2==x-6)||(y/2==x+3)||(y/2==x+6)||(y/2==x+9)||(y/2==x-9)) brickArray.add( new Brick( x, y , MathUtils.random(1, 3)));
				}
			}
			break;
		case 9:
			for (int x=0; x<10; x++){
				for (int y=0; y<20; y++){
					// Holds the cells where x minus y is even and within 8 of zero.
					if ((x==y)||(x==y-2)||(x==y-4)||(x==y-6)||(x==y-8)||(x==y+2)||(x==y+4)||(x==y+6)||(x==y+8)) brickArray.add( new Brick( x, y , MathUtils.random(1, 3)));
				}
			}
			break;
		case 10:
			for (int x=0; x<10; x++){
				for (int y=0; y<20; y++){
					if (((x)*(y)/2)%3==0) brickArray.add( new Brick( x, y , MathUtils.random(1, 3)));
				}
			}
			break;
		}
	}
	/**
	 * Empty all arrays & reset variables
	 */
	void reset() {
		// populateGrid only adds, so the old bricks are cleared first.
		brickArray.clear();
		populateGrid();
		flashArray.clear();
		projectiles.clear();
		items.clear();
		cannonTimer=0;
		paddleX=320-80;
		// Only x changes; paddleRect keeps its y of 80 minus half the paddle height.
		paddleRect.x=paddleX-PADDLE_W/2;
		ballArray.clear();
		spawnBall();
		// The new serve ball waits until the player taps.
		gameStarted=false;
		gameOver=false;
	}
	public void spawnBall(){
		// y = 80 + 7.5 + 7 = 94.5, so the ball's bottom sits on the paddle's top edge at 87.5.
		ballArray.add(new Ball(WIDTH/2, 80+(PADDLE_H/2)+BALL_R, false));
	}public void spawnBall(float x){
		// Launched from the picked-up item's x with a random sideways speed.
		ballArray.add(new Ball(x, 80+(PADDLE_H/2)+BALL_R, true));
	}
	public void spawnItem(float x, float y){
		items.add(new Item(x, y));
	}
	/**
	 * Respond to user inputs, update world
	 * @param delta time since last frame
	 */
	@Override 
	public void update(float delta) {
		this.delta=delta;
		isTouched=game.main.isTouched;
		justTouched=game.main.justTouched;
		x=game.main.x;
		y=game.main.y;	
		if (loadingAssets){
			updateAssets();
		} else{
			// This check runs before updateInstructions, so the tap that closes the instructions
			// does not also start the game.
			if (!instructions&&justTouched&&!gameStarted){
				gameStarted=true;
			}
			// Touches in the lower 300 units drag the paddle toward the finger at 2200 units per
			// second without overshooting. At delta 0.016 one step is 35.2, so a finger 20 units
			// away is reached in one frame.
			if (isTouched&&paddleAreaRect.contains(x, y)&&gameStarted){
				if (x>paddleX) {
					paddleX+=delta*2200;
					if (paddleX>x) paddleX=x; 
				} else if (x<paddleX) {
					paddleX-=delta*2200;
					if (paddleX<x) paddleX=x;
				}
				paddleRect.set(paddleX-PADDLE_W/2, 80-PADDLE_H/2, PADDLE_W, PADDLE_H);
			}
			// cannonTimer counts down every frame; while it is positive, a projectile leaves the
			// paddle centre whenever cannonCD drops below 0, then cannonCD rearms to 0.6 s.
			cannonTimer-=delta;
			if (cannonTimer>0){
				cannonCD-=delta;
				if (cannonCD<0){
					cannonCD=0.6f;
					projectiles.add(new Projectile(paddleRect.x+paddleRect.width/2, paddleRect.y));
				}
			}
			// Balls move only after the game has started; inactive balls are removed here.
			if (gameStarted) for (int i=ballArray.size-1; i>=0; i--){
				Ball b=ballArray.get(i);
				if (b.active){
					b.update();
					if (Intersector.overlaps(b.bounds, paddleRect)){
						game.playSound(bounceS,BOUNCE_VOL);
						// Only a falling ball is flipped, so one that stays overlapped for several
						// frames keeps rising. velX becomes 4 times the offset from the paddle
						// centre: 50 units right gives 200, dead centre gives 0.
						if (b.velY<0) b.velY=-1*b.velY;
						b.velX = 800 * (((b.bounds.x-paddleX)/PADDLE_W) / (2));
						particles.create(b.bounds.x, paddleRect.y+PADDLE_H, particles.paddle);
					}
				} else ballArray.removeIndex(i);
			}
			for (int i=projectiles.size-1; i>=0; i--){
				Projectile p = projectiles.get(i);
				p.update();
				if (!p.active) projectiles.removeIndex(i);
			}
			for (int i=items.size-1; i>=0; i--){
				Item item = items.get(i);
				item.update(delta);
				// A coin adds 2 coins; an extra-ball item spawns a ball; fire sets cannonTimer to
				// 5 seconds and does not add to time already left.
				if (item.active)if (Intersector.overlaps(item.bounds, paddleRect)){
					if (item.isCoin){
						game.addCoins(2);
						game.playSound(assets.coinS);
					} else if (item.type==Item.EXTRA_BALL) spawnBall(item.bounds.x);
					else cannonTimer=5;
					item.active=false;
				}
				if (!item.active) items.removeIndex(i);
			}
			for (int i = flashArray.size-1;i>=0;i--){
				WallFlash f=flashArray.get(i);
				f.update(delta);
				if (!f.active) flashArray.removeIndex(i);
			}
			// Bricks update after the balls have moved, so collisions use this frame's ball
			// positions.
			for (int i = brickArray.size-1; i>=0; i--){
				Brick b=brickArray.get(i);
				b.update();
				if (!b.active) brickArray.removeIndex(i);
			}
			// The guard keeps gameOver from restarting the transition on every frame until reset
			// adds a new ball.
			if(ballArray.size<=0&&!gameOver){gameOver();}
			// A new layout appears immediately, and reset also replaces the balls and waits for a
			// tap.
			if (brickArray.size==0){reset();}
			transition.update(delta);
			if (justTouched&&exitCirc.contains(x, y)&&!instructions){ leave();}
			updateInstructions();
		}
	}
	/**
	 * The overlay fades at 2 per second, half a second end to end, and its buttons respond only
	 * when it is nearly opaque.
	 */
	void updateInstructions(){
		if (instructions&&instrAlpha<1){
			instrAlpha+=delta*2;
			if (instrAlpha>1)instrAlpha=1;
		}
		if (!instructions&&instrAlpha>0){
			instrAlpha-=delta*2;
			if (instrAlpha<0)instrAlpha=0;
		}
		if (justTouched&&instrAlpha>=0.95f){
			if (playCirc.contains(x, y)) instructions=false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}
	private void gameOver(){
		gameOver=true;
		// The listener calls reset when this transition reports done.
		transition.start (0);
	}
	
}
