package com.bratarel.loginlib.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.ui.widget.LoadingDialogWithText;

/**
 * Activity基类
 * <ol>
 *     <li>加载对话框：showLoadingDialog / dismisLoading</li>
 *     <li>退出时取消以toString()为tag的请求</li>
 * </ol>
 */
public class BaseActivity extends AppCompatActivity {

	private LoadingDialogWithText loadingDialog;

	public Context getContext() {
		return this;
	}

	/**
	 * 显示dialog
	 *
	 * @param context : 宿主Activity
	 */
	public void showLoadingDialog(Context context) {
		showLoadingDialog(context, true);
	}

	/**
	 * While the dialog shows, lockedViews are disabled; they are enabled again when it goes away.
	 * A call while a dialog is showing does nothing.
	 */
	public void showLoadingDialog(Context context, boolean cancelable, final View... lockedViews) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}
		loadingDialog = new LoadingDialogWithText(context);
		loadingDialog.setCancelable(cancelable);
		setEnabled(false, lockedViews);
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setEnabled(true, lockedViews);
			}
		});
		loadingDialog.show();
	}

	/**
	 * 隐藏dialog
	 */
	public void dismisLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private static void setEnabled(boolean enabled, View... views) {
		for (View view : views) {
			if (view != null) view.setEnabled(enabled);
		}
	}

	/**
	 * Replaces the activity's whole content view with the fragment.
	 */
	public void showFullscreenFragment(Fragment fragment, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(android.R.id.content, fragment, tag);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		dismisLoading();
		super.onDestroy();

		// Requests are tagged with the screen's toString(), as in BaseFragment.
		SDKApiClient.getInstance().cancelAll(toString());
	}
}
