/*
 * Drives a Spine-animated pet character. It builds animation names from a mood prefix, puts
 * clothing attachments and tints on skeleton slots, steers the pupils toward touches or random
 * points, and saves its outfit and dirt timer to preferences. Each frame the caller runs update,
 * which moves the eyes and may start a special or poke animation. It then runs draw, which
 * switches to a queued animation once the current one completes and then renders. The outfit
 * fields only hold state: an equip method must run to push them into the skeleton, as resetClothes
 * does.
 */
package com.briladex.pet7;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.briladex.interfaces.SpineListener;
import com.briladex.utils.BaseClass;
import com.briladex.utils.Colors;
import com.briladex.utils.SpineObject;
import com.briladex.utils.Tools;
import com.briladex.utils.shop.Colored;

import java.util.Random;

/**
 * Each instance owns one SpineObject and registers itself as that object's listener, so skeleton
 * events arrive in onEvent.
 */
public class Moy extends BaseClass implements SpineListener {
	public static final int ANIMS_JUMP = 4;
	public static final int DIRT_SPOTS = 4;
	public static final float EYE_RAD = 12;
	private static final int POKED_ANIMATIONS = 3;
	private static final int SPECIAL_ANIMATIONS = 5;
	static final String savePrep = "moy";
	/**
	 * Matched against full names including the mood prefix by specificAnimation; while any of
	 * these or the moveEyesAnims entries play, lookAt tracks the eyes instead of pinning them.
	 */
	public static String[] specificMoveEyesAnims = { "glad_poked0",
			"glad_poked1", "glad_poked2", "neutral_poked0", "sad_special1",
			"sad_special2", "sad_special3", "glad_special3" };
	/**
	 * Bare names; isAnimationActive tries each under the sad, neutral and glad prefixes.
	 */
	public static String[] moveEyesAnims = { "idle0", "food_chew", "food_idle",
			"food_open", "talking", "walk", "jump0", "jump1", "jump2",
			"jump3" };
	public static String[] idleAnimations = { "idle0" };
	public static String[] jumpingAnimations = { "jump0", "jump1", "jump2",
			"jump3", "jump_mouth0", "jump_mouth1", "jump_mouth2",
			"jump_mouth3" };
	public static String[] pokeAnimations = { "poked0", "poked1", "poked2",
			"poked3" };
	/**
	 * Glasses skin numbers listed here go into the Eyelashes slot instead of Glasses, so skin 0 is
	 * drawn as eyelashes.
	 */
	static final int[] EYELASHES = { 0 };
	/**
	 * Indexed by mood, so mood must stay within 0..2; mood 2 gives names like "glad_idle0".
	 */
	public static final String[] moodPrepend = { "sad", "neutral", "glad" };
	/**
	 * Poke hit area, tested against main.x and main.y in update; the first vertex is repeated at
	 * the end.
	 */
	public static Polygon BOUNDS = new Polygon(new float[] {
			138, 201, 183, 209, 208, 198, 243, 210, 272, 200, 298, 213,
			338, 205, 338, 233, 318, 259, 304, 372, 257, 402, 191, 392,
			164, 331, 160, 259, 138, 201 });
	public int beard;
	public boolean beardVisible;
	float delta;
	float dirtT;
	float eyeCD;
	/**
	 * Both accumulate frame delta: eyeT counts toward eyeCD for the next random eye target, and
	 * eyeTouchedT counts time since the last touch.
	 */
	float eyeT, eyeTouchedT;
	public int glasses;
	public boolean glassesVisible;
	public int hat;
	public boolean hatVisible;
	public int mood;
	public int pupils;
	/**
	 * Pending animation that draw starts once the current one completes; the name is stored bare,
	 * so the mood at play time picks the prefix.
	 */
	boolean queuedAnim;
	boolean queuedAnimLoop;
	String queuedAnimName;
	public int shirt;
	public boolean shirtVisible;
	public int skin;
	Random gen = new Random();
	/**
	 * Countdown to the next special animation; the first one can start after 15 units of delta.
	 */
	float specialT = 15;
	/**
	 * Each tint starts as a random clothes color and is overwritten with set() by loadData when a
	 * save exists.
	 */
	public Color shirtColor = new Color(
			Colors.CLOTHES_COLORS[MathUtils
					.random(Colors.CLOTHES_COLORS.length - 1)]);
	public Color hatColor = new Color(Colors.CLOTHES_COLORS[MathUtils
			.random(Colors.CLOTHES_COLORS.length - 1)]);
	public Color glassesColor = new Color(
			Colors.CLOTHES_COLORS[MathUtils
					.random(Colors.CLOTHES_COLORS.length - 1)]);
	public Color beardColor = new Color(Colors.CLOTHES_COLORS[MathUtils
			.random(Colors.CLOTHES_COLORS.length - 1)]);
	/**
	 * eye is the current pupil offset, eye_target is the point it eases toward, and eye_origin is
	 * the rest position taken from the bone at construction.
	 */
	Vector2 eye = new Vector2();
	Vector2 eye_target = new Vector2();
	Vector2 eye_origin = new Vector2();
	public SpineObject spine;
	Bone pupilLeftBone, pupilRightBone;

