/*
 * Drives a banner of ad images inside a supplied view group: a pager with an image adapter, a
 * close button that reports to a listener, page indicator dots and a timed auto-advance. New data
 * goes through setAdsData to the adapter, whose change notification reaches the registered
 * observer; the observer resizes the indicator and restarts the timer. Each page selection, by
 * timer or by hand, cancels the pending step and posts a fresh one, so at most one advance is
 * queued. onDestroy detaches the observer and drops the pending step when the view goes away.
 */
package com.renladex.bike.ui.ad;

import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.adapter.AdImagePagerAdapter;

import java.util.List;

public class AdsViewController {

    /**
     * Delay in milliseconds between a page becoming selected and the automatic move to the next
     * one.
     */
    private static final int AUTO_SCROLL_INTERVAL = 5000;

    private ViewGroup mAdsView;
    private ViewPager viewPager;
    private AdImagePagerAdapter adapter;
    private View close;
    private LinearLayout indicatorContainer;
    private MyPageIndicator mIndicator;

    private OnCloseClickListener mOnCloseClickListener;

    private List<Ads> mData;

    private DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            refreshUI();

        }

        @Override
        public void onInvalidated() {
            refreshUI();
        }

        // Cancelling before scheduling matters, because postDelayed would otherwise queue a second
        // copy of the same runnable.
        private void refreshUI() {
            mIndicator.setPageCount(adapter.getRealCount());
            mIndicator.show();

            cancelPendingScroll();
            scheduleNextScroll();
        }

    };

    private Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int current = viewPager.getCurrentItem();
            // Wraps to the first page after the last one: with getCount 3, the step from index 2
            // goes to 0.
            int nextItem = current < adapter.getCount() - 1 ? current + 1 : 0;
            viewPager.setCurrentItem(nextItem, true);
        }
    };

    public AdsViewController(ViewGroup adsView) {
        mAdsView = adsView;

        viewPager = (ViewPager) adsView.findViewById(R.id.pager);
        adapter = new AdImagePagerAdapter(adsView.getContext(), true) {
            @Override protected int getLayoutRes() {
                return R.layout.item_ad_image;
            }

            @Override protected int getDraweeViewId() {
                return R.id.drawee_view;
            }
        };
        // The observer is registered before any data arrives, so the first setAdsData call sizes
        // the indicator and starts the timer.
        adapter.registerDataSetObserver(mDataSetObserver);
        viewPager.setAdapter(adapter);
        close = adsView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mOnCloseClickListener != null) {
                    mOnCloseClickListener.onCloseClicked(mAdsView);
                }
            }
        });

        indicatorContainer = (LinearLayout) adsView.findViewById(R.id.indicator_container);
        mIndicator = new MyPageIndicator(adsView.getContext(), indicatorContainer, viewPager,
                R.drawable.indicator_home_top_ads);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // NOP
            }

            @Override
            public void onPageSelected(int position) {
                // Restarting here resets the full interval after a manual swipe and chains the
                // timer, since the runnable never re-posts itself.
                cancelPendingScroll();
                scheduleNextScroll();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // NOP
            }
        });
    }

    public void onDestroy() {
        adapter.unregisterDataSetObserver(mDataSetObserver);
        mIndicator.cleanup();
        // Removing the callback keeps the runnable from touching the pager after teardown.
        cancelPendingScroll();
    }

    @Deprecated public void show() {
        mAdsView.setVisibility(View.VISIBLE);
    }

    @Deprecated public void hide() {
        mAdsView.setVisibility(View.GONE);
    }

    public void setAdsData(List<Ads> data) {
        mData = data;
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    private void scheduleNextScroll() {
        // With zero or one real ad nothing is scheduled, so a single banner stays still.
        if (adapter != null && adapter.getRealCount() > 1) {
            viewPager.postDelayed(mAutoScrollRunnable, AUTO_SCROLL_INTERVAL);
        }
    }

    private void cancelPendingScroll() {
        viewPager.removeCallbacks(mAutoScrollRunnable);
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        mOnCloseClickListener = listener;
    }

    public interface OnCloseClickListener {
        void onCloseClicked(ViewGroup adsView);
    }
}
