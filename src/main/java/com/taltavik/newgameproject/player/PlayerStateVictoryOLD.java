/*
 * Victory state: on entry it plays the victory animation and tells MusicManager. Each update ticks
 * the timer, and when it fires it shows level complete or exits the level, depending on
 * skipLevelComplete. exitState cancels and clears the timer before the parent's exit.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateVictoryOLD extends PlayerState {
    public boolean isUpdating;
    public Timer timer;
    public PlayerStateVictoryOLD(Player player, PlayerStateManager stateManager, int id) {
        super(player, stateManager, id);
    }

    @Override
    public void exitState() {
        // The flag stops a nested exitState call from running the exit twice.
        if (isUpdating)
            return;
        isUpdating = true;
        // Leaving the state cancels and clears the timer before the parent's exit.
        if (timer != null)
            timer.cancel();
        timer = null;
        super.exitState();
        isUpdating = false;
    }

    @Override
    public void playLoopAnim(int animID) {
        // Character 2 gets the alternate loop; the animID argument is not used.
        if (player.characterId == 2)
            player.animation.play(player.animNames.victoryLoopAlt, false, -1);
        else
            player.animation.play(player.animNames.victoryLoop, false, -1);
    }

    @Override
    public void onEvent(int id, float value, String stringValue) {

    }

    @Override
    public void onEnter(PlayerState prevState) {
        this.playVictoryAnim();
        MusicManager.onPlayerVictory();
    }

    @Override
    public void onExit(PlayerState nextState) {
    }

    @Override
    public PlayerState updateState() {
        if (timer.tick()) {
            // Levels flagged skipLevelComplete leave directly instead of showing the complete
            // screen.
            if (!LevelInfo.currentLevel.skipLevelComplete) {
                ViewGameplay.getInstance().showLevelComplete();
            } else {
                ViewGameplay.exitLevel();
            }
            timer.stop();
        }
        return null;
    }

    private void playVictoryAnim() {
        timer.end();

        if (player.characterId == 2)
            player.animation.play(player.animNames.victoryAlt, false, 1);
        else
            player.animation.play(player.animNames.victory, false, 1);
    }
}
