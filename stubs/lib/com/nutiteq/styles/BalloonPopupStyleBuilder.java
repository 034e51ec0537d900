// Stand-in for the Nutiteq map SDK (not served here): builds a BalloonPopupStyle.
package com.nutiteq.styles;

/**
 * Covers margins and priority; the SDK builder also sets colours and fonts.
 */
public class BalloonPopupStyleBuilder {
    private BalloonPopupMargins leftMargins = new BalloonPopupMargins(0, 0, 0, 0);
    private BalloonPopupMargins titleMargins = new BalloonPopupMargins(8, 8, 8, 8);
    private int placementPriority = 0;

    public void setLeftMargins(BalloonPopupMargins leftMargins) {
        this.leftMargins = leftMargins;
    }

    public void setTitleMargins(BalloonPopupMargins titleMargins) {
        this.titleMargins = titleMargins;
    }

    public void setPlacementPriority(int placementPriority) {
        this.placementPriority = placementPriority;
    }

    public BalloonPopupStyle buildStyle() {
        return new BalloonPopupStyle(leftMargins, titleMargins, placementPriority);
    }
}
