/*
 * Player-following shield that switches on and off on two shared static timers and, while on,
 * deals 999 damage to objects with ID 610. update first runs deactivate or activate when a timer
 * ticks, and then forces the shield off while ViewGameplay.isGameReady is true. Each transition
 * clip, once complete, calls end() on the timer of the phase it begins and loops the matching idle
 * clip, so phase timing is tied to the clips finishing.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingShield extends RotatingAbility {
    public boolean isActive;
    public static Timer activeTimer = new Timer(5.0f);       // Time shield stays active
    public static Timer inactiveTimer = new Timer(5.0f);     // Time shield stays inactive before reactivating
    public static final int shieldOnAnim = PlatformService.hashAndStore("rotatingShield_on");      // Animation when shield turns on
    public static final int shieldOffAnim = PlatformService.hashAndStore("rotatingShield_off");    // Animation when shield turns off
    public static final int shieldOnIdleAnim = PlatformService.hashAndStore("rotatingShield_onIdle");   // Idle animation while shield is active
    public static final int shieldOffIdleAnim = PlatformService.hashAndStore("rotatingShield_offIdle"); // Idle animation while shield is inactive

    public RotatingShield() {
    }

    public static RotatingShield instance;

    public static RotatingShield getInstance() {
        return instance;
    }

    /**
     * Lets callers test for a registered instance without calling getInstance and checking for
     * null.
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    public static void clearInstance() {
        instance = null;
    }

    public void extendInactiveTime(float added){
        inactiveTimer.resetDuration(added);
    }
    public void extendActiveTime(float added){
        activeTimer.resetDuration(added);
    }


    @Override
    public void animationStateComplete(int animationId) {
        // The active timer is touched only here, after the on clip completes, not when activate
        // runs.
        if (animationId == shieldOnAnim) {
            activeTimer.end();
            animation.playAnimation(shieldOnIdleAnim, false, -1);
        } else if (animationId == shieldOffAnim) {
            inactiveTimer.end();
            animation .playAnimation(shieldOffIdleAnim, false, -1);
        }
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        if (gameObject.ID == 610 && isActive) {
            gameObject.takeDamage(this,999);
        }
        return false;
    }

    @Override
    public void update() {
        super.update();
        if (activeTimer.tick()) {
            deactivate();
        }

        if (inactiveTimer.tick()) {
            activate();
        }


        // Runs after both timer checks, so the shield cannot stay on in a frame where isGameReady
        // is true.
        if (ViewGameplay.isGameReady) {
            if (isActive) {
                deactivate();
            }
        }
    }

    private void activate() {
        isActive = true;
        inactiveTimer.stop();
            animation.playAnimation(shieldOnAnim, false, 1);
    }

    /**
     * Stopping activeTimer keeps it from ticking while the shield is off; inactiveTimer is not
     * touched until the off clip completes.
     */
    private void deactivate() {
        isActive = false;
        activeTimer.stop();
            animation.playAnimation(shieldOffAnim, false, 1);
    }

}
