/*
 * Binds the deposit refund screen's LinearListView, bottom button, and amount and extra-info
 * TextViews from the source view, and in unbind clears them and the target. The constructor should
 * run on the UI thread. Every lookup throws if its id is absent or the view is of another type,
 * and a second unbind throws IllegalStateException.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.linearlistview.LinearListView;

/**
 * Binder for CashDepositRefundActivity (missing from the first commit, written in the generated
 * form): binds the reason list, the refund button and the amount and extra-info texts.
 */
public class CashDepositRefundActivity_ViewBinding<T extends CashDepositRefundActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CashDepositRefundActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.linearListView = Utils.findRequiredViewAsType(source, R.id.linear_list_view, "field 'linearListView'", LinearListView.class);
    // Typed as TextView, so a Button or other TextView subclass with this id is accepted.
    target.btnBottom = Utils.findRequiredViewAsType(source, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvExtraInfo = Utils.findRequiredViewAsType(source, R.id.tv_extra_info, "field 'tvExtraInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.linearListView = null;
    target.btnBottom = null;
    target.tvAmount = null;
    target.tvExtraInfo = null;

    this.target = null;
  }
}
