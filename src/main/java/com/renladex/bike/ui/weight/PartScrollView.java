/*
 * Extends ScrollView to report, on each over-scroll callback, whether the content is at the top,
 * at the bottom or in between, through an optional listener.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PartScrollView extends ScrollView {

    private IScrollToTopBottomListener mListener;

    private boolean isScrolledToTop;

    private boolean isScrolledToBottom;


    public PartScrollView(Context context) {
        super(context);
    }

    public PartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public PartScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置滚动接口
     * @param listener
     */
    public void setOnScrollWhereListener(IScrollToTopBottomListener listener){
        mListener = listener;
    }

    /**
     * onOverScrolled 在什么位置都有可能有效，需手动判断滑动到到达顶部或底部
     * @param scrollX
     * @param scrollY
     * @param clampedX  如果横向能滚动，则达到横向顶部或底部会生效
     * @param clampedY   如果竖直能滚动，则达到竖直顶部或底部会生效
     */
    @Override
    protected void onOverScrolled(int scrollX,int scrollY,boolean clampedX,boolean clampedY){
        // clampedY is true when the scroll hit a limit. At scrollY 0 a clamp means the top, and at
        // any other scrollY a clamp means the bottom. For example, scrollY 0 with clampedY true
        // gives top, scrollY 500 with clampedY true gives bottom, and clampedY false gives center.
        super.onOverScrolled(scrollX,scrollY,clampedX,clampedY);
        if(scrollY == 0){
            isScrolledToTop = clampedY;
            isScrolledToBottom = false;
        }else{
            isScrolledToTop = false;
            isScrolledToBottom = clampedY;
        }
        notifyScroll();
    }

    /**
     * 分发滑动到最终位置的事件
     */
    private void notifyScroll(){
        // Bottom is checked before top. This runs on every over-scroll event, so the listener may
        // get the same callback many times in a row.
        if(mListener != null){
            if(isScrolledToBottom){
                mListener.onScrollToBottom();
            }else if(isScrolledToTop){
                mListener.onScrollToTop();
            }else{
                mListener.onScrollToCenter();
            }
        }
    }

    public interface IScrollToTopBottomListener{
        /**
         * 滑动到最上方回调
         */
        void onScrollToTop();

        /**
         * 滑动到中间回调
         */
        void onScrollToCenter();

        /**
         * 滑动到最下方回调
         */
        void onScrollToBottom();
    }
}
