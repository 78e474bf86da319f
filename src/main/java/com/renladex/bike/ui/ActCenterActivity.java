/*
 * Screen that lists activity items in a pull-to-refresh list with paging. onCreate binds views,
 * wires the list, adapter, footer and listeners, shows a spinner and loads the first page. A
 * pull-down sets isRefresh, so getParams_2 restarts at page 0 and the response replaces the list.
 * Pull-up or the footer's OnLoading clears isRefresh, so the next page is appended. Each success
 * sets mHasMore from whether a full page came back and switches the list mode, offering pull-up
 * only while more may exist. updateUI shows an error tip instead of an empty list. The phone
 * button opens a confirm dialog that calls a number from AppSettings, falling back to a string
 * resource.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ActivitiesResponse;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.ActivityItem;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.ActCenterAdapter;
import com.renladex.bike.ui.weight.LoadMoreFooter;
import com.renladex.bike.util.OpenAdsIntent;
import com.renladex.bike.util.StringUtil;
import com.renladex.bike.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActCenterActivity extends BaseUiActivity {

  @BindView(R.id.ivLoading) ImageView mIVLoading;
  @BindView(R.id.rlLoading) RelativeLayout mRLLoading;
  @BindView(R.id.ptrActCenter) PullToRefreshListView mLVActCenter;
  @BindView(R.id.tvErrorTip) TextView mTVErrorTip;

  private Animation mLoadingAnim;

  private ActCenterAdapter mActAdapter;
  private List<ActivityItem> mListAct;

  private LoadMoreFooter mLoadMoreFooter;
  private String mLatestRefreshTime = null;
  /**
   * True when the next response should replace the list; getParams_2 also uses it to restart at
   * page 0.
   */
  private boolean isRefresh = true;
  /**
   * Pages loaded since the last refresh, multiplied by pageCount to form the skip offset.
   */
  private int curPage = 0;
  /**
   * Page size sent as take, and the item count that means another page may exist.
   */
  private int pageCount = 10;
  private boolean mHasMore = true;

  private LoadMoreFooter.OnLoadMore mOnLoadMore = new LoadMoreFooter.OnLoadMore() {
    @Override public void OnStartLoad() {

    }

    @Override public void OnLoading() {
      // Clearing isRefresh first makes getParams_2 keep curPage and makes onLoadSucceed append.
      isRefresh = false;
      loadActivities();
    }

    @Override public void OnLoaded() {

    }

    @Override public void OnNoMore() {

    }
  };

  private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
      isRefresh = true;
      // The footer is hidden during a pull-down so only the header shows progress.
      mLoadMoreFooter.getView().setVisibility(View.GONE);
      if (mLatestRefreshTime != null && !mLatestRefreshTime.isEmpty()) {
        mLVActCenter.getLoadingLayoutProxy(true, false)
            .setLastUpdatedLabel(mLatestRefreshTime);
      }
      mLatestRefreshTime = null;

      loadActivities();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
      Log.i("refresh", "onPullUpToRefresh: " + mHasMore);

      // Pull-up starts a load only while the last response reported more items.
      if (mHasMore) {
        isRefresh = false;
        mLoadMoreFooter.loadMore();
      }
    }
  };

  private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Looks up by row id rather than position, so it depends on the adapter's ids matching its
      // item indexes. A null item, or one without data, is ignored.
      ActivityItem item = (ActivityItem) mActAdapter.getItem(Long.valueOf(id).intValue());
      DebugLog.i("onItemClick [position:" + position + ", id:" + id + "]");
      if (item != null && item.data != null) {
        OpenAdsIntent.openIntent(ActCenterActivity.this, item.kind, item.data);
      }
    }
  };

  public static void launchFrom(Context ctx) {
    // Signed-out users are sent to sign-in and the screen is not opened.
    if (!LoginLibrary.getInstance().isUserSignedIn()) {
      LoginLibrary.getInstance().goSignIn();
    } else {
      Intent intent = new Intent(ctx, ActCenterActivity.class);
      ctx.startActivity(intent);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_act_center);

    ButterKnife.bind(this);

    initView();

    showLoading();

    // isRefresh starts true, so the first request asks for page 0.
    loadActivities();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Stops the spinner animation if a request is still pending when the screen closes.
    hideLoading();
  }

  private void initView() {
    navigationBar.setTitleText(getString(R.string.act_center_title));

    mLoadMoreFooter = new LoadMoreFooter(this, mOnLoadMore);
    mLVActCenter.getRefreshableView().addFooterView(mLoadMoreFooter.getView());
    mListAct = new ArrayList<>();

    mActAdapter = new ActCenterAdapter(this, mListAct);
    mLVActCenter.setAdapter(mActAdapter);
    mLVActCenter.setOnItemClickListener(mItemClickListener);
    mLVActCenter.setOnRefreshListener(mRefreshListener);

    mLVActCenter.setMode(PullToRefreshBase.Mode.BOTH);

    // The pull-up loading layout is emptied and hidden; paging feedback comes from the footer
    // added above.
    mLVActCenter.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
    mLVActCenter.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
    mLVActCenter.getLoadingLayoutProxy(false, true).setPullLabel("");
    mLVActCenter.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
    mLVActCenter.getLoadingLayoutProxy(false, true).setReleaseLabel("");
    mLVActCenter.getLoadingLayoutProxy(false, true).setHeaderViewVisible(false);
    mLVActCenter.getLoadingLayoutProxy(false, true).setPointToLineVisible(false);

    mLVActCenter.getLoadingLayoutProxy(true, false).setHeaderViewVisible(false);
    mLVActCenter.getLoadingLayoutProxy(true, false).setPointToLineVisible(true);
    mLVActCenter.getLoadingLayoutProxy(true, false).setLoadingDrawable(null);
    mLVActCenter.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
    mLVActCenter.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.ptr_pull));
    mLVActCenter.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.ptr_refreshing));
    mLVActCenter.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.ptr_release));

    mLVActCenter.setVisibility(View.VISIBLE);
    mTVErrorTip.setVisibility(View.GONE);
  }

  private void onLoadFailed(String msg, boolean bHasMore) {
    DebugLog.i("onLoadFailed: " + msg);
    // Both failure paths pass false, so a failed load stops pull-up paging until a later success
    // turns it back on. Items already shown stay.
    mHasMore = bHasMore;
    mLVActCenter.onRefreshComplete();
    mLoadMoreFooter.setState(2, bHasMore);
    if (bHasMore) {
      mLVActCenter.setMode(PullToRefreshBase.Mode.BOTH);
    } else {
      mLVActCenter.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }
    updateUI();
  }

  private void onLoadSucceed(List<ActivityItem> listAct, boolean hasMore) {
    DebugLog.i("onLoadSucceed");
    mHasMore = hasMore;
    mLVActCenter.onRefreshComplete();
    mLoadMoreFooter.setState(2, hasMore);
    if (isRefresh) {
      // The old list is cleared only once the refresh succeeds, so it stays visible during a
      // reload and after a failed refresh.
      mListAct.clear();
    }
    mListAct.addAll(listAct);
    if (hasMore) {
      mLVActCenter.setMode(PullToRefreshBase.Mode.BOTH);
    } else {
      mLVActCenter.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }
    updateUI();
  }

  private void updateUI() {
    // An empty list shows the error tip in place of the list.
    if (mListAct.size() > 0) {
      mTVErrorTip.setVisibility(View.GONE);
      mLVActCenter.setVisibility(View.VISIBLE);
      mActAdapter.notifyDataSetChanged();
    } else {
      mTVErrorTip.setVisibility(View.VISIBLE);
      mLVActCenter.setVisibility(View.GONE);
    }
  }

  private void loadActivities() {
    // getParams_2 is evaluated here, before the request is sent, so the caller must already have
    // set isRefresh.
    ApiClient.requestActivities(toString(), new ApiCallback<ActivitiesResponse>() {
      public void onFailure(int errCode, Map<String, String> headers, Throwable tr, String message) {
        hideLoading();
        ResponseErrorHandler.showApiStatusToast(errCode, message);
        onLoadFailed(message, false);
      }

      public void onApiStatusCode(int errCode, Map<String, String> headers, String message) {
        hideLoading();
        ResponseErrorHandler.showApiStatusToast(errCode, message);
        onLoadFailed(message, false);
      }

      @Override public void onSuccess(Map<String, String> headers, ActivitiesResponse result) {
        hideLoading();
        // Example with pageCount 10: a refresh sends skip 0, curPage becomes 1, and the next
        // pull-up sends skip 10.
        curPage++;
        // A full page of 10 items means more may exist, while 7 items ends paging. If the last
        // page holds exactly 10, one more request returns 0 items and then ends paging.
        boolean hasMore = result.data.items.size() == pageCount;
        onLoadSucceed(result.data.items, hasMore);
      }
    }, getParams_2());
  }

  private String getParams_2() {
    if (isRefresh) {
      curPage = 0;
    }

    Map<String, Object> map = MainApplication.getApplication().getActivitiesParamsMap();
    // put replaces skip and take from any earlier call on the map returned by MainApplication.
    map.put("skip", curPage * pageCount);
    map.put("take", pageCount);

    return StringUtil.mapToString(map);
  }

  private void showLoading() {
    // Loaded once and reused by every later showLoading.
    if (mLoadingAnim == null) {
      mLoadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
      LinearInterpolator lin = new LinearInterpolator();
      mLoadingAnim.setInterpolator(lin);
    }
    mRLLoading.setVisibility(View.VISIBLE);
    mIVLoading.startAnimation(mLoadingAnim);
  }

  private void hideLoading() {
    // Acts only while the overlay is visible, so repeated calls from the callbacks and onDestroy
    // do nothing extra.
    if (mRLLoading.getVisibility() == View.VISIBLE) {
      if (mLoadingAnim != null) {
        mLoadingAnim.cancel();
      }
      mRLLoading.setVisibility(View.GONE);
    }
  }

  @OnClick(R.id.tvTel) public void onClickPhone() {
    String phone = "";
    // getAppSettings returns an empty Data when nothing is cached, so ActivityTel may be empty and
    // the string-resource number is used instead.
    if (AppSettings.getInstance().getAppSettings() != null) {
      phone = AppSettings.getInstance().getAppSettings().ActivityTel;
    }
    if (TextUtils.isEmpty(phone)) {
      phone = getString(R.string.act_center_phone_number);
    }
    // Effectively final copy needed by the click lambda below.
    final String phoneNumber = phone;
    Spanned title = GoBikeHtml.fromHtml(getContext(), R.string.act_center_phone, phoneNumber);

    // The OK button's listener dials the chosen number through Util.callServiceTel.
    DialogUtil.showDialogOkCancel(getContext(),
        title,
        getString(R.string.P1_0_D2_2),
        getString(R.string.call),
        (View.OnClickListener) v -> Util.callServiceTel(getContext(), phoneNumber)
    );
  }
}
