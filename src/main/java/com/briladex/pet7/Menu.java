/*
 * Drives the corner menu wheel and the scrollable grid of game or room icons it can open. The main
 * button tweens menuTween between 0 and 1, and the five buttons unfold one after another along a
 * zigzag. Once the tween is past 0.8, tapping a button opens the shop, the closet, the games or
 * rooms grid, or settings. The grid is drawn four icons per row and clipped by a scissor box;
 * menuPos scrolls it, and a GestureDetector handles it only while it is fully open. update stores
 * the touch position and applies the scroll before input is handled, and draw code reads that same
 * state.
 */
package com.briladex.pet7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briladex.utils.Assets;
import com.briladex.utils.BaseClass;
import com.briladex.utils.Colors;
import com.briladex.utils.Tools;
import com.briladex.utils.Tweenable;

/**
 * Menu button wheel logic
 */
public class Menu extends BaseClass {
	private boolean justTouched, tweenActive;
	public boolean openingMenu, appWindowOpen;
	TextureRegion bottomTextureR;
	/**
	 * Touch position copied in update; the gesture callbacks read these instead of their own
	 * arguments.
	 */
	private float x, y;
	private boolean appWindowTweening;
	public float delta;
	ShapeRenderer sr = new ShapeRenderer();
	/**
	 * Ids that get the new badge; openAppWindow swaps this together with appOrder.
	 */
	int NEWS[] = GAMES_NEW;
	
	/* Display order of room icons in the room window */
	public static int[] roomOrder = new int[]{16, 15, 3, 5, 2, 1, 4, 6, 0, 7, 14, 9, 13, 11, 12, 10, 8}; 
	/* Display order of game icons in the game window */
	public static int[] gameOrder = new int[]{44, 43, 42, 41, 40, 39, 38, 37, 36, 35, 34, 33, 32, 31, 30, 29,
			28, 27, 26, 25, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 10, 11, 12, 1, 4, 5, 6, 7, 8, 9, 0, 2, 3};
	/**
	 * Compared by reference in tap to choose between loading a game and loading a room.
	 */
	int appOrder[] = Menu.gameOrder;
	/** Opening animation tweening value from 0 to 1 */
	Tweenable menuTween;
	/** Opening animation tweening value from 0 to 1 */
	Tweenable appWindowTween;
	/** Bounds for drawing menu buttons fitting opening/closing animation */
	Circle[] menuBtnBounds;
	/** main button to open and close menu */
	Circle menuBounds = new Circle(416, 84, 50);
	/** game window close button */
	Circle closeAppWindowBounds = new Circle(240, 611, 40);
	TextureRegion[] appIconsR;
	/** bounds for game window to swipe it up/down */
	Rectangle appWindowBounds = new Rectangle(0,211,480,369);
	/**
	 * Vertical scroll of the icon grid; updateSwipe keeps it between 0 and ceil((length - 16) / 4)
	 * * 95 + 30, so 790 for 45 games.
	 */
	private float menuPos;
	/* end points of the line connecting two menu buttons */
	Vector2 start = new Vector2(), end = new Vector2();
	/** movement of game app window when fligning is done fast*/
	private float flingVel;
	
	static final int[] GAMES_NEW = new int[]{};
	static final int[] ROOMS_NEW = new int[]{16};
	/**
	 * Alternates button x between 439 and 397 to make the zigzag.
	 */
	static float BTN_OFFSET = 21;

	public Menu(Game game) {	
		super(game);
		// Buttons sit 80 apart from y 180; their index matches the switch in handleInput and
		// menuButtonR.
		menuBtnBounds = new Circle[]{new Circle(418 + BTN_OFFSET,180,40),new Circle(418 - BTN_OFFSET,260,40),
				new Circle(418 + BTN_OFFSET,340,40), new Circle(418 - BTN_OFFSET,420,40), new Circle(418 + BTN_OFFSET,500,40)};
		menuTween = new Tweenable();
		appWindowTween = new Tweenable();
	}

