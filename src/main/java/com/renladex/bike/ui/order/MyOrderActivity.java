/*
 * Shows a pull-to-refresh, load-more list of the user's completed orders along with their bills
 * and trips. onCreate sets up the XRecyclerView with its refresh header, load-more footer and
 * empty view, shows a loading dialog and requests the first page. After that, the loading listener
 * calls requestData with true for a refresh and false for the next page. Each response either
 * replaces or extends the OrderAdapter rows, and paging is marked finished once the shown rows
 * match the server's total count.
 */
package com.renladex.bike.ui.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.util.ListUtil;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

// 我的订单列表界面
public class MyOrderActivity extends BaseUiActivity {
  OrderAdapter adapter;
  @BindView(R.id.x_recycler_view) XRecyclerView mXRecyclerView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.common_recycler_view_with_empty);
    navigationBar.setTitleText("我的订单");
    ButterKnife.bind(this);
    adapter = new OrderAdapter(this);
    mXRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    // showLastDivider lets the visibility provider decide about the end positions; the divider
    // itself is a bg_gray band of size 40.
    mXRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).showLastDivider().visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
      // Hides the divider at position 0 and at item count plus one, so with 3 orders count is 5
      // and positions 0 and 4 get no divider.
      @Override public boolean shouldHideDivider(int position, RecyclerView parent) {
        // 数据项之外再加上头部和尾部两个位置
        int count = parent.getAdapter().getItemCount() + 2;
        // 第一个、最后一个不要分割线
        return (position == count - 1) || position == 0;
      }
    }).color(getResources().getColor(R.color.bg_gray)).size(40).build());
    mXRecyclerView.setPullRefreshEnabled(true);
    mXRecyclerView.setLoadingMoreEnabled(true);
    mXRecyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
    mXRecyclerView.setFootView(new XRecyclerLoadingMoreView(this));
    mXRecyclerView.setEmptyView(findViewById(R.id.empty));
    // The dialog opened here is closed by dismisLoading in both the success and the error callback
    // of requestData.
    showLoadingDialog(this);
    requestData(true);
    mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override public void onRefresh() {
        requestData(true);
      }

      @Override public void onLoadMore() {
        requestData(false);
      }
    });
  }

  private void requestData(boolean isFirstRequestPage) {
    Order request = new Order();
    if (isFirstRequestPage) {
      request.skip = 0;
    } else {
      // Paging is by offset: the next page skips the rows already held, so with 20 orders shown
      // the request sends skip 20.
      request.skip = adapter.getItemCount();
    }
    request.status = OrderStatus.Completed;
    request.includes = new OrderInclude[] { OrderInclude.bills, OrderInclude.trips };
    ApiClient.requestGetOrder(this, request).subscribe(orderResponse -> {
      // A first page always replaces the rows; an empty later page changes nothing.
      if (isFirstRequestPage) {
        // Loading more is re-enabled on every first page, so a refresh restarts paging after an
        // earlier no-more state.
        mXRecyclerView.setLoadingMoreEnabled(true);
        adapter.reset(orderResponse.data.items);
      } else if (!ListUtil.isEmpty(orderResponse.data.items)) {
        adapter.addItems(orderResponse.data.items);
      }
      if (isFirstRequestPage) {
        // The adapter is attached only after the first page arrives, and again on each refresh.
        mXRecyclerView.setAdapter(adapter);
      }
      mXRecyclerView.loadMoreComplete();
      mXRecyclerView.refreshComplete();
      // Paging stops when the shown rows equal the server's count; 35 rows against a count of 35
      // sets no-more, while 20 against 35 leaves it open.
      mXRecyclerView.setNoMore(adapter.getItemCount() == orderResponse.data.count);
      dismisLoading();
    }, throwable -> {
      dismisLoading();
      mXRecyclerView.loadMoreComplete();
      mXRecyclerView.refreshComplete();
    });
  }
}
