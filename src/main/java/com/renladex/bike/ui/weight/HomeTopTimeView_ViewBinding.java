/*
 * Binds HomeTopTimeView's annotated fields in the ButterKnife way: the constructor finds each view
 * by id in source and assigns it to the target's package-private field, and unbind sets them back
 * to null.
 */
package com.renladex.bike.ui.weight;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomeTopTimeView_ViewBinding<T extends HomeTopTimeView> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopTimeView_ViewBinding(T target, View source) {
    this.target = target;

    // If an id is missing or the view has another type, the lookup fails with an exception that
    // uses the given field name in its message.
    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tv_time_hour, "field 'tvHour'", TextView.class);
    target.tvMin = Utils.findRequiredViewAsType(source, R.id.tv_time_min, "field 'tvMin'", TextView.class);
    target.tvSec = Utils.findRequiredViewAsType(source, R.id.tv_time_sec, "field 'tvSec'", TextView.class);
    target.time1 = Utils.findRequiredViewAsType(source, R.id.tv_time_1, "field 'time1'", TextView.class);
    target.time2 = Utils.findRequiredViewAsType(source, R.id.tv_time_2, "field 'time2'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once, because target is cleared at the end and a second call reaches
    // this guard.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHour = null;
    target.tvMin = null;
    target.tvSec = null;
    target.time1 = null;
    target.time2 = null;
    target.tvDes = null;

    this.target = null;
  }
}
