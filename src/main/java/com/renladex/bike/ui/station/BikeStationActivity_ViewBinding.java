/*
 * Binds BikeStationActivity's map, address and amount labels, lock switcher, slide view, parking
 * and tip views from an inflated layout into the activity's own fields, and wires two map buttons
 * to the activity's click handlers. The constructor does every lookup at once and fails on the
 * first required view missing from source. unbind then clears each field and both listeners, and
 * it may run only once, because it throws when the target is already null. The two button views
 * are kept here only so unbind can detach their listeners.
 */
package com.renladex.bike.ui.station;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cheekiat.slideview.SlideView;

import com.renladex.bike.R;
import com.amap.api.maps.MapView;

public class BikeStationActivity_ViewBinding<T extends BikeStationActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is what marks the bindings as
   * already cleared.
   */
  protected T target;

  /**
   * The activity has no field for this button, so the view is held here for unbind to reach.
   */
  private View mapMyLocationButton;

  private View mapNaviModeButton;

  @UiThread
  public BikeStationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given class;
    // the quoted text names the field in that error.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMapView'", MapView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.viewSwitcherLock = Utils.findRequiredViewAsType(source, R.id.view_switcher_lock, "field 'viewSwitcherLock'", ViewSwitcher.class);
    target.slideView = Utils.findRequiredViewAsType(source, R.id.slide_view, "field 'slideView'", SlideView.class);
    target.mTVNotReachTip = Utils.findRequiredViewAsType(source, R.id.tvNotReachTip, "field 'mTVNotReachTip'", TextView.class);
    target.mIVHowToPark = Utils.findRequiredViewAsType(source, R.id.ivHowToPark, "field 'mIVHowToPark'", ImageView.class);
    target.mTVWifiTips = Utils.findRequiredViewAsType(source, R.id.tvWifiTips, "field 'mTVWifiTips'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_map_my_location, "method 'onClickMapMyLocation'");
    mapMyLocationButton = view;
    // The anonymous listener captures target, so the button keeps the activity reachable until
    // unbind removes it; taps too close together are dropped by the debouncing base class.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapMyLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_map_navi_mode, "method 'onClickMapNaviMode'");
    mapNaviModeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapNaviMode();
      }
    });
  }

  /**
   * A subclass that overrides unbind must call this one.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMapView = null;
    target.tvAddress = null;
    target.tvAmount = null;
    target.viewSwitcherLock = null;
    target.slideView = null;
    target.mTVNotReachTip = null;
    target.mIVHowToPark = null;
    target.mTVWifiTips = null;

    // Removing the listeners drops the buttons' references to the activity held through the
    // captured target.
    mapMyLocationButton.setOnClickListener(null);
    mapMyLocationButton = null;
    mapNaviModeButton.setOnClickListener(null);
    mapNaviModeButton = null;

    this.target = null;
  }
}
