/*
 * Lists the user guide categories in a pull-to-refresh list and opens the detail screen for a
 * tapped category. onCreate sets up the list and adapter and starts the first request. requestFaq
 * fetches one batch and appends it to the adapter. On success and on either kind of failure it
 * ends both the loading dialog and the refresh indicator. Only pull-down refresh is enabled; it
 * clears the adapter and fetches again from the start.
 */
package com.renladex.bike.ui.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ArticlesCategory;
import com.renladex.bike.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;

import java.util.ArrayList;
import java.util.Map;

public class UserGuideActivity extends BaseUiActivity implements AdapterView.OnItemClickListener {

    /**
     * Extra keys shared with UserGuideDetailsActivity, which reads the category id and name under
     * them.
     */
    public static final String INTENT_KEY_CATEGORYID = "category_id";
    public static final String INTENT_KEY_CATEGORY_NAME = "category_name";
    private UserGuideAdapter adapter;
    private PullToRefreshListView refreshListView;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, UserGuideActivity.class);
        context.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_0_S1_7);
        setContentView(R.layout.activity_pull_to_refresh_list_view);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Pull-down only, and the pull-up handler below is empty, so the screen never asks for a
        // batch past the first one sent with take 20.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Cleared before the request because getParams_2 computes skip from the adapter's
                // count.
                adapter.clean();
                requestFaq();
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        ListView listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        adapter = new UserGuideAdapter(this);
        listView.setAdapter(adapter);

        // The adapter has to exist before this first request, since getParams_2 reads its count.
        requestFaq();
    }

    private void requestFaq() {
        // Shown for every request, pull-down refreshes included.
        showLoadingDialog(getContext());
        ApiClient.requestGetArticlesCategories(toString(), new ApiCallback<ArticlesCategory>() {
            @Override
            public void onSuccess(Map<String, String> headers, ArticlesCategory response) {
                ArrayList<ArticlesCategory.Data.Category> items = response.data.items;
                adapter.addCategory(items);
                adapter.notifyDataSetChanged();
                setRefreshFinished();
                dismisLoading();
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers,
                                  Throwable throwable, String errorMsg) {
                // Both failure callbacks end the same refresh indicator and loading dialog as
                // success before showing the status toast, so neither is left running.
                setRefreshFinished();
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(statusCode, errorMsg);
            }

            @Override public void onApiStatusCode(int apiStatusCode,
                                                  Map<String, String> headers,
                                                  String errorMsg) {
                setRefreshFinished();
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(apiStatusCode, errorMsg);
            }
        }, getParams_2());
    }

    private void setRefreshFinished() {
        refreshListView.onRefreshComplete();
    }

    /**
     * Adds paging and parent filter entries to the map from getAdsParamsMap and serializes it with
     * StringUtil.mapToString; on the first load skip is 0 and take is the string 20.
     */
    private String getParams_2() {
        Map<String, Object> map  = MainApplication.getApplication().getAdsParamsMap();
        map.put("skip", getCategoryListSize());
        map.put("take", "20");
        map.put("ParentCode", "UserGuide");
        return StringUtil.mapToString(map);
    }

    private int getCategoryListSize() {
        return adapter.getCount();
    }

    /**
     * The row id l, cast to int, is used as the adapter index rather than the position i; a null
     * item starts nothing.
     */
    @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ArticlesCategory.Data.Category category = (ArticlesCategory.Data.Category) adapter.getItem(
           (int)l);
        if (category != null) {
            Intent intent = new Intent(this, UserGuideDetailsActivity.class);
            intent.putExtra(INTENT_KEY_CATEGORYID, category.id);
            intent.putExtra(INTENT_KEY_CATEGORY_NAME, category.name);
            startActivity(intent);
        }
    }
}
