/*
 * Looks up the credit row's three TextViews in the source view and assigns them to an ItemCredit;
 * unbind nulls them and then the target. Each lookup throws if its id is missing or the view is
 * not a TextView. Unbind may be called only once.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

/**
 * Binds the credit row's time, action and points.
 */
public class ItemCredit_ViewBinding<T extends ItemCredit> implements Unbinder {
  protected T target;

  @UiThread
  public ItemCredit_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tvAction'", TextView.class);
    target.tvCreditNum = Utils.findRequiredViewAsType(source, R.id.tv_credit_num, "field 'tvCreditNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTime = null;
    target.tvAction = null;
    target.tvCreditNum = null;

    this.target = null;
  }
}
