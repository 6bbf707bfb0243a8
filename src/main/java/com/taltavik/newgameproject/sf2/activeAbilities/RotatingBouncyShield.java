/*
 * Player-following shield that switches between active and inactive phases on two static timers.
 * While active, it bounces ID 610 objects that have positive y velocity. update runs deactivate or
 * activate when a timer ticks, and forces the shield off while ViewGameplay.isGameReady is true.
 * Each on or off clip, when it completes, calls end() on the timer of the phase just entered and
 * starts an idle loop.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingBouncyShield extends RotatingAbility {
    public boolean isActive;
    /**
     * Static, so all instances share one cycle; extendActiveTime and extendInactiveTime change
     * these timers for every instance.
     */
    public static Timer activeTimer = new Timer(5.0f);
    public static Timer inactiveTimer = new Timer(5.0f);
    public static final int shieldOnAnim = PlatformService.hashAndStore("rotatingBouncyShield_on");
    public static final int shieldOffAnim = PlatformService.hashAndStore("rotatingBouncyShield_off");
    public static final int shieldOnIdleAnim = PlatformService.hashAndStore("rotatingBouncyShield_onIdle");
    public static final int shieldOffIdleAnim = PlatformService.hashAndStore("rotatingBouncyShield_offIdle");

    public RotatingBouncyShield() {
    }

    public static RotatingBouncyShield instance;

    public static RotatingBouncyShield getInstance() {
        return instance;
    }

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
        // Objects with ID 610 are cast to CustomBullet, so any other class using that ID would
        // throw ClassCastException here.
        if (gameObject.ID == 610 && isActive&&gameObject.velocity.y>0) {
            CustomBullet customBullet = (CustomBullet) gameObject;
                customBullet.bounceBullet();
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


        // Checked after the timers, so an activation in this frame is undone at once while
        // isGameReady is true.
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

    private void deactivate() {
        isActive = false;
        activeTimer.stop();
            animation.playAnimation(shieldOffAnim, false, 1);
    }

}
