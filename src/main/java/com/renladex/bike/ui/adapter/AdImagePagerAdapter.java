/*
 * Shows a list of ads as pages of a PagerAdapter, each page inflated from a subclass-supplied
 * layout whose drawee view loads the ad's image. With infinite scroll on and two or more ads, the
 * pager reports 1000 pages and maps each position onto the list by modulo, so swiping wraps
 * around. Tapping a page calls OpenAdsIntent.openIntent with the ad's kind and data, then tells
 * the optional IClickAdImageListener. setData only swaps the list, so a caller must call
 * notifyDataSetChanged; because getItemPosition returns POSITION_NONE, every page is then rebuilt.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.model.common.JumpKindData;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.OpenAdsIntent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;

public abstract class AdImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<Ads> mAds;
    private boolean mInfiniteScroll;
    private IClickAdImageListener mListener;

    public AdImagePagerAdapter(Context context) {
        this(context, false);
    }

    public AdImagePagerAdapter(Context context, boolean infiniteScroll) {
        this.mContext = context;
        this.mInfiniteScroll = infiniteScroll;
    }

    public void setAdImageListener(IClickAdImageListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Without infinite scroll this is the real count. With it, an empty list gives 0, a single ad
     * gives 1 so it cannot loop, and any larger list gives 1000.
     */
    @Override
    public int getCount() {
        // 如果要显示无限滚动
        return !mInfiniteScroll ? getRealCount() : ListUtil.isEmpty(mAds) ? 0 : mAds.size() == 1
                ? mAds.size()
                : 1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Wraps the virtual position onto the list: 3 ads at position 7 give index 7 % 3 = 1.
        int index = position % mAds.size();

        Ads ad = mAds.get(index);

        View itemView = LayoutInflater.from(mContext).inflate(getLayoutRes(), container, false);

        // The view with id getDraweeViewId() must be a SimpleDraweeView, or this cast throws
        // ClassCastException.
        SimpleDraweeView draweeView = (SimpleDraweeView) itemView.findViewById(getDraweeViewId());
        if (ad.data != null) {
            ImageLoader.displayImage(draweeView, ad.data.imageUrl, true);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenAdsIntent.openIntent(mContext, ad.kind, ad.data);
                if (mListener != null) {
                    mListener.onClickAdImage(ad.data);
                }
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on notifyDataSetChanged so they show the current list.
        return POSITION_NONE;
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    @IdRes
    protected abstract int getDraweeViewId();

    public int getRealCount() {
        return mAds != null ? mAds.size() : 0;
    }

    public void setData(List<Ads> ads) {
        mAds = ads;
    }

    public List<Ads> getData()
    {
        return mAds;
    }

    public interface IClickAdImageListener {
        void onClickAdImage(JumpKindData data);
    }
}
