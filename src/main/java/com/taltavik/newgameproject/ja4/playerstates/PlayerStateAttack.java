/*
 * A player melee state. On entry it picks the attack animation from the state the player came from
 * and roots the player for standing-type origins. Each update it decides whether to hand control
 * to a follow-up state. Animations are keyed by the previous state id, and the surfboard map
 * overrides the base map where it has an entry. Swim attacks skip facing, turning and speed
 * updates and use a plain velocity update. onExit resets every per-attack flag, so the next entry
 * starts clean.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerStateAttack extends PlayerStateMoveAbstract {

    /**
     * Set by any animation end reported to this state and cleared on exit. Once set, any follow-up
     * state may take over.
     */
    public boolean animationFinished;
    public boolean movementEnabled = true;

    /**
     * Maps a previous stateId to its attack animation. Origins with no entry leave animId null in
     * onEnter.
     */
    public DictionaryKeyValue animationMap = new DictionaryKeyValue<>();
    /**
     * Used instead of the base map when the player has a surfboard and the origin has an entry
     * here.
     */
    public DictionaryKeyValue secondaryAnimationMap = new DictionaryKeyValue<>();
    public DictionaryKeyValue tertiaryAnimationMap = new DictionaryKeyValue<>();
    public boolean swimAttack;
    /**
     * The origin of this attack. resolveTransition compares the desired follow-up against its id.
     */
    public PlayerState startState;
    public PlayerStateAttack(Player ph, PlayerStateManager manager, int id) {
        super(ph, manager, id);

        animationMap.put(1, Constants.playerConstants.STAND_MELEE);
        animationMap.put(127, Constants.playerConstants.STAND_MELEE);
        animationMap.put(8, Constants.playerConstants.STAND_MELEE);
        animationMap.put(2, Constants.playerConstants.RUN_MELEE);
        animationMap.put(15, Constants.playerConstants.HAND_WALK_MELEE);
        animationMap.put(11, Constants.playerConstants.GRILL_WALK_MELEE);
        animationMap.put(14, Constants.playerConstants.SLOPE_MELEE);
        animationMap.put(22, Constants.playerConstants.SWIM_MELEE);
        animationMap.put(6, Constants.playerConstants.IN_AIR_MELEE);
        animationMap.put(9, Constants.playerConstants.IN_AIR_MELEE);

        secondaryAnimationMap.put(8, Constants.playerConstants.SURF_GROUND_MELEE);
        secondaryAnimationMap.put(2, Constants.playerConstants.SURF_GROUND_MELEE);
        secondaryAnimationMap.put(6, Constants.playerConstants.SURF_GROUND_IN_AIR_MELEE);
        secondaryAnimationMap.put(9, Constants.playerConstants.SURF_GROUND_IN_AIR_MELEE);

        tertiaryAnimationMap.put(8, Constants.playerConstants.CART_THROW);
        tertiaryAnimationMap.put(2, Constants.playerConstants.CART_THROW);
        tertiaryAnimationMap.put(6, Constants.playerConstants.CART_THROW);
        tertiaryAnimationMap.put(9, Constants.playerConstants.CART_THROW);
    }

    @Override
    public void onAnimationEnd(int animationId) {
        animationFinished = true;
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String name) {
    }

    @Override
    public void onEnter(PlayerState fromState) {
        // From states 1, 127 and 11, and from 15 when not climbing, the attack is rooted:
        // updateState skips the inherited movement and horizontal motion is stopped.
        if (fromState.stateId == 1
                || fromState.stateId == 127
                || (fromState.stateId == 15 && !player.isClimbing())
                || fromState.stateId == 11) {
            movementEnabled = false;
            player.stopHorizontal();
        }
        if (fromState.stateId == 22) {
            swimAttack = true;
        }
        startState = fromState;
        // For example, from state 2 with a surfboard, RUN_MELEE is replaced by SURF_GROUND_MELEE.
        // From 22 with a surfboard there is no secondary entry, so SWIM_MELEE stays.
        Integer animId = (Integer) animationMap.get(fromState.stateId);
        if (player.hasSurfboard) {
            Integer secondary = (Integer) secondaryAnimationMap.get(fromState.stateId);
            if (secondary != null) {
                animId = secondary;
            }
        }
        player.animation.play(animId, true, 1);
    }

    @Override
    public void onExit(PlayerState toState) {
        // Rotation is zeroed only when a swim attack leaves for a state other than swimming (22).
        if (swimAttack && toState.stateId != 22) {
            player.rotation = 0.0f;
        }
        swimAttack = false;
        animationFinished = false;
        movementEnabled = true;
        player.clearTouchedObjects();
    }

    @Override
    public PlayerState updateState() {
        if (movementEnabled) {
            super.updateState();
        }
        // Transitions are resolved even while movement is disabled.
        return resolveTransition();
    }

    public PlayerState resolveTransition() {
        PlayerState desired = pickFollowUpState();

        // Leaves once the animation has finished, returning the follow-up or null to stay, or
        // earlier when a different follow-up is wanted. Some early switches are held back: from 6
        // a switch to 9 waits, and from 1, 2, 127 or 8 a switch to 1 or 2 waits. For example, if
        // the attack started in 1 and the player starts running, the desired state is 2, so null
        // is returned and the attack plays on, while a desired 22 is returned at once.
        if (animationFinished || desired != null && desired.stateId != startState.stateId) {
            // desired is non-null here, because when the animation has not finished the outer test
            // passes only for a non-null desired state.
            if (!animationFinished) {
                if (startState.stateId == 6) {
                    if (desired.stateId == 9) {
                        return null;
                    }
                } else if (startState.stateId == 1
                        || startState.stateId == 2
                        || startState.stateId == 127
                        || startState.stateId == 8) {
                    if (desired.stateId == 2
                            || desired.stateId == 1) {
                        return null;
                    }
                }
            }
            return desired;
        }

        return null;
    }

    public final PlayerState pickFollowUpState() {

        PlayerJA4 self = this.player;

        // While airborne or blocked and still animating, no follow-up is chosen, so the attack plays on.
        if ((!self.isOnGround || self.onVine) && !animationFinished){
            return null;
        }

        // The order sets priority: vine, water, moving surface, ceiling, grill, ground, then air.
        // The first match wins.
        if (self.onVine) {
            return stateManager.getState(29);
        }
        if (self.inWater) {
            return stateManager.getState(22);
        }
        if (self.onMovingSurface) {
            return stateManager.getState(14);
        }
        if (self.hangingFromCeiling) {
            return stateManager.getState(15);
        }
        if (self.grillPoly != null) {
            return stateManager.getState(11);
        }
        if (this.player.isOnGround) {
            return stateManager.getGroundedState();
        }
        if (!self.isOnGround) {
            // Normal gravity is restored before handing over to the in-air state 9.
            this.player.setGravityScale(1.0f);
            return stateManager.getState(9);
        }
        return null;
    }

    @Override
    public void applyMovement(boolean respectCanMoveForward) {
        // A swim attack moves only by the velocity update and skips the inherited movement, which
        // may depend on respectCanMoveForward.
        if (swimAttack) {
            updateVelocity();
        } else {
            super.applyMovement(respectCanMoveForward);
        }
    }

    @Override
    public void updateFacing() {
        if (swimAttack) {
            return;
        }
        super.updateFacing();
    }

    @Override
    public void startTurn() {
        if (swimAttack) {
            return;
        }
        super.startTurn();
    }

    @Override
    public void updateMoveSpeed() {
        if (swimAttack) {
            return;
        }
        super.updateMoveSpeed();
    }
}
