/*
 * Lets the user ask for the cash deposit back by ticking one or more refund reasons and submitting
 * them. The reasons come from a string array resource, and each is wrapped in a Reason whose
 * isSelected flag a row click toggles. A DataSetObserver on the adapter re-checks the bottom
 * button after every change, so it is enabled only while at least one reason is ticked. On submit,
 * the ticked texts are joined with "|" and posted as a Refund. Success opens the result screen,
 * and failure shows an OK dialog. The refundable amount comes from the cached UserInfo as the
 * deposit minus any overdraft.
 */
package com.renladex.bike.ui.user.wallet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.PostRefundResponse;
import com.renladex.bike.model.request.Refund;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;
import com.linearlistview.LinearListView;
import com.bratarel.loginlib.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 现金押金退还
 */

public class CashDepositRefundActivity extends BaseUiActivity {

    @BindView(R.id.linear_list_view) LinearListView linearListView;
    @BindView(R.id.btn_bottom) TextView btnBottom;
    @BindView(R.id.tv_amount) TextView tvAmount;
    @BindView(R.id.tv_extra_info) TextView tvExtraInfo;

    /**
     * Both callbacks re-check the button. The observer is registered in onCreate and unregistered
     * in onDestroy so the adapter stops holding this activity.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override public void onChanged() {
            refreshBottomButtonStatus();
        }

        @Override public void onInvalidated() {
            refreshBottomButtonStatus();
        }
    };

    private ReasonAdapter mAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.title_cash_deposit_refund);
        setContentView(R.layout.activity_cash_deposit_refund);

        ButterKnife.bind(this);
        // The button starts disabled because every Reason starts unselected.
        btnBottom.setEnabled(false);
        btnBottom.setText(R.string.title_cash_deposit_refund);

        btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // mAdapter is assigned later in onCreate, but a click can only arrive after
                // onCreate returns, so it is set by then.
                String reason = mAdapter.getConcatSelected();
                showLoadingDialog(getContext());
                ApiClient.requestPostRefund(getContext().toString(), Refund.newInstance(reason))
                        .subscribe(new Action1<PostRefundResponse>() {
                            @Override public void call(PostRefundResponse response) {
                                // Success finishes this screen, refreshes user info and then opens
                                // the result screen with the full response.
                                dismisLoading();
                                finish();
                                UserInfoRequester.refreshUserInfo();
                                CashDepositRefundResultActivity.launchFrom(getContext(), response);
                            }
                        }, new Action1<Throwable>() {
                            @Override public void call(Throwable throwable) {
                                dismisLoading();
                                // A ServiceThrowable shows its own message. Any other failure
                                // shows the generic refund failure text. Both dialogs cannot be
                                // cancelled and have no OK action.
                                if (ServiceThrowable.class.isInstance(throwable)) {
                                    DialogUtil.showDialogOk(getContext(),
                                            throwable.getMessage(),
                                            getString(R.string.P1_1_D1_3), false, null);
                                } else {
                                    DialogUtil.showDialogOk(getContext(),
                                            getString(R.string.dialog_title_cash_deposit_refund_failure),
                                            getString(R.string.P1_1_D1_3), false, null);
                                }
                            }
                        });
            }
        });
        displayCashAmount();
        mAdapter = new ReasonAdapter(getContext());
        mAdapter.registerDataSetObserver(mDataSetObserver);
        linearListView.setAdapter(mAdapter);
        // Toggles the tapped reason. notifyDataSetChanged both redraws the rows and fires
        // mDataSetObserver, which updates the button.
        linearListView.setOnItemClickListener((parent, view, position, id) -> {
            Reason reason = mAdapter.getItem(position);
            reason.isSelected = !reason.isSelected;
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override protected void onDestroy() {
        mAdapter.unregisterDataSetObserver(mDataSetObserver);
        super.onDestroy();
    }

    /**
     * Returns early and leaves the layout's default texts when there is no cached user info or
     * when the deposit is not positive. A value that fails to parse counts as 0.
     */
    @SuppressLint("SetTextI18n") private void displayCashAmount() {
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        if (userInfo == null) return;
        double overdraft = NumericUtil.parseDoubleFromString(userInfo.overdraft, 0);
        double foregift = NumericUtil.parseDoubleFromString(userInfo.foregift, 0);
        if (foregift <= 0) return;
        // With an overdraft, the shown amount is the deposit minus the overdraft. For example, a
        // deposit of 99 and an overdraft of 20 show the currency prefix followed by 79, and the
        // extra info string is formatted with overdraft, deposit, overdraft, currency and 79.
        if (overdraft > 0) {
            double cash = foregift - overdraft;
            tvAmount.setText(AppSettings.getInstance().getAppSettings().currency.customFormatting + NumericUtil.doubleRemovedTrailZero(cash));
            tvExtraInfo.setText(getString(R.string.P2_1_D3_1,
                    NumericUtil.doubleRemovedTrailZero(overdraft),
                    NumericUtil.doubleRemovedTrailZero(foregift),
                    NumericUtil.doubleRemovedTrailZero(overdraft),
                    AppSettings.getInstance().getAppSettings().currency.customFormatting,
                    NumericUtil.doubleRemovedTrailZero(cash)));
        } else {
            tvAmount.setText(AppSettings.getInstance().getAppSettings().currency.customFormatting + NumericUtil.doubleRemovedTrailZero(foregift));
            tvExtraInfo.setText(R.string.P2_1_D2_1);
        }
    }

