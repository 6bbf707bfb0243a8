/*
 * A Spine-animated marker whose animation (fly, land or water) and bone angle come from map
 * attributes, and which a switch or a timer can show or hide. initialize reads the parameters,
 * builds the skeleton and collision box, plays the animation once and looks up the bone to rotate.
 * animationStateComplete calls end on the invisibility timer. update keeps the character inactive
 * while that timer runs. When the timer's tick reports true, update stops it, restarts the
 * animation looping and marks the character active. Only an active character sets its bone angle,
 * advances its animation, updates its bounds and paints.
 */
package com.taltavik.newgameproject.ja4;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.SpineSkeleton;

public class DirectionCharacter extends GameObject {

    public enum DIRECTION
    {
        AIR, LAND, WATER;

        public static DIRECTION[] all() {
            return new DIRECTION[]{AIR, LAND, WATER};
        }
    }

    public float targetAngle;
    public int invisibleTime;
    public Timer invisibleTimer;
    public int animationIndex;
    public int numberOfCycles;
    public DIRECTION direction;
    public Bone rotatingBone;
    public boolean isActive;
    public boolean deallocating = false;

    public  DirectionCharacter(EntityMapInfo entityMapInfo) {
        super(516, entityMapInfo);

        initialize();
    }

    private void readParameters(){
        // The stored angle is the normalized negation of the map value; for example, a map angle
        // of 90 becomes Utility.normalizeAngle(-90) at the end of this method.
        targetAngle = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("targetAngle", "0"));
        // valueOf throws IllegalArgumentException for any name other than exactly AIR, LAND or
        // WATER. A missing attribute gives AIR.
        direction = DIRECTION.valueOf((String) entityMapInfo.attributes.getOrDefault("direction", DIRECTION.AIR.toString()));

        invisibleTime = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("invisibleTime", "4"));
        // Defaults to -1 and is passed unchanged to setAnimation as its cycle count each time the
        // animation is played.
        numberOfCycles = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("numberOfCyclesToPlay", "-1"));
        isActive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("isActive", "true"));

        switch (direction){
            case AIR:
                animationIndex = Constants.DirectionCharacter.FLY;
                break;
            case LAND:
                animationIndex = Constants.DirectionCharacter.LAND;
                break;
            case WATER:
                animationIndex = Constants.DirectionCharacter.WATER;
                break;
            // Every constant has a case above, so this fallback to FLY applies only if a new
            // constant is added to DIRECTION.
            default:
                animationIndex = Constants.DirectionCharacter.FLY;
        }

        targetAngle = Utility.normalizeAngle(-targetAngle);

        // The timer is built from invisibleTime, which is 4 when the map gives no value.
        invisibleTimer = new Timer(invisibleTime);
    }

    public final void createAnimation()
    {
        BitmapCacher.loadDirection();
        animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        // The box is tagged ignoreCollisions, and onCollision does nothing but return false.
        collision.setTag("ignoreCollisions");
    }

    public final void playAnimation(boolean loop){
        animation.setAnimation(animationIndex, loop, numberOfCycles);
    }

    public final void findRotatingBone(){
        // update rotates this bone on every active frame, so a skeleton without a bone of this
        // name leaves rotatingBone null.
        rotatingBone = animation.spineSkeleton.skeleton.findBone("bone12");
    }

    @Override
    public boolean onCollision(GameObject other)
    {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void _deallocateClass() {
        // Re-entrant calls from the superclass teardown return early. The bone and direction
        // references are dropped before the superclass releases the rest.
        if ((deallocating)) {
            return;
        }
        deallocating = true;
        rotatingBone = null;
        direction = null;
        super._deallocateClass();
        deallocating = false;

    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect otherRect) {
        return super.areObjectBoundsInsideRect(otherRect);
    }

    public void initialize()
    {
        readParameters();
        createAnimation();
        // Parameters must be read first because they supply animationIndex and numberOfCycles, and
        // the skeleton must exist before an animation is set on it or a bone is looked up.
        playAnimation(false);
        findRotatingBone();
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float progress)
    {
        // The match uses contains, so "deactivate" matches as well; progress then decides. A
        // progress of 0 deactivates the character, and any other value activates it and restarts
        // the animation looping.
        if(eventName.contains("activate"))
        {
            isActive = progress != 0;
            if(isActive)
                playAnimation(true);

            // Switching the character off also stops a running invisibility timer.
            if(!isActive && invisibleTimer.isRunning())
                invisibleTimer.stop();

        }
    }

    @Override
    public void update()
    {
        if(!Utility.entityOverlapsRect(this, PolygonMap.paintRect))
            volume = 0; // Mute entities outside the paint rect

        // A running timer forces the character inactive, even after a switch has turned it on.
        if(invisibleTimer.isRunning())
            isActive = false;


        // When tick reports true, the timer is stopped, the animation restarts looping and the
        // character becomes active again.
        if(invisibleTimer.tick())
        {
            invisibleTimer.stop();
            playAnimation(true);
            isActive = true;
        }

        if(isActive)
        {
            rotatingBone.setRotation(targetAngle);
            animation.update();
            collision.updateBounds();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point offset)
    {
        // Inactive characters are not drawn.
        if(isActive)
            SpineSkeleton.renderAtPoint(spriteBatch, animation.spineSkeleton.skeleton, offset);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationStateComplete(int completedAnimation) {
        // The timer is ended on completion of any animation, whatever its id.
        invisibleTimer.end();
    }

}
