/*
 * A damaging object of enemy type that updates only its collision each frame, keeps bounds from
 * map data and sends damage to whatever touches it. onTouch skips objects without positive HP.
 * Damageable enemies, and the player (ID 100) while vulnerable, get damage plus a hit effect; any
 * other object gets the damage event alone. Damage goes out as external event 10, and a hit from
 * an attacker of type 2 is answered with event 12. The static configAttributes are shared and are
 * released by _deallocateStatic.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;

public class EnemyDamagingObject extends Enemy {
    /**
     * Shared by all instances; _deallocateStatic disposes it and sets it to null.
     */
    public static ConfigrationAttributes configAttributes;

    protected EnemyDamagingObject() {
        super(0);
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard; the flag resets afterward so a later call runs again.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        super._deallocateClass();

        isDeallocating = false;
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.dispose();
        }
        configAttributes = null;
    }

    @Override
    public void onAnimComplete(int an) {
    }

    @Override
    public void initOnFirstUpdate() {
    }

    @Override
    public void updateBehaviour() {
        collision.update();
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float value) {
        if (eventName.equalsIgnoreCase("remove")) {
            // The value 1 flags removal; any other value clears the flag.
            setRemove(value == 1);
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
    }

    /**
     * Effect id that applyHitWithVfx spawns on a successful hit.
     */
    public int hitVfxId;
    public boolean isDeallocating;

    @Override
    public void paintDebug(PolygonSpriteBatch ex, Point point_g) {
        int colorR = 255, colorG = 0, colorB = 255;
        Bitmap.drawLine(ex, left - point_g.x, top - point_g.y, left - point_g.x, bottom - point_g.y, 3, colorR, colorG, colorB, 255);
        Bitmap.drawLine(ex, left - point_g.x, top - point_g.y, right - point_g.x, top - point_g.y, 3, colorR, colorG, colorB, 255);
        Bitmap.drawLine(ex, left - point_g.x, bottom - point_g.y, right - point_g.x, bottom - point_g.y, 3, colorR, colorG, colorB, 255);
        Bitmap.drawLine(ex, right - point_g.x, bottom - point_g.y, right - point_g.x, top - point_g.y, 3, colorR, colorG, colorB, 255);
    }

    @Override
    public void updateObjectBounds() {
        updateBoundsFromInfo(entityMapInfo);
    }

    private void updateBoundsFromInfo(EntityMapInfo entityMapInfo)
    {
        left = position.x + entityMapInfo.bounds[0];
        right = position.x + entityMapInfo.bounds[2];
        top = position.y + entityMapInfo.bounds[1];
        bottom = position.y + entityMapInfo.bounds[3];
    }

    @Override
    public void onCinematicEvent(String eventName, String[] data, Cinematic cinematic) {
    }

    @Override
    public void onTouch(GameObject collidingGameObject) {
        // Targets with HP of 0 or less are ignored; the ID 100 branch casts the target to Player
        // before checking vulnerability.
        if (collidingGameObject.currentHP > 0) {
            if (collidingGameObject.enemy != null && collidingGameObject.enemy.isDamageable) {
                applyHitWithVfx(collidingGameObject);
            } else if (collidingGameObject.ID == 100) {
                if (((Player) collidingGameObject).isVulnerable()) {
                    applyHitWithVfx(collidingGameObject);
                }
            } else {
                sendDamageEvent(collidingGameObject);
            }
        }
    }

    public final void applyHitWithVfx(GameObject object) {
        float hp = object.currentHP;
        sendDamageEvent(object);
        // Comparing HP before and after the event means the effect spawns only when damage
        // actually landed: 10 to 7 spawns it, 10 to 10 does not.
        if (hp > object.currentHP) {
            Entity vfx = VFX.createVFX(hitVfxId, object.position, false, 1, rotation, getScaleX(), facingDirection == -1, this);
            if (vfx != null) {
                // The effect is drawn one layer above the target it hit.
                vfx.drawOrder = object.drawOrder + 1;
            }
        }
    }

    @Override
    public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Point point_g) {
        collision.paint(polygonSpriteBatch, point_g);
    }

    public final void sendDamageEvent(GameObject object) {
        object.onExternalEvent(10, this);
    }

    @Override
    public void applyDamage(Entity attacker, float damage) {
        // The damage amount is ignored and this object's HP is not changed; only attackers of type
        // 2 get event 12 back.
        if (attacker.type == 2) {
            attacker.onExternalEvent(12, this);
        }
    }
}
