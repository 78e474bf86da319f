/*
 * A pull-to-refresh header for an XRecyclerView that grows as the user drags, switches between a
 * normal hint and a release-to-refresh hint, and settles at full height while a refresh runs. The
 * inflated container is added with height 0, and its layout height is the visible height: onMove
 * changes it, releaseAction decides whether a refresh starts, and smoothScrollTo animates it.
 * mMeasuredHeightImp, measured once at construction, is both the release threshold and the height
 * the header rests at while refreshing. refreshComplete shows the done hint, and reset then
 * collapses the header and returns it to the normal state. friendlyTime is a separate static
 * helper that formats elapsed time.
 */
package com.renladex.bike.ui.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;
import com.jcodecraeer.xrecyclerview.SimpleViewSwitcher;
import com.bratarel.loginlib.util.DimenUtil;

import java.util.Date;

public class XRecyclerRefreshView extends ArrowRefreshHeader {
    private LinearLayout mContainerImp;
    private ImageView mArrowImageViewImp;
    private TextView mStatusTextViewImp;
    /**
     * Holds the current state; setState compares against it first, so setting the same state twice
     * does nothing.
     */
    private int mStateImp = STATE_NORMAL;

    private Animation mRotateUpAnimImp;
    private Animation mRotateDownAnimImp;
    /**
     * Rotation length in milliseconds for the two arrow animations, each turning the arrow 180
     * degrees about its centre.
     */
    private static final int ROTATE_ANIM_DURATIONImp = 180;

    /**
     * Measured once in initView and never updated; it is public, so other code can read the
     * threshold.
     */
    public int mMeasuredHeightImp;
    private SimpleViewSwitcher mProgressBarImp;

    private TextView mHeaderTimeViewImp;

    public XRecyclerRefreshView(Context context) {
        super(context);
        initView();
    }

    public XRecyclerRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    private void initView() {
        // Clears any existing children before the inflated layout is added, so the header holds
        // only that container.
        removeAllViews();
        setBackgroundColor(getResources().getColor(R.color.bg_gray));
        // Inflating with a null parent ignores the root layout params from the XML; the params are
        // supplied by addView below.
        mContainerImp = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.xrecyclerview_header, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);

        // The container starts at height 0, so the header is hidden until onMove or smoothScrollTo
        // gives it height.
        addView(mContainerImp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);

        // These ids are found inside the inflated container, which is now a child of this view.
        mArrowImageViewImp = (ImageView) findViewById(R.id.listview_header_arrow);
        mStatusTextViewImp = (TextView)findViewById(R.id.refresh_status_textview);
        //init the progress view
        mProgressBarImp = (SimpleViewSwitcher)findViewById(R.id.listview_header_progressbar);
        setProgress();
        mRotateUpAnimImp = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnimImp.setDuration(ROTATE_ANIM_DURATIONImp);
        mRotateUpAnimImp.setFillAfter(true);
        mRotateDownAnimImp = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnimImp.setDuration(ROTATE_ANIM_DURATIONImp);
        mRotateDownAnimImp.setFillAfter(true);
        mHeaderTimeViewImp = (TextView) findViewById(R.id.last_refresh_time);

