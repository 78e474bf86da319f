/*
 * Binds the deposit recharge screen's amount, tips, bottom button and PayView from the source
 * view, and clears all four and then the target in unbind. Every lookup is type-checked and throws
 * if its id is missing. Unbind throws when called a second time.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.PayView;

/**
 * Binds the deposit amount, tips, pay button and pay view.
 */
public class CashDepositRechargeActivity_ViewBinding<T extends CashDepositRechargeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CashDepositRechargeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvRechargeTips = Utils.findRequiredViewAsType(source, R.id.tv_recharge_tips, "field 'tvRechargeTips'", TextView.class);
    // The bottom button is typed as TextView, so a Button or any other TextView subclass in the
    // layout fits.
    target.btnBottom = Utils.findRequiredViewAsType(source, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    target.payview = Utils.findRequiredViewAsType(source, R.id.payview, "field 'payview'", PayView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAmount = null;
    target.tvRechargeTips = null;
    target.btnBottom = null;
    target.payview = null;

    this.target = null;
  }
}
