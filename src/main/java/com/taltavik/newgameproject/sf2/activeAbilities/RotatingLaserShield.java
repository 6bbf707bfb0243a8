/*
 * Player-following shield that cycles on and off with two static timers and, while on, hits any
 * object with ID 610 for 999 damage. update deactivates when the active timer ticks, activates
 * when the inactive timer ticks, and then forces the shield off while ViewGameplay.isGameReady is
 * true. When the on or off clip completes, it calls end() on the timer of the phase just entered
 * and starts the matching idle loop.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingLaserShield extends RotatingAbility {
    public boolean isActive;
    public static Timer activeTimer = new Timer(5.0f);
    public static Timer inactiveTimer = new Timer(5.0f);
    public static final int shieldOnAnim = PlatformService.hashAndStore("rotatingLaserShield_on");
    public static final int shieldOffAnim = PlatformService.hashAndStore("rotatingLaserShield_off");
    public static final int shieldOnIdleAnim = PlatformService.hashAndStore("rotatingLaserShield_onIdle");
    public static final int shieldOffIdleAnim = PlatformService.hashAndStore("rotatingLaserShield_offIdle");

    public RotatingLaserShield() {
    }

    public static RotatingLaserShield instance;

    public static RotatingLaserShield getInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Goes through resetDuration on a static timer, so the change applies to every instance.
     */
    public void extendInactiveTime(float added){
        inactiveTimer.resetDuration(added);
    }
    public void extendActiveTime(float added){
        activeTimer.resetDuration(added);
    }


    @Override
    public void animationStateComplete(int animationId) {
        if (animationId == shieldOnAnim) {
            activeTimer.end();
            animation.playAnimation(shieldOnIdleAnim, false, -1);
        } else if (animationId == shieldOffAnim) {
            inactiveTimer.end();
            animation.playAnimation(shieldOffIdleAnim, false, -1);
        }
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        // Only while active; collisions during the off phase have no effect.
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


        if (ViewGameplay.isGameReady) {
            if (isActive) {
                deactivate();
            }
        }
    }

    /**
     * Stops the inactive timer so it does not fire again during the on phase; the active timer is
     * handled when the on clip completes.
     */
    private void activate() {
        isActive = true;
        inactiveTimer.stop();
            animation.playAnimation(shieldOnAnim, false, 1);
    }

    private void deactivate() {
        isActive = false;
        activeTimer.stop();
            animation.playAnimation(shieldOffAnim, false, 1);
    }

}
