// Stand-in for the Nutiteq map SDK (not served here): how a billboard faces the viewer.
package com.nutiteq.styles;

public enum BillboardOrientation {
    BILLBOARD_ORIENTATION_FACE_CAMERA,
    BILLBOARD_ORIENTATION_GROUND
}
