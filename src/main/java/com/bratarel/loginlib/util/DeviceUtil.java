package com.bratarel.loginlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bratarel.loginlib.LoginLibrary;

public class DeviceUtil {

	/** A string meta-data value of the application's manifest, or null when it is not there. */
	public static String getStringFromMetaData(String key) {
		final Context context = LoginLibrary.getInstance().getApplicationContext();
		try {
			final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData == null ? null : appInfo.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
