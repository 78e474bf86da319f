/*
 * Connects an OrderAdapter.ViewHolder to its row layout. The constructor fills the holder's eight
 * view fields from the row and routes clicks on two views to viewMore, and unbind undoes all of
 * it. ButterKnife.bind in the holder's constructor creates this object, which keeps the holder and
 * the two clickable views until unbind.
 */
package com.renladex.bike.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class OrderAdapter$ViewHolder_ViewBinding<T extends OrderAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener set on it.
   */
  private View viewMoreView;

  private View rlOrderView;

  @UiThread
  public OrderAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup is required, so a row layout lacking one of these ids fails here rather than
    // leaving a null field.
    target.tvOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_order_no, "field 'tvOrderNo'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'tvBikeTime'", TextView.class);
    target.tvBikeDistance = Utils.findRequiredViewAsType(source, R.id.tv_bike_distance, "field 'tvBikeDistance'", TextView.class);
    target.tvBikeType = Utils.findRequiredViewAsType(source, R.id.tv_bike_type, "field 'tvBikeType'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvOrderStatus = Utils.findRequiredViewAsType(source, R.id.tv_order_status, "field 'tvOrderStatus'", TextView.class);
    target.tvBikeFinishTime = Utils.findRequiredViewAsType(source, R.id.tv_finish_time, "field 'tvBikeFinishTime'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_view_more, "method 'viewMore'");
    viewMoreView = view;
    // The debouncing listener drops a click that follows another too closely, so a double tap
    // calls viewMore once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewMore();
      }
    });
    // The whole row and the view-more text share the same handler.
    view = Utils.findRequiredView(source, R.id.rl_order, "method 'viewMore'");
    rlOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewMore();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvOrderNo = null;
    target.tvPrice = null;
    target.tvBikeTime = null;
    target.tvBikeDistance = null;
    target.tvBikeType = null;
    target.ivIcon = null;
    target.tvOrderStatus = null;
    target.tvBikeFinishTime = null;

    // Listeners are removed as well as the fields, so the views no longer reach the holder through
    // them.
    viewMoreView.setOnClickListener(null);
    viewMoreView = null;
    rlOrderView.setOnClickListener(null);
    rlOrderView = null;

    this.target = null;
  }
}
