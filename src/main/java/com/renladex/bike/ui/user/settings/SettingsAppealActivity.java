/*
 * Shows one text box for an appeal, capped at 140 characters, and keeps a remaining-count label
 * and the submit button's enabled state in step with the text. It posts the trimmed text through
 * ApiClient.requestPostAppeal. The view fields are filled by ButterKnife.bind in onCreate, so
 * nothing may touch them before that call. A tap on the bottom button runs onClickBtnBottom, which
 * either shows a hint toast or starts the request. On success the request shows the server's
 * message and closes the screen one second later.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.renladex.bike.model.request.Appeal;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 申诉页面
 */
public class SettingsAppealActivity extends BaseUiActivity {
    /**
     * Serves both as the input filter's cap and as the counter's denominator, so the remainder
     * shown can never drop below zero.
     */
    private static final int MAX_INPUT_LENGTH = 140;

    @BindView(R.id.et_label) EditText etLabel;
    @BindView(R.id.tv_character) TextView tvCharacter;
    @BindView(R.id.btn_bottom) TextView btnBottom;

    public static void launchFrom(Context context) {
        final Intent intent = new Intent(context, SettingsAppealActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_8_3_S1_1);
        setContentView(R.layout.activity_appeal);
        ButterKnife.bind(this);

        // Typed or pasted text beyond 140 characters is cut off before it reaches the box.
        etLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});

        // RxTextView emits the current text when subscribed and then on each change, so the button
        // starts disabled and the label starts at 140/140.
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
                    // Only emptiness is checked here: whitespace-only text still enables the
                    // button and is caught by the trim in onClickBtnBottom.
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
                    // Shows the remaining count over the maximum, e.g. 20 typed characters give
                    // 120 and the label reads "120/140".
                    tvCharacter.setText(String.valueOf(integer + "/" + MAX_INPUT_LENGTH));
                }
            });
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View v) {
        final String content = etLabel.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(R.string.hint_appeal);
        } else {
            requestPostAppeal(content);
        }
    }

    private void requestPostAppeal(String content) {
        showLoadingDialog(getContext());
        ApiClient.requestPostAppeal(getContext().toString(), Appeal.newInstance(content))
            .subscribe(new Action1<ResponseModel>() {
                @Override public void call(ResponseModel responseModel) {
                    dismisLoading();
                    ToastUtil.showToast(responseModel.message);

                    // finish() runs 1000 ms later, after the toast has appeared; posting on the
                    // button uses that view's handler.
                    btnBottom.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // On error the dialog closes but the screen and the typed text stay, so the
                    // user can tap again.
                    dismisLoading();
                    ToastUtil.showToast(throwable.getMessage());
                }
            });
    }
}
