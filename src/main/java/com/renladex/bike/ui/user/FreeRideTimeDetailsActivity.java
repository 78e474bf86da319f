/*
 * Lists the user's free-duration account transactions in a list with pull-to-refresh and
 * load-more. Each page is requested with a skip offset: 0 for the first load and for a refresh,
 * and the current item count for load-more. A first-page answer replaces the adapter's items and a
 * later page extends them. Each answer updates the empty view and stops both list indicators,
 * while a failure only shows a toast and stops the indicators. MyAdapter renders each transaction
 * with a signed, coloured amount in minutes.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.response.AccountTransaction;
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
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class FreeRideTimeDetailsActivity extends BaseUiActivity {

    public static void launchFrom(Context from) {
        Intent intent = new Intent(from, FreeRideTimeDetailsActivity.class);
        from.startActivity(intent);
    }

    @BindView(R.id.x_recycler_view) XRecyclerView recyclerView;
    @BindView(R.id.empty) View tvEmpty;
    private MyAdapter mAdapter;
    /**
     * The offset of the next request; for load-more it equals the number of items already loaded.
     */
    private int mSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.title_details);
        setContentView(R.layout.common_recycler_view_with_empty);
        ButterKnife.bind(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .showLastDivider()
                        .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                                                @Override
                                                public boolean shouldHideDivider(int position, RecyclerView parent) {
                                                    // items plus refresh header and footer
                                                    int itemCount = parent.getAdapter().getItemCount() + 2;
                                                    // Hides the divider on the first position, the
                                                    // refresh header, and on the last one, the footer:
                                                    // with 5 items the positions run from 0 to 6, and
                                                    // the dividers at 0 and 6 are hidden.
                                                    return  position == itemCount - 1 || position == 0;
                                                }
                                            }
                        )
                        .color(getResources().getColor(R.color.line_2))
                        .size(
                                getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_stroke_width))
                        .build()
        );
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
        recyclerView.setFootView(new XRecyclerLoadingMoreView(this));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Clearing here empties the list at once; the answer for skip 0 clears again
                // before adding, so the first page never lands after old rows.
                mAdapter.clear();
                mSkip = 0;
                requestAccountDetails(mSkip);
            }

            @Override
            public void onLoadMore() {
                // The next page starts after the rows already shown, so 20 loaded rows request
                // skip 20.
                mSkip = mAdapter.getItemCount();
                requestAccountDetails(mSkip);
            }
        });

        mAdapter = new MyAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
        requestAccountDetails(0);
    }

    private void requestAccountDetails(final int skip) {
        // Only the first page (skip 0) shows the blocking loading dialog; later pages rely on the
        // list's own footer.
        requestAccountDetails(skip, skip == 0);
    }

    private void requestAccountDetails(final int skip, final boolean showLoading) {
        if (showLoading) {
            showLoadingDialog(getContext());
        }
        AccountTransactionRequest requestModel = new AccountTransactionRequest(AccountKind.FreeDuration, null, skip);
        ApiClient.requestGetAccountTransaction(this.toString(), requestModel)
                .subscribe(new Action1<AccountTransactionResponse>() {
                               @Override
                               public void call(AccountTransactionResponse response) {
                                   // A first-page answer replaces the list, which covers both the
                                   // initial load and a refresh.
                                   if (skip == 0) {
                                       mAdapter.clear();
                                   }
                                   mAdapter.addItems(response.data.items);
                                   // INVISIBLE rather than GONE keeps the empty view's space in
                                   // the layout when there are items.
                                   tvEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                                   if (showLoading) {
                                       dismisLoading();
                                   }
                                   // Both indicators are stopped whichever one triggered the
                                   // request.
                                   recyclerView.loadMoreComplete();
                                   recyclerView.refreshComplete();
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   // Rows that are already loaded stay as they are on failure.
                                   ToastUtil.showToast(throwable.getMessage());

                                   if (showLoading) {
                                       dismisLoading();
                                   }
                                   recyclerView.loadMoreComplete();
                                   recyclerView.refreshComplete();
                               }
                           }
                );
    }

    private static class MyAdapter extends AccountDetailsAdapter {
        MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindViewHolderImp(VH holder, int position, AccountTransaction item) {
            holder.tvSummary.setText(item.summary);
            holder.tvAmount.setText(getAmountText(item));
            holder.tvTime.setText(TimeUtil.getFormattedTime(item.createdAt, "yyyy-MM-dd HH:mm:ss"));
            // The extra-info column shows the same fixed label for every row.
            holder.tvExtraInfo.setText(R.string.P2_9_S1_1);
        }

        private CharSequence getAmountText(AccountTransaction item) {
            // compareTo returns -1 only when zero is less than the amount, so only strictly
            // positive amounts get the plus sign and black colour; zero and negative amounts are
            // red.
            final boolean isPositiveAmount = (BigDecimal.ZERO.compareTo(item.amount) == -1);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(isPositiveAmount ? "+" : "");
            // The amount is truncated to an int count of seconds and converted to minutes toward
            // zero: 150 gives +2 and -90 gives -1, with the minus coming from the number itself.
            builder.append(NumericUtil.doubleRemovedTrailZero(TimeUnit.SECONDS.toMinutes(item.amount.intValue())));
            builder.append(context.getString(R.string.minute));
            // The colour span covers the whole text, sign and unit included.
            builder.setSpan(new ForegroundColorSpan(isPositiveAmount ? context.getResources().getColor(R.color.text_black)
                    : context.getResources().getColor(R.color.text_red)), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return builder;
        }
    }
}
