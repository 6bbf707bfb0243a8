/*
 * Moves an enemy toward a chasing slot held by the player, then lets it drift on its last heading.
 * Each update compensates for camera scroll, runs chase, and asks nextState, which leaves for
 * state 11 only after an explosion. chase either steers through acquireSlot and steerTowardSlot or
 * drifts while a stop condition holds. Three timers take part: chaseTimer ends the chase for good,
 * repathTimer gives a short drift after the slot is reached, and slotRetryTimer limits how long
 * one slot is kept. A slot is claimed with setTarget and given back with clearTarget when it is
 * dropped, when drifting starts and on exit.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ChasingSlot;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/*
  Moves the enemy towards a chasing slot around the player.
  */
public class EnemyStateChaser extends EnemyStateMoveAbstract {
    /**
     * checkChaseEnd sets chaseEnded only for enemies without an explode range, and it keeps the
     * enemy drifting from then on; exploded is set when the player comes within explodeRange and
     * makes nextState leave.
     */
    public boolean chaseEnded, exploded;

    public int defaultSpeed = 10;
    public int attackCounter = 0;
    /**
     * With pursuitFrames at its default of 0, chase skips the fixed-speed opening from the first
     * frame.
     */
    public int chaseSpeed = defaultSpeed, pursuitFrames = 0;
    /**
     * heading is in degrees and feeds cosDeg and sinDeg with x negated, so heading 0 moves left
     * and heading 180 moves right.
     */
    public float currentSpeed, heading;
    public ChasingSlot slot;
    public float cruiseSpeed;
    public float turnRate;

    /**
     * Stays null when the enemy's chasingTimer is 0, and the chase then has no time limit.
     */
    public Timer chaseTimer;
    /**
     * Grows by 16 times deltaTime on each chase call and is compared with pursuitFrames.
     */
    public int elapsedFrames;
    /**
     * Once chaseTimer runs out this is set and nothing here clears it, so every later frame
     * drifts.
     */
    public boolean timerExpired;
    public Timer repathTimer;
    public Timer slotRetryTimer;

    public EnemyStateChaser(EnemyJA4 enemy, EnemyStateManager stateManager, int id) {
        super(enemy, stateManager, id);
        if (enemy.chasingTimer != 0) {
            chaseTimer = new Timer(enemy.chasingTimer);
        }
        this.elapsedFrames = 0;
        this.timerExpired = false;
        this.repathTimer = new Timer(0.5f); // short cooldown before the next retarget

        // Created with a long duration; acquireSlot resets it to a random 1 to 2 before each
        // start, and when it runs out chase drops the slot so acquireSlot claims one afresh.
        this.slotRetryTimer = new Timer(999f);
    }

    @Override
    public void onEnter(EnemyState oldState) {
        cruiseSpeed = enemy.chasingSpeed;
        this.turnRate = enemy.angularVelocity;   // how quickly to turn
        this.exploded = false;
        // Starting only a timer that is not already running keeps the time limit counting across
        // re-entries instead of restarting it.
        if (this.chaseTimer != null && !chaseTimer.isRunning()) {
            this.chaseTimer.start();
        }
        enemy.animation.setAnimation(Constants.EnemyAnimations.WALK, true, -1);
    }

    @Override
    public void onExit(EnemyState newState) {
        if (slot != null) {
            // Clearing the target before dropping the reference frees the slot for other chasers.
            slot.clearTarget();          // give the slot back to the player
        }

        // Stopping the retry timer as well means a later entry starts with no pending slot expiry.
        slotRetryTimer.stop();
        slot = null;
    }

    @Override
    public void onAnimationEvent(int animationId) {
    }

    @Override
    public void onFrameEvent(int eventID, float value, String extraInfo) {
    }

    @Override
    public void checkChaseEnd() {
        super.checkChaseEnd();
        // Enemies with an explode range keep chasing until they blow up; only those without one
        // are marked to stop.
        if (enemy.explodeRange > 0) {
            return;
        } else {
            chaseEnded = true;
        }
    }

