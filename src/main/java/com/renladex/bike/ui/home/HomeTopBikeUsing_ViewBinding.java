/*
 * ButterKnife binding for HomeTopBikeUsing. The constructor looks up eight child views of source
 * by id and assigns them to the target's fields. unbind() sets those fields back to null and drops
 * the target, so a second unbind throws IllegalStateException.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.BatteryView;
import com.bratarel.loginlib.ui.widget.LabelEditTextView;

public class HomeTopBikeUsing_ViewBinding<T extends HomeTopBikeUsing> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopBikeUsing_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, and the quoted
    // field name appears in that error.
    target.homeTopSingleUsingBike = Utils.findRequiredViewAsType(source, R.id.singleusing, "field 'homeTopSingleUsingBike'", HomeTopSingleUsing.class);
    target.homeTopDailyUsing = Utils.findRequiredViewAsType(source, R.id.dailyusing, "field 'homeTopDailyUsing'", HomeTopDailyUsing.class);
    target.tvAppeal = Utils.findRequiredViewAsType(source, R.id.tv_appeal, "field 'tvAppeal'", TextView.class);
    target.lable1 = Utils.findRequiredViewAsType(source, R.id.lable1, "field 'lable1'", LabelEditTextView.class);
    target.lable2 = Utils.findRequiredViewAsType(source, R.id.lable2, "field 'lable2'", LabelEditTextView.class);
    target.batteryView = Utils.findRequiredViewAsType(source, R.id.batteryview, "field 'batteryView'", BatteryView.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'viewSwitcher'", FrameLayout.class);
    target.tvBikeStatus = Utils.findRequiredViewAsType(source, R.id.tv_bike_status, "field 'tvBikeStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, which is reported instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.homeTopSingleUsingBike = null;
    target.homeTopDailyUsing = null;
    target.tvAppeal = null;
    target.lable1 = null;
    target.lable2 = null;
    target.batteryView = null;
    target.viewSwitcher = null;
    target.tvBikeStatus = null;

    // Clearing the target is what makes a repeated unbind fail the check above.
    this.target = null;
  }
}
