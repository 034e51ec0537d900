// Stand-in for the Nutiteq map SDK (not served here): an immutable balloon popup style.
package com.nutiteq.styles;

/**
 * Only margins and priority; the SDK's style also holds colours and fonts.
 */
public class BalloonPopupStyle {
    private final BalloonPopupMargins leftMargins;
    private final BalloonPopupMargins titleMargins;
    private final int placementPriority;

    BalloonPopupStyle(BalloonPopupMargins leftMargins, BalloonPopupMargins titleMargins, int placementPriority) {
        this.leftMargins = leftMargins;
        this.titleMargins = titleMargins;
        this.placementPriority = placementPriority;
    }

    public BalloonPopupMargins getLeftMargins() {
        return leftMargins;
    }

    public BalloonPopupMargins getTitleMargins() {
        return titleMargins;
    }

    public int getPlacementPriority() {
        return placementPriority;
    }
}
