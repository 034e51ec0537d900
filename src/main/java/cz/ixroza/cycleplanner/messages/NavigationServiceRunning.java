/*
 * Event announcing the navigation service is running, with its intent, an int type code and two
 * ids.
 */
package cz.ixroza.cycleplanner.messages;

import android.content.Intent;

public class NavigationServiceRunning {

    public final Intent intent;

    public final int type;

    /**
     * Boxed Long ids may be null, unlike the primitive type.
     */
    public final Long responseId;

    public final Long planId;

    public NavigationServiceRunning(Intent intent, int type, Long responseId, Long planId) {
        this.intent = intent;
        this.type = type;
        this.responseId = responseId;
        this.planId = planId;
    }

}
