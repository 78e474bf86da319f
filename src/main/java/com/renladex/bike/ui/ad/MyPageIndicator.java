package com.renladex.bike.ui.ad;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One dot per page in the given container; the dot of the pager's current page is selected (the
 * drawable is a selector). A looping pager's position is mapped onto the pages by modulo.
 */
public class MyPageIndicator implements ViewPager.OnPageChangeListener {

    private final Context mContext;
    private final LinearLayout mContainer;
    private final ViewPager mPager;
    @DrawableRes
    private final int mIndicatorRes;
    private int mPageCount;

    public MyPageIndicator(Context context, LinearLayout container, ViewPager pager, @DrawableRes int indicatorRes) {
        mContext = context;
        mContainer = container;
        mPager = pager;
        mIndicatorRes = indicatorRes;
        mPager.addOnPageChangeListener(this);
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    /**
     * Rebuilds the dots for the page count and marks the current page.
     */
    public void show() {
        mContainer.removeAllViews();
        int margin = (int) (3 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mPageCount; i++) {
            ImageView dot = new ImageView(mContext);
            dot.setImageResource(mIndicatorRes);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            mContainer.addView(dot, params);
        }
        select(mPager.getCurrentItem());
    }

    /**
     * Stops following the pager and removes the dots.
     */
    public void cleanup() {
        mPager.removeOnPageChangeListener(this);
        mContainer.removeAllViews();
    }

    private void select(int position) {
        int count = mContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int selected = position % count;
        for (int i = 0; i < count; i++) {
            mContainer.getChildAt(i).setSelected(i == selected);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