        // Measures the header once, at construction, and keeps the result as the threshold used by
        // onMove, releaseAction and the refreshing state.
        measure(-2, -2);
        mMeasuredHeightImp = getMeasuredHeight();
    }

    private void setProgress(){
        // Builds a Fresco view that plays a GIF from the app assets on its own, and places it in
        // the progress switcher at 14dp square.
        SimpleDraweeView sdGif = new SimpleDraweeView(getContext());
        sdGif.setVisibility(VISIBLE);
        Uri uri = Uri.parse("asset:///pulltorefresh_loading.gif");
        DraweeController draweeController =
                Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
        sdGif.setController(draweeController);

        mProgressBarImp.setView(sdGif);
        // The layout params are read only after setView, which is the call that places sdGif in
        // the switcher.
        ViewGroup.LayoutParams layoutParams = sdGif.getLayoutParams();
        layoutParams.width = DimenUtil.dpToPx(getContext(),14);
        layoutParams.height = DimenUtil.dpToPx(getContext(),14);
        sdGif.setLayoutParams(layoutParams);
    }
    /**
     * Left empty so the GIF set up in setProgress stays as the progress view.
     */
    @Override
    public void setProgressStyle(int style) {
    }

    public void setArrowImageView(int resid) {
        mArrowImageViewImp.setImageResource(resid);
    }

    /**
     * Chooses visibility from the target state first, then the hint text, and stores the new state
     * last so the switch can still compare it with the old one.
     */
    public void setState(int state) {
        if (state == mStateImp) return;
        if (state == STATE_REFRESHING) {
            mArrowImageViewImp.clearAnimation();
            mArrowImageViewImp.setVisibility(View.GONE);
            mProgressBarImp.setVisibility(View.VISIBLE);

            // Refreshing animates the header to its full measured height, where it stays until
            // refreshComplete.
            smoothScrollTo(mMeasuredHeightImp);
        } else if (state == STATE_DONE) {
            mArrowImageViewImp.setVisibility(View.GONE);
            mProgressBarImp.setVisibility(View.INVISIBLE);
        } else {
            mArrowImageViewImp.setVisibility(View.GONE);
            mProgressBarImp.setVisibility(View.INVISIBLE);
        }
        switch (state) {
            case STATE_NORMAL:
                if (mStateImp == STATE_RELEASE_TO_REFRESH) {
                }
                if (mStateImp == STATE_REFRESHING) {
                }
                // The normal hint is set whichever state came before.
                mStatusTextViewImp.setText(R.string.listview_header_hint_normal1);
                break;
            case STATE_RELEASE_TO_REFRESH:
                if (mStateImp != STATE_RELEASE_TO_REFRESH) {
                    mStatusTextViewImp.setText(R.string.listview_header_hint_release1);
                }
                break;
            case STATE_REFRESHING:
                // Together with the branch above, the refreshing state hides the arrow and shows
                // the spinning GIF.
                mStatusTextViewImp.setText(R.string.refreshing1);
                break;
            case STATE_DONE:
                mStatusTextViewImp.setText(R.string.refresh_done1);
                break;
        }

        // Must stay after the switch, because the switch compares the new state with mStateImp.
        mStateImp = state;
    }

    @Override
    public int getState() {
        return mStateImp;
    }

    @Override
    public void refreshComplete() {
        setState(STATE_DONE);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread. After 200 ms the done hint gives way to reset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 200);
    }

    public void setVisibleHeight(int height) {
        // Negative heights are clamped to 0, so the header can never be given a negative height.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainerImp.getLayoutParams();
        lp.height = height;
        mContainerImp.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainerImp.getLayoutParams();
        return lp.height;
    }

    /**
     * Pull-to-Refresh Header View正被下拉. The Pull-to-Refresh View is pulling down.
     * @param delta 下拉的距离(The delta which pull down)
     */
    @Override
    public void onMove(float delta) {
        // Acts only if the header is already showing or the drag is downward; for example, height
        // 0 with delta -5 is ignored, while height 40 with delta -50 gives -10, clamped to 0.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            // Only states numbered at or below STATE_RELEASE_TO_REFRESH update the hint. With a
            // threshold of 120, a height of 121 gives release-to-refresh and a height of 120 gives
            // normal.
            if (mStateImp <= STATE_RELEASE_TO_REFRESH) {
                if (getVisibleHeight() > mMeasuredHeightImp) {
                    setState(STATE_RELEASE_TO_REFRESH);
                } else {
                    setState(STATE_NORMAL);
                }
            }
        }
    }

    /**
     * 放开手指, 开始刷新
     * Pull-to-Refresh View 释放时执行. (If the Pull-to-Refresh View is releasing)
     * @return 是否能够刷新. 如果能够刷新, 需要设置header的状态为Refreshing, 并且开始刷新任务
     *          如果不能刷新, 需要回滚到原来的默认位置并不做任何刷新动作.
     */
    @Override
    public boolean releaseAction() {
        boolean isOnRefresh = false;
        int height = getVisibleHeight();
        if (height == 0) // not visible.
            isOnRefresh = false;

        // A refresh starts only when the height is past the threshold and the state is numbered
        // below STATE_REFRESHING, so a refresh already running is not started again.
        if (getVisibleHeight() > mMeasuredHeightImp && mStateImp < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        // refreshing and header isn't shown fully. do nothing.
        if (mStateImp == STATE_REFRESHING && height <= mMeasuredHeightImp) {
        }
        // return to normal state.
        if (mStateImp != STATE_REFRESHING) {
            // A short pull, or one made while idle or done, snaps back to 0. While refreshing, the
            // header stays where setState scrolled it.
            smoothScrollTo(0);
        }

        // True only when this call started the refresh.
        return isOnRefresh;
    }

    public void reset() {
        // Collapses over 300 ms; the 500 ms delay below sets the normal state only after that
        // animation has finished.
        smoothScrollTo(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(STATE_NORMAL);
            }
        }, 500);
    }

    private void smoothScrollTo(int destHeight) {
        // Animates from the current container height to destHeight, and writes each frame back
        // through setVisibleHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * ct is elapsed whole seconds as an int. A month counts as 30 days and a year as 360 days. For
     * example, 90 s gives 1 minute, 7200 s gives 2 hours, and 3,000,000 s gives 34 days.
     */
    public static String friendlyTime(Date time) {
        //获取time距离当前的秒数
        int ct = (int)((System.currentTimeMillis() - time.getTime())/1000);
        String s = null;
        if(ct == 0){
            s =  "刚刚";
        }
        else if(ct > 0 && ct < 60){
            s =  ct+"秒前";
        }
        else if(ct >= 60 && ct < 3600){
            s =  Math.max(ct / 60,1)+"分钟前";
        }
        else if(ct >= 3600 && ct < 60 * 60 * 24){
            s =  (ct/3600)+"小时前";
        }
        else if(ct >= 60 * 60 * 24 && ct < 60 * 60 * 24 * 30){
            int day = (ct/3600/24);
            s =  day+"天前";
        }
        else if(ct >= 60 * 60 * 24 * 30 && ct < 60 * 60 * 24 * 30* 12){
            s =  ct/3600/24/30+"月前";
        }
        else{
            s =  ct/(60 * 60 * 24 * 30 * 12)+"年前";
        }
        return s;
    }
}
