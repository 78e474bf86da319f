package com.bratarel.loginlib.util;

import android.content.SharedPreferences;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.response.SignInResponse;

/**
 * Keeps the latest sign-in data (as JSON) in LoginLibrary's preferences, so a session outlives
 * the process.
 */
public class SDKSharedPreferencesUtil {

	private static final String KEY_LATEST_SIGN_IN_RESPONSE_DATA = "latest_sign_in_response_data";

	/** Null when nothing is stored. */
	public static SignInResponse.Data getLatestSignInResponseData() {
		final String json = getPreferences().getString(KEY_LATEST_SIGN_IN_RESPONSE_DATA, null);
		return json == null ? null : JSONParser.fromJson(json, SignInResponse.Data.class);
	}

	/** Null removes the stored data. */
	public static void saveLatestSignInResponseData(SignInResponse.Data data) {
		final SharedPreferences.Editor editor = getPreferences().edit();
		if (data == null) {
			editor.remove(KEY_LATEST_SIGN_IN_RESPONSE_DATA);
		} else {
			editor.putString(KEY_LATEST_SIGN_IN_RESPONSE_DATA, JSONParser.toJson(data));
		}
		editor.commit();
	}

	private static SharedPreferences getPreferences() {
		return LoginLibrary.getInstance().getLoginLibrarySharedPreferences();
	}
}
