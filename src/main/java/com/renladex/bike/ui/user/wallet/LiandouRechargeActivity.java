/*
 * Shows the user's liandou balance and a grid of deposit cards fetched from the server, and lets
 * the user top up by picking a card and a pay method. onCreate builds the screen inside a
 * RequestStatusLayout, draws the cached user info, asks for newer info and loads the cards, while
 * onEvent redraws the balance on each UserInfoUpdatedEvent. The grid adapter owns the selected
 * position, and both the adapter's data-set observer and the PayView selection callback recompute
 * the recharge button, so it is enabled only when a card and a method are both chosen. The button
 * sends a credit deposit for the selected card's amount and opens either the success screen or a
 * failure dialog.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.GetDepositCardsResponse;
import com.renladex.bike.api.volleyresponse.RechargeResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.response.DepositCard;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.ui.user.LiandouRechargeSuccessActivity;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.RequestStatusLayout;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements the PayView selection callback so that changing the pay method re-checks whether the
 * recharge button can be enabled.
 */
public class LiandouRechargeActivity extends UserInfoBaseActivity implements PayView.OnPayItemSelectChanaged {

    @BindView(R.id.view_switcher)
    ViewSwitcher mViewSwitcher;

    @BindView(R.id.liandou_amount)
    TextView tvLiandouAmount;
    @BindView(R.id.ll_scroll_content)
    LinearLayout llScrollContent;

    @BindView(R.id.grid_view)
    ExpandableHeightGridView gridView;
    @BindView(R.id.payview)
    PayView payview;
    @BindView(R.id.btn_bottom)
    TextView btnBottom;
    @BindView(R.id.recharge_instruction)
    TextView rechargeInstruction;

    /**
     * Holds the card list and the selected index; mDataSetObserver is registered on it, so every
     * notifyDataSetChanged also re-checks the bottom button.
     */
    private DepositCardAdapter mAdapter;
    /**
     * Root content view; the recharge layout is placed inside it, and it is put into the loading
     * state while the cards are requested and back to normal afterwards.
     */
    private RequestStatusLayout statusLayout;

