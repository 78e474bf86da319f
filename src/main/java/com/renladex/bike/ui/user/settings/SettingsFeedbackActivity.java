/*
 * Collects free-text feedback in a CharacterEditext widget limited to 500, enables the submit
 * button only while the box has text, and sends the trimmed text through
 * ApiClient.responsePostMemberFeedback. ButterKnife does not bind etLabel; it is taken from the
 * widget right after bind, and every later step reads the text through it. The request reports
 * through three callbacks, and each one closes the loading dialog before its toast. Only onSuccess
 * closes the screen, and it does so one second later.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.MemberFeedback;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 意见建议页面
 */
public class SettingsFeedbackActivity extends BaseUiActivity {
    private static final int MAX_INPUT_LENGTH = 500;
    @BindView(R.id.btn_bottom) TextView btnBottom;
    @BindView(R.id.ce_addlable) CharacterEditext ceAddLable;
    /**
     * Set in onCreate from ceAddLable.getEditext() and null until then, so onClickBtnBottom relies
     * on onCreate having run.
     */
    EditText etLabel;

    public static void launchFrom(Context context) {
        final Intent intent = new Intent(context, SettingsFeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_8_2_S1_1);
        setContentView(R.layout.activity_settings_feedback);
        ButterKnife.bind(this);
        // Must come after ButterKnife.bind, because ceAddLable is null before it.
        etLabel = ceAddLable.getEditext();

        etLabel.setHint(R.string.hint_settings_feedback);
        // The limit is handed to the widget; this class adds no InputFilter of its own.
        ceAddLable.setMax(MAX_INPUT_LENGTH);

        // Fires once with the initial empty text, so the button starts disabled.
        RxTextView.textChanges(etLabel)
            .map(new Func1<CharSequence, Integer>() {
                @Override
                public Integer call(CharSequence charSequence) {
                    return charSequence.length();
                }
            })
            .doOnNext(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    // Whitespace-only text enables the button; the trim in onClickBtnBottom then
                    // shows the hint toast instead of sending.
                    btnBottom.setEnabled(integer > 0);
                }
            })
            .map(new Func1<Integer, Integer>() {
                @Override
                public Integer call(Integer integer) {
                    return MAX_INPUT_LENGTH - integer;
                }
            })
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                }
            });
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View v) {
        final String content = etLabel.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            // The hint already set on the box is reused as the toast for empty input.
            ToastUtil.showToast(R.string.hint_settings_feedback);
        } else {
            requestPostFeedback(content);
        }
    }

    private void requestPostFeedback(String content) {
        showLoadingDialog(getContext());
        ApiClient.responsePostMemberFeedback(getContext().toString(), MemberFeedback.newInstance(content), new ApiCallback<ResponseModel>() {
            // Failure path: the code and throwable go to ResponseErrorHandler, which picks the
            // toast, and the screen stays open.
            @Override public void onFailure(int i, Map<String, String> map, Throwable throwable, String s) {
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(i, throwable);
            }

            // Status-code path: the code and the message string go to ResponseErrorHandler, and
            // the text is kept for another try.
            @Override public void onApiStatusCode(int i, Map<String, String> map, String s) {
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(i, s);
            }

            @Override public void onSuccess(Map<String, String> map, ResponseModel res) {
                dismisLoading();
                ToastUtil.showToast(R.string.toast_submit_success);
                // finish() runs 1000 ms later, so the success toast appears first.
                btnBottom.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        });
    }
}
