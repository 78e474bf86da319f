package com.bratarel.loginlib.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

	/** True while the permission is not granted yet, so it has to be asked for. */
	public static boolean shouldCheckSelfPermission(Activity activity, String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
	}

	/** The answer arrives in the activity's onRequestPermissionsResult with requestCode. */
	public static void requestPermission(Activity activity, String permission, int requestCode) {
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
	}
}
