/*
 * Drives a path-following enemy in 3D. Each movement step takes a velocity from pathWay.advance3D,
 * moves the position by it, eases each enabled rotation toward the direction of travel, and scales
 * the model by its depth between the path's minimum and maximum z. The rotation flags and the
 * depth scale multipliers come from entity attributes read once in the constructor. Drawing goes
 * only through paint3D, since the 2D paint is empty. Each animation update also refreshes the
 * collision bounds.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.platform.Bitmap;

public class EnemyCustomAnim3D extends EnemyCustomAnim {

    public float baseScaleZ = 1;
    public float minScaleZMultiplier;
    public float maxScaleZMultiplier;
    public float currentScaleZMultiplier = 0;

    public boolean rotatesAboutY, rotatesAboutX, rotatesAboutZ;

    public EnemyCustomAnim3D(SkeletonResources spineDictionaryItem, EntityMapInfo entityMapInfo) {
        super(spineDictionaryItem, entityMapInfo);
        GameManager.getEnvironmentRenderer();
        is3DEntity = true;
        //Z scaling info
        baseScaleZ = getScaleZ();
        // The depth scale range is these multipliers times the starting z scale: base 2 with 0.5
        // and 1.5 scales between 1 and 3.
        minScaleZMultiplier = getFloatAttribute("minScaleZmultiplier");
        maxScaleZMultiplier = getFloatAttribute("maxScaleZmultiplier");
        // Boolean.parseBoolean gives false for null or anything but "true" in any case, so an axis
        // rotates only when its attribute says true.
        rotatesAboutX = Boolean.parseBoolean(getAttribute("applyRotationX"));
        rotatesAboutY = Boolean.parseBoolean(getAttribute("applyRotationY"));
        rotatesAboutZ = Boolean.parseBoolean(getAttribute("applyRotationZ"));
        movementSpeed = 1;

    }

    @Override
    public void updateFacingRotation() {
        // The heading is the negated atan2 of x and y. rotation moves toward it through
        // lerpAngleWrap with factor 0.15, then is normalized.
        float velocityAngle = -Utility.atan2Deg(velocity.x,velocity.y);
        rotation = (Utility.normalizeAngle(Utility.lerpAngleWrap(rotation, velocityAngle, 0.15f)));

    }

    /**
     * Left empty, so the base class's attribute loading does not run for this type.
     */
    @Override
    public void loadAttributes(ConfigrationAttributes configrationAttributes) {

    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        return super.areObjectBoundsInsideRect_forSound(rect);
    }


    @Override
    public void setAnimationSpeed(String speed1) {
        float speed = Float.parseFloat(speed1);
        animation.setSpeed(speed);
    }

    @Override
    public void updateMovement() {
        //update position using velocity and make entity rotate to face its direction of motion
        velocity = pathWay.advance3D(position,velocity,1f,pathType);
        // Position advances by the full velocity, with the same unit factor that was passed to
        // advance3D.
        position.x += velocity.x*1f;
        position.y += velocity.y*1f;
        position.z += velocity.z*1f;
        // Each enabled axis uses the two velocity components in the plane across it: z and y for
        // X, z and x for Y, x and y for Z.
        if(rotatesAboutX){
            float velocityAngle = -Utility.atan2Deg(velocity.z,velocity.y);
            rotationX = (Utility.normalizeAngle(Utility.lerpAngleWrap(rotationX, velocityAngle, 0.15f)));
        }
        if(rotatesAboutY){
            float velocityAngle = -Utility.atan2Deg(velocity.z,velocity.x);
            rotationY = (Utility.normalizeAngle(Utility.lerpAngleWrap(rotationY, velocityAngle, 0.15f)));
        }
        if(rotatesAboutZ){
            float velocityAngle = -Utility.atan2Deg(velocity.x,velocity.y);
            rotation = (Utility.normalizeAngle(Utility.lerpAngleWrap(rotation, velocityAngle, 0.15f)));
        }
        //handle z scale
        float scaleZmin = baseScaleZ * minScaleZMultiplier;
        float scaleZmax = baseScaleZ * maxScaleZMultiplier;
        float minZ = pathWay.minZ();
        float maxZ = pathWay.maxZ();
        // Depth mapped to 0..1 between the path limits; minZ 0, maxZ 100 and z 25 give 0.25. Equal
        // limits give 0.
        float zProgress = maxZ == minZ ? 0 : (position.z - minZ) / (maxZ - minZ);
        // Linear between the two scales: base 1, multipliers 0.5 and 1.5, and zProgress 0.25 give
        // 0.5 + 1 * 0.25 = 0.75.
        float newZScale = scaleZmin + ((scaleZmax - scaleZmin) * zProgress);
        // The same interpolation applied to the multipliers alone, without the base scale.
        currentScaleZMultiplier = minScaleZMultiplier + ((maxScaleZMultiplier - minScaleZMultiplier) * zProgress);
        // Joins the whole part of z and the UID as decimal digits: z 12.7 with UID 5 gives 12.5.
        // The value orders first by whole depth, and the UID separates entities at the same depth.
        drawOrder = Float.parseFloat(((int)position.z)+"."+UID);
        // The depth scale is applied uniformly to all three axes.
        setScale(newZScale,newZScale,newZScale);
    }


    @Override
    public boolean shouldSkipMovement() {
        // Never asks for movement to be skipped.
        return false;
    }

    @Override
    public void paint3D(ModelBatch modelBatch, Point point) {
        if(!hide){
           // Casts the animation's skeleton to Skeleton3D for rendering. Nothing is drawn while
           // hide is set.
           Model3DSkeleton.renderSkeleton(modelBatch, (Skeleton3D) animation.spineSkeleton.skeleton, point);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Shows the depth as text at three quarters of the animation height above the position,
        // before the base debug drawing.
        Bitmap.drawString(polygonSpriteBatch, position.z+"", position.x, position.y+animation.getHeight()*0.75f, point);
        super.paintDebug(polygonSpriteBatch, point);
    }

    @Override
    public void setRemove(boolean b) {
        if(b)
        Debug.print("asd");
        super.setRemove(b);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return super.shouldUpdateObject(rect);
    }

    @Override
    public void updateAnimation() {
        animation.update();
        // Bounds are refreshed right after the pose changes, so collision tests use the new pose.
        collision.updateBounds();
    }

    @Override
    public void onReset() {

    }

    /**
     * Empty so nothing is drawn in the 2D pass; the model appears only through paint3D.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }
}
