/*
 * Runs the bedroom: tapping the lamp toggles sleep, and sleep dims the screen, loops the pet's
 * sleep animation, raises the sleep stat and plays a random dream from time to time. The blanket
 * height eases toward a target that landed raises and leaving lowers. drawInFront renders the
 * dream with the delta cached by update.
 */
package com.briladex.pet7;

import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.briladex.utils.BaseClass;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tweenable;

public class Bedroom extends BaseClass {
	
	Rectangle lampBounds = new Rectangle(0, 336, 127, 224);

	Tweenable lampTween = new Tweenable();
	SpineObject dream;
	
	boolean sleeping;
	float sleepAlpha,dreamT; 
	/**
	 * The blanket height is a fraction of the sheet texture and moves toward its target at 1 per
	 * second, clamped so it never overshoots.
	 */
	float sheetHeight = 0.6f, sheetTarHeight = sheetHeight;
	
	public Bedroom(Game game) {
		super(game);
		dream = new SpineObject(game, a.dreamD);
	}

	private void updateSheet() {
		if(sheetHeight < sheetTarHeight) {
			sheetHeight += delta*1.f;
			if(sheetHeight >= sheetTarHeight) {
				sheetHeight = sheetTarHeight;
			}
		} else if(sheetHeight > sheetTarHeight) {
			sheetHeight -= delta*1.f;
			if(sheetHeight <= sheetTarHeight) {
				sheetHeight = sheetTarHeight;
			}
		}
	}

	public void draw(float x, TextureRegion wall, TextureRegion floor, TextureRegion left,  TextureRegion leftOn) {
		b.disableBlending();
		
		b.draw(floor, x, 0);
		b.draw(wall, x, 380);
		
		b.enableBlending();
		// While sleeping the left texture is drawn; while awake, leftOn.
		TextureRegion sprite = sleeping? left:leftOn;
		b.draw(sprite, x+70-a.w(sprite)/2, 330, a.w(sprite)/2, 0, a.w(sprite), a.h(sprite), 1-0.1f*lampTween.getValue(), 1-0.1f*lampTween.getValue(), 0);

		//bed
		m.drawTexture(a.bedR, x+280, 350);
	}

	public void drawInFront(float x, TextureRegion sheet) {
		b.draw(sheet, x+280-a.w(sheet)/2, 264, a.w(sheet), a.h(sheet)*sheetHeight);
		
		g.mainRoom.gift.draw(MainRoom.BEDROOM, x);

		if(sleepAlpha > 0) {

			// The darkening overlay is capped at 0.6 opacity, even if sleepAlpha runs slightly
			// past it.
			b.setColor(1, 1, 1, MathUtils.clamp(sleepAlpha, 0, 0.6f));
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(1, 1, 1, 1);
		}
		
		if(dream.active()) {
			dream.setPosition(220, 550);
			dream.render(delta);
		}
	}

	public void fixSleeping() {
		if(sleeping) {
			// Reapplies the looping sleep animation, but only while sleeping.
			g.moy.spine.setAnimation("sleep_idle", true);
		}
	}

	public void landed() {
		sheetTarHeight = 1;
	}
	
	public void leaving() {
		sheetTarHeight = 0.6f;
	}
	
	public void onLeaveRoom() {
		if(sleeping) {
			setSleeping(false);
		}
	}
	
	void onStartDreaming() {
		// random(3) yields 0 to 3, giving four dream names; the next dream comes 5 to 10 s after
		// this one ends.
		dream.setAnimation("dream"+MathUtils.random(3), false);
		dreamT = MathUtils.random(5f, 10f);
	}
	
	public void setSleeping(boolean s) {
		sleeping = s;
		g.playSound(a.lightSwitchS, 0.7f);
		if(sleeping) {
			g.menu.forceCloseMenu();
			// The first dream comes 2 to 5 s after falling asleep.
			dreamT = MathUtils.random(2f, 5f);
			g.moy.spine.setAnimation("sleep_idle", true);
			// The lamp tween is started only when it is at rest at 0.
			if(lampTween.getValue() == 0) {
				g.startItemTween(lampTween, TweenEquations.easeOutQuint, 0.3f, 0.5f);
			}
			g.unlockAchievement("ACHIEVEMENT_SLEEP_ID");
		} else {
			dream.clearAnimations();
			if(lampTween.getValue() == 0) {
				g.startItemTween(lampTween, TweenEquations.easeOutQuint, 0.2f, -1);
			}
			g.moy.setIdle();
		}
	}
	
	void tap() {
		// While sleeping any tap wakes the pet, so the gift can only be tapped while awake.
		if(!sleeping && lampBounds.contains(x, y)) {
			setSleeping(true);
		} else if(sleeping) {
			setSleeping(false);
		} else if(g.mainRoom.gift.bounds.contains(x, y) && !g.menu.open()) {
			g.mainRoom.gift.onTap(MainRoom.BEDROOM);
		}
	}
	
	public void update(float delta) {
		this.delta = delta;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;

		updateSheet();
		updateSleep();
	}

	void updateSleep() {
		if(sleeping && sleepAlpha<0.6f) {
			// The dimming fades in and out at 3 per second, so a full 0.6 takes 0.2 s.
			sleepAlpha += delta * 3;
		} if(!sleeping && sleepAlpha>0) {
			sleepAlpha -= delta * 3;
		}
		if(sleeping) {
			// This amount is added every frame without scaling by delta.
			g.stats.modifyStat(Stats.SLEEP, 0.0006f);
			// The dream countdown pauses while a dream is playing.
			if(!dream.active()) {
				dreamT -= delta;
			}
			if(dreamT<=0) {
				onStartDreaming();
			}
		}
	}

	
}
