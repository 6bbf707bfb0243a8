/*
 * A game-world platform that plays a Spine skeleton, collides only with the player and reacts when
 * the player lands on it; the integer from parseType picks its behaviour. The constructor reads
 * per-type settings from the map entity's attribute strings. onPlayerLanded calls triggerEffect,
 * which sets the shared triggered flag. Each update applies the type's motion, moves the player by
 * however far the platform moved since the last frame, and then clears triggered.
 * Animation-complete callbacks move the breakable, spring and laser types through their animation
 * sequences, and switch events can change the animation, the speed or force a break.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.beatemup.Water.WaterGameObject;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * The public mutable fields are shared state: triggerEffect writes them, update reads them, and so
 * do the animation and switch callbacks.
 */
public class PlatformGameObject extends GameObject {

    // Animation IDs
    public static final int animIdle = PlatformService.hashAndStore("idle");
    public static final int animBreak = PlatformService.hashAndStore("break");
    public static final int animShake = PlatformService.hashAndStore("shake");
    public static final int animAppear = PlatformService.hashAndStore("appear");
    public static final int animSpring = PlatformService.hashAndStore("spring");
    public static final int animAnticipation = PlatformService.hashAndStore("anticipation");
    public static final int animIdleOn = PlatformService.hashAndStore("idleOn");

    // Descending
    public float descendSpeed = 1f;
    public float ascendSpeed = 1f;
    public float baseY;

    // Breakable
    public Timer shakeTimer;
    /**
     * Counts breaks; breakObject increments it and hasActivationsLeft compares it against
     * maxActivationCount.
     */
    public int activationCount;
    public int maxActivationCount;

    public Timer twitchTimer;
    public float bobAngle;
    public float shootSpeed;
    /**
     * Platform position at the end of the last update; the difference from it gives the per-frame
     * distance the standing player is carried.
     */
    public float lastX;
    public float lastY;
    /**
     * Set by triggerEffect and cleared at the end of every update, so it only stays true on frames
     * where the effect fires again.
     */
    public boolean triggered;

    public boolean bouncing;
    public float bounceFactor = 3f;
    public float bounceSpeed;
    public float bobAmplitude = 8f;
    public boolean settled;
    public boolean readyToBounce = true;
    public GameObject attachedWater;
    public float bounceMultiplier = 1.2f;
    /**
     * Fraction of the first AABB's width kept as collision for the spine-AABB collider; 1 keeps
     * the full width.
     */
    public float jumpOverScaleX;
    // Timers
    public Timer cooldownTimer;
    
    public boolean checkSideCollision;

    public PlatformGameObject(SkeletonResources res, EntityMapInfo info, int type) {
        // type is assigned before the setup calls so that readTypeProperties and later branches
        // see it; baseY and lastX/lastY are captured after setup, from the starting position.
        super(374, info);
        
        this.type = type;
        initAnimation(res);
        readTypeProperties(info, type); // Reads all type-specific attributes

        baseY = position.y;
        // -1 means unlimited activations; a non-numeric attribute string makes parseInt or
        // parseFloat throw.
        maxActivationCount = Integer.parseInt((String) info.attributes.getOrDefault("maxActivationCount", "-1"));
        movementSpeed = Float.parseFloat((String) info.attributes.getOrDefault("speed", "1"));
        shootSpeed = Float.parseFloat((String) info.attributes.getOrDefault("shootSpeed", "5"));
        lastX = position.x;
        lastY = position.y;
        cooldownTimer = new Timer(0.5f);
    }

    /**
     * Maps the case-insensitive "type" attribute to a code, e.g. "Bouncing" gives 4; a missing or
     * unknown value gives 0, which takes no type branch.
     */
    public static int parseType(EntityMapInfo info) {
        String t = (String) info.attributes.getOrDefault("type", "default");
        if (t.equalsIgnoreCase("breakable")) return 1;
        if (t.equalsIgnoreCase("descending")) return 2;
        if (t.equalsIgnoreCase("floating")) return 3;
        if (t.equalsIgnoreCase("bouncing")) return 4;
        if (t.equalsIgnoreCase("laser")) return 5;
        if (t.equalsIgnoreCase("spine")) return 6;
        return 0;
    }

