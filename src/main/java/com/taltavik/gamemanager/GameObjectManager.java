/*
 * Keeps a shared static list of game objects and a message queue. deallocateAll deallocates each
 * object and releases the queued messages before dropping both references, whereas resetLists only
 * drops the references.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

public class GameObjectManager
{
    public static MessageQueue messageQueue;
    public static ArrayList gameObjects;

    public static void deallocateAll()
    {
        if (gameObjects != null)
        {
            for (int i = 0; i < gameObjects.count(); i++)
            {
                // Null slots are skipped rather than ending the loop.
                if (gameObjects.get(i) != null)
                {
                    ((GameObject) gameObjects.get(i))._deallocateClass();
                }
            }
            gameObjects.clear();
        }
        gameObjects = null;
        if (messageQueue != null)
            messageQueue.releaseMessages();
        messageQueue = null;
    }
    public static void resetLists()
    {
        gameObjects=null;
        messageQueue=null;
    }
    public void deallocate()
    {
        // Both static fields must be non-null when this runs, and messageQueue is left null
        // afterward.
        gameObjects.clear();
        messageQueue.messages.clear();
        messageQueue = null;
    }

}
