// Stand-in for the Nutiteq map SDK (not served here): wraps an Android bitmap.
package com.nutiteq.utils;

import com.nutiteq.graphics.Bitmap;

public class BitmapUtils {
    public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap androidBitmap) {
        return new Bitmap(androidBitmap);
    }
}
