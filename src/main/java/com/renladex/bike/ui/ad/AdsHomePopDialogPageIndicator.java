package com.renladex.bike.ui.ad;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

/**
 * Page dots of the home pop-up ads and the help pages; they work like the ad banners' dots and
 * take their own dot drawable.
 */
public class AdsHomePopDialogPageIndicator extends MyPageIndicator {

    public AdsHomePopDialogPageIndicator(Context context, LinearLayout container, ViewPager pager, @DrawableRes int indicatorRes) {
        super(context, container, pager, indicatorRes);
    }
}
