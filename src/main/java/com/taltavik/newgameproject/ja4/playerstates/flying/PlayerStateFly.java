/*
 * Flying state of the player: each update reads fly input, refreshes the in-air animation and asks
 * nextState for a successor. The base state never picks a successor itself. On enter it sets
 * gravity scale and rotation to 0, plays the air running animation and sets horizontal speed to
 * -5. In level mode 2 it also starts the fly tutorial, once per state object. updateAnimation and
 * nextState are public hooks, and PlayerStateFlyHurt overrides both.
 */
package com.taltavik.newgameproject.ja4.playerstates.flying;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ja4.TutorialManagerJA4;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateFly extends PlayerState
{

    /**
     * Set the first time the fly tutorial starts and never cleared here, so the tutorial starts at
     * most once per state object, even across re-entries.
     */
    public boolean tutorialShown;

    public PlayerStateFly(Player player, PlayerStateManager manager, int stateId)
    {
        super(player, manager, stateId);
    }

    public void updateAnimation()
    {
        // While surfing, the shooting variant plays and the fly-shoot tutorial is marked as shown;
        // the check skips the mark once the tutorial already reports itself shown.
        if(player.surfing)
        {
            if(!TutorialManagerJA4.isFlyShootTutorialShown()) {
                TutorialManagerJA4.markFlyShootTutorialShown();
            }
            player.animation.play(Constants.playerConstants.CART_AIR_RUNNING_SHOOT, false, -1);
        }
        else
        {
            player.animation.play(Constants.playerConstants.CART_AIR_RUNNING, false, -1);
        }
    }

    public void refreshAnimation()
    {
        updateAnimation();
    }

    @Override
    public void onAnimationEvent(int eventID) { }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) { }

    @Override
    public void onEnter(PlayerState fromState)
    {
        // entering from state 27: sync the last position and reset the camera offset
        if(fromState.stateId==27)
        {
            // Copying position into previousPosition stops the first fly frame from seeing a jump from
            // the old state's stale position.
            Point p1 = player.previousPosition;
            Point p2 = player.position;
            p1.x = p2.x;
            p1.y = p2.y;
            ViewGameplay.getInstance().setCameraOffset(0, 0);
        }
        // Gravity scale 0 and rotation 0 hold for the whole flight; onExit leaves them as they
        // are, so the next state sets its own.
        player.setGravityScale(0);
        player.rotation = 0;
        player.animation.play(Constants.playerConstants.CART_AIR_RUNNING, false, -1);
        player.setHorizontalSpeed(-5f);
        if (LevelInfo.getCurrentLevel().getLevelMode() == 2 && !tutorialShown) {
            tutorialShown = true;
            TutorialManagerJA4.startFlyTutorial();
        }
    }

    @Override
    public void onExit(PlayerState toState) { }

    @Override
    public PlayerState updateState()
    {
        player.updateFlyInput();
        // refreshAnimation goes through the overridable updateAnimation, so a subclass can keep
        // its own animation from being swapped each frame.
        refreshAnimation();
        return nextState();
    }

    /**
     * Returning null keeps the current state; subclasses override this to hand over to another
     * state.
     */
    public PlayerState nextState() { return null; }
}
