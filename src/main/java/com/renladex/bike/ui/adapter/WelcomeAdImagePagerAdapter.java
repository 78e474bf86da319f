package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.util.ImageLoader;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;

/**
 * Pager of the welcome ads, each shown from the image file downloaded for it. Subclasses supply
 * the page layout and the id of its SimpleDraweeView. setData does not notify, so callers call
 * notifyDataSetChanged.
 */
public abstract class WelcomeAdImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<AdsInfo> mData;
    private boolean mInfiniteScroll;

    public WelcomeAdImagePagerAdapter(Context context, boolean infiniteScroll) {
        this.mContext = context;
        this.mInfiniteScroll = infiniteScroll;
    }

    public boolean isInfiniteScroll() {
        return mInfiniteScroll;
    }

    /**
     * Looping reports 1000 pages for two or more ads and wraps them by modulo; otherwise one page
     * per ad.
     */
    @Override
    public int getCount() {
        return mInfiniteScroll && getRealCount() > 1 ? 1000 : getRealCount();
    }

    public int getRealCount() {
        return ListUtil.isEmpty(mData) ? 0 : mData.size();
    }

    public void setData(List<AdsInfo> data) {
        mData = data;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AdsInfo info = mData.get(position % mData.size());
        View itemView = LayoutInflater.from(mContext).inflate(getLayoutRes(), container, false);
        SimpleDraweeView draweeView = (SimpleDraweeView) itemView.findViewById(getDraweeViewId());
        if (info != null && info.localPath != null) {
            String uri = new Uri.Builder().scheme("file").path(info.localPath).build().toString();
            ImageLoader.displayImage(draweeView, uri, true);
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    @IdRes
    protected abstract int getDraweeViewId();

    /**
     * One welcome ad and the local file of its image.
     */
    public static class AdsInfo {
        public Ads ads;
        public String localPath;

        public AdsInfo(Ads ads, String localPath) {
            this.ads = ads;
            this.localPath = localPath;
        }
    }
}
