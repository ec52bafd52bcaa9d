/*
 * Runs a scripted onboarding walkthrough that moves a spotlight between screen spots, dims
 * everything outside a 200x200 square around it and shows an animated hand where the player should
 * tap or drag. Each frame, update reads touch input, keeps the room, menu and currency visuals
 * ticking, then runs the branch for the current stage, which moves the highlight and advances the
 * stage on a tap, a timer or a stat. draw renders the overlay from the same highlight, using the
 * circle region that load creates. stoppedDraggingFood lets the food-drag code send the sequence
 * forward or back, and tutorialDone releases the texture and records completion.
 */
package com.briladex.pet7;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.briladex.utils.BaseClass;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tweenable;

public class Tutorial extends BaseClass {
	public boolean active;
	boolean isTouched, justTouched;
	int stage;
	float x, y, timer, delta;

	TextureRegion circleR;
	Texture circleT;

	public Tutorial(final Game game) {
		super(game);
		hand = new SpineObject(game, a.tutorialD);
		hand.setAnimation("push", true);

		tutorialTween = new Tweenable();
	}

	Vector2 highlight = new Vector2(184, 639);
	/**
	 * Center for the shrinking spiral in stage 0 and for the wobbles in stages 11 and 15; stages
	 * 10 and 14 reset it to where the highlight stopped.
	 */
	Vector2 origin = new Vector2(highlight.cpy());
	Vector2 target = new Vector2(59, 53);
	Circle bounds = new Circle();
	SpineObject hand;
	Tweenable tutorialTween;
	float deg;
	/**
	 * Each lerp covers 5% of the remaining distance per frame, so a point 100 px away is 95 px
	 * away after one frame and 90.25 px after two, and the approach speed depends on frame rate.
	 */
	static final float LERP_SPEED = 0.05f;
	public boolean drawHand;
	int foodPhase;

	void draw() {
		b.begin();
		if(drawHand)
			hand.render(delta);
		
		int ix=(int)highlight.x, iy=(int)highlight.y;
		
		// dim the whole screen except a 200x200 square around the highlight
		b.setColor(1, 1, 1, 0.4f);
		// Four strips, below, above, left and right of the square, on a 480x800 screen; for the
		// start highlight (184,639) the bottom strip is 539 tall, the top starts at 739, the left
		// is 84 wide and the right starts at 284.
		b.draw(a.blackR, 0, 0, 480, iy-100);
		b.draw(a.blackR, 0, iy+100, 480, 800-(iy+100));
		b.draw(a.blackR, 0, iy-100, ix-100, 200);
		b.draw(a.blackR, ix+100, iy-100, 480-(ix+100), 200);

		b.draw(circleR, ix-100, iy-100, 200, 200);
		b.setColor(Color.WHITE);

		b.end();
	}
	
	public int getStatsToDraw() {
		// Stages 0-9 give 1, 10-13 give 2, and 14 onward give 3.
		return (stage<10?1:stage<14?2:3);
	}
	
	public void load(){
		active=true;
		// Disposing the previous texture first means calling load twice does not leave the old
		// texture alive.
		if(circleT!=null) circleT.dispose();
		circleT=new Texture(Gdx.files.internal("tutorial/tutorialCircle.png"));
		circleR=new TextureRegion(circleT, 0, 0, 200, 200);
	}
	
	/**
	 * Only acts while active: a correct drop jumps to stage 8 aimed at (185,644); a wrong one
	 * returns to stage 6, which glides back to the food at (240,223) so stage 7 repeats the drag
	 * hint.
	 */
	public void stoppedDraggingFood(boolean correct){
		if(active) {
			if(correct) {
				target.set(185, 644);
				stage=8;
			}
			else {
				target.set(240, 223);
				stage=6;
			}
		}
	}
	
	void tutorialDone() {
		active=false;
		if(circleT!=null) {
			circleT.dispose();
			circleT=null;
		}
		// Grants 300 experience and stores the completion flag in prefs.
		g.stats.addExperience(300);
		prefs.putBoolean("tutorialCompleted", true);
		g.setName(true);
	}