	public Moy(Game game, boolean load) {
		super(game);
		spine = new SpineObject(game, assets.moyD, "glad_idle0", 0, null);
		spine.setListener(this);
		// Bones are looked up once here and reused every frame by updateEyePosition.
		pupilLeftBone = spine.getSkel().findBone("Pupil_Right");
		pupilRightBone = spine.getSkel().findBone("Pupil_Left");
		// The rest position comes from the bone before any eye movement, so all later targets are
		// measured from it.
		eye_origin.x = eye_target.x = eye.x = pupilLeftBone.getX();
		eye_origin.y = eye_target.y = eye.y = pupilLeftBone.getY();
		// Loading runs before equipDefaultSkin, so a saved skin number is the one applied.
		if (load)
			loadData();
		equipDefaultSkin();
	}

	/**
	 * Checks exact full names on the SpineObject; returns false for an empty array.
	 */
	private boolean specificAnimation(String[] anims) {
		boolean active = false;
		for (int i = 0; i < anims.length; i++)
			if (spine.isAnimationActive(anims[i])) {
				active = true;
				break;
			}
		return active;
	}

	/**
	 * Appends to the spine's queue with the mood prefix and an optional random suffix. For
	 * example, mood 2, name "jump" and anims 4 give "glad_jump" plus a number from 0 to 3, such as
	 * "glad_jump2". With anims 0, no suffix is added.
	 */
	public void addAnimation(String name, int anims, boolean loop) {
		spine.addAnimation(
				moodPrepend[mood]
						+ "_"
						+ name
						+ ((anims > 0) ? MathUtils.random(anims - 1) : ""),
				loop);
	}

	public void addAnimation(String name, boolean loop) {
		addAnimation(name, 0, loop);
	}

	/**
	 * Like specificAnimation, but the names are bare and each one is checked under all three mood
	 * prefixes.
	 */
	public boolean animationType(String[] anims) {
		boolean active = false;
		for (int i = 0; i < anims.length; i++)
			if (this.isAnimationActive(anims[i])) {
				active = true;
				break;
			}
		return active;
	}

	public void draw(float x, float y, float delta) {
		// setAnimation clears queuedAnim, so a queued animation is started only once.
		if (spine.isComplete()) {
			if (queuedAnim) {
				this.setAnimation(queuedAnimName, queuedAnimLoop);
			}
		}
		spine.setPosition(x, y);
		spine.render(delta);
	}

	public void elapseTime(int time) {
		// Adds time times 60 to the dirt timer; for example, time 2 adds 120.
		dirtT += time * 60;
	}

