/*
 * Runs the bathroom room. Each frame, update copies the touch state and delta from m, ages the
 * poops, drives the washing machine and handles the draggable sponge and shower. draw paints the
 * scenery behind the pet, and drawInFront paints the scenery in front of it. The particle lists
 * are also updated inside their render methods, so drawInFront moves particles forward as well as
 * drawing them. Scrubbing the pet raises hygiene and lays foam, shower drops fade that foam, and
 * poops appear in updateAlways and are saved to prefs under the "bathroom_" prefix.
 */
package com.briladex.pet7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.briladex.utils.BaseClass;
import com.briladex.utils.DragableObject;
import com.briladex.utils.Poop;
import com.briladex.utils.Tweenable;

public class Bathroom extends BaseClass {

	/**
	 * Limits only the sponge's rising bubbles; bucket bubbles are added without checking it.
	 */
	protected static final int MAX_BUBBLES = 40;
	/**
	 * Each whole multiple of this in poopT is worth one poop in updateAlways, up to three.
	 */
	static final float POOP_CD = 7200f;

	static final String savePrep = "bathroom_";
	
	/**
	 * Smoke origin for each washer variant, indexed by interior[BATHROOM][RIGHT]; X is offset by
	 * the room x, Y is absolute.
	 */
	static final float[] SMOKE_X = {388, 388, 386, 386, 390, 387, 390};
	static final float[] SMOKE_Y = {304+8, 296+16, 420, 301+8, 319+8, 319+8, 311+8};

	
	/**
	 * Spawn countdowns in seconds: each is decremented by delta and, once below zero, reset to a
	 * random interval as something spawns.
	 */
	float bucketBubbleT, bubbleT, spawnShowerDropT;
	boolean washerInitiated, washerActive, cleanTweenActive;
	/**
	 * Opacity passed to the pet's clothes; 1 means fully shown, which tap requires before a wash
	 * can begin.
	 */
	float clothesAlpha = 1;
	
	Array<Bubble> bubbles = new Array<Bubble>();
	Array<StaticBubble> staticBubbles = new Array<StaticBubble>();
	Array<ShowerDrop> showerDrops = new Array<ShowerDrop>();

	/**
	 * Ids returned by loop(); -1 means no loop is playing, so a second loop is never stacked on
	 * later frames.
	 */
	long spongeSound=-1, showerSound=-1;
	
	/**
	 * Pick-up areas: the sponge or shower starts dragging only when touched inside its circle
	 * while at its origin.
	 */
	Circle spongeBounds = new Circle(96, 171, 45), 
			showerBounds = new Circle(346, 632, 50);

	Tweenable washerTween = new Tweenable(), toiletTween = new Tweenable();
	
	ParticleEffect washerSmoke = new ParticleEffect();
	
	ShapeRenderer debug = new ShapeRenderer();

	DragableObject sponge, shower;
	
	Rectangle washerBounds = new Rectangle(329, 254, 147, 202), toiletRect = new Rectangle(108, 342, 134, 244);
	
	/**
	 * Holds at most three poops, each with a distinct index 0 to 2.
	 */
	Array<Poop> poop = new Array<Poop>();
	float poopT;
	
	public Bathroom(Game game) {
		super(game);
		sponge = new DragableObject(game, spongeBounds.x, spongeBounds.y);
		shower = new DragableObject(game, 346, 632);
		
		washerSmoke.load(Gdx.files.internal("particles/washer"), Gdx.files.internal("particles"));

	}

