/*
 * Builds a ViewPager whose adapter reports 1000 pages of empty views. It attaches MyPageIndicator
 * with a LinearLayout as the dot container and tells the indicator there are 3 real pages. After
 * show, moving the pager to page 4 must select only the dot at 4 mod 3 = 1. Calling cleanup must
 * then remove every dot from the container.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.ui.ad.MyPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad banners' dots: one per real page, and a looping pager's page maps onto them. */
@RunWith(RobolectricTestRunner.class)
public class PageIndicatorTest {

    @Test
    public void oneDotPerPageAndTheCurrentPageIsSelectedModuloTheCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // Minimal PagerAdapter: each page is a bare View added to and removed from the container.
        // That view is also the key object, so isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() {
                return 1000; // a looping banner
            }

            @Override public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        LinearLayout dots = new LinearLayout(activity);
        MyPageIndicator indicator = new MyPageIndicator(activity, dots, pager, R.drawable.indicator_home_top_ads);
        // The dot count is set separately from the adapter's count; this is what lets 1000 pager
        // pages map onto 3 dots.
        indicator.setPageCount(3);
        indicator.show();

        pager.setCurrentItem(4);

        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected() || dots.getChildAt(2).isSelected());

        indicator.cleanup();
        assertEquals(0, dots.getChildCount());
    }
}
