/*
 * Shows an offline popup over the gameplay map with a try-again button and a remove-ads button,
 * drawn by a Spine skeleton whose animation completions carry out the actions. Taps only start
 * click animations; animationStateCompleteOfSkeleton then resets the offline wallet and closes,
 * returns to idle, or starts the remove-ads purchase. Each update starts the exit animation once
 * an ad is available or ads are disabled, and its completion closes the popup. onEnter chooses
 * which text attachment update shows.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.IAPPurchaseListener;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONObject;

public class ScreenNoInternet extends Screen {
    public static final int entryAnim = PlatformService.getAnimationId("entry");
    public static final int exitAnim = PlatformService.getAnimationId("exit");
    public static final int idleAnim = PlatformService.getAnimationId("idle");
    public static final int tryAgainClick1Anim = PlatformService.getAnimationId("tryAgainClick1");
    public static final int tryAgainClick2Anim = PlatformService.getAnimationId("tryAgainClick2");
    public static final int noAdClickAnim = PlatformService.getAnimationId("noAdClick");

    public CollisionSpine collision;
    public SpineSkeleton skeleton;
    public String textKey;
    public Timer delayTimer = new Timer(2f);
    public Bone tryAgainBone, noAdBone;

    public ScreenNoInternet(int _id, GameView _view) {
        super(_id, _view);

        name = "ScreenNoInternet";
        // Scale is the quitScreenScale entry of the bitmap scale config, read as a string and
        // defaulting to "0.6"; a non-numeric value makes Float.parseFloat throw here.
        SkeletonResources sr = new SkeletonResources("Images/GUI/internetDisconnect_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.getOrDefault("quitScreenScale", "0.6")));

        skeleton = new SpineSkeleton(this, sr);
        collision = new CollisionSpine(skeleton.skeleton);

        skeleton.skeleton.setPosition(GameManager.designWidth / 2f, GameManager.designHeight / 2f);
        skeleton.setAnimationLooped(entryAnim, false);
        delayTimer.end();
        SoundManager.loadGuiSounds();

        tryAgainBone = skeleton.skeleton.findBone("tryAgain");
        noAdBone = skeleton.skeleton.findBone("noAd");


    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

        // Hit testing uses the attachment name under the tap; names other than the two boxes are
        // ignored.
        String layerName = collision.attachmentNameOrEmpty(x, y);

        if (layerName.equals("tryAgain_box")) {
            // Connected: the sound plays on every tap and click1 starts unless it is already
            // running; its completion closes the popup. Offline: click2 and its sound start only
            // when click2 is not already playing, and it ends back in idle.
            if (GameGDX.instance.platform.isConnected()) {
                SoundManager.playSoundLooped(152, false);
                if (skeleton.animationId != tryAgainClick1Anim) {
                    skeleton.setAnimationLooped(tryAgainClick1Anim, false);
                }
            } else {
                if (skeleton.animationId != tryAgainClick2Anim) {
                    SoundManager.playSoundLooped(152, false);
                    skeleton.setAnimationLooped(tryAgainClick2Anim, false);
                }
            }
        } else if (layerName.equals("noAd_box")) {
            SoundManager.playSoundLooped(152, false);
            if (skeleton.animationId != noAdClickAnim)
                skeleton.setAnimationLooped(noAdClickAnim, false);
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {

    }

    @Override
    public void update() {

        // Checked every frame; the exit animation is started once and not restarted while it
        // plays.
        if (AdManager.isAdAvailable() || Game.adsDisabled) {
            if (skeleton.animationId != exitAnim) {
                skeleton.setAnimationLooped(exitAnim, false);
            }
        }

        skeleton.update();
        // Bounds are refreshed after the skeleton is posed, so taps test this frame's boxes.
        collision.updateBounds();

        // With no usable remove-ads price (null, "NA" or empty), the noAd bone is moved far off
        // screen and the tryAgain bone is moved to x 0.
        if (OfflineLevelWallet.removeAdsPrice == null || OfflineLevelWallet.removeAdsPrice.equalsIgnoreCase("NA") || OfflineLevelWallet.removeAdsPrice.equals("")) {
            noAdBone.setPosition(-99999, 9999999);
            tryAgainBone.setX(0);
        }

        // Applied every frame, so the key chosen in onEnter shows on the next update.
        skeleton.skeleton.setAttachment("text", textKey);

    }

    @Override
    public void onViewEvent(String event) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {
    }

    public final void sendImpressionEvent() {
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("level", LevelInfo.getCurrentLevel().getName());
            dictionary.put("unlockedLevel", LevelInfo.getLastUnlockedLevelId() + "");
            AnalyticsManager.logEvent("forcedInternetPopUp_impression", dictionary, false);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {

        if (id == entryAnim) {
            skeleton.setAnimationLooped(idleAnim, true);
        } else if (id == tryAgainClick1Anim) {

            // Try again while connected: sounds are paused, the offline wallet reset and closing
            // scheduled, then the exit animation plays.
            SoundManager.pauseAllSounds();
            OfflineLevelWallet.reset();
            ViewGameplay.scheduleScreenClose(this);
            skeleton.setAnimationLooped(exitAnim, false);

        } else if (id == tryAgainClick2Anim) {
            skeleton.setAnimationLooped(idleAnim, true);
        } else if (id == noAdClickAnim) {
            skeleton.setAnimationLooped(idleAnim, true);
            // Purchase runs only with network. The product id defaults to remove_ads and becomes
            // remove_ads_sku from the remote IAP config JSON when that parses; any failure keeps
            // the default.
            if (!Utility.isNetworkAvailable()) {
                IAP.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
            } else {
                String productID = "remove_ads";

                try {
                    JSONObject jsonObject = new JSONObject(RemoteConfigManager.getValue(ExtensionConstants.iapConfigKey));

                    productID = jsonObject.getString("remove_ads_sku");
                } catch (Exception ignore) {
                }

                IAPManager.purchase(productID, new IAPPurchaseListener() {
                    @Override
                    public void onPurchased(String purchaseSuccessful) {
                        // Ads are removed only in the purchase success callback.
                        Game.removeAds();
                    }
                }, false);
            }

        } else if (id == exitAnim) {
            SoundManager.pauseAllSounds();
            ViewGameplay.scheduleScreenClose(this);
        }


    }

    @Override
    public void onEnter() {

        sendImpressionEvent();
        SoundManager.resumeAllSounds();
        skeleton.setAnimationLooped(entryAnim, false);

        textKey = "text";

        // text2 is shown when the offline wallet is exhausted, text otherwise.
        if (OfflineLevelWallet.isExhausted()) {
            textKey = "text2";
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onShow() {

    }

    public void onStateChanged(int state) {

    }

    public void onMessage(int msg) {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // The gameplay map is drawn behind the popup.
        ViewGameplay.getInstance().drawMap(polygonSpriteBatch);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // The dark fill starts 20% outside the design area and spans 140% of it: at a design width
        // of 1280 it runs from -256 to 1536, covering both edges.
        Bitmap.fillRect(polygonSpriteBatch, -GameManager.designWidth * 0.2f, -GameManager.designHeight * 0.2f, GameManager.designWidth * 1.4f, GameManager.designHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void deallocate() {

    }
}
