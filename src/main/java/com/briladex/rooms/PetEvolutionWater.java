package com.briladex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.handlers.AppHandler;
import com.briladex.interfaces.DragableListener;
import com.briladex.interfaces.SpineListener;
import com.briladex.pet7.Game;
import com.briladex.utils.DragableObject;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;

import java.util.Comparator;

public class PetEvolutionWater extends AppHandler{
	/**How many times we can evolve a pet*/
	public static final int EVOLUTIONS_MADE = 10;
	
	/*****FISH OPEDIA******************/
	TextureRegion menuR;
	float menuPos;
	TextureRegion[] petR = new TextureRegion[EVOLUTIONS_MADE];
	TextureRegion questionMarkR;
	
	/*****EVOLUTION VARS**************/
	/**Highest evolution level unlocked so far*/
	int evolutionsUnlocked;
	int petToPurchase;
	/**Skeleton data that renders the smoke or whatever when evolving*/
	SkeletonData smokeD, evolutionD, tutorialD;
	TextureAtlas smokeA, evolutionA, tutorialA;
	SpineObject evolution, tutorial;
	
	/*****GENERAL VARS******************/
	/**Textures needed for everything*/
	TextureAtlas atlas;
	/**Sound needed*/
	Sound bubbleS;
	/**Vars used in the update loop*/
	float delta, x, y;
	float yOffset = 0;
	/**If the screen is being touched*/
	boolean isTouched, justTouched, shownInstructions;
	/**TextureRegions*/
	TextureRegion backgroundR, separatorR, petopediaR, poopR,
	  		  	  button_tutorialR;

	
	/**Circles used for touch detection*/
	Circle tutorialCirc = new Circle(352, 634, 40);
	Circle exitCirc 	= new Circle(432, 634, 40);	
	Circle petopediaCirc= new Circle(48, 634, 40);
	
	Circle closePetopedia= new Circle(443, 185, 35);
	Circle closeTutorial= new Circle(392, 562, 45);
	Circle promptDeclineCirc = new Circle(367, 484, 45);
	Circle promptCoinsCirc = new Circle(313, 244, 50);
	Circle promptDiamondsCirc = new Circle(167, 244, 50);
	
	
	/**Dragging whether an object so we don't check for touching other objects while we're dragging*/
	Fish fishBeingDragged;
	
	/**All the pets*/
	public Array<Fish> pets = new Array<Fish>();
	
	Array<Bubble> bubbles = new Array<Bubble>();
	
	/**For saving data*/
	String savePrep = "waterEvolution";
	
	/**Swiping the menu*/
	float flingVel;
	
	/**Gesture detector so we can take inputs from the player*/
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		public boolean pan (float x, float y, float deltaX, float deltaY) {
			if(outsidePetopedia() && !promptTutorial()){
				for(Fish fish : pets){
					// Hit tests use the room's x and y, set in update, not the gesture's own
					// coordinates.
					if(fish.bounds.contains(PetEvolutionWater.this.x, PetEvolutionWater.this.y)){
						// Only one fish is dragged at a time; the loop still stops at the first
						// fish under the finger.
						if(fishBeingDragged == null){//Only one pet at a time
							fish.dragable.startDraging();
							fishBeingDragged = fish;
						}
						break;
					}
				}
			}
			
			if(petopediaActive())
				menuPos += deltaX / Tools.Sx;
			
			return false;
		};
		
		public boolean tap (float x, float y, int count, int button) {
			if(outsidePetopedia() && !promptTutorial()){
				for(Fish fish : pets){
					if(fish.bounds.contains(PetEvolutionWater.this.x, PetEvolutionWater.this.y)){
						fish.tap();	
						
						break;
					}
				}
			}
			
			
			return false;
		};
		
