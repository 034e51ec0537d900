// Stand-in for Google Play services (common): the stand-in is the services, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Only SUCCESS is ever returned, so no error is one the user can fix. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** Like Play services, gives no dialog for an error the user cannot fix. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