	public void update(float delta) {
		this.delta=delta;
		x = m.x;
		y = m.y;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		
		g.mainRoom.update(delta);
		g.menu.delta=delta;
		g.updateCurrencyVisuals();
		
		if(g.app==null||!g.app.loadingAssets) g.appTransition.update(delta);
		
		// Tap circle of radius 50, taken from the highlight before this frame moves it.
		bounds.set(highlight.x, highlight.y, 50);

		// 450 degrees per second is 1.25 turns per second for the spirals.
		deg += 450 * delta;
		timer += delta;
		
		hand.setPosition(highlight.x+30, highlight.y);

		switch (stage) {
		case 0:
			// Spiral radius is 10*(3.5-timer): 35 px at the start, 25 px at timer 1.0, zero at 3.5
			// s.
			if (timer <= 3.5f) {
				highlight.x = origin.x
						+ 10
						* (MathUtils.cosDeg(deg) * (3.5f - timer));
				highlight.y = origin.y
						+ 10
						* (MathUtils.sinDeg(deg) * (3.5f - timer));
			} else if(highlight.dst(target)>5){
				highlight.lerp(target, LERP_SPEED);
			}
			else {
				drawHand=true;
				if (justTouched && bounds.contains(x, y)) {
					g.appTransition.start(0);
					drawHand=false;
					// Parks the highlight off-screen so its tap circle cannot be hit until a later
					// stage places it.
					highlight.set(-500, -500);
					stage++;
				}
			}
			break;
		case 1:
			if(g.app!=null&&g.app.loadingAssets) g.app.update(delta);
			if(!g.appTransition.active()&&!g.app.loadingAssets) {
				highlight.set(400, 517);
				drawHand=true;
				if (justTouched && bounds.contains(x, y)) {
					highlight.set(-500, -500);
					drawHand=false;
					hand.clearAnimations();
					stage++;
				}
			}
			break;
		case 4:
			if(highlight.dst(target)>5){
				highlight.lerp(target, LERP_SPEED);
			}
			else {
				drawHand=true;
				hand.setAnimation("push", true);
			}
			break;
		case 5:
			if(!g.appTransition.active()) {
				highlight.set(307, 59);
				drawHand=true;
				hand.setAnimation("push", true);
				if (justTouched && bounds.contains(x, y)) {
					drawHand=false;
					hand.clearAnimations();
					target.set(240, 223);
					stage++;
				}
			}
			break;
		case 6:
			if(highlight.dst(target)>5){
				highlight.lerp(target, LERP_SPEED);
			}
			else {
				stage++;
			}
			break;
		case 7:
			// While the food is dragged, the highlight follows 30 px above the finger and
			// foodPhase resets, so the hint restarts on release.
			if(isTouched&&g.mainRoom.kitchen.dragableFood.draging()) {
				foodPhase=0;
				drawHand=false;
				highlight.set(x, y+30);
			}
			else {
				// Phase 0 plays drag_down until drag_idle loops, phase 1 glides down to (240,325)
				// and plays drag_up, phase 2 glides back to (240,223) and restarts at 0.
				if(foodPhase==0) {
					if(!drawHand) {
						drawHand=true;
						hand.setAnimation("drag_down", false);
						hand.addAnimation("drag_idle", true);
					}
					if(hand.isAnimationActive("drag_idle")) {
						foodPhase++;
						target.set(240, 325);
					}
				}
				else if(foodPhase==1) {
					if(highlight.dst(target)>5){
						highlight.lerp(target, LERP_SPEED);
					}
					else {
						hand.setAnimation("drag_up", false);
						if(hand.isComplete()) {
							foodPhase++;
							target.set(240, 223);
							drawHand=false;
							hand.clearAnimations();
						}
					}
				}
				else if(foodPhase==2) {
					if(highlight.dst(target)>5){
						highlight.lerp(target, LERP_SPEED);
					}
					else {
						foodPhase=0;
					}
				}
			}
			break;
		case 8:
			if(highlight.dst(target)>3){
				highlight.lerp(target, LERP_SPEED);
				// Resetting while moving makes the pause count only after arrival; the timer also
				// gains delta at the top of update, so 0.5 is reached after about 0.25 s.
				timer=0;
			}
			else {
				timer+=delta;
				if(timer>0.5f) {
					stage++;
					target.set(303, 57);
				}
			}
			break;
		case 9:
			if(highlight.dst(target)>3){
				highlight.lerp(target, LERP_SPEED);
			}
			else {
				drawHand=true;
				hand.setAnimation("push", true);
				if (justTouched && bounds.contains(x, y)) {
					stage++;
					target.set(300, 644);
					drawHand=false;
					hand.clearAnimations();
				}
			}
			break;
		case 10:
			if(highlight.dst(target)>3){
				highlight.lerp(target, LERP_SPEED);
			}
			else {
				stage++;
				timer=0;
				origin.set(highlight.cpy());
			}
			break;
		case 11:
			timer+=delta;
			if(timer>3) {
				stage++;
				target.set(240, 352);
			}
			else {
				// Timer grows twice per frame here; the radius rises at 10 per timer unit to 15 at
				// 1.5, then (3-timer)*11 shrinks it from 16.5 to zero at 3.
				float t=timer<1.5f?timer*10:(3-timer)*11;
				highlight.x = origin.x + t*MathUtils.cosDeg(deg);
				highlight.y = origin.y + t*MathUtils.sinDeg(deg);
			}
			break;
		case 12:
			if(highlight.dst(target)>3){
				highlight.lerp(target, LERP_SPEED);
			}
			else {
				drawHand=true;
				hand.setAnimation("push", true);
				if (justTouched && bounds.contains(x, y)) {
					g.moy.poke();
					stage++;
					target.set(300, 644);
					drawHand=false;
					hand.clearAnimations();
					timer=0;
				}
			}
			break;
		case 13:
			if(highlight.dst(target)>3){
				highlight.lerp(target, LERP_SPEED);
			}
			else {
				timer+=delta;
			}
			// Checked outside the else, so the 3-unit wait counts only frames after arrival,
			// starting from the timer stage 12 cleared.
			if(timer>3) {
				stage++;
				target.set(415, 644);
			}
			break;
		case 14:
			if(highlight.dst(target)>3){
				highlight.lerp(target, LERP_SPEED);
			}
			else {
				stage++;
				timer=0;
				origin.set(highlight.cpy());
			}
			break;
		case 15:
			timer+=delta;
			if(timer>3) {
				stage++;
				target.set(420, 61);
			}
			else {
				float t=timer<1.5f?timer*10:(3-timer)*11;
				highlight.x = origin.x + t*MathUtils.cosDeg(deg);
				highlight.y = origin.y + t*MathUtils.sinDeg(deg);
			}
			break;
		case 16:
			if(highlight.dst(target)>3){
				highlight.lerp(target, LERP_SPEED);
			}
			else {
				drawHand=true;
				hand.setAnimation("push", true);
				if (justTouched && bounds.contains(x, y)) {
					drawHand=false;
					hand.clearAnimations();
					target.set(415, 644);
					stage++;
				}
			}
			break;
		case 17:
			if(highlight.dst(target)>3){
				highlight.lerp(target, LERP_SPEED);
			}
			// Added per frame, not scaled by delta: filling from 0 takes 1250 frames, about 21 s
			// at 60 fps.
			g.stats.modifyStat(Stats.SLEEP, 0.0008f);
			if(g.stats.stat[Stats.SLEEP]==1) {
				stage++;
				target.set(240, 352);
			}
			break;
		case 18:
			if(highlight.dst(target)>3){
				highlight.lerp(target, LERP_SPEED);
			}
			else {
				drawHand=true;
				hand.setAnimation("push", true);
				if (justTouched && bounds.contains(x, y)) {
					tutorialDone();
				}
			}
			break;
		}
	}
}