	/** actionlistener that is made for scrolling game app window*/
	 GestureDetector.GestureAdapter appWindowGestures = new GestureDetector.GestureAdapter() {
		 
		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			if(isAppWindowActive()){
				// Dividing by Tools.Sy turns the screen drag into layout units.
				menuPos -= deltaY / Tools.Sy;
			}
			return false;
		}
		@Override
		public boolean touchDown (float x, float y, int pointer, int button) {
				if(isAppWindowActive()){
					// A new touch stops any fling scrolling.
					flingVel = 0;
				}
			return false;
		}
		
		@Override
		public boolean tap(float x, float y, int count, int button) {
			if(isAppWindowActive()){
				// Row is taken from the stored y plus scroll, column from x in 120-wide bands.
				// With menuPos 0, y 520 and x 250: floor(48/95)=0 and (int)2.08=2, giving slot 2.
				int appNum = 4 * MathUtils.floor((800 - Menu.this.y - 232 + menuPos)/95) + (int) MathUtils.clamp(Menu.this.x/120, 0, 3);
				if(appNum >= 0 && appNum < appOrder.length){
					g.playSound(a.menuButton1S);
					if(appOrder == gameOrder){
						g.appLoader.loadGame(appNum);
					}
					else{
						g.appLoader.loadRoom(appNum);
					}
				}
			}
			return false;
		}
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			if(isAppWindowActive()){
				// Becomes a per-update scroll step that updateSwipe applies and decays.
				flingVel = (velocityY / 35) / Tools.Sy;
			}
			return false;
		}
	};
	GestureDetector detector = new GestureDetector(appWindowGestures);
	
	public void draw(){
		// Goes from last to first, so lower buttons and their lines are drawn over higher ones.
		for(int i = menuBtnBounds.length - 1; i >= 0; i--){
			float s = menuTween.getValue();
			float offset = 1f/menuBtnBounds.length; 
			// Each button owns a 1/5 slice of the tween. At s=0.5, button 2 (slice 0.4 to 0.6)
			// gets scl 0.5, buttons 0 and 1 get 1, and buttons 3 and 4 get 0.
			float scl = (s >= i*offset &&  s <= i*offset+offset) ? 
					(s - i*offset)/offset : (s > i*offset+offset) ? 1 : 0;
			// Each button grows out of the one before it; the first grows out of the main button.
			float x1 = i == 0 ? 418 : menuBtnBounds[i-1].x;
			float y1 = i == 0 ? 84 : menuBtnBounds[i-1].y;
			float x2 = x1 + (menuBtnBounds[i].x - x1) * scl; 
			float y2 = y1 + (menuBtnBounds[i].y - y1) * scl;
			drawConnectingLines(x1, y1, x2, y2, scl);
			m.drawTexture(a.menuButtonR[i], x2, y2 - g.stats.tweenY, scl, scl * 360);
		}
		/** draw open menu button*/
		float openScl = 1.0f-MathUtils.sinDeg(menuTween.getValue() * 180) * 0.20f;
		m.drawTexture(a.menuOpenR, 418, 84 - g.stats.tweenY, openScl, menuTween.getValue() * 360);
		
		/** draw close menu button*/
		if(menuTween.getValue() > 0){
			// Fades in as the menu opens and is turned 90 degrees behind the open icon.
			b.setColor(1,1,1, menuTween.getValue());
			m.drawTexture(a.menuCloseR, 418, 84 - g.stats.tweenY, openScl, menuTween.getValue() * 360 - 90);
			b.setColor(Color.WHITE);
		}
	}
	
	public void drawAppWindow(){
		if(appWindowTween.getValue() > 0){
			
			m.drawOverlay(Colors.OVERLAY_PURPLE, appWindowTween.getValue() * .8f);
			// draw background
			b.setColor(0.462745f,0.243137f,0.788235f,1);
			// Scales around its own centre (245,185 inside a 490x370 rect), so it grows from the
			// middle of the screen.
			b.draw(a.whiteR, -5, 210, 245, 185, 490, 370, appWindowTween.getValue(), appWindowTween.getValue(), 0);
			b.setColor(Color.WHITE);
			// Flushes so that earlier draws are not cut by the scissor.
			b.flush();
			// limit scrollable selection menu by scissors
			Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
			// Scissor works in real pixels, so the layout bounds are scaled by Sx and Sy.
			Gdx.gl.glScissor((int) (appWindowBounds.x * Tools.Sx), (int) (appWindowBounds.y * Tools.Sy), 
					(int) (appWindowBounds.width * Tools.Sx), (int) (appWindowBounds.height * Tools.Sy));
			/* round the number of slots in appOrder up to a multiple of four to prevent
			 * icons from getting out of position when looping thorugh it*/
			int maxI = (appOrder.length % 4 == 0) ? appOrder.length : appOrder.length + (4 - appOrder.length%4);
			// draw icons
			for(int i = 0; i < maxI; i++){
				// Column centres fall at 60, 180, 300 and 420.
				float x = 5 + 55 + (i % 4) * 30 * 4; 
				float y = 520 - MathUtils.floor(i/4) * 95 + menuPos; 
				// Icons stay hidden for the first half of the tween, then fade in; at 0.75 alpha
				// is 0.5.
				float alpha = (appWindowTween.getValue() > .5f) ? (appWindowTween.getValue()-.5f) * 2: 0;
				// draw icon blank spot or icon
				m.drawTexture(i < appOrder.length ? appIconsR[appOrder[i]] : a.emptySlotR, x, y, alpha, 0);
				if(i < appOrder.length){
					// draw extra multiplayer icon when needed on room freestyle mode
					if(appIconsR == a.roomR && (appOrder[i] == 0 || appOrder[i] == 15)){
						m.drawTexture(a.multiplayerIconR, x + 35, y - 25, alpha, 0);
					}
				// draw new icon on room/game
					if(Tools.arrayContainsValue(NEWS, appOrder[i])){
						m.drawTexture(a.newR, x + 35, y - 25, alpha, 0);
					}
				}
			}
			// end of limiting scrollable menu
			b.flush();
			Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
			// draw top bar and bottom of the game window
			m.drawTexture(a.roomWindowTopR, 240, 848 - appWindowTween.getValue() * 240);
			b.draw(bottomTextureR, 0, -106 + appWindowTween.getValue() * 240);
		}
	}
	public void forceCloseMenu(){
		tweenActive = false;
		openingMenu = false;
		// Also resets openingMenu, so the next toggleMenu opens again.
		Tween.to(menuTween, 0, 0.5f).target(0).ease(TweenEquations.easeOutCubic).start(m.tweenManager);
	}
	
	public boolean open(){
		// Stays true during the closing animation until the tween reaches 0.
		return menuTween.getValue() > 0;
	}
	
	public void setAppWindowInput(){
		Gdx.input.setInputProcessor(detector);
	}

	public void toggleMenu(){
			openingMenu = !openingMenu;
			// Each call flips the state and tweens toward the new end over one second.
			Tween.to(menuTween, 0, 1f).target(openingMenu ? 1 : 0).ease(TweenEquations.easeOutCubic).start(m.tweenManager);
			g.playSound(a.menuButtonS);
		
	}
	public void update(float delta){
		this.delta = g.delta;
		justTouched = m.justTouched;
		x = m.x;
		y = m.y;
		// The scroll is updated before the touch is handled within the same update.
		updateSwipe();
		handleInput();
	}
	
	void handleInput(){
		if(!inputDisabled()){
			// Back is taken only while backInputT is negative, then set to 0.5 so it cannot fire
			// again until it drops below zero.
			if(Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0){
				g.backInputT = 0.5f;
				if(appWindowOpen)
					openAppWindow(!appWindowOpen);
				}
			if(justTouched){
				if(appWindowOpen){
					if(closeAppWindowBounds.contains(x,y)){
						// appWindowOpen is true here, so this call closes the window.
						openAppWindow(!appWindowOpen);
						g.playSound(a.menuButtonS);
					}
				} 	
				else{
					if(menuBounds.contains(x, y))
						toggleMenu();
					// The buttons respond only once the wheel is more than 80% open.
					if(menuTween.getValue() <= .8f || appWindowOpen) return;
					for(int i = 0; i < menuBtnBounds.length; i++){
						if(menuBtnBounds[i].contains(x, y)){
							switch(i){
							case 0:
								openShop();
								break;
							case 1:
								g.playSound(a.menuButtonS);
								g.appToLoad = g.closet;
								g.appTransition.start(0);
								break;
							case 2:
								g.playSound(a.menuButtonS);
								openAppWindow(true);
								break;
							case 3:
								g.playSound(a.menuButtonS);
								openAppWindow(false);
								break;
							case 4:
								toggleMenu();
								g.toggleMenuWindow(g.settingsTween, Assets.SETTINGS);
								break;
							}
						}
					}
				}
			}
		}
	}
	boolean inputDisabled(){
		// Input is blocked while a transition, the shop, a room change, the fridge or the washer
		// is active.
		return g.appTransition.active() || (tweenActive && menuTween.getValue() < .8f)
				|| g.mainRoomShop.active || g.mainRoomShop.tweenActive
				|| g.mainRoom.changingRoom || g.mainRoom.kitchen.fridgeActive() || g.mainRoom.bathroom.washerActive();
	}
	
	boolean isAppWindowActive(){
		// Only a fully open window that contains the stored touch takes gestures.
		return appWindowBounds.contains(x,y) && !(appWindowTween.getValue() < 1); 
	}
	
	void updateSwipe(){
		// Steps of 3.5 or less are not applied, while the decay of 0.93 per call keeps going.
		if(flingVel > 3.5f || flingVel < -3.5f){
			menuPos -= flingVel;
		}
		flingVel *= .93f;
		/* limit position of menu on top edge*/
		if(menuPos > MathUtils.ceil((appOrder.length - 16)/4f) * 95 + 30){
			menuPos = MathUtils.ceil((appOrder.length - 16)/4f) * 95 + 30;
			flingVel = 0;
		}
		/* limit position of menu on bottom edge*/
		if(menuPos < 0){
			menuPos = 0;
			flingVel = 0;
		}/* hack for menu not being able to reach past if overflow is not happening*/
		// With four rows or fewer there is nothing to scroll, so the position is fixed at 19.
		if(appOrder.length <= 16){
			menuPos = 19;
		}
	}
	
	private void drawConnectingLines(float x1, float y1, float x2, float y2, float scl){
		start.set(x1, y1 - g.stats.tweenY);
		end.set(x2, y2 - g.stats.tweenY);
		// ShapeRenderer draws outside the b batch, so b is ended here and begun again afterwards.
		b.end();
		sr.getProjectionMatrix().setToOrtho2D(0, 0, 480,800);
		sr.begin(ShapeRenderer.ShapeType.Filled);
		sr.setColor(Color.BLACK);
		// The line gets thicker as the button unfolds, up to 4 units.
		sr.rectLine(start, end, 4 * scl);
		sr.end();
		b.begin();
	}
	
	private void openAppWindow(boolean games){
			// Calls made while the window is animating are ignored.
			if(!appWindowTweening){
				appWindowTweening = true;
				// Input is cleared for the whole animation and restored in the completion
				// callback.
				Gdx.input.setInputProcessor(null);
				// Contents are swapped only when opening, so closing keeps the current list on
				// screen.
				if(!appWindowOpen){
					if(games){
						appIconsR = a.gameIconR;
						appOrder = gameOrder;
						NEWS = GAMES_NEW;
						bottomTextureR = a.gameWindowBottomR;
					}
					else{
						appIconsR = a.roomR;
						appOrder = roomOrder;
						NEWS = ROOMS_NEW;
						bottomTextureR = a.roomWindowBottomR;
					}
				}
				Tween.to(appWindowTween, 0, 0.5f).target(appWindowOpen ? 0 : 1).ease(TweenEquations.easeOutCubic)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> arg1) {
						if(type == COMPLETE){
							appWindowTweening = false;
							appWindowOpen = !appWindowOpen;
							if(appWindowOpen)
								setAppWindowInput();
							else
								g.mainRoom.setInputProcessor();
						}
					}
				}).start(m.tweenManager);
			}
	}
	private void openShop(){
		// Toggles the menu closed, since this is only reached while it is open, then hands control
		// to the shop with input cleared.
		toggleMenu();
		g.mainRoomShop.toggle();
		g.stats.toggle();
		Gdx.input.setInputProcessor(null);
	}
}
