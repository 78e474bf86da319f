package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Part of the Android-PullToRefresh stand-in: the loading layout above (start) or below (end) the
 * refreshable view. It is hidden (height 0) until pulled; its natural height is the distance that
 * must be pulled to refresh.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final LinearLayout mContent;
    private final ImageView mImage;
    private final ProgressBar mProgress;
    private final TextView mLabel;
    private final TextView mSubLabel;
    /**
     * These texts are fixed here, where the library reads its default labels from string
     * resources.
     */
    private CharSequence mPullLabel = "下拉刷新";
    private CharSequence mReleaseLabel = "释放立即刷新";
    private CharSequence mRefreshingLabel = "正在刷新...";
    private boolean mProgressVisible = true;

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mContent = new LinearLayout(context);
        mContent.setOrientation(HORIZONTAL);
        mContent.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mContent.setPadding(pad, pad, pad, pad);
        // The image stays still in this stub, while the library's loading layouts rotate or flip
        // it as the pull goes on.
        mImage = new ImageView(context);
        mContent.addView(mImage);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(View.GONE);
        mContent.addView(mProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        mLabel = new TextView(context);
        mLabel.setText(mPullLabel);
        texts.addView(mLabel);
        mSubLabel = new TextView(context);
        mSubLabel.setVisibility(View.GONE);
        texts.addView(mSubLabel);
        mContent.addView(texts);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** The height to pull past to refresh, which is also the height shown while refreshing. */
    int getContentSize() {
        mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mContent.getMeasuredHeight();
    }

    void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    int getVisibleHeight() {
        return getLayoutParams().height;
    }

    void pullToRefresh() {
        mLabel.setText(mPullLabel);
    }

    void releaseToRefresh() {
        mLabel.setText(mReleaseLabel);
    }

    void refreshing() {
        mLabel.setText(mRefreshingLabel);
        mProgress.setVisibility(mProgressVisible ? View.VISIBLE : View.GONE);
    }

    void reset() {
        mLabel.setText(mPullLabel);
        mProgress.setVisibility(View.GONE);
        setVisibleHeight(0);
    }

    @Override public void setLastUpdatedLabel(CharSequence label) {
        mSubLabel.setText(label);
        mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    @Override public void setLoadingDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }

    @Override public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        mLabel.setText(pullLabel);
    }

    @Override public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    @Override public void setHeaderViewVisible(boolean visible) {
        mImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override public void setPointToLineVisible(boolean visible) {
        mProgressVisible = visible;
    }
}