	/**
	 * Returns false when the point lies inside existing foam, so new foam is never stacked.
	 */
	private boolean bubbleFreeSpot(float x, float y) {
		for(StaticBubble b : staticBubbles) {
			if(b.bounds.contains(x, y)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The sprite batch is ended before the shape renderer begins and restarted after it, so only
	 * one is drawing at a time.
	 */
	private void drawDebug() {
		b.end();
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Line);
		debug.polygon(Moy.BOUNDS.getTransformedVertices());
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
		b.begin();
	}

	private void updatePoop() {
		Poop p;
		// Walks backwards so removeIndex does not shift an unvisited element into the current
		// slot.
		for(int i=poop.size-1; i>=0; --i) {
			p = poop.get(i);
			p.update();
			if(p.scale <= 0) {
				poop.removeIndex(i);
			}
		}
	}


	public void draw(float x, TextureRegion wall, TextureRegion floor, int leftIndex,  TextureRegion washer, TextureRegion activeWasher) {
		float scaleY=1;

		//walls
		b.disableBlending();

		b.draw(wall, x, 400);
		b.enableBlending();

		//floor
		b.draw(floor, x, 0);
		
		for(Poop p : poop) {
			if(!p.inFront) {
				p.draw(x);
			}
		}
		TextureRegion sprite = a.bathroomLeftR[leftIndex];
		// The toilet is anchored at its bottom centre and squashes vertically by up to 20% as
		// toiletTween reaches 1.
		b.draw(sprite, x+180-a.w(sprite)/2, 330, a.w(sprite)/2, 0, a.w(sprite), a.h(sprite), 1, scaleY-0.2f*toiletTween.getValue(), 0);

		// the washer is sized by its idle texture in both states
		sprite = washerActive ? activeWasher : washer;
		// For a tween value t, the washer rises 80t px, widens by 10t, flattens by 10t and tilts
		// 20*sin(360t) degrees; at t = 0.25 the tilt is 20 degrees.
		b.draw(sprite, x+390-a.w(washer)/2, 245+80*washerTween.getValue(), a.w(washer)/2, 0, a.w(washer), a.h(washer), 1+0.1f*washerTween.getValue(), 1+-0.1f*washerTween.getValue(), 20 * MathUtils.sinDeg(360*washerTween.getValue()));

		// The smoke is started only by the wash callback, so it shows after a wash until the
		// effect completes.
		if(!washerSmoke.isComplete()) {
			// The smoke origin is picked by interior[BATHROOM][RIGHT], which must stay within the 7
			// entries of SMOKE_X and SMOKE_Y.
			washerSmoke.setPosition(SMOKE_X[g.mainRoom.interior[MainRoom.BATHROOM][MainRoom.RIGHT]]+x,  SMOKE_Y[g.mainRoom.interior[MainRoom.BATHROOM][MainRoom.RIGHT]]);
			washerSmoke.draw(b, delta);
		}
	}

	public void drawInFront(float x) {
		// Draw order sets layering: bucket, foam, bubbles, sponge, shower, gift, front poops, and
		// shower drops on top.
		b.draw(a.bucketR, 10+x, 170);
		renderStaticBubbles(x);
		renderBubbles(x);
		sponge.draw(a.spongeR, x, 0, 1, 0);
		shower.draw(a.showerR, x, 240, 1, 0);

		g.mainRoom.gift.draw(MainRoom.BATHROOM, x);

		
		//poop
		for(Poop p : poop) {
			if(p.inFront) {
				p.draw(x);
			}
		}

		renderShowerDrops(x);

	}
	
	public void loadData() {
		// Missing keys read as 0, so a first run starts with no timer and no poops.
		poopT = prefs.getFloat(savePrep+"poopT");
		
		// Poops are restored by index only and appended to whatever the list already holds.
		for(int i=0, len=prefs.getInteger(savePrep+"poopSize"); i<len; ++i) {
			poop.add(new Poop(g, prefs.getInteger(savePrep+"poopIndex"+i)));
		}
	}

	public void onLeaveRoom() {
		// Foam cleared here gives no hygiene bonus, since that bonus is paid only in
		// renderStaticBubbles.
		staticBubbles.clear();
	}

	void renderBubbles(float x) {
		Bubble b;
		for(int i=bubbles.size-1;i>=0;--i) {
			b = bubbles.get(i);
			b.update();
			b.draw(x);
			if(b.alpha <= 0) {
				bubbles.removeIndex(i);
			}
		}
	}

	void renderShowerDrops(float x) {
		ShowerDrop b;
		for(int i=showerDrops.size-1;i>=0;--i) {
			b = showerDrops.get(i);
			b.update();
			b.draw(x);
			// Each overlapping frame takes 0.3 from both. A drop with alpha 0.8 goes 0.5, 0.2,
			// -0.1, so it is gone after three frames.
			for(StaticBubble staticBubble : staticBubbles) {
				if(Intersector.overlaps(staticBubble.bounds, b.bounds)) {
					staticBubble.tarAlpha -= 0.3f;
					b.alpha -= 0.3f;
				}
			}
			// A drop is removed once it is 30 px below the bottom edge or fully faded.
			if(b.bounds.y < -30 || b.alpha<=0) {
				showerDrops.removeIndex(i);
			}
		}
	}

	void renderStaticBubbles(float x) {
		StaticBubble b;
		for(int i=staticBubbles.size-1; i>=0; --i) {
			b = staticBubbles.get(i);
			b.update();
			b.draw(x);
			if(b.alpha <= 0) {
				staticBubbles.removeIndex(i);
				// Each foam bubble that fades out adds about 1/300 to hygiene.
				g.stats.modifyStat(Stats.HYGIENE, 0.0033333336f);
				if(g.stats.stat[Stats.HYGIENE]>=1) {
					g.unlockAchievement("ACHIEVEMENT_CLEAN_ID");
				}
			}
		}
	}

	public void saveData() {
		prefs.putFloat(savePrep+"poopT", poopT);
		
		prefs.putInteger(savePrep+"poopSize", poop.size);
		for(int i=0; i<poop.size; ++i) {
			prefs.putInteger(savePrep+"poopIndex"+i, poop.get(i).index);
		}
		
	}


	public void startWasher() {
		if(!washerActive) {
			g.playSound(a.washingMachineS);
			washerActive = true;
			// A 0.45 s yoyo repeated 13 times runs 14 legs, about 6.3 s. The callback fires when
			// the tween completes.
			Tween.to(washerTween, 0, 0.45f)
			.target(1)
			.repeatYoyo(13, 0)
			.ease(TweenEquations.easeInOutBounce)
			.setCallback(new TweenCallback() {
				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					a.washingMachineS.stop();
					g.playSound(a.washerCompleteS);
					washerActive = false;
					// Resetting before starting replays the smoke from its beginning on every
					// wash.
					washerSmoke.reset();
					washerSmoke.start();
				}
			})
			.start(m.tweenManager);
		}
	}
	
	void tap() {
		// A wash can start only while the shop panel is shut (tween 0), the clothes are fully
		// shown and the menu is closed. updateWasher consumes the flag.
		if(washerBounds.contains(x, y) && g.mainRoomShop.tween.getValue() == 0 && clothesAlpha==1 && !g.menu.open()) {
			washerInitiated = true;
		}
		else if(g.mainRoom.gift.bounds.contains(x, y)) {
			g.mainRoom.gift.onTap(MainRoom.BATHROOM);
		}
		else if(toiletRect.contains(x, y) && !Moy.BOUNDS.contains(x, y) && toiletTween.getValue() == 0) {
			g.startItemTween(toiletTween, TweenEquations.easeOutBack, 1.5f);
			g.playSound(a.toiletS);
		}
	}
	
	/**
	 * Delta and the touch state are cached in inherited fields so helpers and inner classes all
	 * see the same frame's values.
	 */
	public void update(float delta) {
		this.delta = delta;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;
		
		updatePoop();
		
		updateWasher();
		
		updateCleaning();
	}
	

	public void updateAlways(float delta) {
		if(poopT >= POOP_CD) {
			// For example, poopT = 15000 gives floor(2.08) = 2 poops to spawn.
			int toSpawn = Math.min(MathUtils.floor(poopT/POOP_CD), 3);
			
			// A random index is drawn and retried if taken. The loop ends when toSpawn reaches
			// zero or three poops exist, so it cannot spin once all indices are used.
			recheck_poop: while(toSpawn>0 && poop.size < 3) {
				int index = MathUtils.random(2);
				for(Poop p : poop) {
					if(p.index == index) {
						continue recheck_poop;
					}
				}
				
				poop.add(new Poop(g, index));
				--toSpawn;
			}
			
			// The timer is cleared even if fewer poops spawned than were due.
			poopT = 0;
		}
	}

	void updateCleaning() {
		// Picking up the sponge also puts the pet into its idle state.
		if(sponge.atOrigin() && justTouched && spongeBounds.contains(x, y)) {
			sponge.startDraging();
			
			//stop Moy
			g.moy.setIdle();
		}

		//update sponge
		sponge.update(delta, x, y, isTouched);

		//bubble animation
		if(sponge.draging()) {
			if(Moy.BOUNDS.contains(x, y)) {
				bubbleT -= delta;
				if(bubbleT < 0) {
					// bubbleT is reset only below the cap; at the cap, foam attempts run every
					// frame while the sponge is over the pet.
					if(bubbles.size<MAX_BUBBLES) {
						bubbleT = MathUtils.random(0.05f, 0.1f);
						bubbles.add(new Bubble(x, y, 30, 0));
					}
					float bx,by;
					for(int i=0;i<4;++i) {
						// Four random spots, offset -28 to 18 px from the touch, are tried; each
						// is kept only if it is on the pet and not already foamed.
						bx = x+MathUtils.random(-28, 18); by = y+MathUtils.random(-28, 18);
						if(bubbleFreeSpot(bx, by) && Moy.BOUNDS.contains(bx, by)) {
							staticBubbles.add(new StaticBubble(bx, by));
						}

					}
				}
				// Scrubbing over the pet adds 0.15 hygiene per second.
				g.stats.modifyStat(Stats.HYGIENE, 1*0.15f*delta);
				if(g.stats.stat[Stats.HYGIENE]>=1) {
					g.unlockAchievement("ACHIEVEMENT_CLEAN_ID");
				}
			}
			//scrubbing
			if(g.soundOn && spongeSound == -1) {
				spongeSound = a.soap_bubblesS.loop();
			}
		} else {
			if(spongeSound != -1) {
				a.soap_bubblesS.stop();
				spongeSound=-1;
			}
		}
		
		bucketBubbleT -= delta;
		if(bucketBubbleT < 0) {
			bucketBubbleT = MathUtils.random(0.15f, 0.35f);
			bubbles.add(new Bubble(56, 257, 30, 5));
		}
		
		
		//shower
		if(shower.atOrigin() && justTouched && showerBounds.contains(x, y)) {
			shower.startDraging();
		}
		// The shower's y is clamped to at least 478, so it cannot be dragged lower.
		shower.update(delta, x, Math.max(478f, y), isTouched);
		if(shower.draging()) {
			spawnShowerDropT -= delta;
			if(g.soundOn && showerSound == -1) {
				showerSound = a.showerS.loop();
			}
			if(spawnShowerDropT < 0) {
				spawnShowerDropT = MathUtils.random(0.05f, 0.1f);
				int c = MathUtils.random(3,  6);
				for(int i=0; i<c; ++i) {
					// Each burst adds 3 to 6 drops spread ±40 px sideways, starting 10 to 30 px
					// below the shower.
					showerDrops.add(new ShowerDrop(shower.getX()+MathUtils.random(-40,40), shower.getY()+MathUtils.random(-10, 10)-20));
				}
			}
		} else {
			// Stop is called on every frame the shower is not held.
			a.showerS.stop();
			showerSound = -1;
		}
	}
	
	public void updateWasher() {
		//washing buisnuss
				if(washerInitiated && clothesAlpha > 0 && !washerActive) {
					clothesAlpha -= delta*1;
					if(clothesAlpha<=0 || (!g.moy.shirtVisible && !g.moy.hatVisible)) {
						washerInitiated = false;
						clothesAlpha = 0;
						startWasher();
					}
					g.moy.setClothesAlpha(clothesAlpha);
				} else if(!washerActive && clothesAlpha < 1) {
					clothesAlpha += delta*1;
					if(clothesAlpha >= 1) {
						clothesAlpha = 1;
					}
					g.moy.setClothesAlpha(clothesAlpha);
				}
				
				// While a wash runs, hygiene gains 0.07 per second, but only if the shirt or hat
				// is visible.
				if(washerActive && (g.moy.shirtVisible || g.moy.hatVisible)) {
					g.stats.modifyStat(Stats.HYGIENE, 0.07f*delta);
				}
	}

	public boolean washerActive() {
		// Stays true through the whole cycle: fade-out, wash and fade-back-in.
		return washerInitiated || clothesAlpha<1 || washerActive;
	}

	class Bubble {
		/**
		 * A rising bubble fades at 0.7 per second, so it lasts about 1.4 s.
		 */
		float alpha = 1, size = MathUtils.random(0.5f, 1), deg = MathUtils.random(360), posX, posY;
		
		Bubble(float x, float y, float spawnRad, float offset) {
			posX=MathUtils.random(-spawnRad, spawnRad)+x;
			posY=MathUtils.random(-offset, offset)+y;
		}
		
		void draw(float x) {
			b.setColor(1, 1, 1, Math.max(alpha, 0));
			// The sideways sway has an amplitude of 10*size px.
			m.drawTexture(a.bubbleR, posX+10*MathUtils.sinDeg(deg)*size+x, posY, false, false, size, 0);
			b.setColor(Color.WHITE);
		}
		
		void update() {
			deg += 80*delta*size;
			posY += 70*delta*size;
			alpha -= 0.7f*delta;
		}
	}
	
	class StaticBubble {
		Circle bounds = new Circle();
		/**
		 * tarAlpha is lowered only by shower drops, and alpha chases it downward at 5 per second;
		 * neither value ever rises.
		 */
		float alpha = 1, size = MathUtils.random(0.5f, 1), tarAlpha = alpha, rotation;
		
		StaticBubble(float x, float y) {
			// The radius is size/2*29-5: size 1 gives 9.5, size 0.5 gives 2.25.
			bounds.set(x, y, (size/2)*29-5);
			rotation = MathUtils.random(-20, 20);
		}
		
		void draw(float x) {
			b.setColor(1, 1, 1, Math.max(alpha, 0));
			m.drawTexture(a.bubbleR, bounds.x+x, bounds.y, size, rotation);
			b.setColor(Color.WHITE);
		}
		
		void update() {
			if(alpha > tarAlpha) {
				alpha -= 5*delta;
			}
		}
	}
	
	class ShowerDrop {
		Circle bounds = new Circle();
		float alpha, speedMult;
		
		ShowerDrop(float x, float y) {
			bounds.set(x, y, 5f);
			alpha = MathUtils.random(0.3f, 0.8f);
			speedMult = MathUtils.random(0.7f, 1.3f);
		}
		
		void draw(float x) {
			b.setColor(1, 1, 1, Math.max(0, alpha));
			m.drawTexture(a.waterDropR, bounds.x+x, bounds.y);
			b.setColor(Color.WHITE);
		}
		
		void update() {
			// A drop falls at 400*speedMult px per second, which is 280 to 520.
			bounds.y -= 400*delta*speedMult;
		}
	}
}
