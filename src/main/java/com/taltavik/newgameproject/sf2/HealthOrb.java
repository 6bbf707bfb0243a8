/*
 * Sends a plus-icon orb from a start point toward a target point, speeding up each update until it
 * gets close enough, then flags itself for removal. When it is destroyed, it heals the player
 * through lifeStealHeal. create() builds the orb, initializes it and registers it with the map's
 * entity list. update() moves the orb and keeps its trails in step. paint() registers the orb for
 * drawing on one call and draws it on the next.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HealthOrb extends GameObject {

    /**
     * initialize stores the caller's Point reference here rather than copying it, so changes the
     * caller makes to that Point move the destination.
     */
    public Point target=new Point();
    /**
     * Distance moved per update and also the arrival threshold; it grows by 0.2 each update and is
     * capped at maxSpeed.
     */
    public float arrivalSpeed;

    public GdxParticleVFX trailEffect;
    public Timer timer = new Timer(0.01f);
    public String particleEffectPath = "particleEffect/hpTrail/hpTrail.p";
    public BitmapTrail bitmapTrail;
    public float maxSpeed = 50;

    public HealthOrb( ) {
        super(368);

        // Loads the trail effect and the plus icon up front, so BitmapCacher.plusIcon is ready
        // when paint runs.
        GdxParticleVFXManager.loadEffect(particleEffectPath);
        BitmapCacher.loadPlusIcon();
    }

    public final void initialize(Point start, Point target, float ArrivalSpeed, float timeToReach) {
        timer.resetDuration(timeToReach);
        timer.end();
        position.x=start.x;
        position.y=start.y;
        arrivalSpeed = ArrivalSpeed;
        this.target = target;
        // Each initialize replaces the trail with a new one bound to this orb as its owner.
        bitmapTrail = new BitmapTrail();
        bitmapTrail.setup(new BulletTrailMetaData("t2", 5, null, 25, 160), this);
    }

    public static HealthOrb create(Point start, Point target, float ArrivalSpeed, float timeToReach){
        HealthOrb healthOrb = new HealthOrb();
        healthOrb.initialize(start, target, ArrivalSpeed, timeToReach);
        // Adding the orb to the map's entities is what gets update and paint called; the orb is
        // returned so the caller can keep it.
        PolygonMap.getInstance().entities.add(healthOrb);
        return healthOrb;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(trailEffect != null)
            trailEffect.destroyEffect();
        trailEffect = null;
        // The heal is granted here, whenever the orb is destroyed, not at the moment update flags
        // it for removal.
        ViewGameplay.getPlayerJA4().lifeStealHeal();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // The flag alternates on each call: one call only re-adds the orb to the map entity list,
        // and the following call draws it.
        if (!this.ignoreGUIListFlagAfterAdding) {
            PolygonMap.getInstance().addMapEntity(this);
            this.ignoreGUIListFlagAfterAdding = true;
        } else {
            this.ignoreGUIListFlagAfterAdding = false;
            if(!hide){
                if(bitmapTrail != null)
                    bitmapTrail.draw(polygonSpriteBatch, point);

                // Centres the icon on the orb by subtracting half its size and the camera point,
                // pivoting at its centre with no rotation and unit scale.
                Bitmap.drawBitmapRect(polygonSpriteBatch, BitmapCacher.plusIcon, position.x - (BitmapCacher.plusIcon.getWidth()/2f) - point.x , position.y - (BitmapCacher.plusIcon.getHeight()/2f) - point.y, BitmapCacher.plusIcon.getWidth()/2f, BitmapCacher.plusIcon.getHeight()/2f, 0 , 1, 1);
            }
        }
    }

    @Override
    public void update() {
        // The direction is recomputed every update, so the orb still homes in if the target Point
        // moves.
        velocity = Utility.unitVector(position, target);
        // It steps only when more than one step away, so it never overshoots: at distance 30 and
        // speed 25 it moves to 5 away.
        if(Utility.pointDistance(position,target)>arrivalSpeed){
            position.x += velocity.x * arrivalSpeed;
            position.y += velocity.y * arrivalSpeed;
            if(trailEffect != null)
                trailEffect.rotation = Utility.atanDeg(velocity.y/velocity.x);
        }
        // Constant acceleration: starting at 10, the speed reaches the 50 cap after 200 updates.
        arrivalSpeed+=0.2f;
        if(arrivalSpeed > maxSpeed) {
            arrivalSpeed = maxSpeed;
        }
        if(trailEffect != null){
            trailEffect.position.x = position.x;
            trailEffect.position.y = position.y;
        }
        // This uses the already raised speed: in the example above, 5 <= 25.2, so the orb is
        // flagged on the same update it closes in.
        if(Utility.pointDistance(position,target)<=arrivalSpeed){
            setRemove(true);
        }
        if(bitmapTrail != null)
            bitmapTrail.update();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // The orb always updates and always counts as on screen, so it keeps flying wherever the
        // camera is.
        return true;
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }
}
