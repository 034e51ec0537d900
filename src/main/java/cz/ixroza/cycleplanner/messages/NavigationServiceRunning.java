package cz.ixroza.cycleplanner.messages;

import android.content.Intent;

public class NavigationServiceRunning {

    public final Intent indent;

    public final int type;

    /**
     * Boxed ids may be null, unlike the primitive type.
     */
    public final Long responseId;

    public final Long planId;

    public NavigationServiceRunning(Intent indent, int type, Long responseId, Long planId) {
        this.indent = indent;
        this.type = type;
        this.responseId = responseId;
        this.planId = planId;
    }

}
