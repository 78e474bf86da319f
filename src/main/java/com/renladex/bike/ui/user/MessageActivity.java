/*
 * Shows a paged list of the member's messages, with pull-to-refresh, load-more and a one-tap "mark
 * all read". onCreate wires the navigation button, the list decoration, the adapter and the
 * loading listener, then fetches the first page. Every fetch goes through requestMessage, which
 * appends to the adapter and toggles the empty view. The shared messageRequest field carries the
 * paging state between refresh and load-more, so both change it before calling requestMessage.
 * Tapping an item marks it read locally and opens MessageDetailActivity, which then reports the
 * read to the server.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.MessageResponse;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.request.PutMessageRequest;
import com.renladex.bike.model.response.Message;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.user.adapter.MessageAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import rx.functions.Action1;

/**
 * Registers itself as the adapter's item-click listener, so onItemClick receives the tapped
 * position.
 */
public class MessageActivity extends BaseUiActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    @BindView(R.id.x_recycler_view)
    XRecyclerView recyclerView;
    MessageAdapter adapter;
    /**
     * Query reused for every fetch. Skip and LastId change between requests, while the other
     * filters set in onCreate stay fixed.
     */
    MessageRequest messageRequest;
    @BindView(R.id.empty)
    View tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_recycler_view_with_empty);
        ButterKnife.bind(this, this);
        navigationBar.setTitleText(R.string.P2_7_S1_1);
        navigationBar.addRightView(getString(R.string.message_list_all_read), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showDialogOkCancel(getContext(), getString(R.string.message_mark_all_has_readed), getString(R.string.message_cancel), getString(R.string.message_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingDialog(getContext());
                        // This local request shadows the messageRequest field, so the list query
                        // is left untouched.
                        PutMessageRequest messageRequest = new PutMessageRequest();
                        // "All" as the id asks the server to mark every message read in one call.
                        messageRequest.Ids = "All";
                        ApiClient.putMessageRead(messageRequest).subscribe(new Action1<ResponseModel>() {
                            @Override
                            public void call(ResponseModel responseModel) {
                                // The list is redrawn as read only after the server succeeds; on
                                // failure nothing changes except that the dialog closes.
                                adapter.setAllReaded(true);
                                adapter.notifyDataSetChanged();
                                dismisLoading();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dismisLoading();
                            }
                        });
                    }
                });

            }
        });
        messageRequest = new MessageRequest();
        // The first page starts at Skip 0 and asks for 20 messages per request.
        messageRequest.Skip = 0;
        messageRequest.Take = 20;
        messageRequest.MemberKind = "Member";
        messageRequest.IsRead = "";
        messageRequest.Include = "Content";

        recyclerView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        recyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this).showLastDivider().visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {

                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {

                        // the recycler view adds a refresh header and a loading footer to the items
                        int total = parent.getAdapter().getItemCount();
                        total += 2;
                        // Hides the divider at position 0, the refresh header, and at the last
                        // position, the loading footer. With 5 messages, total becomes 7, so
                        // positions 0 and 6 get no divider.
                        return position == total - 1 || position == 0;
                    }
                })

                        .color(getResources().getColor(R.color.bg_gray))
                        .size(DimenUtil.dpToPx(this, 20))
                        .build());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
        recyclerView.setFootView(new XRecyclerLoadingMoreView(this));
        adapter = new MessageAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // The first fetch runs before the loading listener is attached, so it counts as neither a
        // refresh nor a load-more.
        requestMessage(messageRequest);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes requestMessage see an empty adapter and show the loading
                // dialog, and keeps the new first page from being appended after old items.
                adapter.clear();
                messageRequest.LastId = "0";
                messageRequest.Skip = 0;
                requestMessage(messageRequest);
            }

            @Override
            public void onLoadMore() {
                // Skip grows by one per load-more while LastId names the last shown item; after a
                // refresh and two load-mores, Skip is 2.
                messageRequest.Skip++;
                // Assumes the adapter holds at least one item, since it reads the one at
                // getItemCount() - 1.
                messageRequest.LastId = ((Message.Item) adapter.getItem(adapter.getItemCount() - 1)).id;
                requestMessage(messageRequest);
            }
        });

    }

    public void requestMessage(MessageRequest messageRequest) {
        // The blocking dialog appears only when nothing is on screen yet, as on the first load or
        // after a refresh; load-more keeps the list visible and relies on the footer.
        if (adapter.getItemCount() <= 0) {
            showLoadingDialog(this, false, navigationBar.getBackView(), navigationBar.getRightView());
        }
        ApiClient.getMessage(messageRequest).subscribe(new Action1<MessageResponse>() {
            @Override
            public void call(MessageResponse messageResponse) {
                dismisLoading();
                adapter.addItems(messageResponse.data.items);
                // INVISIBLE rather than GONE keeps the empty view's space in the layout.
                tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                // Both states are ended because the same callback serves the first load, refresh
                // and load-more.
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
        }, new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable throwable) {
                // The base action handles the error first; the list then leaves its refresh and
                // loading states so the user can try again.
                super.call(throwable);
                dismisLoading();
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(int pos) {
        Message.Item message = adapter.getItem(pos);
        // Marked read locally at once; the server is updated by the detail screen.
        message.isRead = true;
        adapter.notifyDataSetChanged();
        MessageDetailActivity.launchForm(this, message);
    }
}
