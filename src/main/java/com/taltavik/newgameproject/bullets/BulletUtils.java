/*
 * Steering and motion helpers for bullets. The steering helpers first turn the bullet's rotation
 * into a unit velocity and move it, then adjust rotation, so each turn takes effect on the next
 * call. Every step is scaled by the bullet's deltaTime. solveLaunchPoint writes nothing and
 * instead returns a launch velocity for an arc under gravity.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;

public class BulletUtils {
    public static void homeTowardEntity(Bullet bullet, Entity entity, float turnSpeed) {
        Point velocity = bullet.velocity;
        float rotation = bullet.rotation;
        // The x component is the negated cosine, so rotation 0 heads toward negative x.
        velocity.x = -Utility.cos(rotation);
        bullet.velocity.y = Utility.sin(rotation);
        moveBullet(bullet);
        float targetX = entity.position.x;
        float targetY = entity.position.y;
        Bone bone = entity.targetBoneChaserBullet;
        // When the entity has a target bone, its world position replaces the entity position as
        // the aim point.
        if (bone != null) {
            targetX = bone.getWorldX();
            targetY = entity.targetBoneChaserBullet.getWorldY();
        }
        float angleOfVector = (float) Utility.angleOfVector(targetX, targetY, bullet.position.x, bullet.position.y);
        // The turn is applied after the move, and its amount scales with turnSpeed * deltaTime.
        bullet.rotation = Utility.lerpAngleWrap(bullet.rotation, angleOfVector, turnSpeed * bullet.deltaTime);
    }

    public static void turnTowardPoint(Bullet bullet, Point point, float turnSpeed) {
        Point velocity = bullet.velocity;
        float rotation = bullet.rotation;
        velocity.x = -Utility.cos(rotation);
        bullet.velocity.y = Utility.sin(rotation);
        moveBullet(bullet);
        float normalizeAngle = Utility.normalizeAngle((float) Utility.pointAngle(point, bullet.position));
        // These shifts make the lerp take the short way round. For example, rotation 350 and
        // target 10 give a difference of 340, so the target becomes 370 and the bullet turns up
        // through 360 instead of back down.
        if (bullet.rotation - normalizeAngle >= 180.0f) {
            normalizeAngle += 360.0f;
        } else if (normalizeAngle - bullet.rotation >= 180.0f) {
            normalizeAngle -= 360.0f;
        }
        bullet.rotation = Utility.lerp(bullet.rotation, normalizeAngle, turnSpeed * bullet.deltaTime);
    }

    /**
     * Uses the projectile angle formula tan(theta) = (v² ± sqrt(v⁴ - g(g·dx² + 2·dy·v²))) /
     * (g·dx), with g = -gravity, and returns the velocity for the chosen angle.
     */
    public static Point solveLaunchPoint(float targetX, float targetY, float startX, float startY, float speed, float gravity) {
        float dx = targetX - startX;
        float dy = targetY - startY;
        int direction;
        if (dx < 0.0f) {
            direction = -1;
        } else {
            direction = 1;
        }
        float g = -gravity;
        double speedPow4 = Math.pow(speed, 4.0);
        float gDx = g * dx;
        float gDxSquared = dx * gDx;
        float twoDy = dy * 2.0f;
        // Example: gravity -10, dx 10, dy 0 and speed 10 give root = sqrt(10000 - 1000·10) = 0, so
        // both angles are atan(100/100) = 45° and the result is about (7.07, 7.07).
        double root = Math.sqrt(speedPow4 - (twoDy * speed * speed + gDxSquared) * g);
        float rootValue;
        // After any raise, the returned vector's length is the raised speed, not the requested
        // one.
        while (true) {
            rootValue = (float) root;
            if (!Float.isNaN(rootValue)) {
                break;
            }
            // Target unreachable at this speed: raise the speed until a real solution exists
            speed = (float) (speed + 0.2);
            root = Math.sqrt(Math.pow(speed, 4.0) - (twoDy * speed * speed + gDxSquared) * g);
        }
        float speedSquared = speed * speed;
        float lowAngle = (float) Math.toDegrees(Math.atan((speedSquared - rootValue) / gDx));
        float highAngle = (float) Math.toDegrees(Math.atan((speedSquared + rootValue) / gDx));
        // The angle with the larger magnitude wins, which is the steeper of the two arcs. Both
        // components are then flipped when the target lies at negative dx.
        if (Math.abs(lowAngle) > Math.abs(highAngle)) {
            float sign = direction;
            return new Point(Utility.cos(lowAngle) * speed * sign, speed * Utility.sin(lowAngle) * sign);
        }
        float sign = direction;
        return new Point(Utility.cos(highAngle) * speed * sign, speed * Utility.sin(highAngle) * sign);
    }

    public static void orbitPoint(Bullet bullet, Point point, float radius, float angularSpeed) {
        // Position is set directly on the circle rather than moved by velocity, so a change of
        // radius or center applies at once.
        bullet.angle += angularSpeed * bullet.deltaTime;
        bullet.position.x = point.x + (radius * Utility.cos(bullet.angle));
        bullet.position.y = point.y + (Utility.sin(bullet.angle) * radius);
    }

    public static void moveBullet(Bullet bullet) {
        moveBulletAtSpeed(bullet, bullet.movementSpeed);
    }

    public static void moveBulletAtSpeed(Bullet bullet, float speed) {
        Point position = bullet.position;
        float positionX = position.x;
        Point velocity = bullet.velocity;
        float stepX = speed * velocity.x;
        float deltaTime = bullet.deltaTime;
        // Velocity acts as a direction and is scaled by speed. For example, velocity (1, 0), speed
        // 200 and deltaTime 0.016 move the bullet 3.2 units in x.
        position.x = positionX + (stepX * deltaTime);
        position.y += (velocity.y * speed) * deltaTime;
    }
}
