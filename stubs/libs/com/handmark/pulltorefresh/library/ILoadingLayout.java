package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for Android-PullToRefresh's {@code ILoadingLayout} (library not served by any registry
 * here): the texts and parts of the pull-down (start) or pull-up (end) loading layout, as
 * {@link PullToRefreshBase#getLoadingLayoutProxy(boolean, boolean)} hands them out.
 */
public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    /** Shows or hides the layout's image (the loading drawable). */
    void setHeaderViewVisible(boolean visible);

    /** Shows or hides the progress indicator that runs while refreshing. */
    void setPointToLineVisible(boolean visible);
}
