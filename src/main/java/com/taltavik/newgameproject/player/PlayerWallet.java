package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.platform.Storage;

/**
 * Static wallet for two currencies. Every change is written to Storage right away, as a float
 * string, under "PC" or "RC".
 */
public class PlayerWallet {
    public static float spentRcTotal;
    public static float spentPcTotal;

    public static float rcBalance;
    public static  float pcBalance;

    public static void onInit() {
    }

    /** Clears both RC and PC balances. */
    public static void resetBalances() {
        rcBalance = 0;
        pcBalance = 0;
    }

    /**
     * @param amount         The amount of currency to add.
     * @param currencyType   Currency type: 0 for PC, 1 for RC.
     */
    public static void addCurrency(float amount, int currencyType) {

        switch (currencyType) {
            case 0: {
                // Editor builds convert PC into RC, so only RC accumulates there.
                if(Game.isEditorBuild) {
                    float val = Cost.convertPcToRc(amount);
                    // The converted amount is truncated to an int, so 2.9 adds 2. RC added through
                    // case 1 is not truncated.
                    rcBalance += (int) val;
                    Storage.putString("RC", rcBalance + "");
                }
                else {
                    pcBalance += (int) amount;
                    Storage.putString("PC", pcBalance + "");
                }
                break;
            }
            case 1: {
                rcBalance += amount;
                Storage.putString("RC", rcBalance + "");
                break;
            }
        }
    }


    /**
     * @param cost         The amount of currency required to purchase the item.
     * @param currencyType Currency type: 0 for PC, 1 for RC, 2 for free.
     * @return true if player has enough funds, false otherwise.
     */
    public static boolean canAfford(float cost, int currencyType) {
        // In editor builds PC prices are checked against RC, and free items (type 2) also require
        // RC funds.
        if(Game.isEditorBuild) {
            if(currencyType == 0 ) {
                cost = Cost.convertPcToRc(cost);
                currencyType = 1;
            }
        }
        if(Game.isEditorBuild) {
            if(currencyType == 2 ) {
                currencyType = 1;
            }
        }
        // A negative cost is never affordable, and an unknown type returns false.
        if (cost < 0) return false;
        switch (currencyType) {
            case 0:
                return cost <= pcBalance;
            case 1 :
                return cost <= rcBalance;
            case 2 :
                return true;
        }
        return false;
    }

    /**
     * @param currencyType Currency type: 0 for PC, any other value for RC.
     * @return currency balance truncated to an int.
     */
    public static int getBalance(int currencyType) {
        return (int) (currencyType == 0 ? pcBalance : rcBalance);
    }


    /**
     * @param cost         amount of currency to be spent
     * @param currencyType Currency type: 0 for PC, 1 for RC.
     */
    public static void spendCurrency(int cost, int currencyType) {
        if(Game.isEditorBuild) {
            if(currencyType == 0) {
                cost = (int) Cost.convertPcToRc(cost);
                currencyType = 1;
            }
        }
        switch (currencyType) {
            case 0: {
                pcBalance -= cost;
                // Balances clamp at 0 rather than going negative.
                if (pcBalance < 0) pcBalance = 0;
                Storage.putString("PC", pcBalance + "");
                break;
            }
            case 1: {
                rcBalance -= cost;
                if (rcBalance < 0) rcBalance = 0;
                Storage.putString("RC", rcBalance + "");
                break;
            }
        }
    }

    public static int getCurrencyType(String currency) {
        if (currency.equalsIgnoreCase("RC"))
            return 1;
        else if (currency.equalsIgnoreCase("PC"))
            return 0;
        // Any string other than RC or PC, compared without regard to case, is treated as type 2,
        // meaning free.
        return 2;
    }

    public static void loadWallet() {
        // Missing keys default to "0". The parse throws if a stored value is not numeric.
        pcBalance = Float.parseFloat(Storage.getString("PC", "0"));
        rcBalance = Float.parseFloat(Storage.getString("RC", "0"));
        spentPcTotal = Float.parseFloat(Storage.getString("SPEND_PC", "0"));
        spentRcTotal = Float.parseFloat(Storage.getString("SPEND_RC", "0"));
    }
}
