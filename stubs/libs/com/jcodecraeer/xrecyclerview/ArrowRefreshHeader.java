package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for XRecyclerView's {@code ArrowRefreshHeader} (XRecyclerView library, not served by any
 * registry here): the pull-to-refresh header at position 0 of an {@link XRecyclerView}. Its
 * visible height follows the drag ({@link #onMove}); released past its natural height it starts a
 * refresh ({@link #releaseAction}), which {@link #refreshComplete} ends. The states are ordered:
 * NORMAL and RELEASE_TO_REFRESH below REFRESHING, DONE after it. Subclasses replace the child
 * views and the methods below.
 */
public class ArrowRefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    private LinearLayout mContainer;
    private TextView mStatusTextView;
    private int mState = STATE_NORMAL;
    private int mMeasuredHeight;

    public ArrowRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mContainer = new LinearLayout(getContext());
        mContainer.setGravity(Gravity.CENTER);
        mStatusTextView = new TextView(getContext());
        mStatusTextView.setText(textFor(STATE_NORMAL));
        mContainer.addView(mStatusTextView);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mContainer.setPadding(0, pad, 0, pad);
        // Hidden (height 0) until pulled.
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMeasuredHeight = getMeasuredHeight();
    }

    private static String textFor(int state) {
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                return "释放立即刷新";
            case STATE_REFRESHING:
                return "正在刷新...";
            case STATE_DONE:
                return "刷新完成";
            default:
                return "下拉刷新";
        }
    }

    /** Only the platform's own text exists here, so there is no progress style to choose. */
    public void setProgressStyle(int style) {
    }

    public void setState(int state) {
        if (state == mState) return;
        if (state == STATE_REFRESHING) {
            setVisibleHeight(mMeasuredHeight);
        }
        mStatusTextView.setText(textFor(state));
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public void refreshComplete() {
        setState(STATE_DONE);
        reset();
    }

    public void reset() {
        setVisibleHeight(0);
        setState(STATE_NORMAL);
    }

    public void setVisibleHeight(int height) {
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    /** The header is being pulled by delta pixels (negative when pushed back up). */
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** The finger is lifted: true when this starts a refresh, else the header hides again. */
    public boolean releaseAction() {
        boolean refresh = false;
        if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refresh = true;
        }
        if (mState != STATE_REFRESHING) {
            setVisibleHeight(0);
        }
        return refresh;
    }
}
