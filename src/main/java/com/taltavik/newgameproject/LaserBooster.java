/*
 * Keeps a laser beam's collision quad stretched from the player along the booster's rotation, and
 * ends the boost when the shared timer runs out (update) or when deactivate is called. Ending
 * re-enables the player's idle bullet spawners, hides and deactivates the beam, flags the booster
 * for removal, clears isActive and resets gameplay progress; onDestroy then reports the "laser"
 * ability event to the HUD. instance, timer, isActive, beam and beamOffset are static and shared
 * by every LaserBooster, and only isActive is written in this class. Most other GameObject
 * callbacks are empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.hud.HUDManagerOLD;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;

public class LaserBooster extends BoosterParent {

    public static LaserBooster instance;
    public static Timer timer;
    public static boolean isActive;
    public static LaserBeam beam;
    /**
     * beamOffset is the beam's length: the unrotated x distance from the player of the point that
     * rotatedOffsetX/Y turn into the beam's end.
     */
    public static int beamOffset;

    protected LaserBooster() {
        super(0, null);
    }

    @Override
    public void animationEvent(int eventId, float value, String event) {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void updateObjectBounds() {

    }

    @Override
    public void update() {
        updateBeamPosition();
        // isRunning is checked first so a stopped timer is not ticked, and stopping it straight
        // away makes the expiry work run once.
        if (timer.isRunning() && timer.tick()) {
            timer.stop();
            ArrayList<Entity> spawnersList = ViewGameplay.getPlayerJA4().childrenList;
            // Only children with ID 353, cast to BulletSpawner, that have a parentBone and no
            // running spawnTimer are switched back on; all others are skipped.
            if (spawnersList != null) {
                Iterator<Entity> it = spawnersList.iterator();
                while (it.hasNext()) {
                    Entity spawners = it.next();
                    // 353: bullet spawner entity id
                    if (spawners == null || spawners.ID != 353)
                        continue;

                    BulletSpawner spawner = (BulletSpawner) spawners;
                    if (spawner.spawnTimer.isRunning() || spawner.parentBone == null)
                        continue;

                    spawner.setActive(true);
                }
            }
            setRemove(true);
            isActive = false;
            beam.setActive(false);
            ((Entity) beam).hide = true;
            ViewGameplay.getInstance().resetProgress();
        }
    }

    public final void updateBeamPosition() {
        position.x = ViewGameplay.getPlayerJA4().position.x;
        position.y = ViewGameplay.getPlayerJA4().position.y;

        float toX = Utility.rotatedOffsetX(position.x, position.y, beamOffset + position.x, position.y, rotation);
        float toY = Utility.rotatedOffsetY(position.x, position.y, beamOffset + position.x, position.y, rotation);
        // For a parent with ID 100, the end Y is replaced by CameraController.getBottom().
        toY = parent.ID == 100 ? CameraController.getBottom() : toY;
        // Half the beam's width is the animation height times entityMapInfo.scale[1], cast to int
        // and then divided by 4 in integer math; a height of 90 at scale 1 gives 22.
        int beamWidth = (int) (beam.animation.getHeight() * entityMapInfo.scale[1]) / 4;

        // c is the beam's slope and angle its direction in degrees. dx and dy are beamWidth along
        // the perpendicular and give the quad's half-thickness.
        float c = (position.y - toY) / (position.x - toX);

        float angle = Utility.atanDeg(c);

        float dx = beamWidth * Utility.sinDeg(angle);
        float dy = beamWidth * Utility.cosDeg(angle);
        float dx1 = toX - position.x;
        float dy1 = toY - position.y;
        CollisionPoly poly = beam.collision.collisionPoly;
        // Vertices are relative to the player, whose position goes into the offset: two corners
        // sit on either side of the start, then two on either side of the end at (dx1, dy1). The
        // beam's bounds are refreshed afterwards so collisions use the new shape.
        poly.vertices[0].x = 0 - dx;
        poly.vertices[0].y = 0 + dy;
        poly.vertices[1].x = 0 + dx;
        poly.vertices[1].y = 0 - dy;
        poly.vertices[2].x = 0 + dx1 + dx;
        poly.vertices[2].y = 0 + dy1 - dy;
        poly.vertices[3].x = 0 + dx1 - dx;
        poly.vertices[3].y = 0 + dy1 + dy;
        poly.offset[0] = position.x;
        poly.offset[1] = position.y;
        beam.updateObjectBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void deactivate() {
        // Does nothing while no instance exists. Otherwise it runs the same teardown as timer
        // expiry in update.
        if (instance == null) {
            return;
        }
        timer.stop();
        ArrayList<Entity> spawnersList = ViewGameplay.getPlayerJA4().childrenList;
        if (spawnersList != null) {
            Iterator<Entity> it = spawnersList.iterator();
            while (it.hasNext()) {
                Entity spawners = it.next();
                // 353: bullet spawner entity id
                if (spawners == null || spawners.ID != 353)
                    continue;

                BulletSpawner spawner = (BulletSpawner) spawners;
                if (spawner.spawnTimer.isRunning() || spawner.parentBone == null)
                    continue;

                spawner.setActive(true);
            }
        }
        beam.setActive(false);
        ((Entity) beam).hide = true;
        setRemove(true);
        isActive = false;
        ViewGameplay.getInstance().resetProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HUDManagerOLD.onAbilityEvent("laser");
    }
}
