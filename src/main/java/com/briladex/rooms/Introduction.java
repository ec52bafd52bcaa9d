/*
 * Runs a guided introduction in which an egg is hatched and named, then cleaned with a sponge and
 * shower, fed, and put to sleep, followed by a short evolution scene. update copies the touch
 * state into fields each frame and sends control either to the four-step stage machine in
 * updateStages or to the evolution code, and draw follows the same split. The cleaning and feeding
 * props slide in and out through two Tweenable values, and tween callbacks advance the stage
 * counter. When sleep is full, a transition starts and its listener loads the evolution atlas.
 * When the evolution animation runs out, leave is called, and dispose frees that atlas and saves
 * introductionCompleted.
 */
package com.briladex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.DragableListener;
import com.briladex.interfaces.SpineListener;
import com.briladex.interfaces.TransitionListener;
import com.briladex.pet7.Game;
import com.briladex.pet7.Moy;
import com.briladex.utils.DragableObject;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Transition;
import com.briladex.utils.Tweenable;

public class Introduction extends AppHandler{

	// CONSTANTS:
	final static boolean PORTRAIT = true;
	/**
	 * Added to stage in the switch, so a nonzero value starts the flow at a later case; 0 starts
	 * at hatching.
	 */
	final static int TEST_STAGE = 0;
	/**
	 * Fraction of the remaining distance covered per frame, e.g. 100 px away moves 5 px, so the
	 * hand slows as it nears its target.
	 */
	final static float LERP_SPEED = 0.05f;
	/**
	 * Caps only the sponge's rising bubbles; bucket bubbles are added without this check.
	 */
	protected final static int MAX_BUBBLES = 40;

	// OBJECTS:
	DragableObject sponge, shower;
	Transition transition;
	SpineObject hand, dream, egg, toy;
	DragableObject dragableFood;
	
	// VARIABLES:
	float x, y, delta, bubbleT, dreamT, chewDuration, evolutionDuration, spawnShowerDropT, bucketBubbleT;
	/**
	 * moySize starts at 0.5 and grows to 1 after onEvolutionEvent; sleepAlpha is the black
	 * overlay's alpha, capped at 0.6.
	 */
	float moySize = 0.5f, hygiene, sleepAlpha;
	/**
	 * stage runs 0 to 3; foodType -1 means an empty plate, otherwise it indexes a.foodR[0];
	 * handPhase is the 0 to 2 step of moveHand.
	 */
	int stage, foodType, handPhase;
	boolean isTouched, justTouched, drawHand;
	boolean lampOn = true, hatched, shownNamePrompt, needSponge = true, setName, startedEvolution, moyEvolved;
	Array<Bubble> bubbles = new Array<Bubble>();
	Array<StaticBubble> staticBubbles = new Array<StaticBubble>();
	/**
	 * -1 means no loop is playing; otherwise the id returned by loop().
	 */
	long spongeSound = -1, showerSound = -1;
	Array<ShowerDrop> showerDrops = new Array<ShowerDrop>();
	/**
	 * Both run from 0, hidden, to 1, fully in and accepting input.
	 */
	Tweenable cleanTween = new Tweenable(), foodTween = new Tweenable();
	
	// EVOLUTION VARIABLES:
	boolean evolutionStage;
	/**
	 * Created only in loadEvolutionStage.
	 */
	TextureAtlas atlas;
	TextureRegion backgroundR, frontR;

	// CIRCLES OBJECTS:
	Circle spongeBounds = new Circle(96, 131, 45), showerBounds = new Circle(240, 600, 50), 
			foodCircle = new Circle(240, 86, 45), mouthCircle = new Circle(240, 247, 45), 
			lampBounds = new Circle(68, 384, 80),
			eggBounds = new Circle(240, 304, 120);
	Rectangle pokeBounds = new Rectangle(175, 202, 117, 147);
	/**
	 * Scrubbing counts and static bubbles are placed only inside this polygon.
	 */
	Polygon BOUNDS = new Polygon(new float[]{185, 225, 236, 215, 293, 222, 278, 262, 273, 308, 238, 323, 206, 305, 198, 255});
	Vector2 handPos = new Vector2(), target = new Vector2();
	
