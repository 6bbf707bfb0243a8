/*
 * Draws a lightning beam from a source object toward a target, with the far end easing toward the
 * target each frame instead of jumping there. Bolts come from a static pool: activate() resets one
 * for reuse, and update() advances the lerped end point, moves the two impact effects and rebuilds
 * a four-corner collision strip. When the lerped end comes within 75 units of the target, the
 * strip is armed with damage and inserted into the map grid once, and the life timer is ended so a
 * later tick removes the bolt. onDestroy() returns the bolt to the pool and takes its polygon out
 * of every grid cell it occupies.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class LightingBoltWithLerp extends GameObject {

    /**
     * Held per bolt, so activating or hiding one bolt does not show or hide any other.
     */
    public boolean hidden;
    public static ObjectPool pool;
    public GameObject sourceObject, targetObject;
    public Entity sourceVFX, targetVFX;
    public VFXData impactVFXData;
    /**
     * Default 0.5 duration. activate() resets it to the requested time and stops it, so it only
     * starts counting once the beam reaches its target.
     */
    public Timer lifeTimer = new Timer(0.5f);
    /**
     * Far end of the drawn beam. It starts as a copy of the source position and moves a fraction
     * lerpProgress of the remaining gap toward the target each update.
     */
    public Point lerpedPosition;
    /**
     * Interpolation fraction, raised by 0.006 per update. activate() overwrites it with skipLerp,
     * so a larger value makes the beam reach the target sooner.
     */
    public float lerpProgress = 0.1f;
    public boolean deallocating = false;

    public LightingBoltWithLerp()
    {
        super(863);
        this.ID = 863;
        this.targetable = false;

        // Packing is switched off before the laser animations are loaded, so those bitmaps load
        // with this setting.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserAnimations();

        damage = 1.0f;
        animation = (Animation) BitmapCacher.laserAnimations.get("thunder2");

        impactVFXData = VFXData.parseDescriptor("impact_blue1");

        // The collider starts with four zeroed vertices. updateCollision() fills them each frame,
        // and the tag keeps the polygon out of collision handling until the strip is armed.
        collision = new CollisionPoly("laserCollider", new float[]{position.x, position.y, position.z}, new float[4][2], left, right, top, bottom, null);
        collision.setCollisionTag("ignoreCollisions");
        hidden = false;
        // Sits just below the player's draw order, so bolts are ordered relative to the player.
        drawOrder = ViewGameplay.getPlayerJA4().drawOrder - 0.1f;

        setScale(0.5f);
    }
    public boolean isTimerRunning() { return lifeTimer.isRunning(); }
    public void setDamage(float val) { this.damage = val;}
    /**
     * Only sets the remove flag on every LightingBoltWithLerp found among the map's grid entities.
     * Actual removal is left to whatever processes that flag.
     */
    public static void removeAllBolts()
    {
        ArrayList list = PolygonMap.getInstance().getGridEntities();

        for(int i = 0; i < list.size(); i++)
        {
            Entity mm = (Entity) list.get(i);

            if(!(mm instanceof LightingBoltWithLerp)) continue;

            mm.setRemove(true);

        }
    }
    public static LightingBoltWithLerp spawnFromPool()
    {
        // A null result is only reported with a debug print and then returned as is, so callers
        // must check for null before calling activate().
        LightingBoltWithLerp p = (LightingBoltWithLerp) pool.getObject(LightingBoltWithLerp.class);
        if (p == null) {
            Debug.print("MummyLaser POOL IS EMPTY", (short) 2);
        }
        else{ EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), p, p.name); }

        return p;
    }
    public static void initPool()
    {
        try {
            pool = new ObjectPool();
            // The pool is created with an initial count of 0.
            pool.createObjects(LightingBoltWithLerp.class, 0);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public static void deallocatePool()
    {
        try {
            // The pool is set to null after disposal, so initPool() must run again before
            // spawnFromPool() is used.
            if(pool != null) pool.dispose();
            pool = null;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Resets a pooled bolt for reuse. Source and target must be non-null, because the source's
     * position is read right away.
     */
    public void activate(GameObject source, GameObject targetTo, String animName, VFXData vfxData, float totalTime, float skipLerp)
    {
        hidden = false;
        setRemove(false);

        animation = (Animation) BitmapCacher.laserAnimations.get(animName);
        impactVFXData = vfxData;
        lifeTimer.resetDuration(totalTime);
        // The timer is reset and then stopped, so it does not count down while the beam is still
        // travelling toward the target.
        lifeTimer.stop();

        sourceObject = source;
        targetObject = targetTo;

        // Copying the source position makes the beam start at zero length, so it visibly grows
        // outward.
        lerpedPosition = new Point(sourceObject.position);

        collision.setCollisionTag("ignoreCollisions");

        lerpProgress = skipLerp;
    }

    @Override
    public void _deallocateClass() {
        // The deallocating flag blocks re-entry while super._deallocateClass() runs. The flag is
        // cleared afterwards, so the bolt can be deallocated again later.
        if(deallocating) return;
        deallocating = true;
        super._deallocateClass();

        deallocating = false;
    }

    public void onDestroy()
    {
        // The bolt goes back to the pool before its grid cleanup, so reuse relies on that cleanup
        // finishing in this same call.
        pool.returnObject(this);

        //remove from grid
        int[] gridPos = this.collision.collisionPoly.nodeIndices;
        // nodeIndices lists the grid cells that hold the collision polygon. The polygon is removed
        // from each one, so a pooled bolt leaves no hurt polygon behind in the grid.
        for(int i = 0; i < gridPos.length; i++)
        {
            PolygonMap.getInstance().grid.getCell(gridPos[i]).removePolygon(this.collision.collisionPoly);
        }

        if(sourceVFX != null)
        {
            sourceVFX.setRemove(true);
            sourceVFX = null;
        }
        if(targetVFX != null)
        {
            targetVFX.setRemove(true);
            targetVFX = null;
        }
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point camera)
    {
        int tempSrc = polygonSpriteBatch.getBlendSrcFunc();
        int tempDest = polygonSpriteBatch.getBlendDstFunc();

        if(hidden) return;

        //the bolt runs from the source to the lerped point
        Point thisPos = sourceObject.position;

        Animation anim = animation;
        Bitmap tempA = anim.frames[anim.frameIndex][anim.currentAnimation].image;

        // The distance is divided by the x scale because the draw call multiplies by it again. For
        // example, a distance of 200 at scale 0.5 gives a width of 400, which is drawn 200 long.
        float newWidth = Utility.pointDistance(thisPos, lerpedPosition) * (1.0f/getScaleX());
        Bitmap.drawBitmapOffsetTinted( polygonSpriteBatch,  tempA,  thisPos.x,
                    thisPos.y - (tempA.getHeight()/2.0f), 0, -1, (int)newWidth,  tempA.getHeight(),
                0.0f, tempA.getHeight()/2, (float)Utility.pointAngle(thisPos, lerpedPosition),  getScaleX(), getScaleY(),  camera, 255, 255, 255, 255 );

        // Puts back the blend functions read before drawing.
        polygonSpriteBatch.setBlendFunction(tempSrc, tempDest);

        collision.paint(polygonSpriteBatch, camera);

    }
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point)
    {
        if(hidden) return;

        drawBounds(polygonSpriteBatch, point);
    }
    /**
     * Builds a quad 16 units wide around the line from the source to the target's actual position,
     * not the lerped point. Vertex coordinates are relative to the source, which
     * setCollisionPoints() stores as the mesh offset.
     */
    private void updateCollision()
    {
        Point thisPos = this.sourceObject.position;
        Point targetPos = this.targetObject.position;

        // The angle is taken from the slope, so a target directly left or right gives angle 0,
        // with yOffset 0 and xOffset 8.
        float angle = Utility.atanDeg( (thisPos.y - targetPos.y)/(thisPos.x - targetPos.x));

        // offset by +/- 90 degrees to get right angle
        float yOffset = Utility.sinDeg(angle) * 8;
        float xOffset = Utility.cosDeg(angle) * 8;

        //x,y to sub origin
        float tx = targetPos.x - thisPos.x;
        float ty = targetPos.y - thisPos.y;
        // Both sub-origin values are 0, which places corners 0 and 1 on either side of the source.
        // In the horizontal case the corners are (0,8), (0,-8), (tx,-8) and (tx,8).
        float xSub = thisPos.x - thisPos.x;
        float ySub = thisPos.y - thisPos.y;

        float[][] temp = new float[4][2];


        temp[0][0] = xSub - yOffset;
        temp[0][1] = ySub + xOffset;

        temp[3][0] = tx - yOffset;
        temp[3][1] = ty + xOffset;

        temp[2][0] = tx + yOffset;
        temp[2][1] = ty - xOffset;

        temp[1][0] = xSub + yOffset;
        temp[1][1] = ySub - xOffset;

        setCollisionPoints(new float[]{this.sourceObject.position.x, this.sourceObject.position.y}, temp);
    }
    /**
     * Expects at least four rows of points. The offset and vertices are written in place, and then
     * the polygon's bounds and the object bounds are recomputed, so the grid and culling see the
     * new shape.
     */
    public void setCollisionPoints(float[] newMeshOrigin, float[][] points)
    {
        CollisionPoly p = collision.collisionPoly;

        p.offset[0] = newMeshOrigin[0];
        p.offset[1] = newMeshOrigin[1];

        p.vertices[0].x = points[0][0];
        p.vertices[0].y = points[0][1];

        p.vertices[1].x = points[1][0];
        p.vertices[1].y = points[1][1];

        p.vertices[2].x = points[2][0];
        p.vertices[2].y = points[2][1];

        p.vertices[3].x = points[3][0];
        p.vertices[3].y = points[3][1];

        p.updateBounds();

        updateObjectBounds();
    }
    public void playImpactVFX()
    {
        if(sourceObject == null || targetObject == null) return;

        if(sourceVFX == null)
        {
            // Each effect is spawned once and repositioned on later calls. The target effect first
            // appears at the target, then follows lerpedPosition.
            sourceVFX = VFXData.spawn(impactVFXData, sourceObject.position.x, sourceObject.position.y, false, -1, 0, getScaleY() * 2, false, this, false, null);
        }
        else {
            sourceVFX.position.x = sourceObject.position.x;
            sourceVFX.position.y = sourceObject.position.y;
        }

        if(targetVFX == null)
        {
            targetVFX = VFXData.spawn(impactVFXData, targetObject.position.x, targetObject.position.y, false, -1, 0, getScaleY() * 2, false, this, false, null);
        }
        else{
            targetVFX.position.x = lerpedPosition.x;
            targetVFX.position.y = lerpedPosition.y;
        }

    }
    @Override
    public void setRemove(boolean val)
    {
        super.setRemove(val);
    }

    @Override
    public void update() {

        // The clamp runs before the increment, so the value used for the lerp can be up to 1.006.
        if(lerpProgress > 1)
            lerpProgress = 1;

        lerpProgress += 0.006f;
        // A missing end hides the bolt and flags it for removal before any position is read.
        if(sourceObject == null || targetObject == null) {
            hidden = true;
            setRemove(true);
            return;
        }
        // Example: with progress 0.106 and a 1000-unit gap, the end point moves 106 units, leaving
        // 894. Because progress keeps rising, each later step covers a larger share of the gap.
        lerpedPosition.x = Utility.lerp(lerpedPosition.x, targetObject.position.x, lerpProgress);
        lerpedPosition.y = Utility.lerp(lerpedPosition.y, targetObject.position.y, lerpProgress);

        // The timer check means the strip is armed and inserted into the grid only once per
        // activation. After that the timer is running and this branch is skipped.
        if(Utility.pointDistance(lerpedPosition, targetObject.position) < 75 && !lifeTimer.isRunning()) {

            if(!lifeTimer.isRunning())
            {
                // The float damage is truncated to an int. For example, the default 1.0 gives 1,
                // and 1.9 would also give 1.
                collision.collisionPoly.damage = (int)damage;
                collision.collisionPoly.isHurt = true;
                PolygonMap.getInstance().grid.insertPoly(collision.collisionPoly);
            }

            lifeTimer.end();
        }

        // When the timer finishes, the bolt stops it and flags itself for removal, but still runs
        // the rest of this update.
        if(lifeTimer.tick())
        {
            lifeTimer.stop();
            setRemove(true);
        }

        if(sourceObject == null || targetObject == null) {
            hidden = true;
            setRemove(true);
        }

        // The bolt is hidden when both ends have no HP left, unless either end has ID 8999. It is
        // also hidden whenever the target is immune.
        if(sourceObject.currentHP <= 0 && targetObject.currentHP <= 0 && sourceObject.ID != 8999  && targetObject.ID != 8999) {
            hidden = true;
            setRemove(true);
        }else if(targetObject.isImmune)
        {
            hidden = true;
            setRemove(true);
        }

        // A hidden bolt skips its effects, animation and collision update for this frame.
        if(hidden) return;

        playImpactVFX();

        animation.update();

        updateCollision();

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect)
    {
        return true; // always treated as inside the rect
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }
}
