/*
 * Plays a one-shot surf entry animation and waits for it before handing control to the grounded
 * state. Any animation event marks it done. updateState keeps running the shared movement each
 * frame and returns the grounded state once the flag is set. onExit clears the flag, so the next
 * entry waits again.
 */
package com.taltavik.newgameproject.ja4.playerstates.surf;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateSurfGroundEnter extends PlayerStateMoveAbstract{

    public boolean animationDone = false;

    public PlayerStateSurfGroundEnter(Player player, PlayerStateManager manager, int id) {
        super(player, manager, id);
    }

    public PlayerState getExitState()
    {
        if(animationDone)
        {
            return stateManager.getGroundedState();
        }

        return null;
    }

    @Override
    public void onAnimationEvent(int id)
    {
        animationDone = true;
    }

    @Override
    public void onAnimationEventData(int eventId, float value, String data) {

    }

    @Override
    public void onEnter(PlayerState lastState)
    {
        // Coming from state 32 picks the alternate entry clip; every other previous state gets the
        // default one.
        if(lastState.stateId == 32)
        {
            player.animation.setAnimation(Constants.playerConstants.SURF_GROUND_RUN_ENTER1, false, 1);
        }
        else
        {
            player.animation.setAnimation(Constants.playerConstants.SURF_GROUND_RUN_ENTER, false, 1);
        }
    }

    @Override
    public void onExit(PlayerState nextState)
    {
        animationDone = false;
    }

    @Override
    public PlayerState updateState() {
        super.updateState();
        return getExitState();
    }
}