	/**
	 * When beardVisible is false the slot is emptied, but the tint is still set; skins listed in
	 * Colored.BEARD take beardColor and all others are reset to white.
	 */
	public void equipBeard(int beardSkin) {
		Skeleton s = spine.getSkel();
		s.findSlot("Beard").setAttachment(
				beardVisible ? s.getAttachment("Beard", "beard/beard"
						+ beardSkin) : null);
		if (Tools.arrayContainsValue(Colored.BEARD, beardSkin)) {
			s.findSlot("Beard").getColor().set(beardColor);
		} else {
			s.findSlot("Beard").getColor().set(Color.WHITE);
		}
	}

	public void equipDefaultBeard() {
		this.equipBeard(beard);
	}

	public void equipDefaultGlasses() {
		equipGlasses(glasses);
	}

	public void equipDefaultHat() {
		equipHat(hat);
	}

	public void equipDefaultPupils() {
		equipPupils(pupils);
	}

	public void equipDefaultShirt() {
		equipShirt(shirt);
	}

	public void equipDefaultSkin() {
		equipSkin(skin);
	}

	/**
	 * The attachment is looked up in whichever slot is chosen. Skin 0 puts "glasses/glasses0" into
	 * Eyelashes and clears Glasses; skin 3 puts "glasses/glasses3" into Glasses and clears
	 * Eyelashes. Only the chosen slot gets tinted.
	 */
	public void equipGlasses(int glassSkin) {
		Skeleton s = spine.getSkel();
		String glassesSlot = Tools.arrayContainsValue(EYELASHES, glassSkin) ? "Eyelashes"
				: "Glasses";
		String uglassesSlot = Tools.arrayContainsValue(EYELASHES, glassSkin) ? "Glasses"
				: "Eyelashes";
		s.findSlot(glassesSlot).setAttachment(
				glassesVisible ? s.getAttachment(glassesSlot, "glasses/glasses"
						+ glassSkin) : null);
		s.findSlot(uglassesSlot).setAttachment(null);
		if (Tools.arrayContainsValue(Colored.GLASSES, glassSkin)) {
			s.findSlot(glassesSlot).getColor().set(glassesColor);
		} else {
			s.findSlot(glassesSlot).getColor().set(Color.WHITE);
		}
	}

	public void equipHat(int hatSkin) {
		Skeleton s = spine.getSkel();
		s.findSlot("Hat").setAttachment(
				hatVisible ? s.getAttachment("Hat", "hat/hat" + hatSkin)
						: null);
		if (Tools.arrayContainsValue(Colored.HAT, hatSkin)) {
			s.findSlot("Hat").getColor().set(hatColor);
		} else {
			s.findSlot("Hat").getColor().set(Color.WHITE);
		}
	}

	/**
	 * There is no visibility flag for pupils; both pupil slots always receive the same numbered
	 * attachment.
	 */
	public void equipPupils(int pupilSkin) {
		Skeleton s = spine.getSkel();
		s.findSlot("Pupil_Left").setAttachment(
				s.getAttachment("Pupil_Left", "eyes/pupil" + pupilSkin));
		s.findSlot("Pupil_Right").setAttachment(
				s.getAttachment("Pupil_Right", "eyes/pupil" + pupilSkin));
	}

	public void equipShirt(int shirtSkin) {
		Skeleton s = spine.getSkel();
		s.findSlot("Shirt").setAttachment(
				shirtVisible ? s.getAttachment("Shirt", "shirt/shirt"
						+ shirtSkin) : null);
		if (Tools.arrayContainsValue(Colored.SHIRT, shirtSkin)) {
			s.findSlot("Shirt").getColor().set(shirtColor);
		} else {
			s.findSlot("Shirt").getColor().set(Color.WHITE);
		}
	}

	/**
	 * If setting the named skin throws, the skeleton falls back to "skin0".
	 */
	public void equipSkin(int skinNumber) {
		try {
			spine.getSkel().setSkin("skin" + skinNumber);
		} catch (Exception e) {
			spine.getSkel().setSkin("skin0");
		}
	}

