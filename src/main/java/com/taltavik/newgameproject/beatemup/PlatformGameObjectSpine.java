/*
 * A platform variant with per-bounding-box Spine collision that carries the player along with one
 * skeleton bone, including the bone's rotation. initAnimation maps each bounding box to the bone
 * of the same name. trackBone, given such a name, sets triggered and records the bone's world
 * state. update moves the platform along its path, moves the player by the bone's change in
 * position and rotation since the last frame, and then records the bone state again, so each carry
 * is per-frame. The parent's type behaviours and animation sequences are not used here.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class PlatformGameObjectSpine extends PlatformGameObject{
    public Bone trackedBone;
    public DictionaryKeyValue boneLookup;
    public float lastBoneX;
    public float lastBoneY;
    public float lastBoneRotation;

    public PlatformGameObjectSpine(SkeletonResources res, EntityMapInfo info, int type) {
        super(res, info, type);
    }

    @Override
    public void initAnimation(SkeletonResources res) {
        animation = new SkeletonAnimation(this, res);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        collision.setLayer("onlyWithPlayer");
        // Hit collection is turned on before the bounding-box lookup is built.
        collision.spineCollision.collectHits = true;
        // The initial animation comes from the entity's animToSet attribute, or the given default
        // when it is missing.
        parseAnimToSet((String) this.entityMapInfo.attributes.getOrDefault("animToSet", "default*-1"));
        boneLookup = new DictionaryKeyValue();
        // Map each bounding box to the bone of the same name
        Array boundingBoxes = this.collision.spineCollision.getBounds().getBoundingBoxes();
        for (int i = 0; i < boundingBoxes.size; i++) {
            BoundingBoxAttachment boundingBox = (BoundingBoxAttachment) boundingBoxes.get(i);
            String bName = boundingBox.getName();
            Bone bone = animation.spineSkeleton.skeleton.findBone(bName);
            // Boxes without a bone of the same name are left out, so trackBone only works with
            // names mapped here.
            if (bone != null)
                boneLookup.put(bName, bone);
        }
    }

    @Override
    public void readTypeProperties(EntityMapInfo info, int type) {
        // Replaces the parent's per-type reading entirely, so shake, twitch and bounce settings
        // and jumpOverScaleX are not read from the attributes.
        checkSideCollision = Boolean.parseBoolean((String) info.attributes.getOrDefault("checkSideCollision","false"));
    }

    public void trackBone(String bone) {
        // The world position and rotation recorded now are the baseline for the first carry in
        // update.
        triggered = true;
        trackedBone = (Bone) boneLookup.get(bone);
        lastBoneX = trackedBone.getWorldX();
        lastBoneY = trackedBone.getWorldY();
        lastBoneRotation = trackedBone.getWorldRotationX();

    }

    @Override
    public void animationEvent(int eventId, float value, String event) {
        if (eventId == 0x1B39) {
            parseAnimToSet(event);
        }
    }

    @Override
    public boolean onCollision(GameObject otherObject) {
        // Unlike the parent, there is no cooldown check, so every collision reaches the water
        // handling.
        onCollisionBodyToBody(otherObject);
        return false;
    }

    @Override
    public boolean onCollisionBodyToBody(GameObject otherObject) {
        return super.onCollisionBodyToBody(otherObject);
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String message, float value) {
        super.onSwitchEvent(s, message, value);
        if (message.equalsIgnoreCase("speed")) {
            movementSpeed = value;
        }
    }

    @Override
    public void update() {
        float speedFactor = 1;
        if (pathWay != null) {
            // Velocity comes from the path and is scaled by movementSpeed and the path's
            // speedFactor.
            velocity = pathWay.advance(position, velocity, movementSpeed, pathType);
            if(pathWay!=null){
                speedFactor = pathWay.speedFactor;
            }
        }

        position.x += movementSpeed * velocity.x* speedFactor;
        position.y += movementSpeed * velocity.y* speedFactor;
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        collision.update();


        if(triggered){
            PlayerJA4 player = ViewGameplay.getPlayerJA4();
            float x =  trackedBone.getWorldX();
            float y =trackedBone.getWorldY();
            // Negated change in the bone's world rotation since the last frame, used to swing the
            // player around the bone.
            float rotation = -(trackedBone.getWorldRotationX()-lastBoneRotation);
            float targetX = player.position.x + (x - lastBoneX);
            // The player's position is raised by half its collider height before rotating, so the
            // rotation uses the collider centre; the height is subtracted back after rotating.
            float targetY = player.position.y + (y - lastBoneY)+player.collision.getHeight()/2;
            // The translated target is rotated about the bone's current world position by the
            // Utility helpers; with no rotation, a bone that moves 5 right moves the player 5
            // right.
            player.setPosition(Utility.rotatedOffsetX(trackedBone.getWorldX(), trackedBone.getWorldY(), targetX, targetY, rotation), Utility.rotatedOffsetY(trackedBone.getWorldX(), trackedBone.getWorldY(), targetX, targetY, rotation)-player.collision.getHeight()/2);
        }
        triggered = false;
        // The bone snapshot is refreshed even when the platform was not triggered, so a later
        // trigger only carries the player by that frame's movement.
        if(trackedBone!=null) {
            lastBoneX = trackedBone.getWorldX();
            lastBoneY = trackedBone.getWorldY();
            lastBoneRotation = trackedBone.getWorldRotationX();
        }
    }

    @Override
    public void updateObjectBounds() {
        if (collision != null) {
                // Same frame-based bounds as the parent's non-bouncing case, for any type.
                final int SCALE_BOUNDS = 2;
                this.left = this.position.x - animation.getCurrentFrame() * SCALE_BOUNDS * getScaleX() / 2f;
                this.right = this.position.x + animation.getCurrentFrame() * SCALE_BOUNDS * getScaleX() / 2f;
                this.top = this.position.y - animation.getTotalFrames() * SCALE_BOUNDS * getScaleY() / 2f;
                this.bottom = this.position.y + animation.getTotalFrames() * SCALE_BOUNDS * getScaleY() / 2f;
        }
    }

    /**
     * Left empty, so the parent's break, spring and laser animation transitions do not run for
     * this variant.
     */
    @Override
    public void animationStateComplete(int stateIndex) {

    }

   
    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

}
