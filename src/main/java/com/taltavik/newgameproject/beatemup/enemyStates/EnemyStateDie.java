/*
 * Plays the enemy's death and removes the enemy when the animation ends. onEnter alerts child
 * entities, drops collisions, starts the die animation, zeroes gravity and spawns coins. update
 * does nothing, and the first animation event flags the enemy for removal. Frame events meanwhile
 * set a done flag, adjust gravity handling and change draw order.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;

public class EnemyStateDie extends EnemyState {
    /*
    Handles the enemy's death behaviour. It's in dying state till the death animation is completed and then removes the enemy from board
    */
	public boolean animationDone;
	
	public EnemyStateDie(EnemyJA4 enemy, EnemyStateManager stateManager, int id) {
		super(enemy, stateManager, id);
	}
	
	@Override
	public void onEnter(EnemyState oldState) {
		if (this.enemy.childrenList != null)
		{
			for (int i = 0; i<this.enemy.childrenList.size(); i++)
			{
				// Each child receives external event 623 with this enemy as the source.
				this.enemy.childrenList.get(i).onExternalEvent(623,this.enemy);
			}
		}

        enemy.collision.setLayer("ignoreCollisions");
		enemy.animation.setAnimation(enemy.nextDieAnimation(), false, 1);
		enemy.gravity = 0;
        boolean enemyLeft = enemy.onLeftSide;
        // Each coinDrops key is passed to generateCoins with its stored value and the side the
        // enemy is on.
        Object[] valueOfCoins = enemy.coinDrops.keys();
        for (int i = 0; i < valueOfCoins.length; i++) {
            enemy.generateCoins((Integer) enemy.coinDrops.get((String) valueOfCoins[i]), (String) valueOfCoins[i], enemyLeft);

        }
	}
	
	@Override
	public void onExit(EnemyState newState) {
		
	}
	
	@Override
	public EnemyState update() {
		return null; // Death Animation has event to remove the enemy, no further updates required .
	}

    @Override
	public void onAnimationEvent(int animationId) {
        enemy.setRemove(true);
    }
    @Override
    public void onFrameEvent(int eventId, float value, String frameEventName) {
    if(eventId == 7){
        animationDone = true;
    }
    if(eventId == Constants.DEFAULT_SIZE){
        // onEnter sets gravity to 0, so this runs only if gravity is set again after entry.
        if (enemy.gravity != 0) {
            enemy.handleDeathGravity();
        }

    }
    // Event 97 sets drawOrder to 50 and event 98 sets it to -50.
    if (eventId == 97) {
        enemy.drawOrder = 50;
    }
    if (eventId == 98) {
        enemy.drawOrder = -50;
    }
    }

}