	/**
	 * A touch resets eyeTouchedT. For 3 units of delta after the last touch the pupils aim at the
	 * point; after that they wander. The angle is measured from a spot 100 times the spine size
	 * above its position. For a point straight to the right, atan2(0, negative) is PI, so a is 360
	 * and the target is origin plus (0, -12). The eyes move 5% of the way there per call.
	 */
	void eyesLookAt(float x, float y) {
		if (Gdx.input.isTouched()) {
			eyeTouchedT = 0;
		}
		eyeTouchedT += delta;
		if (eyeTouchedT < 3) {
			float a = MathUtils.radiansToDegrees * (MathUtils.PI + MathUtils.atan2(
					spine.getY() + 100 * spine.getSize() - y,
					spine.getX() - x));
			float x2 = eye_origin.x + EYE_RAD
					* MathUtils.cosDeg(a - 90);
			float y2 = eye_origin.y + EYE_RAD
					* MathUtils.sinDeg(a - 90);
			eye_target.set(x2, y2);
			eye.lerp(eye_target, .05f);
			updateEyePosition();
		} else {
			moveEyesRandomly(delta);
		}
	}

	public float getHygiene() {
		return game.stats.stat[Stats.HYGIENE];
	}

	public float getRotation() {
		return spine.getRotation("rotation");
	}

	/**
	 * Returns false before spine is set; otherwise true if the name is active under any mood
	 * prefix.
	 */
	public boolean isAnimationActive(final String animationName) {
		return spine != null
				&& (spine.isAnimationActive(moodPrepend[0] + "_"
						+ animationName)
						|| spine.isAnimationActive(moodPrepend[1] + "_"
								+ animationName) || spine
							.isAnimationActive(moodPrepend[2] + "_"
									+ animationName));
	}

	public void loadData() {
		// The "shirt" key marks that an outfit was saved; without it, the random colors and
		// default numbers stay. beard falls back to its current value.
		if (prefs.contains("shirt")) {
			shirt = prefs.getInteger("shirt");
			shirtColor.set(tryToLoadColor("shirtColor"));
			hat = prefs.getInteger("hat");
			hatColor.set(tryToLoadColor("hatColor"));
			glasses = prefs.getInteger("glasses");
			glassesColor.set(tryToLoadColor("glassesColor"));
			beard = prefs.getInteger("beard", beard);
			beardColor.set(tryToLoadColor("beardColor"));
			skin = prefs.getInteger("skin");
			pupils = prefs.getInteger("pupils");
			shirtVisible = prefs.getBoolean("shirtVisible");
			hatVisible = prefs.getBoolean("hatVisible");
			beardVisible = prefs.getBoolean("beardVisible");
			glassesVisible = prefs.getBoolean("glassesVisible");
			resetClothes();
		}
		// Read even when no outfit was saved; a missing key reads as 0.
		dirtT = prefs.getFloat("moyDirtT");
	}

	public void lookAt(float x, float y) {
		// Outside eye-moving animations the vector is copied from the bone the animation drives,
		// so tracking resumes from where the pupil really is, without a jump.
		if (!animationType(moveEyesAnims) && !specificAnimation(specificMoveEyesAnims)) {
			eye.x = pupilLeftBone.getX();
			eye.y = pupilLeftBone.getY();
		} else {
			eyesLookAt(x, y);
		}
	}

	/**
	 * The radius is clamped to ±EYE_RAD. Angle 0 gives cosDeg(-90)=0 and sinDeg(-90)=-1, a point r
	 * straight below the origin. The eyes ease 10% per call.
	 */
	public void moveEyes(float angle, float radius) {
		radius = MathUtils.clamp(radius, -EYE_RAD, EYE_RAD);
		float x2 = eye_origin.x + radius
				* MathUtils.cosDeg(angle - 90);
		float y2 = eye_origin.y + radius
				* MathUtils.sinDeg(angle - 90);
		eye_target.set(x2, y2);
		eye.lerp(eye_target, .1f);
		updateEyePosition();
	}

