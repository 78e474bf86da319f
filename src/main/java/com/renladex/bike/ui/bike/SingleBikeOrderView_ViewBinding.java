/*
 * Binds SingleBikeOrderView's fields to views found by id in source: each of the eleven fields
 * gets the child with its matching layout id. findRequiredViewAsType also checks the view's class.
 * unbind clears all eleven fields and then target, so the view no longer holds the child views.
 * target acts as the marker: once it is null, a second unbind throws.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class SingleBikeOrderView_ViewBinding<T extends SingleBikeOrderView> implements Unbinder {
  /**
   * Becomes null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  @UiThread
  public SingleBikeOrderView_ViewBinding(T target, View source) {
    this.target = target;

    target.orderNo = Utils.findRequiredViewAsType(source, R.id.tv_orderno, "field 'orderNo'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvUnitPrice = Utils.findRequiredViewAsType(source, R.id.tv_unit_price, "field 'tvUnitPrice'", TextView.class);
    target.tvBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'tvBikeTime'", TextView.class);
    target.tvBikeSection = Utils.findRequiredViewAsType(source, R.id.tv_bike_section, "field 'tvBikeSection'", TextView.class);
    target.realPrice = Utils.findRequiredViewAsType(source, R.id.tv_real_price, "field 'realPrice'", TextView.class);
    target.actualPrice = Utils.findRequiredViewAsType(source, R.id.tv_actualAmount, "field 'actualPrice'", TextView.class);
    target.tvTicketDeduction = Utils.findRequiredViewAsType(source, R.id.tv_ticket_deduction, "field 'tvTicketDeduction'", TextView.class);
    target.tvPrivilege = Utils.findRequiredViewAsType(source, R.id.tv_privilege, "field 'tvPrivilege'", TextView.class);
    // The two row containers are only used for visibility and clicks, so they are looked up as
    // plain View with no type check.
    target.tickDeductionParent = Utils.findRequiredView(source, R.id.rl_ticket_deduction, "field 'tickDeductionParent'");
    target.privilegeParent = Utils.findRequiredView(source, R.id.rl_privilege, "field 'privilegeParent'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind call throws here, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.orderNo = null;
    target.tvAmount = null;
    target.tvUnitPrice = null;
    target.tvBikeTime = null;
    target.tvBikeSection = null;
    target.realPrice = null;
    target.actualPrice = null;
    target.tvTicketDeduction = null;
    target.tvPrivilege = null;
    target.tickDeductionParent = null;
    target.privilegeParent = null;

    this.target = null;
  }
}
