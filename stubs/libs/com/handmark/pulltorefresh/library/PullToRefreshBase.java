/*
 * Turns vertical drags into a height for the start or end loading layout, and starts a refresh
 * once that height reaches the layout's content size; onRefreshComplete resets both layouts at
 * once, without the library's smooth scroll back.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for Android-PullToRefresh's {@code PullToRefreshBase} (library not served by any
 * registry here): holds a refreshable view between a start (pull-down) and an end (pull-up)
 * {@link LoadingLayout}. Pulling down at the top, or up at the bottom, as far as the mode allows
 * and past the layout's height starts a refresh and calls the listener; so does
 * {@link #setRefreshing()} (from the start). {@link #onRefreshComplete()} ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2.0f;

    public enum Mode {
        /**
         * There are three modes only; the library also has PULL_FROM_END and MANUAL_REFRESH_ONLY,
         * among others.
         */
        DISABLED, PULL_FROM_START, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    /** The layout being pulled, or null. */
    private LoadingLayout mPulling;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mFooterLayout = new LoadingLayout(context);
        addView(mHeaderLayout);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** The start layout's texts and parts when includeStart, else the end layout's. */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Only one layout is returned, the start one whenever includeStart is true; the library's
        // proxy passes each setter to both layouts when both flags are true.
        return includeStart ? mHeaderLayout : mFooterLayout;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Starts a refresh from the start, as if pulled down, and calls the listener. */
    public void setRefreshing() {
        if (!mRefreshing) {
            startRefreshing(mHeaderLayout);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mPulling = null;
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    private boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    private boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    private void startRefreshing(LoadingLayout layout) {
        mRefreshing = true;
        layout.setVisibleHeight(layout.getContentSize());
        layout.refreshing();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (layout == mHeaderLayout) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** Picks the layout a drag of dy from the first touch would pull, or null. */
    private LoadingLayout layoutToPull(float dy) {
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) return mHeaderLayout;
        if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) return mFooterLayout;
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, touches go through to the refreshable view, so the list can scroll;
        // the library by default intercepts moves then.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mPulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                if (mPulling == null && Math.abs(dy) > mTouchSlop) {
                    mPulling = layoutToPull(dy);
                }
                break;
        }
        return mPulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mPulling = null;
                return layoutToPull(1) != null || layoutToPull(-1) != null;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - mInitialY;
                if (mPulling == null) {
                    mPulling = layoutToPull(dy);
                }
                if (mPulling != null) {
                    int height = (int) (Math.abs(dy) / FRICTION);
                    mPulling.setVisibleHeight(height);
                    if (height >= mPulling.getContentSize()) {
                        mPulling.releaseToRefresh();
                    } else {
                        mPulling.pullToRefresh();
                    }
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != null) {
                    LoadingLayout pulled = mPulling;
                    mPulling = null;
                    if (pulled.getVisibleHeight() >= pulled.getContentSize()) {
                        startRefreshing(pulled);
                    } else {
                        pulled.reset();
                    }
                    return true;
                }
                return false;
        }
        return false;
    }
}
