/*
 * Keeps every spot's loaded ad in a concurrent map. cacheAd reserves the spot in loadingSpots, and
 * a pooled thread builds the network's ad and blocks in its cacheAd; the ad then either moves into
 * cachedAds or is reported as failed. showAd takes the ad out of the map before showing it, and
 * the network callbacks come back through returnFromAd, the reward and skip hooks and analytics
 * logging. disabled and suspended gate loading and showing.
 */
package com.taltavik.riextensions.admanager;

import android.content.Context;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.AdmobBannerAd;
import com.taltavik.riextensions.admanager.implementations.AdmobNativeAd;
import com.taltavik.riextensions.admanager.implementations.BannerAdManager;
import com.taltavik.riextensions.admanager.implementations.BannerAdManagerSpotLoader;
import com.taltavik.riextensions.admanager.implementations.ChartboostAd;
import com.taltavik.riextensions.admanager.implementations.ChartboostVideoAd;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game's ads by spot ("start", "middle", "video1", "nativeAd1", "bannerAd0"...). A spot's
 * network comes from its name: "video" spots are Chartboost rewarded videos, "nativeAd" spots
 * AdMob native ads, "bannerAd" spots AdMob banners, the rest Chartboost interstitials. cacheAd
 * loads in the background and tells the listener; showAd shows a loaded ad once. The backend's
 * response can drop ads ("ads_to_drop"), whose spots then stay empty.
 */
public class AdManager {

    public enum AdStates {
        showing, notshowing
    }

    public static AdManagerEvents listener;
    public static volatile boolean initialized;
    public static volatile boolean disabled;
    public static volatile boolean suspended;
    public static volatile boolean rewardedPlayback;
    public static volatile AdStates adState = AdStates.notshowing;

    /**
     * Holds only ads whose load succeeded; a spot leaves it when its ad is shown or dropped, or
     * when onExit runs.
     */
    public static final ConcurrentHashMap<String, Ad> cachedAds = new ConcurrentHashMap<>();
    /**
     * Used as a reservation: add() returning false means a load of that spot is already running.
     */
    public static final java.util.Set<String> loadingSpots = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Spots blocked by dropAd; neither onCreate nor onExit clears it, so a drop lasts for the life
     * of the process.
     */
    public static final HashSet<String> droppedAds = new HashSet<>();
    public static ArrayList adsToDrop = new ArrayList();
    public static ExecutorService loader;
    public static Ad currentAd;

    public static void onCreate() {
        // Resets per-activity state but leaves the loader, the listener, disabled and droppedAds
        // as they are.
        initialized = false;
        cachedAds.clear();
        loadingSpots.clear();
        adState = AdStates.notshowing;
        suspended = false;
        currentAd = null;
    }

    public static void init() {
        // A pool already running is stopped first, which interrupts its loads in progress, so at
        // most one pool runs.
        if (loader != null) loader.shutdownNow();
        loader = Executors.newCachedThreadPool();
        ChartboostAd.init();
    }

    public static void initModules() {
        BannerAdManager.loading = true;
        // Set before the thread starts, so it already reads true while the banner spots load.
        new Thread(new BannerAdManagerSpotLoader()).start();
    }

    public static void onConsentGiven() {
        initialized = true;
    }

