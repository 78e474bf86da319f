/*
 * Shows the page for paying the parking fine, then sends a bill request when the pay button is
 * tapped. The cached app settings fill the phone link at first, and refresh() fetches fresh
 * settings to fill in the amount, the tips and the phone number. When the user has no earlier
 * parking fines, showResearch switches to a discounted price behind a three-option survey. While
 * that survey is shown, enablePayButton keeps the pay button disabled until one option and a
 * payment method are chosen. onClickPay builds a Deposit from the cached fine amount, the chosen
 * method and the survey choice, and routes the server's answer to navigation or dialogs.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.BillsInfoResponse;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 搬运费充值页
 */
public class PortagePayActivity extends BaseUiActivity implements PayView.OnPayItemSelectChanaged {

    @BindView(R.id.btn_bottom) TextView btnBottom;
    @BindView(R.id.tv_amount) TextView tvAmount;
    @BindView(R.id.tv_recharge_tips) TextView tvRechargeTips;
    @BindView(R.id.payview) PayView payview;
    @BindView(R.id.tvPhoneNumber) TextView tvPhoneNumber;

    @BindView(R.id.llResearch) LinearLayout mLLResearch;
    @BindView(R.id.tvResearchTitle) TextView mTVResearchTitle;
    @BindView(R.id.cbResearch1) CheckBox mCBResearch1;
    @BindView(R.id.cbResearch2) CheckBox mCBResearch2;
    @BindView(R.id.cbResearch3) CheckBox mCBResearch3;
    @BindView(R.id.ivJoinResearch) ImageView mIVJoinResearch;
    @BindView(R.id.tv_origin_amount) TextView mTVOriginAmount;
    @BindView(R.id.tvWarmTips) TextView mTVWarmTips;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, PortagePayActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.portage_pay_title);
        setContentView(R.layout.activity_portage_pay);
        ButterKnife.bind(this);
        initPayWay();
        tvPhoneNumber.getPaint().setFlags(tvPhoneNumber.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvPhoneNumber.setText(AppSettings.getInstance().getAppSettings().tel);
        // throttleFirst lets only the first tap in each 400 ms window through, so a quick double
        // tap cannot send two bill requests.
        RxView.clicks(btnBottom).throttleFirst(400L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override public void call(Void aVoid) {
                onClickPay();
            }
        });
        RxView.clicks(tvPhoneNumber).throttleFirst(400L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override public void call(Void aVoid) {
                Util.callServiceTel(PortagePayActivity.this);
            }
        });
        // refresh() runs last because its success callback writes to views bound above and may
        // replace the phone number set from the cached settings.
        mTVWarmTips.setText(getString(R.string.portage_pay_warm_tips));
        refresh();
    }

    /**
     * Shows a loading dialog and posts the bill request; each result and error path below
     * dismisses it before doing anything else.
     */
    private void onClickPay() {
        DebugLog.i("onClickPay");
        DialogUtil.showLoadingDialog(getContext());
        Deposit deposit;
        // A survey choice of 0 means none is selected, so the four-argument form leaves the choice
        // out of the request; otherwise the 1–3 value is sent.
        if (getResearchChoice() == 0) {
            deposit = Deposit.newInstance(Deposit.Kind.ParkingFine, String.valueOf(AppSettings.getInstance().getAppSettings().parkingFineAmount), payview.getMethod());
        } else {
            deposit = Deposit.newInstance(Deposit.Kind.ParkingFine, String.valueOf(AppSettings.getInstance().getAppSettings().parkingFineAmount), payview.getMethod(), getResearchChoice());
        }
        ApiClient.requestBills(this, deposit).subscribe(new Action1<ResponseModel>() {
            @Override public void call(ResponseModel responseModel) {
                dismisLoading();
                if (responseModel.success) {
                    // User info is refreshed on every successful response before its status is
                    // checked, so the cached fine count is updated once payment goes through.
                    UserInfoRequester.refreshUserInfo();
                    if (responseModel instanceof BillsInfoResponse) {
                        BillsInfoResponse resp = (BillsInfoResponse) responseModel;
                        // Only a status of exactly "Paid" leaves for the main screen; any other
                        // status keeps the user here with a dialog that offers a call to the
                        // service line.
                        if (resp.data.status.equals("Paid")) {
                            MainActivity.launchFrom(PortagePayActivity.this);
                            finish();
                        } else {
                            CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                                    .setMessage(R.string.portage_pay_order_unfinished)
                                    .setOkButton(R.string.P2_1_D4_2, new View.OnClickListener() {
                                        @Override public void onClick(View v) {
                                            Util.callServiceTel(getContext());
                                        }
                                    })
                                    .setCancelButton(R.string.i_konw, null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                        }
                    } else {
                        DebugLog.w("检查支付单状态：wrong response type");
                    }
                } else {
                    CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                            .setMessage(R.string.recharge_failure)
                            .setOkButton(R.string.P1_1_D1_3, null)
                            .build();
                    CommonDialog.show(getContext(), params);
                }
            }
        }, new ErrorCodeAction(getContext()) {
            @Override public void call(Throwable throwable) {
                dismisLoading();
                // A ServiceThrowable with code 472 gets a dialog whose button opens the main
                // screen and finishes this page. Every other error goes to ErrorCodeAction's
                // default handling.
                if (throwable instanceof ServiceThrowable && 472 == (((ServiceThrowable) throwable).getCode())) {
                    CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                            .setMessage(R.string.portage_pay_order_was_finished)
                            .setOkButton(R.string.i_konw, new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    MainActivity.launchFrom(getContext());
                                    finish();
                                }
                            })
                            .build();
                    CommonDialog.show(getContext(), params);
                } else {
                    super.call(throwable);
                }
            }
        });
    }


    private void initPayWay() {
        payview.setOnPayItemSelectChanaged(this);
    }

    /**
     * Fetches the app settings again and redraws the amount, tips, phone number and survey from
     * them. On a ClientThrowable the network dialog offers to finish the page or to retry, and
     * retry calls this method again. Other errors use the default handler.
     */
    private void refresh() {
        DialogUtil.showLoadingDialog(this);
        AppSettings.getInstance().requetAppSettings()
                .subscribe(new Action1<com.renladex.bike.model.response.AppSettings>() {
                    @Override public void call(com.renladex.bike.model.response.AppSettings appSettings) {
                        String amount = NumericUtil.doubleRemovedTrailZero(appSettings.data.parkingFineAmount);
                        // A missing currency leaves the mark empty, so the amount is shown with no
                        // symbol; for example, an amount of "5" shows as "5".
                        String mark = appSettings.data.currency != null ? appSettings.data.currency.customFormatting : "";
                        tvAmount.setText(getFormattedText(mark, amount));
                        String tips = String.format(getString(R.string.portage_pay_tips), mark + amount);
                        tvRechargeTips.setText(tips);
                        tvPhoneNumber.setText(appSettings.data.tel);
                        // Runs after the plain amount and tips are set, so in the survey case it
                        // can overwrite them with the discounted values.
                        showResearch(appSettings);
                        dismisLoading();
                    }
                }, new ErrorCodeAction(this) {
                    @Override public void call(Throwable throwable, boolean tryToClear) {
                        dismisLoading();
                        if (throwable instanceof ClientThrowable) {
                            NetWorkErrorDialog.showNetWorkErrorDialog(getContext(), new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    finish();
                                }
                            }, new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    refresh();
                                }
                            });
                        } else {
                            super.call(throwable, tryToClear);
                        }
                    }
                });
    }

    /**
     * Called when PayView's selection changes; passing true keeps the survey gate in effect
     * instead of enabling the button directly.
     */
    @Override public void onSelectChanaged() {
        enablePayButton(true);
    }

    /**
     * false always disables the button. true enables it only when a payment method is set, but
     * while the survey is shown with no option picked it returns early and the button keeps its
     * current state.
     */
    private void enablePayButton(boolean checkResearch) {
        if (!checkResearch) {
            btnBottom.setEnabled(checkResearch);
        } else {
            if (showResearch) {
                //未选调研选项时不改变支付按钮状态
                if (getResearchChoice() == 0) {
                    return;
                }
            }
            btnBottom.setEnabled(payview.getMethod() != null);
        }
    }

    /**
     * Joins the currency mark and the amount and enlarges only the amount with a 160 px size span.
     * For example, "¥" plus "5" gives "¥5" with the span covering index 1 to 2; an empty mark
     * makes the span start at 0.
     */
    private SpannableStringBuilder getFormattedText(CharSequence format, CharSequence portage) {
        String strFormat = String.valueOf(format);
        String strPortage = String.valueOf(portage);
        String strContent = strFormat + strPortage;
        SpannableStringBuilder builder = new SpannableStringBuilder(strContent);
        builder.setSpan(new AbsoluteSizeSpan(160),
                strFormat.length(),
                strFormat.length() + strPortage.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Starts false, so until settings load and the user qualifies, enablePayButton ignores the
     * survey check.
     */
    private boolean showResearch = false;

    /**
     * Does nothing without settings data or cached user info. The survey appears only when the
     * user's parkingFineCount is below 1.
     */
    private void showResearch(com.renladex.bike.model.response.AppSettings appSettings) {
        if (appSettings == null || appSettings.data == null) {
            return;
        }
        UserInfo info = MainApplication.getApplication().getUserInfo();
        if (info != null) {
            showResearch = info.parkingFineCount < 1;
            if (showResearch) {
                //选择调研选项前禁用支付按钮
                enablePayButton(false);
                //显示调研页面
                mLLResearch.setVisibility(View.VISIBLE);
                mIVJoinResearch.setVisibility(View.VISIBLE);
                mTVOriginAmount.setVisibility(View.VISIBLE);
                // setFlags replaces every paint flag with strike-through alone, so anti-aliasing
                // has to be turned back on in the next line.
                mTVOriginAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mTVOriginAmount.getPaint().setAntiAlias(true);
                //调研选项事件处理
                mCBResearch1.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Each survey box forces itself checked and clears the other two. The
                        // boxes therefore act like radio buttons, and a tapped box cannot be
                        // unchecked.
                        mCBResearch1.setChecked(true);
                        mCBResearch2.setChecked(false);
                        mCBResearch3.setChecked(false);
                        enablePayButton(true);
                    }
                });
                mCBResearch2.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        mCBResearch1.setChecked(false);
                        mCBResearch2.setChecked(true);
                        mCBResearch3.setChecked(false);
                        enablePayButton(true);
                    }
                });
                mCBResearch3.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        mCBResearch1.setChecked(false);
                        mCBResearch2.setChecked(false);
                        mCBResearch3.setChecked(true);
                        enablePayButton(true);
                    }
                });

                //调研页面标题：
                double origin = appSettings.data.parkingFineAmount;
                double discount = appSettings.data.parkingFineDiscount;
                // Fraction of the original price saved. For example, origin 10 and discount 5 give
                // (10 − 5) / 10 = 0.5, and the title shows 50 with a percent sign. An origin near
                // zero is treated as 1 to avoid dividing by zero.
                double percent = origin < 1E-7 ? 1 : (origin - discount) / origin;
                String strPercent = String.format("%s%%", NumericUtil.doubleRemovedTrailZero(100 * percent));
                String strTitle = String.format(getString(R.string.portage_pay_research_title), strPercent);
                // indexOf finds the first place the percent text appears. If the string resource
                // has no such place, the title is set without colour.
                int index = strTitle.indexOf(strPercent);
                if (index >= 0) {
                    SpannableStringBuilder percentBuilder = new SpannableStringBuilder(strTitle);
                    percentBuilder.setSpan(new ForegroundColorSpan(
                            getContext().getResources().getColor(R.color.yellow_1)),
                            index,
                            index + strPercent.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mTVResearchTitle.setText(percentBuilder);
                } else {
                    mTVResearchTitle.setText(strTitle);
                }

                // Without a currency, the main amount, the struck-through original price and the
                // tips keep the values refresh() set, even though the survey is shown.
                if (appSettings.data.currency != null) {
                    String amount = NumericUtil.doubleRemovedTrailZero(discount);
                    String mark = appSettings.data.currency.customFormatting;
                    tvAmount.setText(getFormattedText(mark, amount));
                    //原价
                    String strOrigin = mark + NumericUtil.doubleRemovedTrailZero(origin);
                    mTVOriginAmount.setText(strOrigin);
                    String tips = String.format(getString(R.string.portage_pay_tips_with_research), strOrigin);
                    // The discounted amount is added after the formatted tips, so the resource
                    // text is expected to end right before it.
                    tips = tips + mark + amount;
                    tvRechargeTips.setText(tips);
                }
            }
        }
    }

    /**
     * 返回第一个选中的调研选项(1-3)，都未选中返回0
     */
    private int getResearchChoice() {
        return mCBResearch1.isChecked() ? 1 : mCBResearch2.isChecked() ? 2 : mCBResearch3.isChecked() ? 3 : 0;
    }
}