    @Override
    public void moveStep(boolean isMoving) {
        // not used
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point point) {
        // Debug-only line from the enemy's position to the slot's point.
        if (Debug.enabled && slot != null) {
            Bitmap.drawLineRelative(g, enemy.position.x, enemy.position.y, slot.getDeltaX(), slot.getDeltaY(), point, 2, 255, 0, 0, 255);
        }
    }

    @Override
    public EnemyState update() {
        enemy.applyCameraAutoScrollCompensation();
        chase();
        return nextState();
    }

    /**
     * First moves straight at chaseSpeed for pursuitFrames, then eases toward cruiseSpeed and
     * either steers to a slot or drifts along its heading.
     */
    public final void chase() {
        // during the first pursuit frames, move at the fixed chase speed along the current heading
        elapsedFrames += 16 * enemy.deltaTime;
        // For example, with pursuitFrames 100 and deltaTime 1, the counter reads 16, 32 and so on
        // up to 96, so six calls take this branch and the seventh, at 112, falls through.
        if (elapsedFrames < pursuitFrames) {
            currentSpeed = chaseSpeed;

            enemy.position.x += -currentSpeed * Utility.cosDeg(heading) * enemy.deltaTime;
            enemy.position.y += currentSpeed * Utility.sinDeg(heading) * enemy.deltaTime;
            enemy.movingDirection = Utility.signNonZero(enemy.velocity.x);
            enemy.updateObjectBounds();
            return;
        }
        // pursuit complete; slowly ramp toward the target speed
        currentSpeed = Utility.lerp(currentSpeed, cruiseSpeed, 0.05f);


        // When the half-second cooldown runs out it is stopped, so isRunning turns false and the
        // enemy steers again on this same frame.
        if (repathTimer.tick()) {
            repathTimer.stop();
        }

        // Letting the retry timer expire drops the slot, which forces acquireSlot below to claim
        // one again.
        if(slotRetryTimer.tick()){
            slotRetryTimer.stop();

            if(slot != null){
                slot.clearTarget();
                slot = null;
            }
        }

        // Any of these conditions makes the enemy drift along its last heading at the eased speed
        // instead of steering.
        if (ViewGameplay.getPlayer().playerJA4.currentHP <= 0 || timerExpired || repathTimer.isRunning() || chaseEnded) {
            enemy.velocity.x = -Utility.cosDeg(heading);
            enemy.velocity.y = Utility.sinDeg(heading);
            enemy.position.x += enemy.velocity.x * currentSpeed * enemy.deltaTime;
            enemy.position.y += enemy.velocity.y * currentSpeed * enemy.deltaTime;
            enemy.movingDirection = Utility.signNonZero(enemy.velocity.x);
            enemy.facingDirection = enemy.movingDirection;

            // A drifting enemy gives its slot back so other chasers can take it.
            if (slot != null) {
                slot.clearTarget();
                slotRetryTimer.stop();
                slot = null;
            }

            enemy.checkForRemove();
            // Only an enemy that belongs to a wave and has left the painted rect is removed, and
            // only when removeWhenOutOfView is set.
            if(enemy.parentWave != null && !Utility.entityOverlapsRect(enemy,PolygonMap.paintRect)){
                if(enemy.removeWhenOutOfView){
                    enemy.setRemove(true);
                }
            }
            // The explosion is spawned with twice explodeRange for both size arguments, the
            // diameter of the trigger radius.
            if (enemy.isPlayerInsideRadius(enemy.explodeRange)) {
                exploded = true;
                (new ExplosionFrame()).spawnAt(new Point(enemy.position.x, enemy.position.y), enemy.explodeRange * 2, enemy.explodeRange * 2, "enemyExplosion", 1.0f, null, 1.0f);
            }

        } else {
            // get a chasing slot from the player
            acquireSlot();

            // steer toward chosen slot with smooth heading interpolation
            steerTowardSlot(enemy, slot, turnRate);// sets heading, velocity and advances position


            // When the time limit runs out, timerExpired sends every later call to the drift
            // branch, and the explosion and cooldown checks are skipped for this frame.
            if (chaseTimer != null && chaseTimer.tick()) {
                timerExpired = true;
                chaseTimer.stop();
            } else {

                if (enemy.isPlayerInsideRadius(enemy.explodeRange)) {
                    exploded = true;
                    (new ExplosionFrame()).spawnAt(new Point(enemy.position.x, enemy.position.y), enemy.explodeRange * 2, enemy.explodeRange * 2, "enemyExplosion", 1.0f, null, 1.0f);
                }

                // once near the chosen slot, start the cooldown before the next retarget
                else if (isWithinRange(100, slot.getDeltaX(), slot.getDeltaY()) && !repathTimer.isRunning()) {
                    repathTimer.start();

                }
            }
        }
    }