	public void moveEyesRandomly(float delta) {
		eyeT += delta;
		// A new random target is picked every 1.5 to 4 units of delta, at an angle from 0 to 360
		// and a radius from 0 to EYE_RAD. The lerp below still runs on every call.
		if (eyeT > eyeCD) {
			eyeT = 0;
			eyeCD = 1.5f + 2.5f * gen.nextFloat();
			int a = MathUtils.random(360);
			float r = MathUtils.random(EYE_RAD);
			float x2 = eye_origin.x + r
					* MathUtils.cosDeg(a);
			float y2 = eye_origin.y + r
					* MathUtils.sinDeg(a);
			eye_target.set(x2, y2);
		}
		eye.lerp(eye_target, .05f);
		updateEyePosition();
	}

	@Override
	public void onEvent(String eventName) {
		if (eventName.equals("glad_food_refuse")) {
			game.playSound(assets.glad_food_refuseS, 1f);
		} else if (eventName.equals("glad_idle0")) {
			game.playSound(assets.glad_idle0S, 1f);
		} else if (eventName.equals("glad_poked0")) {
			game.playSound(assets.glad_poked0S, 1f);
		} else if (eventName.equals("glad_poked1")) {
			game.playSound(assets.glad_poked1S, 1f);
		} else if (eventName.equals("glad_poked2")) {
			game.playSound(assets.glad_poked2S, 1f);
		} else if (eventName.equals("glad_poked3")) {
			game.playSound(assets.glad_poked3S, 1f);
		} else if (eventName.equals("glad_poked4")) {
			game.playSound(assets.glad_poked4S, 1f);
		} else if (eventName.equals("glad_special0")) {
			game.playSound(assets.glad_special0S, 1f);
		} else if (eventName.equals("glad_special1_0")) {
			game.playSound(assets.glad_special1_0S, 1f);
		} else if (eventName.equals("glad_special1_1")) {
			game.playSound(assets.glad_special1_1S, 1f);
		} else if (eventName.equals("glad_special2")) {
			game.playSound(assets.glad_special2S, 1f);
		} else if (eventName.equals("glad_special3")) {
			game.playSound(assets.glad_special3S, 1f);
		} else if (eventName.equals("glad_special4")) {
			game.playSound(assets.glad_special4S, 1f);
		} else if (eventName.equals("glad_special5")) {
			game.playSound(assets.glad_special5S, 1f);
		} else if (eventName.equals("neutral_food_refuse")) {
			game.playSound(assets.neutral_food_refuseS, 1f);
		} else if (eventName.equals("neutral_poked0")) {
			game.playSound(assets.neutral_poked0S, 1f);
		} else if (eventName.equals("neutral_poked1")) {
			game.playSound(assets.neutral_poked1S, 1f);
		} else if (eventName.equals("neutral_poked2")) {
			game.playSound(assets.neutral_poked2S, 1f);
		} else if (eventName.equals("neutral_poked3")) {
			game.playSound(assets.neutral_poked3S, 1f);
		} else if (eventName.equals("neutral_poked4")) {
			game.playSound(assets.neutral_poked4S, 1f);
		} else if (eventName.equals("neutral_special0")) {
			game.playSound(assets.neutral_special0S, 1f);
		} else if (eventName.equals("neutral_special1")) {
			game.playSound(assets.neutral_special1S, 1f);
		} else if (eventName.equals("neutral_special2")) {
			game.playSound(assets.neutral_special2S, 1f);
		} else if (eventName.equals("sad_food_refuse")) {
			game.playSound(assets.sad_food_refuseS, 1f);
		} else if (eventName.equals("sad_poked0")) {
			game.playSound(assets.sad_poked0S, 1f);
		} else if (eventName.equals("sad_poked1")) {
			game.playSound(assets.sad_poked1S, 1f);
		} else if (eventName.equals("sad_poked2")) {
			game.playSound(assets.sad_poked2S, 1f);
		} else if (eventName.equals("sad_special0")) {
			game.playSound(assets.sad_special0S, 1f);
		} else if (eventName.equals("sad_special1")) {
			game.playSound(assets.sad_special1S, 1f);
		} else if (eventName.equals("sad_special2")) {
			game.playSound(assets.sad_special2S, 1f);
		} else if (eventName.equals("sad_special3")) {
			game.playSound(assets.sad_special3S, 1f);
		} else if (eventName.equals("sad_special4")) {
			game.playSound(assets.sad_special4S, 1f);
		} else if (eventName.equals("sleep_idle")) {
			game.playSound(assets.sleep_idleS, 1f);
		} else if (eventName.equals("basket")
				&& game.app == game.appLoader.basket) {
			game.appLoader.basket.throwBall();
		} else if (eventName.equals("evolution")
				&& game.app == game.introduction) {
			game.introduction.onEvolutionEvent();
		} else if (eventName.equals("evolutionEvolve")) {
			game.playSound(assets.evolutionEvolveS);
		}
		for (int i = 0; i < assets.evolutionS.length; i++) {
			if (eventName.equals("evolution" + i)) {
				game.playSound(assets.evolutionS[i]);
			}
		}
		for (int i = 0; i < assets.levelupS.length; i++) {
			if (eventName.equals("levelup" + i)) {
				game.playSound(assets.levelupS[i]);
			}
		}
	}

