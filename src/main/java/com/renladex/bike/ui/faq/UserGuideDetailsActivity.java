/*
 * Shows the articles of one user guide category as a paged pull-to-refresh list whose rows expand
 * to show the article text. The category is chosen by the id and name extras from
 * UserGuideActivity. requestFaq asks for the next page, starting at the adapter's current count.
 * maybeLastPage then turns pull-up loading on or off from the size of each response. Pull-down
 * clears the adapter and starts over, pull-up appends the next page, and a tap toggles a row
 * through the adapter.
 */
package com.renladex.bike.ui.faq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserGuideDetailsActivity extends BaseUiActivity implements AdapterView.OnItemClickListener {

    private long categoryId;
    /**
     * Sent as take with each request and also used as the threshold in maybeLastPage, so a full
     * page is judged against the same size that was asked for.
     */
    private final int DEFAULT_PAGE_COUNT = 20;
    private UserGuideDetailsAdapter adapter;
    private PullToRefreshListView refreshListView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing.
        categoryId = intent.getLongExtra(UserGuideActivity.INTENT_KEY_CATEGORYID, 0);
        getNavigationBar().setTitleText(intent.getStringExtra(UserGuideActivity.INTENT_KEY_CATEGORY_NAME));
        setContentView(R.layout.activity_pull_to_refresh_list_view);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);

        // No mode is set here; the first successful response sets it through maybeLastPage.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.clean();
                requestFaq();
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Appends: skip equals the rows already loaded, for example 20 after one full
                // page.
                requestFaq();
            }
        });
        ListView listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        adapter = new UserGuideDetailsAdapter(this);
        listView.setAdapter(adapter);

        requestFaq();
    }

    /**
     * The loading dialog is shown only while the list is empty, that is on the first load or right
     * after pull-down cleared it; page loads rely on the pull indicator alone.
     */
    private void requestFaq() {
        requestFaq(getCategoryListSize() == 0);
    }

    /**
     * showLoading is captured so each callback dismisses only a dialog this call showed.
     */
    private void requestFaq(final boolean showLoading) {
        if (showLoading) {
            showLoadingDialog(getContext());
        }
        ApiClient.requestGetArticles(toString(), new ApiCallback<Articles>() {
            @Override
            public void onSuccess(Map<String, String> headers, Articles response) {
                setRefreshFinished();
                ArrayList<Articles.Data.Article> items = response.data.items;
                // The page size is measured before appending, and a null list counts as 0, which
                // turns pull-up off.
                maybeLastPage(items == null ? 0 : items.size());
                adapter.addArticle(items);
                adapter.notifyDataSetChanged();
                if (showLoading) {
                    dismisLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable,
                                  String errorMsg) {
                setRefreshFinished();
                if (showLoading) {
                    dismisLoading();
                }
                // Transport failures are reported from the status code and throwable rather than
                // from the error message.
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }

            @Override public void onApiStatusCode(int apiStatusCode,
                                                  Map<String, String> headers,
                                                  String errorMsg) {
                setRefreshFinished();
                if (showLoading) {
                    dismisLoading();
                }
                ResponseErrorHandler.showApiStatusToast(apiStatusCode, errorMsg);
            }
        }, getParams_2());
    }

    // A full page means more may follow, so pull-up loading stays enabled
    private void maybeLastPage(long count) {
        // For example, 20 items keeps BOTH, while 7 items switches to PULL_FROM_START, so pulling
        // up stops requesting pages.
        if (count >= DEFAULT_PAGE_COUNT) {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void setRefreshFinished() {
        refreshListView.onRefreshComplete();
    }

    /**
     * Built from a fresh map each time; with 40 rows loaded it asks for skip 40 and take 20 in
     * this category, with include set to Bodys.
     */
    private String getParams_2() {
        Map<String, Object> map = new HashMap<>();
        map.put("skip", getCategoryListSize());
        map.put("take", DEFAULT_PAGE_COUNT);
        map.put("CategoryId", categoryId);
        map.put("include", "Bodys");
        return StringUtil.mapToString(map);
    }

    private int getCategoryListSize() {
        return adapter.getCount();
    }

    /**
     * The adapter's getItemId returns the index, so l is the same index that getView compares when
     * deciding which row is open.
     */
    @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        adapter.openOrCloseItem(l);
    }
}
