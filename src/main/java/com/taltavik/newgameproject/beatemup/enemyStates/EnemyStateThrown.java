/*
 * Flies a thrown enemy along x on the player's collision layer, bouncing on each ground contact
 * with shrinking height and speed and rebounding off walls until it settles. Landing plays a VFX,
 * shakes the camera once, applies 10 damage at most once per throw and, for a living enemy, plays
 * hurtBackLand. chooseLandedNextState waits for that clip to end and for the body to be still,
 * then chooses state 13, or state 11 at zero HP.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStateThrown extends EnemyStateMoveAbstract {

    public boolean landAnimDone = false; //set once the landing is finished
    public boolean cameraShaken,landingVfxPlayed;
    public int bounceCount;

    public EnemyStateThrown(EnemyJA4 enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager,stateId);
    }

    @Override
    public void onAnimationEvent(int animationId) {
        // Any clip other than the landing one finishing in the air restarts the in-air hurt clip.
        if(animationId == PlatformService.stringToId("hurtBackLand")){
            landAnimDone = true;
        }  else if(!enemy.isOnGround){
            enemy.animation.setAnimation(PlatformService.stringToId("hurtBackInAir"), false, -1);
        }
    }

    @Override
    public void onEvent(int event, float value, String eventName) {
    }

    @Override
    public void enter(EnemyState fromState) {
        SoundManager.playSoundLooped(229, false);
        landingVfxPlayed = false;
        cameraShaken =false;
        // Facing and moving direction both take the sign of the throw velocity, and that velocity
        // becomes the target speed.
        enemy.movingDirection = enemy.facingDirection = Utility.signOf(enemy.velocity.x);
        setSpeedAndDirection(enemy.velocity.x);
        enemy.animation.setAnimation(PlatformService.stringToId("hurtBackInAir"), false, -1);
        enemy.collision.setLayer("playerLayer"); //set enemy's layer to players
        bounceCount = 0;
    }

    @Override
    public void exit(EnemyState newState) {
        // Leaving before landing still costs the 10 damage, and the flag stops a second
        // application.
        if(!landingVfxPlayed){
            landingVfxPlayed = true;
            enemy.applyDamage(10);
        }
        enemy.collision.setLayer("enemyLayer");
    }


    @Override
    public EnemyState update() {

        if(!enemy.isAtBoundary){
            moveStep(false);
        } else {
            setSpeedAndDirection(0);
            enemy.stopMoving(); //fail safe to stop enemy at boundary
        }

        if (enemy.isOnGround) {

            // A weapon-dropping enemy loses its melee weapon once it touches ground.
            if(enemy.isWeaponDroppingEnemy){
                enemy.removeMeleeWeapon();
            }

            // Outside the arena and away from a boundary, each fast contact resets bounceCount and
            // bounces at the full -8, so the enemy keeps bouncing.
            if (!enemy.isInsideArena && !enemy.isAtBoundary && Math.abs(enemy.velocity.x) > 10) {
                bounceCount = 0;
                enemy.velocity.y = -8 / (1);
            } else if (Math.abs(enemy.velocity.x) > 10) {
                VFX.createVFX(PlatformService.stringToId("enemyLandVFX1"), enemy.position.x, enemy.bottom,1,6,enemy);
                // Inside the arena the bounce shrinks with bounceCount: -8, then -4, then about
                // -2.67.
                enemy.velocity.y = -8.0f / (bounceCount + 1);
                bounceCount++;
            }

            // Each update on the ground with targetSpeed above 10 asks for half of it, so 40
            // becomes 20 and then 10, at which point the enemy counts as landed.
            if (targetSpeed > 10) {
                setSpeedAndDirection(1 * (enemy.movingDirection * (targetSpeed / 2)));
            } else { //landed
                enemy.collision.setLayer("enemyLayer"); //set layer to enemy's

                if(!landingVfxPlayed){
                    VFX.createVFX(PlatformService.stringToId("enemyLandVFX1"), enemy.position.x, enemy.bottom,1,6,enemy);
                    landingVfxPlayed = true;
                    enemy.applyDamage(10);
                }

                // At zero HP the landing clip is skipped and landAnimDone is set directly so the
                // death state can follow.
                if (enemy.currentHP <= 0) {
                    enemy.stopMoving();
                    landAnimDone = true;
                } else {
                    enemy.animation.setAnimation(PlatformService.stringToId("hurtBackLand"), false, 1);
                }

                setSpeedAndDirection(0);
            }

            if(!cameraShaken) {
                cameraShaken =true;
                CameraController.shake(100,50,50);
            }
        }

        // Hitting a wall or boundary while still fast sends the enemy back at half speed with a
        // shake and a sideways VFX, and flips its facing.
        if (targetSpeed > 10 && (!enemy.canMoveForward || enemy.isAtBoundary)) {

            CameraController.shake(100,50,50);
            VFX.createVFX(PlatformService.stringToId("enemyLandVFX1"), enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() / 2.0f, enemy.bottom, false,1,enemy.movingDirection == 1?270:90,6,enemy);
            setSpeedAndDirection(-1 * (enemy.movingDirection * (targetSpeed / 2)));
            enemy.facingDirection = -enemy.facingDirection;

        }

        return chooseLandedNextState();
    }

    @Override
    public float computeSpeed(float targetSpeed) {
        // Braking to zero uses a fixed 0.08 factor through lerpSnapZero; any non-zero target uses
        // factor 1.
        if (targetSpeed == 0) {
            return Utility.lerpSnapZero(enemy.velocity.x, 0.08f);
        }
        return Utility.lerp(enemy.velocity.x, targetSpeed, 1);
    }


    public EnemyState chooseLandedNextState() {
        // The enemy must be on the ground, not moving upward, at exactly zero horizontal speed and
        // past its landing clip.
        if (enemy.isOnGround && enemy.velocity.y >= 0 && enemy.velocity.x == 0 && landAnimDone) {
           if(enemy.currentHP > 0){
                return stateManager.getState(13);
           } else {
               return stateManager.getState(11);
           }
        }
        return null;
    }
}
