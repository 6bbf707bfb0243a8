/*
 * Keeps a set of players in a list, plus a lookup by player number filled by add, and fans
 * per-player operations out over the list: updates, state-manager steps, events, input blocking,
 * flags, positions, animations, collisions and bounds. Every fan-out loop walks getPlayers() in
 * insertion order, so the first added player always acts first. deallocate nulls both collections;
 * afterwards getFirstPlayer and getMainPlayer return null and includes returns false, while the
 * loops need a query that has not been deallocated.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class PlayerQuery {
    /**
     * The order of this list is the order every loop visits players, and decides which player
     * counts as first.
     */
    public ArrayList<Player> players = new ArrayList<>();
    /**
     * Keyed by playerNumber; add is the only method that writes to it.
     */
    public DictionaryKeyValue<Integer, Player> playersByKey = new DictionaryKeyValue<>();

    public void initialize()
    {

    }

    public void add(Player player)
    {
        // add writes both collections, while remove takes a player out of the list only.
        players.add(player);
        playersByKey.put(player.playerNumber, player);

    }

    public void updateAll()
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.update();
        }

    }
    public ArrayList<Player> getPlayers() {
        return players;
    }

    public void deallocate()
    {
        players.clear();
        playersByKey.clear();
        playersByKey = null;
        players = null;
    }


    public Point getPosition()
    {
        // Reads the first player's position, so it needs at least one player.
        return getPlayers().get(0).position;

    }

    public Player getPlayer(Point position) {
        return players.get(0);
    }

    public float getMaxDrawOrder()
    {
        Iterator<Player> i = getPlayers().iterator();
        // -999 is the result for an empty list or when no drawOrder exceeds it; draw orders 2, 5
        // and 3 give 5.
        float max = -999;
        while (i.hasNext())
        {
            Player player = i.next();
            if(player.drawOrder > max)
            {
                max = player.drawOrder;
            }
        }
        return max;
    }

    public Player getFirstPlayer(){
        if(players == null || players.size() == 0)return null;

        return players.get(0);
    }

    // Prefers player number 1, otherwise falls back to the first player
    public Player getMainPlayer(){
        // Returns null when the query is empty or deallocated; players numbered 3 then 1 give
        // player 1, players numbered 3 then 2 give player 3.
        if(players == null || players.size() == 0)return null;

        for(int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            int id = player.playerNumber;
            if (id == 1)return player;
        }
        return players.get(0);
    }

    public Player getRandomPlayer() {
        return players.get(PlatformService.random(players.size()));
    }

    public boolean isPlayerActive(GameObject object) {
        // The cast requires a Player; any other GameObject throws ClassCastException, and the same
        // holds for isImmune.
        Player player = (Player) object;
        return player.isActive();
    }

    public boolean isImmune(GameObject object) {
        Player player = (Player) object;
        return player.isImmune;

    }
    public void updateAllStates()
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            // Each player's state manager resumes its state; resetAllStates and finishAllStates do
            // the same fan-out with onReset and exitCurrentState.
            player.stateManager.resumeState();
        }

    }

    public void resetAllStates()
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.stateManager.onReset();
        }

    }

    public void finishAllStates()
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.stateManager.exitCurrentState();
        }

    }

    public void sendExternalEvent(int type, Entity sender)
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            // Every player receives the same type and sender, including the sender itself when it
            // is one of the players.
            player.onExternalEvent(type, sender);
        }

    }

    /**
     * Whether the object is one of the players.
     */
    public boolean includes(GameObject object)
    {
        // False after deallocate, since players is then null.
        return players != null && players.contains(object);
    }

    /**
     * Locks or frees the movement of every JA4 player, as a "lock" switch event does for one.
     */
    public void setLocked(boolean locked)
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            // Players of other types are left untouched.
            if (player instanceof PlayerJA4)
            {
                ((PlayerJA4) player).movementLocked = locked;
            }
        }
    }

    public void enableInput()
    {
        // Both enableInput and disableInput only toggle inputBlocked through setAllInputBlocked;
        // nothing else about the players changes.
        setAllInputBlocked(false);
    }

    public void disableInput()
    {
        setAllInputBlocked(true);
    }

    public void setAllInputBlocked(boolean blocked)
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.inputBlocked = blocked;
        }
    }

    public void resetVelocities()
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            // Zeroes both components in place, keeping each player's existing velocity object.
            player.velocity.x = 0;
            player.velocity.y = 0;
        }
    }

    public void resetAnimations()
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.animation.reset();
        }
    }

    public void remove(Player entity)
    {
        // playersByKey is left unchanged, so a removed player can still be found there by number.
        players.remove(entity);
    }

    public void setAllPrimaryFlags(boolean flag)
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.setPrimaryFlag(flag);
        }

    }
    public void setAllSecondaryFlags(boolean flag)
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.setSecondaryFlag(flag);
        }

    }

    public void setAllPosition(Point position)
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            // Every player gets the same x and y, so several players end up on one spot;
            // placePlayers can follow to settle them there.
            player.setPosition(position.x,position.y);
        }

    }

    /**
     * After a teleport has set every player's position: each is placed there again as on a
     * respawn (a JA4 player teleports there, settling its collision and water state).
     */
    public void placePlayers()
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.respawnAtPosition(player.position.x, player.position.y);
        }
    }

    /**
     * A teleport brought the players into a timed secret level or back to the level they left;
     * either way they get their input back (a reading of the teleport flow).
     */
    public void onEnterSecretLevel()
    {
        enableInput();
    }

    public void onReturnToLevel()
    {
        enableInput();
    }

    public void refreshAll()
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.refresh();
        }

    }

    public void updateAllAnimations()
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.animation.update();
        }

    }

    public void updateAllChildren()
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.updateChildren();
        }

    }

    public void updateAllCollisions()
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.collision.update();
        }

    }

    public void updateAllBounds()
    {
        Iterator<Player> i = getPlayers().iterator();
        while (i.hasNext())
        {
            Player player = i.next();
            player.updateObjectBounds();
        }

    }


}
