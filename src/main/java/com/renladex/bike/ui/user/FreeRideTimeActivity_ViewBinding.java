/*
 * Connects the activity's three text fields and its bottom button to their layout views on
 * construction, and undoes all of it in unbind. The button view is kept in btnBottomView so unbind
 * can remove its click listener. The fields are nulled and the target reference is cleared, which
 * makes a second unbind throw.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class FreeRideTimeActivity_ViewBinding<T extends FreeRideTimeActivity> implements Unbinder {
  protected T target;

  private View btnBottomView;

  @UiThread
  public FreeRideTimeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvFreeTime = Utils.findRequiredViewAsType(source, R.id.tv_free_time, "field 'tvFreeTime'", TextView.class);
    target.tvFreeTimeToday = Utils.findRequiredViewAsType(source, R.id.tv_free_time_today, "field 'tvFreeTimeToday'", TextView.class);
    target.tvFreeRideExplain = Utils.findRequiredViewAsType(source, R.id.free_ride_explain, "field 'tvFreeRideExplain'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_bottom, "method 'onClickBtnBottom'");
    btnBottomView = view;
    // Clicks go through ButterKnife's debouncing listener and on to the activity's
    // onClickBtnBottom with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnBottom(p0);
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvFreeTime = null;
    target.tvFreeTimeToday = null;
    target.tvFreeRideExplain = null;

    btnBottomView.setOnClickListener(null);
    btnBottomView = null;

    this.target = null;
  }
}
