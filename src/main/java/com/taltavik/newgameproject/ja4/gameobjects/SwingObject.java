/*
 * A map entity that plays a spine skeleton animation, collides only with the player by default,
 * and can carry an enemy pinned to one of its bones. setupState depends on the animation and
 * collision that setupCollision builds, and it fetches the grab and root bones from that skeleton.
 * Each updateLogic follows the optional path and then copies the grab bone's world position onto
 * the attached enemy. That enemy is taken from the first child once every object exists, and it is
 * deallocated together with this object. Cinematic events switch collision on and off.
 */
package com.taltavik.newgameproject.ja4.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SwingObject extends Interactable {

    /**
     * Found by name in setupState. Its world position drives the attached enemy each update, and
     * it is cleared to null on deallocation.
     */
    public Bone grabBone;
    public Bone rootBone;

    public int rotateAnimationId;
    public int pirateAnimationId;

    /**
     * Set in onCreatedAllObjects. Its position is overwritten every updateLogic, so any movement
     * of its own is replaced by the bone position.
     */
    public Enemy attachedEnemy;
    public float baseDrawOrder;

    /**
     * Stops re-entry while deallocating. If deallocating the attached enemy leads back into this
     * method, the nested call returns at once.
     */
    public boolean isDeallocating = false;

    public SwingObject(EntityMapInfo info) {
        super(502, info);
    }

    @Override
    public void setupCollision() {
        this.baseDrawOrder = drawOrder;

        SkeletonResources resources = PolygonMap.getInstance().loadSkeletonResources(this.entityMapInfo, "swing");
        this.animation = new SkeletonAnimation(this, resources);
        // The collision is built on the same skeleton instance that the animation drives.
        this.collision = new CollisionSpine(this.animation.spineSkeleton.skeleton);
    }

    @Override
    public void resetValues() {
        movementSpeed = 1;
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void setupState() {
        pirateAnimationId = PlatformService.getAnimationId("pirateNormal");
        rotateAnimationId = PlatformService.getAnimationId("rotate");

        this.animation.play(pirateAnimationId, false, -1);
        this.collision.setMode("onlyWithPlayer");
        // Sets a mix of 0.6 for the switch from the rotate animation to the pirate animation.
        this.animation.spineSkeleton.setMix(rotateAnimationId, pirateAnimationId, 0.6f);

        grabBone = animation.spineSkeleton.skeleton.findBone("grabBone");
        rootBone = animation.spineSkeleton.skeleton.getRootBone();
    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void updateLogic() {
        if (this.pathWay!=null) {
            movePath();
        }

        if (this.attachedEnemy != null) {
            // Only runs when an enemy is attached, and it needs grabBone, which setupState sets.
            this.attachedEnemy.position.set(grabBone.getWorldX(), grabBone.getWorldY());
        }
    }

    private void movePath() {
        // The path returns the new velocity, and the position then moves by that velocity times
        // movementSpeed, which resetValues sets to 1. For example, velocity (2, 0) moves x by 2
        // each update.
        velocity = pathWay.advance(position, velocity, movementSpeed, pathType);

        position.x += velocity.x * movementSpeed;
        position.y += velocity.y * movementSpeed;
    }

    public float getTrackEnd() {
        // Reads track 0, so an animation must be playing there; setupState starts one.
        return this.animation.spineSkeleton.animationState.getCurrent(0).getTrackEnd();
    }

    /**
     * 获取摆动物体的骨骼
     */
    public Bone getGrabBone() {
        return grabBone;
    }

    public float getTrackStart() {
        return this.animation.spineSkeleton.animationState.getCurrent(0).getAnimationStart();
    }


    /**
     * 骨骼相对物体位置的水平偏移，按93缩放
     *
     * @param bone the bone
     */
    public float getNormalizedBoneX(Bone bone) {
        // For example, a bone whose world x is 186 to the right of position gives 2.0, and one 93
        // to the left gives -1.0.
        return (bone.getWorldX() - position.x) / 93f;
    }

    /**
     * 播放摆动物体的动画
     */

    public void playLoopingAnimation() {
        this.animation.play(pirateAnimationId, true, -1);
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        // The flag stays set through the enemy and super calls, and it is cleared afterwards so a
        // later call can run again.
        isDeallocating = true;
        grabBone = null;
        rootBone = null;
        if (attachedEnemy != null) {
            attachedEnemy._deallocateClass();
        }
        attachedEnemy = null;
        super._deallocateClass();
        isDeallocating = false;

    }

    @Override
    public void setKeepAlive() {
        // If the attribute is absent it is treated as "true". parseBoolean returns false for any
        // other text except "true" in any letter case. Only kept-alive objects are registered by
        // name.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) PolygonMap.getInstance().addEntityName(this);
    }



    public void startRotation(boolean fast) {
        this.animation.play(rotateAnimationId, true, -1);
        // The fast flag changes only the value given to setNormalizedFrame: 20 when fast,
        // otherwise 60, with 80 as the second argument.
        int normalizedFrame = fast ? 20 : 60;
        this.animation.spineSkeleton.setNormalizedFrame(normalizedFrame, 80);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onCinematicEvent(String eventName, String[] params, Cinematic cine) {
        switch (eventName) {
            case "activate":
                this.collision.setMode("onlyWithPlayer");
                break;
            case "deactivate":
                this.collision.setMode("ignoreCollisions");
                break;
        }
    }

    @Override
    public void onCreatedAllObjects() {
        // Only the first child's enemy is used. With no children list, no enemy is attached.
        this.attachedEnemy = this.childrenList != null ? this.childrenList.get(0).enemy : null;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point point) {
        SpineSkeleton.renderAtPoint(polyBatch, animation.spineSkeleton.skeleton, point);

        if (this.tintColor != null) animation.spineSkeleton.skeleton.setColor(tintColor);
        collision.debugDraw(polyBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point point) {
        drawBounds(polyBatch, point);
    }


    @Override
    public void updateObjectBounds() {
        // The width is tripled horizontally, and the bottom reaches 1.5 times as far from position
        // as the top. For example, width 100, height 80, scale 1 and position (0, 0) give left
        // -150, right 150, top -40 and bottom 60.
        this.left = position.x - animation.getWidth()*3 * getScaleX()/2;
        this.right = position.x + animation.getWidth()*3 * getScaleX() / 2;
        this.top = position.y - animation.getHeight() * getScaleY() / 2;
        this.bottom = position.y + 1.5f * animation.getHeight() * getScaleY() / 2;
    }
}
