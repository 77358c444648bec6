/*
 * Loads typefaces from the app's "fonts/" asset folder and caches them by file name in a static
 * map. Each font file is loaded once per process, and later calls share the same Typeface.
 */
package com.belsaro.android.materialdialogs.util;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {

    private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();

    /**
     * Retrieve Typeface from asset
     *
     * @param context  the current context
     * @param fileName the typeface fileName
     */
    public static Typeface get(Context context, String fileName) {
        // Locking the map keeps two concurrent first calls from both loading and storing the same
        // font.
        synchronized (cache) {
            if (!cache.containsKey(fileName)) {
                try {
                    // For example, "Roboto.ttf" is read from "fonts/Roboto.ttf". On failure, null
                    // is returned and nothing is cached, so later calls retry.
                    Typeface t = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", fileName));
                    cache.put(fileName, t);
                    return t;
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return cache.get(fileName);
        }
    }
}
