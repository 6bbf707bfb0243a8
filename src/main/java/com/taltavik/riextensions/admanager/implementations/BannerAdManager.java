/*
 * Keeps the banner spot table parsed from the server config and the list of banners that have been
 * attached. parseBannerSpots reads each entry of bannerAds.bannerSpots and turns its size and
 * position strings into a BannerAdSpot. It stores each spot under a fixed bannerAdN key chosen by
 * the spot's name. Banner implementations look spots up by that key when caching, and
 * positionBanner places a banner at the spot that currentIndex selects.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.admanager.BannerAd;
import com.taltavik.riextensions.admanager.BannerAdSpot;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdManager
{
    /**
     * Keyed bannerAd0 to bannerAd9 by spot name; names outside the known list are stored under the
     * empty key.
     */
    public static DictionaryKeyValue spots = new DictionaryKeyValue();
    /**
     * Filled only through addActiveBanner, which checks contains first, so there are no
     * duplicates.
     */
    public static ArrayList<BannerAd> activeBanners = new ArrayList<>();
    public static int currentIndex;
    public static boolean loading;
    /**
     * Number of one-second waits that BannerAdManagerSpotLoader makes for the server config.
     */
    public static int retryCount = 10;

    public static int getRetryCount(){
        return retryCount;
    }

    public static void parseSpots(final JSONObject json)
    {
        parseBannerSpots(json);
    }

    public static ArrayList getActiveBanners(){
        return activeBanners;
    }

    public static void addActiveBanner(BannerAd ba){
        if(!activeBanners.contains(ba))
            activeBanners.add(ba);
    }

    public static void parseBannerSpots(JSONObject json)
    {
        try{
            // A missing bannerAds or bannerSpots key, or a bad entry, throws JSONException, which
            // stops parsing of all remaining spots.
            JSONObject bannerAdsJson =   json.getJSONObject("bannerAds");
            JSONArray bannerSpotsJsonArray =  bannerAdsJson.getJSONArray("bannerSpots");
            for (int j = 0; j < bannerSpotsJsonArray.length(); j++)
            {
                JSONObject spotJson =  bannerSpotsJsonArray.getJSONObject(j);

                String spotName = "" , spotSize = "";
                int width = -1, height = -1;
                int spotX = 0, spotY = 0;

                if(spotJson.has("name"))
                    spotName = spotJson.getString("name");
                if(spotJson.has("size")){
                    spotSize = spotJson.getString("size");
                    // A size of adaptive,320 takes width 320 from the second part; a plain
                    // adaptive keeps width -1, which means full screen width.
                    if(spotSize.contains("adaptive")){
                        if(spotSize.contains(",")){
                            width = Integer.parseInt(spotSize.trim().split(",")[1]);
                            spotSize = "adaptive";
                        }
                    } else{
                        // Any other size with a comma is custom: 320,50 gives width 320, height 50
                        // and an empty size string. A size without a comma, such as smart or
                        // large, is kept as given.
                        if (spotSize.contains(",")){
                            width = Integer.parseInt(spotSize.trim().split(",")[0]);
                            height = Integer.parseInt(spotSize.trim().split(",")[1]);
                            spotSize = "";
                        }
                    }
                }
                
                if(spotJson.has("position")){
                    // The scale is screen width over game width as a fraction. Y is also scaled
                    // by width.
                    spotX = (int) (Integer.parseInt(spotJson.getString("position").trim().split(",")[0]) * ((float) Utility.getScreenWidth() /Utility.getGameWidth()));
                    spotY = (int) (Integer.parseInt(spotJson.getString("position").trim().split(",")[1]) * ((float) Utility.getScreenWidth()/ Utility.getGameWidth()));
                }

                String key= "";
                switch (spotName){
                    case "menu":
                        key = "bannerAd0";
                        break;
                    case "level_select":
                        key = "bannerAd1";
                        break;
                    case "character_select":
                        key = "bannerAd2";
                        break;
                    case "level_loading":
                        key = "bannerAd3";
                        break;
                    case "level_pause":
                        key = "bannerAd4";
                        break;
                    case "level_complete":
                        key = "bannerAd5";
                        break;
                    case "level_over":
                        key = "bannerAd6";
                        break;
                    case "help":
                        key = "bannerAd7";
                        break;
                    case "credits":
                        key = "bannerAd8";
                        break;
                    case "gameplay":
                        key = "bannerAd9";
                        break;
                }
                spots.put(key, new BannerAdSpot(key, spotSize, spotName, spotX, spotY, width, height));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void positionBanner(BannerAd ba) {
        // For currentIndex 3 this reads bannerAd3, which is the level_loading spot.
        BannerAdSpot spot = (BannerAdSpot) spots.get("bannerAd" + currentIndex);
        ba.setPosition(spot.x, spot.y);
    }
}
