/*
 * Shows the trips of completed orders in a paged XRecyclerView and opens RouteDetailActivity for a
 * tapped trip. onCreate builds one shared Order request, and requestData sends it. The refresh and
 * load-more listeners change its skip field before each call. Each response is split into its
 * items, and each item becomes a list of LocalTrip rows appended to the adapter. loadedOrders
 * counts those items to drive both skip and the no-more flag against the server's count. When an
 * order id is passed in, the query is limited to that order, a hint is shown and pull-to-refresh
 * is off.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.model.LocalTrip;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.response.Order.Item;
import com.renladex.bike.model.response.Order.Trip;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.RouteDetailActivity;
import com.renladex.bike.ui.bike.adapter.RouteAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class JourneyActivity extends BaseUiActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    private static final String ORDERID = "ORDERID";
    @BindView(R.id.x_recycler_view)
    XRecyclerView mRecyclerView;

    RouteAdapter adapter;

    private String orderId;
    @BindView(R.id.empty)
    View tvEmpty;
    @BindView(R.id.tv_hint)
    TextView tvHint;

    /**
     * A null or empty orderId means no order filter, so every completed order is listed.
     */
    public static void launchForm(Context context, String orderId) {
        Intent intent = new Intent(context, JourneyActivity.class);
        intent.putExtra(ORDERID, orderId);
        context.startActivity(intent);
    }

    /**
     * Total number of matching orders, as reported by the most recent response.
     */
    private int totalCount;

    /**
     * Number of items received since the last refresh. It rises by one per item in onNext and is
     * reset to zero in onRefresh.
     */
    private int loadedOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_trip);

        ButterKnife.bind(this,  this);

        navigationBar.setTitleText(R.string.P2_0_S1_5);

        orderId = getIntent().getStringExtra(ORDERID);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // The divider is hidden at position 0 and at the last position of a range
                        // two longer than the adapter's item count. For example, with 3 items the
                        // count is 5, so positions 0 and 4 get no divider.
                        int count = parent.getAdapter().getItemCount() + 2;
                        return (position == count - 1 || position == 0);
                    }
                })
                .color(getResources().getColor(R.color.bg_gray))
                .size(40)
                .build());
        mRecyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
        mRecyclerView.setFootView(new XRecyclerLoadingMoreView(this));

        adapter = new RouteAdapter(this);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);

        order = new Order();
        // Single-order mode: the request is filtered by id, the title is a fixed string, the
        // trip-count hint is shown and refresh is disabled.
        if (!TextUtils.isEmpty(orderId)) {
            order.orderId = orderId;
            navigationBar.setTitleText("骑行行程");
            tvHint.setVisibility(View.VISIBLE);
            mRecyclerView.setPullRefreshEnabled(false);
        } else {
            mRecyclerView.setPullRefreshEnabled(true);
            tvHint.setVisibility(View.GONE);
        }
        // skip is the offset of the first result. Each load-more sets it to the number of orders
        // already loaded.
        order.skip = 0;
        order.status = OrderStatus.Completed;
        // Asking for trips makes each item carry the trips list that the map step iterates.
        order.includes = new OrderInclude[]{OrderInclude.trips};
        requestData(true);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Skip and the counter are reset, and the adapter is cleared, before the request.
                // Otherwise the first page would be appended after the old rows. No dialog is
                // shown here.
                order.skip = 0;
                loadedOrders = 0;
                adapter.clear();
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                // The next page starts after every item received so far. For example, after 20
                // items arrive, skip becomes 20.
                order.skip = loadedOrders;
                requestData(true);
            }
        });

    }

    private Order order;

    /**
     * The flag only controls whether the loading dialog opens. The dialog is dismissed in the
     * next, error and completion handlers alike.
     */
    private void requestData(boolean shouldshowLoging) {
        if(shouldshowLoging){
            showLoadingDialog(getContext());
        }
        ApiClient.requestGetOrder(this, order)
                .flatMap(new Func1<GetOrderResponse, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(GetOrderResponse order) {
                        totalCount = order.data.count;
                        // The empty view shows only when the adapter holds nothing and this page
                        // has no items. After a refresh the adapter was cleared first, so an empty
                        // refresh shows it.
                        tvEmpty.setVisibility(adapter.getItemCount() == 0 && (order.data.items == null || order.data.items.size() == 0) ? View.VISIBLE : View.INVISIBLE);
                        // A null item list becomes an empty stream, so onNext never fires and only
                        // the completion handler runs.
                        return  Observable.from(order.data.items == null ? new ArrayList<Item>() : order.data.items);
                    }
                })
                .map(new Func1<Item, List<LocalTrip>>() {
                    @Override
                    public List<LocalTrip> call(Item item) {
                        // One list is built per item. A null trips list makes the loop throw, and
                        // that reaches the error handler.
                        List<LocalTrip> localTrips = new ArrayList<>();
                        //获取到返回的列表数据,构造LocalTrip对象
                        for (Trip trip : item.trips) {
                            // Distance and both ids are turned into strings by concatenation with
                            // an empty string.
                            LocalTrip localTrip = new LocalTrip(item.bikeCode, trip.stoppedAt, trip.startedAt, trip.distance + "", item.billingCode, trip.id + "", item.id + "");
                            localTrips.add(localTrip);
                        }
                        return localTrips;
                    }
                })
                .subscribe(new Action1<List<LocalTrip>>() {
                    @Override
                    public void call(List<LocalTrip> localTrips) {
                        // The hint is overwritten for each item, so after a page it shows the trip
                        // count of the last item only.
                        tvHint.setText(getString(R.string.my_trip_hint,localTrips.size()));
                        adapter.addItems(localTrips);
                        // Counts items, not trips. For example, with a count of 25 the flag turns
                        // on once the 25th item arrives.
                        loadedOrders++;
                        mRecyclerView.loadMoreComplete();
                        mRecyclerView.refreshComplete();
                        // No more pages once at least totalCount orders have been loaded.
                        mRecyclerView.setNoMore(totalCount <= loadedOrders);
                        dismisLoading();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The counters stay as they were, so the next load-more asks for the same
                        // skip again.
                        throwable.printStackTrace();
                        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                        dismisLoading();
                        mRecyclerView.loadMoreComplete();
                        mRecyclerView.refreshComplete();
                        mRecyclerView.setNoMore(totalCount <= loadedOrders);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Also handles a page with no items, where onNext never ran, by ending the
                        // refresh and load-more states.
                        dismisLoading();
                        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                        mRecyclerView.loadMoreComplete();
                        mRecyclerView.refreshComplete();
                        mRecyclerView.setNoMore(totalCount <= loadedOrders);
                    }
                });

    }

    @Override
    public void onItemClick(int pos) {
        // pos indexes the adapter's LocalTrip rows, and each row carries the trip id and order id
        // it was built with.
        RouteDetailActivity.launchForm(this, adapter.getItem(pos).tripId, adapter.getItem(pos).orderId);
    }
}
