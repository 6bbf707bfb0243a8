/*
 * Static helpers that move an enemy against the collision polygon map: gravity, snapping or sloped
 * alignment to ground, wall and side checks, and turning around at obstacles. They share state
 * only through the enemy's own fields, mainly isOnGround, canMoveForward, belowCollisionPoly,
 * sideCollisionPoly and the moving and facing directions. Order matters: gravity runs before the
 * ground check in both combined helpers, and handleSideCollision must set canMoveForward before
 * moveOrTurnAround reads it. An enemy whose parent is a spawner or power-up is tested against the
 * parent's own collision instead of the map. Death, shock and hurt polys met during these checks
 * apply damage on the spot.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class EnemyUtils {

    /**
     * Parents with ID 111 or a power-up ID skip gravity entirely; grounded enemies keep their
     * velocity and position. Otherwise velocity.y grows by gravity times deltaTime, is clamped at
     * maxVelocityY, then moves position.y; for example gravity 1000 and deltaTime 0.02 add 20 to
     * velocity.y each call.
     */
    public static void applyGravity(Enemy enemy) {
        if (enemy.parent.ID == 111 || Constants.isPowerUpId(enemy.parent.ID)) return;
        // Detaching from a spawner or ID 9991 parent happens before the grounded test, so these
        // enemies fall back to being tested against the map.
        if (Constants.isSpawnerId(enemy.parent.ID) || enemy.parent.ID == 9991) {
            enemy.breakFromParent();
        }
        if (enemy.isOnGround) {
            return;
        }
        enemy.velocity.y += enemy.gravity * enemy.deltaTime;
        if (enemy.velocity.y > enemy.maxVelocityY) {
            enemy.velocity.y = enemy.maxVelocityY;
        }
        enemy.position.y += enemy.velocity.y * enemy.deltaTime;
    }

    public static void applyGravityAndSnapToGround(Enemy enemy) {
        // Gravity moves the enemy first so the ground probe that follows can pull it back onto the
        // surface in the same frame.
        applyGravity(enemy);
        checkGround(enemy);
    }

    public static void applyGravityAndAlignToGround(Enemy enemy, boolean isAlignEnabled) {
        applyGravity(enemy);
        alignToGroundWithRotation(enemy, isAlignEnabled);
    }

    /**
     * Probes the point half a collision width ahead in the moving direction at three heights, 0.5,
     * 0.6 and 0.75 of collision height from position.y, and reports a wall if any probe finds a
     * poly.
     */
    public static boolean isWallAhead(Enemy enemy) {
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyWithMask(
                enemy.position.x + enemy.movingDirection * (enemy.collision.getWidth()) * 0.5f,
                enemy.position.y + enemy.collision.getHeight() / 2, CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH
        );

        //on a spawner or power-up, test against its own collision instead
        if (Constants.isSpawnerId(enemy.parent.ID) || Constants.isPowerUpId(enemy.parent.ID)) {
            if (((GameObject) enemy.parent).collision != null) {
                return ((GameObject) enemy.parent).collision.containsPoint(enemy.position.x + enemy.movingDirection * (enemy.collision.getWidth()) * 0.5f,
                        enemy.position.y + enemy.collision.getHeight() / 2);
            }
        }

        return !(poly == null &&
                PolygonMap.getInstance().getCollisionPolyWithMask(enemy.position.x + enemy.movingDirection * (enemy.collision.getWidth()) * 0.5f,
                        enemy.position.y + enemy.collision.getHeight() * 0.6f, CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH) == null &&
                PolygonMap.getInstance().getCollisionPolyWithMask(enemy.position.x + enemy.movingDirection * (enemy.collision.getWidth()) * 0.5f,
                        enemy.position.y + enemy.collision.getHeight() * 0.75f, CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH) == null);
    }

    /**
     * Probes the front edge plus this frame's step, at position.y; for example width 40,
     * velocity.x 100, deltaTime 0.02 and direction 1 probe 22 units ahead. The last side poly is
     * passed as the poly to exclude.
     */
    public static void handleSideCollision(Enemy enemy) {
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyExcluding(
                enemy.position.x + ((enemy.collision.getWidth() / 2) + enemy.velocity.x * enemy.deltaTime) * enemy.movingDirection,
                enemy.position.y, CollisionPoly.FLAG_IGNORE_ENEMY, enemy.sideCollisionPoly);

        if (poly == null) {
            // With nothing ahead, forward movement is blocked only when the enemy is grounded,
            // alive, not keepsRunning and isWallAhead finds no wall; every other case allows it.
            enemy.canMoveForward = !(enemy.isOnGround && enemy.currentHP > 0 && !enemy.keepsRunning() && !isWallAhead(enemy));
            return;
        }

        // Stored so the next probe passes this poly as its exclusion.
        enemy.sideCollisionPoly = poly;

        // A death poly turns the enemy toward the poly's first x offset and deals 999 damage, then
        // the remaining checks still run.
        if (poly.isDeath) {
            enemy.facingDirection = poly.offset[0] > enemy.position.x ? 1 : -1;
            enemy.takeDamage(null, 999);
        }
        // Hurt-without-collision polys damage the enemy but never block it.
        if (poly.isHurtNoCollision) {
            enemy.canMoveForward = true;
            enemy.takeDamage(null, poly.damage);
            return;
        }
        // Intersections come in pairs of x value and edge angle; the loop keeps the x closest to
        // the probed front edge.
        float[] polyIntersections = poly.getHorizontalIntersections(enemy.position.y);

        int minIndex = 0;

        for (int i = 2; i < polyIntersections.length; i += 2) {
            if (Math.abs(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() / 2 + enemy.movingDirection * enemy.velocity.x * enemy.deltaTime - polyIntersections[minIndex]) > Math.abs(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() / 2 + enemy.movingDirection * enemy.velocity.x * enemy.deltaTime - polyIntersections[i])) {
                minIndex = i;
            }
        }
        // Multiplying by the moving direction lets one angle test serve both directions.
        float angle = polyIntersections[minIndex + 1] * enemy.movingDirection;

        // An angle strictly between -60 and 0 only stops horizontal speed; any other angle pushes
        // the enemy back so its front edge sits on the intersection, e.g. intersection 500,
        // direction 1, width 40 gives position.x 480. Both branches block forward movement.
        if (angle < 0 && angle > -60) {
            enemy.canMoveForward = false;
            enemy.velocity.x = 0;
        } else {
            enemy.position.x = polyIntersections[minIndex] + (-enemy.movingDirection) * enemy.collision.getWidth() / 2;
            enemy.canMoveForward = false;
        }
    }

    /**
     * Returns Utility.angleOfVector from the given point to the player.
     */
    public static float angleToPlayer(float fromX, float fromY, Player player) {
        return (float) Utility.angleOfVector(fromX, fromY, player.position.x, player.position.y);
    }

    /**
     * Distance is measured from the given point to the enemy's player, not from the enemy itself.
     */
    public static float distanceToTarget(Enemy enemy, float fromX, float fromY) {
        return (float) Math.hypot(enemy.player.position.x - fromX, enemy.player.position.y - fromY);
    }

    public static float distanceToBone(Enemy enemy, Bone bone) {
        // A missing bone is passed to GameError.showError and yields -1.
        if (bone == null) {
            GameError.showError("Bone Not found for enemy " + enemy);
            return -1;
        }
        return distanceToTarget(enemy, bone.getWorldX(), bone.getWorldY());
    }

    public static void paintEnemy(Enemy enemy, PolygonSpriteBatch polyBatch, Point cameraOffset) {
        // The tint is applied after this render, so a new tintColor shows from the next frame on;
        // the collision shape is drawn over the skeleton.
        SpineSkeleton.renderAtPoint(polyBatch, enemy.animation.spineSkeleton.skeleton, cameraOffset);
        if (enemy.tintColor != null) {
            enemy.animation.spineSkeleton.skeleton.setColor(enemy.tintColor);
        }
        if (enemy.collision != null) {
            enemy.collision.paint(polyBatch, cameraOffset);
        }
    }

    public static void moveOrTurnAround(Enemy enemy) {
        // A blocked enemy flips both moving and facing direction and does not move this frame.
        EnemyUtils.handleSideCollision(enemy);
        if (!enemy.canMoveForward) {
            enemy.movingDirection = -enemy.movingDirection;
            enemy.facingDirection = -enemy.facingDirection;
            return;
        }
        moveForward(enemy);
    }

    public static CollisionPoly checkGround(Enemy enemy) {
        // Probes at half the collision height below position.y, plus the five-unit margin added in
        // snapToGround.
        return snapToGround(enemy, enemy.collision.getHeight() / 2);
    }

    /**
     * On a spawner parent with collision, the enemy counts as grounded if the parent contains
     * either foot point, front or back, and no snapping or damage happens; the method then returns
     * null.
     */
    public static CollisionPoly snapToGround(Enemy enemy, float yHeight) {
        if (Constants.isSpawnerId(enemy.parent.ID) && ((GameObject) enemy.parent).collision != null) {//on a spawner, test against its own collision
            enemy.isOnGround = ((GameObject) enemy.parent).collision.containsPoint(enemy.position.x + enemy.movingDirection * (enemy.collision.getWidth()) * 0.5f,
                    enemy.position.y + yHeight);
            if (!enemy.isOnGround) {
                enemy.isOnGround = ((GameObject) enemy.parent).collision.containsPoint(enemy.position.x - enemy.movingDirection * (enemy.collision.getWidth()) * 0.5f,
                        enemy.position.y + yHeight);
            }
            return null;
        }

        float x = enemy.position.x;
        // The five-unit margin puts the probe just past the enemy's base so it lands inside the
        // ground rather than on its edge.
        float y = enemy.position.y + yHeight + 5;

        DictionaryKeyValue<Integer, CollisionPoly> enabledPolys = PolygonMap.getInstance().getCellEntities(x, y);
        // Damage from overlapping hazards is applied only when the cell holds more than one poly;
        // solid polys are skipped in the loop.
        if (enabledPolys != null && enabledPolys.size() > 1) {
            Iterator<Integer> keyIterator = enabledPolys.keyIterator();
            while (keyIterator.hasNext()) {
                CollisionPoly collisionPoly = enabledPolys.get(keyIterator.next());
                if (!collisionPoly.isHurtNoCollision && !collisionPoly.isHurt) continue;
                if (collisionPoly.containsPoint(x, y)) {
                    if (enemy.canHitWithPoly) {
                        enemy.takeDamageFromCollider(collisionPoly, collisionPoly.damage);
                    } else {
                        enemy.takeDamage(null, collisionPoly.damage);
                    }
                }
            }
        }

        // The previous ground poly is passed as the exclusion argument.
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyExcluding(x, y,
                CollisionPoly.FLAG_IGNORE_ENEMY,
                enemy.belowCollisionPoly);

        if (poly == null) {
            enemy.isOnGround = false;
            return null;
        }
        // Death polys return without snapping or setting isOnGround. Shock variants damage through
        // the collider when canHitWithPoly is set, else deal 9999; plain death polys set the
        // moving direction toward the poly's first x offset, face the other way and deal 9999.
        if (poly.isDeath) {
            if (poly.isShock) {
                if (enemy.canHitWithPoly) {
                    enemy.takeDamageFromCollider(poly, poly.damage);
                } else {
                    enemy.takeDamage(null, 9999);
                }
            } else {
                //reverse the direction and kill the entity
                enemy.movingDirection = (poly.offset[0] > enemy.position.x) ? 1 : -1;
                enemy.facingDirection = -1 * enemy.movingDirection;
                enemy.takeDamage(null, 9999);
            }
            return poly;
        } else if (!poly.isHurt && !poly.isHurtNoCollision) {
            // A solid poly with both ignoresEdgeSpawn and isSurfUnderwater makes its movingDecoration
            // take the enemy as a child.
            if (poly.ignoresEdgeSpawn && poly.isSurfUnderwater) {
                //force parent a MovingDecoration
                poly.movingDecoration.addChild(enemy);
            }
        } else {
            // Hurt polys deal their damage; hurt-without-collision ones also leave the enemy
            // airborne, while plain hurt polys still act as ground below.
            if (enemy.canHitWithPoly) {
                enemy.takeDamageFromCollider(poly, poly.damage);
            } else {
                enemy.takeDamage(null, poly.damage);
            }
            if (poly.isHurtNoCollision) {
                enemy.isOnGround = false;
                return null;
            }
        }

        // Uses the intersection nearest the probe and rounds up; a surface at 300.4 with yHeight
        // 20 places position.y at 281.
        float yPosition = Utility.nearestValue(poly.getYIntersections(x), y);
        enemy.position.y = (float) Math.ceil(yPosition - yHeight);

        enemy.isOnGround = true;
        enemy.belowCollisionPoly = poly;
        return poly;
    }

    /**
     * alignToGroundWithHeight halves its height argument, so passing the full height probes at
     * half height, without the five-unit margin of snapToGround.
     */
    public static void alignToGround(Enemy enemy) {
        alignToGroundWithHeight(enemy, enemy.collision.getHeight(), true);
    }

    public static void alignToGroundWithHeight(Enemy enemy, float yHeight, boolean isRotationEnabled) {
        float x = enemy.position.x;
        float y = enemy.position.y + yHeight / 2;
        // On a spawner or power-up parent with collision the enemy is simply marked grounded, with
        // no rotation or snapping.
        if (Constants.isSpawnerId(enemy.parent.ID) || Constants.isPowerUpId(enemy.parent.ID)) {
            if (((GameObject) enemy.parent).collision != null) {
                enemy.isOnGround = true;
                return;
            }
        }
        DictionaryKeyValue<Integer, CollisionPoly> enabledPolys = PolygonMap.getInstance().getCellEntities(x, y);
        if (enabledPolys != null && enabledPolys.size() > 1) {
            Iterator<Integer> keyIterator = enabledPolys.keyIterator();
            while (keyIterator.hasNext()) {
                CollisionPoly collisionPoly = enabledPolys.get(keyIterator.next());
                if (!collisionPoly.isHurtNoCollision && !collisionPoly.isHurt) continue;
                if (collisionPoly.containsPoint(x, y)) {
                    if (enemy.canHitWithPoly) {
                        enemy.takeDamageFromCollider(collisionPoly, collisionPoly.damage);
                    } else {
                        enemy.takeDamage(null, collisionPoly.damage);
                    }
                }
            }
        }

        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyExcluding(x, y,
                CollisionPoly.FLAG_IGNORE_ENEMY,
                enemy.belowCollisionPoly);

        if (poly == null) {
            enemy.isOnGround = false;
            return;
        }

        // Unlike snapToGround, the poly is remembered before any hazard check, so even a death
        // poly becomes belowCollisionPoly.
        enemy.belowCollisionPoly = poly;

        // Here a death poly always kills even if it is also shock; a non-death shock poly deals
        // its own damage and alignment continues.
        if (poly.isDeath) {
            //reverse the direction and kill the entity
            enemy.movingDirection = (poly.offset[0] > enemy.position.x) ? 1 : -1;
            enemy.facingDirection = -1 * enemy.movingDirection;
            enemy.takeDamage(null, 9999);
            return;
        } else if (poly.isShock) {
            if (enemy.canHitWithPoly) {
                enemy.takeDamageFromCollider(poly, poly.damage);
            } else {
                enemy.takeDamage(null, poly.damage);
            }
        } else if (!poly.isHurt && !poly.isHurtNoCollision) {
            if (poly.ignoresEdgeSpawn && poly.isSurfUnderwater) {
                //force parent a MovingDecoration
                if (enemy.parent != null && enemy.parent.ID == 111) {
                    enemy.landFromParachute();
                }
                poly.movingDecoration.addChild(enemy);
            }
        } else {
            if (enemy.canHitWithPoly) {
                enemy.takeDamageFromCollider(poly, poly.damage);
            } else {
                enemy.takeDamage(null, poly.damage);
            }
            if (poly.isHurtNoCollision) {
                enemy.isOnGround = false;
                return;
            }
        }

        // Vertical intersections are pairs of y value and surface angle; the nearest y is chosen
        // against position.y, not the probe height.
        float[] intersections = poly.getVerticalIntersections(x);
        int minIndex = 0;
        float minDistance = Math.abs(enemy.position.y - intersections[minIndex]);

        for (int i = 2; i < intersections.length; i += 2) {
            float distance = Math.abs(enemy.position.y - intersections[i]);
            if (distance < minDistance) {
                minDistance = distance;
                minIndex = i;
            }
        }
        float angle = intersections[minIndex + 1];
        // An angle of exactly 90 counts as flat and gives rotation 0; any other angle is mirrored
        // by moving direction and scaled by defaultScale, so 20 with direction 1 and scale 1 gives
        // -20.
        if (angle != 90) {
            angle = -enemy.movingDirection * angle;
            angle *= enemy.defaultScale;
        } else {
            angle = 0;
        }

        // A target more than 180 from the current rotation is shifted down by 360 before the
        // steepness test.
        if (Math.abs(enemy.rotation - angle) > 180) {
            angle -= 360;
        }

        // Slopes steeper than 70 degrees leave rotation, position and isOnGround as they were; a
        // dying enemy that can hit with polys has its horizontal speed reversed.
        if (Math.abs(angle) > 70) {
            if (enemy.canHitWithPoly && enemy.isDyingAnim()) {
                enemy.velocity.x = -enemy.velocity.x;
            }
            return;
        }

        // Moves 40% of the way per call, so rotation 0 toward -20 becomes -8.
        if (isRotationEnabled) enemy.rotation = Utility.lerp(enemy.rotation, angle, 0.4f);

        // Rounds up so the enemy's centre ends half a height above the chosen intersection.
        enemy.position.y = (float) Math.ceil((intersections[minIndex] - yHeight / 2));

        enemy.isOnGround = true;

    }

    public static void alignToGroundWithRotation(Enemy enemy, boolean isRotationEnabled) {
        alignToGroundWithHeight(enemy, enemy.collision.getHeight(), isRotationEnabled);
    }

    public static void moveForward(Enemy enemy) {
        // velocity.x acts as a speed magnitude; the sign comes only from movingDirection.
        enemy.position.x += enemy.movingDirection * enemy.velocity.x * enemy.deltaTime;
    }
}
