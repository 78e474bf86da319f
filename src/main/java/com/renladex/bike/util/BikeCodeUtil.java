/*
 * Takes the bikeCode query parameter from a scanned string by parsing it as a Uri. It returns null
 * for null input or when the parameter is absent, and also for a non-hierarchical Uri, where
 * getQueryParameter throws and a warning is logged.
 */
package com.renladex.bike.util;

import android.net.Uri;
import android.util.Log;

import com.bratarel.loginlib.util.DebugLog;

public class BikeCodeUtil {
    public static String parseBikeCodeFromScanResult(String result) {
        String bikeCode = null;
        try {
            if (result != null) {
                Uri uri = Uri.parse(result);
                bikeCode = uri.getQueryParameter("bikeCode");
            }
        } catch (UnsupportedOperationException uoe) {
            DebugLog.w(Log.getStackTraceString(uoe));
        }
        return bikeCode;
    }
}
