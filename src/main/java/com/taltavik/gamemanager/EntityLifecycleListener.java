package com.taltavik.gamemanager;

/**
 * Listener for entity lifecycle and event notifications.
 */
public interface EntityLifecycleListener {

	/**
	 * Called when an entity is added to the game.
	 */
	void onEntityAdded(Entity entity);

	/**
	 * Called when an entity is removed from the game.
	 */
	void onEntityRemoved(Entity entity);

	/**
	 * Called when an entity raises a custom event.
	 */
	void onEntityEvent(int eventType, Entity entity, Object[] params);
}
