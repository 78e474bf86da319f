/*
 * Butter Knife binder for the around-bike list. The constructor finds the required llContainer
 * view and stores it in the target's mLLContainer, and unbind clears both that field and the
 * target. A second unbind throws.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

/**
 * Binds the around-bike list's row container.
 */
public class HomeAroundBike_ViewBinding<T extends HomeAroundBike> implements Unbinder {
  protected T target;

  @UiThread
  public HomeAroundBike_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout has no llContainer or that view is not a LinearLayout.
    target.mLLContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'mLLContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLLContainer = null;

    this.target = null;
  }
}
