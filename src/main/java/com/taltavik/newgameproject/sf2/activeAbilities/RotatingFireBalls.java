/*
 * Fire-ball ring that follows the player and applies its damage value to each enemy it touches;
 * one static instance can be kept and cleared.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;

public class RotatingFireBalls extends RotatingAbility {

    public RotatingFireBalls() {
    }

    public static RotatingFireBalls instance;

    public static RotatingFireBalls getInstance() {
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }


    public void setDamage(float damage){
        this.damage=damage;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        // Damage is applied on every collision callback, with no cooldown in this class.
        if (gameObject.isEnemy) {
            gameObject.takeDamage( this,damage);
        }
        return false;
    }

}
