// Stand-in for the Nutiteq map SDK (not served here): a bitmap, here kept as the Android bitmap it was made from.
package com.nutiteq.graphics;

public class Bitmap {
    private final android.graphics.Bitmap androidBitmap;

    public Bitmap(android.graphics.Bitmap androidBitmap) {
        this.androidBitmap = androidBitmap;
    }

    public android.graphics.Bitmap getAndroidBitmap() {
        return androidBitmap;
    }
}
