/*
 * Holds static supply dictionaries keyed by player number. The first player assigned gets the
 * shared defaultSupplies map, and each later player gets a new, empty map from createSupplies.
 * getGun looks up a gun by type in the player's map, or in the defaults when no player is given.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Supply maps keyed by player.playerNumber. initSupplies must run before any other method.
 */
public class PlayerSupplies {
    public static DictionaryKeyValue supplyMap;
    public static DictionaryKeyValue defaultSupplies;

    public static void initPlayerSupplies(Player player) {
        assignSupplies(player);
    }

    public static void assignSupplies(Player player) {
        // With an empty map, the first player shares defaultSupplies by reference, so changes
        // through that player's entry also change the defaults.
        if (supplyMap.size() == 0) {
            supplyMap.put(player.playerNumber, defaultSupplies);
        } else {
            DictionaryKeyValue playerSupply = createSupplies();
            supplyMap.put(player.playerNumber, playerSupply);
        }
    }
    public static DictionaryKeyValue createSupplies(){

        DictionaryKeyValue supplies=new DictionaryKeyValue();


        return supplies;
    }
    public static Gun getGun(Player player,int gunType){
        if (player == null){
            return (Gun)defaultSupplies.get(gunType);
        }else{
            // The player must have been assigned through assignSupplies first; otherwise the map
            // lookup finds no entry for that number.
            return (Gun)((DictionaryKeyValue)supplyMap.get(player.playerNumber)).get(gunType);
        }

    }


    /**
     * Clears both maps but keeps the objects, so the next assigned player gets defaultSupplies
     * again without calling initSupplies.
     */
    public static void deallocate() {
        if (supplyMap != null) {
            supplyMap.clear();
        }
        if (supplyMap != null) {
            defaultSupplies.clear();

        }

    }

    public static void initSupplies() {
        supplyMap=new DictionaryKeyValue();
        defaultSupplies= createSupplies();

    }

    public static void setupPlayer(Player player) {
      PlayerSupplies.initPlayerSupplies(player);
    }
}
