/*
 * Assigns all eleven bound fields of PackageBikeOrderView from views found by id under a source
 * view. Nine are typed as TextView, and the two row containers stay plain Views. No click
 * listeners are set here; the coupon row's listener comes from bindData. unbind sets each field
 * and target back to null and can run only once.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class PackageBikeOrderView_ViewBinding<T extends PackageBikeOrderView> implements Unbinder {
  protected T target;

  @UiThread
  public PackageBikeOrderView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has the wrong type, so the layout must
    // contain all eleven ids.
    target.orderNo = Utils.findRequiredViewAsType(source, R.id.tv_orderno, "field 'orderNo'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_finish_time, "field 'tvEndTime'", TextView.class);
    target.realPrice = Utils.findRequiredViewAsType(source, R.id.tv_order_realprice, "field 'realPrice'", TextView.class);
    target.tvPackageTimeType = Utils.findRequiredViewAsType(source, R.id.tv_package_time_type, "field 'tvPackageTimeType'", TextView.class);
    target.tvActualprice = Utils.findRequiredViewAsType(source, R.id.tv_orderdetail_actualprice, "field 'tvActualprice'", TextView.class);
    target.tvBikeFinishTitle = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'tvBikeFinishTitle'", TextView.class);
    target.tvTicketDeduction = Utils.findRequiredViewAsType(source, R.id.tv_ticket_deduction, "field 'tvTicketDeduction'", TextView.class);
    target.tvPrivilege = Utils.findRequiredViewAsType(source, R.id.tv_privilege, "field 'tvPrivilege'", TextView.class);
    // The row containers are kept as plain View, since the code only sets their visibility and
    // click listener.
    target.tickDeductionParent = Utils.findRequiredView(source, R.id.rl_ticket_deduction, "field 'tickDeductionParent'");
    target.privilegeParent = Utils.findRequiredView(source, R.id.rl_privilege, "field 'privilegeParent'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.orderNo = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.realPrice = null;
    target.tvPackageTimeType = null;
    target.tvActualprice = null;
    target.tvBikeFinishTitle = null;
    target.tvTicketDeduction = null;
    target.tvPrivilege = null;
    target.tickDeductionParent = null;
    target.privilegeParent = null;

    // Clearing target marks these bindings as released.
    this.target = null;
  }
}
