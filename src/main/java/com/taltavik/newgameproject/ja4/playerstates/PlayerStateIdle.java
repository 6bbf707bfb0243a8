/*
 * Plays one of the skeleton's numbered idle animations, picked through a NumberPool of indices. It
 * hands over to state 1 once the animation finishes, to state 2 on left/right input or auto
 * movement, and to state 29 when a vine is attached.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;

public class PlayerStateIdle extends PlayerState {

    /**
     * Hashed names of idle1, idle2 and so on, in order, so index i holds the name idle(i+1).
     */
    public ArrayList<Integer> idleAnimations = new ArrayList<>();

    public NumberPool idlePool;
    public boolean animationDone;

    public PlayerStateIdle(Player player, PlayerStateManager manager, int i) {
        super(player, manager, i);

        // collect idle1, idle2, ... until the next one is missing
        int j = 0;
        boolean nextAnimAvailible = true;
        // Stops at the first missing number: with idle1 to idle3 present and idle4 missing, j ends
        // at 4 and the pool holds 0, 1 and 2. A gap, such as a missing idle2, also hides any later
        // numbers.
        while (nextAnimAvailible) {
            j++;
            Animation idleAnim = player.animation.spineSkeleton.skeleton.getData().findAnimation("idle" + j);
            if (idleAnim == null) {
                nextAnimAvailible = false;
            } else {
                idleAnimations.add(PlatformService.hashAndStore(idleAnim.getName()));
            }
        }
        Integer[] numbers = new Integer[j - 1];
        for (int i1 = 0; i1 < j - 1; i1++) numbers[i1] = i1;

        idlePool = new NumberPool(numbers);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        animationDone = true;
    }

    @Override
    public void onExit(PlayerState nextState) {
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {
    }

    @Override
    public void onEnter(PlayerState lastState) {
        // The value taken from the pool is an index into idleAnimations.
        Integer idle = idleAnimations.get((Integer) idlePool.take());
        player.animation.setAnimation(idle, false, 1);
        animationDone = false;
    }

    @Override
    public PlayerState updateState() {
        return nextIdleState();
    }

    public PlayerState nextIdleState() {

        // The vine check comes first, so it wins even over a finished animation.
        if (player.playerJA4.currentVine != null) {
            return stateManager.getState(29);
        }

        if (animationDone) {
            return stateManager.getState(1);
        }

        if (player.leftPressed || player.rightPressed) {
            return player.stateManager.getState(2);
        }

        if (player.autoMoveEnabled) {
            return player.stateManager.getState(2);
        }
        return null;
    }
}
