/*
 * Plays a sequence of welcome ad images through a pager, advancing on a timer and telling an
 * OnPlayFinish listener when the last page's time is up. The close button and the indicator
 * container are hidden at construction, and the adapter is built with false as its second
 * argument. setAdsData feeds the adapter, and the registered observer then resizes the indicator
 * and restarts the timer. Each page selection cancels and reposts a single pending step.
 * stopAutoPlay and onDestroy both remove that step, and onDestroy also detaches the observer.
 */
package com.renladex.bike.ui.ad;

import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.ui.adapter.WelcomeAdImagePagerAdapter;
import com.renladex.bike.ui.weight.NoScrollViewPager;

import java.util.List;

public class WelcomeAdsViewController {

    private ViewGroup mAdsView;
    private NoScrollViewPager viewPager;
    private WelcomeAdImagePagerAdapter adapter;
    private View close;
    private LinearLayout indicatorContainer;
    private MyPageIndicator mIndicator;

    private OnCloseClickListener mOnCloseClickListener;
    private OnPlayFinish mListener;

    private List<WelcomeAdImagePagerAdapter.AdsInfo> mData;

    private DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            refreshUI();

        }

        @Override
        public void onInvalidated() {
            refreshUI();
        }

        private void refreshUI() {
            mIndicator.setPageCount(adapter.getRealCount());
            mIndicator.show();

            cancelPendingScroll();
            scheduleNextScroll();
        }

    };

    /**
     * Milliseconds each page stays before advancing; defaults to 1500 and is replaced only by
     * positive values from setAutoScrollInterval.
     */
    private int mAutoScrollInterval = 1500;

    public void setAutoScrollInterval(int autoScrollInterval) {
        if (autoScrollInterval > 0) {
            this.mAutoScrollInterval = autoScrollInterval;
        }
    }

    private Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int current = viewPager.getCurrentItem();
            int nextItem = (current < adapter.getCount() - 1) ? (current + 1) : 0;
            // When the adapter reports non-infinite scrolling and the last index is showing, the
            // listener is told instead of wrapping: with getCount 3 and current 2, onFinish runs
            // and the pager stays on page 2. No page is selected afterward, so nothing reposts the
            // runnable, and onFinish fires once unless the data changes again.
            if (!adapter.isInfiniteScroll() && (current >= adapter.getCount() - 1)) {
                if (mListener != null) {
                    mListener.onFinish();
                }
            } else {
                // Moving on fires onPageSelected, which schedules the next step.
                viewPager.setCurrentItem(nextItem, true);
            }
        }
    };

    public WelcomeAdsViewController(ViewGroup adsView) {
        mAdsView = adsView;

        viewPager = (NoScrollViewPager) adsView.findViewById(R.id.pager);
        viewPager.setScroll(false);
        adapter = new WelcomeAdImagePagerAdapter(adsView.getContext(), false) {
            @Override
            protected int getLayoutRes() {
                return R.layout.item_ad_image;
            }

            @Override protected int getDraweeViewId() {
                return R.id.drawee_view;
            }
        };
        adapter.registerDataSetObserver(mDataSetObserver);
        viewPager.setAdapter(adapter);
        close = adsView.findViewById(R.id.close);
        close.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mOnCloseClickListener != null) {
                    mOnCloseClickListener.onCloseClicked(mAdsView);
                }
            }
        });

        indicatorContainer = (LinearLayout) adsView.findViewById(R.id.indicator_container);
        // The container is hidden, yet the indicator is still built here and resized by the
        // observer.
        indicatorContainer.setVisibility(View.GONE);
        mIndicator = new MyPageIndicator(adsView.getContext(), indicatorContainer, viewPager,
                R.drawable.indicator_home_top_ads);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // NOP
            }

            @Override
            public void onPageSelected(int position) {
                cancelPendingScroll();
                scheduleNextScroll();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // NOP
            }
        });
    }

    public void setOnPlayFinishListener(OnPlayFinish listener) {
        mListener = listener;
    }

    public void onDestroy() {
        adapter.unregisterDataSetObserver(mDataSetObserver);
        mIndicator.cleanup();
        cancelPendingScroll();
    }

    @Deprecated public void show() {
        mAdsView.setVisibility(View.VISIBLE);
    }

    @Deprecated public void hide() {
        mAdsView.setVisibility(View.GONE);
    }

    public void setAdsData(List<WelcomeAdImagePagerAdapter.AdsInfo> data) {
        mData = data;
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    private void scheduleNextScroll() {
        // Scheduling requires more than one real ad, so a single welcome image never advances and
        // never triggers onFinish.
        if (adapter != null && adapter.getRealCount() > 1) {
            viewPager.postDelayed(mAutoScrollRunnable, mAutoScrollInterval);
        }
    }

    private void cancelPendingScroll() {
        viewPager.removeCallbacks(mAutoScrollRunnable);
    }

    public void stopAutoPlay() {
        // Only clears the pending step; a later page selection or data change schedules a new one.
        cancelPendingScroll();
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        mOnCloseClickListener = listener;
    }

    public interface OnCloseClickListener {
        void onCloseClicked(ViewGroup adsView);
    }

    public interface OnPlayFinish {
        void onFinish();
    }
}
