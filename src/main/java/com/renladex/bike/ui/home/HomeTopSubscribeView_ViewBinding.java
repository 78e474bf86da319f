/*
 * Binds the five views that HomeTopSubscribeView declares with @BindView, looking each up by id
 * under source and checking its type. unbind clears them again. No listeners are attached here,
 * because the subscribe button's clicks are observed by the view itself.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.BatteryView;
import com.renladex.bike.ui.weight.HomeTopTimeView;

public class HomeTopSubscribeView_ViewBinding<T extends HomeTopSubscribeView> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopSubscribeView_ViewBinding(T target, View source) {
    this.target = target;

    target.timeView = Utils.findRequiredViewAsType(source, R.id.timeView, "field 'timeView'", HomeTopTimeView.class);
    target.cbSubscribe = Utils.findRequiredViewAsType(source, R.id.btn_subscribe, "field 'cbSubscribe'", TextView.class);
    target.batteryView = Utils.findRequiredViewAsType(source, R.id.batteryview, "field 'batteryView'", BatteryView.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.vs_battery, "field 'viewSwitcher'", ViewFlipper.class);
    target.tvKeepTime = Utils.findRequiredViewAsType(source, R.id.tv_keep_time, "field 'tvKeepTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once: the target is nulled at the end, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeView = null;
    target.cbSubscribe = null;
    target.batteryView = null;
    target.viewSwitcher = null;
    target.tvKeepTime = null;

    this.target = null;
  }
}
