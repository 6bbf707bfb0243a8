/*
 * Holds the game's global settings and shared state as static fields, and ties together startup,
 * view switching, ads, remote config and store caching. initGame loads the bundled JSON defaults,
 * fonts and preferences, builds the first view and registers the Game instance as the ad listener.
 * initManagers then brings up the platform, store, wallet, level and ad services. Remote config,
 * when it arrives, overwrites the bundled defaults block by block. View changes go through
 * changeView, which tears down the old view and may show an interstitial first. Rewarded videos
 * keep their tag and listener in static fields until the ad callbacks use them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.beatemup.PowerUpManager;
import com.taltavik.newgameproject.beatemup.gui.ViewHelpBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.ViewMenuBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.ViewShopBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.ViewUpgradesBeatEmUp;
import com.taltavik.newgameproject.dynamicConfig.PlayerBagPack;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.LevelSelect.ViewLevelSelectDebug;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.OfflineLevelWallet;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenPoint;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewBlank;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.DictionaryKeyValueConcurrent;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state is static. The object kept in instance receives the AdManagerEvents and
 * RemoteConfigListener callbacks, and adPendingReward is its only instance field.
 */
public class Game implements AdManagerEvents, RemoteConfigListener {

    public static boolean isPauseOverlayShown = true;
    public static boolean isReleaseBuild = true;
    public static boolean isLowMemory = false;

    public static float minFrameTime = 0.2f;
    public static float timeScale = 1.0f;
    public static float maxDistance = 10000.0f;
    public static float defaultDistance = 100.0f;
    /** Editor-build cost scales read by Cost (with minFrameTime); 1 leaves only minFrameTime. */
    public static float maxAssetSize = 1.0f;
    public static float maxBufferSize = 1.0f;

    /**
     * initGame sets these fonts. whiteBorderFont, textFont and largeFont are the same objects as
     * titleFont, blackWhiteFont and glowFont. If one font fails to load, it and every font after
     * it stay null.
     */
    public static GameFont whiteBorderFont;
    public static GameFont hudFont;
    public static GameFont titleFont;
    public static GameFont creditTitleFont;
    public static GameFont smallFont;
    public static GameFont blackWhiteFont;
    public static GameFont glowFont;
    public static GameFont largeFont;
    public static GameFont textFont;


    public static boolean showDieAds = true;
    /**
     * changeView opens views directly while the last unlocked level id is below this cap. Remote
     * config key interstitalLevelCap replaces it.
     */
    public static int interstitialLevelCap = 99;


    /**
     * Read from the remote config key cloudSyncSignInButton. It stays null until remote config is
     * applied.
     */
    public static String cloudSyncSignInLabel;

    /**
     * Remote key show_player_id replaces it through Boolean.parseBoolean, which gives false for
     * anything other than "true" in any letter case.
     */
    public static boolean showPlayerId=true ;

    /**
     * With this set, view 505 opens TabbedViewBase ahead of either level select. resetGameState
     * clears it for each session.
     */
    public static boolean tabsVisible = false;
    public static boolean useDebugLevelSelect = false;

    public static String language="es";

    /**
     * Parsed by ScreenPoint from a remote string. It stays null until a non-empty value arrives.
     */
    public static ScreenPoint cloudSyncButtonPos;
    public static ScreenPoint cloudSyncButtonPosLevelSelect;
    /**
     * shouldShowCloudSync compares this with the next level number. At 0, any progress meets it.
     */
    public static int cloudSyncLevelThreshold = 0;

    public static int maxLives = 3;
    public static boolean analyticsEnabled = true;
    public static boolean isAdShowing = false;
    public static boolean debugMode = false;
    public static boolean showDebugOverlay = false;

    /** When set, maps build no FormationAttack and parachutes collide by their box. */
    public static boolean isSessionStarted = false;
    /** Debug unlock: level select labels and opens all levels; gameplay adds "Lvl Clear", "DIE". */
    public static boolean debugLevelCheats = false;
    /** Store switch: IAPManager's "_india" ids; the third closed small pack unlocks supplies. */
    public static boolean isLoadingLevel = false;
    /** Bullet trail particles are drawn only while this is set. */
    public static boolean effectsEnabled = true;
    /** Unlock switch: every player card in the upgrades view starts unlocked. */
    public static boolean isFirstRun = false;
    /** While set, Storage keeps written values pending instead of flushing each one. */
    public static boolean deferSave = false;
    public static boolean developmentMode = false;
    /** Assets come from packed atlases rather than loose files. */
    public static boolean isPackaged = true;
    /** Recorded gameplay replays use the recorded frame times. */
    public static boolean useReplayTime = false;
    /** Particle effects replaced on a bone fade out instead of stopping at once. */
    public static boolean fadeOutParticles = true;
    /** The tutorial is still to be shown on the first session. */
    public static boolean tutorialPending = true;
    /** The splash may end after the shorter fallback delay. */
    public static boolean shortSplash = false;
    /** Position of the level-clear screen's next button, made on first use. */
    public static ScreenPoint nextButtonPoint;

