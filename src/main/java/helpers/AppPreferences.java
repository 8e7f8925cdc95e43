/*
 * Wraps the app's default SharedPreferences in static getters and setters, so callers read and
 * write settings by fixed keys with fixed defaults. It also offers a few derived decisions built
 * on those settings. The generic putX and getX helpers open the default preferences on each call
 * and write with apply(), so a write is visible in memory at once and reaches disk in the
 * background. isRatePromptDue combines stored state with the number of rows ParkingDatabase
 * returns, and increaseAgainRateThreshold raises the threshold that check compares against.
 * saveUser stores the user id and token as a pair, while the expiry is kept under its own key.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

public class AppPreferences {

    public static final String tutorialDoneKey = "tutorial_done";

    // The account server's base URL; the system property points it at another machine, e.g. the stand-in server.
    public static String getServerUrl() {
        return System.getProperty("server.url", "https://parkback.example/parkback/");
    }

    /**
     * A missing key reads as false through the two-argument getBoolean, so an install that has
     * never stored a rating counts as not rated.
     */
    private static boolean isAlreadyRated(Context context) {
        return getBoolean(context, "already_rate");
    }

    /**
     * This toggle and the three below it read as true until a value has been written.
     */
    public static boolean isAutoDetectionEnabled(Context context) {
        return getBoolean(context, "auto_detection", true);
    }

    public static boolean isIgnoreParkingEnabled(Context context) {
        return getBoolean(context, "ignore_parking", true);
    }

    public static boolean isNotificationVibrateEnabled(Context context) {
        return getBoolean(context, "notification_vibrate", true);
    }

    public static boolean isNotificationMapEnabled(Context context) {
        return getBoolean(context, "notification_map", true);
    }

    public static int getOldThreshold(Context context) {
        return getInt(context, "old_threshold", 40);
    }

    public static int getNotAccurateThreshold(Context context) {
        return getInt(context, "not_accurate_threshold", 45);
    }

    /**
     * Returns 7 until increaseAgainRateThreshold has stored a value; isRatePromptDue compares the
     * parking count against it.
     */
    public static int getAgainRateThreshold(Context context) {
        return getInt(context, "again_rate_threshold", 7);
    }

    public static String getLatestVersion(Context context) {
        return getString(context, "latest_version", "0.0");
    }

    public static int getLaunchCount(Context context) {
        return getInt(context, "launch_count", 0);
    }

    /**
     * Reads as 0 until saveUser has stored an id.
     */
    public static int getUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("user_id", 0);
    }

    public static String getUserToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("user_token", "");
    }

    /**
     * Reads as 0 until setUserExpiry has run.
     */
    public static long getUserExpiry(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("user_expiry", 0L);
    }

    public static void setIgnoreParking(Context context, boolean value) {
        putBoolean(context, "ignore_parking", value);
    }

    public static void setAutoDetection(Context context, boolean value) {
        putBoolean(context, "auto_detection", value);
    }

    public static void setAlreadyRated(Context context, boolean value) {
        putBoolean(context, "already_rate", value);
    }

    public static void setLatestVersion(Context context, String version) {
        putString(context, "latest_version", version);
    }

    /**
     * Writes only the expiry, apart from saveUser's id and token, so the two can be updated at
     * different times.
     */
    public static void setUserExpiry(Context context, long expiry) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("user_expiry", expiry);
        editor.apply();
    }

    /**
     * Each generic setter uses apply(), which returns at once and reports no write failure to the
     * caller.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key, defValue);
    }

    /**
     * Counts every row from getParkingListAll and closes the cursor before comparing, so the
     * cursor is not left open.
     */
    public static boolean isRatePromptDue(Context context) {
        ParkingDatabase db = ParkingDatabase.getInstance(context);
        Cursor cursor = db.getParkingListAll();
        int cursorCount = cursor.getCount();
        cursor.close();

        // The comparison is strict: with the default threshold of 7 the prompt becomes due at the
        // 8th parking, and only while already_rate is false.
        return (cursorCount > getAgainRateThreshold(context)) && !isAlreadyRated(context);
    }

    /**
     * Id and token go through one editor and one apply(), so they are written together.
     */
    public static void saveUser(Context context, int userId, String userToken) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("user_id", userId);
        editor.putString("user_token", userToken);
        editor.apply();
    }

    public static void incrementLaunchCount(Context context) {
        // On a fresh install the missing key reads as 0, so the first call stores 1.
        putInt(context, "launch_count", getInt(context, "launch_count", 0) + 1);
    }

    /**
     * Each call adds 12, so the default 7 becomes 19 and then 31; isRatePromptDue then needs 20
     * and then 32 parkings.
     */
    public static void increaseAgainRateThreshold(Context context) {
        int threshold = AppPreferences.getAgainRateThreshold(context);
        putInt(context, "again_rate_threshold", threshold + 12);
    }
}
