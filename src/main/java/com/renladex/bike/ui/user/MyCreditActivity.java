/*
 * Shows the user's credit balance, the daily credit cap and the latest credit income entry, with
 * links to the rules and the full history. The balance and cap come from data the app already
 * holds, while the latest entry is fetched once in onCreate. Clicks open an article or
 * MyCreditListActivity, with or without a kind.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;

import rx.functions.Action1;

public class MyCreditActivity extends BaseUiActivity {

  @BindView(R.id.tv_credit_point) TextView myCreditPoint;

  @BindView(R.id.item_credit) ItemCredit itemCredit;
  @BindView(R.id.tv_credit_tip) TextView tvCreditTip;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activiy_my_credit);
    navigationBar.setTitleText(R.string.P2_2_S1_1);
    ButterKnife.bind(this, this);

    // creditPoint must be a numeric string; the cast truncates toward zero, so "85.7" shows as 85.
    // A null or non-numeric value throws during onCreate.
    myCreditPoint.setText("" + (int) Double.parseDouble(
        MainApplication.getApplication().getUserInfo().creditPoint));
    // The daily limit is truncated to an int and fills the tip string's format argument.
    tvCreditTip.setText(getResources().getString(R.string.P2_2_S1_2,
        (int) AppSettings.getInstance().getAppSettings().dayCreditPointsUpperLimit));

    // Asks only for credit-point transactions of the income kind.
    AccountTransactionRequest requestModel =
        new AccountTransactionRequest(AccountKind.CreditPoint, IncomeAndExpensesKind.Income, 0);

    ApiClient.requestGetAccountTransaction(this, requestModel)
        .subscribe(new Action1<AccountTransactionResponse>() {
          @Override public void call(AccountTransactionResponse accountTransactionResponse) {
            // Only the first returned entry is shown. An empty item list leaves the item unset.
            if (!accountTransactionResponse.data.items.isEmpty()) {
              itemCredit.setAccoutTranstation(accountTransactionResponse.data.items.get(0),
                  getResources().getColor(R.color.text_red));
            }
          }
        }, new ErrorCodeAction(MyCreditActivity.this));
  }

  @OnClick(R.id.tv_credit_rule) void onCreditRileClick() {
    SDKArticleActivity.launchFrom(this, getString(R.string.credit_rules),
        SDKArticleFragment.ArticleCode.CreditRules);
  }

  @OnClick(R.id.tv_view_more) void onClickViewMore() {
    // Opens the list with a null kind, whereas the negative link passes Outgo.
    MyCreditListActivity.launchForm(this, null);
  }

  @OnClick(R.id.tv_credit_negative) void onCreditNegativeClick() {
    MyCreditListActivity.launchForm(this, IncomeAndExpensesKind.Outgo);
  }
}
