/*
 * Shows parking guidance in two swipeable pages, one for Bluetooth bikes and one for QR bikes,
 * under a fixed tab strip. onCreate binds the views, then initView builds everything: it inflates
 * both pages, turns link text on the Bluetooth page into actions, hands the pages to a pager
 * adapter, links the tabs to the pager, resizes the tabs and finally selects the page asked for by
 * the launching intent. The same integer constants serve as page positions and as keys into the
 * title and page maps.
 */
package com.renladex.bike.ui.station;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.event.RefreshRideAreaEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.util.DimenUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * 停车指导
 */

public class HowToParkActivity extends BaseUiActivity {

    private static final int TAB_WIDTH_IN_DP = 80;

  /**
   * Carries a boolean, not one of the type constants: true picks the Bluetooth page, false the QR
   * page.
   */
  public static final String EXTRA_SHOW_BIKE_TYPE = "extra_show_bike_type";

    /**
     * Used both as page positions and as SparseArray keys; the adapter looks pages up by position,
     * so the keys must run from 0 to the page count minus one.
     */
    public static final int TYPE_BT_BIKE = 0;
    public static final int TYPE_QR_BIKE = 1;

  public static void launchFrom(Context ctx, boolean isBluetoothBike) {
    Intent intent = new Intent(ctx, HowToParkActivity.class);
    intent.putExtra(EXTRA_SHOW_BIKE_TYPE,isBluetoothBike);
    ctx.startActivity(intent);
  }

    /**
     * Filled by the generated binding during ButterKnife.bind, so it is null until onCreate binds.
     */
    @BindView(R.id.tlTitles)
    TabLayout mTLTitles;
    @BindView(R.id.vpContent)
    ViewPager mVPContent;

    /**
     * Tab titles keyed by page type, read through the adapter's getPageTitle when
     * setupWithViewPager builds the tabs.
     */
    private SparseArray<String> mMapTitles;
    /**
     * Both pages, inflated once and kept for the activity's life; the adapter adds and removes
     * these same instances.
     */
    private SparseArray<View> mMapContentViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_park);
        // Must come before initView, which uses the bound tab strip and pager.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        LayoutInflater li = LayoutInflater.from(this);

        navigationBar.setTitleText(getString(R.string.how_to_park_title));

        mMapTitles = new SparseArray<String>();
        mMapTitles.put(TYPE_BT_BIKE, getString(R.string.how_to_park_tab_bt));
        mMapTitles.put(TYPE_QR_BIKE, getString(R.string.how_to_park_tab_qr));

        mMapContentViews = new SparseArray<View>();

        // Inflated with no parent, so the pager supplies layout params when the adapter adds the
        // view.
        View view = li.inflate(R.layout.layout_how_to_part_bt_bike, null);
        TextView tv = (TextView) view.findViewById(R.id.tvAttention1);
        tv.setText(GoBikeHtml.fromHtml(getContext(), R.string.how_to_park_bt_bike_attention1_content));
        // The link in the first notice posts a ride-area refresh, opens MainActivity and closes
        // this screen.
        SpanableUtil.addHrefClick(tv, getResources().getColor(R.color.yellow_1), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                EventBus.getDefault().post(new RefreshRideAreaEvent(true));
                MainActivity.launchFrom(getContext());
                finish();
            }
        });

        TextView tv1 = (TextView) view.findViewById(R.id.tvAttention2);
        tv1.setText(GoBikeHtml.fromHtml(getContext(), R.string.how_to_park_bt_bike_attention2_content));
        // The link in the second notice dials the service number.
        SpanableUtil.addHrefClick(tv1, getResources().getColor(R.color.yellow_1), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Util.callServiceTel(getContext());
            }
        });
        mMapContentViews.put(TYPE_BT_BIKE, view);

        view = li.inflate(R.layout.layout_how_to_part_qr_bike, null);
        mMapContentViews.put(TYPE_QR_BIKE, view);

        HowToParkPagerAdapter mAdapter = new HowToParkPagerAdapter(mMapContentViews);
        mVPContent.setAdapter(mAdapter);
        mTLTitles.setTabMode(TabLayout.MODE_FIXED);
        // Creates one tab per adapter page, titled from getPageTitle, so the strip holds two tabs
        // after this call.
        mTLTitles.setupWithViewPager(mVPContent);

        // Selecting a tab moves the pager to the page at the same position.
        mTLTitles.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                mVPContent.setCurrentItem(pos);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Runs after setupWithViewPager so the strip already holds its tabs.
        setUpIndicatorWidth(mTLTitles);

        int showType = TYPE_BT_BIKE;
        if (getIntent() != null) {
            // Defaults to true, so an intent without the extra opens the Bluetooth page.
            boolean isBt = getIntent().getBooleanExtra(EXTRA_SHOW_BIKE_TYPE, true);
            if (isBt) {
                showType = TYPE_BT_BIKE;
            } else {
                showType = TYPE_QR_BIKE;
            }
        }

        mVPContent.setCurrentItem(showType);
    }

    /**
     * Sizes each tab from an equal share of the screen width per tab. A 1080px screen at density 3
     * with two tabs gives perWidth 540 and tabMaxWidth 240, so each tab gets 150px margins on both
     * sides. If a share is no wider than 80dp, margins stay 0.
     */
    private void setUpIndicatorWidth(TabLayout tabLayout) {
        int screenWidth = MainApplication.getApplication().getScreenWithPixels();
        // Math.max keeps the division valid when the layout has no tabs.
        int perWidth = screenWidth / Math.max(1, tabLayout.getTabCount());
        int tabMaxWidth = DimenUtil.dpToPx(this, TAB_WIDTH_IN_DP);
        int marginLeftRight = 0;
        if (perWidth > tabMaxWidth) {
            marginLeftRight = (perWidth - tabMaxWidth) / 2;
        }

        // The tab strip is private in TabLayout, so reach it via reflection
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            // If the field is not found, tabStrip stays null and the method returns without
            // resizing anything.
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        LinearLayout layout = null;
        if (tabStrip != null) {
            try {
                layout = (LinearLayout) tabStrip.get(tabLayout);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (layout == null) return;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Clearing padding leaves the margins alone to set the spacing.
            child.setPadding(0, 0, 0, 0);
            // Zero width with weight 1 splits the strip equally, so with a screen-wide strip each
            // tab's area after margins comes to tabMaxWidth.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMarginStart(marginLeftRight);
            params.setMarginEnd(marginLeftRight);
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Serves the prebuilt views instead of creating new ones; each view also serves as its own
     * page key.
     */
    private class HowToParkPagerAdapter extends PagerAdapter {

        private SparseArray<View> mViewList;

        HowToParkPagerAdapter(SparseArray<View> viewList) {
            mViewList = viewList;
        }

        @Override
        public int getCount() {
            return mViewList == null ? 0 : mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the view itself as the
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view has no parent while off screen, because destroyItem removes it before the
            // pager can ask for it again.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mMapTitles.get(position);
        }
    }
}
