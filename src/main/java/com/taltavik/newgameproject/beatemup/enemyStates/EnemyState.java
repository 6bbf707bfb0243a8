package com.taltavik.newgameproject.beatemup.enemyStates;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;

/**
 * EnemyState — base class for all JA4 enemy behaviour states.
 */
public abstract class EnemyState {
    /**
     * Numeric id that other states compare against, for example 1 or 20.
     */
    public int stateId;
    public final EnemyJA4 enemy;
    public final EnemyStateManager stateManager;
    public boolean initialized = false;

    public EnemyState(EnemyJA4 enemy, EnemyStateManager stateManager, int stateId) {
        this.stateId     = stateId;
        this.enemy          = enemy;
        this.stateManager   = stateManager;
    }
    // ─── Optional hooks ─────────────────────────────────────────────────────
    public void onInterrupted() { }
    /**
     * These hooks do nothing unless a subclass overrides them.
     */
    public void onReset() { }

    // ─── Lifecycle ────────────────────────────────────────────────────────
    /** Evaluates the next desired state. States written with update() are stepped through it. */
    public EnemyState computeNextState() { return update(); }

    /** Steps the state one frame and returns the state to switch to, or null. */
    public EnemyState update() { return null; }

    /** Called when this state becomes active. States written with enter() get it there. */
    public void onEnter(EnemyState prevState) { enter(prevState); }
    public void enter(EnemyState prevState) { }

    /** Called when this state is left. States written with exit() get it there. */
    public void onExit(EnemyState nextState) { exit(nextState); }
    public void exit(EnemyState nextState) { }
    /** Enters this state. */
    public final void enterState(EnemyState prevState) { onEnter(prevState); }
    /**
     * Entry and exit are final wrappers, so every transition reaches onEnter and onExit the same
     * way.
     */
    public final void exitState(EnemyState nextState) { onExit(nextState); }

    // ─── Host callbacks ──────────────────────────────────────────────────────
    /** Called when an animation completes. States written with onAnimationEvent(int) get it there. */
    public void onAnimationComplete(int animNameHash) { onAnimationEvent(animNameHash); }
    public void onAnimationEvent(int animNameHash) { }

    /** Animation event with its id, value and string. States written with onEvent or onFrameEvent get it there. */
    public void onAnimationEvent(int eventId, float value, String eventName) { onEvent(eventId, value, eventName); }
    public void onEvent(int eventId, float value, String eventName) { onFrameEvent(eventId, value, eventName); }
    public void onFrameEvent(int eventId, float value, String eventName) { }

    /**
     * Painting and collision do nothing by default.
     */
    public void paint(PolygonSpriteBatch g, Point cameraOffset) { }
    public void onCollision(GameObject gameObject) { }

    // ─── Evaluation ──────────────────────────────────────────────────────
    /** Returns the state to switch to, or null. */
    public final EnemyState getNextState() {
        // A null result means the enemy stays in the current state.
        return computeNextState();
    }
}
