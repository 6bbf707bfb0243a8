/*
 * Holds one shop item's display, animation and purchase settings as public fields that the
 * constructor fills once and callers read directly.
 */
package com.taltavik.newgameproject.beatemup;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * One beat-'em-up shop item, as ShopInfo reads it from the IAP config.
 */
public class ShopMetaData {
    /** Product id; also the Storage key that marks the item as owned. */
    public String id;
    /**
     * Scale applied to this item's pallete in the shop view.
     */
    public float scale;
    /** Bone of the shop view's skeleton that the pallete follows. */
    public String boneName;
    public String idleAnimation;
    /** Played when the item is clicked. */
    public String purchaseAnimation;
    /** Played once the item is owned; empty when there is none. */
    public String ownedAnimation;
    /** Played first, when the pallete is created. */
    public String entryAnimation;
    /** True when the item can be bought again and again. */
    public boolean consumable;
    /** Output ids and their values that a purchase grants. */
    public DictionaryKeyValue items;
    /** True when the item is paid for by watching a rewarded ad. */
    public boolean rewardedAd;

    /**
     * Argument order differs from field order: clickAnim fills purchaseAnimation, and entryAnim
     * comes last, after rewardedAd, so callers must pass the entry animation in the final slot.
     */
    public ShopMetaData(String id, float scale, String boneName, String idleAnim, String clickAnim, String ownedAnim,
                        boolean consumable, DictionaryKeyValue items, boolean rewardedAd, String entryAnim) {
        this.id = id;
        this.scale = scale;
        this.boneName = boneName;
        this.idleAnimation = idleAnim;
        this.purchaseAnimation = clickAnim;
        this.ownedAnimation = ownedAnim;
        this.consumable = consumable;
        this.items = items;
        this.rewardedAd = rewardedAd;
        this.entryAnimation = entryAnim;
    }
}
