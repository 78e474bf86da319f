/*
 * Shows one form that switches between sign-in and registration, with the registerMode flag
 * deciding which fields show and which request is sent. Submitting checks the inputs in order and
 * then posts sign-in or registration. Both requests share one callback, which saves the returned
 * session data, posts SignedInEvent and closes the screen, or shows the error and keeps the screen
 * open.
 */
package com.bratarel.loginlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.VeriCodesResponse;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.ToastUtil;
import com.renladex.bike.R;

/**
 * 登录 / 注册界面。
 * 登录：手机号 + 密码；注册：手机号 + 验证码 + 密码。
 * 成功后保存登录数据，发送SignedInEvent，关闭界面。
 */
public class LoginEntryActivity extends BaseActivity {

    /**
     * When the extra is absent, the screen opens in sign-in mode.
     */
    private static final String EXTRA_REGISTER = "register";

    private NavigationBar navigationBar;
    private EditText mobileEdit;
    private EditText passwordEdit;
    private View veriCodeRow;
    private EditText veriCodeEdit;
    private Button submitButton;
    private TextView switchModeView;

    /**
     * Change this only through setRegisterMode, so the title, button, link and code row stay in
     * step with it.
     */
    private boolean registerMode;

    public static void launchFrom(Context context) {
        launchFrom(context, false);
    }

    /** context may be the application context (LoginLibrary.goSignIn / goRegister). */
    public static void launchFrom(Context context, boolean register) {
        Intent intent = new Intent(context, LoginEntryActivity.class);
        intent.putExtra(EXTRA_REGISTER, register);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.llloginsdk_activity_login_entry);

        navigationBar = (NavigationBar) findViewById(R.id.llloginsdk_navigation_bar);
        mobileEdit = (EditText) findViewById(R.id.llloginsdk_login_mobile);
        passwordEdit = (EditText) findViewById(R.id.llloginsdk_login_password);
        veriCodeRow = findViewById(R.id.llloginsdk_login_veri_code_row);
        veriCodeEdit = (EditText) findViewById(R.id.llloginsdk_login_veri_code);
        submitButton = (Button) findViewById(R.id.llloginsdk_login_submit);
        switchModeView = (TextView) findViewById(R.id.llloginsdk_login_switch_mode);

        findViewById(R.id.llloginsdk_login_get_veri_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVeriCode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        switchModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRegisterMode(!registerMode);
            }
        });

        // This runs last because setRegisterMode uses all four views found above.
        setRegisterMode(getIntent().getBooleanExtra(EXTRA_REGISTER, false));
    }

    /**
     * Switching modes keeps whatever the user has typed, including the verification code.
     */
    private void setRegisterMode(boolean register) {
        registerMode = register;
        navigationBar.setTitleText(register ? R.string.llloginsdk_register : R.string.llloginsdk_sign_in);
        submitButton.setText(register ? R.string.llloginsdk_register : R.string.llloginsdk_sign_in);
        switchModeView.setText(register ? R.string.llloginsdk_login_go_sign_in : R.string.llloginsdk_login_go_register);
        // In sign-in mode the code row is GONE, but its field is still read in submit and then
        // ignored.
        veriCodeRow.setVisibility(register ? View.VISIBLE : View.GONE);
    }

    private void requestVeriCode() {
        // The text is trimmed, so a mobile number of only spaces counts as empty and no request is
        // sent.
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(R.string.llloginsdk_toast_input_mobile);
            return;
        }
        VeriCodes body = new VeriCodes();
        body.kind = MemberCredentialKind.Mobile;
        // The request always names the Register business kind, whatever the current mode.
        body.businessKind = MemberVeriCodeBusinessKind.Register;
        SDKApiClient.getInstance().requestPostVeriCodes(mobile, body, new ApiCallback<VeriCodesResponse>() {
            @Override
            public void onSuccess(VeriCodesResponse response) {
                ToastUtil.showToast(R.string.llloginsdk_toast_veri_code_sent);
            }

            @Override
            public void onError(VolleyError error, String errorMessage) {
                ToastUtil.showToast(errorMessage);
            }
        });
    }

    private void submit() {
        String mobile = mobileEdit.getText().toString().trim();
        // The password is not trimmed, so surrounding spaces are sent as typed.
        String password = passwordEdit.getText().toString();
        String veriCode = veriCodeEdit.getText().toString().trim();
        // The checks run in order (mobile, password, then code only in register mode), and the
        // first failure shows its toast and stops.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(R.string.llloginsdk_toast_input_mobile);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(R.string.llloginsdk_toast_input_password);
            return;
        }
        if (registerMode && TextUtils.isEmpty(veriCode)) {
            ToastUtil.showToast(R.string.llloginsdk_toast_input_veri_code);
            return;
        }

        // Both branches of signInCallback dismiss this dialog.
        showLoadingDialog(this);
        if (registerMode) {
            // Registration sends the code as well; sign-in below sends only mobile and password.
            SDKApiClient.getInstance().requestPostMembers(mobile, password, veriCode, signInCallback);
        } else {
            SDKApiClient.getInstance().requestSignIn(mobile, password, signInCallback);
        }
    }

    /** Sign-in and registration both answer with a new session. */
    private final ApiCallback<SignInResponse> signInCallback = new ApiCallback<SignInResponse>() {
        @Override
        public void onSuccess(SignInResponse response) {
            dismisLoading();
            final SignInResponse.Data data = response.getData();
            // The response data is saved, then SignedInEvent is posted, then the screen closes.
            LoginLibrary.getInstance().saveSignInResponseData(data);
            SDKEventBus.getDefault().post(new SignedInEvent(data));
            finish();
        }

        @Override
        public void onError(VolleyError error, String errorMessage) {
            dismisLoading();
            // The screen stays open with its input kept, so the user can correct it and submit
            // again.
            ToastUtil.showToast(errorMessage);
        }
    };
}