    /**
     * Turns tabs on for the running session and also stores "true" under showTabs.
     */
    public static void enableTabs(){
        tabsVisible = true;
        Storage.putString("showTabs","true");
    }

    public static void trackEvent(String event){
    }

    /**
     * Startup order matters here. loadJsonConfigs must fill the bundled JSON objects before
     * anything reads them, and cacheIapProducts at the end reads iapConfig. resetGameState
     * replaces instance again, so the listener handed to AdManager is the object made there, not
     * the one made on the line below.
     */
    public static void initGame(){
        // Cleared so code can tell the bundled defaults from remote values. onRemoteConfigUpdated
        // sets it to true only after all of its blocks have run.
        remoteConfigLoaded = false;
        LowEndDeviceConfigManager.init();
        LocalizationManager.setLanguage(LocalizationManager.locale.english);
        loadJsonConfigs();
        instance = new Game();

        // Editor builds load fonts from an empty base path and set noAdsDebug. That makes
        // playRewardedVideo return at once and makes initManagers turn ads off.
        if (isEditorBuild)
        {
            GameFont.basePath = "";
            noAdsDebug = true;
        }

        ListsToDisposeLists.initLists();
        Selector.initialize();

        if (!isReleaseBuild)
            Debug.enableDebugMode();

        // Only IOException is caught, and it is only printed. A font that fails to load leaves
        // that field and every later one unset.
        try
        {
            titleFont = new GameFont("fonts/whiteFontWithBlackBorder/font");
            hudFont = new GameFont("fonts/hudFonts/font");
            creditTitleFont = new GameFont("fonts/creditTitle/font");
            blackWhiteFont = new GameFont("fonts/blackNwhite_font/fonts");
            glowFont = new GameFont("fonts/glow/fonts");
            smallFont = new GameFont("fonts/blackNwhite_fontSmall/fonts");
            whiteBorderFont = titleFont;
            textFont = blackWhiteFont;
            largeFont = glowFont;

        } catch (IOException e)
        {
            e.printStackTrace();
        }

        Debug.logLevel = 231;

        // This must run before the listener is set, because it replaces instance and loads the GUI
        // assets the initial view may use.
        resetGameState();
        GameManager.currentView = GameStart.createInitialView();
        AdManager.setListener(Game.instance);

        // Caches video1 ahead of time, so the first rewarded request can find it ready.
        AdManager.cacheAd("video1");

        // One profile: selecting it means loading its preferences.
        PlayerProfile.loadPreferences();

        PowerUpManager.initialize();



        // Desktop is skipped. A crash time stored under anrCrashed ("na" when absent) is removed
        // before it is logged. If the analytics call then fails, the same time is not reported
        // again on the next start.
        if (!PlatformService.isDesktop())
        {
            String anrTime = Utility.getFromPreference("anrCrashed", "na");
            if (!anrTime.equals("na"))
            {
                Utility.removeFromPreference("anrCrashed");

                com.taltavik.platform.DictionaryKeyValue parameters = new com.taltavik.platform.DictionaryKeyValue<>();
                parameters.put("crash_time", anrTime);
                AnalyticsManager.logEvent("anrCrashConfirmedFromStorage", parameters, false);
            }
        }
        // Starts a background thread and returns at once. Product descriptions fill in later.
        cacheIapProducts();
    }

    @Override
    public void onAdShown() {
        // Set whenever AdManager reports that an ad is showing, since this callback does not say
        // which kind of ad it is.
        isRewardAdPlaying = true;
        Debug.log("onadshown", (short) 1);
    }

    @Override
    public void onAdClosed() {
        if (adPendingReward)
        {
            adPendingReward = false;
        }
        isRewardAdPlaying = false;
        // Passes pendingViewId to ChangeViewOnThread. For an interstitial started by changeView,
        // this is the view that was held back until the ad closed.
        ChangeViewOnThread.changeView(pendingViewId);
    }

    /**
     * The name is forwarded to the current view's onViewEvent. The null check matters because
     * changeView leaves currentView null while it switches views.
     */
    @Override
    public void onAdDownloadEvent(String name) {
        Debug.print("onAdDownloadEvent(" + name + ")");
        GameView v = GameManager.currentView;

        if (v != null)
        {
            v.onViewEvent(name);
        }
    }

    /**
     * The failed ad's name goes to the view's onAnalyticsEvent, and rewardLevelId returns to its
     * initial -1.
     */
    @Override
    public void onAdDownloadFailed(String name) {
        GameView v = GameManager.currentView;

        if (v != null)
        {
            v.onAnalyticsEvent(name);
        }
        Debug.print("onAdDownloadFailed(" + name + ")");

        rewardLevelId = -1;
    }

