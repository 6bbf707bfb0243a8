/*
 * A checkpoint actor that falls under gravity, plays a Spine animation and becomes the respawn
 * point when touched. Construction loads the shared checkpoint skeleton and builds a collision box
 * tagged onlyWithPlayer. It also starts in_idle and sets visibility from the map. On a collision
 * it stores its position and the current music name as the gameplay checkpoint, then retags its
 * box to ignore collisions and plays out. When out completes, it moves on to out_idle. Each frame,
 * update runs gravity, physics, animation and bounds, in that order.
 */
package com.taltavik.newgameproject.ja4;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CheckPointCharacter extends GameObject
{
    /**
     * Animation ids are hashed from their names once, at class load, and later compared with the
     * ids that animationStateComplete reports.
     */
    public static final int inIdleAnimation = PlatformService.hashAndStore("in_idle");
    public static final int outAnimation = PlatformService.hashAndStore("out");
    public static final int outIdleAnimation = PlatformService.hashAndStore("out_idle");
    public CheckPointCharacter(EntityMapInfo em)
    {
        super(358, em);
        initAnimation();
        initVisibility();
    }

    private void initAnimation()
    {
        // The shared checkpoint skeleton data must be loaded before checkpointSkeleton is read on
        // the next line.
        BitmapCacher.loadCheckpoint();
        animation = new SkeletonAnimation(this, BitmapCacher.checkpointSkeleton);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setTag("onlyWithPlayer");
        animation.setAnimation(inIdleAnimation,false,-1);
        gravity = 1;
    }

    private void initVisibility(){
        // A missing visible attribute defaults to "true", so the checkpoint is shown. Any other
        // value hides it, because parseBoolean returns false for anything except "true" in any
        // letter case.
        hide = !Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("visible", "true"));
    }

    @Override
    public void update()
    {
        // Gravity runs before physics so this frame's velocity change is integrated in the same
        // frame. Bounds update after the animation so the collision box matches the current pose.
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.updatePhysics(this);
        animation.update();
        collision.updateBounds();
    }

    /**
     * Each collision makes this the respawn checkpoint, and the place a restarted level starts the
     * player (ViewGameplay.checkpointInfo). Switching the tag away from "onlyWithPlayer" means later
     * hits no longer come through it.
     */
    @Override
    public boolean onCollision(GameObject other) {
        Respawner.checkPoint = this;
        ViewGameplay.checkpointInfo = new CheckpointInfo(new String[0], position.x, position.y);
        ViewGameplay.checkpointInfo.setMusicName(MusicNode.getCurrentMusicName());
        collision.setTag("ignoreCollisions");
        animation.setAnimation(outAnimation, false, 1);
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point offset) {
        if(!hide)
            SpineSkeleton.renderAtPoint(spriteBatch,animation.spineSkeleton.skeleton,offset);
        // The collision box is drawn whether or not the skeleton is hidden.
        collision.draw(spriteBatch,offset);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int completedAnimation) {
        // Only the end of out leads on to out_idle; completion of any other animation is ignored.
        if(completedAnimation == outAnimation){
            animation.setAnimation(outIdleAnimation, false, -1);
        }
    }
}
