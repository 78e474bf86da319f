/*
 * Binds the finish screen's view fields of BikeFinishActivity to views found by id under a source
 * view, and routes taps on the share view to onClickShare through a debouncing listener. The
 * constructor has to run before the activity reads any of these fields. unbind undoes every
 * assignment, removes the click listener and clears target, so a second unbind call fails.
 */
package com.renladex.bike.ui.bike;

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

public class BikeFinishActivity_ViewBinding<T extends BikeFinishActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the share view so unbind can still remove its listener after target.share has been set
   * to null.
   */
  private View view2131624243;

  @UiThread
  public BikeFinishActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onClickShare'");
    target.share = view;
    view2131624243 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so one burst of taps
    // calls onClickShare once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
    target.bottomView = Utils.findRequiredView(source, R.id.bottomview, "field 'bottomView'");
    // findRequiredViewAsType also casts to the given class, and a view of another type fails with
    // an error that names the field.
    target.tvOrderName = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvOrderName'", TextView.class);
    target.tvReason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tvReason'", TextView.class);
    target.tvDisplayPrice = Utils.findRequiredViewAsType(source, R.id.tv_display_price, "field 'tvDisplayPrice'", TextView.class);
    target.tvBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'tvBikeTime'", TextView.class);
    target.tvBikeDistance = Utils.findRequiredViewAsType(source, R.id.tv_bike_distance, "field 'tvBikeDistance'", TextView.class);
    target.priceMarker = Utils.findRequiredViewAsType(source, R.id.iv_season_ticks_icon, "field 'priceMarker'", ImageView.class);
    target.tvRealPrice = Utils.findRequiredViewAsType(source, R.id.tv_real_price, "field 'tvRealPrice'", TextView.class);
    target.tvRealPrice0 = Utils.findRequiredViewAsType(source, R.id.tv_real_price0, "field 'tvRealPrice0'", TextView.class);
    target.tvMistakePark = Utils.findRequiredViewAsType(source, R.id.mistake_park, "field 'tvMistakePark'", TextView.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'tvPhoneNumber'", TextView.class);
    target.llCallService = Utils.findRequiredViewAsType(source, R.id.llCallService, "field 'llCallService'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a repeated call fails instead of passing
    // unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.share = null;
    target.bottomView = null;
    target.tvOrderName = null;
    target.tvReason = null;
    target.tvDisplayPrice = null;
    target.tvBikeTime = null;
    target.tvBikeDistance = null;
    target.priceMarker = null;
    target.tvRealPrice = null;
    target.tvRealPrice0 = null;
    target.tvMistakePark = null;
    target.tvPhoneNumber = null;
    target.llCallService = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    view2131624243.setOnClickListener(null);
    view2131624243 = null;

    // A null target is what marks the bindings as cleared for the check above.
    this.target = null;
  }
}
