/*
 * Base class for player drones, holding the shared pieces the subclasses use: owner link, ammo,
 * reusable bullet data, death explosions and the drawn body with its ammo label. Subclasses supply
 * the skeleton through createAnimation and drive firing from animation events. register wires a
 * new drone into its owner and into the map's entity and game-object lists. Deallocation releases
 * the explosions and bullet data and deallocates the owner.
 */
package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.hud.HUDManagerOLD;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public abstract class Drone extends GameObject {
    /**
     * Java runs this before any subclass field initialisers, so createAnimation overrides must not
     * depend on subclass instance fields.
     */
    public Drone(Player owner, int id, float x, float y){
        super(id);
        this.owner = owner;
        position = new Point(x,y);
        createAnimation();
        isDrone = true;
        velocity = new Point();
        bulletData = new BulletData();
    }

    public int ammo, maxAmmo;
    public Player owner;
    /**
     * One BulletData per drone, refilled with setParams on every shot instead of being created
     * again.
     */
    public BulletData bulletData;

    /**
     * Re-entry guard: a nested call during deallocation returns at once; clearing it afterwards
     * lets a later call run again.
     */
    public boolean deallocating = false;
    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        if (explosions != null) explosions.release();
        explosions = null;

        if (owner != null) owner._deallocateClass();
        owner = null;

        if (bulletData != null) bulletData.release();
        bulletData = null;

        super._deallocateClass();
        deallocating = false;
    }

    public void drawAmmo(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset, float y, float ammoX) {
        GameFont font = HUDManagerOLD.font;
        // Shows the count while ammo is above zero, else EMPTY; the text is raised by half a line
        // height plus 5 from y.
        font.drawString(ammo > 0 ? "" + ammo : "EMPTY",polygonSpriteBatch, ammoX - cameraOffset.x, y - cameraOffset.y - font.lineHeight / 2 - 5, 255,255,255,255,1.5f);
    }

    public static void register(Player owner, Drone drone, String name) {
        owner.addDrone(drone);
        // Draws one layer above the owner, e.g. owner order 4 gives 5.
        drone.drawOrder = owner.drawOrder + 1;
        PolygonMap.getInstance().entities.add(drone);
        PolygonMap.getInstance().gameObjects.add(drone);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(),drone,name,null);
    }

    public void faceOwner() {
        facingDirection = owner.facingDirection;
    }

    public void faceTarget(Entity target) {
        // A target to the left faces -1; equal or greater x faces 1.
        facingDirection = target.position.x < position.x ? -1 : 1;
    }

    public boolean isOutOfView() {
        // Counts as out of view only while the camera is transitioning, which holds back attacks.
        return CameraController.isTransitioning();
    }

    public int readIntAttribute(ConfigrationAttributes attributes, String what) {
        // The value must be a String holding an integer; a missing key gives null, and
        // Integer.parseInt throws NumberFormatException.
        return Integer.parseInt((String)attributes.values.get(what));
    }

    public DieExplosions explosions;
    /**
     * With null attrs nothing is built and explosions keeps its value, null on a new drone.
     */
    public void setupExplosions(ConfigrationAttributes attrs) {
        Array b = animation.spineSkeleton.skeleton.getBones();
        String[] explName;
        if (attrs != null) {
            if (attrs.explosionNames != null) explName = Utility.splitBy(attrs.explosionNames,",");
            else explName = new String[]{"smallBlast", "inAirExplosionBIG"};
            int[] ids = new int[explName.length];
            // Each explosion name is turned into a stored hash id that DieExplosions uses.
            for (int i = 0; i < explName.length; i++) ids[i] = PlatformService.hashAndStore(explName[i]);

            int pop;
            if (attrs.explosionName != null) pop = PlatformService.hashAndStore(attrs.explosionName);
            else pop = VFX.SMALL_BLAST;
            // A scale of 0 counts as unset and falls back to 0.2.
            float scale = attrs.explosionScale != 0 ? attrs.explosionScale : 0.2f;
            explosions = new DieExplosions(this, ids, pop, scale, b);
        }
    }

    /**
     * Halts the drone where it is.
     */
    public void stop() {
        velocity.x = 0;
        velocity.y = 0;
    }

    /** Fires one shot, as the shoot animation's event 10 does in each drone. */
    public void fire() {
        animationEvent(10, 0, null);
    }

    public void resetAmmo() {
        ammo = maxAmmo;
    }
    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }


    public abstract void playIdle();
    public abstract void createAnimation();
    public void drawBody(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        float x = position.x - 30;
        // The body bitmap sits 30 left of and 100 above the drone's position, centred vertically
        // on that y, and the ammo label follows 5 units right of the bitmap.
        float y = position.y - 100;
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.droneBitmap, x - cameraOffset.x, y - cameraOffset.y - BitmapCacher.droneBitmap.getHeight() / 2);
        drawAmmo(polygonSpriteBatch, cameraOffset, y, x + BitmapCacher.droneBitmap.getWidth() + 5);
    }
}
