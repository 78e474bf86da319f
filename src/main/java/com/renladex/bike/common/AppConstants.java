/*
 * Holds app-wide constants: map zoom levels, the member credential kind, arrays of help drawable
 * ids and three lock-related arrays of UUID strings.
 */
package com.renladex.bike.common;

import com.renladex.bike.R;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;

public class AppConstants {

    public static final float DEFAULT_MAP_ZOOM = 17f, CITY_MAP_ZOOM = 10f,
            MAP_ZOOM_LEVEL_BIKE_STATIONS = 18f;

    public static final MemberCredentialKind MEMBER_CREDENTIAL_KIND = MemberCredentialKind.Mobile;

    /**
     * Eight drawable ids in a fixed order, so reordering them changes which image sits at each
     * index.
     */
    public static final int[] HELP_IMAGE_RESOURCES = {
            R.drawable.dialog_help_unlock_bt_bike,
            R.drawable.dialog_pager_help_page_1,
            R.drawable.dialog_help_how_to_park,
            R.drawable.dialog_help_lock_bt_bike,
            R.drawable.dialog_help_unlock_qr_bike,
            R.drawable.dialog_help_lock_qr_bike,
            R.drawable.dialog_pager_help_page_4,
            R.drawable.dialog_help_know_more
    };

    /**
     * A two-entry subset of the help images above, with the same drawables as their first and
     * fifth entries.
     */
    public static final int[] HELP_UNLOCK_IMAGE_RESOURCES = {
            R.drawable.dialog_help_unlock_bt_bike,
            R.drawable.dialog_help_unlock_qr_bike,
    };

    /**
     * Each of the three UUID arrays holds two entries, so the only valid indices are 0 and 1.
     */
    public static final String[] LOCK_SERVICEID =
            new String[] {"6e400001-b5a3-f393-e0a9-e50e24dcca9e","00001834-0000-1000-8000-00805f9b34fb"};

    public static final String[] LOCK_C_N =
            new String[] {"6e400003-b5a3-f393-e0a9-e50e24dcca9e","00001835-0000-1000-8000-00805f9b34fb"};

    public static final String[] LOCK_C_W =
            new String[] {"6e400002-b5a3-f393-e0a9-e50e24dcca9e","00001836-0000-1000-8000-00805f9b34fb"};
}
