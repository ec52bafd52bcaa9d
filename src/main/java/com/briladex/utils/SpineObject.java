/*
 * Wraps a Spine skeleton and its animation state so game code can play, queue and query animations
 * on track 0. It also moves, flips, scales and rotates the skeleton through its "root" and
 * "rotation" bones, changes skins, attachments and slot colours, and draws it. Each frame the
 * state must be advanced by a delta (update, render or the three-argument draw), then applied to
 * the skeleton, and the world transform updated before rendering. Animation events are forwarded
 * by name to a SpineListener.
 */
package com.briladex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.interfaces.SpineListener;
import com.briladex.pet7.Game;

public class SpineObject extends BaseClass{

	/**
	 * Written by setSize, but getSize reads the root bone's X scale, not this field.
	 */
	private float size;
	/**
	 * Looked up by name in setupBones; Spine's findBone gives null when the skeleton has no such
	 * bone.
	 */
	public Bone rotationBone, rootBone;
	Skeleton skel;
	private SpineListener listener;

	private AnimationState state;
	
	public SpineObject(Game game, SkeletonData data){
		super(game);
		
		skel = new Skeleton(data);
		setupBones();
		state = new AnimationState(new AnimationStateData(data));
	}

	/**
	 * The mix time is applied only when positive, a null stance leaves track 0 empty, and a null
	 * skin keeps the default skin.
	 */
	public SpineObject(Game game, SkeletonData data, float x, float y, String stance, float animationMixTimes, String skin){
		super(game);
		
		skel = new Skeleton(data);
		skel.setPosition(x, y);
		setupBones();
		AnimationStateData stateData = new AnimationStateData(data);
		if (animationMixTimes > 0) stateData.setDefaultMix(animationMixTimes);
		state = new AnimationState(stateData);
		if (stance != null) state.setAnimation(0, stance, true);
		setSkin(skin);
	}

	public SpineObject(Game game, SkeletonData data, String stance){
		super(game);
		
		skel = new Skeleton(data);
		setupBones();
		state = new AnimationState(new AnimationStateData(data));
		state.setAnimation(0, stance, true);
	}
	
	public SpineObject(Game game, SkeletonData data, String stance, float animationMixTimes, String skin){
		super(game);
		
		skel = new Skeleton(data);
		setupBones();
		AnimationStateData stateData = new AnimationStateData(data);
		if (animationMixTimes > 0) stateData.setDefaultMix(animationMixTimes);
		state = new AnimationState(stateData);
		if (stance != null) state.setAnimation(0, stance, true);
		setSkin(skin);
	}

	/**
	 * Must run again whenever skel is replaced, because bones belong to one Skeleton instance.
	 */
	private void setupBones() {
		rootBone = skel.findBone("root");
		rotationBone = skel.findBone("rotation");
	}

	/**
	 * True while track 0 has an entry that loops, has a queued next entry, or has not completed; a
	 * one-shot entry with nothing queued turns inactive once complete.
	 */
	public boolean active(){
		return state != null && state.getCurrent(0) != null && (state.getCurrent(0).getLoop() || state.getCurrent(0).getNext() != null || !state.getCurrent(0).isComplete());
	}
	
	public void addAnimation(String animation, boolean looped){
		state.addAnimation(0, animation, looped, 0);
	}
	
	public void clearAnimations(){
		// The skeleton is reset first so it does not keep the pose last applied by the cleared
		// tracks.
		skel.setToSetupPose();
		state.clearTracks();
	}

	/**
	 * Applies the state without advancing time, so it only animates if update(delta) is called as
	 * well.
	 */
	public void draw(){
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
	}

	/**
	 * The caller's sprite batch must be between begin and end; it is paused while the polygon
	 * batch draws the meshes, then begun again.
	 */
	public void draw(SpriteBatch spriteBatch, PolygonSpriteBatch polyBatch, float delta){
		spriteBatch.end();
		polyBatch.begin();
		
		state.update(delta);
		state.apply(skel);
		skel.updateWorldTransform();
		g.meshRenderer.draw(polyBatch, skel);
		
		polyBatch.end();
		spriteBatch.begin();
	}

