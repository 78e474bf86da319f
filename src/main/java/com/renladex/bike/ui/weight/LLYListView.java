/*
 * Wraps a pull-to-refresh list and an error tip in a ViewSwitcher: child 0 is the list and child 1
 * is the tip. Pulling down resets the load-more footer and asks the listener to reload. Pulling up
 * puts the footer into its loading state, and the footer's OnLoading callback asks the listener to
 * load more. When data arrives, the host calls loadCompleted(hasMore), which ends the refresh,
 * moves the footer on, picks the pull mode and notifies the adapter. That last step shows the tip
 * when the adapter is empty.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.ui.adapter.LLYListViewBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratarel.loginlib.util.DebugLog;

public class LLYListView extends FrameLayout {
    @BindView(R.id.vsContent)
    ViewSwitcher mVSContent;

    @BindView(R.id.ptrContent)
    PullToRefreshListView mPTRContent;

    @BindView(R.id.tvErrorTip)
    TextView mTVErrorTip;

    private Context mContext;

    /**
     * Optional; every callback checks it for null before using it.
     */
    private OnLLYListViewListener mListener;
    private LLYListViewBaseAdapter mAdapter;

    private String mLatestRefreshTime;

    private LoadMoreFooter mLoadMoreFooter;
    /**
     * Once enableFunctions turns this off it stays off, because nothing in this class sets it back
     * to true.
     */
    private boolean mAutoLoadMore = true;
    /**
     * Of the footer callbacks, only OnLoading does any work: it forwards the load-more request to
     * the host.
     */
    private LoadMoreFooter.OnLoadMore mOnLoadMore = new LoadMoreFooter.OnLoadMore() {
        @Override
        public void OnStartLoad() {
        }
        @Override
        public void OnLoading() {
            if(mListener != null){
                mListener.onLoadMore();
            }
        }
        @Override
        public void OnLoaded() {

        }
        @Override
        public void OnNoMore() {

        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DebugLog.i("onItemClick [position:" + position + ", id:" + id + "]");
            if(mListener != null){
                // The adapter's long item id is cut down to an int, so the host receives id rather
                // than position.
                mListener.onClickItem(Long.valueOf(id).intValue());
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase
            .OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The last-updated label is only replaced when a time string has been set, so an empty
            // value keeps whatever label is already shown.
            if (!TextUtils.isEmpty(mLatestRefreshTime)){
                mPTRContent.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mLatestRefreshTime);
            }
            // Setting the footer back to NONE clears its text and stops its spinner while the list
            // reloads.
            mLoadMoreFooter.setState(LoadMoreFooter.LMFState.LMF_NONE);
            if(mListener != null){
                mListener.onReload();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The footer's setState ignores a repeated state, so a second pull-up while it is
            // already LOADING does not fire another onLoadMore.
            mLoadMoreFooter.setState(LoadMoreFooter.LMFState.LMF_LOADING);
        }
    };

    public LLYListView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LLYListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LLYListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The footer is added here, before any setAdapter call, because older ListView versions only
     * accept footers added before the adapter.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_lly_listview, this);
        ButterKnife.bind(this, this);

        mLoadMoreFooter = new LoadMoreFooter(mContext, mOnLoadMore);
        mPTRContent.getRefreshableView().addFooterView(mLoadMoreFooter.getView());
        mPTRContent.setMode(PullToRefreshBase.Mode.BOTH);

        // The pull-up loading layout is blanked and hidden, so the footer's own text and spinner
        // are the only load-more indicator.
        mPTRContent.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        mPTRContent.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
        mPTRContent.getLoadingLayoutProxy(false, true).setPullLabel("");
        mPTRContent.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
        mPTRContent.getLoadingLayoutProxy(false, true).setReleaseLabel("");
        mPTRContent.getLoadingLayoutProxy(false, true).setHeaderViewVisible(false);
        mPTRContent.getLoadingLayoutProxy(false, true).setPointToLineVisible(false);

        // Only the pull-down header gets real labels, taken from string resources.
        mPTRContent.getLoadingLayoutProxy(true, false).setHeaderViewVisible(false);
        mPTRContent.getLoadingLayoutProxy(true, false).setPointToLineVisible(true);
        mPTRContent.getLoadingLayoutProxy(true, false).setLoadingDrawable(null);
        mPTRContent.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        mPTRContent.getLoadingLayoutProxy(true, false).setPullLabel(mContext.getString(R.string.ptr_pull));
        mPTRContent.getLoadingLayoutProxy(true, false).setRefreshingLabel(mContext.getString(R.string.ptr_refreshing));
        mPTRContent.getLoadingLayoutProxy(true, false).setReleaseLabel(mContext.getString(R.string.ptr_release));

        mPTRContent.setOnItemClickListener(mItemClickListener);
        mPTRContent.setOnRefreshListener(mRefreshListener);

        mTVErrorTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null){
                    mListener.onClickErrorTip();
                }
            }
        });

        // list content is shown by default
        mVSContent.setDisplayedChild(0);
    }

    public void setAdapter(LLYListViewBaseAdapter adapter){
        mAdapter = adapter;
        mPTRContent.setAdapter(mAdapter);
    }

    /**
     * Passing true leaves the current setting alone, so this can only switch features off. Hosts
     * that disable pull-to-refresh can call loadCompletedWhenModeDisabled, which leaves the mode
     * alone.
     */
    public void enableFunctions(boolean bPullToRefresh, boolean bAutoLoadMore) {
        if(!bPullToRefresh){
            mPTRContent.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        if(!bAutoLoadMore){
            mAutoLoadMore = false;
            mLoadMoreFooter.getView().setVisibility(View.GONE);
        }
    }

	public void setOnLLYListViewListener(final OnLLYListViewListener listViewListener){
		mListener = listViewListener;
	}

    /**
     * Does nothing but log while a refresh is running. Otherwise it shows the list, starts the
     * refreshing state and resets the footer.
     */
    public void refresh(){
        if(mPTRContent.isRefreshing()){
            DebugLog.i("it's refreshing now~~~");
        }else {
            mVSContent.setDisplayedChild(0);
            mPTRContent.setRefreshing();
            mLoadMoreFooter.setState(LoadMoreFooter.LMFState.LMF_NONE);
        }
    }

    /**
     * For example, hasMore true with auto-load on gives Mode.BOTH, so the user can pull up for
     * more. hasMore false gives PULL_FROM_START, which allows pull-down only. The footer passes
     * through LOADED to either UNLOAD or NOMORE.
     */
    public void loadCompleted(final boolean hasMore){
        mPTRContent.onRefreshComplete();
        mLoadMoreFooter.setState(LoadMoreFooter.LMFState.LMF_LOADED, hasMore);
        // This is needed because setState(LOADED) makes the footer visible again.
        if (!mAutoLoadMore){
            mLoadMoreFooter.getView().setVisibility(View.GONE);
        }
        if (hasMore && mAutoLoadMore){
            mPTRContent.setMode(PullToRefreshBase.Mode.BOTH);
        }else {
            mPTRContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        notifyDataSetChanged();
    }

    /**
     * Refreshes the adapter and the list-or-tip choice without touching the pull mode or the
     * footer.
     */
    public void loadCompletedWhenModeDisabled(){
        notifyDataSetChanged();
    }

    /**
     * An adapter with a count of 0 switches to the tip view, and any other count switches to the
     * list. With no adapter set, nothing happens.
     */
    private void notifyDataSetChanged(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
            if(mAdapter.getCount() <= 0){
                mVSContent.setDisplayedChild(1);
            }else {
                mVSContent.setDisplayedChild(0);
            }
        }
    }

    public interface OnLLYListViewListener{
        void onReload();
        void onLoadMore();
        void onClickItem(final int itemId);
        void onClickErrorTip();
    }
}
