package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A map particle effect with subType "moving": it travels along its path, if it has one, at its
 * movement speed, the effect following it.
 */
public class DecorationTimelineFXMoving extends DecorationTimelineFX {

    public DecorationTimelineFXMoving(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void update() {
        if (pathWay != null) {
            // The path points the velocity at its next vertex, scaled by that edge's speed.
            pathWay.updateVelocity();
            position.x += movementSpeed * velocity.x;
            position.y += movementSpeed * velocity.y;
        }
        super.update();
    }
}