    /**
     * Moves one step along the current heading first and only then turns the heading toward the
     * slot, so a turn shows in the next frame's movement. Velocity is a unit vector, so each step
     * is currentSpeed times deltaTime long. The heading moves toward the slot's angle with a
     * factor of turnSpeed times deltaTime; with turnRate 0.1 and deltaTime 1 that is a tenth of
     * the angular gap per frame.
     */
    public final void steerTowardSlot(EnemyJA4 en, ChasingSlot slot, float turnSpeed) {
        en.velocity.x = -Utility.cosDeg(heading);
        en.velocity.y = Utility.sinDeg(heading);
        enemy.position.x += enemy.velocity.x * currentSpeed * enemy.deltaTime;
        enemy.position.y += enemy.velocity.y * currentSpeed * enemy.deltaTime;


        float dx = slot.getDeltaX();
        float dy = slot.getDeltaY();
        float targetAngle = (float) Utility.angleOfVector(dx, dy, enemy.position.x, enemy.position.y);
        heading = Utility.lerpAngleWrap(heading, targetAngle, turnSpeed * en.deltaTime);
        enemy.movingDirection = Utility.signNonZero(enemy.velocity.x);
        enemy.updateObjectBounds();

    }

    /**
     * With a slot held, it switches to a free slot only while the retry timer is not running;
     * without one, it takes a free slot or else the shared primary slot.
     */
    public final void acquireSlot() {
        if (this.slot != null) {
            ChasingSlot likelySlot = ViewGameplay.getPlayer().playerJA4.getFreeChasingSlot();
            if (likelySlot != null && !slotRetryTimer.isRunning()) {
                if (this.slot != null) this.slot.clearTarget();
                this.slot = likelySlot;
                this.slot.setTarget(this.enemy);
                // A random 1 to 2 duration keeps chasers that claim slots together from all
                // dropping them on the same frame.
                slotRetryTimer.resetDuration(PlatformService.randomFloat(1.0f, 2.0f));
                slotRetryTimer.start();
            } else {
                // With no free slot, the current slot is kept and the idle retry timer is started,
                // so the slot is dropped when that timer runs out.
                if (!slotRetryTimer.isRunning()) {
                    slotRetryTimer.resetDuration(PlatformService.randomFloat(1.0f, 2.0f));
                    slotRetryTimer.start();
                }
            }
            return;
        }

        PlayerJA4 player = ViewGameplay.getPlayer().playerJA4;
        ChasingSlot likelySlot = player.getFreeChasingSlot();

        if (likelySlot != null) {
            this.slot = likelySlot;
            this.slot.setTarget(this.enemy);
            slotRetryTimer.resetDuration(PlatformService.randomFloat(1.0f, 2.0f));
            slotRetryTimer.start();
        } else {
            // No retry timer starts on this path; the next call's held-slot branch starts one, or
            // switches to a free slot if one has appeared.
            this.slot = player.getPrimaryChasingSlot();
            this.slot.setTarget(this.enemy);
        }
    }

    /**
     * Returns state 11 after an explosion, otherwise null to keep chasing.
     */
    public EnemyState nextState() {
        if (exploded) {
            return enemy.stateManager.getState(11);
        }
        return null;
    }

    public final boolean isWithinRange(int debugRange, float x, float y) {
        // A range of zero or less always reports false; otherwise the distance must be strictly
        // below it, so 99.9 counts for range 100 and 100 does not.
        if (debugRange <= 0) return false;

        return Utility.distance(enemy.position.x, enemy.position.y, x, y) < debugRange;
    }
}
