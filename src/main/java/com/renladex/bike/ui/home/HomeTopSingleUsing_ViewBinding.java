/*
 * Binds the views of a HomeTopSingleUsing target from a source view by resource id, checking each
 * required view's type, and routes clicks on the tv_appeal view to the target's tvAppealClick. The
 * constructor fills the target's fields and attaches the listener. unbind may run only once; it
 * nulls those fields and detaches the listener, so the view no longer holds the target.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomeTopSingleUsing_ViewBinding<T extends HomeTopSingleUsing> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listener, because the target's tvAppeal field is
   * nulled separately.
   */
  private View tvAppealView;

  @UiThread
  public HomeTopSingleUsing_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.drivemessageView = Utils.findRequiredViewAsType(source, R.id.bike_info, "field 'drivemessageView'", TopViewDriveMessageView.class);
    view = Utils.findRequiredView(source, R.id.tv_appeal, "field 'tvAppeal' and method 'tvAppealClick'");
    target.tvAppeal = Utils.castView(view, R.id.tv_appeal, "field 'tvAppeal'", TextView.class);
    tvAppealView = view;
    // DebouncingOnClickListener lets one click through and ignores further clicks until a runnable
    // posted to the main thread runs, so a quick double tap calls tvAppealClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvAppealClick();
      }
    });
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tvTip'", TextView.class);
    target.mVSContent = Utils.findRequiredViewAsType(source, R.id.vsContent, "field 'mVSContent'", RelativeLayout.class);
    target.mTVCheckCountDown = Utils.findRequiredViewAsType(source, R.id.tvCheckCountDown, "field 'mTVCheckCountDown'", TextView.class);
    target.mTVLockRightNow = Utils.findRequiredViewAsType(source, R.id.tvLockRightNow, "field 'mTVLockRightNow'", TextView.class);
    target.mRLNoLimit = Utils.findRequiredViewAsType(source, R.id.rlNoLimit, "field 'mRLNoLimit'", RelativeLayout.class);
    target.mRLLimit = Utils.findRequiredViewAsType(source, R.id.rlLimit, "field 'mRLLimit'", RelativeLayout.class);
    // These two are bound as a plain View with no cast, so any view type under those ids is
    // accepted.
    target.mSPSmall = Utils.findRequiredView(source, R.id.spSmall, "field 'mSPSmall'");
    target.mSPBig = Utils.findRequiredView(source, R.id.spBig, "field 'mSPBig'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.drivemessageView = null;
    target.tvAppeal = null;
    target.tvTip = null;
    target.mVSContent = null;
    target.mTVCheckCountDown = null;
    target.mTVLockRightNow = null;
    target.mRLNoLimit = null;
    target.mRLLimit = null;
    target.mSPSmall = null;
    target.mSPBig = null;

    tvAppealView.setOnClickListener(null);
    tvAppealView = null;

    this.target = null;
  }
}