    public static void onExit() {
        for (Ad ad : cachedAds.values()) {
            try {
                ad.cancelAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cachedAds.clear();
        if (loader != null) loader.shutdownNow();
        loader = null;
    }

    public static void setListener(AdManagerEvents adListener) {
        listener = adListener;
    }

    public static void preloadAds() {
        cacheAd("start");
        cacheAd("video1");
    }

    // ------------------------------------------------------------------ loading

    public static Ad createAd(String spot) {
        // Checked by prefix in this order: "video1" gives the shared Chartboost video, so every
        // video spot uses the same object; "bannerAd0" gives a new banner; "start" or "middle"
        // fall through to an interstitial.
        if (spot.startsWith("video")) return ChartboostVideoAd.getInstance();
        if (spot.startsWith("nativeAd")) return new AdmobNativeAd();
        if (spot.startsWith("bannerAd")) return new AdmobBannerAd();
        return new ChartboostAd();
    }

    /**
     * Loads the ad of spot in the background, unless ads are off, it is dropped, or it is loaded
     * or loading already. The ad unit id is the start-up dictionary's "<spot>_id".
     */
    public static void cacheAd(final String spot) {
        // loadingSpots.add runs last, because it also reserves the spot; a spot that is loaded,
        // dropped or already loading returns here and the listener hears nothing.
        if (disabled || droppedAds.contains(spot) || cachedAds.containsKey(spot) || !loadingSpots.add(spot)) {
            return;
        }
        // Covers cacheAd running before init or after onExit has set the loader to null.
        if (loader == null) init();
        loader.execute(new Runnable() {
            @Override
            public void run() {
                boolean loaded = false;
                Ad ad = null;
                try {
                    ad = createAd(spot);
                    ad.spotId = spot;
                    // The unit id key is the spot plus "_id", for example "start_id"; with no
                    // dictionary or no entry, the spot name itself is passed as the network id.
                    Object unitId = ExtensionManager.idsDict == null ? null : ExtensionManager.idsDict.get(spot + "_id");
                    loaded = ad.cacheAd(spot, unitId == null ? spot : unitId.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The reservation is released before the listener is told, whether the load worked
                // or threw, so the listener can call cacheAd again for the same spot.
                loadingSpots.remove(spot);
                AdManagerEvents events = listener;
                // droppedAds is checked again because dropAd may have run while this load blocked;
                // the finished ad of a dropped spot is not stored, and the listener hears of a
                // failure.
                if (loaded && !droppedAds.contains(spot)) {
                    cachedAds.put(spot, ad);
                    if (events != null) events.onAdDownloadEvent(spot);
                } else if (events != null) {
                    events.onAdDownloadFailed(spot);
                }
            }
        });
    }

    public static void loadAd(String spot) {
        cacheAd(spot);
    }

    public static boolean isAdReady(String spot) {
        return !disabled && cachedAds.containsKey(spot);
    }

    public static boolean isAdAvailable(String spot) {
        return isAdReady(spot);
    }

    public static boolean isAdAvailable() {
        return !disabled && !cachedAds.isEmpty();
    }

    public static boolean isCached(String spot) {
        return cachedAds.containsKey(spot);
    }

    public static boolean isAdLoading(String spot) {
        return loadingSpots.contains(spot);
    }

    public static boolean isCaching(String spot) {
        return isAdLoading(spot);
    }

    // ------------------------------------------------------------------ showing

    /**
     * Shows the loaded ad of spot once (it must be loaded again before the next show).
     */
    public static void showAd(final String spot) {
        // While ads are disabled or suspended nothing happens, and the ad stays cached for a later
        // call.
        if (disabled || suspended) return;
        // remove instead of get makes each loaded ad show at most once, even when two callers race
        // for it.
        final Ad ad = cachedAds.remove(spot);
        if (ad == null) return;
        currentAd = ad;
        setAdState(AdStates.showing);
        try {
            ad.showAd(spot);
        } catch (Exception e) {
            e.printStackTrace();
            // A show that throws counts as closed at once: the state goes back to notshowing and
            // the listener hears onAdClosed.
            returnFromAd();
        }
    }

    public static boolean isAdShowing() {
        return adState == AdStates.showing;
    }

    public static void setAdState(AdStates state) {
        adState = state;
    }

    public static void disableAds() {
        disabled = true;
    }

    public static void enableAds() {
        disabled = false;
    }

    // ------------------------------------------------------------------ network callbacks

    public static void adShown() {
        AdManagerEvents events = listener;
        if (events != null) events.onAdShown();
    }

    public static void onAdDisplayed(Context context) {
        // currentAd is null before showAd and after returnFromAd, so an event logged then carries
        // no ad name or spot.
        logAdEvent("ri_ad_impression", currentAd);
    }

    public static void onAdClosed(Context context) {
        logAdEvent("ri_ad_closed", currentAd);
    }

    public static void onAdClicked(AdManagerEvents events, String adName, String spot, String location) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("ad_name", adName);
        params.put("spot", "" + spot);
        params.put("location", "" + location);
        AnalyticsManager.logEvent("ri_ad_clicked", params, false);
        if (events != null) events.onAdClicked();
    }

    public static void onAdRewarded() {
        AdManagerEvents events = listener;
        if (events != null) events.onAdRewarded();
    }

    public static void onAdSkipped() {
        AdManagerEvents events = listener;
        if (events != null) events.onAdSkip();
    }

    /**
     * The ad on screen closed: the game goes on.
     */
    public static void returnFromAd() {
        setAdState(AdStates.notshowing);
        currentAd = null;
        AdManagerEvents events = listener;
        if (events != null) events.onAdClosed();
    }

    /**
     * While suspended, no ad is shown (the network is busy with its own screens).
     */
    public static void suspendAds(Context context) {
        suspended = true;
    }

    public static void resumeAds() {
        suspended = false;
    }

    public static void beginRewardedPlayback(Context context) {
        rewardedPlayback = true;
    }

    public static void endRewardedPlayback() {
        rewardedPlayback = false;
    }

    public static void logAdEvent(String event, Ad ad) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        if (ad != null) {
            params.put("ad_name", ad.getAdName());
            params.put("spot", "" + ad.spotId);
        }
        AnalyticsManager.logEvent(event, params, false);
    }

    // ------------------------------------------------------------------ backend orders

    /**
     * Takes the spots the backend's response lists under "ads_to_drop" (an array, or a
     * comma-separated string); getAdsToDrop() gives them until the next update.
     */
    public static void updateAdOrders(JSONObject response) {
        ArrayList list = new ArrayList();
        try {
            // opt gives null when the key is absent, which matches neither branch and leaves the
            // list empty.
            Object drop = response.opt("ads_to_drop");
            if (drop instanceof JSONArray) {
                JSONArray array = (JSONArray) drop;
                for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
            } else if (drop instanceof String && !((String) drop).isEmpty()) {
                // "start, video1," gives "start" and "video1", because split drops the trailing
                // empty piece.
                for (String spot : ((String) drop).split(",")) list.add(spot.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is replaced as a whole, even after a parse error, so it never mixes two
        // responses; it only reports spots, and blocking them takes dropAd.
        adsToDrop = list;
    }

    public static ArrayList getAdsToDrop() {
        return adsToDrop;
    }

    /**
     * Drops the ad of spot: a loaded one is let go, and the spot loads no more.
     */
    public static void dropAd(String spot) {
        // Added before the removal, so a load that finishes in between is thrown away by cacheAd's
        // second droppedAds check.
        droppedAds.add(spot);
        Ad ad = cachedAds.remove(spot);
        if (ad != null) {
            try {
                ad.cancelAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
