/*
 * Holds two shared maps. StringOnBitmap.prepare fills cache, keyed by the English text with its
 * translation as the value, and setLanguage empties it.
 */
package com.taltavik.localization;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * The texts drawn over images, by image path without its extension ("Images/title" for
 * "Images/title.png"), each an array of StringOnBitmap; and the translations already looked up
 * for them, dropped when the language changes or the assets are disposed.
 */
public class StringsOnBitmapManager {

    public static DictionaryKeyValue stringsMap = new DictionaryKeyValue();
    public static DictionaryKeyValue cache = new DictionaryKeyValue();
}
