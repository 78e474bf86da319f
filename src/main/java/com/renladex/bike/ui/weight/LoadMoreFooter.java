/*
 * A small state machine behind a list footer view. setState acts only when the state actually
 * changes. showState then updates the label and spinner and reports the new state through OnLoad.
 * LOADED never stays: it passes straight on to UNLOAD or NOMORE depending on hasMore. A click, or
 * loadMore, moves UNLOAD to LOADING. The view starts hidden and becomes visible the first time
 * LOADED is set.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renladex.bike.R;

public class LoadMoreFooter{
    private Context mCtx = null;
    private int mState = LMFState.LMF_NONE;

    private OnLoadMore mCallback = null;

    private View mView = null;
    private TextView mTVState = null;

    private RelativeLayout mRLLoading = null;
    private AnimationDrawable mDrawable = null;

    /**
     * Starts true and changes only when LOADED is set with an argument.
     */
    private boolean hasMore = true;

    /**
     * Plain int constants rather than an enum, so setState accepts any int. An unknown value is
     * stored, but showState changes nothing on screen for it.
     */
    public class LMFState {
        public static final int LMF_NONE = -1;
        public static final int LMF_UNLOAD = 0;
        public static final int LMF_LOADING = 1;
        public static final int LMF_LOADED = 2;
        public static final int LMF_NOMORE = 3;
    }

    public LoadMoreFooter(Context ctx, OnLoadMore callback) {
        mCtx = ctx;
        mCallback = callback;
        // Inflated with no parent, so the ListView that takes it as a footer supplies its layout
        // params.
        mView = LayoutInflater.from(mCtx).inflate(R.layout.loadmore_footer_view, null);

        mTVState = (TextView) mView.findViewById(R.id.idTVMore);
        mRLLoading = (RelativeLayout) mView.findViewById(R.id.idRLLoading);
        mRLLoading.setVisibility(View.GONE);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLoadMore();
            }
        });

        mView.setVisibility(View.GONE);
    }

    /**
     * For example, setState(LOADED, false) shows the view, stores hasMore = false and then lands
     * in NOMORE. A repeat of the current state, such as LOADING while LOADING, is ignored.
     */
    public void setState(int state, boolean... hasMore){

        if (mState != state){
            if (state == LMFState.LMF_LOADED){
                if (mView.getVisibility() != View.VISIBLE){
                    mView.setVisibility(View.VISIBLE);
                }
                if (hasMore != null && hasMore.length > 0){
                    this.hasMore = hasMore[0];
                }
            }

            // mState is set before showState, so the nested setState made from the LOADED case
            // compares against LOADED and is treated as a real change.
            mState = state;
            showState();
        }
    }

    protected void showState() {
        switch (mState) {
            case LMFState.LMF_NONE:
                mTVState.setText("");
                showLoading(false);
                break;
            case LMFState.LMF_UNLOAD:
                mTVState.setText(mCtx.getResources().getString(R.string.load_more_footer_unload));
                showLoading(false);
                if(mCallback != null){
                    mCallback.OnStartLoad();
                }
                break;
            case LMFState.LMF_LOADING:
                mTVState.setText(mCtx.getResources().getString(R.string.load_more_footer_loading));
                showLoading(true);
                if(mCallback != null){
                    mCallback.OnLoading();
                }
                break;
            case LMFState.LMF_LOADED: {
                mTVState.setText(mCtx.getResources().getString(R.string.load_more_footer_loaded));
                showLoading(false);
                if (mCallback != null){
                    mCallback.OnLoaded();
                }
                // Because of this chain, the footer never rests in LOADED, and the next LOADED
                // call always counts as a change.
                if (hasMore){
                    setState(LMFState.LMF_UNLOAD);
                }else {
                    setState(LMFState.LMF_NOMORE);
                }
                break;
            }
            case LMFState.LMF_NOMORE:
                mTVState.setText(mCtx.getResources().getString(R.string.load_more_footer_no_more));
                showLoading(false);
                if(mCallback != null){
                    mCallback.OnNoMore();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The spinner is started in a post so that it runs after the panel has been made visible.
     */
    protected void showLoading(boolean bShow) {
        if (bShow) {
            mRLLoading.setVisibility(View.VISIBLE);

            if (null != mDrawable && mDrawable.isRunning()) {
                mDrawable.stop();
            }

            mRLLoading.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mDrawable){
                        mDrawable.start();
                    }
                }
            });
        } else {
            if (null != mDrawable && mDrawable.isRunning()) {
                mDrawable.stop();
            }
            mRLLoading.setVisibility(View.GONE);
        }
    }

    public View getView(){
        return mView;
    }

    /**
     * Only UNLOAD leads to loading; clicks while loading, finished or with no more data are
     * ignored.
     */
    protected void onClickLoadMore(){
        if (mState == LMFState.LMF_UNLOAD){
            setState(LMFState.LMF_LOADING);
        }
    }

    public void loadMore() {
        onClickLoadMore();
    }

    public interface OnLoadMore{
        void OnStartLoad();     //开始加载(LMF_UNLOAD)
        void OnLoading();		//正在加载更多(LMF_LOADING)
        void OnLoaded();        //已经加载完(LMF_LOADED)
        void OnNoMore();        //没有更多数据可以加载(LMF_NOMORE)
    }
}
