/*
 * Shows or hides the soft keyboard for a view, using the InputMethodManager taken from the view's
 * own context.
 */
package com.bratarel.loginlib.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

	/** Focuses the view and shows the soft keyboard for it. */
	public static void showSoftKeyboard(View view) {
		view.requestFocus();
		getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftKeyboard(View view) {
		// Hiding works through the window token, so any view attached to the window will do. The 0
		// passes no flags.
		getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static InputMethodManager getInputMethodManager(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
