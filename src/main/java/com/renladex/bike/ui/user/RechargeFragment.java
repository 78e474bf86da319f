/*
 * Shows the foregift deposit amount from app settings and lets the user pay it with a method
 * chosen in a PayView. The recharge button starts disabled and onSelectChanaged keeps it enabled
 * only while PayView reports a non-null method. A click shows a loading dialog and sends the
 * deposit request. Success opens RechargeSuccessActivity, refreshes user info and finishes the
 * host activity, while failures show a dialog.
 */
package com.renladex.bike.ui.user;

import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.BaseFragment;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;

public class RechargeFragment extends BaseFragment implements PayView.OnPayItemSelectChanaged {

    private TextView tvMoney;
    TextView tvMoneyFlag;
    private LayoutInflater inflater;
    private String orderId;
    private PayView payView;
    private TextView tvRechargeTip;

    @Override
    protected int layoutId() {
        return R.layout.fragmen_auth_recharge;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        TextView tip = (TextView) findViewById(R.id.tv_tip);
        // firstForegiftCreditAmount is formatted into the P0_2_S1_7 string and the result is
        // rendered as HTML.
        tip.setText(Html.fromHtml(getString(R.string.P0_2_S1_7,AppSettings.getInstance().getAppSettings().firstForegiftCreditAmount)));
        tvRechargeTip = (TextView)findViewById(R.id.tv_recharge_tip);
        payView = (PayView)findViewById(R.id.payview);
        tvMoney = (TextView)findViewById(R.id.tv_money);
        tvMoneyFlag = (TextView)findViewById(R.id.tv_money_flag);
        // Enabled once a pay method is selected
        findViewById(R.id.btn_recharge).setEnabled(false);

        String currenyMark=AppSettings.getInstance().getAppSettings().currency.customFormatting;
        tvMoneyFlag.setText(currenyMark);
        // Only the number goes into tvMoney; the currency mark sits in tvMoneyFlag just before it.
        tvMoney.setText(NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().foregiftAmount));

        // Must run after payView is found above, or the listener call would hit a null field.
        initPayWay();

        // The HTML text is wrapped in a Spannable before addHrefClick is given the purple_4 color
        // and a span whose click opens the DepositRecharge article titled by P0_2_1_S1.
        Spannable spannable=new SpannableString(Html.fromHtml(getResources().getString(R.string.P0_2_S1_8)));
        tvRechargeTip.setText(spannable);
        SpanableUtil.addHrefClick(tvRechargeTip, getResources().getColor(R.color.purple_4), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SDKArticleActivity.launchFrom(getActivity(), getString(R.string.P0_2_1_S1), SDKArticleFragment.ArticleCode.DepositRecharge);
            }
        });

        findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(getActivity());
                // The amount goes out as double-to-string concatenation, so a foregiftAmount of 99
                // is sent as "99.0"; the method is whatever PayView currently has selected.
                ApiClient.requestRecharhe(getActivity(),Deposit.newInstance(Deposit.Kind.Foregift,
                        AppSettings.getInstance().getAppSettings().foregiftAmount+"",payView.getMethod()))
                        .subscribe(new Action1<ResponseModel>() {
                            @Override
                            public void call(ResponseModel responseModel) {
                                // The loading dialog shown on click is dismissed first in both
                                // outcomes.
                                dismisLoading();
                                // On success the success screen is started, user info is
                                // refreshed, the host activity is finished and the server message
                                // is toasted, in that order.
                                if(responseModel.success){
                                    startActivity(new Intent(getContext(),RechargeSuccessActivity.class));
                                    UserInfoRequester.refreshUserInfo();
                                    getActivity().finish();
                                    ToastUtil.showToast(responseModel.message);
                                } else{
                                    // A response with success false keeps the user on this screen
                                    // behind a non-cancelable dialog with a fixed message and an
                                    // OK button with no listener.
                                    CommonDialog.Params params=new CommonDialog.Params.Builder(getContext())
                                            .setCancelable(false)
                                            .setMessage(R.string.recharge_failure)
                                            .setOkButton(R.string.P1_1_D1_3,null)
                                            .build();
                                    CommonDialog.show(getContext(),params);
                                }
                            }
                        },new ErrorCodeAction(getContext()){
                            @Override
                            public void call(Throwable throwable) {
                                RechargeFragment.this.dismisLoading();
                                // Only a ServiceThrowable with code 4631 shows the server's own
                                // message, in a non-cancelable dialog whose OK finishes the
                                // activity; every other error is handed to ErrorCodeAction's own
                                // call.
                                if(throwable instanceof ServiceThrowable&&4631==((ServiceThrowable)throwable).getCode()){
                                    CommonDialog.Params params=new CommonDialog.Params.Builder(RechargeFragment.this.getContext())
                                            .setCancelable(false)
                                            .setMessage(throwable.getMessage())
                                            .setOkButton(R.string.P1_1_D1_3,new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The fragment may be detached by the time OK is
                                                    // pressed, so getActivity can return null here.
                                                    if(RechargeFragment.this.getActivity()!=null){
                                                        RechargeFragment.this.getActivity().finish();
                                                    }
                                                }
                                            })
                                            .build();
                                    CommonDialog.show(RechargeFragment.this.getContext(),params);
                                }else{
                                    super.call(throwable);
                                }
                            }
                        });
            }
        });
    }

    private void initPayWay() {
        payView.setOnPayItemSelectChanaged(this);
    }

    @Override
    public void onSelectChanaged() {
        // Runs on each selection change, so clearing the selection back to null disables the
        // button again.
        findViewById(R.id.btn_recharge).setEnabled(payView.getMethod()!=null);
    }


}
