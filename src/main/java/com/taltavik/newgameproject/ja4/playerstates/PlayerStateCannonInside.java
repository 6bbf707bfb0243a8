/*
 * Holds the player inside a cannon. Entry starts the shoot animation, makes the player immune,
 * clears jump input and marks the cannon occupied. Each update pulls the player toward the
 * cannon's aim point and fires on a jump press, or on a held jump once close. When the cannon sets
 * exitRequested, the state leaves for free flight (20) or a path ride (23). setCannon must be
 * called before entry, since every method reads cannon.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.TutorialManagerJA4;
import com.taltavik.newgameproject.ja4.gameobjects.Cannon;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateCannonInside extends PlayerState {

    public Cannon cannon;

    public PlayerStateCannonInside(Player ph, PlayerStateManager manager, int id) {
        super(ph, manager, id);
    }

    @Override
    public void onAnimationEnd(int animationId) {
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String name) {
    }

    @Override
    public void onEnter(PlayerState fromState) {
        this.player.enterCannonState();
        cannon.prepareForActivation();
        PlayerJA4 self = this.player;
        if (self.playerType == PlayerJA4.PlayerType.MINECART) {
            self.animation.play(Constants.playerConstants.CART_JUMP_CANNON_SHOOT, false, -1);
        } else {
            self.animation.play(Constants.playerConstants.getCannonShoot(), false, -1);
        }
        self.isImmune = true;
        self.jumpHeld = false;
        self.jumpPressed = false;
        self.resetMovement();
        self.bounce(-5f);
        cannon.occupied = true;
        // The tutorial starts only for a tutorial cannon with ID 503 and only if it has not been
        // shown yet. onExit marks it shown for any tutorial cannon.
        if (!TutorialManagerJA4.isCannonShootTutorialShown() &&
                cannon.ID == 503 &&
                cannon.isTutorialCannon()) {
            TutorialManagerJA4.startCannonShootTutorial();
        }
    }

    @Override
    public void onExit(PlayerState toState) {
        if (cannon.isTutorialCannon()) {
            TutorialManagerJA4.markCannonShootTutorialShown();
        }
        PlayerJA4 self = this.player;
        self.isImmune = false;
        cannon.exitRequested = false;
        self.enterCannon(cannon);
        ControllerManager.onResume();
    }

    @Override
    public PlayerState updateState() {
        PlayerJA4 self = this.player;
        // Immunity and zero vertical speed are set again every update, so nothing else can undo
        // them while inside.
        self.isImmune = true;
        self.velocity.y = 0f;
        // Each update closes 30% of the remaining gap. For example, 100 away becomes 70 and then
        // 49, so readyToLaunch turns on at the second update.
        self.position.x = Utility.lerp(self.position.x, cannon.getAimPosition().x, 0.3f);
        self.position.y = Utility.lerp(self.position.y, cannon.getAimPosition().y, 0.3f);
        if (Utility.pointDistance(self.position, cannon.getAimPosition()) < 50f) {
            self.readyToLaunch = true;
        }
        // A fresh press fires at any time, but a held jump fires only once the player is within 50
        // of the aim point.
        if (self.jumpPressed || (self.jumpHeld && self.readyToLaunch)) {
            cannon.fireIfReady();
        }
        return chooseExitState();
    }

    public void setCannon(Cannon cannon) {
        this.cannon = cannon;
    }

    public PlayerState chooseExitState() {
        if (cannon.exitRequested) {
            cannon.occupied = false;
            // Cannon types other than 0 and 5 launch the player freely through state 20. Types 0
            // and 5 set the path target and send the player along the cannon's path through state
            // 23.
            if (cannon.type != 0 && cannon.type != 5) {
                PlayerStateCannonShoot cannonShootState = (PlayerStateCannonShoot) stateManager.getState(20);
                cannonShootState.setCannon(this.cannon);
                return cannonShootState;
            }
            PlayerStateShootOnPath.setPathTarget(cannon);
            player.enterPath(cannon.pathWay);
            return stateManager.getState(23);
        }
        return null;
    }
}