    public static void launchFrom(Context from) {
        Intent intent = new Intent(from, LiandouRechargeActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_1_S1_7);

        statusLayout = new RequestStatusLayout(this);
        setContentView(statusLayout);

        statusLayout.setNormalLayoutRes(R.layout.activity_liandou_recharge);
        // Binding comes after the recharge layout is set on statusLayout, since the @BindView
        // fields are found in that layout.
        ButterKnife.bind(this);

        // The cached user info is drawn at once, before refreshUserInfo asks for newer data.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());
        UserInfoRequester.refreshUserInfo();

        mAdapter = new DepositCardAdapter(getContext());
        // The observer is registered before the adapter is attached, so the first card load and
        // every later selection change run refreshBottomButtonStatus.
        mAdapter.registerDataSetObserver(mDataSetObserver);
        gridView.setExpanded(true);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a card toggles its selection; e.g. tapping position 3 twice sets
                // selectedPosition to 3 and then back to -1, which disables the button once the
                // observer runs.
                mAdapter.setSelectedPosition(position);
                mAdapter.notifyDataSetChanged();
            }
        });

        ((TextView) findViewById(R.id.liandou_usage))
                .setText(AppSettings.getInstance().getAppSettings().topupHints);

        rechargeInstruction.setText(GoBikeHtml.fromHtml(getContext(), R.string.P2_1_1_S1_4));
        // The instruction text is built from HTML, and its link is then made clickable in purple_4
        // to open the recharge article.
        SpanableUtil.addHrefClick(rechargeInstruction, getResources().getColor(R.color.purple_4), new ClickableSpan() {

            @Override
            public void onClick(View view) {
                SDKArticleActivity.launchFrom(getContext(),
                        getString(R.string.liandouchongzhishuoming),
                        SDKArticleFragment.ArticleCode.LiandouRecharge);
            }
        });

        // Starts disabled because no card or pay method is chosen yet; it is enabled later only by
        // refreshBottomButtonStatus or onSelectChanaged.
        btnBottom.setEnabled(false);
        btnBottom.setText(R.string.gorecharge);

        initPayWay();
        requestDepositCards();
    }

    private void initPayWay() {
        payview.setOnPayItemSelectChanaged(this);
    }

    private void requestDepositCards() {
        // The switcher stays on child 0 until cards arrive. On error it is never switched to child
        // 1, and tapping it requests the cards again.
        mViewSwitcher.setOnClickListener(null);
        // Setting a click listener in the error path makes the switcher clickable again, so both
        // are cleared here to stop a tap from starting another request while this one runs.
        mViewSwitcher.setClickable(false);
        statusLayout.setStateLoading(2);
        mViewSwitcher.setDisplayedChild(0);
        // The activity's toString() is passed as the request argument, and results are observed on
        // the main thread because both callbacks touch views.
        ApiClient.requestGetDepositCards(toString())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetDepositCardsResponse>() {
                               @Override
                               public void call(GetDepositCardsResponse getDepositCardsResponse) {
                                   statusLayout.setStateNormal();
                                   // Child 1 holds the grid; it is shown only once cards have
                                   // arrived.
                                   mViewSwitcher.setDisplayedChild(1);
                                   DebugLog.v("count = " + getDepositCardsResponse.data.count);
                                   // The new list replaces any old one, but selectedPosition is
                                   // kept; getSelectedDepositCard returns null if that index is
                                   // now past the end.
                                   mAdapter.setData(getDepositCardsResponse.data.items);
                                   mAdapter.notifyDataSetChanged();
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The status layout is reset, the error message is shown as a
                                // toast, and a tap on the switcher retries the request.
                                statusLayout.setStateNormal();
                                ToastUtil.showToast(throwable.getMessage());
                                mViewSwitcher.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestDepositCards();
                                    }
                                });
                            }
                        });
    }

    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        // Redraws the balance from the user info carried by the event.
        refreshUserInfoDisplay(event.userInfo);
    }

    /**
     * Parses overdraft with 0 as the fallback, so "0" or an unparsable value shows creditAmount,
     * while an overdraft above 0 is shown with a leading "-". A null userInfo leaves the text
     * unchanged.
     */
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        if (userInfo != null) {
            // An outstanding overdraft is shown as a negative balance instead of the credit amount
            double overdraft = NumericUtil.parseDoubleFromString(userInfo.overdraft, 0);
            String overDraftDisplay = overdraft > 0 ? "-" + NumericUtil.doubleRemovedTrailZero(overdraft)
                    : NumericUtil.doubleRemovedTrailZero(userInfo.creditAmount);
            tvLiandouAmount.setText(GoBikeHtml.fromHtml(this, R.string.P2_1_1_S1_1, overDraftDisplay));
        }
    }

    @OnClick(R.id.more_liandou_price)
    public void onClickMoreLiandouPrice(View v) {
        String url = ApiClient.getH5LiandouUrl();
        WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, false));
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View v) {
        // The loading dialog stays up until one of the two callbacks below calls dismisLoading.
        showLoadingDialog(getContext());

        // Sends a Credit deposit of the selected card's amount with the chosen pay method; the
        // button is only enabled when both are set.
        ApiClient.requestRecharhe(this, Deposit.newInstance(Deposit.Kind.Credit, mAdapter.getSelectedDepositCard().amount, payview.getMethod()))
                .subscribe(new Action1<RechargeResponse>() {
                               @Override
                               public void call(RechargeResponse rechargeResponse) {
                                   dismisLoading();
                                   if (rechargeResponse.success) {
                                       double liandou = 0;
                                       double money = 0;
                                       if (rechargeResponse.data != null) {
                                           // Liandou credited is the card amount plus its bonus;
                                           // e.g. amount 100 and bonusAmount 20 gives 120, while
                                           // money is the actualAmount paid. With no data both
                                           // stay 0 and the success screen still opens.
                                           liandou = rechargeResponse.data.amount + rechargeResponse.data.bonusAmount;
                                           money = rechargeResponse.data.actualAmount;
                                       }
                                       LiandouRechargeSuccessActivity.launchFrom(getContext(), liandou, money);
                                       // Asks for fresh user info so the balance shown here can be
                                       // redrawn through onEvent.
                                       UserInfoRequester.refreshUserInfo();
                                   } else {
                                       // A response with success false shows a dialog that cannot
                                       // be dismissed by back or outside taps and has only an OK
                                       // button.
                                       CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                                               .setCancelable(false)
                                               .setMessage(R.string.recharge_failure)
                                               .setOkButton(R.string.P1_1_D1_3, null)
                                               .build();
                                       CommonDialog.show(getContext(), params);
                                   }
                               }
                           }
                        , new ErrorCodeAction(getContext()) {
                            @Override
                            public void call(Throwable throwable) {
                                // ErrorCodeAction handles the error display through super.call,
                                // and the loading dialog is then closed.
                                super.call(throwable);
                                dismisLoading();
                            }
                        });
    }

    /**
     * Both callbacks run the same check, so any adapter notification keeps the button in step with
     * the selection.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            refreshBottomButtonStatus();
        }

        @Override
        public void onInvalidated() {
            refreshBottomButtonStatus();
        }
    };

    private void refreshBottomButtonStatus() {
        // Enabled only when a pay method is chosen and the selected index points at an existing
        // card.
        btnBottom.setEnabled(payview.getMethod() != null && mAdapter.getSelectedDepositCard() != null);
    }

    @Override
    public void onSelectChanaged() {
        // Same rule as refreshBottomButtonStatus, run when the pay method changes.
        btnBottom.setEnabled(payview.getMethod() != null && mAdapter.getSelectedDepositCard() != null);
    }

    /**
     * Static, so it keeps no reference to the activity beyond the Context passed in.
     */
    private static class DepositCardAdapter extends BaseAdapter {

        private Context context;
        /**
         * -1 means no selection; any index outside 0 to getCount()-1 is treated as none by
         * getSelectedDepositCard.
         */
        private int selectedPosition = -1;
        private List<DepositCard> data;

        public DepositCardAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Counts 0 until setData supplies a list, so the grid starts empty.
            return data != null ? data.size() : 0;
        }

        @Override
        public DepositCard getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
            // tag, while a reused row reads that tag back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_liandou_recharge_item, parent, false);
                holder.rechargeCashBackContainer = (ViewGroup) convertView.findViewById(R.id.recharge_cash_back_container);
                holder.rechargeCashBack = (TextView) convertView.findViewById(R.id.recharge_cash_back);
                holder.liandouAmount = (TextView) convertView.findViewById(R.id.liandou_amount);
                holder.liandouPrice = (TextView) convertView.findViewById(R.id.liandou_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Backgrounds alternate by parity: position 4 gets the left selector and position 5
            // the right one.
            boolean isLeft = (position % 2 == 0);

            convertView.setBackgroundResource(isLeft ?
                    R.drawable.selector_liandou_recharge_grid_item_left : R.drawable.selector_liandou_recharge_grid_item_right);

            // Selection is applied from a posted Runnable, so a recycled row shows its old
            // selected state until the main thread runs that Runnable.
            setItemViewSelected(convertView, position == selectedPosition);

            DepositCard card = getItem(position);

            // The cash-back badge is INVISIBLE rather than GONE when gift is 0 or unparsable, so
            // it keeps its space in the row.
            holder.rechargeCashBackContainer.setVisibility(NumericUtil.parseDoubleFromString(card.gift, 0) > 0 ?
                    View.VISIBLE : View.INVISIBLE);

            holder.rechargeCashBack.setText(GoBikeHtml.fromHtml(context, R.string.P2_1_1_S1_2,
                    NumericUtil.doubleRemovedTrailZero(card.gift)));

            holder.liandouAmount.setText(NumericUtil.doubleRemovedTrailZero(card.amount));

            // The price is formatted with the app's currency customFormatting string and the card
            // price.
            holder.liandouPrice.setText(GoBikeHtml.fromHtml(context, R.string.P2_1_1_S1_3,
                    AppSettings.getInstance().getAppSettings().currency.customFormatting,
                    NumericUtil.doubleRemovedTrailZero(card.price)));

            return convertView;
        }

        private void setItemViewSelected(final View view, final boolean selected) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setSelected(selected);
                }
            });
        }

        public List<DepositCard> getData() {
            return data;
        }

        public void setData(List<DepositCard> data) {
            // Only stores the list; callers must call notifyDataSetChanged to redraw and to
            // re-check the button.
            this.data = data;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        // Selecting the already selected item clears the selection
        public void setSelectedPosition(int selectedPosition) {
            if (selectedPosition == this.selectedPosition) {
                this.selectedPosition = -1;
            } else {
                this.selectedPosition = selectedPosition;
            }
        }

        @Nullable
        public DepositCard getSelectedDepositCard() {
            // Returns null for -1 and for a stale index; e.g. selectedPosition 4 with 3 cards
            // gives null.
            return (selectedPosition < 0 || selectedPosition >= getCount() ? null : getItem(selectedPosition));
        }

        /**
         * Cached child views kept as the row's tag so recycled rows skip the findViewById lookups.
         */
        private static final class ViewHolder {
            ViewGroup rechargeCashBackContainer;
            TextView rechargeCashBack;
            TextView liandouAmount;
            TextView liandouPrice;
        }
    }

}
