/*
 * Cycles a player shield between an immune phase and an off phase while RotatingAbility keeps it
 * on the player. Two static timers drive the cycle and are shared by every instance. When the
 * inactive timer fires, the player is made immune and the on clip plays; when the active timer
 * fires, the player's earlier immunity is restored and the off clip plays. Each transition clip,
 * on completing, calls end() on the timer of the phase it begins and starts the matching idle
 * loop.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class ImmunityShield extends RotatingAbility {
    public boolean isActive;
    public static Timer activeTimer = new Timer(5.0f);
    public static Timer inactiveTimer = new Timer(5.0f);
    public static final int shieldOnAnim = PlatformService.hashAndStore("shield_on");
    public static final int shieldOffAnim = PlatformService.hashAndStore("shield_off");
    public static final int shieldOnIdleAnim = PlatformService.hashAndStore("shield_onIdle");
    public static final int shieldOffIdleAnim = PlatformService.hashAndStore("shield_offIdle");

    /**
     * The player's isImmune value saved when the shield turns on, so turning it off restores that
     * value instead of forcing false.
     */
    public boolean wasImmune;

    public ImmunityShield() {
    }

    public static ImmunityShield instance;

    public static ImmunityShield getInstance() {
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Acts on a static timer, so every instance sees the new duration.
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
    public void update() {
        super.update();
        if (activeTimer.tick()) {
            isActive = false;
            ViewGameplay.getPlayerJA4().isImmune = wasImmune;
            activeTimer.stop();
                animation.playAnimation(shieldOffAnim, false, 1);
        }

        if (inactiveTimer.tick()) {
            isActive = true;
            wasImmune = ViewGameplay.getPlayerJA4().isImmune;
            ViewGameplay.getPlayerJA4().isImmune = true;
            inactiveTimer.stop();
                animation.playAnimation(shieldOnAnim, false, 1);
        }


    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

}
