/*
 * Butter Knife binder for the daily-ride panel. The constructor looks up three required views by
 * id and stores them on the target's fields, and unbind sets those fields and its own target to
 * null. unbind can run once; a second call throws.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.HomeTopTimeView;

/**
 * Binds the daily-ride panel's time view, finish button and tip line.
 */
public class HomeTopDailyUsing_ViewBinding<T extends HomeTopDailyUsing> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopDailyUsing_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing or the view has the wrong type.
    target.timeView = Utils.findRequiredViewAsType(source, R.id.timeview, "field 'timeView'", HomeTopTimeView.class);
    target.btnFinishBike = Utils.findRequiredViewAsType(source, R.id.btn_bike_finish, "field 'btnFinishBike'", Button.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeView = null;
    target.btnFinishBike = null;
    target.tvTip = null;

    this.target = null;
  }
}
