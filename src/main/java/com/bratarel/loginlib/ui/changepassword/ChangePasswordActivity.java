/*
 * Lets the signed-in member change the password. The submit button reads both fields and rejects
 * an empty one with a toast; otherwise it shows the loading dialog and sends the change with the
 * member's sign-in mobile. On success a toast is shown and the screen closes. On error the dialog
 * is hidden, the server's message is shown, and the fields are left as typed.
 */
package com.bratarel.loginlib.ui.changepassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.PasswordResponse;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.ToastUtil;
import com.renladex.bike.R;

/**
 * 修改密码：原密码 + 新密码。
 */
public class ChangePasswordActivity extends BaseActivity {

	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;

	/** context may be the application context (LoginLibrary.goChangePassword). */
	public static void launchFrom(Context context) {
		Intent intent = new Intent(context, ChangePasswordActivity.class);
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK, or Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.llloginsdk_activity_change_password);
		((NavigationBar) findViewById(R.id.llloginsdk_navigation_bar)).setTitleText(R.string.llloginsdk_change_password_title);
		oldPasswordEdit = (EditText) findViewById(R.id.llloginsdk_old_password);
		newPasswordEdit = (EditText) findViewById(R.id.llloginsdk_new_password);
		findViewById(R.id.llloginsdk_change_password_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestChangePassword();
			}
		});
	}

	private void requestChangePassword() {
		String oldPassword = oldPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		// Checked before the dialog opens, so an empty field only shows a toast and no request is
		// sent.
		if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
			ToastUtil.showToast(R.string.llloginsdk_toast_input_password);
			return;
		}
		// Uses the cancelable overload with no locked views, so the submit button stays enabled
		// while the request runs.
		showLoadingDialog(this);
		// The credential sent is the stored sign-in mobile, not anything typed on this screen.
		SDKApiClient.getInstance().requestChangePassword(LoginLibrary.getInstance().getUserLoginMobile(), oldPassword, newPassword,
				new ApiCallback<PasswordResponse>() {
					@Override
					public void onSuccess(PasswordResponse response) {
						dismisLoading();
						ToastUtil.showToast(R.string.llloginsdk_toast_password_changed);
						finish();
					}

					@Override
					public void onError(VolleyError error, String errorMessage) {
						dismisLoading();
						ToastUtil.showToast(errorMessage);
					}
				});
	}
}
