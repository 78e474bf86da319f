/*
 * Fills a TopViewDriveMessageView's four view fields from the source view in the constructor and
 * nulls them in unbind. Unbind works once; any later call throws IllegalStateException.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

/**
 * Binds the ride message row's price, distance and time fields and its separator.
 */
public class TopViewDriveMessageView_ViewBinding<T extends TopViewDriveMessageView> implements Unbinder {
  protected T target;

  @UiThread
  public TopViewDriveMessageView_ViewBinding(T target, View source) {
    this.target = target;

    target.tvUnitPrice = Utils.findRequiredViewAsType(source, R.id.tv_unit_price, "field 'tvUnitPrice'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    // The separator's type is not checked; it is stored as a plain View, so any view with this id
    // is accepted.
    target.mVSPLine = Utils.findRequiredView(source, R.id.verticalSpLine, "field 'mVSPLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvUnitPrice = null;
    target.tvDistance = null;
    target.tvTime = null;
    target.mVSPLine = null;

    this.target = null;
  }
}
