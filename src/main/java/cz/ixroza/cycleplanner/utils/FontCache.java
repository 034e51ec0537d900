/*
 * Hands out one Typeface per asset path, loading it from the app's assets on first request and
 * keeping it in a static map; synchronized so concurrent callers share one load.
 */
package cz.ixroza.cycleplanner.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each asset font once.
 */
public class FontCache {

    private static final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface getFont(Context context, String assetPath) {
        Typeface font = cache.get(assetPath);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, font);
        }
        return font;
    }
}
