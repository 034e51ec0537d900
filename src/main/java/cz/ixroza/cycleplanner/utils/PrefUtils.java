/*
 * Typed getters and setters over the app's default SharedPreferences. Each value has its own key,
 * and getters fall back to a fixed default when the key is unset. Setters write with apply, which
 * updates memory at once and saves to disk in the background, so a read right after a set already
 * sees the new value. The access token is kept as a Gson JSON string and rebuilt on load; the
 * welcome and route-hint flags only ever move from false to true here.
 */
package cz.ixroza.cycleplanner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.dpnk.AccessToken;

public class PrefUtils {

    /**
     * Stored key names; changing a value orphans data already saved under the old one.
     */
    private static final String PREFS_ROUTE_INDEX = "cz.ixroza.cycleplanner.route_index";
    private static final String IS_CITY_AUTOMATIC = "cz.ixroza.cycleplanner.is_city_automatic";
    private static final String CITY_DB_ID = "cz.ixroza.cycleplanner.city_db_index";

    private static final String DPNK_TOKEN = "cz.ixroza.cycleplanner.dpnk_token";
    private static final String DPNK_NAME = "cz.ixroza.cycleplanner.dpnk_name";
    
    private static final String PREF_AUTO_REPLAN = "cz.ixroza.cycleplanner.pref_auto_replan";

    private static final String PREF_WELCOME_DONE = "cz.ixroza.cycleplanner.pref_welcome_done";
    private static final String PREF_ROUTE_HINT_DONE = "cz.ixroza.cycleplanner.pref_route_hint_done";

    /**
     * False until markWelcomeDone runs.
     */
    public static boolean isWelcomeDone(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PREF_WELCOME_DONE, false);
    }

    public static void markWelcomeDone(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_WELCOME_DONE, true).apply();
    }

    /**
     * False until markRouteHintDone runs.
     */
    public static boolean isRouteHintDone(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PREF_ROUTE_HINT_DONE, false);
    }

    public static void markRouteHintDone(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_ROUTE_HINT_DONE, true).apply();
    }

    /**
     * Defaults to 0 when never set.
     */
    public static int getPlanProfileIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFS_ROUTE_INDEX, 0);
    }

    public static void setPlanProfileIndex(Context context, int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(PREFS_ROUTE_INDEX, index).apply();
    }

    /**
     * Defaults to true, unlike the welcome and hint flags.
     */
    public static boolean isCityAutomatic(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_CITY_AUTOMATIC, true);
    }

    public static void setCityAutomatic(Context context, boolean ca) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(IS_CITY_AUTOMATIC, ca).apply();
    }

    /**
     * Defaults to 1 when never set.
     */
    public static long getCityDbId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(CITY_DB_ID, 1);
    }

    public static void setCityDbId(Context context, long index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(CITY_DB_ID, index).apply();
    }

    /**
     * Key and default both come from string resources; Boolean.valueOf gives true only for "true"
     * in any letter case, so any other default string means false.
     */
    public static boolean getShowNavigationPrefs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.show_navigation_key),
                Boolean.valueOf(context.getString(R.string.show_navigation_default)));
    }

    public static boolean getRotationNavigationPrefs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.rotation_navigation_key),
                Boolean.valueOf(context.getString(R.string.rotation_navigation_default)));
    }

    /**
     * Returned as the stored string; parsing is left to the caller.
     */
    public static String getSpeedPrefs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(context.getString(R.string.pref_speed_key),
                context.getString(R.string.pref_speed_default));
    }
    
    /**
     * The default true is fixed here, not read from resources.
     */
    public static boolean getAutoSendFeedback(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.auto_send_feedback),
                true);
    }

    public static boolean isAutoReplan(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.auto_replan_key),
                true);
    }

    /**
     * Returns null when nothing was stored; otherwise Gson rebuilds the AccessToken from the saved
     * JSON.
     */
    public static AccessToken loadToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(DPNK_TOKEN, null);
        AccessToken token = null;
        if (json != null) {
            Gson gson = new Gson();
            token = gson.fromJson(json, AccessToken.class);
        }
        return token;
    }

    /**
     * Overwrites any earlier token with its Gson serialization.
     */
    public static void storeToken(Context context, AccessToken token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(token);
        prefs.edit().putString(DPNK_TOKEN, json).apply();
    }

    /**
     * Null when no name was stored.
     */
    public static String getAccountName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(DPNK_NAME, null);
    }

    /**
     * Passing null removes the entry, as SharedPreferences.Editor.putString treats null like
     * remove.
     */
    public static void setAccountName(Context context, String dpnkAccountName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(DPNK_NAME, dpnkAccountName).apply();
    }
}
