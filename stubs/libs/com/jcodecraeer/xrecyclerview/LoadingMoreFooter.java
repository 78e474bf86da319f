package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for XRecyclerView's {@code LoadingMoreFooter} (XRecyclerView library, not served by any
 * registry here): the last row of an {@link XRecyclerView}, shown while more items load
 * ({@link #STATE_LOADING}), hidden when loading completes and showing "no more" at the end. The
 * constructor calls {@link #initView()}, which subclasses may replace.
 */
public class LoadingMoreFooter extends LinearLayout {
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;

    private SimpleViewSwitcher mProgress;
    private TextView mText;

    public LoadingMoreFooter(Context context) {
        super(context);
        initView();
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        setGravity(Gravity.CENTER);
        setLayoutParams(new android.support.v7.widget.RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgress = new SimpleViewSwitcher(getContext());
        mProgress.setView(new ProgressBar(getContext()));
        addView(mProgress);
        mText = new TextView(getContext());
        mText.setText("正在加载...");
        addView(mText);
    }

    /** Only the platform's own spinner exists here, so there is no progress style to choose. */
    public void setProgressStyle(int style) {
    }

    public void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                mProgress.setVisibility(View.VISIBLE);
                mText.setText("正在加载...");
                setVisibility(View.VISIBLE);
                break;
            case STATE_COMPLETE:
                setVisibility(View.GONE);
                break;
            case STATE_NOMORE:
                mProgress.setVisibility(View.GONE);
                mText.setText("没有更多了");
                setVisibility(View.VISIBLE);
                break;
        }
    }
}