	public void poke() {
		// Ignored while chewing or already in a poke animation. MathUtils.random(3) is inclusive,
		// so poked0 to poked3 can play, each followed by a queued idle.
		if (!Moy.this.isAnimationActive("food_chew")
				&& !Moy.this.animationType(Moy.pokeAnimations)) {
			setAnimation("poked" + MathUtils.random(POKED_ANIMATIONS),
					false);
			queueIdle();
		}
	}

	public void queueAnimation(String name, boolean loop) {
		queuedAnim = true;
		queuedAnimName = name;
		queuedAnimLoop = loop;
	}

	public void queueIdle() {
		queueAnimation("idle0", true);
	}

	public void reset() {
		// Clears animations first, then restores size, idle, rotation and shadow. It then
		// re-applies the outfit and sets dirt from the hygiene stat.
		spine.clearAnimations();
		resetValues();
		resetClothes();
		setDirt(game.stats.stat[Stats.HYGIENE]);
	}

	public void resetClothes() {
		equipDefaultShirt();
		equipDefaultHat();
		equipDefaultGlasses();
		equipDefaultBeard();
		equipDefaultPupils();
		equipDefaultSkin();
	}

	public void resetValues() {
		setSize(1f);
		setIdle();
		setRotation(0);
		spine.setRotation(0, "root");
		setShadowActive(true);
	}

	/**
	 * Colors are stored as Color.toString hex strings, which tryToLoadColor reads back with
	 * Color.valueOf.
	 */
	public void saveData() {
		prefs.putInteger("shirt", shirt);
		prefs.putString("shirtColor", shirtColor.toString());
		prefs.putInteger("hat", hat);
		prefs.putString("hatColor", hatColor.toString());
		prefs.putInteger("glasses", glasses);
		prefs.putString("glassesColor", glassesColor.toString());
		prefs.putInteger("beard", beard);
		prefs.putString("beardColor", beardColor.toString());
		prefs.putInteger("skin", skin);
		prefs.putInteger("pupils", pupils);
		prefs.putBoolean("shirtVisible", shirtVisible);
		prefs.putBoolean("hatVisible", hatVisible);
		prefs.putBoolean("beardVisible", beardVisible);
		prefs.putBoolean("glassesVisible", glassesVisible);
		prefs.putFloat("moyDirtT", dirtT);
	}

	public void setAnimation(String name, int anims, boolean loop) {
		// Any pending queued animation is dropped, so a direct call overrides the queue.
		queuedAnim = false;
		spine.setAnimation(
				moodPrepend[mood]
						+ "_"
						+ name
						+ ((anims > 0) ? MathUtils.random(anims - 1) : ""),
				loop);
	}

	public void setAnimation(String name, boolean loop) {
		setAnimation(name, 0, loop);
	}

