/*
 * A rolling, bouncing boulder placed from map data, drawn with a Spine skeleton that also supplies
 * its collision. initialize must load parameters, then the skeleton (creating animation and
 * collision), then set up the fall animation and find the rotator bone. Each update moves it
 * sideways, turns the rotator bone by the distance rolled, applies gravity and snaps it onto
 * ground. The landedThisFrame flag set during landing drives bounces, snow VFX and sounds, and is
 * cleared at frame end. Optional timers blink the boulder and then remove it after it lands.
 */
package com.taltavik.newgameproject.ja4.gameobjects;

import com.badlogic.gdx.graphics.Color;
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
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Boulder extends GameObject
{
    /**
     * Only chasing boulders use this: each ground contact while it is above zero launches them
     * upward instead of landing.
     */
    public int maxBounces;
    public boolean disposing;
    public boolean removeAfterBlink;
    public Timer removeTimer;
    public Timer blinkTimer;
    public Timer blinkToggleTimer;
    public float blinkStartOffset;

    /**
     * Static, so shared by every boulder; clearStaticFlag resets it.
     */
    public static boolean rolling;

    public int breakAnimId, standAnimId, fallAnimId;
    public Bone rotatorBone;
    public boolean stopped;

    public boolean ready;
    public float targetVelocityX;
    public Timer idleTimer;
    public int radius;
    public String type;
    public boolean isChasing;
    public boolean touchedGround;
    public boolean waitingForPlayer;
    public boolean breakBoulder;
    public float animationSpeed;
    /**
     * -1 means no looping rolling sound is playing; startRollingSound only starts one while it is
     * -1.
     */
    public long rollingSoundId = -1;
    public float rollScale = 1.0f;
    public float velocityLerp = 0.03f;
    public boolean impactSoundPlayed;
    public int bounceCount;
    public boolean playRollingSound;
    public boolean rollingSoundStarted;
    public boolean impactVFXPlayed;
    public float lastGroundY;
    public boolean landedThisFrame;
    /**
     * Shake parameters passed in order to CameraController.shake, the second multiplied by volume;
     * replaced by the "camShakeValues" attribute.
     */
    public int[] camShakeValues = {700, 25, 2};
    public float rotationMultiplier = 1.0f;
    public float baseRollScale;
    public boolean rotationLocked;
    public float damageToEnemies;

    public Boulder(EntityMapInfo mapInfo)
    {
        super(504, mapInfo);
        maxBounces = 3;
        disposing = false;
        removeAfterBlink = false;
        initialize();

        // Created after initialize and ticked every update; the first bounce restarts it when
        // spawning snow.
        snowTimer=new Timer(3);

        SoundManager.loadStartupSounds();
    }

    private void updateTimers()
    {
        // Blinking starts once the remove timer's whole elapsed seconds equal blinkStartOffset:
        // with removeTimer 3 and dieBlinkTime 1 the offset is 2, so the boulder blinks during its
        // last second.
        if (removeTimer != null && removeTimer.getElapsedSecondsWhole() == blinkStartOffset)
        {
            blinkTimer.end();
            blinkToggleTimer.end();
        }

        if (blinkTimer != null && blinkTimer.tick())
        {
            // When the blink duration ends the sprite is forced visible, so blinking never leaves
            // it hidden.
            blinkTimer.stop();
            showSprite();
        }

        if (blinkToggleTimer != null && blinkToggleTimer.tick())
        {
            // Each 0.1 second tick flips visibility, producing the blink.
            hide = !hide;
        }
    }
    private void loadParameters()
    {
        // The value is dash separated: "700-25-2" fills the three slots in order; fewer parts keep
        // the remaining earlier values, and more than three overrun the array and throw.
        String[] shakeStrings = ((String) entityMapInfo.attributes.getOrDefault("camShakeValues", "700-25-2")).split("-");
        for (int i = 0; i < shakeStrings.length; i++)
        {
            camShakeValues[i] = Integer.parseInt(shakeStrings[i]);
        }
        // Float.parseFloat accepts a trailing "f" as in "0.2f"; the "mixing" attribute sets
        // playback speed.
        animationSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("mixing", "0.2f"));
        rotationMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("rotationMultiplier", "1"));

        type = (String) entityMapInfo.attributes.getOrDefault("type", "---");
        damage = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("acidicBodyDamage", "1"));
        isChasing = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("chasingBoulder", "false"));
        movementSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("speed", "7.5"));
        maxVelocityY = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("maxVelocityY", "10"));
        gravity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("gravity", "0.5"));
        breakBoulder = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("breakBoulder", "false"));
        // Only the presence of the key matters, not its value.
        playRollingSound = entityMapInfo.attributes.containsKey("playRollingSound");
        velocityLerp = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("velocityLerp", "0.03f"));
        if (entityMapInfo.attributes.containsKey("removeAfterBlink"))
        {
            removeAfterBlink = true;
            float removeTimerValue = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("removeTimer", "1"));
            float dieBlinkTime = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("dieBlinkTime", "1"));
            blinkToggleTimer = new Timer(0.1F);
            removeTimer = new Timer(removeTimerValue);
            blinkTimer = new Timer(dieBlinkTime);
            // Defaults of 1 and 1 give an offset of 0, so blinking begins as the remove timer
            // starts.
            blinkStartOffset = removeTimerValue - dieBlinkTime;
        }
        damageToEnemies = Float.parseFloat((String)entityMapInfo.attributes.getOrDefault("damageToEnemies", "0"));
        fallAnimId = PlatformService.hashAndStore((String) entityMapInfo.attributes.getOrDefault("fallingAnim", "stand"));
    }

    private void loadSkeleton()
    {
        breakAnimId = PlatformService.hashAndStore("break");
        standAnimId = PlatformService.hashAndStore("stand");
        SkeletonResources sr = PolygonMap.getInstance().loadSkeletonResources(entityMapInfo, "boulder");
        animation = new SkeletonAnimation(this, sr);
        // Collision is built from the skeleton, so update refreshes it after the animation each
        // frame.
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        collision.setLayer("layerBoulder");
    }

    private void setupAnimation()
    {
        animation.play(fallAnimId, false, -1);
        animation.spineSkeleton.skeleton.setAttachment("shadow", null);
        // Updating animation and collision here gives valid collision sizes before initialize
        // reads the height for radius.
        animation.update();
        collision.update();
        animation.setSpeed(animationSpeed);
    }

    private void handleGroundCollision()
    {
        float leftSensor = 0.f;
        float rightSensor = 0.f;

        CollisionPoly poly;
        if(!isChasing)
        {
            // Probes where the bottom will be after this frame's vertical move: position.y +
            // radius + velocity.y.
            poly = PolygonMap.getInstance().getTopCollisionPoly(this.position.x, this.position.y + radius + velocity.y);
        }
        else
        {
            // Chasing boulders probe the centre, then the left collision edge, then the right, so
            // they also find ground under either edge.
            poly = PolygonMap.getInstance().getCollisionPolyAt(this.position.x,this.position.y + radius + velocity.y);
            if(poly == null)
            {
                leftSensor = this.collision.getLeft();
                poly = PolygonMap.getInstance().getCollisionPolyAt(leftSensor,this.collision.getBottom() + velocity.y);
            }
            if(poly == null)
            {
                rightSensor = this.collision.getRight();
                poly = PolygonMap.getInstance().getCollisionPolyAt(rightSensor,this.collision.getBottom() + velocity.y);
            }
            // While bounces remain a hit does not land: with maxBounces 3 the launch velocities
            // are -30, -20, then -10, and only the fourth contact lands.
            if(poly != null && maxBounces > 0)
            {
                velocity.y = maxBounces * -10;
                maxBounces --;
                return;
            }
        }

        isOnGround = false;
        if (poly != null && velocity.y > 0f)
        {
            // Death polygons remove the boulder instead of landing it.
            if (poly.isDeath)
            {
                setRemove(true);
                clearStaticFlag();
                return;
            }
            if(!isChasing)
            {
                float[] interectionPoint = poly.getIntersectionsAt(position.x, position.y + radius + velocity.y);
                // Snaps the bottom to the intersection nearest the query y, then shifts by radius
                // so position stays the centre.
                position.y = Utility.nearestValue(interectionPoint, poly.queryY) - radius;
            }
            else
            {
                // At most one sensor is set, because the right probe runs only after the left
                // failed; these snaps use half the collision height instead of radius.
                if(rightSensor != 0)
                {
                    float[] interectionPoint = poly.getIntersectionsAt(rightSensor, this.collision.getBottom());
                    this.position.y = Utility.nearestValue(interectionPoint, this.collision.getBottom() + velocity.y) - collision.getHeight() / 2;
                }
                else if(leftSensor != 0)
                {
                    float[] interectionPoint = poly.getIntersectionsAt(leftSensor, this.collision.getBottom());
                    this.position.y = Utility.nearestValue(interectionPoint, this.collision.getBottom() + velocity.y) - collision.getHeight() / 2;
                }
                else
                {
                    float[] interectionPoint = poly.getIntersectionsAt(this.position.x, this.position.y + radius + velocity.y);
                    this.position.y = Utility.nearestValue(interectionPoint, this.position.y + radius + velocity.y) - radius;
                }
            }

            if(!isChasing)
            {
                if(poly.isBoulder)
                {
                    // Boulder-track polygons supply the speed that update eases velocity.x toward,
                    // and a stopped boulder keeps its old target. landedThisFrame is set only
                    // here, so bounces and the rolling sound react only to such polygons.
                    if (!stopped) targetVelocityX = poly.speed;
                    landedThisFrame = true;


                }
            }
            else if(gravity != 0)
            {
                // Chasing boulders take their configured speed whenever gravity is non-zero.
                velocity.x = movementSpeed;
            }

            isOnGround = true;

            // Each landing starts the remove countdown if it is not already running.
            restartRemoveTimer();
            touchedGround = true;

            float sensorX;
            float sensorY = collision.getBottom();
            // The edge behind the motion is probed: the left edge when moving right, otherwise the
            // right edge.
            if(Utility.signNonZero(velocity.x) == 1)
            {
                sensorX = collision.getLeft();
            }
            else
            {
                sensorX = collision.getRight();
            }
            // Searches 35, 75, then 150 units below the bottom; finding nothing, or landing off a
            // boulder track, zeroes rollScale, and a zeroed scale is restored to base once back on
            // track with ground found.
            CollisionPoly topPoly = PolygonMap.getInstance().getCollisionPolyAt(sensorX,sensorY + 35 + velocity.y);
            if(topPoly == null) topPoly = PolygonMap.getInstance().getCollisionPolyAt(sensorX,sensorY + 75 + velocity.y);
            if(topPoly == null) topPoly = PolygonMap.getInstance().getCollisionPolyAt(sensorX,sensorY + 150 + velocity.y);

            if(topPoly==null || !poly.isBoulder) rollScale = 0.0f;

            if(poly.isBoulder && topPoly!=null)
            {
                rollScale = rollScale == 0f ? baseRollScale : rollScale;
            }
        }
    }

    private void showSprite()
    {
        hide = false;
    }

    private void applyGravity()
    {
        // With default gravity 0.5 and maxVelocityY 10, a boulder at rest reaches the cap after 20
        // frames.
        velocity.y += gravity;
        if (velocity.y > maxVelocityY)
        {
            velocity.y = maxVelocityY;
        }

        position.y += velocity.y;
    }

    private void checkForRemove()
    {
        if (removeTimer != null && removeTimer.tick())
        {
            removeTimer.stop();
            setRemove(true);
        }
    }

    private void playImpactVFX()
    {
        if (!impactVFXPlayed)
        {
            // Shakes only for boulders scaled above 1; impactVFXPlayed latches this until update
            // rearms it after a long drop.
            if (getScaleX() > 1.0F) CameraController.shake(camShakeValues[0], camShakeValues[1] * volume, camShakeValues[2]);
            // A negative bounceCount means the bounce phase is over, so this impact plays its own
            // sound.
            if (bounceCount <0) playBounceSound();
            impactVFXPlayed = true;
        }
    }
    public final boolean canMoveForward() {
        int dirX = this.velocity.x > 0f ? 1 : -1;

        // Probes half a width ahead of centre, one collision height above position, then a top
        // polygon at centre height; movement is allowed only when both find nothing.
        CollisionPoly tile = PolygonMap.getInstance().getCollisionPolyAt(position.x + (collision.getWidth()*dirX)/2, position.y - collision.getHeight());
        if (tile != null) return false;

        tile = PolygonMap.getInstance().getTopCollisionPoly(position.x + (collision.getWidth()*dirX)/2, position.y);
        return tile == null;
    }
    public final void playBounceSound()
    {
        SoundManager.playSoundReturnId(Constants.SOUND.STONE_IMPACT,volume * getScaleX(),false);
    }

    public final void playEdgeOverlapSound()
    {
        // Plays at most once while impactSoundPlayed stays set, and only while the boulder
        // overlaps PolygonMap.paintRect.
        if (Utility.entityOverlapsRect(this, PolygonMap.paintRect) && !impactSoundPlayed)
        {
            SoundManager.playSoundReturnId(Constants.SOUND.BOULDER_IMPACT, volume * getScaleX(), false);
            impactSoundPlayed = true;
        }
    }

    public final void startRollingSound()
    {
        if (rollingSoundId == -1 && playRollingSound)
            rollingSoundId = SoundManager.playSoundReturnId(Constants.SOUND.BOULDER, true);
    }

    public final void clearStaticFlag()
    {
        rolling = false;
    }

    public final void restartRemoveTimer()
    {
        // Starts the countdown without restarting a running one, so repeated landings do not
        // extend the boulder's life.
        if (removeAfterBlink && !removeTimer.isRunning())
        {
            removeTimer.end();
        }
    }

    public final void findRotatorBone()
    {
        rotatorBone = animation.spineSkeleton.skeleton.findBone("rotatorBone");
    }

    @Override
    public void _deallocateClass()
    {
        // The disposing flag makes a re-entrant call during teardown return early; it is cleared
        // at the end so a later deallocation runs again.
        if (disposing)
        {
            return;
        }
        disposing = true;

        if (removeTimer != null)
        {
            removeTimer.cancel();
        }
        removeTimer = null;

        if (blinkTimer != null)
        {
            blinkTimer.cancel();
        }
        blinkTimer = null;
        if(idleTimer != null)
            idleTimer.cancel();
        idleTimer = null;
        super._deallocateClass();
        disposing = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r)
    {
        return super.areObjectBoundsInsideRect(r);
    }
    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect r)
    {
        return super.areObjectBoundsInsideRect(r);
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName)
    {

    }

    @Override
    public void animationStateComplete(int animationId)
    {
        // Only the end of the break animation removes the boulder.
        if (animationId != breakAnimId) return;
        setRemove(true);
    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void delayedUpdate()
    {

    }

    @Override
    public void resetGameObject()
    {
        // Boulders with a "parentWave" attribute are not re-added to the map lists here.
        if (!entityMapInfo.attributes.containsKey("parentWave"))
        {
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), this, name, null);
            PolygonMap.getInstance().addEntity(this);
        }
        // Parameters and the fall animation are reloaded, but skeleton and collision are kept.
        loadParameters();
        setupAnimation();
        touchedGround = false;
        hasStartedRolling = false;
        rollingSoundStarted = false;
        impactVFXPlayed = false;
        bounceCount = 2;
        lastPosition.x = 0;
        lastPosition.y = 0;
        rollingSoundId = -1;
        clearStaticFlag();
    }

    public void initialize()
    {
        loadParameters();
        loadSkeleton();
        setupAnimation();
        findRotatorBone();

        stopped = false;
        ready = true;
        targetVelocityX = 0;
        idleTimer = new Timer(1);
        // Half the collision height, truncated, then scaled and truncated again: height 100 with
        // scale 1.5 gives 50, then 75.
        radius = (int) (collision.getHeight() / 2);
        radius *= getScaleX();

        this.rolling = false;
        this.hide = false;

        this.bounceCount = 2;
        this.rollingSoundStarted = false;
        this.impactVFXPlayed = false;
        this.lastPosition = new Point(0, 0);

        // rollScale starts at three quarters of the X scale, and baseRollScale keeps that value
        // for restoring it.
        this.baseRollScale = this.rollScale = getScaleX() * 0.75f;
    }

    @Override
    public void onSwitchEvent(Switch_v2 mySwitch, String objectType, float val)
    {
        super.onSwitchEvent(mySwitch, objectType, val);
        if (objectType.equalsIgnoreCase("stop"))
        {
            // Only exactly 1 stops the boulder; stopping freezes targetVelocityX while velocity.x
            // keeps easing toward the last target.
            stopped =  val == 1;
        }
    }
    @Override
    public boolean onCollision(GameObject obj)
    {
        // Objects with ID 100 are always notified, enemies only when damageToEnemies is positive;
        // an enemy already holding this boulder returns early without the event.
        if((obj.isEnemy && damageToEnemies > 0) || obj.ID == 100 )
        {
            if(obj.isEnemy)
            {
                Enemy e = (Enemy) obj;
                if(e.isAttachedBoulder(this)) return false;
                e.attachBoulder(this);
            }
            obj.onExternalEvent(10,this);
        }
        return false;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the looping rolling sound by the id recorded when it started.
        SoundManager.stopSoundInstance(Constants.SOUND.BOULDER,rollingSoundId);
    }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point shakePoint)
    {
        if (!hide) SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, shakePoint);
        // The tint is set after rendering, so it shows from the next paint.
        Color tColor = tintColor;
        if(tColor != null) animation.spineSkeleton.skeleton.setColor(tColor);
        if (collision != null)
        {
            collision.paint(polygonSpriteBatch, shakePoint);
        }
    }
    /**
     * Tracks x every frame and y only while on the ground.
     */
    public Point lastPosition;
    public boolean hasStartedRolling;
    public Timer snowTimer;
    @Override
    public void update()
    {
        float oldX = position.x;

        if(isChasing)
        {
            if(waitingForPlayer)
            {
                // A waiting chasing boulder stays put until the player moves horizontally, and
                // that frame returns before gravity and collision run.
                if(ViewGameplay.getPlayerJA4().velocity.x != 0)
                {
                    waitingForPlayer = false;
                    return ;
                }
            }
            else if(canMoveForward())
            {
                position.x += velocity.x;

                // Keeps the boulder no further left than half its width behind the camera x.
                if(position.x < PolygonMap.getInstance().cameraPosition.x - this.collision.getWidth() * 0.5f)
                {
                    position.x = PolygonMap.getInstance().cameraPosition.x - this.collision.getWidth() * 0.5f;
                }
            }

        }
        else if(touchedGround)
        {
            // Eases toward the target by velocityLerp: from 0 toward 10 at 0.03 the first step
            // gives 0.3.
            velocity.x = Utility.lerp(velocity.x,targetVelocityX,velocityLerp);
            position.x += velocity.x;
        }
        // Rolling without slipping: distance over radius is the angle in radians, and 57.32 is
        // close to 180/pi, so moving 10 right with radius 50 turns the bone about -11.5 degrees.
        if(!rotationLocked && !waitingForPlayer) rotatorBone.setRotation(rotatorBone.getRotation() + ((oldX - position.x)) * (57.32f/radius) * rotationMultiplier);
        applyGravity();

        boolean wasOnGround = isOnGround;
        handleGroundCollision();

        // Leaving the ground records the height; on landing, a drop over 250 units rearms the
        // impact VFX, with a lastGroundY of 0 treated as unset.
        if(wasOnGround && !isOnGround)
        {
            lastGroundY = position.y;
        }
        else if(!wasOnGround && isOnGround)
        {
            playEdgeOverlapSound();
            if(lastGroundY!=0 && Math.abs(lastGroundY - position.y) > 250)
            {
                impactVFXPlayed = false;
            }
        }

        // A breaking boulder plays its break animation on landing, and animationStateComplete
        // removes it when that ends.
        if(isOnGround && breakBoulder)
        {
            animation.play(breakAnimId, false, 1);
        }

        this.damage = isChasing ? -999 : this.damage;
        // The root bone copies the object's scale before the animation update so skeleton and
        // collision match it.
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(this.getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(this.getScaleY());

        animation.update();
        collision.update();
        checkForRemove();
        updateTimers();

        if(snowTimer.tick())
        {
            snowTimer.stop();
        }

        lastPosition.x = position.x;
        if (isOnGround)
        {
            if (animation.frameIndex != standAnimId && !breakBoulder)
                animation.play(standAnimId,false,-1);

            lastPosition.y = position.y;
            playImpactVFX();
            // Bounce phase on track landings: bounceCount runs 2, 1, 0, giving three bounces. The
            // first spawns snow. Each divides velocity.y by -1.5, so landing at 10 rebounds at
            // about -6.7, with a sound while the rebound is faster than 1.5 upward.
            if (bounceCount >= 0 && landedThisFrame)
            {
                if (bounceCount == 2)
                {
                    snowTimer.end();
                    VFX.createVFX(VFX.BOULDER_SNOW, position.x, position.y + collision.getHeight() / 2, false, 1, this);
                }
                bounceCount--;
                velocity.y /= -1.5f;
                if (velocity.y < -1.5f)
                {
                    playBounceSound();
                }
            }
            else
            {
                // After the bounces the looping sound starts once on a track landing while moving
                // sideways; later frames keep its volume matched to the object's volume.
                if (!rollingSoundStarted && playRollingSound && landedThisFrame && !breakBoulder && velocity.x != 0)
                {
                    startRollingSound();
                    rollingSoundStarted = true;
                }
                else if (rollingSoundStarted)
                {
                    SoundManager.getSound(Constants.SOUND.BOULDER).setVolume(rollingSoundId, volume);
                }
            }

        }
        else if(bounceCount >= 0)
        {
            // In the air during the bounce phase rollScale eases toward half its base while rising
            // and back to base while falling.
            if(velocity.y < 0)
            {
                rollScale = Utility.lerp(rollScale,(baseRollScale/2),(baseRollScale * 0.25f));
            }
            else if(velocity.y > 0)
            {
                rollScale = Utility.lerp(rollScale,baseRollScale,(baseRollScale * 0.25f));
            }
            else
            {
                rollScale = baseRollScale;
            }
        }

        // Cleared here because only handleGroundCollision sets it.
        landedThisFrame = false;

    }
}
