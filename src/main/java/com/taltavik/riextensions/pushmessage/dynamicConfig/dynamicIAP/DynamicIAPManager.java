/*
 * initialize rebuilds the shared products list under the class lock. It clears the list, creates
 * the storage directory, then loads the offer params before the sub pack params. A product present
 * in both is therefore listed twice, and getProduct finds the first entry. Each product is parsed,
 * marked PURCHASED if stored so, has its files fetched, and is reported to DynamicConfigManager's
 * listener as failed, updated or ready.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the backend's dynamic offers ready: "products" of the iap params are offered now, those of
 * the sub pack params kept for later. Each product's "files" ({name: url}) are downloaded into the
 * dynamic IAP directory when missing; the listener is told which products are ready and which
 * failed.
 */
public class DynamicIAPManager {

    public static final String DIRECTORY = "dynamiciap";

    public static final List<DynamicIAPProduct> products = new ArrayList<>();

    public static synchronized void initialize(JSONObject iapParams, JSONObject subPackParams) throws Exception {
        products.clear();
        File directory = new File(DynamicConfigManager.getStorageDir(DIRECTORY));
        directory.mkdirs();
        load(iapParams, directory, false);
        load(subPackParams, directory, true);
    }

    public static void load(JSONObject params, File directory, boolean cacheOnly) throws Exception {
        if (params == null || !params.has("products")) return;
        JSONArray array = params.getJSONArray("products");
        DynamicConfigManager.DynamicConfigListener listener = DynamicConfigManager.dynamicConfigListener;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            DynamicIAPProduct product;
            // A product whose JSON lacks productId or fails to parse is printed and skipped, so
            // one bad entry does not stop the rest.
            try {
                product = DynamicIAPProduct.fromJson(json, directory);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            // A product bought earlier is marked PURCHASED before the check below. isAvailable
            // then fails, so it is reported as "not available" even when all its files are
            // present.
            if (Boolean.parseBoolean(Utility.getPreference("DynamicPurchased_" + product.productId, "false"))) {
                product.state = DynamicIAPProduct.State.PURCHASED;
            }
            // Files are fetched before availability is checked, so a download failure takes
            // priority as the reported reason.
            String failure = download(json.optJSONObject("files"), directory);
            if (failure == null && !product.isAvailable()) failure = "not available";
            products.add(product);
            // Without a listener the product is still listed, but its state stays as fromJson or
            // the purchase check left it.
            if (listener == null) continue;
            if (failure != null) {
                listener.onProductFailed(product, failure);
            } else if (cacheOnly) {
                product.state = DynamicIAPProduct.State.READY;
                listener.onProductUpdated(product, false);
            } else {
                product.state = DynamicIAPProduct.State.READY;
                listener.onProductReady(product);
            }
        }
    }

    /**
     * Downloads the files not yet in directory; the reason of the first failure, or null.
     */
    public static String download(JSONObject files, File directory) {
        if (files == null) return null;
        JSONArray names = files.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.optString(i);
            File file = new File(directory, name);
            // A non-empty file is taken as complete, so files downloaded at an earlier start are
            // not fetched again.
            if (file.exists() && file.length() > 0) continue;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(files.getString(name)).openConnection();
                InputStream in = connection.getInputStream();
                // Writing to name.part and renaming afterwards keeps a half-written download from
                // passing the existence check above.
                File partial = new File(directory, name + ".part");
                FileOutputStream out = new FileOutputStream(partial);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                out.close();
                in.close();
                connection.disconnect();
                if (!partial.renameTo(file)) return "could not store " + name;
            } catch (Exception e) {
                return "download of " + name + " failed: " + e;
            }
        }
        return null;
    }

    /**
     * Linear search by id under the class lock, so it waits while initialize rebuilds the list.
     * Returns null when no product matches.
     */
    public static synchronized DynamicIAPProduct getProduct(String productId) {
        for (DynamicIAPProduct product : products) {
            if (product.productId.equals(productId)) return product;
        }
        return null;
    }
}
