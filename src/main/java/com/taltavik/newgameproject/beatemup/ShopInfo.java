/*
 * Builds the shop catalogue from the "iap" → "iap_product" array in Game.iapConfig, turning each
 * entry into a ShopMetaData with its scale, bone, animation names and purchase flags. Constructing
 * a ShopInfo resets the static shopItems list. Each call to loadShopItems appends to that list.
 */
package com.taltavik.newgameproject.beatemup;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo {
    public static ArrayList shopItems;
    public ShopInfo(){
        shopItems = new ArrayList();
    }
    public void loadShopItems(){
        try {
            JSONArray beatemupShopItems = Game.iapConfig.getJSONObject("iap").getJSONArray("iap_product");
            for (int i = 0; i < beatemupShopItems.length(); i++) {
                JSONObject item = (JSONObject) beatemupShopItems.get(i);

                String shopItemId = item.getString("iap_product_id");
                float shopMetaScale = Float.parseFloat(item.getString("scale"));
                String boneName = item.getString("bone_name");
                String idleAnim = item.getString("idleAnim");
                String clickAnim = item.getString("clickAnim");
                String ownedAnim = item.getString("purchasedAnim");
                String entryAnim = item.getString("entryAnim");
                // The consumable flag is a string, so only text equal to "true" ignoring case
                // gives true.
                boolean isPurchasedMultipleTime = Boolean.parseBoolean(item.getJSONObject("attributes").getString("consumable"));
                boolean watchAd = false;
                // watchAd depends only on the key being present, not on its value.
                if (item.getJSONObject("attributes").has("watchAd"))
                    watchAd = true;

                DictionaryKeyValue purchasedItemIds = new DictionaryKeyValue();
                for (int j = 0; j < item.getJSONObject("attributes").getJSONArray("output_ids").length(); j++) {
                    String val = item.getJSONObject("attributes").getJSONArray("output_ids").get(j).toString();
                    // Each output id must have the form "key|value" and becomes one entry in
                    // purchasedItemIds.
                    String[] vals = Utility.splitBy(val, "\\|");
                    purchasedItemIds.put(vals[0], vals[1]);
                }
                ShopMetaData shopMetaDataItem = new ShopMetaData(shopItemId, shopMetaScale, boneName, idleAnim, clickAnim, ownedAnim, isPurchasedMultipleTime, purchasedItemIds, watchAd, entryAnim);
                shopItems.add(shopMetaDataItem);
            }
        }catch (JSONException e) {
            // A JSON error ends the loop, and items added before it stay in shopItems.
            e.printStackTrace();
        }
    }
}
