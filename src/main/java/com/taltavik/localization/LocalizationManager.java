/*
 * setLanguage swaps in the table for a language and clears the cache of texts drawn over images.
 * translate looks each text up, falling back to the text itself, and getText returns the same
 * result.
 */
package com.taltavik.localization;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

/**
 * Translates the game's English texts into the current language. English needs no table; another
 * language reads "Localization/<language>.txt", lines of "English text;translation". A text with
 * no translation is shown as it is.
 */
public class LocalizationManager {

    /**
     * english is the only language declared, so translations always stays null.
     */
    public enum locale {
        english
    }

    public static locale currentLocale = locale.english;
    public static DictionaryKeyValue translations;

    public static void setLanguage(locale language) {
        currentLocale = language;
        // The table is cleared first, so a language with no file shows the English texts.
        translations = null;
        if (language != locale.english) {
            String file = "Localization/" + language.name() + ".txt";
            if (LoadResources.isAssetExists(file)) {
                translations = LoadResources.loadKeyValueFile(file);
            }
        }
        // The cached over-image translations are dropped, so StringOnBitmap.prepare looks them up
        // again in the new table.
        StringsOnBitmapManager.cache.clear();
    }

    public static String translate(String text) {
        if (text == null || translations == null || currentLocale == locale.english) {
            return text;
        }
        Object translated = translations.get(text);
        // A text missing from the table is returned unchanged.
        return translated != null ? (String) translated : text;
    }

    public static String getText(String text) {
        return translate(text);
    }
}
