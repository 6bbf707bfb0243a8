/*
 * Draws a fixed beam between two live objects for a set time, keeping an impact effect at each
 * end. initialize() resets a bolt for reuse, and update() ticks the life timer, removes the bolt
 * when an end is missing or both ends have no HP, and fades the alpha value. The two VFX-complete
 * callbacks clear whichever end effect finished, so playImpactVFX() spawns a fresh one on the next
 * update. On destruction the bolt deals its damage to the ends as described on onDestroy().
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class LightningBolt extends GameObject{

    /**
     * Held per bolt, so hiding one bolt does not hide any other.
     */
    public boolean hidden;
    public GameObject sourceObject, targetObject;
    public Timer lifeTimer;
    public Entity sourceVFX, targetVFX;
    public VFXData impactVFXData;
    /**
     * Set to 255 by initialize() and lowered by fadeRate each visible update, with a floor of 0.
     */
    public int alpha;
    public float fadeRate;
    /**
     * Used by onDestroy() to scale the damage dealt to EnemyCustomAnim ends.
     */
    public int damageLevel;
    public boolean deallocating = false;

    /**
     * Resets all per-use state so a bolt can be reused. The draw order is taken from the player
     * again on every call.
     */
    public void initialize(GameObject source, GameObject targetTo, String animName, VFXData vfxData, float totalTime, int dmgLevel)
    {
        alpha = 255;

        hidden = false;
        setRemove(false);

        animation = (Animation) BitmapCacher.laserAnimations.get(animName);
        impactVFXData = vfxData;
        lifeTimer.resetDuration(totalTime);
        lifeTimer.end();

        sourceObject = source;
        targetObject = targetTo;

        damageLevel = dmgLevel;

        drawOrder = ViewGameplay.getPlayerJA4().drawOrder - 0.1f;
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
    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int id)
    {
        super.onAdditiveVFXComplete(vfx, id);

        // Clearing the finished reference lets playImpactVFX() spawn a replacement on the next
        // update, so each end keeps an effect for the whole life of the bolt.
        if(vfx.equals(sourceVFX)) {
            sourceVFX.setRemove(true);
            sourceVFX = null;
        }else if(vfx.equals(targetVFX)){
            targetVFX.setRemove(true);
            targetVFX = null;
        }
    }

    /**
     * A Player source is never damaged. An EnemyCustomAnim takes 6 - damageLevel (level 2 gives
     * 4), and any other object takes 999. Either end is damaged only when non-null.
     */
    @Override
    public void onDestroy()
    {
        // The end effects are removed before any damage is dealt.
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

        // A Player source is skipped. The target is damaged whatever its type.
        if(sourceObject != null && !(sourceObject instanceof Player))
        {
            if(sourceObject instanceof EnemyCustomAnim)
                sourceObject.takeDamage(this, 6 - damageLevel);
            else
                sourceObject.takeDamage(this, 999);
        }

        if(targetObject != null)
        {
            if(targetObject instanceof EnemyCustomAnim)
                targetObject.takeDamage(this, 6 - damageLevel);
            else
                targetObject.takeDamage(this, 999);
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int id)
    {
        super.onVFXComplete(vfx, id);

        // Same rule as the additive-effect callback: clear the finished end so a new effect spawns
        // on the next update.
        if(vfx.equals(sourceVFX)) {
            sourceVFX.setRemove(true);
            sourceVFX = null;
        }else if(vfx.equals(targetVFX)){
            targetVFX.setRemove(true);
            targetVFX = null;
        }
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point camera)
    {
        int tempSrc = polygonSpriteBatch.getBlendSrcFunc();
        int tempDest = polygonSpriteBatch.getBlendDstFunc();

        if(hidden) return;

        //coordinates of both source and target
        Point thisPos = sourceObject.position;
        Point targetPos = targetObject.position;

        Animation anim = animation;
        Bitmap tempA = anim.frames[anim.frameIndex][anim.currentAnimation].image;

        // The width is divided by the x scale because the draw call multiplies by it again, so the
        // beam reaches exactly from source to target.
        float newWidth = Utility.pointDistance(thisPos, targetPos) * (1.0f/getScaleX());
        Bitmap.drawBitmapOffsetTinted( polygonSpriteBatch,  tempA,  thisPos.x,
                    thisPos.y - (tempA.getHeight()/2.0f), 0, -1, (int)newWidth,  tempA.getHeight(),
                0.0f, tempA.getHeight()/2, (float)Utility.pointAngle(thisPos, targetPos),  getScaleX(), getScaleY(),  camera, 255, 255, 255, 255 );

        // Puts back the blend functions read before drawing.
        polygonSpriteBatch.setBlendFunction(tempSrc, tempDest);

    }
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point)
    {
        if(hidden) return;

        drawBounds(polygonSpriteBatch, point);
    }
    public void playImpactVFX()
    {
        if (sourceObject == null || targetObject == null) return;

        if (sourceVFX == null) {
            // The effect scale is 1.2 times the bolt's y scale. After spawning, each effect is
            // moved every call to stay on its end object.
            sourceVFX = VFXData.spawn(impactVFXData, sourceObject.position.x, sourceObject.position.y, false, -1, 0, getScaleY()*1.2f, false, this, false, null);
        } else {
            sourceVFX.position.x = sourceObject.position.x;
            sourceVFX.position.y = sourceObject.position.y;
        }

        if (targetVFX == null) {
            targetVFX = VFXData.spawn(impactVFXData, targetObject.position.x, targetObject.position.y, false, -1, 0, getScaleY()*1.2f, false, this, false, null);
        } else {
            targetVFX.position.x = targetObject.position.x;
            targetVFX.position.y = targetObject.position.y;
        }
    }
    @Override
    public void update() {

        // The timer is ticked first, so an expired bolt is flagged even when an end is missing.
        if(lifeTimer.tick())
        {
            lifeTimer.stop();
            setRemove(true);
        }

        if(sourceObject == null || targetObject == null) {
            hidden = true;
            setRemove(true);
            return;
        }

        // Unlike LightingBoltWithLerp, there is no ID exemption and no immunity check here.
        if(sourceObject.currentHP <= 0 && targetObject.currentHP <= 0 ) {
            hidden = true;
            setRemove(true);
        }

        if(hidden) return;

        playImpactVFX();

        animation.update();

        // Compound assignment truncates back to int. For example, alpha 255 with fadeRate 0.5
        // becomes 254, so any rate between 0 and 1 lowers it by 1 per update.
        alpha -= fadeRate;
        if(alpha < 0)
            alpha = 0;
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
    protected LightningBolt()
    {
        super(0);
    }
}