    /**
     * Moving to the ignoreCollisions layer lets the player fall through until
     * animationStateComplete restores onlyWithPlayer after the break animation.
     */
    public final void breakObject() {
        activationCount++;
        collision.setLayer("ignoreCollisions");
        animation.play(animBreak, false, 1);
    }

    public final boolean hasActivationsLeft() {
        // Example: with maxActivationCount 2, the second break makes activationCount 2, which is
        // not below 2, so the platform stays broken.
        return maxActivationCount == -1 || activationCount < maxActivationCount;
    }

    public void initAnimation(SkeletonResources res) {
        animation = new SkeletonAnimation(this, res);
        // Collision follows the skeleton's bounds with a 15-unit Y offset and is limited to the
        // player layer.
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setLayer("onlyWithPlayer");
        ((CollisionSpineAABB) collision).setYOffset(15);
        animation.play(animIdle, false, -1);
    }

    public final float lerpVelocityY(float to) {
        // Moves a tenth of the way from the current Y velocity toward the target each call, so the
        // floating platform eases into bounceSpeed rather than jumping to it.
        return Utility.lerp(velocity.y, to, 0.1f);
    }

    public final void updateBob() {
        // Sets Y absolutely from baseY, so bobbing never drifts; the offset is at most
        // bobAmplitude above or below baseY.
        position.y = baseY - (bobAmplitude * Utility.sinDeg(bobAngle));
        // Both ends and the factor are constants, so the step is the same on every call.
        float bobSpeed = Utility.lerp(5f, 3f, 0.05f);
        bobAngle += bobSpeed;
        bobAngle = Utility.normalizeAngle(bobAngle);
    }

    public boolean isCooldownReady() {
        // True while cooldownTimer runs; triggerEffect starts that cooldown for the bouncing type,
        // and onCollision returns early while it runs.
        return cooldownTimer.isRunning();
    }

    /** A platform in its cooldown ignores the player. */
    public boolean isDisabled() {
        return isCooldownReady();
    }

    /** The player landed on the platform: its effect runs. */
    public void onPlayerLanded() {
        triggerEffect();
    }

    public void readTypeProperties(EntityMapInfo info, int type) {
        if (type == 1) {
            // Float.parseFloat accepts the trailing f in defaults such as "0.15f" and "1.2f".
            shakeTimer = new Timer(Float.parseFloat((String) info.attributes.getOrDefault("shakeTime", "2")));
        } else if (type == 2) {
            descendSpeed = Float.parseFloat((String) info.attributes.getOrDefault("descendSpeed", "1"));
            ascendSpeed = Float.parseFloat((String) info.attributes.getOrDefault("ascendSpeed", "2"));
        } else if (type == 3) {
            twitchTimer = new Timer(Float.parseFloat((String) info.attributes.getOrDefault("twitchDuration", "0.15f")));
        } else if (type == 4) {
            bounceMultiplier = Float.parseFloat((String) info.attributes.getOrDefault("bounceMultiplier", "1.2f"));
        } 
        // Read for every type, outside the type branches.
        jumpOverScaleX = Float.parseFloat((String) info.attributes.getOrDefault("jumpOverCollisionScaleX", "1f"));
    }