	public Introduction(Game game) {
		super(game);
		game.stats.bottomStats();

		// Init objects here.
		sponge = new DragableObject(game, spongeBounds.x, spongeBounds.y);
		shower = new DragableObject(game, showerBounds.x, showerBounds.y);
		this.transition = new Transition(game);
		// Fires after the sleeping transition: the creature goes idle, the introduction assets are
		// reloaded with false, and the evolution stage begins.
		this.transition.setListener(new TransitionListener(){
			@Override
			public void transitionDone(int type) {
				setMoyIdle();
				a.loadIntroduction(false);
				loadEvolutionStage();
			}
		});
		
		hand = new SpineObject(game, a.tutorialD);
		dream = new SpineObject(game, a.dreamD);
		
		landscape = false;
		
		egg = new SpineObject(game, a.eggD);
		// Stage 0 only accepts a tap on the egg while the looping idle animation is active.
		egg.setAnimation("enter", false);
		egg.addAnimation("idle", true);
		egg.setPosition(240, 220);
		egg.setListener(new SpineListener(){
			@Override
			public void onEvent(String event) {
				// hatched makes the creature drawn and pokeable, and lets stage 0 open the name
				// prompt.
				if(event.equals("spawn")){
					hatched = true;
					playSound(a.introHatchS, 1);
					playSound(a.introPickNameS, 1);
				}else if(event.equals("question")){
					playSound(a.introQuestionS, 1);
				}else if(event.equals("slide")){
					playSound(a.introSlideS, 1);
				}
				
				// Scratch events carry an index suffix, so "scratch0" plays introScratchS[0].
				for(int i = 0; i < a.introScratchS.length; i++){
					if(event.equals("scratch"+i)){
						playSound(a.introScratchS[i], 1);
					}
				}
			}
		});
		
		dragableFood = new DragableObject(game, 240, 75);
		dragableFood.setListener(foodListener);
		
		toy = new SpineObject(game, a.toyD, "idle");
		toy.setPosition(340, 320);
	}
	
	/**
	 * Returns false if the point lies inside any existing static bubble, so new ones do not stack;
	 * an empty list gives true.
	 */
	private boolean bubbleFreeSpot(float x, float y){
		for(StaticBubble bubble : staticBubbles){
			if(bubble.bounds.contains(x, y)) return false;
		}
		return true;
	}
	
	/**
	 * Stage 3 calls this every frame while the lamp is on.
	 */
	private void drawHandPush(int x, int y){
		drawHand = true;
		handPos.set(x, y);
		hand.setAnimation("push", true);
	}

	DragableListener foodListener = new DragableListener(){
		@Override
		public void releasedObject(float x, float y) {
			// Tests the last pointer position held in the outer fields, not the x and y passed in.
			if(mouthCircle.contains(Introduction.this.x, Introduction.this.y)){
				if(g.stats.stat[0] < 1f){
					if(!g.moy.isAnimationActive("food_chew")){
						// The chew length comes from the mood-prefixed animation; updateFood
						// drains it and raises stat 0 while it is positive.
						chewDuration = g.moy.spine.getAnimationDuration(Moy.moodPrepend[g.moy.mood]+"_food_chew");
						g.moy.setAnimation("food_chew", false);
						g.moy.queueIdle();
						
						g.playSound(a.eatS, 1f);
						dragableFood.reset();
						
						// foodType starts at 0, so the first bite switches it to 6 and the second
						// to -1, an empty plate: two portions in all.
						if(foodType == 6){
							foodType = -1;
						}else{
							foodType = 6;
						}
					}
				}else{
					g.moy.setAnimation("food_refuse", false);
					g.moy.queueIdle();
				}
			}else{
				// Released away from the mouth, the creature goes idle unless it is still chewing.
				if(!g.moy.isAnimationActive("food_chew")){
					g.moy.setIdle();
				}
			}
		}
	};

