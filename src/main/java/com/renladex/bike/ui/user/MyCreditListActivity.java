/*
 * Shows a paged list of credit-point account transactions, optionally filtered by an
 * income/expense kind passed in the launching intent. The kind sets the title, goes into one
 * shared request object, and decides whether a service-phone line appears. Pull-to-refresh and
 * load-more both change that request's skip offset and reuse the same fetch method. That method
 * fills the adapter, which the paging offset and the empty-view switch then read.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.renladex.bike.ui.user.adapter.CreditAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.renladex.bike.util.SpanableUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.util.ToastUtil;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import rx.functions.Action1;

public class MyCreditListActivity extends BaseUiActivity {

    @BindView(R.id.x_recycler_view)
    XRecyclerView rvCredit;
    @BindView(R.id.empty)
    View tvEmpty;
    @BindView(R.id.tv_service_tel)
    TextView tvServiceTel;
    /**
     * Holds every row loaded so far; its item count is the skip offset for the next page.
     */
    CreditAdapter mCreditAdapter;
    //入参：交易类型
    IncomeAndExpensesKind kind = null;
    /**
     * Created once in init and changed in place by refresh and load-more, so each fetch sends
     * whatever skip was set last.
     */
    AccountTransactionRequest request;


    private static final String INCOMEANDEXPENSESKIND ="INCOMEANDEXPENSESKIND";

    /**
     * A null kind is left out of the intent, so the opened screen keeps kind null and shows the
     * unfiltered title.
     */
    public static void launchForm(Context context, IncomeAndExpensesKind kind) {
        Intent intent = new Intent(context, MyCreditListActivity.class);
        if (kind != null)
            intent.putExtra(INCOMEANDEXPENSESKIND,kind);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit_list);
        ButterKnife.bind(this, this);
        init();
    }

    private void init (){

        mCreditAdapter = new CreditAdapter(this);
        rvCredit.setAdapter(mCreditAdapter);
        rvCredit.setLayoutManager(new LinearLayoutManager(this));
        rvCredit.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // Adds 2 to the adapter's count and hides the first and last positions;
                        // with 5 items, dividers at positions 0 and 6 are hidden.
                        int itemCount = parent.getAdapter().getItemCount() + 2;
                        return position == itemCount -1 || position == 0;
                    }
                })
                .color(getResources().getColor(R.color.line_2))
                .size(1)
                .build());

        rvCredit.setLoadingMoreEnabled(true);
        rvCredit.setRefreshHeader(new XRecyclerRefreshView(this));
        rvCredit.setFootView(new XRecyclerLoadingMoreView(this));
        
        // The extra is optional; without it kind stays null.
        if (getIntent().getSerializableExtra(INCOMEANDEXPENSESKIND) != null) {
            kind = (IncomeAndExpensesKind) getIntent().getSerializableExtra(INCOMEANDEXPENSESKIND);
        }
        // Only Outgo and null set a title here; any other kind keeps the layout's existing title.
        if(kind != null){
            switch (kind){
                case Outgo:
                navigationBar.setTitleText(R.string.P2_2_S1_4);
                break;
                default:
                    break;
            }
        }else{
            navigationBar.setTitleText(R.string.P2_2_1_S1_1);
        }

        // Starts at skip 0; kind may be null here.
        request = new AccountTransactionRequest(AccountKind.CreditPoint,kind,0);

        // Only this first load shows the blocking dialog; refresh and load-more rely on the list's
        // own indicators.
        requetData(true);

        rvCredit.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The adapter is cleared before fetching, so a refresh replaces the rows instead
                // of appending to them.
                mCreditAdapter.clear();
                request.skip=0;
                requetData(false);
            }

            @Override
            public void onLoadMore() {
                // With 20 rows shown, the next page is requested with skip 20.
                request.skip=mCreditAdapter.getItemCount();
                requetData(false);
            }
        });
    }

    private void requetData(boolean shouldShowLoading){
        if (shouldShowLoading) {
            showLoadingDialog(this);
        }
        ApiClient.requestGetAccountTransaction(MyCreditListActivity.this,request).subscribe(new Action1<AccountTransactionResponse>() {
            @Override
            public void call(AccountTransactionResponse accountTransactionResponse) {
                    // Appends rather than replaces, so paging builds up the list.
                    mCreditAdapter.addItems(accountTransactionResponse.data.items);
                // The empty view is shown only when nothing has been loaded at all, including
                // across earlier pages.
                if (mCreditAdapter.getItemCount()>0){
                    rvCredit.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                    shouldShowServiceTel();
                }else {
                    rvCredit.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
                dismisLoading();
                shouldShowServiceTel();
                // Both indicators are stopped whichever gesture started the fetch.
                rvCredit.loadMoreComplete();
                rvCredit.refreshComplete();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                rvCredit.loadMoreComplete();
                rvCredit.refreshComplete();
                dismisLoading();
                // Any failure, even on refresh or load-more, shows the error text and closes the
                // screen.
                ToastUtil.showToast(throwable.getMessage());
                finish();
            }
        });
    }

    /**
     * The phone line is shown only for Outgo with at least one row; its HTML string is turned into
     * styled, clickable phone links.
     */
    private void shouldShowServiceTel(){
        if ((kind == IncomeAndExpensesKind.Outgo) && (mCreditAdapter.getItemCount() > 0)){
            tvServiceTel.setText(Html.fromHtml(getResources().getString(R.string.P2_2_3_S1_1)));
            SpanableUtil.addHrefClickCustomTel(MyCreditListActivity.this, tvServiceTel, getResources().getColor(R.color.purple_4));
            tvServiceTel.setVisibility(View.VISIBLE);
        }else {
            tvServiceTel.setVisibility(View.GONE);
        }
    }
}
