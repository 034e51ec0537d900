// Stand-in for the Nutiteq map SDK (not served here): a text balloon attached to a billboard.
package com.nutiteq.vectorelements;

import com.nutiteq.styles.BalloonPopupStyle;

public class BalloonPopup extends Billboard {
    private final BalloonPopupStyle style;
    private final String title;
    private final String description;

    public BalloonPopup(Billboard baseBillboard, BalloonPopupStyle style, String title, String description) {
        super(baseBillboard);
        this.style = style;
        this.title = title;
        this.description = description;
    }

    public BalloonPopupStyle getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
