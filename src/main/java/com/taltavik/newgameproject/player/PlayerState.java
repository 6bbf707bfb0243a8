package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.platform.PlatformService;

public abstract class PlayerState {
    public int stateId;
    public boolean exiting = false;
    public final PlayerJA4 player;
    public final PlayerStateManager stateManager;

    public PlayerState(Player player, PlayerStateManager stateManager, int id) {
        this.stateId = id;
        // Throws ClassCastException for any Player that is not a PlayerJA4. A null player passes
        // the cast.
        this.player = (PlayerJA4) player;
        this.stateManager = stateManager;
    }

    public static void initStatic() {

    }

    public static void releaseStatic() {

    }

    public void exitState() {
        if (exiting) {
            return;
        }
        exiting = false;
    }

    public final void enter(PlayerState previousState) {
        onEnter(previousState);
    }

    public final void leave(PlayerState newState) {
        onExit(newState);
    }

    public abstract void onEnter(PlayerState previousState);

    public abstract void onExit(PlayerState newState);

    public void onUpdate() {
        update();
    }

    /**
     * Per-frame work of states that put it here rather than in onUpdate (onUpdate runs it).
     */
    public void update() {
    }

    /**
     * One update of a state that decides here what comes next: the next state, or null to stay.
     */
    public PlayerState updateState() {
        return null;
    }

    /**
     * Leaves the state through exitState.
     */
    public void exit() {
        exitState();
    }

    /**
     * Runs instead of onUpdate on the frame the shoot button goes down; a state that does nothing
     * special then just updates.
     */
    public void onShootPressed() {
        onUpdate();
    }

    /**
     * Runs instead of onUpdate on the frame the shoot button comes up.
     */
    public void onShootReleased() {
        onUpdate();
    }

    public void onLateUpdate() {

    }

    /**
     * Passes the event on to both event hooks below, so a state may use either.
     */
    public void onAnimationEvent(int eventId, float value, String name) {
        onAnimationEventData(eventId, value, name);
        onAnimationEvent(eventId);
    }

    public void onAnimationEventData(int event, float value, String data) {
    }

    public void onAnimationEvent(int event) {
    }

    public void onAnimationComplete(int animationId) {
        onAnimationEnd(animationId);
    }

    public void onAnimationEnd(int animationId) {
    }

    public void onReset() {

    }

    public final PlayerState resolveNextState() {
        return getNextState();
    }

    public PlayerState getNextState() {
        return updateState();
    }


    /**
     * Picks one of two sounds with equal chance.
     */
    public void playFallSound()
    {
        if(PlatformService.nextBoolean())
            SoundManager.playSoundLooped(354, false);
        else
            SoundManager.playSoundLooped(353, false);
    }

    public void playJumpSound()
    {
        if(PlatformService.nextBoolean())
            SoundManager.playSoundLooped(351, false);
        else
            SoundManager.playSoundLooped(352, false);
    }

    /**
     * Compares magnitudes only, so direction is ignored. Reaching the threshold exactly counts as
     * above it.
     */
    public boolean isAboveSpeedThreshold()
    {
        return Math.abs(player.groundAngle) >= Math.abs(player.slopeAngle);
    }
}
