/*
 * A binder for HomeTopUnUse. The constructor finds the three child views by id under source and
 * writes them into the target's package-visible fields. unbind nulls those fields and drops the
 * target.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomeTopUnUse_ViewBinding<T extends HomeTopUnUse> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopUnUse_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of the wrong type throws instead of
    // leaving the field null.
    target.mTopViewAddressView = Utils.findRequiredViewAsType(source, R.id.home_top_address, "field 'mTopViewAddressView'", TopViewAddressView.class);
    target.mTopBikeInfoView = Utils.findRequiredViewAsType(source, R.id.home_top_bikeinfo, "field 'mTopBikeInfoView'", TopBikeInfoView.class);
    target.mHomeTopSubscribeView = Utils.findRequiredViewAsType(source, R.id.home_home_top_subscribe, "field 'mHomeTopSubscribeView'", HomeTopSubscribeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTopViewAddressView = null;
    target.mTopBikeInfoView = null;
    target.mHomeTopSubscribeView = null;

    this.target = null;
  }
}
