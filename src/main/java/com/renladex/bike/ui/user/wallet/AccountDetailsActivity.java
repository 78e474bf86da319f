/*
 * Lists wallet transactions for one of two account kinds, chosen in a radio group, in a paged
 * pull-to-refresh list. onCheckedChanged sets mAccountKind and loads the first page. A
 * pull-to-refresh reloads from offset 0, and load-more uses the current item count as the offset.
 * Every response goes through one callback, which drops results for a kind no longer selected and
 * replaces or appends items in MyAdapter. It also toggles the empty view and marks the end once
 * the adapter holds the server's total. MyAdapter remembers the kind of its rows, and that kind
 * decides how amounts are formatted.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.user.adapter.AccountDetailsAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.util.ToastUtil;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.math.BigDecimal;

import rx.functions.Action1;

public class AccountDetailsActivity extends BaseUiActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.rg_account_details_type) RadioGroup accountDetailsType;
    @BindView(R.id.empty) View tvEmpty;
    @BindView(R.id.x_recycler_view) XRecyclerView recyclerView;

    /**
     * Offset for the next request: 0 for a first page or a refresh, otherwise the number of rows
     * already shown.
     */
    private int mSkip;
    private MyAdapter mAdapter;
    /**
     * Kind picked in the radio group; a response for any other kind is ignored.
     */
    private AccountKind mAccountKind;

    public static void launchFrom(Context context) {
        final Intent intent = new Intent(context, AccountDetailsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.title_details);
        setContentView(R.layout.activity_account_details);
        // The shared recycler layout is inflated into the container before ButterKnife.bind,
        // because x_recycler_view and empty live in it and the required lookups would throw
        // without them.
        LayoutInflater.from(getContext()).inflate(R.layout.common_recycler_view_with_empty, (ViewGroup) findViewById(R.id.recycler_view_container));
        ButterKnife.bind(this);
        accountDetailsType.setOnCheckedChangeListener(this);
        // Called by hand because setting the listener does not fire it; this picks Credit and
        // starts the first load.
        onCheckedChanged(accountDetailsType, R.id.rb_liandou_details);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
        final XRecyclerLoadingMoreView footerView = new XRecyclerLoadingMoreView(this);
        footerView.setBackgroundColor(Color.parseColor("#00ffffff"));
        recyclerView.setFootView(footerView);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // The +2 counts the two rows XRecyclerView adds around the adapter's
                        // items. With 5 items there are 7 rows, and the dividers at positions 0
                        // and 6 are hidden.
                        int itemCount = parent.getAdapter().getItemCount() + 2;
                        return position == itemCount - 1 || position == 0;
                    }
                })
                .color(getResources().getColor(R.color.line_2))
                .size(getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_stroke_width))
                .build());
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override public void onRefresh() {
                // Clearing and restarting at 0 makes the reload replace the list; skip 0 also
                // brings up the loading dialog.
                mAdapter.clear();
                mSkip = 0;
                requestAccountDetails(mAccountKind, mSkip);

            }

            @Override public void onLoadMore() {
                // The offset is the count already loaded, e.g. 20 items ask for rows from 20 on.
                // The adapter's kind is passed, so if the tab changed in the meantime the response
                // is dropped by the kind check.
                mSkip = mAdapter.getItemCount();
                requestAccountDetails(mAdapter.getKind(), mSkip);
            }
        });
        mAdapter = new MyAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
    }

    private void requestAccountDetails(@NonNull AccountKind kind, int skip) {
        // Only first-page loads show the dialog and reset the end marker; load-more relies on the
        // list footer instead.
        requestAccountDetails(kind, skip, skip == 0);
    }

    private void requestAccountDetails(@NonNull final AccountKind kind, final int skip, final boolean showLoading) {
        if (showLoading) {
            showLoadingDialog(getContext());
            // A new first page may have more rows behind it, so an end state left by an earlier
            // load is undone.
            recyclerView.setNoMore(false);
        }

        AccountTransactionRequest requestModel = new AccountTransactionRequest(kind, null, skip);

        ApiClient.requestGetAccountTransaction(this.toString(), requestModel)
            .subscribe(new Action1<AccountTransactionResponse>() {
                @Override public void call(AccountTransactionResponse response) {
                    // A response for a tab that is no longer selected is ignored. When the kind
                    // changes, items of the other kind are dropped before adding.
                    if (!kind.equals(mAccountKind)) {
                        return;
                    }
                    if (!kind.equals(mAdapter.getKind())) {
                        mAdapter.setKind(kind);
                        mAdapter.clear();
                    }

                    // A same-kind reload or refresh drops the old rows, so this page replaces them
                    // rather than appending.
                    if (skip == 0) {
                        mAdapter.clear();
                    }

                    mAdapter.addItems(response.data.items);
                    tvEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);

                    if (showLoading) {
                        dismisLoading();
                    }
                    // Both calls run whichever gesture started the load, so neither spinner is
                    // left running.
                    recyclerView.loadMoreComplete();
                    recyclerView.refreshComplete();

                    // Stops paging when the adapter holds the server's total, e.g. a count of 23
                    // is reached after pages of 20 and 3.
                    if (mAdapter.getItemCount() == response.data.count) {
                        recyclerView.setNoMore(true);
                    }

                    // An empty result hides the list, leaving only the empty view.
                    if (mAdapter.getItemCount() == 0) {
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }, new Action1<Throwable>() {
                @Override public void call(Throwable throwable) {
                    // On error the current rows are kept and both spinners stop, so the user can
                    // pull again.
                    ToastUtil.showToast(throwable.getMessage());
                    if (showLoading) {
                        dismisLoading();
                    }
                    recyclerView.loadMoreComplete();
                    recyclerView.refreshComplete();
                }
            });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id other than these two leaves mAccountKind unchanged but still reloads its first
        // page.
        switch (checkedId) {
            case R.id.rb_liandou_details:
                mAccountKind = AccountKind.Credit;
                break;
            case R.id.rb_cash_deposit_details:
                mAccountKind = AccountKind.Foregift;
                break;
        }
        // The old rows stay visible until the response arrives, and then the kind check or skip 0
        // clears them.
        requestAccountDetails(mAccountKind, 0);
    }

    private static class MyAdapter extends AccountDetailsAdapter {
        /**
         * The kind of the rows now held. The response callback sets it before adding items, so
         * each row is formatted for the kind it came with.
         */
        AccountKind kind;

        MyAdapter(Context context ) {
            super(context);
        }

        @Override
        protected void onBindViewHolderImp(VH holder, int position, AccountTransaction itemData) {
            holder.tvSummary.setText(itemData.summary);
            holder.tvAmount.setText(getAmountText(itemData));
            holder.tvTime.setText(TimeUtil.getFormattedTime(itemData.createdAt, "yyyy-MM-dd HH:mm:ss"));
        }

        public void setKind(AccountKind kind) {
            this.kind = kind;
        }

        public AccountKind getKind() {
            return kind;
        }

        private CharSequence getAmountText(AccountTransaction itemData) {
            // compareTo returns -1 only when zero is less than the amount, so only positive
            // amounts get a "+" and zero gets no sign.
            boolean isPositiveAmount = BigDecimal.ZERO.compareTo(itemData.amount) == -1;

            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Foregift amounts get the configured currency formatting and a space in front, while
            // Credit amounts get the R.string.liandou text after the number. For example, a Credit
            // amount of 5 yields "+", then the formatted 5, then that text.
            builder.append(AccountKind.Foregift.equals(kind) ? AppSettings.getInstance().getAppSettings().currency.customFormatting + " " : "");
            builder.append(isPositiveAmount ? "+" : "");
            builder.append(NumericUtil.doubleRemovedTrailZero(itemData.amount.doubleValue()));
            builder.append(AccountKind.Foregift.equals(kind) ? "" : context.getString(R.string.liandou));
            return builder;
        }
    }
}
