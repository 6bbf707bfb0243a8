/*
 * Keeps an enemy shelled in place. Enter drops it out of its parent, cancels horizontal speed and
 * plays the stuckIn clip, which onAnimationEvent follows with the shell clip, while update counts
 * down reviveTimer and calls the state manager's revive when it expires. The state never picks a
 * successor itself, so it ends only through revive or a transition made from outside.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.platform.PlatformService;

/**
 * Holds the enemy in place until the revive timer runs out.
 */
public class EnemyStateStuckIn extends EnemyState {

    /**
     * Animation ids are resolved once per class load and compared against the ids passed to
     * onAnimationEvent.
     */
    public static int stuckInAnim = PlatformService.stringToId("stuckIn");
    public static int shellAnim = PlatformService.stringToId("shell");
    public static int stuckOutAnim = PlatformService.stringToId("stuckOut");

    public boolean active = false,stuckOutReached;
    public Timer reviveTimer;

    public EnemyStateStuckIn(EnemyJA4 enemy, EnemyStateManager manager,int stateId) {
        super(enemy, manager,stateId);
        reviveTimer = new Timer(5f);

        // The per-entity "reviveTime" attribute overrides the config default, so "3.5" gives a 3.5
        // second timer. The 5 second value above is always replaced, and a non-numeric string
        // makes Float.parseFloat throw here.
        String rt = (String) enemy.entityMapInfo.attributes.getOrDefault("reviveTime", ""+ EnemyCustomAnim.enemyConfig.reviveTime);
        float duration = Float.parseFloat(rt);

        reviveTimer.resetDuration(duration);
    }

    @Override
    public void onAnimationEvent(int animationId) {
        if(animationId ==  stuckInAnim){
            enemy.animation.setAnimation(shellAnim, false, -1);
        } else if (animationId == stuckOutAnim){
            stuckOutReached = true;
        }
    }

    @Override
    public void onEvent(int event, float value, String eventName) {

    }

    @Override
    public void enter(EnemyState fromState) {
        // Set on every entry; this state does not restore either value on exit.
        enemy.gravity = 0.5f;
        enemy.isAcidBody = false;
        reviveTimer.end();
        enemy.animation.setAnimation(stuckInAnim, false, 1);
        enemy.velocity.x = 0;
        stuckOutReached = false;
        enemy.breakFromParent();

    }

    @Override
    public void exit(EnemyState newState) {
        reviveTimer.stop();
    }

    @Override
    public EnemyState update() {
        // Stopping the timer after revive keeps revive from being called again on later ticks.
        if(reviveTimer.tick()){
            enemy.stateManager.revive();
            reviveTimer.stop();
        }
        return chooseStuckInNextState();
    }

    public EnemyState chooseStuckInNextState() {
        return null;
    }
}
