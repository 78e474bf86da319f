/*
 * The overloads funnel into two paths. The full one-button and two-button variants pass the title,
 * message, buttons and cancelable flag to CommonDialog.paramsBuilder and show the result through
 * CommonDialog.show. Shorter overloads fill in a null title, and the shortest two-button form also
 * passes cancelable true and no cancel listener. The OnOkCancelClickListener variant builds the
 * dialog with newInstance and shows it itself, so its Ok handler can pass that dialog to the
 * listener. sLoadingDialog holds at most one ProgressDialog for the whole process.
 */
package com.bratarel.loginlib.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bratarel.loginlib.ui.dialog.CommonDialog;

/**
 * Shortcuts for CommonDialog with one (Ok) or two (Cancel, Ok) buttons, and one shared loading
 * dialog.
 */
public class DialogUtil {

	private static Dialog sLoadingDialog;

	public static CommonDialog showDialogOk(Context context, CharSequence message, CharSequence okText, boolean cancelable, View.OnClickListener okListener) {
		return showDialogOk(context, null, message, okText, cancelable, okListener);
	}

	public static CommonDialog showDialogOk(Context context, CharSequence title, CharSequence message, CharSequence okText, boolean cancelable, View.OnClickListener okListener) {
		return CommonDialog.show(context, CommonDialog.paramsBuilder(context)
				.setCancelable(cancelable)
				.setTitle(title)
				.setMessage(message)
				.setOkButton(okText, okListener)
				.build());
	}

	public static CommonDialog showDialogOkCancel(Context context, CharSequence message, CharSequence cancelText, CharSequence okText, View.OnClickListener okListener) {
		return showDialogOkCancel(context, null, message, cancelText, okText, true, null, okListener);
	}

	public static CommonDialog showDialogOkCancel(Context context, CharSequence message, CharSequence cancelText, CharSequence okText, final OnOkCancelClickListener listener) {
		// A one-element array lets the anonymous Ok listener reach the dialog, which exists only
		// after the builder chain below returns. The array reference itself stays final, as the
		// inner class requires.
		final CommonDialog[] dialog = new CommonDialog[1];
		dialog[0] = CommonDialog.newInstance(context, CommonDialog.paramsBuilder(context)
				.setMessage(message)
				.setCancelButton(cancelText, null)
				.setOkButton(okText, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This runs only on a click, which happens after dialog[0] was assigned,
						// so the listener never receives null.
						listener.onClickOk(dialog[0]);
					}
				})
				.build());
		dialog[0].show();
		return dialog[0];
	}

	public static CommonDialog showDialogOkCancel(Context context, CharSequence message, CharSequence cancelText, CharSequence okText, boolean cancelable, View.OnClickListener cancelListener, View.OnClickListener okListener) {
		return showDialogOkCancel(context, null, message, cancelText, okText, cancelable, cancelListener, okListener);
	}

	public static CommonDialog showDialogOkCancel(Context context, CharSequence title, CharSequence message, CharSequence cancelText, CharSequence okText, boolean cancelable, View.OnClickListener cancelListener, View.OnClickListener okListener) {
		return CommonDialog.show(context, CommonDialog.paramsBuilder(context)
				.setCancelable(cancelable)
				.setTitle(title)
				.setMessage(message)
				.setCancelButton(cancelText, cancelListener)
				.setOkButton(okText, okListener)
				.build());
	}

	/** Replaces a loading dialog that is still showing. */
	public static void showLoadingDialog(Context context) {
		dismisLoading();
		ProgressDialog dialog = new ProgressDialog(context);
		// The dialog cannot be cancelled, so the back key leaves it up and only dismisLoading
		// takes it down.
		dialog.setCancelable(false);
		dialog.show();
		sLoadingDialog = dialog;
	}

	public static void dismisLoading() {
		if (sLoadingDialog != null) {
			if (sLoadingDialog.isShowing()) {
				sLoadingDialog.dismiss();
			}
			// The field is cleared even when the dialog was no longer showing, so a later call
			// never acts on a stale dialog.
			sLoadingDialog = null;
		}
	}

	/** Ok of a two-button dialog; the dialog is already dismissed when it is called. */
	public static abstract class OnOkCancelClickListener {

		public abstract void onClickOk(DialogInterface dialog);
	}
}
