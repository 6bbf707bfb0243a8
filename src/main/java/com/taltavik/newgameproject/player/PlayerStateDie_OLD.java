/*
 * Runs the player's death. On entry it zeroes HP, picks a death animation from deathType and the
 * killer, drops any linked object, stops horizontal motion or applies a knockback push, can hand
 * the camera back to the player, and logs an analytics event. killer, deathType and resetCamera
 * are read in onEnter, so they must be set before entry, and respawnTimer must be assigned before
 * getNextState runs. Each getNextState ticks the timer by the player's delta time; when it fires,
 * the player respawns at the point Respawner computes and gets a machine-gun drone with 150 ammo.
 * getNextStateAfterDeath returns null, so this state never names a successor itself.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerStateDie_OLD extends PlayerStateMoveAbstract {
    public Entity killer;
    public int deathType;
    public boolean resetCamera;
    public Timer respawnTimer;
    public boolean deathSoundPlayed;

    public PlayerStateDie_OLD(Player player, PlayerStateManager stateManager, int id)
    {
        super(player, stateManager, id);
    }

    @Override
    public void onEnter(PlayerState previousState) {
        player.beginDeath();
        deathSoundPlayed = false;
        player.currentHP = 0;
        playDeathAnimation();

        if (player.linkedObject != null) {
            player.releaseLinkedObject();
            player.linkedObjectReleased = true;
        }

        moveSpeed = 0;
        player.velocity.x = 0;
        lerpFactor = 0.05f;

        // Only the knockback animation pushes the player, and it is chosen for deathType 3 or by
        // the random pick in selectDeathAnimation. The player then faces opposite the direction of
        // the push.
        if(player.animation.currentAnimation == player.animations.dieWithKnockback)
        {
            player.movingDirection = getDeathDirection(killer);
            player.facingDirection = -this.player.movingDirection;
            player.velocity.x = Player.deathPushSpeed;
            moveSpeed = 0;
        }

        // Camera follow is restored only when requested and not already active.
        if (resetCamera && !CameraController.isFollowingTarget()) {
            player.cameraTrackingRestored = true;
            CameraController.resumeFollowing();
        }
        logDieEvent();
    }

    @Override
    public void onExit(PlayerState newState) {
        killer = null;
    }

    @Override
    public PlayerState getNextState() {
        // The timer is stopped as soon as it fires, so the respawn block runs once per timer
        // start.
        if (respawnTimer.tickBy(player.deltaTime)) {
            respawnTimer.stop();
            player.respawnPending = true;

            player.respawnAt(Respawner.computeSpawnInfo(player), true);

            Drone drone = MachineGunDrone.create(player);
            if (drone != null) {
                ((MachineGunDrone) drone).setMaxAmmo(150);
            }
            // Advances the animation straight after respawning, before the next regular update.
            player.animation.update();
        }
        return getNextStateAfterDeath();
    }

    public PlayerState getNextStateAfterDeath() {
        return null;
    }

    @Override
    public void exitState() {
        // isUpdating guards against re-entry, so a nested exitState call during this one returns
        // at once.
        if(isUpdating)
        {
            return;
        }
        isUpdating = true;
        if(killer != null)
        {
            // The killer is deallocated here, while onExit only drops the reference.
            killer._deallocateClass();
        }
        killer = null;
        super.exitState();
        isUpdating = false;
    }

    public void playDeathAnimation() {
        player.stopActions();
        // Read before leaving the ground, so the flag still records whether the player was
        // standing when death began.
        boolean onGround = player.isGrounded();
        if (onGround) {
            player.leaveGround();
        }
        // deathType 3 always gets knockback. Otherwise a known killer picks randomly, deathType 2
        // picks between the two fall animations, and any other case gets the plain die animation.
        if (deathType == 3) {
            player.animation.setAnimation(player.animations.dieWithKnockback, false, 1);
        } else if (killer != null) {
            selectDeathAnimation();
        } else if (deathType == 2) {
            int randomPick = PlatformService.nextIntBelow(2);
            if (randomPick == 1) {
                player.animation.setAnimation(player.animations.dieFall, false, 1);
            } else {
                player.animation.setAnimation(player.animations.dieFallVariant, false, 1);
            }
        } else {
            player.animation.setAnimation(player.animations.die, false, 1);
        }
        // If the player was standing, the new animation is advanced twice and collision refreshed
        // right away.
        if (onGround) {
            player.animation.update();
            player.animation.update();
            player.collision.update();
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String name) {
        // Replaces the base dispatch to both event hooks. Event 169 plays one randomly chosen
        // death sound, once per death, since onEnter clears the flag.
        if (eventId == 169 && !deathSoundPlayed) {
            deathSoundPlayed = true;
            SoundManager.playSoundLooped(PlatformService.nextIntInRange(361, 363), false);
        }
    }

    @Override
    public void updateFacing() {

    }

    @Override
    public void updateMoveSpeed() {

    }

    /**
     * Empty, so the base call to onAnimationEnd does not happen in this state.
     */
    @Override
    public void onAnimationComplete(int animationId) {

    }

    public final int getDeathDirection(Entity killer) {
        // Without a killer, the push goes opposite the player's facing. A bullet pushes along the
        // sign of its x velocity, and any other killer pushes the way it moves and must be a
        // GameObject for the cast.
        if (killer == null) {
            return -player.facingDirection;
        }
        if (killer.isBullet) {
            return Utility.getSign(killer.velocity.x);
        } else {
            return ((GameObject) killer).movingDirection;
        }
    }

    public final void selectDeathAnimation() {
        // A pick of 1 gives dieFallVariant for deathType 2 and die otherwise. A pick of 0 gives
        // dieFall for deathType 2 and dieWithKnockback otherwise.
        int randomPick = PlatformService.nextIntBelow(2);
        if (randomPick == 1) {
            if (deathType == 2) {
                player.animation.setAnimation(player.animations.dieFallVariant, false, 1);
            } else {
                player.animation.setAnimation(player.animations.die, false, 1);
            }
        } else {
            if (deathType == 2) {
                player.animation.setAnimation(player.animations.dieFall, false, 1);
            } else {
                player.animation.setAnimation(player.animations.dieWithKnockback, false, 1);
            }
        }
    }


    public final void logDieEvent() {
        // An exception while building or sending the event is caught and only logged, so it does
        // not interrupt the death.
        try {
            DictionaryKeyValue<String, Object> props = new DictionaryKeyValue<>();
            props.put("lives", PlayerProfile.getLives() + "");
            if (LevelInfo.getCurrentLevel() != null) {
                props.put("level", LevelInfo.getCurrentLevel().getDisplayName() + "");
            }
            props.put("unlockedLevel", LevelInfo.getLastUnlockedLevelId());
            props.put("playerPosition", player.position);
            AnalyticsManager.logEvent("PlayerDie", props, false);
        } catch (Exception e) {
            try {
                Debug.log("Error while logging event");
            } catch (Exception e1) {
                Debug.log("Error While Creating Analytics Die Event");
            }
        }
    }
}