	@Override
	public void dispose() {
		// Restores the music settings and records that the introduction was completed.
		m.musicIntermissionT = 3;
		m.MUSIC_VOLUME = 0.4f;
		m.introduction = false;
		
		g.moy.reset();
		
		atlas.dispose();
		prefs.putBoolean("introductionCompleted", true);
		prefs.flush();
	}

	@Override
	public void draw() {
		b.begin();
		if(evolutionStage){
			drawEvolutionStage();
		}else{
			drawNormalStages();
		}
		b.end();
		transition.draw();
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	void renderStaticBubbles(){
		// Iterating backwards keeps removeIndex from skipping the next element.
		for(int i = staticBubbles.size-1; i >= 0; i--){
			StaticBubble bubble = staticBubbles.get(i);
			bubble.update();
			bubble.draw();
			
			if(bubble.alpha <= 0){
				staticBubbles.removeIndex(i);
				
				// Once hygiene is at least half, each faded static bubble adds 0.025 to stat 1.
				if(hygiene >= 0.5f){
					g.stats.modifyStat(1, 0.025f);
				}
			}	
		}
	}

	/**
	 * _x is the slide offset, -320 when hidden and 0 when fully in.
	 */
	void drawFood(float _x){
		m.drawTexture(a.plateR, 240+_x, 77);
		if(foodType > -1){
			TextureRegion region = a.foodR[0][foodType];
			// The food is centred on the draggable object's x with its bottom at its y.
			b.draw(region, dragableFood.getX()-a.w(region)/2+_x, dragableFood.getY(), a.w(region)/2, 0, a.w(region), a.h(region), 1, 1, 0);
		}
	}

	@Override
	public void load() {
		communicator.showBanners(true);
		
		g.app = this;
		g.m.setOrientation(PORTRAIT);
		g.moy.setSize(moySize);
		g.moy.hatVisible = g.moy.shirtVisible = true;
		g.moy.equipShirt(32);
		g.moy.equipHat(24);
	}

	/**
	 * Loops a drag tutorial: phase 0 shows the hand at the arm point until drag_idle plays, phase
	 * 1 lerps to arm plus offset and plays drag_up, then hides, and phase 2 moves the hidden hand
	 * back. For example (94, 131, 145, 134) drags from (94, 131) to (239, 265).
	 */
	void moveHand(float armX, float armY, float handX, float handY){
		if(handPhase == 0){
			if(!drawHand){
				handPos.set(armX, armY);
				target.set(handPos.cpy());
				
				drawHand = true;
				hand.setAnimation("drag_down", false);
				hand.addAnimation("drag_idle", true);
			}
			if(hand.isAnimationActive("drag_idle")){
				handPhase++;
				target.set(armX, armY).add(handX, handY);
			}
		}else if(handPhase == 1){
			// Lerp never lands exactly, so within 5 px counts as arrived.
			if(handPos.dst(target) > 5){
				handPos.lerp(target, LERP_SPEED);
			}else{
				hand.setAnimation("drag_up", false);
				if(hand.isComplete()){
					handPhase++;
					target.set(armX, armY);
					drawHand = false;
					hand.clearAnimations();
				}
			}
		}else if(handPhase == 2){
			if(handPos.dst(target) > 5){
				handPos.lerp(target, LERP_SPEED);
			}else{
				handPhase = 0;
			}
		}
	}
	
	/**
	 * Resetting the phase makes the next moveHand start again with drag_down.
	 */
	private void hideHand(){
		handPhase = 0;
		drawHand = false;
	}
	
	class Bubble{
		float alpha = 1, size = MathUtils.random(0.5f, 1), deg = MathUtils.random(360);
		float posX, posY;
		
		Bubble(float x, float y, float varX, float varY){
			posX = MathUtils.random(-varX, varX) + x;
			posY = MathUtils.random(-varY, varY) + y;
		}
		
		void draw(float x){
			b.setColor(1, 1, 1, Math.max(alpha, 0));
			// The horizontal wobble is at most 10*size pixels either side.
			m.drawTexture(a.bubbleR, posX+10*MathUtils.sinDeg(deg)*size+x, posY, false, false, size, 0);
			b.setColor(Color.WHITE);
		}
		
		void update(){
			deg += 80*delta*size;
			posY += 70*delta*size;
			// Alpha falls 0.7 per second, so a bubble lives about 1.43 s.
			alpha -= 0.7f*delta;
		}
	}
	
	class ShowerDrop{
		Circle bounds = new Circle();
		float alpha;
		float speedMult;
		
		ShowerDrop(float x, float y){
			this.bounds.set(x, y, 5);
			this.alpha = MathUtils.random(0.3f, 0.8f);
			this.speedMult = MathUtils.random(0.7f, 1.3f);
		}
		
		void draw(){
			b.setColor(1, 1, 1, Math.max(0, alpha));
			m.drawTexture(a.waterDropR, bounds.x, bounds.y);
			b.setColor(Color.WHITE);
		}
		
		void update(){
			// Falls 400*speedMult pixels per second; renderShowerDrops removes it below y -30.
			bounds.y -= 400*delta*speedMult;
		}
	}
	
	class StaticBubble{
		Circle bounds = new Circle();
		float alpha = 1, tarAlpha = alpha, size = MathUtils.random(0.3f, 0.6f);
		float rotation;
		
		StaticBubble(float x, float y){
			// Radius from size, e.g. size 0.5 gives 29*0.25 - 2.5 = 4.75.
			bounds.set(x, y, (29*(size/2))-(5*size));
			rotation = MathUtils.random(-20, 20);
		}
		
		void draw(){
			b.setColor(1, 1, 1, Math.max(0, alpha));
			m.drawTexture(a.bubbleR, bounds.x, bounds.y, size, rotation);
			b.setColor(Color.WHITE);
		}
		
		void update(){
			// Alpha eases toward tarAlpha at 5 per second; from 1, three shower hits leave 0.1 and
			// a fourth takes it below 0.
			if(alpha > tarAlpha) alpha -= 5*delta;
		}
	}
	
	void playSound(Sound sound, float volume){
		g.playSound(sound, volume);
	}

	void renderBubbles(float x){
		for(int i = bubbles.size-1; i >= 0; i--){
			Bubble bubble = bubbles.get(i);
			bubble.update();
			bubble.draw(x);
			
			if(bubble.alpha <= 0){
				bubbles.removeIndex(i);
			}
		}
	}

	void renderShowerDrops(){
		for(int i = showerDrops.size-1; i >= 0; i--){
			ShowerDrop drop = showerDrops.get(i);
			drop.update();
			drop.draw();
			
			// Each frame of overlap costs the bubble and the drop 0.3 target alpha; a drop
			// starting at 0.8 is gone after three hits.
			for(StaticBubble bubble : staticBubbles){
				if(Intersector.overlaps(bubble.bounds, drop.bounds)){
					bubble.tarAlpha -= 0.3f;
					drop.alpha -= 0.3f;
				}
			}
			
			if(drop.bounds.y < -30 || drop.alpha <= 0){
				showerDrops.removeIndex(i);
			}
		}
	}

	private void setName(){
		g.setName(true);
	}

	private void setMoyIdle(){
		g.moy.setIdle();
	}
	
	/**
	 * Sets the flag that stage 0 checks before moving on to cleaning.
	 */
	public void onSetName(){
		// User has submitted his name:
		g.unlockAchievement("YOUR_ACHIEVEMENT_ID");
		setName = true;
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		
		// Input is copied once per frame so every stage step sees the same values.
		x = m.x; 
		y = m.y;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		
		transition.update(delta);
		
		if(evolutionStage){
			updateEvolutionStage();
		}else{
			updateNormalStages();
		}
	}

	void updateCleaning(){
		// Sponge:
		if(sponge.atOrigin() && justTouched && spongeBounds.contains(x, y)){
			sponge.startDraging();
			g.moy.setIdle();
		}
		
		sponge.update(delta, x, y, isTouched);
		
		if(sponge.draging()){
			if(BOUNDS.contains(x, y)){
				// The timer runs only while scrubbing inside BOUNDS; each firing adds a rising
				// bubble, if under the cap, and up to four static bubbles at offsets from -28 to
				// 18.
				bubbleT -= delta;
				if(bubbleT < 0){
					if(bubbles.size < MAX_BUBBLES){
						bubbleT = MathUtils.random(0.05f, 0.1f);
						bubbles.add(new Bubble(x, y, 30, 0));
					}
					
					for(int i = 0; i < 4; i++){
						float _x = x+MathUtils.random(-28, 18);
						float _y = y+MathUtils.random(-28, 18);
						if(bubbleFreeSpot(_x, _y) && BOUNDS.contains(_x, _y)){
							staticBubbles.add(new StaticBubble(_x, _y));
						}
					}
				}
				// Below half hygiene, scrubbing raises stat 1 by 0.2 per second, e.g. 0 to 0.5 in
				// 2.5 s; above that, the sponge step ends once 20 static bubbles exist.
				if(hygiene < 0.5f){
					g.stats.modifyStat(1, 0.2f*delta);
				}else if(staticBubbles.size >= 20){
					needSponge = false;
				}
			}
			
			if(g.soundOn && spongeSound == -1){
				spongeSound = a.soap_bubblesS.loop();
			}
		}else{
			if(spongeSound != -1){
				a.soap_bubblesS.stop(spongeSound);
				spongeSound = -1;
			}
		}
		
		// Bucket:
		bucketBubbleT -= delta;
		if(bucketBubbleT < 0){
			bucketBubbleT = MathUtils.random(0.15f, 0.35f);
			bubbles.add(new Bubble(56, 227, 30, 5));
		}
		
		// Shower:
		if(shower.atOrigin() && justTouched && showerBounds.contains(x, y)){
			shower.startDraging();
		}
		
		// The shower's y is held at 478 or above.
		shower.update(delta, x, Math.max(478, y), isTouched);
		
		if(shower.draging()){
			spawnShowerDropT -= delta;
			if(spawnShowerDropT < 0){
				spawnShowerDropT = MathUtils.random(0.05f, 0.1f);
				
				if(g.soundOn && showerSound == -1){
					showerSound = a.showerS.loop();
				}
				
				// Each burst, every 0.05 to 0.1 s, adds 3 to 6 drops about 20 px below the shower.
				int random = MathUtils.random(3, 6);
				for(int i = 0; i < random; i++){
					showerDrops.add(new ShowerDrop(shower.getX()+MathUtils.random(-40, 40), shower.getY()+MathUtils.random(-10, 10)-20));
				}
			}
		}else{
			a.showerS.stop();
			showerSound = -1;
		}
	}

	private void updateFood(){
		if(chewDuration > 0){
			chewDuration -= delta;
			// Chewing raises stat 0 by about 0.3 per second.
			g.stats.modifyStat(0, 0.29999998f*delta);
		}
		
		dragableFood.update(delta, x, y, isTouched);
		
		// The food is picked up only with a tap on the plate while food is on it.
		if(justTouched && foodCircle.contains(x, y) && foodType > -1){
			dragableFood.startDraging();
			
			if(!g.moy.isAnimationActive("food_chew")){
				g.moy.setAnimation("food_open", false);
				g.moy.queueAnimation("food_idle", true);
			}
		}
	}
	
	private void updateNormalStages(){
		// Moy
		if(isTouched) g.moy.lookAt(x, y);
		else g.moy.moveEyesRandomly(delta);
		
		// Update toy
		toy.update(delta);
		// Poking works only after hatching and while the lamp is on.
		if(lampOn && justTouched && hatched && pokeBounds.contains(x, y)){
			g.moy.poke();
		}
		
		updateStages();
	}

	private void updateStages(){
		// UPDATE:
		switch(stage + TEST_STAGE){
		// Hatching:
		case 0:
			if(justTouched && egg.isAnimationActive("idle") && eggBounds.contains(x, y)){
				egg.setAnimation("break", false);
				g.playSound(a.introTapEggS);
			}
			
			// The name prompt opens once, after the egg animation has finished.
			if(hatched && !egg.active() && !shownNamePrompt){
				setName();
				shownNamePrompt = true;
			}
			
			if(setName){
				stage++;
			}
			break;

		// Cleaning:
		case 1:
			// Input is handled only at exactly 1, so nothing responds while the props slide.
			if(cleanTween.getValue() == 0 && setName){
				g.playSound(a.swoshS);
				Tween.to(cleanTween, 0, 1).ease(TweenEquations.easeOutBack).target(1).start(m.tweenManager);
			}else if(cleanTween.getValue() == 1){
				updateCleaning();

				hygiene = g.stats.stat[1];
				
				// The tutorial hand first drags from the sponge to the creature, then guides the
				// shower downward.
				if(needSponge){
					if(sponge.draging()){
						hideHand();
					}else{
						moveHand(94, 131, 239-94, 265-131);
					}
				}else{
					if(shower.draging()){
						hideHand();
					}else if(hygiene < 1 || staticBubbles.size > 0){
						moveHand(240, 595, 240-240, 478-595);
					}else{
						Tween.to(cleanTween, 0, 1).ease(TweenEquations.easeInBack).target(0).
						setCallback(new TweenCallback(){
							@Override
							public void onEvent(int type, BaseTween<?> source) {
								stage++;
								g.moy.setIdle();
							}
						}).start(m.tweenManager);
					}
				}
			}
			break;

		// Feeding:
		case 2:
			if(foodTween.getValue() == 0){
				g.playSound(a.swoshS);
				Tween.to(foodTween, 0, 1).target(1).ease(TweenEquations.easeOutBack).start(m.tweenManager);
			}else if(foodTween.getValue() == 1){
				updateFood();
				
				// The hint is hidden while food is dragged, the plate is empty, chewing goes on or
				// the food is away from its origin.
				if(dragableFood.draging() || foodType == -1 || chewDuration > 0 || !dragableFood.atOrigin()){
					hideHand();
				}else{
					moveHand(240, 96, 240-240, 250-96);
				}
				
				// Feeding ends once the plate is empty, chewing has stopped and stat 0 is exactly
				// 1.
				if(foodType == -1 && chewDuration <= 0 && g.stats.stat[0] == 1){
					Tween.to(foodTween, 0, 1).target(0).ease(TweenEquations.easeInBack).
					setCallback(new TweenCallback(){
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							stage++;
						}
					}).start(m.tweenManager);
				}
			}
			break;

		// Sleeping:
		case 3:
			if(lampOn){
				drawHandPush(65, 382);
				
				// Turn off the light at tap:
				if(justTouched && lampBounds.contains(x, y)){
					lampOn = false;
					g.playSound(a.lightSwitchS);
					g.moy.spine.setAnimation("sleep_idle", true);
					// The first dream starts 0.5 s after the light goes off.
					dreamT = 0.5f;
				}
			}
			
			if(!lampOn){
				hideHand();
				// Stat 2 rises by 1/7 per second, so going from 0 to full takes 7 s.
				g.stats.modifyStat(2, 1f/7*delta);
				
				// Start sleeping:
				if(!dream.active()){
					// The dream timer pauses while a dream plays; on expiry onStartDreaming picks
					// one and resets the timer to 1 to 3 s.
					dreamT -= delta;
				}
				
				if(dreamT <= 0){
					onStartDreaming();
				}
				
				// Fade out:
				sleepAlpha += delta;
				sleepAlpha = Math.min(0.6f, sleepAlpha);
				
				// The transition starts once, when stat 2 is full; its listener switches to
				// evolution.
				if(g.stats.stat[2] == 1 && !transition.active()) transition.start(0);
			}
			break;
		}
	}
	
