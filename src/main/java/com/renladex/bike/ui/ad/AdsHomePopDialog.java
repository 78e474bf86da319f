/*
 * Shows a dimmed pop-up dialog that pages through ad images, with a close button and a row of page
 * indicator dots. The static factories store the ad list and the optional click listener in
 * fields. onCreate, which runs when the dialog is first shown, hands both to a pager adapter that
 * uses the dialog's own item layout. setData and setOnClickAdImageListener therefore have to be
 * called before the first show to take effect. The indicator is sized from the adapter's real
 * count in onCreate and cleaned up in onStop.
 */
package com.renladex.bike.ui.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.adapter.AdImagePagerAdapter;

import java.util.ArrayList;

public class AdsHomePopDialog extends Dialog {

    private ArrayList<Ads> mAds;
    private LinearLayout indicatorContainer;
    private AdsHomePopDialogPageIndicator mIndicator;
    private AdImagePagerAdapter.IClickAdImageListener mClickAdImageListener;

    public static AdsHomePopDialog create(Context context, ArrayList<Ads> ads,
        @Nullable AdImagePagerAdapter.IClickAdImageListener listener) {
        AdsHomePopDialog dialog = new AdsHomePopDialog(context);
        dialog.setData(ads);
        dialog.setOnClickAdImageListener(listener);
        return dialog;
    }

    /**
     * A shortcut with no click listener, so the adapter is given a null listener; it returns the
     * dialog already shown.
     */
    public static AdsHomePopDialog show(Context context, ArrayList<Ads> ads) {
        AdsHomePopDialog dialog = create(context, ads, null);
        dialog.show();
        return dialog;
    }

    public AdsHomePopDialog(Context context) {
        this(context, R.style.DialogDim80Percent);
    }

    public AdsHomePopDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ads_home_pop);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsHomePopDialog.this.dismiss();
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        AdImagePagerAdapter adapter = new AdImagePagerAdapter(getContext()) {
            @Override
            protected int getLayoutRes() {
                return R.layout.item_ad_home_pop;
            }

            @Override
            protected int getDraweeViewId() {
                return R.id.drawee_view;
            }
        };
        adapter.setData(mAds);
        adapter.setAdImageListener(mClickAdImageListener);
        pager.setAdapter(adapter);

        indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
        mIndicator = new AdsHomePopDialogPageIndicator(getContext(), indicatorContainer, pager,
                R.drawable.indicator_home_pop_dialog_ads);
        // The indicator is sized once, from the data present at creation, and this dialog
        // registers no data observer that would resize it later.
        mIndicator.setPageCount(adapter.getRealCount());
        mIndicator.show();
    }

    @Override protected void onStop() {
        super.onStop();
        // Releases the indicator built in onCreate each time the dialog stops.
        mIndicator.cleanup();
    }

    public void setData(ArrayList<Ads> data) {
        mAds = data;
    }

    public void setOnClickAdImageListener(AdImagePagerAdapter.IClickAdImageListener listener) {
        mClickAdImageListener = listener;
    }
}
