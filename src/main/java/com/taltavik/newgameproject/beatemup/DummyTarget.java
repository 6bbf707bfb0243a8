/*
 * Test enemy driven by a Spine skeleton. It walks back and forth around where it spawned, charges
 * when it faces the player within range, and plays a one-shot strike when it gets close. Each
 * update runs the state machine, then mirrors the skeleton to the facing direction, applies
 * physics, advances the animation and refreshes the collision bounds, in that order. The attack
 * state waits for animationStateComplete to set hurtAnimDone before returning to patrol.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DummyTarget extends GameObject {

    /**
     * update acts only on patrol, charge and attack; idle, taunt and strafe have no branch there.
     */
    public enum states {
        patrol,
        idle,
        charge,
        attack,
        taunt,
        strafe;

        private states() {}

        public static states[] allValues() {
            return new states[]{patrol,idle,charge,attack,taunt,strafe};
        }
    }

    public DummyTarget(EntityMapInfo eme) {
        super(372, eme);

        animation = new SkeletonAnimation(this, new SkeletonResources("Images/GameObjects/dummyEnemy", 0.20f));
        animation.setAnimation(PlatformService.hashAndStore("stand"), false, -1);

        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setTag("enemyLayer");
        gravity = 1.f;
        maxVelocityY = 15.0f;
        // Anchor for the patrol; the dummy turns back once it strays patrolRange from here.
        spawnPoint = new Point(position);
        movementSpeed = 2.0f;
    }

    public float patrolRange = 500.0f;
    public float attackRange = 200.0f;
    public float chaseRange = 500.0f;
    public float idleRange = 200.0f;

    public float chargeTargetX;
    public Point spawnPoint;

    public states state = states.patrol;
    /**
     * Set when the hurtSmallBody_1 animation completes, and cleared by the attack state, which
     * uses it as its signal to exit.
     */
    public boolean hurtAnimDone;
    @Override
    public void animationStateComplete(int animationStateDataName) {
        if(animationStateDataName == PlatformService.hashAndStore("hurtSmallBody_1"))
            hurtAnimDone = true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        GameObjectUtils.handleWallCollision(this);
        if(state == states.patrol) {
            animation.setAnimation(PlatformService.hashAndStore("walk"), false, -1);
            velocity.x = movementSpeed * facingDirection;
            position.x += velocity.x;
            if(canMoveForward) {
                // Turns around only when blocked, or once it is at least patrolRange from
                // spawnPoint; for example, from a spawn at x 1000 it reverses near 1500 or 500.
                if(Math.abs(position.x - spawnPoint.x) < patrolRange || Math.signum(facingDirection) != Math.signum(velocity.x)) {

                } else {
                    facingDirection *= -1;
                }
            } else {
                facingDirection *= -1;
            }

            // A charge starts when the dummy faces the player within chaseRange. For example, at x
            // 100 facing right with the player at 450, the signs match and 350 ≤ 500, so it
            // charges toward 450.
            if(facingDirection == Math.signum(ViewGameplay.getPlayerJA4().position.x - position.x)
                    && Math.abs(position.x - ViewGameplay.getPlayerJA4().position.x) <= chaseRange)  {
                state = states.charge;
                chargeTargetX = ViewGameplay.getPlayerJA4().position.x;
            }
        } else if(state == states.charge) {
            animation.setAnimation(PlatformService.hashAndStore("walk"), false, -1);
            // Charging moves at four times patrol speed, which is 8 per update with the default
            // movementSpeed.
            velocity.x = movementSpeed * 4.0f * facingDirection;
            position.x += velocity.x;
            // Getting within attackRange starts the one-shot strike. If the dummy first reaches
            // the remembered chargeTargetX (within 10), it plays hurtBigMid and resumes patrol
            // instead. In the charge above, with the player still at 450, the switch to attack
            // happens near x 250.
            if(Math.abs(position.x - ViewGameplay.getPlayerJA4().position.x) <= attackRange) {
                state = states.attack;
                animation.setAnimation(PlatformService.hashAndStore("hurtSmallBody_1"), false, 1);
            } else if(Math.abs(position.x - chargeTargetX) <= 10.0f) {
                animation.setAnimation(PlatformService.hashAndStore("hurtBigMid"), false, 1);
                state = states.patrol;
            }
        } else if(state == states.attack) {
            if(hurtAnimDone) {
                hurtAnimDone = false;
                state = states.patrol;
            }
        }
        // Mirrors the skeleton to match facingDirection while keeping the size of its scale.
        animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * (facingDirection == -1 ? -1 : 1));
        GameObjectUtils.updatePhysics(this);
        animation.update();
        // Collision bounds are refreshed last so that they match the pose just computed.
        collision.updateBounds();
    }

    @Override
    public void delayedUpdate() {


    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {

        // Always reports false, so collisions never change this object's behaviour.
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        collision.paint(polygonSpriteBatch, cameraPosition);
    }
}
