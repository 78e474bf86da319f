/*
 * Connects OrderDetailActivity's bound fields and click handlers to the views under source. The
 * constructor looks up each id and fails with the quoted field or method name if a view is missing
 * or has the wrong type. It attaches debouncing listeners that call gotoTripDetail and
 * callService, and keeps those two views so unbind can detach them. unbind nulls the fields and
 * listeners, then clears target so a second call throws.
 */
package com.renladex.bike.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class OrderDetailActivity_ViewBinding<T extends OrderDetailActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; null is the marker that the bindings are already
   * cleared.
   */
  protected T target;

  /**
   * Held only so unbind can remove its listener, since the activity has no field for the
   * trip-detail view.
   */
  private View tripDetailView;

  private View telView;

  @UiThread
  public OrderDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvBikeType = Utils.findRequiredViewAsType(source, R.id.tv_bike_type, "field 'tvBikeType'", TextView.class);
    target.tvBikeNo = Utils.findRequiredViewAsType(source, R.id.tv_bikeno, "field 'tvBikeNo'", TextView.class);
    target.orderAbnormalFinish = Utils.findRequiredViewAsType(source, R.id.tv_order_abnormal_finish, "field 'orderAbnormalFinish'", TextView.class);
    target.tvOrderPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvOrderPrice'", TextView.class);
    target.tvBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvBikeTime'", TextView.class);
    target.tvBikeDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvBikeDistance'", TextView.class);
    target.tvOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_order_no, "field 'tvOrderNo'", TextView.class);
    target.tvOrderStartEnd = Utils.findRequiredViewAsType(source, R.id.tv_order_start_end, "field 'tvOrderStartEnd'", TextView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    target.tvTel = Utils.findRequiredViewAsType(source, R.id.tv_tel, "field 'tvTel'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_tripdetail, "method 'gotoTripDetail'");
    tripDetailView = view;
    // The debouncing listener suppresses rapid repeat taps, so a double tap does not start trip
    // detail twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoTripDetail();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_tel, "method 'callService'");
    telView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callService();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails loudly instead of silently touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivIcon = null;
    target.tvBikeType = null;
    target.tvBikeNo = null;
    target.orderAbnormalFinish = null;
    target.tvOrderPrice = null;
    target.tvBikeTime = null;
    target.tvBikeDistance = null;
    target.tvOrderNo = null;
    target.tvOrderStartEnd = null;
    target.llContent = null;
    target.tvTel = null;

    // The anonymous listeners hold target, so detaching them keeps the views from keeping the
    // activity alive.
    tripDetailView.setOnClickListener(null);
    tripDetailView = null;
    telView.setOnClickListener(null);
    telView = null;

    // Cleared last so the guard above trips on any later call.
    this.target = null;
  }
}
