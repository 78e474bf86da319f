/*
 * Connects CashDepositRefundResultActivity to its layout: the constructor looks up three TextViews
 * and two clickable views by id, and unbind undoes that. Utils.findRequired* fails at bind time if
 * a view is missing or has the wrong type. Clicks are forwarded to the activity's
 * onClickAccountDetails and onClickConfirm through DebouncingOnClickListener, which ignores rapid
 * repeat clicks. unbind nulls the activity's view fields, detaches both listeners and clears
 * target, so it may run only once.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class CashDepositRefundResultActivity_ViewBinding<T extends CashDepositRefundResultActivity> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept here so unbind can remove their listeners.
   */
  private View viewAccountDetails;

  private View btnBottom;

  @UiThread
  public CashDepositRefundResultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvExtraInfo = Utils.findRequiredViewAsType(source, R.id.tv_extra_info, "field 'tvExtraInfo'", TextView.class);
    target.tvMoneyFlag = Utils.findRequiredViewAsType(source, R.id.tv_money_flag, "field 'tvMoneyFlag'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.view_account_details, "method 'onClickAccountDetails'");
    viewAccountDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAccountDetails(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bottom, "method 'onClickConfirm'");
    btnBottom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickConfirm(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAmount = null;
    target.tvExtraInfo = null;
    target.tvMoneyFlag = null;

    viewAccountDetails.setOnClickListener(null);
    viewAccountDetails = null;
    btnBottom.setOnClickListener(null);
    btnBottom = null;

    // Clearing target marks the bindings as released and makes any later unbind call fail.
    this.target = null;
  }
}
