/*
 * Connects a BottomDialogFragment to its inflated view. The constructor finds each required view
 * by id, assigns the fragment's nine view fields, and attaches eight click listeners that call the
 * fragment's click methods, keeping each clicked view in its own field. unbind undoes this by
 * clearing the fields, removing the listeners and dropping the target, so it can run only once per
 * binding.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.PartScrollView;
import com.facebook.drawee.view.SimpleDraweeView;

public class BottomDialogFragment_ViewBinding<T extends BottomDialogFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind checks it for null to detect a second call.
   */
  protected T target;

  /**
   * Each of these eight fields holds a view that got a click listener, so that unbind can remove
   * it again.
   */
  private View view2131624479;

  private View view2131624486;

  private View view2131624140;

  private View view2131624480;

  private View view2131624481;

  private View view2131624482;

  private View view2131624483;

  private View view2131624484;

  @UiThread
  public BottomDialogFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mVSGuide = Utils.findRequiredViewAsType(source, R.id.vsGuide, "field 'mVSGuide'", ViewSwitcher.class);
    target.mSDVBTBikeImage1 = Utils.findRequiredViewAsType(source, R.id.sdvBTBikeImage1, "field 'mSDVBTBikeImage1'", SimpleDraweeView.class);
    target.mSDVBTBikeImage2 = Utils.findRequiredViewAsType(source, R.id.sdvBTBikeImage2, "field 'mSDVBTBikeImage2'", SimpleDraweeView.class);
    target.mSDVBTBikeImage3 = Utils.findRequiredViewAsType(source, R.id.sdvBTBikeImage3, "field 'mSDVBTBikeImage3'", SimpleDraweeView.class);
    target.mRGBikeType = Utils.findRequiredViewAsType(source, R.id.rgBikeType, "field 'mRGBikeType'", RadioGroup.class);
    target.mSDVQRBikeImage1 = Utils.findRequiredViewAsType(source, R.id.sdvQRBikeImage1, "field 'mSDVQRBikeImage1'", SimpleDraweeView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.svRoot, "field 'mScrollView'", PartScrollView.class);
    // ivGuideTitle is both a field and a click target, so it is found once, cast for the field,
    // and the same view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.ivGuideTitle, "field 'mIVGuideTitle' and method 'onClickGuideTitle'");
    target.mIVGuideTitle = Utils.castView(view, R.id.ivGuideTitle, "field 'mIVGuideTitle'", ImageView.class);
    view2131624486 = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a fast double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGuideTitle();
      }
    });
    target.mLLBtBikeBottomContent = Utils.findRequiredViewAsType(source, R.id.llBtBikeBottomContent, "field 'mLLBtBikeBottomContent'", LinearLayout.class);
    // Views bound only for a click method are not assigned to the target; only the local field
    // keeps them.
    view = Utils.findRequiredView(source, R.id.tvReportFault, "method 'onClickReportFault'");
    view2131624479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReportFault();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCallService, "method 'onClickCallService'");
    view2131624140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallService();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCommonQuestion, "method 'onClickCommonQuestion'");
    view2131624480 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCommonQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFeedback, "method 'onClickFeedback'");
    view2131624481 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvHowToPark, "method 'onClickHowToPark'");
    view2131624482 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHowToPark();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRideAreaDescription, "method 'onClickRideAreaDescription'");
    view2131624483 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRideAreaDescription();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAboutPortage, "method 'onClickAboutPortage'");
    view2131624484 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAboutPortage();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVSGuide = null;
    target.mSDVBTBikeImage1 = null;
    target.mSDVBTBikeImage2 = null;
    target.mSDVBTBikeImage3 = null;
    target.mRGBikeType = null;
    target.mSDVQRBikeImage1 = null;
    target.mScrollView = null;
    target.mIVGuideTitle = null;
    target.mLLBtBikeBottomContent = null;

    // Removing each listener drops the reference from the view back to the target held by the
    // anonymous listener.
    view2131624486.setOnClickListener(null);
    view2131624486 = null;
    view2131624479.setOnClickListener(null);
    view2131624479 = null;
    view2131624140.setOnClickListener(null);
    view2131624140 = null;
    view2131624480.setOnClickListener(null);
    view2131624480 = null;
    view2131624481.setOnClickListener(null);
    view2131624481 = null;
    view2131624482.setOnClickListener(null);
    view2131624482 = null;
    view2131624483.setOnClickListener(null);
    view2131624483 = null;
    view2131624484.setOnClickListener(null);
    view2131624484 = null;

    // Clearing target last marks this binding as used up for the check at the top of unbind.
    this.target = null;
  }
}
