/*
 * Connects MyWalletActivity's five view fields to the views in its layout. The constructor looks
 * up each id in source, checks its type and stores it on target, and unbind() sets those fields to
 * null again.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class MyWalletActivity_ViewBinding<T extends MyWalletActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyWalletActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is absent or the view has another type, and the
    // quoted field name appears in that error.
    target.tvLiandouAmount = Utils.findRequiredViewAsType(source, R.id.liandou_amount, "field 'tvLiandouAmount'", TextView.class);
    target.tvCashDeposit = Utils.findRequiredViewAsType(source, R.id.cash_deposit, "field 'tvCashDeposit'", TextView.class);
    target.btnLiandouRecharge = Utils.findRequiredViewAsType(source, R.id.btn_liandou_recharge, "field 'btnLiandouRecharge'", TextView.class);
    target.btnCashDeposit = Utils.findRequiredViewAsType(source, R.id.btn_cash_deposit, "field 'btnCashDeposit'", TextView.class);
    target.ivCashDeposit = Utils.findRequiredViewAsType(source, R.id.cash_deposit_right_icon, "field 'ivCashDeposit'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() call throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLiandouAmount = null;
    target.tvCashDeposit = null;
    target.btnLiandouRecharge = null;
    target.btnCashDeposit = null;
    target.ivCashDeposit = null;

    this.target = null;
  }
}