	public void setClothesAlpha(float alpha) {
		// The current tints are copied so that only alpha changes and the RGB stays; only the
		// shirt and hat are affected.
		final Color clC = spine.getSkel().findSlot("Shirt").getColor().cpy();
		final Color haC = spine.getSkel().findSlot("Hat").getColor().cpy();
		haC.a = alpha;
		clC.a = alpha;
		spine.setSlotColor("Shirt", clC);
		spine.setSlotColor("Hat", haC);
	}

	public void setDirt(float percentage) {
		for (int i = 0; i < DIRT_SPOTS; i++) {
			Skeleton s = spine.getSkel();
			// Below 0.8 each spot is shown with alpha 1 - p/0.8: p=0.4 gives 0.5 and p=0 gives 1.
			// At 0.8 or above the spots are removed. Spot 3 reuses the dirt2 image.
			if (percentage < .8f) {
				s.findSlot("dirt" + i)
						.setAttachment(
								s.getAttachment("dirt" + i,
										(i == 3) ? "moy/dirt2"
												: ("moy/dirt" + i)));
				s.findSlot("dirt" + i).getColor().a = 1f - percentage / .8f;
			} else {
				if (s.findSlot("dirt" + i).getAttachment() != null)
					s.findSlot("dirt" + i).setAttachment(null);
			}
		}
	}

	public void setIdle() {
		setAnimation("idle0", true);
	}

	public void setRotation(float rotation) {
		spine.setRotation(rotation, "rotation");
	}

	public void setShadowActive(boolean active) {
		spine.getSkel().findSlot("shadow")
				.setAttachment(active ?
				spine.getSkel().getAttachment("shadow", "moy/shadow")
						: null);
	}

	public void setShadowAlpha(float alpha) {
		final Color a = spine.getSkel().findSlot("shadow").getColor().cpy();
		a.a = alpha;
		spine.setSlotColor("shadow", a);
	}

	public void setSize(float size) {
		spine.setSize(size);
	}

	/**
	 * An empty string, or any exception while reading or parsing, falls through to the random
	 * pick. The returned Color is an element of the shared array, and callers copy it with set().
	 */
	Color tryToLoadColor(String str) {
		try {
			String result = (prefs.getString(str));
			if (result.length() > 0) {
				return Color.valueOf(result);
			}
		} catch (Exception e) {
		}
		// missing or unreadable color: pick a random clothes color
		return Colors.CLOTHES_COLORS[MathUtils
				.random(Colors.CLOTHES_COLORS.length - 1)];
	}

	public void update(float delta) {
		this.delta = delta;
		// The eyes are updated before the special and poke checks on every frame.
		lookAt(game.x, game.y);
		specialT -= delta;
		// A special starts only while idle, outside the bedroom and with no sponge or bubbles
		// active. The countdown then restarts at 18 to 35, and one of special0 to special5 plays
		// before idle is queued.
		if (specialT < 0 && animationType(idleAnimations)
				&& game.mainRoom.room != MainRoom.BEDROOM
				&& !game.mainRoom.bathroom.sponge.active()
				&& game.mainRoom.bathroom.staticBubbles.size == 0) {
			specialT = MathUtils.random(18f, 35f);
			setAnimation("special" + MathUtils.random(SPECIAL_ANIMATIONS), false);
			queueIdle();
		}
		// A poke needs a fresh touch inside BOUNDS while idle, outside the bedroom, with the
		// fridge and app window closed.
		if (main.justTouched && animationType(idleAnimations)
				&& BOUNDS.contains(main.x, main.y)
				&& game.mainRoom.room != MainRoom.BEDROOM
				&& !game.mainRoom.kitchen.fridgeOpen
				&& !game.menu.appWindowOpen) {
			poke();
		}
	}

	/**
	 * Both pupil bones take the same eye x; the second bone's y is eye.y plus 100.
	 */
	public void updateEyePosition() {
		pupilLeftBone.setX(eye.x);
		pupilLeftBone.setY(eye.y);
		pupilRightBone.setX(eye.x);
		pupilRightBone.setY(100 + eye.y);
	}
}