	/**
	 * Linear search by name; an unknown name gives 0.
	 */
	public float getAnimationDuration(String name){
		Array<Animation> animations = skel.getData().getAnimations();
		for (Animation animation : animations){
			if (animation.getName().equals(name))
				return animation.getDuration();
		}
		return 0;
	}

	public boolean getFlipX(){
		return skel.getFlipX();
	}

	public float getRotation(){
		return rootBone.getRotation();
	}

	/**
	 * Only "root" and "rotation" are recognised; any other name gives 0.
	 */
	public float getRotation(String name){
		if (name.equals("root")) return rootBone.getRotation();
		if (name.equals("rotation")) return rotationBone.getRotation();
		return 0;
	}

	public float getSize(){
		return rootBone.getScaleX();
	}
	
	public Skeleton getSkel() {
		return skel;
	}

	public float getX(){
		return skel.getX();
	}

	public float getY(){
		return skel.getY();
	}
	
	public boolean isAnimationActive(String animationName){
		// Any exception while reading the current entry is treated as "not active".
		try {
			return state.getCurrent(0) != null && state.getCurrent(0).getAnimation() != null && state.getCurrent(0).getAnimation().getName().equals(animationName);
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isComplete(){
		return !active() || state.getCurrent(0).isComplete();
	}

	public void render(float delta){
		state.update(delta);
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
	}

	public void setAnimation(String stance, boolean looped){
		// The track restarts only when it is inactive or playing another animation, so calling
		// this every frame with the same name does not reset it; looped is then ignored.
		if (!active() || !state.getCurrent(0).getAnimation().getName().equals(stance)) state.setAnimation(0, stance, looped);
	}

	public void setAttachment(String slot, String attachmentName){
		skel.findSlot(slot).setAttachment(skel.getAttachment(slot, attachmentName));
	}
	
	/**
	 * The new skeleton starts from the data's defaults, so the old position, skin and flip are not
	 * carried over, and the animation state keeps its existing data.
	 */
	public void setData(SkeletonData data){
		skel = new Skeleton(data);
		setupBones();
	}
	
	public void setFlipX(boolean flipX) {
		if (skel.getFlipX() != flipX) skel.setFlipX(flipX);
	}

	public void setListener(SpineListener listener) {
		this.listener = listener;
		// Each call registers another adapter, and each adapter reads the listener field, so all
		// of them forward to the most recent listener.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			public void event(AnimationState.TrackEntry entry, Event event) {
				SpineObject.this.listener.onEvent(event.getData().getName());
			}
		});
	}

	public void setPosition(float x, float y){
		skel.setPosition(x, y);
	}

	public void setRotation(float rotation){
		rootBone.setRotation(rotation);
	}

	public void setRotation(float rotation, String name){
		if (name.equals("root"))
			setRotation(rotation);
		else if (name.equals("rotation")) rotationBone.setRotation(rotation);
	}

	public void setSize(float size){
		this.size = size;
		// setScale sets both X and Y scale.
		rootBone.setScale(size);
	}

	public void setSkin(String skin){
		if (skin != null){
			skel.setSkin(skin);
			// Resetting the slots makes the shown attachments follow the new skin's setup pose.
			skel.setSlotsToSetupPose();
		}
	}

	public void setSlotColor(String slotName, Color color){
		skel.findSlot(slotName).getColor().set(color);
	}
	
	public void setSlotColor(String slotName, float[] rgb){
		// Channels are 0 to 255 and alpha is fixed at 1, so {255, 128, 0} becomes about 1, 0.502,
		// 0.
		skel.findSlot(slotName).getColor().set(rgb[0] / 255, rgb[1] / 255, rgb[2] / 255, 1);
	}
	
	public void setX(float x){
		skel.setX(x);
	}

	public void setY(float y){
		skel.setY(y);
	}

	public void update(float delta){
		// Advances time only; draw() must still apply the state to the skeleton.
		state.update(delta);
	}
}
