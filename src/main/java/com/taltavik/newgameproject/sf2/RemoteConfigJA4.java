/*
 * Turns the remote-config string "playerConfig", parsed as JSON, into a name-to-string dictionary
 * of its top-level members. The result is cached after the first successful parse, and later calls
 * return that dictionary.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class RemoteConfigJA4 {

    public static DictionaryKeyValue playerConfigCache;

    public static DictionaryKeyValue getPlayerConfig() {

        try {
            // The cache is set only on success, so a missing or empty value, or a parse failure,
            // returns null and is tried again on the next call.
            if (playerConfigCache != null) return playerConfigCache;

            String configJsonStr = RemoteConfigManager.getString("playerConfig");

            if (configJsonStr == null || configJsonStr.equals("")) return null;

            JsonReader jsonReader = new JsonReader();
            JsonValue jsonValue = jsonReader.parse(configJsonStr);

            DictionaryKeyValue elementsList = new DictionaryKeyValue();
            JsonValue.JsonIterator iterator = jsonValue.iterator();
            while (iterator.hasNext()) {
                JsonValue element = iterator.next();

                // Each top-level member is stored under its JSON name with its value taken as a
                // string.
                elementsList.put(element.name, element.asString());
            }

            playerConfigCache = elementsList;

            return elementsList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
