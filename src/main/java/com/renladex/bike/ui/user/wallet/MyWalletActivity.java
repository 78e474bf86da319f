/*
 * Shows the user's liandou balance and cash deposit on a wallet screen and sets up the two action
 * buttons according to the account state. onCreate binds the views, draws the cached UserInfo at
 * once and asks UserInfoRequester for a fresh copy, and each UserInfoUpdatedEvent redraws through
 * refreshUserInfoDisplay. Every redraw starts from reset(), which puts the texts, the icon and all
 * listeners back to their defaults. A single branch of refreshUserInfoDisplay then overrides the
 * cash-deposit button and icon, and sometimes the liandou recharge button.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DialogUtil;

public class MyWalletActivity extends UserInfoBaseActivity {

    @BindView(R.id.liandou_amount) TextView tvLiandouAmount;
    @BindView(R.id.cash_deposit) TextView tvCashDeposit;
    @BindView(R.id.btn_liandou_recharge) TextView btnLiandouRecharge;
    @BindView(R.id.btn_cash_deposit) TextView btnCashDeposit;
    @BindView(R.id.cash_deposit_right_icon) ImageView ivCashDeposit;

    /**
     * Starts the screen without extras, since its content comes only from the cached UserInfo and
     * AppSettings.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation bar is set up before setContentView, and its right-hand entry opens
        // AccountDetailsActivity.
        getNavigationBar().setTitleText(R.string.P2_1_S1_1);
        getNavigationBar().addRightView(getString(R.string.P2_1_S1_2), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AccountDetailsActivity.launchFrom(view.getContext());
                    }
                });
        setContentView(R.layout.activity_my_wallet);
        // Binding has to happen before refreshUserInfoDisplay runs, because reset() and every
        // branch write to the bound fields.
        ButterKnife.bind(this);

        ((TextView) findViewById(R.id.liandou_usage)).setText(AppSettings.getInstance().getAppSettings().topupHints);
        // Draws whatever UserInfo is cached so the screen is filled at once, then asks for a
        // refresh; a UserInfoUpdatedEvent redraws it again through onEvent.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());
        UserInfoRequester.refreshUserInfo();
    }

    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
    }

    /**
     * Returns every view this screen changes to its default: zero liandou, zero deposit with the
     * configured currency format (empty if none), a visible arrow icon with no listener, and
     * buttons that open the two recharge screens. Without this reset, a hidden icon, a cleared
     * listener or a replaced liandou listener from an earlier redraw would carry over into the
     * next one.
     */
    private void reset() {
        tvLiandouAmount.setText(GoBikeHtml.fromHtml(getContext(), R.string.P2_1_S1_6, 0));
        String customFormat = "";
        if (AppSettings.getInstance().getAppSettings().currency != null && !TextUtils.isEmpty(AppSettings.getInstance().getAppSettings().currency.customFormatting)) {
            customFormat = AppSettings.getInstance().getAppSettings().currency.customFormatting;
        }
        tvCashDeposit.setText(getString(R.string.P2_1_S1_3, customFormat,0));
        ivCashDeposit.setVisibility(View.VISIBLE);
        ivCashDeposit.setImageResource(R.drawable.yellow_arrow_no_padding);
        ivCashDeposit.setOnClickListener(null);

        btnLiandouRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiandouRechargeActivity.launchFrom(getContext());
            }
        });
        btnCashDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashDepositRechargeActivity.launchFrom(getContext());
            }
        });
    }

    /**
     * With null UserInfo only the defaults from reset() remain. Otherwise the first matching case
     * decides the cash-deposit button, checked in this order: not real-name verified, no foregift
     * record, refund pending, foregift locked, foregift zero or less, and finally refund.
     */
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        reset();
        if (userInfo != null) {
            final double overdraft = NumericUtil.parseDoubleFromString(userInfo.overdraft, 0);
            final double foregift = NumericUtil.parseDoubleFromString(userInfo.foregift, 0);
            String displayLiandouAmount;
            // A positive overdraft replaces the credit amount and is shown with a minus sign. For
            // example, overdraft 12 shows "-" followed by the formatted 12, whatever creditAmount
            // holds.
            if (overdraft > 0) {
                displayLiandouAmount = "-" + NumericUtil.doubleRemovedTrailZero(overdraft);
            } else {
                displayLiandouAmount = NumericUtil.doubleRemovedTrailZero(userInfo.creditAmount);
            }
            tvLiandouAmount.setText(GoBikeHtml.fromHtml(getContext(), R.string.P2_1_S1_6, displayLiandouAmount));


            String customFormat = "";
            if (AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().currency != null && !TextUtils.isEmpty(AppSettings.getInstance().getAppSettings().currency.customFormatting)) {
                customFormat = AppSettings.getInstance().getAppSettings().currency.customFormatting;
            }
            // Formats the raw userInfo.foregift string, not the parsed double that chooses the
            // branch below.
            tvCashDeposit.setText(getString(R.string.P2_1_S1_3, customFormat, NumericUtil.doubleRemovedTrailZero(userInfo.foregift)));

            // Verification is checked first, so an unverified user who also has no deposit is sent
            // to AUTH, not RECHARGE.
            if (!userInfo.isRealNameVerified) {
                displayGoCashDepositRecharge(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goAuthenticationActivity(AuthenticationActivity.AuthType.AUTH);
                    }
                });
            } else if (!userInfo.hasForegiftRecord) {
                displayGoCashDepositRecharge(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goAuthenticationActivity(AuthenticationActivity.AuthType.RECHARGE);
                    }
                });
            } else if (UserInfo.ForegiftRefundStatus.Pending.equals(userInfo.foregiftRefundStatus)) {
                btnCashDeposit.setText(R.string.foregift_refund_pending);
                btnCashDeposit.setOnClickListener(null);
                ivCashDeposit.setVisibility(View.GONE);
            } else if (userInfo.isForegiftLocked) {
                btnCashDeposit.setText(R.string.P2_1_S5_1);
                ivCashDeposit.setImageResource(R.drawable.cash_deposit_locked_help);
                View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.showDialogOkCancel(getContext(),
                                getString(R.string.P2_1_D4_1),
                                getString(R.string.P2_1_D4_2),
                                getString(R.string.P0_4_D2_3), true, view -> Util.callServiceTel(getContext()), null);
                    }
                };
                ivCashDeposit.setOnClickListener(l);
                btnCashDeposit.setOnClickListener(l);
            } else if (foregift <= 0) {
                displayGoCashDepositRecharge(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goCashDepositRechargeActivity();
                    }
                });
            } else {
                btnCashDeposit.setText(R.string.P2_1_S3_1);
                btnCashDeposit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // overdraft and foregift are captured when the screen is drawn, not when
                        // the button is clicked. If the overdraft exceeds the deposit, for example
                        // 30 against 20, a non-cancelable dialog offers a liandou recharge instead
                        // of a refund. Equal values such as 20 and 20 go on to
                        // CashDepositRefundActivity.
                        if (overdraft > foregift) {
                            CommonDialog.Params p = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(false)
                                    .setTitle(R.string.dialog_title_cash_deposit_refund_failure)
                                    .setMessage(R.string.dialog_message_cash_deposit_less_than_overdraft)
                                    .setCancelButton(R.string.P0_4_D2_3, null)
                                    .setOkButton(R.string.dialog_ok_go_liandou_recharge, view -> LiandouRechargeActivity.launchFrom(getContext()))
                                    .build();
                            CommonDialog.show(getContext(), p);
                        } else {
                            startActivity(new Intent(getContext(), CashDepositRefundActivity.class));
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the AuthType chosen in refreshUserInfoDisplay: AUTH for unverified users, RECHARGE
     * when there is no foregift record.
     */
    private void goAuthenticationActivity(AuthenticationActivity.AuthType authType) {
        AuthenticationActivity.launchForm(getContext(), authType);
    }

    private void goCashDepositRechargeActivity() {
        CashDepositRechargeActivity.launchFrom(getContext());
    }

    /**
     * Used while the deposit step is outstanding. The liandou recharge button then opens a confirm
     * dialog showing the configured foregiftAmount, and its confirm runs the same clickListener as
     * the cash-deposit button, so both buttons lead to the same next step.
     */
    private void displayGoCashDepositRecharge(View.OnClickListener clickListener) {
        btnLiandouRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showDialogOkCancel(
                        getContext(),
                        getString(R.string.P2_1_D1_1, NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().foregiftAmount)),
                        getString(R.string.P1_0_D2_2),
                        getString(R.string.P2_1_D1_3),
                        clickListener
                );
            }
        });
        btnCashDeposit.setText(R.string.P2_1_S1_4);
        btnCashDeposit.setOnClickListener(clickListener);
    }

}
