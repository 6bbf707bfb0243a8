/*
 * Holds shop constants: a table from item attribute keys to display labels, hashed ids for each
 * drone and gadget, and reward keys and amounts. populateAttributeNames must run before
 * itemAttributeNames is read, because the field starts null and reset sets it back to null. Each
 * gadget id is computed by PlatformService.hashAndStore when its class is first initialised, from
 * the same string that prefixes that gadget's attribute keys.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class StoreConstants {
    /**
     * Keys are an item prefix, an underscore and an attribute slot; for example, "GUN_3" maps to
     * "CRIT CHANCE". Slots start at 0 and run without gaps for each item.
     */
    public static DictionaryKeyValue itemAttributeNames;
    public static DictionaryKeyValue secondaryAttributeNames;
    /**
     * Builds a new table on each call, replacing any earlier one.
     */
    public static void populateAttributeNames(){
        itemAttributeNames = new DictionaryKeyValue();
        itemAttributeNames.put("GUN_0", "DAMAGE");
        itemAttributeNames.put("GUN_1", "CLIP SIZE");
        itemAttributeNames.put("GUN_2", "RANGE");
        itemAttributeNames.put("GUN_3", "CRIT CHANCE");
        itemAttributeNames.put("GUN_4", "CRIT DAMAGE");

        itemAttributeNames.put("CHARACTER_0", "DAMAGE");
        itemAttributeNames.put("CHARACTER_1", "CRIT CHANCE");
        itemAttributeNames.put("CHARACTER_2", "MONEY REWARD");

        itemAttributeNames.put("MELEE_0", "DAMAGE");
        itemAttributeNames.put("MELEE_1", "CRIT CHANCE");
        itemAttributeNames.put("MELEE_2", "CRIT DAMAGE");

        itemAttributeNames.put("airstrike_0", "DAMAGE");
        itemAttributeNames.put("airstrike_1", "CRIT CHANCE");
        itemAttributeNames.put("airstrike_2", "CRIT DAMAGE");

        itemAttributeNames.put("adrenaline_0", "DAMAGE");
        itemAttributeNames.put("adrenaline_1", "DURATION");

        itemAttributeNames.put("machineGunDrone_0", "DAMAGE");
        itemAttributeNames.put("machineGunDrone_1", "BULLETS");

        itemAttributeNames.put("chaserDrones_0", "DAMAGE");
        itemAttributeNames.put("chaserDrones_1", "BULLETS");


        // Heavy drone slot 0 is HEALTH, where the other two drones have DAMAGE.
        itemAttributeNames.put("heavyDrone_0", "HEALTH");
        itemAttributeNames.put("heavyDrone_1", "BULLETS");



    }
    public static class ComboPacks {
    }
    public static class PremiumCreditsPack {
    }
    public static class RegularCreditsPack {
    }
    public static class DailyPacks {
    }
    public static class Melee {
        public static class ID {
        }


        public static class Attribute {
        }
    }
    public static class Gun {
        public static class Attribute {
        }
        public static class PISTOL_GUN_ID {
        }
        public static class RIFFLE_GUN_ID {
        }
    }
    public static class Character {
        public static class ID {
        }


        public static class Attribute {
        }
    }
    public static class DynamicIAPConstant {
    }
    public static class Consumables {
    }

    public static class NonConsumablesID {

    }
    public static class Gadgets {
        public static class MachineGunDrone {
            /**
             * Computed once, when MachineGunDrone is first initialised; the string matches the
             * machineGunDrone_ attribute keys.
             */
            public static final int machineGunDroneId = PlatformService.hashAndStore("machineGunDrone");
            public static class Attribute {
            }
        }
        public static class ChaserDrone {
            /**
             * Uses the plural "chaserDrones", matching the chaserDrones_ attribute keys.
             */
            public static final int chaserDroneId = PlatformService.hashAndStore("chaserDrones");
            public static class Attribute {
            }
        }
        public static class HeavyDrone {
            public static final int heavyDroneId = PlatformService.hashAndStore("heavyDrone");
            public static class Attribute {
            }
        }
        public static class AirStrike {
            public static final int airStrikeId = PlatformService.hashAndStore("airstrike");
            public static class Attribute {
            }
        }
        public static class Adrenaline {
            public static final int adrenalineId = PlatformService.hashAndStore("adrenaline");
            public static class Attribute {
            }
        }
        /**
         * These gadget keys are plain strings and are not hashed like the ids above.
         */
        public static String lifeGadget = "life";
        public static String bulletsGadget = "bullets";
        public static String energyDrinkGadget = "energyDrink";

    }

    public static class ItemTypes {

    }

    public static class RewardsOnAdReturn {
        public static String premiumCurrencyKey = "premiumCurrency";
        public static String staminaKey = "stamina";

        public static int rewardAmount = 2;

    }
    public static class FreePremiumCurrency {
        public static String facebookLikeKey = "facebookLike";
        public static String twitterLikeKey = "twitterLike";
        public static String youtubeLikeKey = "youtubeLike";
        public static int likeReward = 15;

    }

    /**
     * Drops both tables; populateAttributeNames must be called again before the next lookup.
     */
    public static void reset() {
        itemAttributeNames = null;
        secondaryAttributeNames = null;
    }
}
