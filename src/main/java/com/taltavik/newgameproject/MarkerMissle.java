/*
 * A missile object that waits out a delay, then picks a collision layer and a one-shot animation
 * by target, and detonates on a spine animation event. activate resets its flags, copies the
 * player's draw order, starts a looping neutral or active animation and arms both timers. Each
 * update first follows SimpleObject's vertical movement, then lets flipTimer restart delayTimer,
 * and applies the target-dependent layer and animation when delayTimer fires. Any finished
 * animation flags the object for removal, and onDestroy hands it back to MarkerMissileGenerator
 * through release.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class MarkerMissle extends GameObject {
    public int activeAnimationId;
    public int enemyAnimationId;
    public int neutralAnimationId;
    public int ignoreAnimationId;

    /**
     * Detonation spawns two effects here at the missile's position, one player and one enemy
     * explosion, both 200 by 200.
     */
    public ExplosionFrame explosions;
    public Timer delayTimer;
    public Timer flipTimer;
    /**
     * Set by activate; once the delay ends it decides between the enemy layer and animation or the
     * ignore ones.
     */
    public boolean targetsEnemy;

    protected MarkerMissle() {
        super(0);
    }

    public void activate(boolean enemyTarget, float delay) {
        this.isAcidBody = false;
        setRemove( false);
        // Copies the player's draw order so the missile is drawn at the same depth as the player.
        this.drawOrder = ViewGameplay.getPlayerJA4().drawOrder;
        this.targetsEnemy = enemyTarget;
        // Clears any delay left running from a previous activation before the new one is armed.
        this.delayTimer.stop();
        // A zero duration flipTimer; its first tick in update calls delayTimer.end(), which starts
        // delayTimer from zero, so the delay runs in full from the first update.
        this.flipTimer.resetDuration(0.0f);
        this.flipTimer.end();
        // Until the delay ends, a non-enemy missile loops the neutral animation and an
        // enemy-targeting one loops the active animation.
        if(!enemyTarget){
            this.animation.setAnimation(neutralAnimationId,true,-1);
        } else{
            this.animation.setAnimation(activeAnimationId,true, -1);
        }
        this.delayTimer.resetDuration(delay);
        this.animation.update();
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
        // Event 14 detonates the missile.
        if (eventId == 14) {
            this.explosions.spawnAt(this.position, 200.0f, 200.0f, "playerExplosion", 1.0f, null, 1.0f);
            this.explosions.spawnAt(this.position, 200.0f, 200.0f, "enemyExplosion", 1.0f, null, 1.0f);
            // Arms damage: onCollision only hurts objects with ID 100 while this flag is set, and
            // activate clears it again.
            this.isAcidBody = true;
        }
    }

    @Override
    public void animationStateComplete(int animationId) {
        // Any completed animation ends the missile, including the one-shot animation chosen after
        // the delay.
        setRemove( true);
    }

    public void initialize(){
        setRemove(false);
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        if (gameObject.ID == 100 && this.isAcidBody) {
            gameObject.takeDamage(this,1.0f);
        }

        // Returns false whether or not damage was dealt.
        return false;
    }

    @Override
    public void onDestroy(){
        MarkerMissileGenerator.getInstance().release(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.renderAtPoint(polygonSpriteBatch,animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void update() {
        // Adds SimpleObject's y change since its last frame, so the missile keeps pace vertically
        // with it.
        if(SimpleObject.getInstance() != null){
            float yMovement = SimpleObject.getInstance().position.y - SimpleObject.getInstance().oldY;
            this.position.y += yMovement;
        }

        if(this.flipTimer.tick()){
            this.flipTimer.stop();
            this.delayTimer.end();
        }

        if (this.delayTimer.tick()) {
            this.delayTimer.stop();
            // Both branches play their animation once (loop count 1), so its completion later
            // triggers removal.
            if (this.targetsEnemy) {
                this.collision.setCollisionLayer("enemyLayer");
                this.animation.setAnimation(this.enemyAnimationId, true, 1);
            } else {
                this.collision.setCollisionLayer("ignoreCollisions");
                this.animation.setAnimation(this.ignoreAnimationId, true, 1);
            }
            // On the frame the animation switches, the animation is advanced twice, here and again
            // below.
            this.animation.update();
        }
        this.animation.update();
        this.collision.update();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }
}
