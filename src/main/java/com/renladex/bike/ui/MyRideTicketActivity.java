/*
 * Shows the signed-in user's ride tickets in three swipeable tabs (unused, used, expired), each a
 * paged list loaded from the server. Every tab index 0–2 keys a set of parallel sparse maps: tab
 * title, server status string, skip offset, page size, item list, adapter and list view. A list
 * view's reload or load-more callback calls loadRideTicket, whose response goes to onLoadSucceed
 * or onLoadFailed to update that tab's list and offset. initView must run after ButterKnife
 * binding, since it uses the bound tab layout, pager and root.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.RideTicketResponse;
import com.renladex.bike.model.request.RideTicketRequest;
import com.renladex.bike.model.response.RideTicketItem;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.ui.adapter.MyRideTicketAdapter;
import com.renladex.bike.ui.weight.CurtainView;
import com.renladex.bike.ui.weight.LLYListView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyRideTicketActivity extends BaseUiActivity {

    /**
     * Intent extra key carrying the tab index to open; read in initView.
     */
    private static final String SHOW_TICKET_TYPE = "show_ticket_type";

    @BindView(R.id.tlTitles)
    TabLayout mTLTitles;
    @BindView(R.id.vpContent)
    ViewPager mVPContent;

    @BindView(R.id.rlRoot) RelativeLayout mRLRoot;


    /**
     * Page size sent as take for every tab; onLoadSucceed compares a page's item count with it to
     * decide whether more pages exist.
     */
    private static final int DEFAULT_PAGE_COUNT = 20;
    private SparseArray<String> mMapTitles;
    private SparseArray<String> mMapStatus;
    /**
     * Per-tab count of items already loaded, used as the next request's skip; 0 means nothing is
     * loaded yet, which makes the next success clear the list and makes selecting the tab start a
     * refresh.
     */
    private SparseIntArray mMapSkip;
    private SparseIntArray mMapTake;
    /**
     * Per-tab item lists; each is the same list object handed to that tab's adapter, so
     * onLoadSucceed edits them in place rather than replacing them.
     */
    private SparseArray<List<RideTicketItem>> mMapTicketData;
    private SparseArray<MyRideTicketAdapter> mMapAdapters;
    private SparseArray<LLYListView> mMapContentViews;

    /**
     * Opens the activity on its default tab, or starts sign-in and returns without opening it when
     * no user is signed in.
     */
    public static void launchFrom(Context ctx) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }
        Intent intent = new Intent(ctx, MyRideTicketActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Same as the other launchFrom, but asks for the tab given by type (TYPE_UNUSED, TYPE_USED or
     * TYPE_EXPIRED); any other value falls back to the unused tab.
     */
    public static void launchFrom(Context ctx, int type) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }
        Intent intent = new Intent(ctx, MyRideTicketActivity.class);
        intent.putExtra(SHOW_TICKET_TYPE, type);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ride_ticket);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Target tab width in dp; setUpIndicatorWidth centres each tab in its third of the screen with
     * margins that shrink it to this width.
     */
    private static final int TAB_WIDTH_IN_DP = 80;

    /**
     * Tab indexes; they match the keys 0–2 of every per-tab map and the pager positions.
     */
    public static final int TYPE_UNUSED = 0;
    public static final int TYPE_USED = 1;
    public static final int TYPE_EXPIRED = 2;

    /**
     * Builds the guide overlay, the per-tab maps and views, wires the tabs to the pager, and
     * starts the first load for the requested tab.
     */
    private void initView() {
        navigationBar.setTitleText(getString(R.string.my_ride_ticket_title));
        navigationBar.addRightView(getString(R.string.my_ride_ticket_guide),
                (View view) -> onClickGuide());

        // The guide overlay fills the space under the navigation bar; both the bar's guide button
        // and the overlay's OK button toggle it through onRopeClick.
        mCurtainView = new CurtainView(this, R.layout.layout_my_ride_ticket_guide);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, navigationBar.getId());
        mRLRoot.addView(mCurtainView, params);

        TextView btnIKnow = (TextView) mCurtainView.findViewById(R.id.btnOK);
        btnIKnow.setOnClickListener((View view) -> mCurtainView.onRopeClick());

        // Index 0 holds the unformatted resource for now; getUnusedTitle replaces it with the
        // formatted text at the end of initView.
        mMapTitles = new SparseArray<>();
        mMapTitles.put(0, getString(R.string.my_ride_ticket_unused));
        mMapTitles.put(1, getString(R.string.my_ride_ticket_used));
        mMapTitles.put(2, getString(R.string.my_ride_ticket_expired));

        // Status strings sent to the server as the ticket filter for each tab.
        mMapStatus = new SparseArray<>();
        mMapStatus.put(0, "Unused");
        mMapStatus.put(1, "Used");
        mMapStatus.put(2, "Expired");

        mMapSkip = new SparseIntArray();
        mMapSkip.put(0, 0);
        mMapSkip.put(1, 0);
        mMapSkip.put(2, 0);

        mMapTake = new SparseIntArray();
        mMapTake.put(0, DEFAULT_PAGE_COUNT);
        mMapTake.put(1, DEFAULT_PAGE_COUNT);
        mMapTake.put(2, DEFAULT_PAGE_COUNT);

        mMapTicketData = new SparseArray<>();
        mMapTicketData.put(0, new ArrayList<>());
        mMapTicketData.put(1, new ArrayList<>());
        mMapTicketData.put(2, new ArrayList<>());

        mMapAdapters = new SparseArray<>();
        mMapAdapters.put(0, new MyRideTicketAdapter(this, mMapTicketData.get(0)));
        mMapAdapters.put(1, new MyRideTicketAdapter(this, mMapTicketData.get(1)));
        mMapAdapters.put(2, new MyRideTicketAdapter(this, mMapTicketData.get(2)));

        // Each list view gets its own listener so its loads and refreshes stay tied to its tab
        // index.
        mMapContentViews = new SparseArray<>();
        LLYListView lvUnused = new LLYListView(this);
        lvUnused.setOnLLYListViewListener(mUnusedListener);
        lvUnused.setAdapter(mMapAdapters.get(TYPE_UNUSED));
        mMapContentViews.put(TYPE_UNUSED, lvUnused);
        LLYListView lvUsed = new LLYListView(this);
        lvUsed.setOnLLYListViewListener(mUsedListener);
        lvUsed.setAdapter(mMapAdapters.get(TYPE_USED));
        mMapContentViews.put(TYPE_USED, lvUsed);
        LLYListView lvExpired = new LLYListView(this);
        lvExpired.setOnLLYListViewListener(mExpiredListener);
        lvExpired.setAdapter(mMapAdapters.get(TYPE_EXPIRED));
        mMapContentViews.put(TYPE_EXPIRED, lvExpired);

        TicketPagerAdapter mAdapter = new TicketPagerAdapter(mMapContentViews);
        mVPContent.setAdapter(mAdapter);

        mTLTitles.setTabMode(TabLayout.MODE_FIXED);
        mTLTitles.setupWithViewPager(mVPContent);
        mTLTitles.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                mVPContent.setCurrentItem(pos);
                // A tab with skip 0 has no loaded items, so selecting it starts a refresh; a tab
                // whose last load returned nothing keeps skip 0 and refreshes again each time it
                // is selected.
                if (mMapSkip.get(pos) == 0) {
                    // 第一次展示，下拉刷新
                    LLYListView lv = mMapContentViews.get(pos);
                    if (lv != null) {
                        lv.refresh();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Runs after setupWithViewPager has created the tabs, since it resizes the existing tab
        // views.
        setUpIndicatorWidth(mTLTitles);

        // 初始显示
        int showType = TYPE_UNUSED;
        if (getIntent() != null) {
            // A missing extra yields -1, which the check below maps to the unused tab; for example
            // launchFrom(ctx) opens TYPE_UNUSED, and launchFrom(ctx, 5) also opens TYPE_UNUSED.
            showType = getIntent().getIntExtra(SHOW_TICKET_TYPE, -1);
        }
        if (showType != TYPE_UNUSED
                && showType != TYPE_EXPIRED
                && showType != TYPE_USED) {
            // 非法
            showType = TYPE_UNUSED;
        }
        // The chosen tab's list is refreshed directly here, so the first tab shown loads without
        // waiting for a tab-selection event.
        mVPContent.setCurrentItem(showType);
        LLYListView listView = mMapContentViews.get(showType);
        if (listView != null) {
            listView.refresh();
        }
        updateUnusedTitle();
    }

    /**
     * Builds the unused tab title by formatting the resource with the user's coupon count (0 when
     * no user info exists) and stores it in mMapTitles so getPageTitle returns the same text.
     */
    private String getUnusedTitle() {
        int count = 0;
        UserInfo info = MainApplication.getApplication().getUserInfo();
        if (info != null) {
            count = info.couponsCount;
        }
        String strTitle = String.format(getString(R.string.my_ride_ticket_unused), count);
        mMapTitles.put(0, strTitle);
        return strTitle;
    }

    /**
     * Sets the unused tab's text directly; called at the end of initView and after each successful
     * load so the count follows the cached user info.
     */
    private void updateUnusedTitle() {
        if (mTLTitles != null) {
            String title = getUnusedTitle();
            mTLTitles.getTabAt(TYPE_UNUSED).setText(title);
        }
    }

    /**
     * Load-more requests the next page from the current skip; reload resets skip to 0 first so
     * onLoadSucceed replaces the list instead of appending. Tapping the error tip refreshes the
     * same tab.
     */
    private LLYListView.OnLLYListViewListener mUnusedListener = new LLYListView.OnLLYListViewListener() {
        @Override
        public void onLoadMore() {
            loadRideTicket(TYPE_UNUSED, mMapSkip.get(TYPE_UNUSED), mMapTake.get(TYPE_UNUSED));
        }

        @Override
        public void onReload() {
            DebugLog.i("on reload unused");
            mMapSkip.put(TYPE_UNUSED, 0);
            loadRideTicket(TYPE_UNUSED, mMapSkip.get(TYPE_UNUSED), mMapTake.get(TYPE_UNUSED));
        }

        @Override
        public void onClickItem(int pos) {
        }

        @Override
        public void onClickErrorTip() {
            LLYListView listView = mMapContentViews.get(TYPE_UNUSED);
            if (listView != null) {
                listView.refresh();
            }
        }
    };

    /**
     * Same pattern as mUnusedListener, bound to the used tab.
     */
    private LLYListView.OnLLYListViewListener mUsedListener = new LLYListView.OnLLYListViewListener() {
        @Override
        public void onLoadMore() {
            loadRideTicket(TYPE_USED, mMapSkip.get(TYPE_USED), mMapTake.get(TYPE_USED));
        }

        @Override
        public void onReload() {
            mMapSkip.put(TYPE_USED, 0);
            loadRideTicket(TYPE_USED, mMapSkip.get(TYPE_USED), mMapTake.get(TYPE_USED));
        }

        @Override
        public void onClickItem(int pos) {
        }

        @Override
        public void onClickErrorTip() {
            LLYListView listView = mMapContentViews.get(TYPE_USED);
            if (listView != null) {
                listView.refresh();
            }
        }
    };

    /**
     * Same pattern as mUnusedListener, bound to the expired tab.
     */
    private LLYListView.OnLLYListViewListener mExpiredListener = new LLYListView.OnLLYListViewListener() {
        @Override
        public void onLoadMore() {
            loadRideTicket(TYPE_EXPIRED, mMapSkip.get(TYPE_EXPIRED), mMapTake.get(TYPE_EXPIRED));
        }

        @Override
        public void onReload() {
            mMapSkip.put(TYPE_EXPIRED, 0);
            loadRideTicket(TYPE_EXPIRED, mMapSkip.get(TYPE_EXPIRED), mMapTake.get(TYPE_EXPIRED));
        }

        @Override
        public void onClickItem(int pos) {
        }

        @Override
        public void onClickErrorTip() {
            LLYListView listView = mMapContentViews.get(TYPE_EXPIRED);
            if (listView != null) {
                listView.refresh();
            }
        }
    };

    /**
     * Requests one page of tickets for a tab and routes the result to onLoadSucceed or
     * onLoadFailed for that same tab; the request is tagged with this activity's toString().
     */
    private void loadRideTicket(int type, int skip, int take) {
        DebugLog.i("load ride ticket:" + mMapStatus.get(type));
        String status = mMapStatus.get(type);
        // An unknown type or an invalid skip/take returns without a request and without calling
        // loadCompleted on any list view.
        if (TextUtils.isEmpty(status)) {
            DebugLog.w("unsupported ride ticket type");
            return;
        }
        if (skip < 0 || take <= 0) {
            DebugLog.w("request params is illegal");
            return;
        }

        RideTicketRequest request = new RideTicketRequest(status, skip, take);

        ApiClient.requestGetRideTicket(this.toString(), request).subscribe(response -> {
            RideTicketResponse rideTicket = (RideTicketResponse) response;
            // A null response or missing data is handled like a network error, so the list view
            // still leaves its loading state.
            if (rideTicket == null) {
                onLoadFailed(type);
                return;
            }
            if (rideTicket.data == null) {
                onLoadFailed(type);
                return;
            }

            onLoadSucceed(type, rideTicket);
        }, (Throwable throwable) -> onLoadFailed(type));
    }

    /**
     * Merges a page into the tab's list: skip 0 means a reload, so old items are dropped first;
     * otherwise items are appended.
     */
    private void onLoadSucceed(int type, RideTicketResponse response) {
        DebugLog.i("onLoadSucceed:" + type);
        LLYListView view = mMapContentViews.get(type);
        if (view == null) {
            DebugLog.w("failed to get the content view");
            return;
        }
        // An empty result ends paging and leaves skip unchanged; on a reload (skip 0) it also
        // empties the list.
        if (response.data.count == 0) {
            DebugLog.i("response data item count is 0");
            if (mMapSkip.get(type) == 0) mMapTicketData.get(type).clear();
            view.loadCompleted(false);
            return;
        }
        List<RideTicketItem> itemList = mMapTicketData.get(type);
        if (itemList == null) {
            DebugLog.w("illegal ride ticket type");
            return;
        }

        // Worked example with take 20: a first page of 20 items sets skip to 20 and reports more;
        // a second page of 7 sets skip to 27 and reports no more. A short page is thus treated as
        // the end.
        int skip = mMapSkip.get(type);
        if (skip == 0) {
            itemList.clear();
        }
        itemList.addAll(response.data.items);
        skip += response.data.items.size();
        mMapSkip.put(type, skip);

        int take = mMapTake.get(type);
        boolean bHasMore = response.data.items.size() == take;
        view.loadCompleted(bHasMore);

        updateUnusedTitle();
    }

    /**
     * Ends the tab's loading state and reports no further pages; the loaded items and skip are
     * left unchanged.
     */
    private void onLoadFailed(int type) {
        DebugLog.i("onLoadFailed:" + mMapStatus.get(type));
        LLYListView view = mMapContentViews.get(type);
        if (view == null) {
            DebugLog.w("failed to get the content view");
            return;
        }
        view.loadCompleted(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Makes the three tabs share the width equally and narrows each to TAB_WIDTH_IN_DP with side
     * margins, by reaching the TabLayout's private strip field through reflection. Example: a 1080
     * px screen gives 360 px per tab; if 80 dp is 240 px, margin is (360 − 240) / 2 = 60 px. If a
     * third is not wider than 80 dp, margin stays 0.
     */
    private void setUpIndicatorWidth(TabLayout tabLayout) {
        // 此方法间接方式依赖TabLayout的具体实现机制
        int screenWidth = MainApplication.getApplication().getScreenWithPixels();
        int perWidth = screenWidth / 3;
        int tabMaxWidth = DimenUtil.dpToPx(this, TAB_WIDTH_IN_DP);
        int margin = 0;
        if (perWidth > tabMaxWidth) {
            margin = (perWidth - tabMaxWidth) / 2;
        }
        String log = String.format("screenWidth[%d], perWidth[%d], tabMaxWidth[%d], margin[%d]",
                screenWidth, perWidth, tabMaxWidth, margin);
        DebugLog.i(log);

        Field mTabStripField;
        LinearLayout mTabStrip = null;

        Class<?> tabLayoutClass = tabLayout.getClass();
        try {
            // getDeclaredField looks only at the runtime class itself, so it succeeds only when
            // that class declares mTabStrip; on any failure the tabs keep their default layout.
            mTabStripField = tabLayoutClass.getDeclaredField("mTabStrip");
            mTabStripField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        if (mTabStripField != null) {
            try {
                mTabStrip = (LinearLayout) mTabStripField.get(tabLayout);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
        }
        if (mTabStrip == null) {
            return;
        }

        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View child = mTabStrip.getChildAt(i);
            // 此处已经重置了其父窗口的子子窗口的左右内边距为0
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 splits the strip equally among all tabs, whatever their count.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMarginStart(margin);
            params.setMarginEnd(margin);
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Serves the three prebuilt list views as pager pages; each page's view is also its key
     * object, which is why isViewFromObject compares identity.
     */
    private class TicketPagerAdapter extends PagerAdapter {

        private SparseArray<LLYListView> mViewList;

        TicketPagerAdapter(SparseArray<LLYListView> viewList) {
            mViewList = viewList;
        }

        @Override
        public int getCount() {
            return mViewList == null ? 0 : mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added again each time the page is shown, and destroyItem
            // only detaches it, so the view is reused rather than rebuilt.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        /**
         * Supplies the tab texts when setupWithViewPager builds the tabs.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mMapTitles.get(position);
        }
    }

    /**
     * Guide overlay created in initView; it is null until then, so onClickGuide relies on initView
     * having run.
     */
    private CurtainView mCurtainView;

    private void onClickGuide() {
        mCurtainView.onRopeClick();
    }
}