	void onStartDreaming(){
		// MathUtils.random(3) includes 3, so four names from dream0 to dream3 are possible.
		dream.setAnimation("dream"+MathUtils.random(3), false);
		dreamT = MathUtils.random(1f, 3f);
	}

	// EVOLUTION:
	private void loadEvolutionStage(){
		m.MUSIC_VOLUME = 0;
		
		atlas = new TextureAtlas("levelUp/items.atlas");		
		backgroundR = atlas.findRegion("background");
		frontR = atlas.findRegion("front");
		
		evolutionStage = true;
	}
	
	private void updateEvolutionStage(){
		// The evolution animation starts only after the transition finishes, and its duration is
		// counted down to call leave.
		if(!transition.active() && !startedEvolution){
			startedEvolution = true;
			g.playSound(a.evolutionStartS);
			
			g.moy.spine.setAnimation("tutorial_evolution", false);
			evolutionDuration = g.moy.spine.getAnimationDuration("tutorial_evolution");
		}
		
		if(moyEvolved && moySize < 1){
			// Grows 0.5 per second, so from 0.5 it reaches 1 in one second.
			moySize += 0.5f*delta;
			if(moySize > 1) moySize = 1;
			g.moy.setSize(moySize);
		}
		
		if(evolutionDuration > 0){
			evolutionDuration -= delta;
			
			if(evolutionDuration <= 0){
				leave();
			}
		}
	}
	
