/*
 * Shows the outcome of a cash deposit refund. launchFrom copies the message, amount and
 * actualAmount of a PostRefundResponse into intent extras, so response.data must be non-null.
 * onCreate reads them back: it shows the currency prefix from the cached app settings and the
 * actual amount without trailing zeros. The server message is shown only when it is non-empty and
 * is otherwise hidden. Both buttons close the screen, and the account details one also opens
 * AccountDetailsActivity.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.PostRefundResponse;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;

public class CashDepositRefundResultActivity extends BaseUiActivity {

    private static final String INTENT_KEY_REFUND_EXTRA_INFO = "refund_extra_info";

    private static final String INTENT_KEY_REFUND_AMOUNT = "refund_amount";

    private static final String INTENT_KEY_REFUND_ACTUAL_AMOUNT = "refund_actual_amount";

    /**
     * These fields are assigned directly by CashDepositRefundResultActivity_ViewBinding, so they
     * must stay non-private.
     */
    @BindView(R.id.tv_amount) TextView tvAmount;
    @BindView(R.id.tv_extra_info) TextView tvExtraInfo;
    @BindView(R.id.tv_money_flag) TextView tvMoneyFlag;

    public static void launchFrom(Context context, PostRefundResponse response) {
        Intent intent = new Intent(context, CashDepositRefundResultActivity.class);
        intent.putExtra(INTENT_KEY_REFUND_EXTRA_INFO, response.message);
        intent.putExtra(INTENT_KEY_REFUND_AMOUNT, response.data.amount);
        intent.putExtra(INTENT_KEY_REFUND_ACTUAL_AMOUNT, response.data.actualAmount);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.title_cash_deposit_refund_result);
        setContentView(R.layout.activity_cash_deposit_refund_result);
        ButterKnife.bind(this);
        tvMoneyFlag.setText(AppSettings.getInstance().getAppSettings().currency.customFormatting);
        // Reads the actual amount back with getStringExtra, so it only appears if launchFrom
        // stored it as a String.
        tvAmount.setText(NumericUtil.doubleRemovedTrailZero(getIntent().getStringExtra(INTENT_KEY_REFUND_ACTUAL_AMOUNT)));
        String extraInfo = getIntent().getStringExtra(INTENT_KEY_REFUND_EXTRA_INFO);
        if (!TextUtils.isEmpty(extraInfo)) {
            tvExtraInfo.setVisibility(View.VISIBLE);
            tvExtraInfo.setText(extraInfo);
        } else {
            tvExtraInfo.setVisibility(View.GONE);
        }
    }

    /**
     * The screen finishes before AccountDetailsActivity is launched, so Back from account details
     * does not return to this result.
     */
    @OnClick(R.id.view_account_details) public void onClickAccountDetails(View view) {
        finish();
        AccountDetailsActivity.launchFrom(getContext());
    }

    @OnClick(R.id.btn_bottom) public void onClickConfirm(View view) {
        finish();
    }
}
