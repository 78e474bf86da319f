/*
 * Looks up the tips pop-up's address TextView in the source view and stores it on the target.
 * Unbind clears that reference and the target, and a second unbind throws. The lookup throws if
 * the layout has no tv_address view.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

/**
 * Binds the address line of the tips pop-up.
 */
public class HomeTopTipsPopWindow_ViewBinding<T extends HomeTopTipsPopWindow> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopTipsPopWindow_ViewBinding(T target, View source) {
    this.target = target;

    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAddress = null;

    this.target = null;
  }
}
