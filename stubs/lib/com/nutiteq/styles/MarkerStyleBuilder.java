// Stand-in for the Nutiteq map SDK (not served here): builds a MarkerStyle (default anchor: bottom centre).
package com.nutiteq.styles;

import com.nutiteq.graphics.Bitmap;
import com.nutiteq.graphics.Color;

public class MarkerStyleBuilder {
    private Color color = new Color(0xFFFFFFFF);
    private Bitmap bitmap;
    private float size = 20;
    private float anchorPointX = 0;
    private float anchorPointY = -1;
    private BillboardOrientation orientationMode = BillboardOrientation.BILLBOARD_ORIENTATION_FACE_CAMERA;

    public void setColor(Color color) {
        this.color = color;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setAnchorPoint(float x, float y) {
        this.anchorPointX = x;
        this.anchorPointY = y;
    }

    public void setOrientationMode(BillboardOrientation orientationMode) {
        this.orientationMode = orientationMode;
    }

    public MarkerStyle buildStyle() {
        return new MarkerStyle(color, bitmap, size, anchorPointX, anchorPointY, orientationMode);
    }
}
