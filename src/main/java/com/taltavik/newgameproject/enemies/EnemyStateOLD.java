/*
 * Base state for enemies: reset releases the attached enemy through _deallocateClass, clears the
 * reference, then runs the parent reset, with the deallocating flag stopping re-entrant resets.
 */
package com.taltavik.newgameproject.enemies;

public abstract class EnemyStateOLD extends State {
    public Enemy enemy;
    public boolean deallocating = false;

    @Override
    public void reset() {
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        if (enemy != null) {
            this.enemy._deallocateClass();
        }
        this.enemy = null;
        super.reset();
        this.deallocating = false;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
