/*
 * Shows a confirmation screen before a rental with the bike code, the billing rule's name and unit
 * length, the price and the user's balance. The confirm button is enabled only when the rules box
 * is checked and the balance covers the price. The request code passed at launch decides what
 * confirm does: the Bluetooth code opens BluetoothShakeActivity and the scan code opens
 * GetBikeCodeActivity. Any other value posts a pending order and returns the server's bike code as
 * the result. refresh recomputes price and balance on every resume and on every user-info update
 * event.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;

public class BikeConfirmActivity extends UserInfoBaseActivity {
    /**
     * Extra key for the billing code; it is also forwarded under the same key to whichever screen
     * confirm opens.
     */
    public static final String CREATEORDER = "CREATEORDER";
    /**
     * Billing code read from the launch intent; it selects the rule shown on screen and is sent
     * with a posted order.
     */
    String createOrderBillinCode;
    private static final String BIKECODE = "BIKECODE";
    private static final String REQUESTCODE = "REQUESTCODE";
    private static final String SHOULDUNLOCK = "SHOULDUNLOCK";
    /**
     * -1 when no REQUESTCODE extra was passed. That matches neither code below, so confirm then
     * posts an order.
     */
    private int requestCode;
    public static int REQUESTCODE_SCAN = 1;
    public static int REQUESTCODE_BLUETOOTH = 2;
    String bikeCode;
    /**
     * Credit minus overdraft, written by refresh and read by the checkbox listener each time the
     * box changes.
     */
    private double balance;
    @BindView(R.id.tv_unloked_time)
    TextView tvUnlockTime;
    @BindView(R.id.tv_rent_explain)
    TextView tvDailyRentIntro;
    @BindView(R.id.laindou_balance)
    TextView tvBalance;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.cb_has_read_rule)
    CheckBox hasReadRules;
    @BindView(R.id.btn_confirm)
    Button btn_confirm;
    @BindView(R.id.tv_bikecode)
    TextView tvBikeCode;
    @BindView(R.id.tv_wallet_balance)
    TextView tvWalletBalance;
    @BindView(R.id.tv_package_time_type)
    TextView tvPackageTimeType;

    /**
     * Passes only the bike code, so requestCode reads -1 and the billing code is null. Because
     * startActivity is used, no caller receives the result that subscribe sets.
     */
    public static void launchForm(Context context, String bikecode) {
        Intent intent = new Intent(context, BikeConfirmActivity.class);
        intent.putExtra(BIKECODE, bikecode);
        context.startActivity(intent);
    }

    /**
     * Defaults shouldUnlock to false, which gives the subscribe-confirm title and button text.
     */
    public static void launchFormForResult(Activity context, String bikecode, String createOrderBillingcode, int requestCode) {
        launchFormForResult(context, bikecode, createOrderBillingcode, false, requestCode);
    }

    /**
     * requestCode goes both into the extra and into startActivityForResult. onCreate reads the
     * extra to pick the confirm action; for example, REQUESTCODE_BLUETOOTH (2) leads to
     * BluetoothShakeActivity.
     */
    public static void launchFormForResult(Activity context, String bikecode, String createOrderBillingcode, boolean shouldUnlock, int requestCode) {
        Intent intent = new Intent(context, BikeConfirmActivity.class);
        intent.putExtra(BIKECODE, bikecode);
        intent.putExtra(CREATEORDER, createOrderBillingcode);
        intent.putExtra(SHOULDUNLOCK, shouldUnlock);
        intent.putExtra(REQUESTCODE, requestCode);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_confirm);
        ButterKnife.bind(this, this);
        navigationBar.setTitleText(R.string.P1_6_S1_1);
        navigationBar.addRightView(getString(R.string.P1_6_S1_2), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiandouRechargeActivity.launchFrom(getContext());
            }
        }).setTextColor(getResources().getColor(R.color.yellow_2));
        tvDailyRentIntro.setText(Html.fromHtml(getString(R.string.P1_6_S1_8)));
        hasReadRules.setText(Html.fromHtml(getString(R.string.P1_6_S1_9)));

        requestCode = getIntent().getIntExtra(REQUESTCODE, -1);
        bikeCode = getIntent().getStringExtra(BIKECODE);
        // With no bike code, the parent row holding tvBikeCode is hidden, not just the text.
        if (!TextUtils.isEmpty(bikeCode)) {
            tvBikeCode.setText(bikeCode);
        } else {
            ((View) tvBikeCode.getParent()).setVisibility(View.GONE);
        }
        createOrderBillinCode = getIntent().getStringExtra(CREATEORDER);

        // Looks up the rule matching the billing code in the rule list held by MainActivity's
        // instance; the same lookup runs again below to get the unit length.
        tvPackageTimeType.setText(RentalBillingRules.getRentalBillingRule(MainActivity.getInstance().getRentaBillingRules().items, createOrderBillinCode).name);

        // shouldUnlock sets both the button text and the title, replacing the title set right
        // after binding.
        if (getIntent().getBooleanExtra(SHOULDUNLOCK, false)) {
            btn_confirm.setText(R.string.P1_6_S1_14);
            navigationBar.setTitleText(R.string.P1_6_S4_1);
        } else {
            btn_confirm.setText(R.string.P1_6_S1_10);
            navigationBar.setTitleText(R.string.package_subscribe_confirm);
        }


        // The rule's unitLength is turned into hours by TimeUtil.getHour and inserted into the
        // unlock_after_hours format string.
        tvUnlockTime.setText(String.format(getString(R.string.unlock_after_hours),
                TimeUtil.getHour(RentalBillingRules.getRentalBillingRule(MainActivity.getInstance().getRentaBillingRules().items,
                        createOrderBillinCode).unitLength)));
        // Both forwarding branches pass the billing code on and finish this screen, so pressing
        // back from the next screen does not return here.
        RxView.clicks(btn_confirm).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (requestCode == REQUESTCODE_BLUETOOTH) {
                    Intent intent = new Intent(BikeConfirmActivity.this, BluetoothShakeActivity.class);
                    intent.putExtra(CREATEORDER, createOrderBillinCode);
                    startActivity(intent);
                    finish();
                } else if (requestCode == REQUESTCODE_SCAN) {
                    Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
                    intent.putExtra("bike_code_purpose", 1);
                    intent.putExtra(CREATEORDER, createOrderBillinCode);
                    startActivity(intent);
                    finish();
                } else {
                    subscribe();
                }
            }
        });

        // Makes the link part of the checkbox text clickable in purple_4; a tap opens the day-rent
        // rules article through MyURLSpan.
        SpanableUtil.addHrefClick(hasReadRules, getResources().getColor(R.color.purple_4), new MyURLSpan("1111"));
    }

    /**
     * 向服务器发请求，生成订单。
     */
    private void subscribe() {
        // Builds a Pending order from the bike code and billing code. The loading dialog shown
        // next is dismissed on both the success path and the error path.
        Order order = new Order();
        order.bikeCode = bikeCode;
        order.status = OrderStatus.Pending;
        order.billingCode = createOrderBillinCode;
        showLoadingDialog(getContext());
        ApiClient.requestPostOrder(this, order).subscribe(new Action1<PutAndPostOrderResponse>() {
            @Override
            public void call(PutAndPostOrderResponse putAndPostOrderResponse) {
                dismisLoading();
                Intent intent = new Intent();
                // Returns the bike code from the server response, not the local bikeCode, as
                // RESULT_OK under the extra bike_code.
                intent.putExtra("bike_code", putAndPostOrderResponse.data.bikeCode);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable throwable, boolean handled) {
                // super.call runs the shared error-code handling first, and handled reports
                // whether that already dealt with the error. Only when it has not is the message
                // of a ServiceThrowable toasted; other unhandled errors show nothing.
                super.call(throwable, handled);
                dismisLoading();
                if (!handled) {
                    if (throwable instanceof ServiceThrowable) {
                        ToastUtil.showToast(throwable.getMessage());
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume picks up balance changes made on screens opened from here,
        // such as recharge.
        refresh();
    }

    private void refresh() {
        // Season-ticket users get price 0; everyone else gets the unitPrice of the current billing
        // rule from BikeManager.
        final double price = BikeManager.getInstance().isSeasonTickUser() ? 0 : BikeManager.getInstance().getCurRentalBillingRules().unitPrice;
        // The season-ticket icon is added only when price is 0 or less.
        if (price <= 0) {
            tvPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.confirm_season_ticks_icon, 0, 0, 0);
        }
        tvPrice.setText(GoBikeHtml.fromHtml(getContext(), R.string.daily_confirm_need_price,
                NumericUtil.doubleRemovedTrailZero(price)));
        // Balance is credit minus overdraft. For example, creditAmount "10" and overdraft "3.5"
        // give 6.5, which is shown as 6.5 once trailing zeros are removed.
        balance = NumericUtil.parseDoubleFromString(MainApplication.getApplication().getUserInfo().creditAmount, 0)
                - NumericUtil.parseDoubleFromString(MainApplication.getApplication().getUserInfo().overdraft, 0);
        tvBalance.setText(getResources().getString(R.string.daily_confirm_liandou,
                NumericUtil.doubleRemovedTrailZero(balance)));

        RxCompoundButton.checkedChanges(hasReadRules).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // The button is enabled only when the box is checked and balance covers price. For
                // example, price 2 and balance 1.5 keep it disabled even when checked, while price
                // 0 and balance 0 enable it.
                btn_confirm.setEnabled(balance >= price && aBoolean);
            }
        });
        // Ticking the box on each refresh makes the listener above evaluate with true straight
        // away, so the rules start out accepted.
        RxCompoundButton.checked(hasReadRules).call(true);

        // When price exceeds balance, a recharge link drawn in text_red is appended to the wallet
        // label. For example, price 2 and balance 1.5 take this branch.
        if (price > balance) {
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.P1_6_S1_4));
            builder.append(Html.fromHtml(getString(R.string.P1_6_S2_1)));
            tvWalletBalance.setText(builder);
            SpanableUtil.addHrefClick(tvWalletBalance, getResources().getColor(R.color.text_red), new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    LiandouRechargeActivity.launchFrom(getContext());
                }
            });
        } else {
            tvWalletBalance.setText(getString(R.string.P1_6_S1_4));
        }
    }

    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        refresh();
    }


    /**
     * A clickable span drawn without an underline; a tap opens the day-rent rules article through
     * SDKArticleActivity.
     */
    private static class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {//去掉下划线
            // super applies the link colour and turns the underline on, so the underline is
            // switched off afterwards and only the colour remains.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            SDKArticleActivity.launchFrom(widget.getContext(),
                    widget.getContext().getString(R.string.gongbai_package_time_day_rentrules),
                    SDKArticleFragment.ArticleCode.DayRentRules);
        }
    }
}
