/*
 * Pins a grabbed enemy to the player's enemyBone. Each update stops horizontal movement, copies
 * the bone's world position and copies its rotation, mirrored as 180 minus it when the player
 * faces left. update always returns null, so the grab ends only through outside transitions, and
 * onExit resets rotation to 0.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.ViewGameplay;

public class EnemyStateGrabbed extends EnemyState {

    protected EnemyStateGrabbed() {
        super(null, null, 0);
    }

    @Override
    public void onAnimationEvent(int animationId) {

    }

    @Override
    public void onEvent(int event, float value, String eventName) {

    }

    @Override
    public void onEnter(EnemyState previous) {
        if (enemy.meleeWeapon != null) {
            enemy.animation.play(Constants.EnemyAnimations.WEAPON_GRABBED, false, -1);

        } else {
            enemy.animation.play(Constants.EnemyAnimations.GRABBED, false, -1);

        }
    }

    @Override
    public void onExit(EnemyState next) {
        enemy.rotation = 0;
    }

    @Override
    public EnemyState update() {
        enemy.stopHorizontalMovement();

        enemy.position.x = ViewGameplay.getBeatEmUpPlayer().enemyBone.getWorldX();
        enemy.position.y = ViewGameplay.getBeatEmUpPlayer().enemyBone.getWorldY();
        enemy.rotation = ViewGameplay.getPlayer().facingDirection == -1 ? (180 - ViewGameplay.getBeatEmUpPlayer().enemyBone.getWorldRotationX()) : ViewGameplay.getBeatEmUpPlayer().enemyBone.getWorldRotationX();
        return null;
    }
}