    private void refreshBottomButtonStatus() {
        // The button is enabled exactly when the joined string of ticked reasons is non-empty.
        btnBottom.setEnabled(!TextUtils.isEmpty(mAdapter.getConcatSelected()));
    }

    /**
     * Holds one Reason per entry of the refund_reason array, in resource order. The list is built
     * once in the constructor and never resized, so getItemId can simply return the position.
     */
    private static final class ReasonAdapter extends BaseAdapter {

        private final Context mContext;
        @NonNull private List<Reason> data;

        public ReasonAdapter(Context context) {
            mContext = context;
            String[] rawData = context.getResources().getStringArray(R.array.refund_reason);
            data = new ArrayList<>(rawData.length);
            for (String reason : rawData) {
                Reason instance = Reason.newInstance(reason);
                data.add(instance);
            }
        }

        @Override public int getCount() {
            return data.size();
        }

        @Override public Reason getItem(int position) {
            return data.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call and ignores convertView. Each row is therefore drawn
         * from the current isSelected flag, which sets the selected state of iv_check.
         */
        @SuppressLint("ViewHolder") @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_refund_reason, parent, false);
            Reason reason = getItem(position);
            TextView tvReason = (TextView) convertView.findViewById(R.id.tv_reason);
            tvReason.setText(reason.text);
            View ivCheck = convertView.findViewById(R.id.iv_check);
            ivCheck.setSelected(reason.isSelected);
            return convertView;
        }

        /**
         * Joins the ticked reason texts in list order and adds "|" only before the second and
         * later entries. For example, ticked rows "A" and "C" give "A|C", and nothing ticked gives
         * an empty string.
         */
        public String getConcatSelected() {
            String text = "";
            for (int i = 0; i < getCount(); i++) {
                Reason reason = getItem(i);
                if (reason.isSelected) {
                    if (!TextUtils.isEmpty(text)) {
                        text = text.concat("|");
                    }
                    text = text.concat(reason.text);
                }
            }
            return text;
        }
    }

    /**
     * A mutable row model. isSelected starts false and is flipped only by the list's item click
     * listener.
     */
    private static final class Reason {
        String text;
        boolean isSelected;

        static Reason newInstance(String text) {
            Reason instance = new Reason();
            instance.text = text;
            return instance;
        }
    }
}
