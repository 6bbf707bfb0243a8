/*
 * Gives the magnet and fruit collection their target points, by pointing both fields at the
 * player's own Point.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.beatemup.BoosterManager;

/**
 * The point beside the player that collected fruit fly to (position) and the point the magnet
 * draws fruit toward (magnetPoint). Both are the player's own position, so they move with it.
 */
public class PlayerCompanion {
    public final Player player;
    public Point position;
    public Point magnetPoint;

    public PlayerCompanion(Player player) {
        this.player = player;
        // The player must already have its position here, or both fields start out null.
        reset();
    }

    /** The magnet pulls fruit in only while the magnet booster runs. */
    public boolean isMagnetActive() {
        return BoosterManager.isActive(BoosterManager.magnetBooster);
    }

    /** Links both points to the player's position again (after a teleport). */
    public void reset() {
        // These are assignments of the same Point object, not copies, so writing position.x moves
        // the player too. Call reset again if the player gets a new Point instance.
        position = player.position;
        magnetPoint = player.position;
    }
}
