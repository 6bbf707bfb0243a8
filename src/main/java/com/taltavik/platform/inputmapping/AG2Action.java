/*
 * Adding after PAUSE keeps the existing ordinals; inserting or reordering would shift what
 * Player.onActionReleased switches on.
 */
package com.taltavik.platform.inputmapping;

/**
 * The game actions that controllers hand to their listeners. Player.onActionReleased switches on
 * the ordinals, so the order is fixed: RIGHT 0 ... CHARGE_GUN 8, PAUSE 13.
 */
public enum AG2Action {
    RIGHT,
    LEFT,
    UP,
    DOWN,
    SHOOT,
    JUMP,
    THROW,
    STOP_PLAYER,
    CHARGE_GUN,
    SELECT_GUN_1,
    SELECT_GUN_2,
    SELECT_GUN_3,
    CYCLE_GUNS,
    PAUSE
}
