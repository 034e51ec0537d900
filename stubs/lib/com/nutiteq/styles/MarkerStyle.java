// Stand-in for the Nutiteq map SDK (not served here): an immutable marker style.
package com.nutiteq.styles;

import com.nutiteq.graphics.Bitmap;
import com.nutiteq.graphics.Color;

public class MarkerStyle {
    private final Color color;
    private final Bitmap bitmap;
    private final float size;
    private final float anchorPointX;
    private final float anchorPointY;
    private final BillboardOrientation orientationMode;

    MarkerStyle(Color color, Bitmap bitmap, float size, float anchorPointX, float anchorPointY,
                BillboardOrientation orientationMode) {
        this.color = color;
        this.bitmap = bitmap;
        this.size = size;
        this.anchorPointX = anchorPointX;
        this.anchorPointY = anchorPointY;
        this.orientationMode = orientationMode;
    }

    /** Tint multiplied with the bitmap; white leaves it as is. */
    public Color getColor() {
        return color;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Width in dp; the height follows the bitmap's aspect ratio. */
    public float getSize() {
        return size;
    }

    /** -1 = left, 0 = centre, 1 = right. */
    public float getAnchorPointX() {
        return anchorPointX;
    }

    /** -1 = bottom, 0 = centre, 1 = top. */
    public float getAnchorPointY() {
        return anchorPointY;
    }

    public BillboardOrientation getOrientationMode() {
        return orientationMode;
    }
}
