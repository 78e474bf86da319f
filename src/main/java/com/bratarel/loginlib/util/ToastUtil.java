package com.bratarel.loginlib.util;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.bratarel.loginlib.LoginLibrary;

/**
 * Short toasts on the application context. Call on the main thread.
 */
public class ToastUtil {

	public static void showToast(CharSequence text) {
		Toast.makeText(LoginLibrary.getInstance().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(@StringRes int resId) {
		Toast.makeText(LoginLibrary.getInstance().getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}
}
