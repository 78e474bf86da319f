/*
 * Lets the user change their nickname. The confirm button is enabled only while the field has
 * text. Pressing it shows a loading dialog and sends a new Profile carrying the trimmed nickname
 * to the SDK API. On success it refreshes user info, shows the server's message and finishes. On a
 * network failure or an API status code it shows a toast and hides the dialog, leaving the screen
 * open for another try.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.ui.widget.ClearEditText;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

import rx.functions.Action1;

public class ChangeNicknameActivity extends BaseUiActivity {

  public static void launchFrom(Context context) {
    final Intent starter = new Intent(context, ChangeNicknameActivity.class);
    context.startActivity(starter);
  }

  @BindView(R.id.cet_changenickname) ClearEditText cetChangenickname;
  @BindView(R.id.btn_bottom) TextView tvConfirm;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getNavigationBar().setTitleText(R.string.P2_8_1_1_S1_1);
    setContentView(R.layout.activity_change_nickname);
    ButterKnife.bind(this);
    cetChangenickname.setHint(R.string.P2_8_1_1_S1_2);
    // RxTextView.textChanges emits the current text on subscribe, so the button state is correct
    // from the start. Length is measured before trimming, so text of only spaces still enables the
    // button.
    RxTextView.textChanges(cetChangenickname).subscribe(new Action1<CharSequence>() {
      @Override public void call(CharSequence charSequence) {
        tvConfirm.setEnabled(cetChangenickname.getText().length() > 0);
      }
    });
  }

  @OnClick(R.id.btn_bottom)
  public void onClickBtnBottom(View view) {
    final Profile profile = new Profile();
    // Trimmed here, so input of only spaces is sent as an empty nickname.
    profile.nickname = cetChangenickname.getEditableText().toString().trim();
    // Each of the three callback paths below dismisses this dialog.
    showLoadingDialog(getContext());
    SDKApiClient.getInstance().requestPutProfile(profile, new ApiCallback<PutProfileResponse>() {
      public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String message) {
        ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
        dismisLoading();
      }

      public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
        ResponseErrorHandler.showApiStatusToast(statusCode, message);
        dismisLoading();
      }

      @Override public void onSuccess(Map<String, String> headers, PutProfileResponse response) {
        // Refreshes cached user info so other screens pick up the new nickname.
        UserInfoRequester.refreshUserInfo();
        ToastUtil.showToast(response.message);
        finish();
        dismisLoading();
      }
    });
  }
}