	private void drawEvolutionStage(){
		// Blending is off for the opaque full-screen background.
		b.disableBlending();
			b.draw(backgroundR, 0, 0);
		b.enableBlending();

		g.moy.draw(240, 220, delta);

		b.draw(frontR, 0, 640);
	}
	
	/**
	 * Hides the clothing and lets updateEvolutionStage grow the creature.
	 */
	public void onEvolutionEvent(){
		g.moy.hatVisible = g.moy.shirtVisible = false;
		g.moy.resetClothes();
		moyEvolved = true;
	}
	
	private void drawNormalStages(){
		b.disableBlending();
		b.draw(a.introductionR, 0, 0);
		b.enableBlending();
		b.draw(lampOn ? a.introLampOnR : a.introLampR, 68-a.w(a.introLampR)/2, 312);
		
		toy.draw();
		
		if(hatched){
			g.moy.draw(240, 220, delta);
		}
		
		if(egg.active()) egg.render(delta);
		
		// The name is drawn centred across the 480 px width at y 375.
		if(hatched && g.name.length() > 0){
			a.font.getData().setScale(0.4f);
			a.font.setColor(Color.WHITE);
			a.font.draw(b, g.name, 0, 375, 480, Align.center, false);
		}
		

		// Cleaning:
		if(cleanTween.getValue() > 0){
			// The bucket and sponge slide from -140 to 0 as cleanTween goes from 0 to 1.
			float xx = -140+(140*cleanTween.getValue());
			b.draw(a.bucketR, 10+xx, 130);
			renderBubbles(xx);
			renderStaticBubbles();
			renderShowerDrops();
			sponge.draw(a.spongeR, xx, 0, 1, 0);
			// The shower slides in from a 300 px offset at the same time.
			shower.draw(a.showerR, 300-300*cleanTween.getValue(), 240, 1, 0);
		}
		
		// Feeding:
		if(foodTween.getValue() > 0){
			drawFood(-320+320*foodTween.getValue());
		}
		
		// Drawing the hand:
		hand.setPosition(30+handPos.x, handPos.y);
		if(drawHand) hand.render(delta);
		
		b.setColor(1, 1, 1, sleepAlpha);
			b.draw(a.blackR, 0, 0, 480, 800);
		b.setColor(Color.WHITE);
		
		if(dream.active()){
			dream.setPosition(200, 328);
			dream.render(delta);
		}
	}
}
