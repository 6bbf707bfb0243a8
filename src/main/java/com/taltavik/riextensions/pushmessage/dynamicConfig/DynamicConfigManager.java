/*
 * Abstract base for parts that react when the game moves to another screen "spot", plus static
 * state for the dynamic IAP configuration. Subclasses join the managers list through register.
 * setSpot maps a spot id to a name and, when the spot changes, calls onSpotChanged on every
 * manager from a new thread. processConfig builds iapParams from a local test file, a separate
 * server request or the "iap_pack" in the server feedback, and takes subPackParams from "sub_pack"
 * or a test file. It passes both to DynamicIAPManager.initialize and copies any "save_data"
 * entries into preferences. notifyIapPackListeners forwards the feedback's iap_pack to the two
 * listeners.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicConfigManager {

    /**
     * Filled lazily by getCachePath with the "subdynamiciap" storage directory.
     */
    public String cachePath;

    public static ArrayList getManagers() {
        return managers;
    }

    /**
     * reset assigns a new list instead of clearing this one, so registered managers are dropped
     * and must register again.
     */
    public static ArrayList managers = new ArrayList();

    public DictionaryKeyValue params;

    public abstract void onSpotChanged(String spot);


    /**
     * -1 means no spot; setSpot compares the new id with this to decide whether managers are
     * notified.
     */
    public static int currentSpot = -1;
    public static String currentSpotName = "";
    public enum iapOnlyRequestStates{
        pending,
        finished;

        public static iapOnlyRequestStates[] allStates(){
            return (new iapOnlyRequestStates[] {
                    pending,
                    finished
            });
        }
    }
    public static boolean dynamicEnabled = false;
    public static boolean iapTestEnabled = false;
    public static boolean subIapTestEnabled;
    public static JSONObject iapParams;
    public static JSONObject subPackParams;
    public static DynamicConfigListener dynamicConfigListener;
    public static IAPPackListener iapPackListener;
    /**
     * reset sets this to finished, and IapPackOnlyRequestTask sets it to finished on every
     * outcome.
     */
    public static iapOnlyRequestStates iapOnlyRequestState;

    public static void register(DynamicConfigManager dynamicConfigManager)
    {
        managers.add(dynamicConfigManager);
    }


    private static void log(String msg) {
        Debug.log("<<DynamicConfigManager>> "+msg);
    }

    public String getCachePath() {
        if (cachePath == null) {
            cachePath = getStorageDir("subdynamiciap");
        }
        return cachePath;
    }
    /**
     * On desktop the local storage path is cut at its last "\assets" and
     * "\extensionAssetDir\<name>" is appended, using backslashes. If the path has no "\assets",
     * lastIndexOf gives -1 and substring throws. On Android it is the app-private directory from
     * Context.getDir.
     */
    public static String getStorageDir(String name) {
        if (PlatformService.isDesktop()) {
            return Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf("\\assets")) + "\\extensionAssetDir\\" + name;
        } else {
            return ((Context) ExtensionManager.hostActivity).getDir(name, Context.MODE_PRIVATE).getPath();
        }
    }
    /**
     * Restores the static state so that spots and config processing start over.
     */
    public static void reset(){
        currentSpot = -1;
        iapParams = null;
        subPackParams = null;
        dynamicConfigListener = null;
        managers = new ArrayList();
        iapOnlyRequestState = iapOnlyRequestStates.finished;
    }
    public static void start() {
            processConfig();
    }

    public static IAPPackListener getIapPackListener() {
        return iapPackListener;
    }
    /**
     * With no server feedback the pack listener is called with null. With feedback that lacks
     * "iap_pack", neither listener is called. Each listener has its own try, so one throwing does
     * not stop the other.
     */
    public static void notifyIapPackListeners() {
        if (ExtensionManager.serverFeedbackJson == null) {
            iapPackListener.onIapPackReceived(null);
            return;
        }
        if (ExtensionManager.serverFeedbackJson.has("iap_pack")) {
            try {
                if (dynamicConfigListener != null) {
                    dynamicConfigListener.onIapPack(ExtensionManager.serverFeedbackJson.getJSONObject("iap_pack"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (iapPackListener != null) {
                    iapPackListener.onIapPackReceived(ExtensionManager.serverFeedbackJson.getJSONObject("iap_pack"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The dynamic config (spot) of a screen index, made the current one.
     */
    public static String getConfigForIndex(int index) {
        return setSpot(index);
    }

    /**
     * Ids 0 to 11 have fixed names; any other id asks PlatformService. currentSpotName is updated
     * on every call, but managers hear only about changes. For example, setSpot(5) twice notifies
     * once with "level_complete".
     */
    public static String setSpot(int spotId) {

        String spot;
        switch (spotId) {
            case 0:{
                spot = "menu";
                break;
            }
            case 1:{
                spot = "level_select";
                break;
            }
            case 2:{
                spot = "character_select";
                break;
            }
            case 3:{
                spot = "level_loading";
                break;
            }
            case 4:{
                spot = "level_pause";
                break;
            }
            case 5:{
                spot = "level_complete";
                break;
            }
            case 6:{
                spot = "level_over";
                break;
            }
            case 7:{
                spot = "help";
                break;
            }
            case 8:{
                spot = "credits";
                break;
            }
            case 9:{
                spot = "gameplay";
                break;
            }
            case 10:{
                spot = "shop";
                break;
            }
            case 11:{
                spot = "save_me";
                break;
            }

            default:{
                spot = PlatformService.getSpotName(spotId);
                // With an unknown id, currentSpot becomes -1, so the check below counts the call
                // as a change and managers receive a null spot.
                if(spot == null) currentSpot = -1;
            }
        }
        currentSpotName = spot;
        // With no managers registered, currentSpot is left unchanged, so the first call after a
        // registration still counts as a change.
        if(currentSpot != spotId && !managers.isEmpty()) {
            log("onSpotChanged");
            currentSpot = spotId;
            String finalSpot = spot;
            // Managers are called on this new thread, not the caller's. Calls for quick successive
            // spot changes run on separate threads and can overlap.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (DynamicConfigManager manager : (ArrayList<DynamicConfigManager>) getManagers()) {
                        manager.onSpotChanged(finalSpot);
                    }
                }
            });
            thread.start();
        }
        return spot;
    }
    public static void processConfig() {
        try {
            InitTracker.start("DynamicConfig.Process");
            try {
                JSONObject configJson = null;
                // If the test file does not parse, configJson stays null, the next line throws,
                // and the catch below skips the sub_pack read.
                if(iapTestEnabled){
                    String data = Utility.readTextFile(true,"iap_test.json");
                    try {
                        configJson = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    iapParams = configJson.getJSONObject("iap");
                }
                if(configJson == null) {
                    // A separate request adds DynamicConfigOnlyRequest=true to the usual request
                    // params; the response must be JSON, and its "iap" object is used. Otherwise
                    // the params come from the "iap_pack" already in the server feedback.
                    if (AppInitializeConfig.getInstance().dynamicConfigOnlyRequestEnabled) {
                        DictionaryKeyValue postData;
                        postData = Utility.getRequestParams(true);
                        postData.put("DynamicConfigOnlyRequest", "true");
                        String postString = Utility.toQueryString(postData);
                        String postUrl = "https://backend.example/BackendManager/BackendManager.php";
                        String response = Utility.sendHttpRequest(postUrl, postString, "POST");
                        Debug.log("getDynamicFeedback Server Response " + response);

                        configJson = new JSONObject(response);
                        if (configJson.has("iap")) {
                            iapParams = configJson.getJSONObject("iap");
                        }
                    } else {
                        if (ExtensionManager.serverFeedbackJson != null && ExtensionManager.serverFeedbackJson.has("iap_pack"))
                            iapParams = ExtensionManager.serverFeedbackJson.getJSONObject("iap_pack").getJSONObject("params");
                    }
                }
                // "sub_pack" is read whichever source supplied iapParams.
                if (ExtensionManager.serverFeedbackJson != null && ExtensionManager.serverFeedbackJson.has("sub_pack"))
                    subPackParams = ExtensionManager.serverFeedbackJson.getJSONObject("sub_pack").getJSONObject("params");
            } catch (Exception e) {
                try {
                    Debug.log("getDynamicFeedback Server Response exception");
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            try{
                // The sub test file replaces any sub_pack params taken from the server.
                if(subIapTestEnabled){
                    String data = Utility.readTextFile(true,"sub_iap_test.json");
                    try {
                        subPackParams = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Initialization runs even when both params are null; the tracker reports
                    // success only if it and saveDynamicData return normally.
                    DynamicIAPManager.initialize(iapParams, subPackParams);
                    saveDynamicData();
                    InitTracker.end("DynamicConfig.Process", InitTracker.status.success);
                } catch (Exception e) {
                    InitTracker.end("DynamicConfig.Process", InitTracker.status.failed);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each key in iapParams.save_data is stored as a string preference. For example,
     * {"save_data":{"coins":"50"}} saves the preference coins = "50".
     */
    public static void saveDynamicData(){
        try {
            if(iapParams != null && iapParams.has("save_data")){
                JSONObject saveData = iapParams.getJSONObject("save_data");
                Iterator<String> keys = saveData.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    if(saveData.getString(key)!=null)Utility.savePreference(key,saveData.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setListener(DynamicConfigListener listener) {
        dynamicConfigListener = listener;
    }

    /**
     * The default methods route every event to the five abstract methods, so an implementer only
     * has to write those. For example, onProductFailed reports "<productId>: <token>" and then
     * removes the product.
     */
    public interface DynamicConfigListener {
        default void onIapPack(JSONObject jsonObject) {
            onConfigLoaded(jsonObject);
        }

        default void onProductReady(DynamicIAPProduct iapProduct) {
            onProductLoaded(iapProduct, false);
        }

        // With showDialog the product was bought and the reward is shown; else it is kept for later.
        default void onProductUpdated(DynamicIAPProduct iapProduct, boolean showDialog) {
            if (showDialog) {
                onProductPurchased(iapProduct, iapProduct.productId);
            } else {
                onProductLoaded(iapProduct, true);
            }
        }

        default void onProductFailed(DynamicIAPProduct iapProduct, String skuDetailsToken) {
            onStatusMessage(iapProduct.productId + ": " + skuDetailsToken);
            onProductRemoved(iapProduct);
        }

        void onProductLoaded(DynamicIAPProduct product, boolean cacheOnly);

        void onProductPurchased(DynamicIAPProduct product, String details);

        void onProductRemoved(DynamicIAPProduct product);

        void onConfigLoaded(JSONObject config);

        void onStatusMessage(String message);
    }

    /**
     * Sends the usual request params, merged with extraParams and the IAPPackOnlyRequest flag, and
     * passes the response's iap_pack to the pack listener. A response that does not parse gives
     * the listener null, while JSON without "iap_pack" throws before the listener is called. In
     * every case the request state ends as finished, so it never stays pending.
     */
    private static class IapPackOnlyRequestTask implements Runnable {
        public DictionaryKeyValue extraParams;

        @Override
        public void run() {
            try {
                DictionaryKeyValue postData = Utility.getRequestParams(true);
                DictionaryKeyValue dictionaryKeyValue = this.extraParams;
                if (dictionaryKeyValue != null) {
                    // extraParams are merged after the base params and the flag is put last, so
                    // each later put wins on a shared key.
                    postData.putAll(dictionaryKeyValue);
                }
                postData.put("IAPPackOnlyRequest", "true");
                String response = Utility.sendHttpRequest("https://backend.example/BackendManager/BackendManager.php", Utility.toQueryString(postData), "POST");
                Debug.log("IAPOnly Server Response " + response);
                JSONObject configJson = null;
                try {
                    configJson = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (DynamicConfigManager.getIapPackListener() != null) {
                    DynamicConfigManager.getIapPackListener().onIapPackReceived(configJson != null ? configJson.getJSONObject("iap_pack") : configJson);
                }
                DynamicConfigManager.iapOnlyRequestState = DynamicConfigManager.iapOnlyRequestStates.finished;
            } catch (Exception e2) {
                DynamicConfigManager.iapOnlyRequestState = DynamicConfigManager.iapOnlyRequestStates.finished;
            }
        }
    }
}
