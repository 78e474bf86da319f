/*
 * Shows the deposit amount to pay and lets the user choose a payment method in PayView, then pays
 * the deposit through a recharge request. onCreate wires the bottom button and then calls
 * refresh(), which loads the app settings and fills the amount and tips texts. PayView calls
 * onSelectChanaged whenever the chosen method changes, and that decides whether the button is
 * enabled. On click, a Deposit of kind Foregift is built from the foregiftAmount that AppSettings
 * holds at that moment and the current PayView method. The reply either closes the screen and
 * refreshes user info, or shows a dialog.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.NumericUtil;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;

/**
 * 现金缴纳保证金充值
 */

public class CashDepositRechargeActivity extends BaseUiActivity implements PayView.OnPayItemSelectChanaged {

    /**
     * These fields are filled by ButterKnife.bind in onCreate, so they must not be private and are
     * null before that call.
     */
    @BindView(R.id.tv_amount) TextView tvAmount;
    @BindView(R.id.tv_recharge_tips) TextView tvRechargeTips;
    @BindView(R.id.btn_bottom) TextView btnBottom;
    @BindView(R.id.payview) PayView payview;
    private String orderId;

    /**
     * Starts the screen with no extras; everything it shows is loaded from app settings in
     * refresh().
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, CashDepositRechargeActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_0_S3_2);
        setContentView(R.layout.activity_cash_deposit_recharge);
        ButterKnife.bind(this);
        initPayWay();
        btnBottom.setOnClickListener(v -> {
            // Every path of the subscription below dismisses this loading dialog, whether the
            // request succeeds, is refused or fails.
            showLoadingDialog(getContext());
            ApiClient.requestRecharhe(this,
                    Deposit.newInstance(Deposit.Kind.Foregift, String.valueOf(AppSettings.getInstance()
                            .getAppSettings().foregiftAmount), payview.getMethod()))
                    .subscribe(responseModel -> {
                        dismisLoading();
                        // When success is false, the dialog cannot be cancelled and its OK button
                        // has no listener, so the user stays here and can press the button again.
                        if (responseModel.success) {
                            ToastUtil.showToast(R.string.recharge_success);
                            finish();
                            // The screen is finished before user info is refreshed, so the refresh
                            // does not depend on this activity staying alive.
                            UserInfoRequester.refreshUserInfo();
                        } else {
                            CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                                    .setCancelable(false)
                                    .setMessage(R.string.recharge_failure)
                                    .setOkButton(R.string.P1_1_D1_3, null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                        }
                    }, new ErrorCodeAction(getContext()) {
                        // This overrides the one-argument call, unlike refresh(), which overrides
                        // the two-argument variant with needLogin.
                        @Override public void call(final Throwable throwable) {
                            dismisLoading();
                            if (throwable instanceof ServiceThrowable) {
                                int code = ((ServiceThrowable) throwable).getCode();
                                // Only service code 4631 gets its own handling: the server message
                                // is shown in a dialog that cannot be cancelled, and its OK button
                                // closes the screen. Every other error falls back to
                                // ErrorCodeAction's default handling.
                                if (4631 == code) {
                                    CommonDialog.Params params =
                                            new CommonDialog.Params.Builder(getContext())
                                                    .setCancelable(false)
                                                    .setMessage(throwable.getMessage())
                                                    .setOkButton(R.string.P1_1_D1_3,
                                                            view -> {
                                                                finish();
                                                            })
                                                    .build();
                                    CommonDialog.show(getContext(), params);
                                } else {
                                    super.call(throwable);
                                }
                            } else {
                                super.call(throwable);
                            }
                        }
                    });
        });
        // Runs after the click listener is set, so the button is already wired while the settings
        // load.
        refresh();
    }

    private void initPayWay() {
        payview.setOnPayItemSelectChanaged(this);
    }

    /**
     * Can be called again from the network error dialog's retry button. Each call shows a loading
     * dialog, and both the success and the error branch dismiss it.
     */
    private void refresh() {
        showLoadingDialog(this);
        AppSettings.getInstance()
                .requetAppSettings()
                .subscribe(new Action1<com.renladex.bike.model.response.AppSettings>() {
                    @Override public void call(com.renladex.bike.model.response.AppSettings appSettings) {
                        // The amount is stripped of trailing zeros and the currency's
                        // customFormatting is used as a prefix. Both go into the recharge_yuan
                        // HTML string, and the tips text gets the same stripped amount.
                        String money = NumericUtil.doubleRemovedTrailZero(appSettings.data.foregiftAmount);
                        String flag = appSettings.data.currency.customFormatting;
                        tvAmount.setText(GoBikeHtml.fromHtml(getContext(), R.string.recharge_yuan, flag, money));
                        tvRechargeTips.setText(getResources().getString(R.string.P2_1_2_S1_2,
                                NumericUtil.doubleRemovedTrailZero(appSettings.data.foregiftAmount)));
                        dismisLoading();
                    }
                }, new ErrorCodeAction(this) {
                    @Override public void call(Throwable throwable, boolean needLogin) {
                        dismisLoading();

                        // A ClientThrowable leads to a dialog whose first button closes the screen
                        // and whose second calls refresh() again, so the user can retry without
                        // limit. Other errors go to the default handling along with needLogin.
                        if (throwable instanceof ClientThrowable) {
                            NetWorkErrorDialog.showNetWorkErrorDialog(getContext(), new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    finish();
                                }
                            }, new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    refresh();
                                }
                            });
                        } else {
                            super.call(throwable, needLogin);
                        }
                    }
                });
    }

    /**
     * The button is enabled only while PayView reports a non-null payment method.
     */
    @Override public void onSelectChanaged() {
        btnBottom.setEnabled(payview.getMethod() != null);
    }
}
