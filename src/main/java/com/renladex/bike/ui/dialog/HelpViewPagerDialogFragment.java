/*
 * Shows a dimmed help dialog that pages through a list of drawables, one image per page, with a
 * close control and a page indicator. The drawable ids travel in the fragment arguments and are
 * read in onCreate. onCreateView passes them, with the optional click listener, to HelpAdapter,
 * whose page count also sizes the indicator. Tapping a page reports that page's drawable id to
 * OnClickHelpListener. The listener is held only in a field, not in the arguments.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.ui.ad.AdsHomePopDialogPageIndicator;

public class HelpViewPagerDialogFragment extends DialogFragment {

  private static final String INTENT_KEY_IMAGE_RESOURCES = "image_resources";

  @DrawableRes
  int[] imageResources;

  private OnClickHelpListener mListener;
  private LinearLayout indicatorContainer;

  private AdsHomePopDialogPageIndicator mIndicator;

  /**
   * With no listener, taps on pages do nothing, because the adapter checks for null.
   */
  public static HelpViewPagerDialogFragment newInstance(@DrawableRes int[] imageResources) {
    HelpViewPagerDialogFragment fragment = new HelpViewPagerDialogFragment();
    Bundle args = new Bundle();
    args.putIntArray(INTENT_KEY_IMAGE_RESOURCES, imageResources);
    fragment.setArguments(args);
    return fragment;
  }

  public static HelpViewPagerDialogFragment newInstance(@DrawableRes int[] imageResources,
      OnClickHelpListener listener) {
    HelpViewPagerDialogFragment fragment = new HelpViewPagerDialogFragment();
    Bundle args = new Bundle();
    args.putIntArray(INTENT_KEY_IMAGE_RESOURCES, imageResources);
    fragment.setArguments(args);
    fragment.setOnClickHelpListener(listener);
    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDim80Percent);

    // A missing array leaves imageResources null, which the adapter counts as zero pages.
    imageResources = (getArguments() != null) ? getArguments().getIntArray(INTENT_KEY_IMAGE_RESOURCES)
        : null;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_pager_help, container, false);

    v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });

    ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
    // The adapter copies the listener at this point, so calling setOnClickHelpListener after the
    // view exists does not reach the pages.
    HelpAdapter adapter = new HelpAdapter(imageResources, mListener);
    pager.setAdapter(adapter);

    indicatorContainer = (LinearLayout) v.findViewById(R.id.indicator_container);
    mIndicator = new AdsHomePopDialogPageIndicator(getContext(), indicatorContainer, pager,
        R.drawable.indicator_home_pop_dialog_ads);
    // The page count comes from the adapter, so the indicator matches the pages shown, including
    // zero for a null array.
    mIndicator.setPageCount(adapter.getCount());
    mIndicator.show();

    return v;
  }

  /**
   * Builds each page as a bare ImageView. The page view itself is the key object that ViewPager
   * tracks.
   */
  static final class HelpAdapter extends PagerAdapter {

    @DrawableRes
    int[] imageResources;
    OnClickHelpListener mClickListener;

    public HelpAdapter(@DrawableRes int[] imageResources, OnClickHelpListener listener) {
      this.imageResources = imageResources;
      this.mClickListener = listener;
    }

    @Override public int getCount() {
      return imageResources != null ? imageResources.length : 0;
    }

    /**
     * This identity check works because instantiateItem returns the same view it added.
     */
    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      ImageView iv = new ImageView(container.getContext());
      iv.setAdjustViewBounds(true);
      iv.setImageResource(imageResources[position]);
      // The lambda captures position per page, so a tap on page 2 reports imageResources[2].
      iv.setOnClickListener(view -> {
        if (mClickListener != null) {
          mClickListener.onClick(imageResources[position]);
        }
      });
      container.addView(iv);
      return iv;
    }

    /**
     * Removes the same view that instantiateItem added, so ViewPager can drop pages that go off
     * screen.
     */
    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      View v = (View) object;
      container.removeView(v);
    }
  }

  public void setOnClickHelpListener(OnClickHelpListener listener) {
    this.mListener = listener;
  }

  public interface OnClickHelpListener {
    void onClick(@DrawableRes int imageResource);
  }
}
