/*
 * Implements a level switch that, when triggered, sends attribute changes to other map entities
 * through rules parsed from editor attributes. The constructor only stores raw map data. onCreate
 * parses rules, trigger settings, animation and collision through initFields, and
 * onCreatedAllObjects then resolves rule targets by name once every entity exists. Triggers
 * include collision enter, stay and exit, player or button actions, timers, damage, linked
 * switches, cinematic events and external events. All of them end in activateSwitch or
 * deactivateSwitch, which send entitySwitchEvent calls to the targets. update() runs each frame
 * and advances timers, collision state, gravity and linked-switch checks, sharing the isOn,
 * pendingCollision, collidingNow and series-index fields with the trigger methods.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugLineToDraw;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.RewardBasket;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.hud.HUDManagerOLD;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Switch_v2 extends GameObject {
    /**
     * Re-entry guard for _deallocateClass; it is set for the duration of that call and cleared at
     * its end.
     */
    public boolean deallocating = false;
    /**
     * When true, activateSwitch and deactivateSwitch return at once; nothing in this class sets
     * it.
     */
    public boolean isLocked = false;

    /**
     * Map position x and y and the z rotation, copied by initParams; initFields uses startX and
     * startY only when the parent's ID is -1.
     */
    public float startX, startY, startZ;
    /**
     * Editor attributes; through the constructor this is the same dictionary as
     * entityMapInfo.attributes, so the two are read interchangeably below.
     */
    public DictionaryKeyValue properties;
    /**
     * Bounds points used to build a CollisionBlender when the switch is silent and has no
     * skeleton.
     */
    public float[] polygonPoints;
    /**
     * One rule per "|" segment of actorAttributes, in editor order; branching and series modes
     * depend on this order.
     */
    public SwitchRule_v2[] rules;
    /**
     * In random mode each activation takes randomActorCount indices from ruleIndexPool and stores
     * them in activeRuleIndices, so deactivation undoes only the rules that were picked.
     */
    public boolean isRandom;
    public int randomActorCount;
    public NumberPool<Integer> ruleIndexPool;
    public ArrayList<Integer> activeRuleIndices;

    public enum logicConditions{
        AND,
        OR,
        NA
    }
    /**
     * Set by linkBelongsTo; anything other than NA makes update() poll the linked switches and
     * keeps the switch updating off camera.
     */
    public logicConditions logicCondition = logicConditions.NA;

    /**
     * Range for the activation timer; when min and max are equal, updateActivateTimer keeps the
     * current duration instead of drawing a new one.
     */
    public float minTimerSec;
    public float maxTimerSec;
    /**
     * Activation timer, used only when activationType is ACTIVATION_TIMER; created from the map
     * attributes or from a timerSec switch event.
     */
    public Timer activateTimer;
    /**
     * Deactivation timer, ticked by updateDeactivateTimer when deactivationType is
     * DEACTIVATION_TIMER.
     */
    public Timer deactivateTimer;
    /**
     * Delay between a trigger and the actual activation; update() completes it by calling
     * activateSwitch(true, false).
     */
    public Timer delayTimer;
    /**
     * Gates restarting the activation timer until this switch is on, and makes the timer compare
     * its total against the level's elapsed time.
     */
    public Switch_v2 waitForSwitch;

    public String checkCollisionWith;
    public Entity checkEntity; //Only collide with this entity

    /**
     * pendingCollision stays true from the first contact until the exit is handled, while
     * collidingNow must be set again on every frame of contact; a collision exit is
     * pendingCollision true with collidingNow false.
     */
    public boolean pendingCollision;
    public boolean applyGravity;
    public boolean activatedByEnemies;
    public boolean showWarning; //shows a warning at the switch position
    public boolean isOn;
    /**
     * Consumed by the next playSwitchSound call, which then returns silently.
     */
    public boolean skipNextSound;

    /**
     * Holds one of the ACTIVATION_ codes below; DEACTIVATION_ codes go in deactivationType.
     */
    public int activationType;
    public int animationType;
    /**
     * Counts real activations only; with maxActivation 2, a third activateSwitch call returns
     * before doing anything, and -1 means no limit.
     */
    public int activationCount;
    public int maxActivation;
    public int deactivationType;
    public boolean collidingNow;
    /**
     * When set, updateFromParent passes 0 for the parent's movement on that axis.
     */
    public boolean staticX, staticY;

    /* States for Switch */

    private static final int ACTIVATION_COLLISION_ENTER = 1;
    private static final int ACTIVATION_PLAYER_ACTION = 2;
    private static final int ACTIVATION_REWARD_BASKET = 3;
    private static final int ACTIVATION_OTHER_SWITCH = 6;
    private static final int ACTIVATION_AUTOMATIC = 7;
    public static final int ACTIVATION_MUST_CALL_ACTIVATE_METHOD = 8;
    private static final int ACTIVATION_COLLISION_STAY = 9;
    private static final int ACTIVATION_TIMER = 10; //Special case. will check for Timer Limit (minTimerSec and maxTimerSec) and activate

    /**
     * These codes reuse the numbers of the activation codes (3 is both DEACTIVATION_TIMER and
     * ACTIVATION_REWARD_BASKET), which is safe only because each set is compared against its own
     * field.
     */
    private static final int DEACTIVATION_TIMER = 3;
    private static final int DEACTIVATION_COLLISION_ENTER = 1;
    private static final int DEACTIVATION_PLAYER_ACTION = 2;
    private static final int DEACTIVATION_NEVER = 5;
    private static final int DEACTIVATION_OTHER_SWITCH = 6;
    private static final int DEACTIVATION_AUTOMATIC = 7;
    private static final int DEACTIVATION_MUST_CALL_DEACTIVATE_METHOD = 8;
    private static final int DEACTIVATION_COLLISION_EXIT = 4;

    /**
     * SIGN plays ON and OFF animations with a sound, LEVER plays transition animations that settle
     * into idle poses, and SILENT has no skeleton and uses polygon collision.
     */
    private static final int ANIMATION_TYPE_SIGN = 1;
    private static final int ANIMATION_TYPE_SILENT = 2;
    private static final int ANIMATION_TYPE_LEVER = 3;

    //Branching Switches
    public float branchingCounter;
    /**
     * Branching is on when this is above 0. A counter below the target selects the first half of
     * rules, otherwise the second half: with 4 rules and target 3, counter 1 drives rules 0 and 1,
     * and counter 3 drives rules 2 and 3.
     */
    public float branchingTarget;
    public int seriesIndexActivate; // stores index of actor position in the series, so that to activate
    public int seriesIndexDeactivate; // stores index of actor position in the series, so that to deactivate
    public boolean hasBranching;
    public boolean isSeries;

    /**
     * An activation not triggered by the loop starts selfActivateTimer and sets
     * selfActivateRemaining to the loop count; each timer completion activates again and
     * decrements it, and update() stops the timer when it reaches 0.
     */
    public int selfActivateLoopCount;
    public int selfActivateRemaining;
    public Timer selfActivateTimer;

    /**
     * Blocks collision handling, player actions and damage; it is set by the "lastWave" activation
     * type, cinematic events and switch events.
     */
    public boolean ignoreCollisions;

    /**
     * Switch_v2 entries named in belongsTo, read by updateBelongsTo.
     */
    public ArrayList linkedSwitches;

    public float timeCounter = 0f;

    /**
     * Parsing waits for onCreate, because rule parsing and the collision setup rely on fields set
     * later in creation.
     */
    public Switch_v2(EntityMapInfo entityMapInfo) {
        super(9992, entityMapInfo);
        initParams(entityMapInfo.position[0] , entityMapInfo.position[1] , entityMapInfo.rotation[2] , entityMapInfo.attributes, entityMapInfo.bounds );

    }

    /**
     * Only stores raw values; nothing is parsed until initFields runs.
     */
    public final void initParams(float startX, float startY, float startZ, DictionaryKeyValue properties, float[] polygonPoints) {
        this.startX = startX;
        this.startY = startY;
        this.startZ = startZ;
        this.properties = properties;
        this.polygonPoints = polygonPoints;
    }

    /**
     * Velocity grows by 0.5 per call, not per second, and is capped at 8; from rest it reaches the
     * cap after 16 airborne calls. A larger y is further down here, since the bottom distance is
     * added to y.
     */
    private void applyGravity() {
        if (isOnGround) {
            return;
        }

        velocity.y += 0.5f;

        if (velocity.y > 8f)
            velocity.y = 8f;

        position.y += velocity.y * deltaTime;
    }

    /**
     * Runs from onCreate and again from resetGameObject. Rule parsing must come first because
     * activeRuleIndices is sized from rules. Activation settings must precede initAnimation, which
     * reads animationType, activatedByEnemies and maxHP.
     */
    private void initFields() {
        ID = 9992;
        // Map coordinates are used only when the parent's ID is -1; otherwise the current position
        // is kept.
        if (parent.ID == -1)
            position = new Point(startX, startY);
        velocity = new Point();

        pendingCollision = false;
        collidingNow = false;

        isOnGround =false;
        parseActorRules(properties);
        parseActivationSettings(properties, startZ);


        initAnimation(properties,polygonPoints);

        gameObject = this;
        activeRuleIndices = new ArrayList<>(rules.length);
    }

    /**
     * Callers check that animation is non-null, which holds only for non-silent types. Lever
     * switches play the off-to-on transition, and animationStateComplete then moves them to the
     * on-idle pose.
     */
    public final void playActivateAnimation()
    {
        if (animationType == ANIMATION_TYPE_SIGN) {
            animation.setAnimation(Constants.ON_ANIM,false,-1);
            playSwitchSound();
        } else
            animation.setAnimation(Constants.LEVER_OFF_TO_ON_ANIM,false, 1);
    }

    /**
     * Must run after every map entity exists, so it is called from onCreatedAllObjects and
     * resetGameObject rather than from initFields.
     */
    public final void linkActors() {
        /*-Link Actors-*/
        for (int i = 0; i < rules.length; i++) {
            String id = rules[i].getActorId();
            Entity e = findActor(id);
            // The error is reported, but the null entity is still stored in the rule.
            if (e == null)
                GameError.show(name + " could not find actor: " + id);

            rules[i].setEntity(e);
        }        /*-Set BelongsTo for Linked Actor-*/

        // belongsTo names either a comma list of switches, when logicCondition is present, or a
        // single entity to link.
        String belongsTo = (String) properties.get("belongsTo");
        if (belongsTo != null)
            linkBelongsTo(belongsTo);

        if (properties.containsKey("checkCollisionWith")) {
            checkCollisionWith = (String) properties.get("checkCollisionWith");
            // May be null when the name is unknown; update() then falls back to clearing
            // collidingNow each frame.
            checkEntity = (Entity) PolygonMap.entityMap.get(checkCollisionWith);
        }

        if (properties.containsKey("delayedActivationTime")) {
            float delaySec = Float.parseFloat((String) properties.get("delayedActivationTime"));
            delayTimer = new Timer(delaySec);
        }

        // Puts every target into its deactivated state at start or reset; passing true skips
        // targets that are WaveManager instances.
        deactivateSwitch(true);

        //Skip the next switch sound
        skipNextSound = true;
    }

    /**
     * tintColor holds four floats read as red, green, blue and alpha; without it the tint is
     * opaque white. It needs a skeleton, so it is called only from initAnimation.
     */
    public final void applyTint(DictionaryKeyValue properties) {
        float[] tint = null;
        if (properties != null && properties.get("tintColor") != null)
        {
            tint = Utility.parseFloatArray((String) properties.get("tintColor"));
        }
        else
        {
            tint = new float[] {1,1,1,1};
        }

        tintColor = new Color(tint[0],tint[1],tint[2],tint[3]);
        animation.spineSkeleton.skeleton.setColor(tintColor);
    }

    /**
     * This is to update the activate timer if the timer criteria satisfies
     */
    public final void updateActivateTimer() {
        if(activateTimer == null) {
            return;
        }
        //If switch is not ON, the timer isn't running and waitForSwitch (if any) is ON, restart the timer
        if(!activateTimer.isRunning() && !isOn && (waitForSwitch == null || waitForSwitch.isOn)) {
            // A new random duration is drawn only when a range is configured; equal bounds keep
            // the existing duration.
            if(minTimerSec > 0f || maxTimerSec > 0f) {
                if( maxTimerSec != minTimerSec) {
                    float timeSec = PlatformService.getRandomFloat(minTimerSec, maxTimerSec);
                    activateTimer.resetDuration(timeSec);
                }
            }
            activateTimer.end();
        }
        if (activateTimer.isRunning()) {
            // With a waitForSwitch and the game not paused, the timer's total is compared against
            // the level timer's elapsed seconds, so a 30 s total fires once the level has run 30 s
            // rather than 30 s after restart. When paused or without a waitForSwitch, the timer
            // ticks on its own.
            if (!Game.isInPause && waitForSwitch != null) {
                float needToActivate = activateTimer.getTotalSeconds();
                if(ViewGameplay.levelTimer.getElapsedSeconds() >= needToActivate) {
                    activateTimer.stop();
                    activate();
                }
            } else {
                if (activateTimer.tick()) {
                    activateTimer.stop();
                    activate();
                }
            }
        }
    }

    /**
     * Uses tickBy(deltaTime), unlike the activation timer's tick(); deactivation follows when it
     * reports completion.
     */
    public final void updateDeactivateTimer() {
        if (deactivateTimer != null) {
            if (deactivateTimer.isRunning()) {
                if (deactivateTimer.tickBy(deltaTime)) {
                    deactivateTimer.stop();
                    deactivate();
                }
            }
        }
    }

    /**
     * Entry point for events and triggers; the delay timer is honoured because isDelayTimerEnded
     * is false.
     */
    public void activate() {
        activateSwitch(false, false);
    }

    /**
     * @param isDelayTimerEnded : if true then the switch won't check for DelayTimer again
     * @param isSelfActivatedForLoop : if true then it was called by the selfActivateTimer
     */
    public final void activateSwitch(boolean isDelayTimerEnded, boolean isSelfActivatedForLoop) {
        debugLog("activate");
        // Guards run in order: lock, activation limit, then delay; any of them can end the call
        // before isOn changes.
        if (isLocked) return;

        //Is activation limit reached?
        if (!(maxActivation == -1 || activationCount < maxActivation)) return;

        //Is delay enabled?
        if (delayTimer != null && !isDelayTimerEnded) {
            // A second trigger while the delay runs is ignored; the first one starts the delay and
            // returns, and update() re-enters with isDelayTimerEnded true when it completes.
            if (delayTimer.isRunning()) return;    //Already triggered
            delayTimer.end();
            return;
        }
        isOn = true;
        Debug.log("Switch Activate: " + this);
        // Counted only here, so a delayed activation counts once, when the delay completes.
        activationCount++;

        if (animation != null)
            playActivateAnimation();

        // The deactivation countdown is tied to each activation, which lets a timer-deactivated
        // switch switch itself off after it turns on.
        if(deactivateTimer != null)
            deactivateTimer.end();
        //Activate each rule
        if (isRandom) { //Possible random-index has been shuffled in.
            // Cleared first so a later deactivation undoes only this activation's picks.
            activeRuleIndices.clear();
                for(int i = randomActorCount; i > 0; i--) {
                    Integer rand = (Integer)this.ruleIndexPool.take();
                    applyActivateRule(rules[rand]);
                    activeRuleIndices.add(rand);
                }
        } else if (hasBranching) {
            //Only activate first half of switch rules or other half, depending on branching counter
            if (branchingCounter < branchingTarget) {
                for (int i = 0; i < rules.length / 2; i++)
                    applyActivateRule(rules[i]);
            } else {
                for (int i = rules.length / 2; i < rules.length; i++)
                    applyActivateRule(rules[i]);
            }
        } else if (isSeries) { //Apply activation to 1 actor following a series. Cycle back to start
            // Each activation drives one rule and moves on: with 3 rules, activations hit rules 0,
            // 1, 2, 0. Deactivation keeps its own index.
            applyActivateRule(rules[seriesIndexActivate]);
            seriesIndexActivate++;
            if (seriesIndexActivate >= rules.length) {
                seriesIndexActivate = 0; //Cycle back to start
            }
        } else {
            for (int i = 0; i < rules.length; i++) {
                applyActivateRule(rules[i]);
            }
        }
        // Loop activations only count down, while any other activation restarts the loop with the
        // full count.
        if (isSelfActivatedForLoop)
            selfActivateRemaining--;
        else
        if (selfActivateLoopCount > 0) {
            selfActivateTimer.end();
            selfActivateRemaining = selfActivateLoopCount;
        }
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Activates on every update while overlapping, so activationCount grows each frame unless
     * maxActivation limits it.
     */
    public final void checkCollisionStay() {
        if (activationType == ACTIVATION_COLLISION_STAY && collidingNow && !ignoreCollisions) {
            activate();
        }
    }

    /**
     * Stale collision records on the entity are cleared before the overlap test; no overlap clears
     * collidingNow, which lets updateCollisionExit see the exit next frame.
     */
    public final void checkEntityCollision() {
        checkEntity.clearCollisions();
        if (isCollidingWith(checkEntity))
        {
            updateOnCollision();
        }
        else {
            collidingNow = false;
        }
    }

    /**
     * Runs early in update(), so it reads collidingNow as left by the previous frame plus any
     * updateOnCollision calls since; it acts once per contact because pendingCollision is then
     * cleared.
     */
    public final void updateCollisionExit()
    {
        if(pendingCollision && !collidingNow){
            if (!ignoreCollisions)
            {
                deactivateOnCollisionExit();
            }
            pendingCollision = false;
        }
    }

    /**
     * Activates the switch when the linked switches satisfy the logic condition
     */
    private void updateBelongsTo() {
        boolean status;
        switch (logicCondition) {
            case AND:
                status = true;
                for (int i = 0; i < linkedSwitches.size(); i++) status = status && ((Switch_v2) linkedSwitches.get(i)).isOn;
                if (status)
                    activate();
                break;
            case OR:
                status = false;
                for (int i = 0; i < linkedSwitches.size(); i++) status = status || ((Switch_v2) linkedSwitches.get(i)).isOn;
                if (status)
                    activate();
                break;
        }
    }

    /**
     * With logicCondition the names are split on commas into linkedSwitches; otherwise a single
     * entity is looked up and, if its ID is 113, linked as a RewardBasket.
     */
    public final void linkBelongsTo(String belongsTo) {
        if (properties.containsKey("logicCondition")) {
            String linked[] = belongsTo.split(",");
            linkedSwitches = new ArrayList();
            for (int i = 0; i < linked.length; i++)
                linkedSwitches.add((Switch_v2) (PolygonMap.getInstance().entityMap.get(linked[i])));

            // Lowercased so any letter case matches; an unknown word gives NA, and updateBelongsTo
            // then never runs.
            logicCondition = parseLogicCondition(((String) properties.get("logicCondition")).toLowerCase());
        } else {
            Entity e = (Entity) PolygonMap.entityMap.get(belongsTo);
            if(e == null) {
                return;
            }
            if (e.ID == 113) {
                linkRewardBasket((RewardBasket) e);
                activationType = ACTIVATION_REWARD_BASKET;
            }
        }
    }

    public final logicConditions parseLogicCondition(String condition) {
        switch (condition) {
            case "and":
                return logicConditions.AND;
            case "or":
                return logicConditions.OR;
            default:
                return logicConditions.NA;
        }
    }

    /**
     * Copies positionX and positionY activate values into the basket's reveal point; y is negated,
     * so a positionY of 120 gives a revealPoint.y of -120.
     */
    public final void linkRewardBasket(RewardBasket basket) {
        basket.linkedSwitch = this;

        for (int index = 0; index < rules.length; index++) {
            if (rules[index].getAttribute().equalsIgnoreCase("positionX"))
                basket.revealPoint.x = rules[index].getActivateValue();
            if (rules[index].getAttribute().equalsIgnoreCase("positionY"))
                basket.revealPoint.y = -rules[index].getActivateValue();
        }
    }

    public final void debugLog(String msg) {
        // Logs only for the switch named "Switch.023"; every other switch stays silent.
        if (name.equals("Switch.023"))
            Debug.log(name + " " + msg);
    }

    /**
     * Deactivates the switch
     */
    public void deactivate() {
        deactivateSwitch(false);
    }

    /**
     * Unlike activation, this ignores maxActivation and the delay, and it cancels any pending
     * delayed activation. activationCount is not reset.
     */
    public void deactivateSwitch(boolean isStartingDeactivations) {
        if (isLocked)
            return;

        isOn = false;
        Debug.log("Switch Dectivate: " + this);

        if (delayTimer != null) //Cancel any delayed activation
            delayTimer.stop();

        if (animation != null) {
            playIdleAnimation();
        }
        // In random mode only the last picks are undone; before any activation, including the
        // start-up call from linkActors, the list is empty and no event is sent.
        if (isRandom) {
            for (int i = 0; i < activeRuleIndices.count(); i++)
            {
                Integer ruleIndex = activeRuleIndices.get(i);
                applyDeactivateRule(rules[ruleIndex], isStartingDeactivations);
            }
        } else if (hasBranching) {
            //Only Deactivate first half of switch rules or other half, depending on branching counter
            if (branchingCounter < branchingTarget) {
                for (int i = 0; i < rules.length / 2; i++)
                    applyDeactivateRule(rules[i], isStartingDeactivations);
            } else {
                for (int i = rules.length / 2; i < rules.length; i++)
                    applyDeactivateRule(rules[i], isStartingDeactivations);
            }

        } else if (isSeries) { //Apply Deactivation to 1 actor following a series. Cycle back to start
            applyDeactivateRule(rules[seriesIndexDeactivate], isStartingDeactivations);
            seriesIndexDeactivate++;
            if (seriesIndexDeactivate >= rules.length) {
                seriesIndexDeactivate = 0; //Cycle back to start
            }
        } else
            for (int i = 0; i < rules.length; i++)
                applyDeactivateRule(rules[i], isStartingDeactivations);

        // Restores HP so a switch activated by damage can be shot again after it turns off.
        if (maxHP != 0f)
            currentHP = maxHP;
    }

    /**
     * Draws each link as two segments, switch to midpoint and midpoint to target, in two colours,
     * offset by the given camera position. A GlobalObject target ends drawing for that rule and
     * every later one.
     */
    public void drawRuleLinks(PolygonSpriteBatch spriteBatch, Point position) {
        if (rules == null) return;
        for (int i = 0; i < rules.length; i++) { //Draw links from switch to target

            Entity e = rules[i].getEntity();
            if(e instanceof GlobalObject){
                return;
            }
            if (e == null) continue;
            float midX = (e.position.x + this.position.x) / 2;
            float midY = (e.position.y + this.position.y) / 2;

            Bitmap.drawLine(spriteBatch, this.position.x - position.x, this.position.y - position.y, midX - position.x, midY - position.y, 3, 0, 255, 255, 255);

            Bitmap.drawLine(spriteBatch, midX - position.x, midY - position.y, e.position.x - position.x, e.position.y - position.y, 3, 0, 153, 255, 255);
        }
    }

    /**
     * Debug-only; queues a red line from the switch to the target in ViewGameplay.debugLines.
     */
    public final void drawDeactivateLine(Entity other) {
        if (!Debug.enabled)
            return;

        DebugLineToDraw line = new DebugLineToDraw(0.4f);
        line.startX = position.x;
        line.startY = position.y;
        line.endX = other.position.x;
        line.endY = other.position.y;
        line.color = new ColorRGBA(255, 50, 50, 255);
        ViewGameplay.debugLines.add(line);
    }

    /**
     * Timers are cancelled before being nulled, and checkEntity is deallocated as well; the flag
     * is cleared at the end, so a later call runs again.
     */
    @Override
    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;
        rules = null;
        applyGravity = false;

        if(deactivateTimer != null) deactivateTimer.cancel();
        deactivateTimer = null;
        if(activateTimer != null) activateTimer.cancel();
        activateTimer = null;

        if (checkEntity != null) checkEntity._deallocateClass();
        checkEntity = null;
        properties = null;
        polygonPoints = null;

        super._deallocateClass();
        deallocating = false;
    }

    public final void drawActivateLine(Entity other) {
        if (!Debug.enabled)
            return;

        DebugLineToDraw line = new DebugLineToDraw(0.4f);
        line.startX = this.position.x;
        line.startY = this.position.y;

        line.endX = other.position.x;
        line.endY = other.position.y;
        line.color = new ColorRGBA(50, 255, 50, 255);
        ViewGameplay.debugLines.add(line);
    }

    @Override
    public float calculateDistFromCenterToBottomCollider() {
        // With y growing downward, this is a positive distance from the centre to the collider's
        // bottom.
        return (collision.getBottom() - position.y);
    }

    @Override
    public float calculateDistFromCenterToTopCollider() {
        return (position.y - collision.getTop());
    }

    /**
     * Knives never damage a switch.
     */
    @Override
    public boolean allowTakeDamageFromKnife() {
        return false;
    }

    /**
     * Goes through an apply's  Rule's Activate list
     **/
    public final void applyActivateRule(SwitchRule_v2 rule) {
        // -999 is the DONT_CARE/"---" marker set by parseActorRules; such rules send nothing on
        // activation.
        if (rule.getActivateValue() == -999f)
            return;

        Entity actor = rule.getEntity();
        //Is it GLOBAL_PLAYER?
        if (actor.ID == 100) {
            //Apply to each player
            Iterator<Player> it = ViewGameplay.playerQuery.getPlayers().iterator();
            while (it.hasNext()) {
                Player player = it.next();
                sendActivateEvent(rule, player);
                drawActivateLine(player);
            }
        } else {
            sendActivateEvent(rule, actor);
            drawActivateLine(actor);
        }
    }

    public final void sendActivateEvent(SwitchRule_v2 rule, Entity actor) {
        // A null string means the rule is numeric. A string of "---" sends nothing, and any other
        // string is sent as is, even if a number was also parsed.
        if (rule.getActivateString() == null) {
            actor.entitySwitchEvent(this, rule.getAttribute(), rule.getActivateValue());
        } else if (!rule.getActivateString().equalsIgnoreCase("---")) {
            actor.entitySwitchEvent(this, rule.getAttribute(), rule.getActivateString());
        }
    }

    /**
     * Flips the state through the public entry points, so the lock, limit and delay rules still
     * apply.
     */
    public final void toggle() {
        if (isOn)
            deactivate();
        else
            activate();
    }

    /**
     * Returns the field itself, not a copy.
     */
    public SwitchRule_v2[] getRules() {
        return rules;
    }

    /**
     * Goes through an apply's  Rule's DeActivate list
     **/
    public final void applyDeactivateRule(SwitchRule_v2 rule, boolean skipWaveManager) {
        // skipWaveManager is true only for the start-up deactivation from linkActors, so
        // WaveManager targets are not switched off at level start or reset.
        if (rule.getDeactivateValue() == -999f)
            return;

        Entity actor = rule.getEntity();
        if (skipWaveManager && actor instanceof WaveManager)
            return;

        //Is it GLOBAL_PLAYER?
        if (actor.ID == 100) {
            //Apply only to each player
            Iterator<Player> it = ViewGameplay.playerQuery.getPlayers().iterator();
            while (it.hasNext()) {
                Player player = it.next();
                sendDeactivateEvent(rule, player);
                drawDeactivateLine(player);
            }
        } else {
            sendDeactivateEvent(rule, actor);
            drawDeactivateLine(actor);
        }
    }

    /**
     * Names not in the entity map but containing "currentCam" resolve to the GlobalObject
     * instance; other unknown names return null.
     */
    public final Entity findActor(String actorName) {
        Entity actor = (Entity) PolygonMap.entityMap.get(actorName);
        if (actor == null) {
            if (actorName.contains("currentCam")) {
                actor = GlobalObject.getInstance(null);
            }
        }

        return actor;
    }

    public final void sendDeactivateEvent(SwitchRule_v2 rule, Entity actor) {
        if (rule.getDeactivateString() == null) {
            actor.entitySwitchEvent(this, rule.getAttribute(), rule.getDeactivateValue());
        } else if (!rule.getDeactivateString().equalsIgnoreCase("---")) {
            actor.entitySwitchEvent(this, rule.getAttribute(), rule.getDeactivateString());
        }
    }

    /**
     * External event 603 counts as a collision only when no checkEntity is set; otherwise update()
     * runs its own overlap test.
     */
    public void checkCollisionWithCheckEntity()
    {
        if(checkEntity == null)
        {
            updateOnCollision();
        }
    }

    public final boolean isCollidingWith(Entity e)
    {
        // Entities without a game object or collision are tested as a rectangle from their left,
        // top, right and bottom fields.
        if(e.gameObject == null || e.gameObject.collision == null) // not a gameobject
        {
            return collision.overlapsRect(e.left, e.top, e.right, e.bottom);
        }
        return e.isCollisionWith(collision);
    }

    public boolean isActive() {
        return isOn;
    }

    /**
     * True when a player action would change the state: it would activate while off or deactivate
     * while on.
     */
    public boolean isPlayerActionPending() {
        if ((activationType == ACTIVATION_PLAYER_ACTION && !isOn) || (deactivationType == DEACTIVATION_PLAYER_ACTION && isOn)) {
            return true;
        }
        return false;
    }

    public final void handleCollisionEnter() {
        debugLog("onCollisionEnter");

        // When both types are collision enter, each new contact toggles; returning here keeps the
        // activation below from being undone at once by the deactivation check.
        if (activationType == ACTIVATION_COLLISION_ENTER && deactivationType == DEACTIVATION_COLLISION_ENTER) {
            toggle();
            return;
        }

        if (activationType == ACTIVATION_COLLISION_ENTER && !isOn)
            activate();

        if (deactivationType == DEACTIVATION_COLLISION_ENTER && isOn)
            deactivate();
    }

    public final void deactivateOnCollisionExit() {
        if (deactivationType == DEACTIVATION_COLLISION_EXIT) deactivate();
    }

    /**
     * An automatic switch turns on when woken, unless it is already on.
     */
    @Override
    public void onAwake() {
        if (activationType == ACTIVATION_AUTOMATIC && !isOn) {
            activate();
        }
    }

    @Override
    public void onCinematicEvent(String key, String values[], Cinematic view) {
        if (key.equalsIgnoreCase("activate")) {
            activate();
        } else if (key.equalsIgnoreCase("deactivate")) {
            deactivate();
        }
        else if (key.equalsIgnoreCase("ignoreCollisions")) {
            //if switch isn't deactivated this won't do anything
            ignoreCollisions = values[1].equals("1");
        }

    }

    @Override
    public boolean onCollision(GameObject other) {
        // Non-silent switches touching a spawner snap onto its top and become its child. With the
        // spawner's top at 100 and a switch height of 40, y becomes 100 - 20 + 3 = 83.
        if (Constants.isSpawnerId(other.ID) && animationType != ANIMATION_TYPE_SILENT) {
            //snap on top of the other object
            if (position.y + collision.getHeight() / 2f >  other.collision.getTop() && !other.isOnGround) {
                velocity.y = 0;
                isOnGround = true;
                other.addChild(this);
                position.y = other.collision.getTop() - collision.getHeight() / 2f + 3f;
            }
            return false;
        }

        // Any enemy contact counts as a collision, whether or not activatedByEnemies is set.
        if (other.isEnemy) {
            updateOnCollision();
        }

        return false;
    }

    @Override
    public void onCreate() {
        initFields();
    }

    @Override
    public void onCreatedAllObjects() {
        if (showWarning) //Create this now;
            HUDManagerOLD.addWarning(position);
        linkActors();
        //For randomising actor rules, combing through and picking unique rules (to avoid assigning 2 of the same rule), placing the ruleIndex in the pool
        int ruleIndexPoolLength = rules.length;
        Integer[] numberPool = new Integer[ruleIndexPoolLength];

        for(int index = 0; index < ruleIndexPoolLength; index++){
            numberPool[index] = index;
        }
        ruleIndexPool = new NumberPool<>(numberPool);

        // "---" is the default, meaning no switch to wait for; otherwise the pair goes to
        // PolygonMap.addSwitch and this switch is flagged with setRemove(true).
        String switchID = (String)entityMapInfo.attributes.getOrDefault("waitForSwitch", "---");
        if(!switchID.equalsIgnoreCase("---")) {
            waitForSwitch = (Switch_v2)PolygonMap.entityMap.get(switchID);
            PolygonMap.getInstance().addSwitch(this, waitForSwitch);
            setRemove(true);
        }
    }

    @Override
    public void onExternalEvent(int eventID, Entity event) {
        switch (eventID) {
            case 10:
                takeDamage(event);
                break;
            case 603:
                checkCollisionWithCheckEntity();
                break;
            case 604: // External activate event
                activate();
                break;
            case 605:
                handlePlayerAction();
                break;
            case 608:
                handleButtonAction();
                break;
        }

    }

    /**
     * An automatic-deactivation switch turns off when put to sleep.
     */
    @Override
    public void onSleep() {
        super.onSleep();
        if (deactivationType == DEACTIVATION_AUTOMATIC) deactivate();
    }

    @Override
    public void onSwitchEvent(Switch_v2 gameObject, String name, float param) {
        // Matching uses contains, so "deactivate" also lands here; the param decides, with 0
        // deactivating and anything else activating.
        if (name.contains("activate")) {
            if (param != 0) {
                activate();
            }
            else deactivate();
        } else if (name.contains("ignoreCollisions")) {
            //if switch isn't deactivated this won't do anything
            ignoreCollisions = param == 1;
        } else if (name.contains("timerSec")) {
            // Switches to timer activation with a fixed duration: a param of 5 sets both bounds to
            // 5.
            activationType = ACTIVATION_TIMER;
            minTimerSec = param;
            maxTimerSec = param;

            //Create Timer
            float timer = PlatformService.getRandomFloat(minTimerSec, maxTimerSec);
            activateTimer = new Timer(timer);
        } else if (name.contains("deactivationTimerSec")) {
            deactivationType = DEACTIVATION_TIMER;
            deactivateTimer = new Timer(param);
        } else if (name.contains("increaseBranchingCounter")) {
            // Clamped to 0..target: with a target of 3 and a counter of 2, an increase of 2 gives
            // 3, which selects the second rule half.
            branchingCounter += param;
            if (branchingCounter >= branchingTarget) branchingCounter = branchingTarget;
        } else if (name.contains("decreaseBranchingCounter")) {
            branchingCounter -= param;
            if (branchingCounter < 0) branchingCounter = 0;
        } else if (name.contains("resetBranchingCounter")) {
            branchingCounter = param;
        }

    }

    @Override
    public void onSwitchEvent(Switch_v2 gameObject, String name, String param) {
        if (name.contains("ignoreCollisions")) {
            // Boolean.parseBoolean accepts "true" in any letter case; every other string gives
            // false.
            ignoreCollisions = Boolean.parseBoolean(param);
        }else if (name.contains("timerSec")) {
            activationType = ACTIVATION_TIMER;
            // "2-4" sets the bounds to 2 and 4, while a single number sets both; only activation
            // timing can be changed this way.
            if(param.contains("-")){
                String timerList[] = param.split("-");
                minTimerSec = Float.parseFloat(timerList[0]);
                maxTimerSec = Float.parseFloat(timerList[1]);
            } else {
                float time = Float.parseFloat(param);
                minTimerSec = time;
                maxTimerSec = time;
            }

            //Create Timer
            float timer = PlatformService.getRandomFloat(minTimerSec, maxTimerSec);
            activateTimer = new Timer(timer);
        }
    }

    /**
     * The camera's left and right edges are pulled inward by cameraOffsetX in screen space and
     * converted back to world space. A switch outside that horizontal band ignores contact and
     * leaves its collision flags unchanged.
     */
    public final void updateOnCollision() {
        float cameraLeftEdge  = Utility.screenToWorldX(Utility.worldToScreenX(CameraController.getLeft()) + GameManager.cameraOffsetX);
        float cameraRightEdge  = Utility.screenToWorldX(Utility.worldToScreenX(CameraController.getRight()) - GameManager.cameraOffsetX);
        //Only apply collision when the switch is within the camera edges
        if (left > cameraRightEdge || right < cameraLeftEdge) {
            return;
        }
        debugLog("1");
        if (ignoreCollisions)
            return;
        debugLog("2");
        // Only the first frame of a contact counts as an enter; later frames just refresh the
        // flags that updateCollisionExit reads.
        if (!pendingCollision) {
            debugLog("3");
            handleCollisionEnter();
        }

        collidingNow = true;
        pendingCollision = true;
    }

    /**
     * The switch stays when its parent is removed.
     */
    @Override
    public boolean removeWithParent() {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        if (animation != null)
            SpineSkeleton.renderAtPoint(spriteBatch, animation.spineSkeleton.skeleton, cameraPoint);

        // Debug text is stacked at fixed vertical offsets: HP at 0, activation at 10, deactivation
        // at 30, self-activation at 50.
        if (Debug.enabled && maxHP > 0f) {
            drawString(spriteBatch, "Switch HP: "+ currentHP, 0, cameraPoint);
        }

        if (Debug.enabled && activateTimer !=null) {
            drawString(spriteBatch, "Activate in :- " + (activateTimer.getDurationSeconds() - activateTimer.getElapsedSecondsWhole()), 10, cameraPoint);
        }

        if (Debug.enabled && deactivateTimer !=null) {
            drawString(spriteBatch, "Deactivate in :- " + (deactivateTimer.getDurationSeconds() - deactivateTimer.getElapsedSecondsWhole()), 30, cameraPoint);
        }

        if (Debug.enabled &&selfActivateTimer != null) {
            if(selfActivateTimer.isRunning()){
                drawString(spriteBatch, "Self Activate in :- " + selfActivateTimer.getRemainingSeconds(), 50, cameraPoint);
            }
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        super.paintDebug(spriteBatch, cameraPoint);
        drawBounds(spriteBatch, cameraPoint);
        collision.draw(spriteBatch, cameraPoint);

        String str = "off ";
        if (isOn)
            str = "on ";

        drawString(spriteBatch, str, -50, cameraPoint);

        if (delayTimer != null && delayTimer.isRunning())
            drawString(spriteBatch, "" + delayTimer.getRemainingSeconds(), -100, cameraPoint);
    }

    /**
     * Handles external event 608, and acts only when the matching type is "button".
     */
    public final void handleButtonAction() {
        if (!isOn && activationType == ACTIVATION_MUST_CALL_ACTIVATE_METHOD)
            activate();
        else if (isOn && deactivationType == DEACTIVATION_MUST_CALL_DEACTIVATE_METHOD)
            deactivate();
    }

    public final void handlePlayerAction() {
        // ignoreCollisions blocks player actions too, not only contact.
        if (ignoreCollisions) {
            return;
        }
        if (!isOn && activationType == ACTIVATION_PLAYER_ACTION)
            activate();
        else if (isOn && deactivationType == DEACTIVATION_PLAYER_ACTION)
            deactivate();
    }

    /**
     * Re-parses the settings and re-links the targets; ruleIndexPool is built only in
     * onCreatedAllObjects, so this does not rebuild it.
     */
    @Override
    public void resetGameObject() {

        activationCount = 0;
        initFields();
        linkActors();
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true, and such switches are added to PolygonMap's
        // resettableSwitches list.
        keepAlive = Boolean.parseBoolean((String)entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if(keepAlive) {
            PolygonMap.getInstance().resettableSwitches.add(this);
        }
    }
    /**
     * Timers and linked-switch logic keep the switch updating off camera so countdowns and polling
     * continue.
     */
    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        if (deactivateTimer != null) {
            return true;
        }

        if (activateTimer != null) {
            return true;
        }

        if (!logicCondition.equals(logicConditions.NA)) {
            return true;
        }

        return super.shouldUpdateObject(cameraBounds);
    }

    public final void playSwitchSound() {
        // The skip flag swallows exactly one request. Only the ON and OFF animations, used by sign
        // switches, make a sound.
        if (skipNextSound) {
            skipNextSound = false;
            return;
        }
        if(animation!=null)
        {
            if ( animation.currentAnimation == Constants.ON_ANIM || animation.currentAnimation == Constants.OFF_ANIM)
            {
                SoundManager.playSoundLooped(379, false);
            }
        }

    }

    @Override
    public void takeDamage(Entity other, float damage) {
        if(ignoreCollisions) {
            return;
        }
        if(other.type != 1) {
            return;
        }
        if (currentHP > 0) {
            currentHP -= damage;
            if (currentHP <= 0) {
                currentHP = 0;
                activate();
            }
        }
    }

    public final void parseActorRules(DictionaryKeyValue properties) {
        // Each "|" segment is "actor,attribute,activate,deactivate", and the actorAttributes
        // property must be present. "Door,positionY,100,0" gives numbers, while
        // "Light,state,on,---" fails float parsing and stores the strings "on" and "---".
        String actorAttributes = ((String) properties.get("actorAttributes")).trim();
        String[] actorRules = Utility.splitString(actorAttributes, "|");
        SwitchRule_v2[] parsedRules = new SwitchRule_v2[actorRules.length];

        for (int i = 0; i < actorRules.length; i++) {
            // Any segment containing "showWarning" enables the warning marker.
            if(actorRules[i].contains("showWarning")) showWarning = true;
            String[] str = Utility.splitBy(actorRules[i], ",");
            parsedRules[i] = new SwitchRule_v2();
            parsedRules[i].setActorId(str[0].trim());    // ActorId
            parsedRules[i].setAttribute(str[1].trim());    // Actor attribute
            String activateValue = str[2].trim();
            String deactivateValue = str[3].trim();
            try {
                if (activateValue.equalsIgnoreCase("DONT_CARE") || activateValue.equalsIgnoreCase("---"))
                    parsedRules[i].setActivateValue(-999f);
                else
                    parsedRules[i].setActivateValue(Float.parseFloat(activateValue));

                if (deactivateValue.equalsIgnoreCase("DONT_CARE") || deactivateValue.equalsIgnoreCase("---"))
                    parsedRules[i].setDeactivateValue(-999f);
                else
                    parsedRules[i].setDeactivateValue(Float.parseFloat(deactivateValue));
            } catch (NumberFormatException e) {
                if (activateValue.equalsIgnoreCase("DONT_CARE") || activateValue.equalsIgnoreCase("---"))
                    parsedRules[i].setActivateString("---");
                else
                    parsedRules[i].setActivateString(activateValue);

                if (deactivateValue.equalsIgnoreCase("DONT_CARE") || deactivateValue.equalsIgnoreCase("---"))
                    parsedRules[i].setDeactivateString("---");
                else
                    parsedRules[i].setDeactivateString(deactivateValue);
            }
        }
        rules = parsedRules;
    }

    @Override
    public void update() {
       	// Steps run in order: delay, self-activation loop, collision exit and stay, gravity,
       	// overlap with checkEntity, timers, animation, collision, children, then linked switches.
       	saveOldParameters();

        //Is there a delayed activation timer?
        if (delayTimer != null) {
            if (delayTimer.tick()) {
                delayTimer.stop();
                // Passing true skips the delay check so the completed delay activates instead of
                // restarting.
                activateSwitch(true, false);
            }
        }

        if (selfActivateTimer != null) {
            if (selfActivateTimer.tick()) {
                // Loop activations bypass the delay and count down selfActivateRemaining.
                activateSwitch(true, true);
                if (selfActivateRemaining == 0) {
                    selfActivateTimer.stop();
                }
            }
        }
        updateCollisionExit();
        checkCollisionStay();

        if (applyGravity) {
            // Collider distances are taken before moving so snapToGround can use the bottom
            // offset.
            distanceFromCenterToBottom = calculateDistFromCenterToBottomCollider();
            distanceFromCenterToTop = calculateDistFromCenterToTopCollider();
            applyGravity();
            snapToGround();
        }

        //Check if clipping anything
        if (checkEntity != null) {
            checkEntityCollision();
        } else
            collidingNow = false;


        if (activationType == ACTIVATION_TIMER) {
            updateActivateTimer();
        }

        if (deactivationType == DEACTIVATION_TIMER) {
            updateDeactivateTimer();
        }

        if(animation != null)
            animation.update();
        updateCollision();
        updateChildren();
        if (logicCondition != logicConditions.NA) updateBelongsTo();
    }

    public final void snapToGround() {
        // Cleared every call and set only when a usable ground polygon is found below.
        isOnGround = false;

        // Probes 1 unit below the collider bottom, and the nearest polygon found is cached in
        // belowCollisionPoly for the next search.
        Point tempPosition = new Point(position.x, position.y + distanceFromCenterToBottom + 1);
        CollisionPoly nearestPoly = PolygonMap.getInstance().getCollisionPolyNear(tempPosition.x, tempPosition.y, belowCollisionPoly);
        if (nearestPoly != null)
            belowCollisionPoly = nearestPoly;

        if (nearestPoly != null && !nearestPoly.isHurtNoCollision) {
            //Poly snap to this is a non hurtNoCollision poly
            float[] yPoints = nearestPoly.getYIntersections(position.x);
            int index = Utility.nearestIndex(yPoints, position.y);
            float y  = yPoints[index];
            // The switch is placed at the intersection nearest its y, minus half the bottom
            // distance: an intersection at 200 with a distance of 20 gives y = 190.
            position.y = y - distanceFromCenterToBottom / 2;
            isOnGround = true;
        }
    }

    @Override
    public void animationEvent(int type, float value, String name) {
    }

    @Override
    public void animationStateComplete(int animId) {
        // Lever transitions settle into the matching idle pose once they finish.
        if (animId == Constants.LEVER_OFF_TO_ON_ANIM) {
            animation.setAnimation(Constants.LEVER_ON_IDLE_ANIM,false,-1
            );
        } else if (animId == Constants.LEVER_ON_TO_OFF_ANIM) {
            animation.setAnimation(Constants.LEVER_OFF_IDLE_ANIM,false,-1);
        }
    }

    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        // A static axis passes 0 instead of the parent's move on that axis.
        super.updateFromParent(this.staticX ? 0 : dx, this.staticY ? 0 : dy, dtheta, sin, cos);
    }

    @Override
    public void updateObjectBounds() {
        // Bounds come from the collider; when there is none, the previous bounds stay.
        if (collision != null) {
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
        }
    }

    /**
     * Unknown strings keep the collisionEnter and collisionExit defaults. "enemies" and "lastWave"
     * match no activation branch, so they stay collision enter, setting activatedByEnemies or
     * ignoreCollisions respectively.
     */
    public final void parseActivationSettings(DictionaryKeyValue properties, float startZ) {
        /*Set Activation/DeActivation Settings*/
        //default: ACTIVATION_COLLISION_ENTER
        String activationTypeStr = (String) properties.getOrDefault("activationType", "collisionEnter");
        activationType = ACTIVATION_COLLISION_ENTER;

        if (activationTypeStr.equals("collisionStay")) activationType = ACTIVATION_COLLISION_STAY;
        else if (activationTypeStr.equals("playerAction")) activationType = ACTIVATION_PLAYER_ACTION;
        else if (activationTypeStr.equals("rewardBasket")) activationType = ACTIVATION_REWARD_BASKET;
        else if (activationTypeStr.equals("otherSwitch"))
            activationType = ACTIVATION_OTHER_SWITCH;
        else if (activationTypeStr.equals("automatic")) activationType = ACTIVATION_AUTOMATIC;
        else if (activationTypeStr.equals("button"))
            activationType = ACTIVATION_MUST_CALL_ACTIVATE_METHOD;
        else if (activationTypeStr.equals("timer")) {
            activationType = ACTIVATION_TIMER;
            String timerSecStr = (String) properties.getOrDefault("timerSec", "1");
            String timerSecOffsetStr = (String) properties.getOrDefault("timerSecOffset", "0");

            // The offset is added to both bounds: "0.5-1" with an offset of "2" gives a range of
            // 2.5 to 3 seconds.
            if (timerSecStr.contains("-")) { //Random activation time range, e.g. 0.5-1 means from 0.5 to 1 second
                String timerList[] = timerSecStr.split("-");
                minTimerSec = Float.parseFloat(timerList[0]);
                maxTimerSec = Float.parseFloat(timerList[1]);
                minTimerSec += Float.parseFloat(timerSecOffsetStr);
                maxTimerSec += Float.parseFloat(timerSecOffsetStr);
            } else {
                float time = Float.parseFloat(timerSecStr);
                minTimerSec = time;
                maxTimerSec = time;
                minTimerSec += Float.parseFloat(timerSecOffsetStr);
                maxTimerSec += Float.parseFloat(timerSecOffsetStr);
            }
            float timer = PlatformService.getRandomFloat(minTimerSec, maxTimerSec);
            activateTimer = new Timer(timer);
        } else if (activationTypeStr.equals("lastWave")) {
            ignoreCollisions = true;
        }

        String deactivationTypeStr = (String) properties.getOrDefault("deactivationType", "collisionExit");
        deactivationType = DEACTIVATION_COLLISION_EXIT;
        if (deactivationTypeStr.equals("collisionEnter")) deactivationType = DEACTIVATION_COLLISION_ENTER;
        else if (deactivationTypeStr.equals("never")) deactivationType = DEACTIVATION_NEVER;
        else if (deactivationTypeStr.equals("playerAction"))
            deactivationType = DEACTIVATION_PLAYER_ACTION;
        else if (deactivationTypeStr.equals("timer")) {
            deactivationType = DEACTIVATION_TIMER;
            String timerSecStr = (String) properties.getOrDefault("deactivationTimerSec", "1");
            float timer = Float.parseFloat(timerSecStr);
            deactivateTimer = new Timer(timer);
        } else if (deactivationTypeStr.equals("otherSwitch"))
            deactivationType = DEACTIVATION_OTHER_SWITCH; //Other switch will call respective behaviour
        else if (deactivationTypeStr.equals("automatic"))
            deactivationType = DEACTIVATION_AUTOMATIC;
        else if (deactivationTypeStr.equals("button"))
            deactivationType = DEACTIVATION_MUST_CALL_DEACTIVATE_METHOD;


        //if we want the switch to activate after some interval? Then how many times?
        if(entityMapInfo.attributes.containsKey("selfActivateLoopCount")){
            selfActivateLoopCount = Integer.parseInt((String) entityMapInfo.attributes.get("selfActivateLoopCount"));
            selfActivateTimer = new Timer((String)entityMapInfo.attributes.get("selfActivateTimer"));
            selfActivateTimer.setAutoReset(true);
        }
        if(entityMapInfo.attributes.containsKey("hp")){
            maxHP = currentHP = Float.parseFloat((String)entityMapInfo.attributes.get("hp"));
        }
        // isRandom and isSeries depend only on the key being present; the value is not read.
        if(entityMapInfo.attributes.containsKey("isRandom")){
            isRandom = true;
        }
        if(entityMapInfo.attributes.containsKey("isSeries")){
            isSeries = true;
        }
        randomActorCount = 1; // default
        if(entityMapInfo.attributes.containsKey("randomActors")){
            randomActorCount = Integer.parseInt((String)entityMapInfo.attributes.get("randomActors"));
        }

        if (((String) properties.getOrDefault("activationType", "collisionEnter")).equals("enemies")) {
            activatedByEnemies = true;
        }
        /*Animation Type*/
        String animationTypeStr = (String) properties.getOrDefault("animationType", "false");
        // The default "false" selects silent, and only "lights" and "lever" give a skeleton.
        animationType = ANIMATION_TYPE_SILENT;

        if (animationTypeStr.equals("lights")) animationType =  ANIMATION_TYPE_SIGN;
        else if (animationTypeStr.equals("lever")) animationType = ANIMATION_TYPE_LEVER;

        /*Gravity*/
        if (((String) properties.getOrDefault("applyGravity", "true")).equals("true"))
            applyGravity = true;

        //If animationType is Non-Silent, gravity can be ignored
        if (animationType != ANIMATION_TYPE_SILENT) applyGravity  = false;

        /*MaxActivationCount*/
        maxActivation = Integer.parseInt((String) properties.getOrDefault("maxActivation","-1"));

        // Parsed as an integer but stored as a float, so fractional targets are rejected.
        branchingTarget = Integer.parseInt((String) properties.getOrDefault("branchingTargetCounter", "0"));
        if (branchingTarget > 0) hasBranching = true;
        setParentName(properties);

        //Keep the switch fixed on an axis when following its parent
        staticX = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("staticX", "false"));
        staticY = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("staticY", "false"));
    }

    public final void initAnimation(DictionaryKeyValue properties, float[] polygonPoints) {
        // Non-silent switches get a skeleton with a Spine bounding-box collider, while silent ones
        // use the map polygon.
        if (animationType != ANIMATION_TYPE_SILENT) {
            SkeletonResources skres = PolygonMap.getInstance().loadSkeletonResources(entityMapInfo,"switch");
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, skres, true));
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
            playIdleAnimation();
            // Lever switches then jump straight to the off-idle pose instead of waiting for the
            // transition.
            if (animationType == ANIMATION_TYPE_LEVER) animation.setAnimation(Constants.LEVER_OFF_IDLE_ANIM,false,1);
            applyTint(properties);
        } else
            collision = new CollisionBlender(this, polygonPoints);

        // Tag precedence: enemy activation, then "switch" when maxHP is 0, otherwise
        // "switch_with_bullet"; maxHP must already be parsed.
        if(activatedByEnemies){
            collision.setTag("switch_with_enemy");
        }else
        if (maxHP == 0) collision.setTag("switch");
        else collision.setTag("switch_with_bullet");
        collision.update();
    }

    public void updateCollision(){
        collision.update();
    }

    /**
     * A lever that is already off-idle keeps that pose instead of replaying the on-to-off
     * transition.
     */
    public final void playIdleAnimation() {
        if (animationType == ANIMATION_TYPE_SIGN) {
            animation.setAnimation(Constants.OFF_ANIM,false,-1);
            playSwitchSound();
        } else {
            if (animation.currentAnimation != Constants.LEVER_OFF_IDLE_ANIM)
                animation.setAnimation(Constants.LEVER_ON_TO_OFF_ANIM,false, 1);
        }
    }
}
