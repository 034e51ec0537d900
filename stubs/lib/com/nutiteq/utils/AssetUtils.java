// Stand-in for the Nutiteq map SDK (not served here): reads an app asset; the MapView constructor supplies the context.
package com.nutiteq.utils;

import android.content.Context;

import com.nutiteq.wrappedcommons.UnsignedCharVector;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
    private static Context context;

    /** Stand-in plumbing: called by MapView's constructor, as the SDK keeps its own context. */
    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** Bytes of the asset, or an empty vector when there is no context or no such asset. */
    public static UnsignedCharVector loadBytes(String path) {
        UnsignedCharVector bytes = new UnsignedCharVector();
        if (context == null) {
            return bytes;
        }
        try {
            InputStream in = context.getAssets().open(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    for (int i = 0; i < n; i++) {
                        bytes.add((short) (buffer[i] & 0xff));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return new UnsignedCharVector();
        }
        return bytes;
    }
}
