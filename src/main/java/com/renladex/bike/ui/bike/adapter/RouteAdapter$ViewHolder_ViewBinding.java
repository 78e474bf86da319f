/*
 * Binds and releases the five view references of a RouteAdapter.ViewHolder: the constructor finds
 * each required view by id in the row view and stores it, cast to its type, in the matching holder
 * field, and unbind clears those fields and the target. The constructor must run before the
 * holder's views are used, and unbind may run only once.
 */
package com.renladex.bike.ui.bike.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class RouteAdapter$ViewHolder_ViewBinding<T extends RouteAdapter.ViewHolder>
    implements Unbinder {
  protected T target;

  @UiThread public RouteAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted field
    // description goes into the error message.
    target.bikeWay = Utils.findRequiredViewAsType(source, R.id.tv_bikeway, "field 'bikeWay'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'time'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.tv_bike_distance, "field 'distance'", TextView.class);
    target.ivBikeWay = Utils.findRequiredViewAsType(source, R.id.iv_bike_way, "field 'ivBikeWay'", ImageView.class);
    target.tvBikeNo = Utils.findRequiredViewAsType(source, R.id.tv_bike_no, "field 'tvBikeNo'", TextView.class);
  }

  @CallSuper @Override public void unbind() {
    T target = this.target;
    // A second unbind call lands here, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bikeWay = null;
    target.time = null;
    target.distance = null;
    target.ivBikeWay = null;
    target.tvBikeNo = null;

    this.target = null;
  }
}
