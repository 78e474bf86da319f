/*
 * Fills a JourneyAdapter.ViewHolder's four text fields from its item view. Each id must exist and
 * be a TextView. unbind nulls those fields and the target, and throws IllegalStateException if
 * called again.
 */
package com.renladex.bike.ui.user.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class JourneyAdapter$ViewHolder_ViewBinding<T extends JourneyAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public JourneyAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvBikeWay = Utils.findRequiredViewAsType(source, R.id.tv_bikeway, "field 'tvBikeWay'", TextView.class);
    target.tvBikeNo = Utils.findRequiredViewAsType(source, R.id.tv_bike_no, "field 'tvBikeNo'", TextView.class);
    target.tvBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'tvBikeTime'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so this check rejects a second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBikeWay = null;
    target.tvBikeNo = null;
    target.tvBikeTime = null;
    target.tvDistance = null;

    this.target = null;
  }
}
