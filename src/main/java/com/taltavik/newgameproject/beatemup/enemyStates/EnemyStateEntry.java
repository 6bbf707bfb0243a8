/*
 * Runs an enemy's entrance in one of three forms chosen on entry: a jump launched with velocity, a
 * breakable barrel that opens when the player comes near, or a named entry animation. Collisions
 * stay off from onEnter until frame event 8 fires, or until any animation other than jumpStart
 * ends and puts the enemy back on enemyLayer. update drives the barrel and landing steps.
 * onAnimationEvent chains jumpStart into jumpInAir and otherwise marks the entry done, and
 * nextState then picks state 25 or move or idle. onExit tells the enemy the entry is over.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateEntry extends EnemyState {
	/*
	Set Behaviour of the enemy during entry: barrel entry, jump entry with velocity, or an entry animation
	*/
	public static final int blankBarrelAnim = PlatformService.getAnimationId("blank_barrel");
	/**
	 * Animation ids are looked up once, when the class loads, and shared by every instance.
	 */
	public static final int entryBarrelAnim = PlatformService.getAnimationId("entry_barrel");
	public static final int jumpStartAnim = PlatformService.getAnimationId("jumpStart");
	public static final int jumpInAirAnim = PlatformService.getAnimationId("jumpInAir");
	public static final int jumpLandAnim = PlatformService.getAnimationId("jumpLand");
	public boolean animationDone = false;
	
	public EnemyStateEntry(EnemyJA4 enemy, EnemyStateManager stateManager, int id) {
		super(enemy, stateManager, id);
	}
	
	@Override
	public void onEnter(EnemyState oldState) {
		// Reset on every entry so a reused state object waits for its own animation.
		animationDone = false;

        // enterWithVelocity takes priority when isBreakableObjectEntry is also set.
        if (enemy.enterWithVelocity) {
            enemy.animation.setAnimation(jumpStartAnim, false, 1);
        } else if (enemy.isBreakableObjectEntry) {
            enemy.animation.setAnimation(blankBarrelAnim, false, -1);
        } else {
            enemy.animation.setAnimation(PlatformService.getAnimationId(enemy.entryAnimName), false, 1);
        }
        // The new animation is updated twice right away, before the first state update.
        enemy.animation.update();
        enemy.animation.update();
        enemy.collision.setLayer("ignoreCollisions");
	}
	
	@Override
	public void onExit(EnemyState newState) {
        enemy.onEntryFinished();
		enemy.updateObjectBounds();
	}
	
	@Override
	public EnemyState update() {
        if (enemy.isBreakableObjectEntry) {
            float pointDist = Utility.pointDistance(enemy.position, ViewGameplay.getPlayer().position);
            // isBreakableDisabled makes the barrel open only once, even while the player stays
            // inside breakRadius.
            if (pointDist <= enemy.breakRadius && !enemy.isBreakableDisabled) {
                enemy.isBreakableDisabled = true;
                enemy.animation.setAnimation(entryBarrelAnim, false, 1);
            }
        } else if (enemy.enterWithVelocity) {
            if (enemy.isOnGround) {

                // The land animation starts only once, because later grounded frames find it
                // already playing. Clearing shouldMoveWithVelocity stops the jump motion on
                // landing.
                if (enemy.animation.currentAnimation != jumpLandAnim) {
                    enemy.shouldMoveWithVelocity = false;
                    enemy.animation.setAnimation(jumpLandAnim, false, 1);
                }
            }
        }
        return nextState();
	}
	
	@Override
	public void onAnimationEvent(int animationId) {
        // The end of jumpStart leads into the in-air animation instead of finishing the entry; any
        // other animation ending, such as jumpLand or the barrel opening, finishes it.
        if (animationId == jumpStartAnim) {
            enemy.animation.setAnimation(jumpInAirAnim, false, -1);
        } else {
            animationDone = true;
            enemy.collision.setLayer("enemyLayer");
        }
    }

	public EnemyState nextState() {
		
		if(animationDone) {
            // A player already within attack range sends the enemy to state 25; otherwise it moves
            // or idles.
            if (enemy.isPlayerInRange(enemy.attackRange, 4)) {
                return stateManager.getState(25);
            } else {
                return stateManager.getMoveOrIdleState();
            }
        }
		return null;
	}
	@Override
    public void onFrameEvent(int eventId, float value, String frameEventName) {
        if(eventId == 8){
        enemy.collision.setLayer("enemyLayer");
        }
    }
}
