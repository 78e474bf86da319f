/*
 * Looks up six views of FindBikeStationActivity (refresh controls, a my-location icon, the top
 * sliding drawer with its handle, and a tip label) and stores them in the activity's fields. There
 * are no click bindings, so unbind only nulls those fields and the target. A second call to unbind
 * throws, because target is already null by then.
 */
package com.renladex.bike.ui.station;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

import hollowsoft.slidingdrawer.SlidingDrawer;

public class FindBikeStationActivity_ViewBinding<T extends FindBikeStationActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FindBikeStationActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws when the id is missing from source or the view's class differs; the quoted name
    // appears in that message.
    target.mIVRefresh = Utils.findRequiredViewAsType(source, R.id.ivRefresh, "field 'mIVRefresh'", ImageView.class);
    target.mFLRefresh = Utils.findRequiredViewAsType(source, R.id.flRefresh, "field 'mFLRefresh'", FrameLayout.class);
    target.mIVMyLocation = Utils.findRequiredViewAsType(source, R.id.ivMyLocation, "field 'mIVMyLocation'", ImageView.class);
    target.mIVHandle = Utils.findRequiredViewAsType(source, R.id.ivHandle, "field 'mIVHandle'", ImageView.class);
    target.mTopDrawer = Utils.findRequiredViewAsType(source, R.id.topDrawer, "field 'mTopDrawer'", SlidingDrawer.class);
    target.mTVTipContent = Utils.findRequiredViewAsType(source, R.id.tvTipContent, "field 'mTVTipContent'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIVRefresh = null;
    target.mFLRefresh = null;
    target.mIVMyLocation = null;
    target.mIVHandle = null;
    target.mTopDrawer = null;
    target.mTVTipContent = null;

    this.target = null;
  }
}