    public void triggerEffect() {
        if (type == 1) {
            animation.play(animShake, false, -1); // Start shake animation
            // The shake timer is only started when it is not already running, so landing again
            // does not restart the countdown that update uses to break the platform.
            if (!shakeTimer.isRunning()) shakeTimer.end();
        } else if (type == 3) {
            // readyToBounce is set again in update only on frames when the platform is not
            // triggered, so the player must leave before another bounce can launch.
            if (!bouncing && readyToBounce) {
                readyToBounce = false;
                bouncing = true;
                launchBounce();
            }
        } else if (type == 4) {
            PlayerJA4 player = ViewGameplay.getPlayerJA4();
            // The boost is skipped while the player is in any of these four states, so the spring,
            // the cooldown and the triggered flag still follow, but no launch happens.
            if (!player.stateManager.isInState(4) && !player.stateManager.isInState(3) && !player.stateManager.isInState(16) && !player.stateManager.isInState(15)) { 
	            player.boostedJump = true;
	            PlayerJA4 bean = player.playerJA4;
	            bean.boostJumpMultiplier = bounceMultiplier;
	
	            // A path with zero speed sends the player along the path instead of a normal jump,
	            // and the boost multiplier goes back to 1 instead of bounceMultiplier.
	            if (pathWay != null && movementSpeed == 0) {
	                player.isOnGround = false;
	                player.onPlatform = false;
	                bean.boostJumpMultiplier = 1f;
	                bean.stateManager.enterShootOnPath(this, pathWay);
	            }else{
	                player.stateManager.forceJump();
	            }
	            animation.play(animSpring, true, 1);
	            cooldownTimer.end();
            }
        } else if (type == 5) {
            // frameIndex holds the current animation's hash, so the anticipation only starts from
            // idle and a landing mid-sequence does nothing.
            if (this.animation.frameIndex == animIdle)
                animation.play(animAnticipation, false, 3);
        }
        triggered = true;
    }

    public final void launchBounce() {
        // Unsettling lets the bounce branch in update run, and it keeps running until the settle
        // check passes again.
        settled = false;
        twitchTimer.end();
        bounceSpeed = bounceFactor;
    }

    @Override
    public void animationEvent(int eventId, float value, String event) {
        // Events with this id carry an animation spec in their string, and parseAnimToSet applies
        // it.
        if (eventId == 0x1B39) {
            parseAnimToSet(event);
        }
    }

    @Override
    public void animationStateComplete(int stateIndex) {
        if (type == 1) {
            // When no activations are left, the break animation ends with the platform still on
            // the ignoreCollisions layer, so it stays passable.
            if (hasActivationsLeft() && stateIndex == animBreak) {
                animation.play(animAppear, false, 1);
                collision.setLayer("onlyWithPlayer");
            } else if (stateIndex == animAppear) {
                animation.play(animIdle, false, -1);
            }
        }
        if (type == 4) {
            if (stateIndex == animSpring) {
                animation.play(animIdle, false, -1);
            }
        }if (type == 5) {
            if (stateIndex == animAnticipation) {
                animation.play(animIdleOn, false, 1);
            }
            if (stateIndex == animIdleOn) {
                animation.play(animIdle, false, -1);
            }
        }
    }

    @Override
    public void drawBounds(PolygonSpriteBatch ex, Point drawPoint) {
        // Lines are drawn only with debug on, in screen space (world minus drawPoint), each edge
        // in its own colour.
        if (Debug.enabled) {
            // Left edge
            Bitmap.drawLine(ex, left - drawPoint.x, top - drawPoint.y, left - drawPoint.x, bottom - drawPoint.y,
                     3, 255, 255, 0, 255);
            // Right edge
            Bitmap.drawLine(ex, right - drawPoint.x, top - drawPoint.y, right - drawPoint.x, bottom - drawPoint.y,
                     3, 255, 150, 0, 255);
            // Top edge
            Bitmap.drawLine(ex, right - drawPoint.x, top - drawPoint.y, left - drawPoint.x, top - drawPoint.y,
                     3, 64, 224, 208, 255);
            // Bottom edge
            Bitmap.drawLine(ex, right - drawPoint.x, bottom - drawPoint.y, left - drawPoint.x, bottom - drawPoint.y,
                     3, 0, 0, 255, 255);
        }
    }

    @Override
    public boolean isBodyTouched(GameObject bodyB) {
        if (bodyB.collision instanceof CollisionSpineAABB) {
            // Only bodies with a spine-AABB collider are tested, and only against their first
            // sub-collision.
            return collision.isIntersecting(bodyB.collision.collisionSpineAABB.getCollision(0));
        }
        return false;
    }

    @Override
    public boolean onCollision(GameObject otherObject) {
        // While the cooldown timer runs, collisions are ignored, which prevents water attachment
        // during it.
        if (isCooldownReady()) {
            return false;
        }
        onCollisionBodyToBody(otherObject);

        return false;
    }

