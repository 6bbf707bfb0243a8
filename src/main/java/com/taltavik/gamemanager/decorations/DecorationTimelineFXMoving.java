/*
 * Moves the entity along its path before the parent update hands the new position to the effect,
 * so the particles follow in the same frame.
 */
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
            // advance returns the new direction. Speed 2, velocity x 0.5 and speedFactor 1.5 move
            // x by 1.5. Without a path the entity stays put.
            velocity = pathWay.advance(position, velocity, movementSpeed, pathType);
            position.x += movementSpeed * velocity.x * pathWay.speedFactor;
            position.y += movementSpeed * velocity.y * pathWay.speedFactor;
        }
        super.update();
    }
}
