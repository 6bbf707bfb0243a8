/*
 * Owns one enemy's state objects in a map keyed by integer id and decides which one is current.
 * The constructor registers every state, then calls refreshState, which picks the start state from
 * the enemy's settings and enters it, so currentState is set before any other call. The enter
 * methods and enterNextState move between states through setState, which runs the old state's
 * exitState and then the new state's enterState. Ids are plain integers, so a state is reachable
 * only through the id it was registered under.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyState;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateAimTarget;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateAttack;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateAutoMove;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateCharge;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateChaser;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateDance;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateDie;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateEntry;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateFall;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateGetUp;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateShieldKnockback;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateHurt;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateKnockBack;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStatePatrol;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateRoll;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateShieldDash;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateShoot;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateStand;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateStrafe;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateStuckIn;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateTaunt;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateThrown;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyStateManager
{
    public boolean stateLocked = false;
    public EnemyState currentState;
    public EnemyJA4 enemy;

    /**
     * The states map comes from the field initializer further down, which Java runs before this
     * body, so it already exists here.
     */
    public EnemyStateManager(EnemyJA4 enemy)
    {
        this.enemy = enemy;

        // Create state objects
        states.put(12, new EnemyStateEntry(enemy, this, 12));
        states.put(20, new EnemyStateStand(enemy, this, 20));
        states.put(19, new EnemyStateFall(enemy, this, 19));
        states.put(1, new EnemyStatePatrol(enemy, this, 1));
        states.put(4, new EnemyStateAttack(enemy, this, 4));
        states.put(16, new EnemyStateShoot(enemy, this, 16));
        states.put(10, new EnemyStateHurt(enemy, this, 10));
        states.put(30, new EnemyStateDance(enemy, this, 30));
        states.put(11, new EnemyStateDie(enemy, this, 11));
        states.put(9, new EnemyStateThrown(enemy, this, 9));
        states.put(25, new EnemyStateChaser(enemy, this, 25));
        // Id 15 is registered only for enemies with a knock-back animation, so enterKnockBack
        // depends on that flag being set before construction.
        if (this.enemy.hasKnockBackAnim)
            states.put(15, new EnemyStateKnockBack(enemy, this, 15));
        states.put(13, new EnemyStateGetUp(enemy, this, 13));
        states.put(17, new EnemyStateShieldKnockback(enemy, this, 17));
        states.put(5, new EnemyStateTaunt(enemy, this, 5));
        states.put(21, new EnemyStateAimTarget(enemy, this, 21));
        states.put(24, new EnemyStateAutoMove(enemy, this, 24));
        states.put(26, new EnemyStateStuckIn(enemy, this, 26));
        states.put(27, new EnemyStateRoll(enemy, this, 27));
        // The ids getStateForName gives "charge", "strafe" and "dash", and the idle that
        // enterIdleState enters.
        states.put(3, new EnemyStateCharge(enemy, this, 3));
        states.put(7, new EnemyStateStrafe(enemy, this, 7));
        states.put(18, new EnemyStateShieldDash(enemy, this, 18));
        states.put(22, new EnemyStateStand(enemy, this, 22));

        initStates();

        // Must come last: refreshState reads the enemy's fields and the registered states, and it
        // gives currentState its first value.
        refreshState();
    }

    /**
     * Animation completion goes to whichever state is current, so each state decides how to react.
     */
    public void handleEvent(int animationId) {
        currentState.onAnimationComplete(animationId);
    }

    /**
     * Requires a non-null currentState, which the constructor provides through refreshState.
     */
    public void setState(EnemyState nextState)
    {
        EnemyState current = currentState;

        // currentState is switched before the callbacks run, so exitState and enterState already
        // see the new state as current, and each receives the other state as its argument.
        currentState = nextState;

        current.exitState(nextState);
        nextState.enterState(current);
    }

    public EnemyState getDefaultState() {
        return enemy.nextShootState();
    }

    /**
     * Snipers aim (21) instead of shooting (16).
     */
    public EnemyState getRangedState() {
        if (enemy.isSniper) return states.get(21);
        return states.get(16);
    }

    /**
     * Auto-move (24) wins first. Otherwise the enemy patrols (1) when it has a patrol range or a
     * path and a non-zero speed, and stands (20) in all other cases. Example: patrolRange 0, a
     * pathWay and movementSpeed 2 give patrol, while the same with movementSpeed 0 gives standing.
     */
    public EnemyState getMoveOrIdleState() {
        if (enemy.autoMove) return getStateForMode(24);
        if ((enemy.patrolRange > 0 && enemy.movementSpeed != 0) || (enemy.pathWay != null && enemy.movementSpeed != 0)) {
            return getStateForMode(1);
        } else {
            return getStateForMode(20);
        }
    }

    /**
     * An enemy with an entry animation, or one that enters with velocity, begins in the entry
     * state (12). All others go straight to moving or idling.
     */
    public final EnemyState getStartState() {
        if (enemy.entryAnimName == null && !enemy.enterWithVelocity) {
            return getMoveOrIdleState();
        }
        return getStateForMode(12);
    }

    /**
     * Unlike getStateById, this sets the enemy's lastBehaviourType to 3 on every call, including
     * calls made through getStartState and getMoveOrIdleState.
     */
    public EnemyState getStateForMode(int stateID)
    {
        enemy.lastBehaviourType = 3;

        EnemyState targetState = states.get(stateID);
        return targetState;
    }

    public EnemyState getStateById(int id)
    {
        return states.get((id));
    }

    /** Same as getStateById; the states call it under this name. */
    public EnemyState getState(int id) {
        return getStateById(id);
    }

    public void paintState(PolygonSpriteBatch g, Point point)
    {
        currentState.paint(g, point);
    }

    public DictionaryKeyValue<Integer, EnemyState> states = new DictionaryKeyValue<>();

    public final void initStates()
    {
    }

    public void enterIdleState() {
        setState(states.get(22));
    }

    public void enterDance()
    {
        setState(getStateForMode(30));
    }

    public void refreshState() {
        // On the first call there is no current state, so the standing state (20) is passed to
        // enterState as the previous one.
        EnemyState fromState = currentState == null ? getStateForMode(20) : currentState;

        EnemyState newState = getStartState();
        // The old state is exited only when the start state has a different id. When the ids
        // match, that state is entered again without exiting first.
        if (currentState != null) {
            if (currentState.stateId != newState.stateId) {
                currentState.exitState(getStartState());
            }

            fromState = currentState;
        }

        currentState = getStartState();
        currentState.enterState(fromState);
    }

    public void enterDie()
    {
        // Keeps the die state from restarting while it is already running.
        if(currentState.stateId != 11)
            setState(states.get(11));
    }

    public void enterEntry() {
        setState(getStateForMode(12));
    }

    public void enterHurt() {
        // Hurt is skipped once HP is zero or below, and while unusedFlagS is set.
        if(enemy.currentHP > 0 && !enemy.unusedFlagS) {
            setState(states.get(10));
        }
    }

    public void enterKnockBack() {
        if(currentState.stateId != 15) {
            setState(states.get(15));
        }
    }

    public void triggerPatrolEvent(String eventName) {
        // The cast holds because the constructor registers id 1 as an EnemyStatePatrol.
        if (currentState.stateId == 1) {
            EnemyStatePatrol patrolState = (EnemyStatePatrol) currentState;
            patrolState.playAnimation(eventName);
        }
    }

    public void enterStunned() {
        setState(states.get(17));
    }

    public void enterStuckIn() {
        setState(states.get(26));
    }

    /**
     * A stuck enemy that was not picked up in time gets its HP back and stands up (state 13).
     */
    public void revive() {
        enemy.currentHP = enemy.maxHP;
        setState(getStateForMode(13));
    }

    /**
     * The thrower caught its boomerang: the current state chooses what comes next.
     */
    public void onBoomerangCaught() {
        enterNextState();
    }

    public void enterRoll() {
        setState(states.get(27));
    }

    public void enterNextState() {
        EnemyState next = currentState.getNextState();
        // A null next state leaves the current state running.
        if (next != null) {
            setState(next);
        }
    }
}