    @Override
    public boolean onCollisionBodyToBody(GameObject otherObject) {
        // Type 375 objects are treated as water: the first contact splashes and attaches it, and
        // later contacts are ignored until update detaches it.
        if (otherObject.ID == 375 && attachedWater == null) {
            ((WaterGameObject) otherObject).applySplashVelocity(this);
            attachedWater = otherObject;
        }
        return super.onCollisionBodyToBody(otherObject);
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String message, String value) {
        if (message.equals("animToSet"))
            parseAnimToSet(value);
        else if (type == 1 && message.equals("break")) {
            // Stops the pending shake so the timer path in update does not break the platform a
            // second time.
            shakeTimer.stop();
            breakObject();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch ex, Point drawPoint) {
        SpineSkeleton.renderAtPoint(ex, animation.spineSkeleton.skeleton, drawPoint);
        collision.paint(ex, drawPoint);
        drawBounds(ex, drawPoint);
        if (pathWay != null) {
            pathWay.debugDraw(ex, drawPoint);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch ex, Point drawPoint) {
        super.paintDebug(ex, drawPoint);
        String animName = PlatformService.getHashedString(this.animation.frameIndex);
        Bitmap.drawStringOffset(ex, animName, this.position.x, this.position.y - 100, drawPoint);
    }

    @Override
    public void update() {
    	// The cooldown runs out on its own here; isCooldownReady then returns false and collisions
    	// are accepted again.
    	if(cooldownTimer.tick()){
    		cooldownTimer.stop();
    	}
        distanceFromCenterToBottom = this.collision.getBottom()-this.position.y;
        distanceFromCenterToTop = this.position.y-this.collision.getTop();
        if (pathWay != null) {
            float previousYVelocity = velocity.y;
            velocity = pathWay.advance(position, velocity, this.movementSpeed, pathType);
            // Floating platforms follow the path only horizontally; their vertical motion comes
            // from the bounce logic.
            if (type == 3)  //IGNORE PATHWAY INFLUENCE ON Y VELOCITY
                velocity.y = previousYVelocity;
        }

        // Descending: sinks while the player keeps triggering it each frame; otherwise it climbs
        // back until position.y is no longer above baseY, at which point Y velocity is set to 0.
        if (type == 2) { // Descending
            if (triggered) {
                velocity.y = descendSpeed;
            } else {
                if (position.y > baseY) {
                    velocity.y = -ascendSpeed;
                } else {
                    velocity.y = 0;
                }
            }
        }
        // When the shake time runs out, the platform breaks.
        if (shakeTimer != null && shakeTimer.tick()) {
            shakeTimer.stop();
            breakObject();
        }
        // A shake in progress is cancelled and idle restored on any update where triggered is
        // false.
        if (shakeTimer != null && shakeTimer.isRunning() && !triggered) {
            animation.play(animIdle, false, -1);
            shakeTimer.stop();
        }
        if (type == 3) { // Floating
            if (!triggered) {
                readyToBounce = true;
            }
            // Bounce phase: velocity eases toward bounceSpeed, scaled by the path's speed factor.
            if (bouncing || !settled) {
                float oldY = position.y;
                velocity.y = lerpVelocityY(bounceSpeed);
            	float speedFactor = 1;
            	if(pathWay!=null){
            		speedFactor = pathWay.speedFactor;
            	}
                position.y += velocity.y * speedFactor;

                if (triggered) {
                    float diffY = position.y - oldY;
                    PlayerJA4 player = ViewGameplay.getPlayerJA4();
                    player.position.y += diffY;
                    // The player was already moved by diffY, so lastY is shifted too; without it
                    // the carry step below would add diffY again.
                    lastY += diffY;
                }
            } else {
                updateBob();
            }
            // When the twitch ends, the bounce reverses at half speed, e.g. Y velocity 3 gives
            // bounceSpeed -1.5.
            if (twitchTimer.tick()) {
                twitchTimer.stop();
                bouncing = false;
                bounceSpeed = -velocity.y / 2;
            }
            // Once the platform rises to the water's top or above, it splashes again and detaches.
            if (attachedWater != null && position.y <= attachedWater.collision.getTop()) {
                ((WaterGameObject) attachedWater).applySplashVelocity(this);
                attachedWater = null;
            }
            // Each rebound halves and flips the Y velocity and re-centres the bob on the current
            // Y; e.g. 4 becomes -2, while 1.5 is under 2 so it goes to 0 and the platform settles
            // into bobbing.
            if (!twitchTimer.isRunning() && !settled && (attachedWater == null || position.y < attachedWater.collision.getTop())) {
                if (Math.abs(velocity.y) < 2) {
                    velocity.y = 0;
                    settled = true;
                }
                bobAngle = 0;
                velocity.y = -velocity.y / 2;
                baseY = position.y;
                bouncing = false;
            }
        }
        if(type ==5){
            // Damage of 10 is applied on every update in which the laser is in idleOn and the
            // platform is triggered, unless the player is in state 4.
            if(animation.frameIndex == animIdleOn && triggered){
                PlayerBeatEmUp player = ViewGameplay.getBeatEmUpPlayer();
                if(!player.stateManager.isInState(4)){
                    player.takeDamage(this, 10.0f);
                }
            }
        }

        position.x += movementSpeed * velocity.x;
        // The velocity is scaled by movementSpeed here, so a speed of 0 freezes this generic
        // movement for every type.
        position.y += movementSpeed * velocity.y;
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        collision.update();
        // With the spine-AABB collider, the first box is narrowed on each side, e.g. width 100 and
        // jumpOverScaleX 0.6 shrink each side by 20, leaving 60; the width is truncated to int
        // first.
        if(collision.spineCollision == null){
            CollisionAABB bounds = collision.collisionSpineAABB.getCollision(0).aabb;
            bounds.left += (1-jumpOverScaleX) *  ((int)this.collision.collisionSpineAABB.getWidth()) / 2;
            bounds.right -= (1-jumpOverScaleX) * ((int)this.collision.collisionSpineAABB.getWidth()) / 2;
            
        }
        // Carries the standing player by the platform's movement since the last update.
        if(triggered){
            float targetX = 0, targetY=0;
            PlayerJA4 player = ViewGameplay.getPlayerJA4();
            targetX = player.position.x + (position.x - lastX);
            targetY = player.position.y + (position.y -lastY);
            player.setPosition(targetX, targetY);
        }
        lastX = position.x;
        lastY = position.y;
        // Cleared so effects such as descending and carrying need a fresh trigger on the next
        // frame.
        triggered = false;

    }

    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            if (type == 4) {
                // Bouncing platforms get wide, very tall bounds; e.g. a 40×10 collider at scale 1
                // gives bounds 80 wide and 100 tall, centred on position.
                final float SCALE_X = 2;
                final float SCALE_Y = 10;
                float horizontal = (collision.getRight() - collision.getLeft()) * SCALE_X;
                float vertical = (collision.getBottom() - collision.getTop()) * SCALE_Y;
                this.left = this.position.x - getScaleX() * horizontal / 2f;
                this.right = this.position.x + horizontal * getScaleX() / 2f;
                this.top = this.position.y - getScaleY() * vertical / 2f;
                this.bottom = this.position.y + vertical * getScaleY() / 2f;
            } else {
                final int SCALE_BOUNDS = 2;
                // Other types size the bounds from the animation's current frame (width) and total
                // frames (height), times 2, scaled and centred.
                this.left = this.position.x - animation.getCurrentFrame() * SCALE_BOUNDS * getScaleX() / 2f;
                this.right = this.position.x + animation.getCurrentFrame() * SCALE_BOUNDS * getScaleX() / 2f;
                this.top = this.position.y - animation.getTotalFrames() * SCALE_BOUNDS * getScaleY() / 2f;
                this.bottom = this.position.y + animation.getTotalFrames() * SCALE_BOUNDS * getScaleY() / 2f;
            }

        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String message, float value) {
        super.onSwitchEvent(s, message, value);
        // Switch speed values replace movementSpeed, which scales both path advance and velocity.
        if (message.equalsIgnoreCase("speed"))
            movementSpeed = value;
    }

}
