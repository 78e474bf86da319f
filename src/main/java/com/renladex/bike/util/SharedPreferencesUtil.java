/*
 * Stores app settings as flags and values in the appSettings preferences file. These cover a
 * first-use Bluetooth unlock flag, two intro flags, the last city with its coordinates, an order
 * id, and whether the riding area was shown. Each method opens the file afresh through the given
 * Context, so callers hold no shared instance. Boolean setters use commit and report whether the
 * write was persisted; the city and order setters use apply and return at once.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    public static final String SHARED_PREFS_FILE_NAME_APP_SETTINGS = "appSettings";
    public static final String SHARED_PREFS_FILE_NAME_AD_SHOWN_COUNT = "ad_shown_count";

    public static final String SHARED_PREFS_KEY_AD_IS_FIRSTSTART = "firstStart";
    public static final String SHARED_PREFS_KEY_AD_ID_PREFIX = "id_";

    @Deprecated
    public static final String SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_BT_INTRO = "do_not_show_again_lock_bt_intro";
    @Deprecated
    public static final String SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_QR_INTRO = "do_not_show_again_lock_qr_intro";

    private static final String SHARED_PREFS_KEY_LAST_CITY_NAME = "shared_prefs_key_last_city_name";
    private static final String SHARED_PREFS_KEY_LAST_CITY_LONGITUDE = "shared_prefs_key_last_city_longitude";
    /**
     * Coordinates are stored under separate keys as the raw long bits of the double.
     */
    private static final String SHARED_PREFS_KEY_LAST_CITY_LATITUDE = "shared_prefs_key_last_city_latitude";

    private static final String SHARED_PREFS_KEY_RIDING_SPEED_ZERO_ORDER = "shared_prefs_key_riding_speed_zero_order";
    private static final String SHARED_PREFS_KEY_SHOWED_RIDING_AREA = "shared_prefs_key_showed_riding_area";

    /**
     * Defaults to true, so this reports a first use until setHasUsedBluetton writes false under
     * the same firstStart key.
     */
    public static boolean hasFirstUseBluetoothUnlock(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return settings.getBoolean(SharedPreferencesUtil.SHARED_PREFS_KEY_AD_IS_FIRSTSTART, true);
    }

    public static boolean setHasUsedBluetton(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the value was persisted, so calling it
        // on the main thread waits on disk I/O.
        return settings.edit()
                .putBoolean(SharedPreferencesUtil.SHARED_PREFS_KEY_AD_IS_FIRSTSTART, false)
                .commit();
    }

    /**
     * Deprecated intro flags default to false, so the intro counts as not suppressed until a put
     * method stores true.
     */
    @Deprecated
    public static boolean getDoNotShowAgainLockBtIntro(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return settings.getBoolean(SharedPreferencesUtil.SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_BT_INTRO, false);
    }

    @Deprecated
    public static boolean putDoNotShowAgainLockBtIntro(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return settings.edit()
                .putBoolean(SharedPreferencesUtil.SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_BT_INTRO, true)
                .commit();
    }

    @Deprecated
    public static boolean getDoNotShowAgainLockQrIntro(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return settings.getBoolean(SharedPreferencesUtil.SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_QR_INTRO, false);
    }

    @Deprecated
    public static boolean putDoNotShowAgainLockQrIntro(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return settings.edit()
                .putBoolean(SharedPreferencesUtil.SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_QR_INTRO, true)
                .commit();
    }

    public static void saveLastCityName(Context context, String cityName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        // apply updates the in-memory values at once and writes to disk in the background without
        // reporting a result, so an immediate read sees the new value.
        sharedPreferences.edit().putString(SHARED_PREFS_KEY_LAST_CITY_NAME, cityName).apply();
    }

    public static void saveLastCityLongitude(Context context, double longitude) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        // SharedPreferences has no double setter, so the double's exact bits are kept as a long;
        // for example, 12.5 survives the round trip unchanged.
        sharedPreferences.edit().putLong(SHARED_PREFS_KEY_LAST_CITY_LONGITUDE, Double.doubleToLongBits(longitude)).apply();
    }

    public static void saveLastCityLatitude(Context context, double latitude) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(SHARED_PREFS_KEY_LAST_CITY_LATITUDE, Double.doubleToLongBits(latitude)).apply();
    }

    public static String getLastCityName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        // Returns an empty string when no city has been saved yet.
        return sharedPreferences.getString(SHARED_PREFS_KEY_LAST_CITY_NAME, "");
    }

    public static double getLastCityLongitude(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        // A missing key gives 0 bits, which longBitsToDouble turns into 0.0. An unsaved coordinate
        // therefore cannot be told apart from a saved 0.0.
        long temp = sharedPreferences.getLong(SHARED_PREFS_KEY_LAST_CITY_LONGITUDE, 0);
        return Double.longBitsToDouble(temp);
    }

    public static double getLastCityLatitude(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        long temp = sharedPreferences.getLong(SHARED_PREFS_KEY_LAST_CITY_LATITUDE, 0);
        return Double.longBitsToDouble(temp);
    }

    public static void saveRideSpeedZeroOrder(Context context, String orderId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        // Uses apply, so the order id is written without blocking and without a success result.
        sharedPreferences.edit().putString(SHARED_PREFS_KEY_RIDING_SPEED_ZERO_ORDER, orderId).apply();
    }

    public static String getRideSpeedZeroOrder(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SHARED_PREFS_KEY_RIDING_SPEED_ZERO_ORDER, "");
    }

    public static boolean hasShowedRidingArea(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        // Defaults to false until setHasShowedRidingArea stores true; no method here resets it.
        return sharedPreferences.getBoolean(SHARED_PREFS_KEY_SHOWED_RIDING_AREA, false);
    }

    public static boolean setHasShowedRidingArea(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return sharedPreferences.edit()
                .putBoolean(SHARED_PREFS_KEY_SHOWED_RIDING_AREA, true)
                .commit();
    }
}