		public boolean fling (float velocityX, float velocityY, int button) {
			if(petopediaActive())
				flingVel = velocityX / 35 / Tools.Sx;
			
			return false;
		};
		public boolean touchDown (float x, float y, int pointer, int button) {
			if(petopediaActive()){
				flingVel = 0;
			}
			
			return false;
		};
		
	};
	GestureDetector detector = new GestureDetector(adapter);
	
	/*Variable that lets us tween everything and is useful for setting alpha and rotation etc*/
	Tweenable fishopediaTween = new Tweenable();
	Tweenable promptTween = new Tweenable();
	Tweenable promptTutorial = new Tweenable();
	
	/**We have the spawn countdown and the fish will respawn every now and then*/
	float spawnCD, sortT;
	
	Sort sorter = new Sort();

	
	/**********************ROOM METHODS*********************************/	
	/**We create the room and all the required pets*/
	public PetEvolutionWater(Game game) {
		super(game);
		
		loadData();
	}
	
	/**Rendering the menu at the top*/
	private void drawMenu(){
		if(fishopediaTween.getValue() != 0){
			// Slides the menu down from off-screen: tween 0 gives -212, 0.5 gives -106, 1 gives 0.
			float menuY = (fishopediaTween.getValue() * 212) + -212;
			b.draw(menuR, 0, menuY);
			
			/**RENDERING FISH THAT COULD BE PURCHASED*/
			for(int i=0; i<petR.length; i++){
				// Slots above the highest unlocked level get a question mark, and the colour stays
				// black for the pet drawn next, so locked pets show as silhouettes. With
				// evolutionsUnlocked 2, slots 3 to 9 are hidden.
				if(evolutionsUnlocked < i){
					b.setColor(Color.BLACK);
					b.draw(questionMarkR, (i*120)+90 + menuPos, 115 + menuY);
				}
				
				b.draw(petR[i], i*120+60 - a.w(petR[i])/2 + menuPos, 
									45 + menuY);

				b.setColor(Color.WHITE);
			}
		}
	}
	
	private void drawPromptTutorial(){
		if(promptTutorial.getValue() > 0){
			// The value runs from 0 to 800, so the panel slides up from 800 px below, and the
			// backdrop fades to 0.7 alpha.
			float y_ = promptTutorial.getValue() - 800;
			
			b.setColor(1, 1, 1, 0.7f * (promptTutorial.getValue()/800));
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);

			
			tutorial.setPosition(250, 400 + y_);
			
			// The tutorial animation advances only while the panel is fully shown.
			if(promptTutorial.getValue() == 800)
			tutorial.update(delta);
			tutorial.draw();
		}
	}
	
	private void loadTextures(){
		atlas = new TextureAtlas(Gdx.files.internal("pet_evolve_water/items.atlas"));
		
		/*****EVOLUTION*******************/
		smokeA = new TextureAtlas ( Gdx.files.internal("pet_evolve_water/animations/skeleton.atlas"));
		smokeD = a.createSkeletonData ( smokeA, "pet_evolve_water/animations", 1);
		evolutionA = new TextureAtlas ( Gdx.files.internal("pet_evolve_water/evolution/skeleton.atlas"));
		evolutionD = a.createSkeletonData ( evolutionA, "pet_evolve_water/evolution", 1);
		
		tutorialA = new TextureAtlas ( Gdx.files.internal("pet_evolve_water/tutorial/skeleton.atlas"));
		tutorialD = a.createSkeletonData ( tutorialA, "pet_evolve_water/tutorial", 1);
		
		evolution = new SpineObject(g, evolutionD);
		evolution.setPosition(240, 400);
		
		tutorial = new SpineObject(g, tutorialD);
		tutorial.setPosition(240, 400);
		tutorial.setAnimation("animation", true);
		
		backgroundR = atlas.findRegion("background");
		
		menuR = atlas.findRegion("menu");
		petopediaR = atlas.findRegion("petopedia");
		separatorR = atlas.findRegion("separator");
		poopR = atlas.findRegion("poop");
		bubbleS = Gdx.audio.newSound(Gdx.files.internal("pet_evolve_water/bubble.mp3"));
		
		questionMarkR = atlas.findRegion("questionMark");
		
		button_tutorialR = atlas.findRegion("button_tutorial");
		
		Tools.loadArray(atlas, petR, "pet");
	}
	
	/***Checking if we are exiting the petopedia area*/
	private boolean outsidePetopedia(){
		// Touches below y 170 belong to the menu whenever it is at all visible.
		return !(fishopediaTween.getValue() > 0 && y<170);
	}
	
	private boolean promptTutorial(){
		return (promptTutorial.getValue() > 0);
	}
	
	private void toggleTutorial(){
		g.playSound(a.swoshS, 1);
		boolean hide = promptTutorial.getValue() > 0;
		
		Tween.to(promptTutorial, 0, .6f).target(hide?0:800)
		.ease(hide?TweenEquations.easeInBack:TweenEquations.easeOutBack).start(m.tweenManager);
	}
	
	void arrangeDrawOrder(){
		sorter.sort(pets, new Comparator<Fish>(){
			@Override
			public int compare(Fish fish0, Fish fish1) {
				// Sorts by descending y so fish higher on screen are drawn first and lower ones
				// overlap them.
				return Float.compare(fish1.bounds.y, fish0.bounds.y);
			}});
	}

	/*********SAVE AND LOAD METHODS************************/
	public void loadData(){
		/**Loading savefile*/
		shownInstructions = prefs.getBoolean(savePrep+"shownInstructions");
		// Missing keys read as 0 or false, so a first run starts with no fish and no unlocks.
		evolutionsUnlocked = prefs.getInteger(savePrep+"evolutionsUnlocked");
		
		int noPets = prefs.getInteger(savePrep+"petSize");
		
		for(int i=0; i<noPets; i++){
			// Saved fish get no size or spine here because textures load later in load();
			// resetPosition therefore runs with width 0.
			Fish fish = new Fish(false);
			fish.setSavedValues(
					prefs.getInteger(savePrep+"petLevel"+i), 
		 			prefs.getFloat(savePrep+"petX"+i), 
					prefs.getFloat(savePrep+"petY"+i));
			pets.add(fish);
		}
	}
	
	public void saveData(){
		//Save whether we have shown the tutorial
		prefs.putBoolean(savePrep+"shownInstructions", shownInstructions);
		
		//Save how many evolutions we have
		prefs.putInteger(savePrep+"evolutionsUnlocked", evolutionsUnlocked);
		
		/**Saving all the pets**/
		//Saving how many&level of pets we have
		int noPets = pets.size;
		// Fish are stored under indexed keys 0 to size-1, the same keys loadData reads back.
		prefs.putInteger(savePrep+"petSize", pets.size);
		for(int i=0; i<noPets; i++){
			Fish fish = pets.get(i);
			
			prefs.putInteger(savePrep+"petLevel"+i, fish.level);
			prefs.putFloat(savePrep+"petX"+i, fish.bounds.x);
			prefs.putFloat(savePrep+"petY"+i, fish.bounds.y);
		}
	}
	
	/****************FROM ROOM INTERFACE*******************/
	@Override
	public void load(){
		/**Allow input*/
		g.m.setOrientation(true);
		
		/**Telling the code we are running this room now*/
		g.app = this;
				
		/**Loading necessary files*/
		loadTextures();
		Gdx.input.setInputProcessor(detector);

		
		// Now that petR and smokeD exist, saved fish get their size and smoke spine.
		for(Fish fish : pets){
			fish.setSize();
			fish.setSpine(true);
		}

	}
	

	
	@Override
	public void leave(){
		g.appTransition.start(1);
		Gdx.input.setInputProcessor(null);

	}
	
	@Override
	public void dispose(){
		/**Resetting input processor and disposing files*/
		Gdx.input.setInputProcessor(null);
		atlas.dispose();
		smokeA.dispose();
		evolutionA.dispose();
		tutorialA.dispose();
		bubbleS.dispose();
		evolution = tutorial = null;
				
		for(Fish fish : pets){
			fish.setSpine(false);
		}
	}
	
	@Override
	public void draw(){
		b.begin();

		/**Drawing BG and characters*/
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 480, 800);
		b.enableBlending();

		/***RENDERING BUBBLES**/
		for(Bubble bubble : bubbles)
			bubble.draw();

		/***RENDERING PETS**/
		for(Fish fish : pets){
			// The dragged fish is skipped here and drawn last so it stays on top.
			if(fish != fishBeingDragged)
				fish.draw();
		}
		
		/**If dragging a pet it is the one we render on top of all others*/
		if(fishBeingDragged != null)
			fishBeingDragged.draw();
		
		float fishopediaP = fishopediaTween.getValue();


		/**EXIT**/
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR)/2, exitCirc.y - a.h(a.button_exitR)/2);
		
		b.draw(button_tutorialR, tutorialCirc.x - a.w(button_tutorialR)/2, tutorialCirc.y - a.h(button_tutorialR)/2);

		/**petopedia**/
		m.drawTexture(petopediaR, petopediaCirc.x, petopediaCirc.y, false, false, 1, fishopediaP * 360);
		drawMenu();
		
		/**TUTORIAL PROMPT*/
		drawPromptTutorial();
		
		/**EVOLUTIONS*/
		if(evolution.active()){
			b.setColor(1, 1, 1, 0.7f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);
			
			evolution.render(delta);
			
			//Rendering the unlocked pet over BG
			m.drawTexture(petR[evolutionsUnlocked], 240, 400, false, false, evolution.getSkel().findBone("Text_Evolution").getScaleY(), 0);
		}
		
		b.end();
	}
	

	@Override
	public void update(float delta){
		/**Setting variables needed for UPDATE loop*/
		this.delta = delta;
		this.isTouched = g.m.isTouched;
		this.justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		if(promptTutorial.getValue() > 0){
			if(justTouched && closeTutorial.contains(x, y)){
				// Closing is ignored until the slide-in reaches 800, so taps during the animation
				// do nothing.
				if(promptTutorial.getValue() == 800)
					toggleTutorial();
			}
		/*Still animating show animation*/
		}else if(evolution.active()){
			/* Clears the active animation and all animations behind it.*/
			if(evolution.isAnimationActive("idle") && justTouched){
				evolution.clearAnimations();
			}
		}else{
			if(!shownInstructions && !g.appTransition.active()){
				toggleTutorial(); shownInstructions = true;
			}
			
			//Swipe update method
			updateSwipe();
			
			/***UPDATING PETS**/
			for(int i=pets.size-1; i>=0; i--){
				Fish fish = pets.get(i);
				fish.update();
				
				/**This fish has been evolved and should be destroyed*/
				if(fish.inActive){
					m.tweenManager.killTarget(fish.tween);
					pets.removeIndex(i);
				}
			}
			
			for(int i=bubbles.size-1; i>=0; i--){
				Bubble bubble = bubbles.get(i);
				bubble.update();
				
				if(bubble.alpha <= 0)
					bubbles.removeIndex(i);
			}
			
			/**Sorting pets layering*/
			sortT -= delta;
			if(sortT<0){
				sortT = 1f;
				arrangeDrawOrder();
			}
			
			// New level-0 fish stop spawning while ten of them exist. Because spawnCD starts at 0,
			// the first spawn follows the first update that gets this far.
			if(noobPetCount() < 10)
				spawnCD -= delta;
			if(spawnCD < 0){
				spawnCD = MathUtils.random(2.8f, 3.6f);
				pets.add(new Fish(true));
			}
			/**ANDROID BACK KEY**/
			if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
				g.backInputT = 0.5f;
				leave();
			}
			if (justTouched){
				if(exitCirc.contains(x, y)){
					leave();
				}else if(tutorialCirc.contains(x, y)){
					toggleTutorial();
				}else if(petopediaCirc.contains(x, y) && fishopediaTween.getValue() <= 0)
					 Tween.to(fishopediaTween, 0, 1f).target(1).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
				else if((closePetopedia.contains(x, y) || petopediaCirc.contains(x, y)) && fishopediaTween.getValue() == 1)
					Tween.to(fishopediaTween, 0, 1f).target(0).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
			}
			
		}
	}

	/**********************MISC******************/
	int noobPetCount(){
		int noobPets=0;
		for(Fish fish : pets){
			if(fish.level == 0)
				noobPets++;
		}
		return noobPets;
	}

	boolean petopediaActive(){
		// Scrolling the menu needs it fully open and the touch inside its 144 px strip.
		return fishopediaTween.getValue() == 1 && y <= 144 && !promptTutorial();
	}
	
	/***SWIPING****/
	/**We have a swipe update method that constantly calculates the velocity*/
	void updateSwipe(){
		// Flings slower than 3.5 px per frame are ignored, and every frame the velocity decays to
		// 93%, so a swipe coasts and then stops.
		if(flingVel > 3.5f || flingVel < -3.5f){
			menuPos += flingVel;
		}
		
		flingVel *= 0.93f;
		
		if(menuPos > 0){
			menuPos = 0;
			flingVel = 0;
		}
		
		// Each slot is 120 px wide, so the scroll stops once the last four slots are in view: with
		// 10 pets the limit is -(10-4)*120 = -720.
		if(menuPos < -(petR.length-4) * 120){
			menuPos = -(petR.length-4) * 120;
			flingVel = 0;
		}
	}
	
	/********INNER CLASSES*******************/
	class Fish{
		Circle bounds = new Circle();
		DragableObject dragable;
		DragableListener listener;
		SpineObject spine;
		Tweenable tween = new Tweenable();
		
		/**Offset and rotation*/
		float yDiff, yOff, deg, degSpd, 
		  spdMult, touchedT, width, height,
		  minX, maxX, minY, maxY;
		int level;
		boolean fromLeft, inActive;
		
		Fish(boolean spine){
			listener = new DragableListener(){
				@Override
				public void releasedObject(float x, float y) {
					fishBeingDragged = null;
					checkForEvolution(x, y);
				}};
			
			
			if(spine){
				setSize();
				setSpine(true);
			}
			
			resetPosition();
			startAnimation();
			
			// Created after resetPosition so dragging starts from the spawn position.
			dragable = new DragableObject(g, bounds.x, bounds.y);
			dragable.setListener(listener);
		}

		/**This fish has been released, check if it can evolve with another fish of the same level*/
		void checkForEvolution(float x, float y){
			/**Check if we let go over another fish*/
			for(Fish fish : pets){
				if(fish == this)
					continue;
			
				/**Found another fish in the dropbox*/
				if(fish.bounds.contains(x, y) && fish.level == level){
					// The top level (petR.length-1) cannot merge further. This fish's level only
					// rises when its spine fires the "change" event; the other fish is flagged
					// here and removed during the next update.
					if(level < petR.length-1){
						spine.clearAnimations();
						spine.setPosition(bounds.x, bounds.y);
						spine.setAnimation("levelUp", false);
						
						/* Plays the evolve sound. */
						g.playSound(a.evolveS, 1);
						
						/**Fish that this fish is interacting with has to be destroyed*/
						fish.inActive = true;
						break;
					}
				}
			}
		}
		
		/*Fish has been tapped*/
		private void tap(){
			bubbles.add(new Bubble(bounds.x, bounds.y + yOff));
			g.playSound(bubbleS);
		}
		
		private void resetPosition(){
			fromLeft = MathUtils.randomBoolean();
			// Spawns one full width off-screen on the side it swims from.
			bounds.x = (fromLeft?-width:480+width);
			
			// y ranges from 50 + height/2 up to 570.
			bounds.y = MathUtils.random(50+minY, maxY);

			spdMult = MathUtils.random(0.6f, 1.2f);

			yDiff = MathUtils.random(10, 30);
			degSpd = MathUtils.random(80, 120);
		}

		private void move(){
			// Speed shrinks as the pulse tween grows: tween 0 gives 4.2 px per frame at 60 fps,
			// tween 1.2 gives 0.6.
			float spd = 1.8f + 3f * (0.8f - tween.getValue());
			if(spd < 0) spd = 0;
			
			bounds.x += spd * (60 * delta) * spdMult * (fromLeft?1:-1);
			
			if(fromLeft && bounds.x > 480 + width)
				resetPosition();
			if(!fromLeft && bounds.x < -width)
				resetPosition();
		}
		
		/*Start (or restart) its constant tweening*/
		void startAnimation(){
			// Kills the running yoyo tween first so two tweens never drive the same value.
			m.tweenManager.killTarget(tween);
			tween.setValue(0);
			Tween.to(tween, 0, MathUtils.random(0.4f, 0.8f)).target(MathUtils.random(0.8f, 1.2f))
			.repeatYoyo(-1, 0).ease(TweenEquations.easeOutBack).start(m.tweenManager);
		}
		
		void draw(){
			deg += delta * degSpd;
			yOff = MathUtils.sinDeg(deg) * yDiff;
			// Pivots at the bottom centre. x scale flips the sprite for leftward swimmers, y scale
			// pulses between 0.4 and 0.88 with the tween, and the tilt follows the bob.
			b.draw(petR[level], bounds.x - width/2, bounds.y-height/2 + yOff, width/2, 0,
					width, height, (0.8f+(1-tween.getValue())*0.2f) * (fromLeft?1:-1),
					0.4f + tween.getValue() * 0.4f, -yOff * 0.2f);
			
			if(spine.active())
				spine.render(delta);
		}
		
		void setSpine(boolean spine){
			if(spine){
				this.spine = new SpineObject(g, smokeD);
				this.spine.setListener(new SpineListener(){
					@Override
					public void onEvent(String eventName) {
						
						/**If the event matches the one defined in spine anim then change profile*/
						if(eventName.equals("change")){
							/**Rendering a new fish*/
							level++;
							
							setSize();
							startAnimation();
							
							// XP, the achievement and the evolution overlay happen only the first
							// time any fish reaches a new level.
							if(level > evolutionsUnlocked){
								g.stats.addExperience(50);
								
								evolutionsUnlocked = level;
								
								if(evolutionsUnlocked > 0){
									g.unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
								
									//Playing sound effect when evolving pet
									g.playSound(a.evolve_stageS, 1);
							    
									evolution.setAnimation("evolve", false);
									evolution.addAnimation("idle", true);
								}
							}
						}
					}
				}
				);
				
			}else
				this.spine = null;
		}
		
		/**
		 * Overrides the random position chosen by resetPosition in the constructor.
		 */
		void setSavedValues(int level, float x, float y){
			this.level = level;
			startAnimation();
			
			bounds.x = x;
			bounds.y = y;
		}
		
		void setSize(){
			width = a.w(petR[level]);
			height = a.h(petR[level]);
			
			minX = width/2;
			maxX = 480-width/2;
			
			minY = height/2;
			maxY = 800 - 230;
			
			// The touch circle reaches 25 px beyond half the larger side.
			bounds.radius = 25 + (Math.max(width, height)/2);
		}
		
		void update(){
			/**If menu active then keep all pets above it*/
			float y__ = y;
			// While the menu shows, a dragged fish cannot go below y 170; otherwise it cannot go
			// above 570.
			if(fishopediaTween.getValue() > 0 && y__ < 170)
				y__ = 170;
			else
				if(y__ > maxY)
					y__ = maxY;
			
			dragable.update(delta, x, y__, isTouched);
			
			if(dragable.draging()){
				bounds.x = dragable.getX();
				bounds.y = dragable.getY();
			}
			
			if(!dragable.draging())
				move();
		}
	}
	
	class Bubble{
		float alpha, size, posX, posY, deg, degMult;
		
		Bubble(float x, float y){
			posX = x;
			posY = y;
			// alpha starts at 3 and drops 0.7 per second, so a bubble stays opaque for about 2.9 s
			// and is removed after about 4.3 s.
			alpha = 3f;
			size = MathUtils.random(0.8f, 1f);
			degMult = MathUtils.random(0.7f, 1.3f);
		}
		
		void draw(){
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1f));
			m.drawTexture(a.bubbleR, posX + MathUtils.sinDeg(deg)*60*size, posY,
			false, false, size, 0);
			b.setColor(Color.WHITE);
		}
		
		void update(){
			deg += 140 * delta * size * degMult;
			posY += 70 * delta * size * degMult;
			
			alpha -= delta * 0.7f;
		}
	}
}
