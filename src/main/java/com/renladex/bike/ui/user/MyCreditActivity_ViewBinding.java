/*
 * Connects MyCreditActivity's three display fields and three click handlers to views by id, and
 * undoes all of it in unbind. Each clickable view is kept in its own field so unbind can remove
 * its listener, and unbind may be called only once.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class MyCreditActivity_ViewBinding<T extends MyCreditActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the tv_credit_rule view so its listener can be removed on unbind.
   */
  private View view2131624408;

  /**
   * Holds tv_view_more for the same reason.
   */
  private View view2131624411;

  /**
   * Holds tv_credit_negative for the same reason.
   */
  private View view2131624409;

  @UiThread
  public MyCreditActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.myCreditPoint = Utils.findRequiredViewAsType(source, R.id.tv_credit_point, "field 'myCreditPoint'", TextView.class);
    target.itemCredit = Utils.findRequiredViewAsType(source, R.id.item_credit, "field 'itemCredit'", ItemCredit.class);
    target.tvCreditTip = Utils.findRequiredViewAsType(source, R.id.tv_credit_tip, "field 'tvCreditTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_credit_rule, "method 'onCreditRileClick'");
    view2131624408 = view;
    // DebouncingOnClickListener ignores a repeat click that arrives right after one it has already
    // handled, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreditRileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_view_more, "method 'onClickViewMore'");
    view2131624411 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_credit_negative, "method 'onCreditNegativeClick'");
    view2131624409 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreditNegativeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.myCreditPoint = null;
    target.itemCredit = null;
    target.tvCreditTip = null;

    // Listeners are removed before the view references are dropped, so the views stop calling into
    // the activity.
    view2131624408.setOnClickListener(null);
    view2131624408 = null;
    view2131624411.setOnClickListener(null);
    view2131624411 = null;
    view2131624409.setOnClickListener(null);
    view2131624409 = null;

    this.target = null;
  }
}