    /**
     * adListener is copied to a local, so the callback and the sound use one listener even if a
     * new request replaces the field. The sound plays only when a listener exists, and any error
     * from it is swallowed so the reward state below is still set. Clearing adListener at the end
     * stops the next reward from reaching the same listener.
     */
    @Override
    public void onAdRewarded() {
        AdEventListener listener = adListener;

        if (listener != null)
        {
            listener.onRewardGranted();

            try
            {
                SoundManager.playSoundSimple(222, 1.0f, false);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        adPendingReward = true;

        // The store reward is claimed by the tag given to playRewardedVideo, whether or not a
        // listener was passed.
        if (rewardTag != null)
        {
            PlayerProfile.claimStoreReward(rewardTag);
        }
        adListener = null;
    }

    @Override
    public void onAdSkip() {
        Debug.print("//** User Skipped Video");
        // Returns rewardLevelId to its initial -1, as a download failure does.
        rewardLevelId = -1;

    }

    /**
     * False from initGame until onRemoteConfigUpdated finishes. It becomes true even if some of
     * that method's blocks failed.
     */
    public static boolean remoteConfigLoaded = false;

    /**
     * Applies remote values over the bundled defaults. Each block has its own try, so a missing or
     * malformed key prints its exception and later blocks still run. A block that fails partway
     * keeps the fields it had already changed and leaves the rest as they were.
     */
    @Override
    public void onRemoteConfigUpdated(RemoteConfigManager.RemoteConfigState remoteConfigState) {

        // Runs first in its own try, so a wallet failure cannot stop the config values below from
        // being applied.
        try
        {
            OfflineLevelWallet.refresh(false);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {

            // use16BitFormat and ramThresholdInGB are strings parsed here. If either key is
            // missing, getString throws, and the rest of this block is skipped, including the
            // rgb565 list and its defaults.
            JSONObject jsonConfig = new JSONObject(RemoteConfigManager.getString("textureOptimizationConfig"));
            use16BitTextures = Boolean.parseBoolean(jsonConfig.getString("use16BitFormat"));
            ramThresholdGB = Float.parseFloat(jsonConfig.getString("ramThresholdInGB"));
            JSONArray excludeTextures = jsonConfig.getJSONArray("excludeList");
            // Entries are added to the existing collections, so a second update adds to them
            // rather than replacing them. excludedTextures is a HashSet, so repeated names
            // collapse into one. excludedNameFragments and rgb565Images are lists and can hold the
            // same entry twice.
            for (int i=0;i<excludeTextures.length();i++)
            {
                excludedTextures.add(excludeTextures.getString(i));
            }
            if(jsonConfig.has("excludeNameList")) {
                JSONArray excludeNames = jsonConfig.getJSONArray("excludeNameList");
                for (int i=0;i<excludeNames.length();i++) {
                    excludedNameFragments.add(excludeNames.getString(i));
                }
            }
            // This key is optional and has its own silent catch, so bad data here loses only these
            // entries and the rgb565 step still runs. The decoded text is split on commas:
            // "a.png,b.png" adds two names.
            try {
                if(jsonConfig.has("excludeListCompressed")) {
                    Base64EncoderAndroid base64EncoderAndroid = new Base64EncoderAndroid();
                    String excludeTexturesStringCompressed = jsonConfig.getString("excludeListCompressed");

                    String excludeTexturesString = base64EncoderAndroid.decode(excludeTexturesStringCompressed);
                    String[] texturesArray = excludeTexturesString.split(",");

                    excludedTextures.addAll(Arrays.asList(texturesArray));
                }
             }catch (Exception e){}

            // The four built-in background paths are used only when rgb565List is absent. When the
            // key is present, only its entries are added.
            if (jsonConfig.has("rgb565List")) {
                JSONArray rgb565Textures = jsonConfig.getJSONArray("rgb565List");
                for (int i = 0; i < rgb565Textures.length(); i++) {
                    rgb565Images.add(rgb565Textures.getString(i));
                }
            }
            else
            {
                rgb565Images.add("Images/GUI/Title/TitleScreen.png");
                rgb565Images.add("Images/GUI/viewLevelSelect/bg4.png");
                rgb565Images.add("Images/GUI/TabbedView/bg1.png");
                rgb565Images.add("Images/GUI/TabbedView/bg.png");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }


        try
        {
            PostNotificationRuntimePermissionManager.parseConfig(RemoteConfigManager.get("postNotificationPermissionCondition", null));
        } catch (Exception e)
        {
            e.printStackTrace();
        }



        // All four values share one try. Integer.parseInt throws on a missing or non-numeric
        // string, so the values after a failing one keep their defaults. For example, a bad
        // minRandomLevel leaves min 7 and max 18, while showDieAds and interstitialLevelCap are
        // already updated.
        try
        {
            showDieAds = Boolean.parseBoolean(RemoteConfigManager.getString("showDieAds"));
            interstitialLevelCap = Integer.parseInt(RemoteConfigManager.getString("interstitalLevelCap"));
            minRandomLevel = Integer.parseInt(RemoteConfigManager.getString("minRandomLevel"));
            maxRandomLevel = Integer.parseInt(RemoteConfigManager.getString("maxRandomLevel"));

        } catch (Exception e)
        {
            e.printStackTrace();
        }




        //Get Level info json form remote config
        try
        {
            // libGDX's JsonReader parses the level data into a JsonValue. An empty or null string
            // keeps the existing levelData.
            String jsonString = RemoteConfigManager.getString("levelInfo");
            if (jsonString != null && !jsonString.equals(""))
            {
                LevelInfo.levelData = new JsonReader().parse(jsonString);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // The prompt value is passed through the gamemanager clamp with bounds 1 and 3, then
            // truncated to an int. If rateMeLevel parses but rateMePrompt does not, only
            // rateMeLevel changes.
            rateMeLevel = Integer.parseInt(RemoteConfigManager.getString("rateMeLevel"));
            int rateMePromptProbability = Integer.parseInt(RemoteConfigManager.getString("rateMePrompt"));
            float rateMeRandomChance = com.taltavik.gamemanager.Utility.clamp(1f, 3f, rateMePromptProbability);
            ratePromptChance = (int) rateMeRandomChance;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // configValues is replaced before its keys are read. If survivalUnlockLevel is
            // missing, the new object is kept, but survivalUnlockLevel stays 8 and
            // upgradeUnlockLevel stays 3.
            configValues = new JSONObject( RemoteConfigManager.getString("configValues"));
            survivalUnlockLevel = configValues.getInt("survivalUnlockLevel");
            upgradeUnlockLevel = configValues.getInt("upgradeUnlockLevel");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {

            // The whole boosters object is replaced. Malformed JSON keeps the bundled
            // boosters.json object.
            boostersConfig = new JSONObject(RemoteConfigManager.getString("boosters"));

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            showPlayerId = Boolean.parseBoolean(RemoteConfigManager.getString("show_player_id"));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // An empty remote value keeps the object from the bundled saveMe_watchAd.json. A null
            // value throws on equals and is caught, with the same result.
            if(!RemoteConfigManager.getString("saveMe_watchAd").equals(""))
            {
                saveMeAdConfig = new JSONObject(RemoteConfigManager.getString("saveMe_watchAd"));
                Debug.print("--");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // This catch is silent, so a missing or non-numeric threshold keeps the previous value
        // without logging.
        try
        {
            cloudSyncLevelThreshold = Integer.parseInt(RemoteConfigManager.getString("cloudSyncLevelThreshold"));
        } catch (Exception e)
        {
        }

        try
        {
            // An empty or null string keeps the previous position. That is null if no position was
            // ever set.
            String temp1 = RemoteConfigManager.getString("cloudSyncBtnPosition");

            if (temp1 != null && !temp1.equals(""))
            {
                cloudSyncButtonPos = new ScreenPoint(temp1);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            String temp1 = RemoteConfigManager.getString("cloudSyncBtnPositionLvlSelect");

            if (temp1 != null && !temp1.equals(""))
            {
                cloudSyncButtonPosLevelSelect = new ScreenPoint(temp1);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }







        try
        {
            cloudSyncSignInLabel = RemoteConfigManager.getString("cloudSyncSignInButton");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Set last, after every block has run, whether or not each one succeeded.
        remoteConfigLoaded = true;
    }

    /**
     * Reads four bundled JSON files through libGDX internal storage. They share one try that
     * catches only JSONException, so a malformed file leaves its object and every later one unset.
     * The rate-me defaults below are set after the try in any case.
     */
    public static void loadJsonConfigs() {
        try
        {
            saveMeAdConfig = new JSONObject(Gdx.files.internal("jsonFiles/streetfight/saveMe_watchAd.json").readString());

            configValues = new JSONObject(Gdx.files.internal("jsonFiles/streetfight/config.json").readString());
            boostersConfig = new JSONObject(Gdx.files.internal("jsonFiles/streetfight/boosters.json").readString());
            iapConfig = new JSONObject(Gdx.files.internal("jsonFiles/streetfight/iap_beatEmUp.json").readString());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        rateMeLevel = 6;
        ratePromptChance = 1;
    }

    /**
     * Set by onAdRewarded and cleared by onAdClosed.
     */
    private boolean adPendingReward = false;
    /**
     * initManagers sets this from IAPManager and the build flags, and removeAds sets it.
     * changeView checks it before every interstitial.
     */
    public static boolean adsDisabled = false;
    /** Interstitials between views (release builds only). */
    public static boolean showInterstitials = true;
    /**
     * When set, playRewardedVideo returns before storing the listener, so no listener callback
     * ever fires. initManagers also turns ads off.
     */
    public static boolean noAdsDebug = false;
    public static boolean isEditorBuild = false;
    public static boolean forcedDebug = false;

    public static int minLevelForAds = 10;
    /**
     * Defaults that remote configValues replaces with survivalUnlockLevel and upgradeUnlockLevel.
     */
    public static int survivalUnlockLevel = 8;
    public static int upgradeUnlockLevel = 3;

    public static boolean cloudSyncInProgress = false;

    /**
     * refreshAfterPurchase sets this. Nothing in this class clears it.
     */
    public static boolean storeViewEnableUiAfterPurchase = false;
    public static boolean isInPause = false;


    public static void showRewardedVideo(String rewardTag, AdEventListener listener, String source) {
        playRewardedVideo(rewardTag, listener, source);
    }

    /**
     * With noAdsDebug set, nothing happens. Otherwise the listener is stored for onAdRewarded. On
     * desktop the reward is granted at once by calling onAdRewarded and then onAdClosed directly.
     * On a device with network, a ready video1 or video2 is shown and the other slot is cached.
     * With no video ready, or no network, a message is shown and the listener's matching callback
     * runs.
     */
    public static void playRewardedVideo(String rewardTag, AdEventListener listener, String source) {
        if (Game.noAdsDebug)
        {
            return;
        }

        adListener = listener;

        // Desktop is checked separately because isNetworkAvailable always returns false there.
        if (Game.isNetworkAvailable() || PlatformService.isDesktop())
        {
            // Stored before the desktop shortcut, because onAdRewarded reads it to claim the store
            // reward.
            Game.rewardTag = rewardTag;

            if (PlatformService.isDesktop())
            {
                Game.instance.onAdRewarded();
                Game.instance.onAdClosed();
                return;
            }
            // Logging has its own try, so an analytics failure cannot stop the ad from showing.
            // The level number is added only while view 500 is current.
            com.taltavik.platform.DictionaryKeyValue parameters = null;
            try{
                parameters = new com.taltavik.platform.DictionaryKeyValue<>();
                parameters.put("place",""+source);
                if (GameManager.currentView != null && GameManager.currentView.viewId == 500) // gameplay view
                {
                    parameters.put("level", ""+LevelInfo.getCurrentLevel().getLevelNumber());
                }

                AnalyticsManager.logEvent("rewarded_ad",parameters,false);
            }
            catch (Exception e) {e.printStackTrace();}


            // The two slots alternate: showing one caches the other, so the next request has a
            // chance of finding a ready video.
            if (AdManager.isAdReady("video1"))
            {
                Debug.print("//**  Showing video1 for reward = " + rewardTag);
                AdManager.showAd("video1");
                AdManager.cacheAd("video2");
                
            }
            else if (AdManager.isAdReady("video2"))
            {
                Debug.print("//** Showing video2");
                AdManager.showAd("video2");
                AdManager.cacheAd("video1");
               
            }
            else
            {
                // video1 is requested again so a later attempt may succeed. The listener is told
                // through onNoVideoAvailable and keeps its place in adListener.
                Debug.print("NO VIDEO DOWNLOAD");
                AdManager.cacheAd("video1");
                PlatformService.showMessage("No Video", "Sorry No Video Available try after sometime.");
                AdEventListener currentListener = adListener;
                if (currentListener != null)
                {
                    currentListener.onNoVideoAvailable();
                }
            }
        }
        else
        {
            // Without network, no ad is tried and rewardTag keeps its previous value. Only the
            // listener's onNoInternet runs.
            AdEventListener currentListener = adListener;
            if (currentListener != null)
            {
                currentListener.onNoInternet();

            }
            Debug.print("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showMessage("No Internet Connection.", "Please Connect to Internet");
        }
    }


    /**
     * No listener is passed, so no listener callback fires. A store reward is still claimed
     * through rewardTag when onAdRewarded runs.
     */
    public static void showVideoAd(String rewardTag,String source){
        playRewardedVideo(rewardTag, null, source);
    }

    @Override
    public void onAdClicked() {
    }

    /**
     * On desktop this always returns false. That is why the desktop paths test
     * PlatformService.isDesktop on their own.
     */
    public static boolean isNetworkAvailable() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) return false;
        return Utility.isNetworkConnected();
    }

    /**
     * Records the move from the current view to the target on StackOfViewsEntered, then asks the
     * current view to switch through setPendingState. A current view must exist, because it is
     * dereferenced.
     */
    public static void pushView(int to) {
        StackOfViewsEntered.pushView(GameManager.currentView.viewId, to);
        GameManager.currentView.setPendingState(to);
    }

    /**
     * Builds the view for a numeric id and stores it as GameManager.currentView.
     * AssetsBundleManager.currentViewId is set first even for an unknown id. An unknown id leaves
     * currentView unchanged, which is null when the call comes from changeView.
     */
    public static void createView(int viewId) {
        AssetsBundleManager.currentViewId = viewId;
        switch (viewId) {
            case 500:
                GameManager.currentView = new ViewGameplay(false);
                break;
            case 502:
                GameManager.currentView = new ViewCredits();
                break;
            case 504:
                GameManager.currentView = new ViewHelp();
                break;
            case 505:
                // Level select order of choice: tabbed view first, then the debug list, then the
                // normal view.
                if (tabsVisible) {
                    GameManager.currentView = new TabbedViewBase();
                    break;
                }
                if (useDebugLevelSelect) {
                    GameManager.currentView = new ViewLevelSelectDebug();
                    break;
                }
                GameManager.currentView = new ViewLevelSelect();
                break;
            case 506:
                // With no current level to start, 506 falls back to level select instead of the
                // gameplay view.
                if (LevelInfo.getCurrentLevel() == null) {
                    GameManager.currentView = new ViewLevelSelect();
                    break;
                }
                GameManager.currentView = ViewStory.createGameplayView();
                break;
            case 508:
                GameManager.currentView = new ViewMenuBeatEmUp();
                break;
            case 515:
                GameManager.currentView = new ViewShopBeatEmUp();
                break;
            case 516:
                GameManager.currentView = new ViewSplashBlocking();
                break;
            case 530:
                GameManager.currentView = new HtmlSupportView();
                break;
            case 532:
                GameManager.currentView = new ViewHelpBeatEmUp(false, null, null);
                break;
            case 533:
                GameManager.currentView = new ViewUpgradesBeatEmUp(false, null, null);
                break;
            case 540:
                GameManager.currentView = new ViewTitle();
                break;
            case 999:
                GameManager.currentView = new ViewDownloader();
                break;
            case 9999:
                GameManager.currentView = new ViewBlank();
                break;
            case 12121:
                GameManager.currentView = new ViewSkinSelect();
                break;
            default:
                break;
        }
    }

    /**
     * Tears down the old view before building the next one. currentView is nulled first, so
     * callbacks such as onAdDownloadEvent see no view. Then the dispose lists are emptied and the
     * old view is deallocated. pendingViewId is recorded before any ad, so onAdClosed can open it
     * later. A current view must exist.
     */
    public static void changeView(int viewId) {
        GameView previousView = GameManager.currentView;
        GameManager.currentView = null;
        ListsToDisposeLists.disposeAll();
        previousView.deallocate();
        pendingViewId = viewId;

        // no interstitials below the level cap
        if (LevelInfo.getLastUnlockedLevelId() < interstitialLevelCap)
        {
            // With the default cap of 99 and last unlocked level 12, the view is created here. Ads
            // are considered only from level 99 on.
            createView(viewId);
            return;
        }

        // Interstitials only appear in release builds where showInterstitials is set.
        // Every other path opens the view at once.
        if (showInterstitials && isReleaseBuild)
        {
            // Leaving gameplay for level select (505) or the menu (508): show start if ready, else
            // middle, each time caching the other slot. No view is created on these ad branches,
            // and the view waits for pendingViewId in onAdClosed.
            if (previousView instanceof ViewGameplay && (viewId == 505 || viewId == 508))
            {
                if (!adsDisabled && AdManager.isAdReady("start"))
                {
                    interstitialPending = true;
                    AdManager.showAd("start");
                    AdManager.cacheAd("middle");
                }
                else if (!adsDisabled && AdManager.isAdReady("middle"))
                {
                    interstitialPending = true;
                    AdManager.showAd("middle");
                    AdManager.cacheAd("start");
                }
                else
                {
                    createView(viewId);
                }
            }
            else if (viewId == 500)
            {
                // Entering gameplay works like the branch above but leaves interstitialPending
                // unset. When an ad shows, gameplay opens only once the ad closes.
                if (!adsDisabled && AdManager.isAdReady("start"))
                {
                    AdManager.showAd("start");
                    AdManager.cacheAd("middle");
                    AdManager.cacheAd("end");
                }
                else if (!adsDisabled && AdManager.isAdReady("middle"))
                {
                    AdManager.showAd("middle");
                    AdManager.cacheAd("start");
                }
                else if (!adsDisabled && !AdManager.isAdLoading("start") && !AdManager.isAdLoading("middle") && !AdManager.isAdReady("middle"))
                {
                    // When no slot is ready or loading, middle is requested for a later switch and
                    // the view opens now without an ad.
                    AdManager.cacheAd("middle");
                    createView(viewId);
                }
                else
                {
                    createView(viewId);
                }
            }
            else
            {
                createView(viewId);
            }
        }
        else
        {
            createView(viewId);
        }
    }

    /**
     * Compares the next level number with the threshold. With a threshold of 5, last unlocked
     * level 4 gives 5 and shows the button, while 3 gives 4 and does not. CloudSyncManager must
     * also be enabled.
     */
    public static boolean shouldShowCloudSync() {
        int highestLevel = LevelInfo.getLastUnlockedLevelId();
        return CloudSyncManager.isEnabled && highestLevel + 1 >= cloudSyncLevelThreshold;
    }

    /**
     * True when any of the three video slots reports ready.
     */
    public static boolean isAnyVideoReady() {
        if (AdManager.isAdReady("video1") || AdManager.isAdReady("video2") || AdManager.isAdReady("video3"))
            return true;
        else
            return false;
    }

    public static void playSelectSound() {
        SoundManager.playSoundLooped(157, false);
    }

    /** The button click sound: the same as playSelectSound. */
    public static void playClickSound() {
        playSelectSound();
    }

    public static void playBackSound() {
        SoundManager.playSoundLooped(159, false);
    }

    public static void playPauseSound() {
        SoundManager.playSoundLooped(160, false);
    }

    /**
     * onAdShown sets this. onAdClosed and resetGameState clear it.
     */
    public static boolean isRewardAdPlaying = false;
    /**
     * Only one listener is held at a time, and each new rewarded request replaces it.
     */
    public static AdEventListener adListener = null;

    public static float musicVolume = 1.0f;

    /**
     * Set only when a rewarded attempt is actually made, so it keeps the last tag between
     * attempts.
     */
    public static String rewardTag = null;
    public static DictionaryKeyValue assetCache;
    public static boolean isAssetsLoaded = false;

    public static GameView currentView;

    /**
     * Defaults for the remote minRandomLevel and maxRandomLevel values.
     */
    public static int minRandomLevel = 7;
    public static int maxRandomLevel = 18;

    public static JSONObject saveMeAdConfig;
    public static JSONObject configValues;

    public static Game instance;
    public static boolean debugAllParts = false;

    /**
     * resetGameState sets this to 5 on desktop or non-release builds. Otherwise it keeps the int
     * default of 0.
     */
    public static int defaultDifficulty;



    /**
     * Returns per-session flags to their start values and builds a new instance. Any listener
     * registered with the old instance keeps the old object, which is why initGame registers
     * AdManager's listener after this call. Desktop and non-release builds also get fixed
     * DynamicDifficulty steps and multipliers.
     */
    public static void resetGameState() {
        tabsVisible = false;
        isInPause = false;
        instance = new Game();

        InputToGameMapper.initialize(true);

        ItemBuilder.reset();
        GuiViewAssetCacher.loadAssets();
        isRewardAdPlaying = false;
        musicVolume = 1f;
        adListener = null;

        if (Gdx.app.getType() == Application.ApplicationType.Desktop || Game.isReleaseBuild == false)
        {
            Game.defaultDifficulty = 5;
            DynamicDifficulty.decreaseStep = 0.1f;
            DynamicDifficulty.increaseStep = 0.05f;
            DynamicDifficulty.decreaseMultiplier = 2;
            DynamicDifficulty.increaseMultiplier = 1;

        }
    }

    public static void onDebugEvent(String event, int value) {
    }

    /**
     * Second startup stage. PlatformService starts first. IAPManager is initialized before
     * adsDisabled is read from it. The ad on/off state is pushed to AdManager before any ad is
     * cached. GameConfigManager and PlayerDataManager load last.
     */
    public static void initManagers() {
        PlatformService.initialize();

        AchievementsStorageClass.loadAchievementState();

        IAPManager.initialize();
        InformationCenter.initialize();
        PlayerProfile.loadPreferences();
        InformationCenter.loadPackages();
        ScreenLoading.resetLoadRequest();

        StoreConstants.populateAttributeNames();
        PlayerWallet.loadWallet();

        StackOfViewsEntered.clearStack();
        CollisionManager.registerLayers();

        LevelInfo.initialize(1);

        ItemBuilder.initialize();

        PlayerBagPack.initialize();

        adsDisabled = IAPManager.isAdsRemoved();

        // Editor, debug and noAdsDebug builds force ads off, whatever was bought.
        if (noAdsDebug || isEditorBuild || isReleaseBuild == false)
        {
            adsDisabled = true;
        }

        if (adsDisabled)
        {
            AdManager.disableAds();
        }
        else
        {
            AdManager.enableAds();
        }

        Debug.log("disable Ads:" + adsDisabled, (short) 1);

        // With ads on, start is cached now, since changeView tries the start slot before middle.
        if (!Game.adsDisabled)
        {
            AdManager.cacheAd("start");
            AdManager.cacheAd("nativeAd1");
        }

        GameConfigManager.load();
        PlayerDataManager.load();
    }

    /**
     * Stays -1 until the first changeView.
     */
    public static int pendingViewId = -1;

    /**
     * Set when leaving gameplay for 505 or 508 shows an interstitial.
     */
    public static boolean interstitialPending = false;
    /**
     * Defaults that loadJsonConfigs sets again and remote rateMeLevel and rateMePrompt replace.
     */
    public static int rateMeLevel = 6;
    public static int ratePromptChance = 1;

    public static void setSoundParam(int soundId, float param) {

    }

    public static void playSoundFade(int soundId, float startVol, float endVol) {

    }

    public static JSONObject boostersConfig;

    /**
     * The first token is scaled by 1000 and truncated: "1.5" gives 1500. At least two tokens are
     * needed. Only exactly three tokens give a separate end volume; two, or four or more, reuse
     * the start volume.
     */
    public static void parseSoundCommand(String[] tokens) {
        int soundId = (int) (Float.parseFloat(tokens[0]) * 1000f);
        float startVol = Float.parseFloat(tokens[1]);
        float endVol = tokens.length == 3 ? Float.parseFloat(tokens[2]) : startVol;

        playSoundFade(soundId, startVol, endVol);
    }

    /**
     * Each call starts a new thread. It fetches products for the configured ids and keys each
     * description by the id at the same index, so it relies on getProducts keeping the request
     * order. Each product has its own try, so one malformed description skips only that product.
     */
    public static void cacheIapProducts() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try
                {
                    final String[] iapProductIds = getIapProductIds();

                    IAPProduct iapProducts[] = IAP.getProducts(iapProductIds);
                    for (int index = 0; iapProducts != null && index < iapProducts.length; index++)
                    {
                        try
                        {
                            Debug.print("READING PRODUCT:  " + iapProducts[index]);

                            // The description is split on "@". Field 3 becomes price text through
                            // InformationCenter and field 4 is appended to it. For example,
                            // "a@b@c@d@e" would store formatted "d" followed by "e". Field 1 is
                            // used only for the log title.
                            String[] tokens = com.taltavik.gamemanager.Utility.splitString(iapProducts[index].getDescription(), "@");
                            String amount = InformationCenter.formatAmount(tokens[3]);
                            String quantity = tokens[4];
                            String tttle = (String) IAPManager.productNames.get(tokens[1]);
                            productDescriptions.put(iapProductIds[index], amount+quantity);
                            Debug.log("Product description added : " + tttle);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (iapProducts != null)
                        Debug.print("IAP=> **IAP** Iap Caching successful  " + iapProducts.length + "   ");
                } catch (Exception e)
                {
                    Debug.print("IAP=> *-*- Error While refreshing IAP cache");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A concurrent map, because it is filled from the background thread started by
     * cacheIapProducts.
     */
    public static DictionaryKeyValueConcurrent productDescriptions = new DictionaryKeyValueConcurrent<>();

    public static int rewardLevelId = -1;

    /**
     * Reads iap.iap_product from iapConfig and collects each element's iap_product_id in order.
     * Any JSONException returns null rather than a partial array. Other exceptions pass to the
     * caller, where cacheIapProducts' outer catch handles them.
     */
    public static String[] getIapProductIds() {
        JSONArray array = null;
        String[] ids = null;
        try
        {
            array = iapConfig.getJSONObject("iap").getJSONArray("iap_product");
            ids = new String[array.length()];
            for (int index = 0; index < array.length(); index++)
            {
                ids[index] = ((JSONObject) array.get(index)).getString("iap_product_id");
                Debug.print(ids[index]);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }

        return ids;
    }

    public static JSONObject iapConfig;
    public static int pendingViewAction = 50;

    /**
     * Exact match against rgb565Images, which is empty until remote config fills it from
     * rgb565List or the four default paths.
     */
    public static boolean isRgb565Image(String imageName){
        return rgb565Images.contains(imageName);
    }

    /**
     * Stays 0 until the remote texture block sets it.
     */
    public static float ramThresholdGB;
    public static boolean use16BitTextures = false;
    public static ArrayList<String> rgb565Images = new ArrayList<>();
    public static HashSet<String> excludedTextures = new HashSet<>();
    public static ArrayList <String> excludedNameFragments = new ArrayList<>();

    /**
     * The device metric must reach the threshold, the name must not be in excludedTextures and
     * must not end in ".tex". Then the part after the last "/" is lowercased and checked against
     * the name fragments. Only after all these checks does use16BitTextures decide. For example,
     * "Images/GUI/Hero.png" becomes "hero.png", and the fragment "hero" excludes it. A name with
     * no "/" is used whole.
     */
    public static boolean shouldUseRgb565(String textureName) {
       if((GameGDX.instance.platform.getDeviceMetric() >= ramThresholdGB
                && !excludedTextures.contains(textureName)
                && !textureName.endsWith(".tex")))
       {
           if(excludedNameFragments.size()>0){
               try {
                   String textureFileName = textureName.substring(textureName.lastIndexOf("/")+1);
                   if(containsExcludedName(textureFileName.toLowerCase())) return false;
               } catch (Exception e) {
               }
           }
           return (use16BitTextures);
       }
        else return false;
    }

    /**
     * Plain substring match against each fragment as given, stopping at the first hit. The caller
     * passes a lowercased name, so a fragment with capitals cannot match.
     */
    public static boolean containsExcludedName (String textureFileName){
        for (int i = 0; i < excludedNameFragments.size(); i++) {
            if(textureFileName.contains(excludedNameFragments.get(i))) return true;
        }
        return false;
    }

    public static boolean purchaseInProgress = false;

    /**
     * Persists REMOVE_ADS as "true" and turns ads off at once for the current session.
     */
    public static void removeAds() {
        Storage.putString("REMOVE_ADS", "true");
        AdManager.disableAds();
        adsDisabled = true;
    }

    /** Called once a purchase has gone through: the store is usable again and a bought ad removal takes effect. */
    public static void refreshAfterPurchase() {
        purchaseInProgress = false;
        storeViewEnableUiAfterPurchase = true;
        if (IAPManager.isAdsRemoved()) removeAds();
    }

    public static void onSkinPurchased() {
        // Only makes the store usable again. No ad or store UI flag changes.
        purchaseInProgress = false;
    }

    /** The level-clear screen offers a next button while a level follows the current one. */
    public static boolean isNextButtonEnabled() {
        return !LevelInfo.isCurrentLevelLast();
    }

    /** Vibrates the device for millis and a gamepad at the given intensity (0 to 1). */
    public static void vibrate(int millis, float intensity) {
        PlatformService.vibrate(millis);
        PlatformService.vibrateGamePad(intensity, intensity, millis);
    }

    /** Map command "duration-intensity", duration in seconds as in the shake commands. */
    public static void vibrate(String[] values) {
        // The first value is in seconds and scaled to milliseconds. {"0.25","0.5"} gives 250 ms at
        // intensity 0.5, and a single value uses full intensity 1.
        int millis = (int) (Float.parseFloat(values[0]) * 1000);
        float intensity = values.length > 1 ? Float.parseFloat(values[1]) : 1f;
        vibrate(millis, intensity);
    }
}
