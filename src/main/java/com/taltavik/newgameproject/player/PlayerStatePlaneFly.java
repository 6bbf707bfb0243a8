/*
 * Plane flight reuses the parent's update cycle but empties updateFacing and startTurn and
 * replaces applyMovement. updateState therefore mainly picks a bank animation from how far x moved
 * since oldX. onEnter sets 0.2 cross-fades between the three plane animations. onExit resets the
 * time scale for character 1. A second reentry flag wraps the parent's guard.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SimpleObject;

public class PlayerStatePlaneFly extends PlayerStateMoveAbstract {
    public boolean hasStarted;
    public boolean planeFlyUpdating = false;

    protected PlayerStatePlaneFly() {
        super(null, null, 0);
    }

    @Override
    public void update() {
        if(planeFlyUpdating)
            return;
        planeFlyUpdating = true;
        super.update();
        planeFlyUpdating = false;
    }

    @Override
    public void playLoopAnim(int animID) {
    }

    @Override
    public void onEvent(int id, float value, String stringValue) {

    }

    @Override
    public void onEnter(PlayerState prevState) {
        // The entry position is saved, and hasStarted is cleared for each new flight.
        player.lastPosition.a = player.position.x;
        player.lastPosition.b = player.position.y;
        hasStarted = false;
        // Each ordered pair of left, right and straight gets the same 0.2 mix, six pairs in all.
        player.animation.spineSkeleton.setMix(Constants.SF2.PLAYER_ANIMS.PLANE_RIGHT, Constants.SF2.PLAYER_ANIMS.PLANE_STRAIGHT, 0.2f);
        player.animation.spineSkeleton.setMix(Constants.SF2.PLAYER_ANIMS.PLANE_LEFT, Constants.SF2.PLAYER_ANIMS.PLANE_STRAIGHT, 0.2f);
        player.animation.spineSkeleton.setMix(Constants.SF2.PLAYER_ANIMS.PLANE_STRAIGHT, Constants.SF2.PLAYER_ANIMS.PLANE_RIGHT, 0.2f);
        player.animation.spineSkeleton.setMix(Constants.SF2.PLAYER_ANIMS.PLANE_STRAIGHT, Constants.SF2.PLAYER_ANIMS.PLANE_LEFT, 0.2f);
        player.animation.spineSkeleton.setMix(Constants.SF2.PLAYER_ANIMS.PLANE_LEFT, Constants.SF2.PLAYER_ANIMS.PLANE_RIGHT, 0.2f);
        player.animation.spineSkeleton.setMix(Constants.SF2.PLAYER_ANIMS.PLANE_RIGHT, Constants.SF2.PLAYER_ANIMS.PLANE_LEFT, 0.2f);
    }

    @Override
    public void onExit(PlayerState nextState) {
        if (player.characterId == 1) player.setTimeScale(1f);
    }

    @Override
    public PlayerState updateState() {
        PlayerState state = super.updateState();
        // Any non-null result from the parent takes priority over the bank animation.
        if(state != null) return state;

        // Banking is skipped during enter, exit and hit animations and while the animation id is
        // 0.
        if( player.animation.spineSkeleton.animationId != Constants.SF2.PLAYER_ANIMS.PLANE_ENTER
                && player.animation.spineSkeleton.animationId != Constants.SF2.PLAYER_ANIMS.PLANE_EXIT
                && player.animation.spineSkeleton.animationId != Constants.SF2.PLAYER_ANIMS.PLANE_HIT
                && player.animation.spineSkeleton.animationId != 0

        ){
            // A 2-unit dead zone: with oldX 103, x 100 banks left, while x 101.5 stays straight.
            if( player.position.x < player.oldX  && Math.abs(player.position.x - player.oldX) > 2  ){
                player.animation.play(Constants.SF2.PLAYER_ANIMS.PLANE_LEFT,false,-1);
            }else if( player.position.x > player.oldX  && Math.abs(player.position.x - player.oldX) > 2){
                player.animation.play(Constants.SF2.PLAYER_ANIMS.PLANE_RIGHT,false,-1);

            }else{

                player.animation.play(Constants.SF2.PLAYER_ANIMS.PLANE_STRAIGHT,false,-1);

            }
        }

        // getNextState returns null here; subclasses can override it to leave the state.
        return getNextState();
    }

    public PlayerState getNextState() {
        return null;
    }

    @Override
    public void applyMovement(boolean respectCanMoveForward) {

        if (SimpleObject.getInstance() == null) return;

        float objX = SimpleObject.getInstance().position.x;
        float objY = SimpleObject.getInstance().position.y;

        float objOldX = SimpleObject.getInstance().oldX;
        float objOldY = SimpleObject.getInstance().oldY;
    }

    @Override
    public void updateFacing() {

    }

    @Override
    public void startTurn() {

    }
}
