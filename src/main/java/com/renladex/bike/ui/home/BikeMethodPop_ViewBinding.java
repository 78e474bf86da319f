/*
 * Binds a BikeMethodPop's views and click handlers to its inflated layout with ButterKnife. The
 * constructor looks up each required view by id, stores it in the target's fields, and routes taps
 * on the Bluetooth and scan rows to onClickBt and onClickScan. unbind reverses each step and works
 * only once, throwing IllegalStateException when called again.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class BikeMethodPop_ViewBinding<T extends BikeMethodPop> implements Unbinder {
  protected T target;

  /**
   * The two clickable rows are kept so unbind can detach their listeners.
   */
  private View view2131624614;

  private View view2131624617;

  @UiThread
  public BikeMethodPop_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view is missing or has another type, so the layout must
    // contain every id used here.
    target.rvBikeMethod = Utils.findRequiredViewAsType(source, R.id.rv_bike_method, "field 'rvBikeMethod'", XRecyclerView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvBTbike = Utils.findRequiredViewAsType(source, R.id.tv_bluetooth_bike, "field 'tvBTbike'", TextView.class);
    target.tvScanBike = Utils.findRequiredViewAsType(source, R.id.tv_scan_bike, "field 'tvScanBike'", TextView.class);
    target.scanLine = Utils.findRequiredView(source, R.id.line_scan, "field 'scanLine'");
    target.btLine = Utils.findRequiredView(source, R.id.line_bt, "field 'btLine'");
    view2131624614 = Utils.findRequiredView(source, R.id.ll_bluetooth_bike, "method 'onClickBt'");
    // DebouncingOnClickListener drops rapid repeated taps, so a double tap calls the handler once.
    view2131624614.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBt();
      }
    });
    view2131624617 = Utils.findRequiredView(source, R.id.ll_scan_bike, "method 'onClickScan'");
    view2131624617.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickScan();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvBikeMethod = null;
    target.tvTip = null;
    target.tvBTbike = null;
    target.tvScanBike = null;
    target.scanLine = null;
    target.btLine = null;

    // Listeners are removed before the references are dropped, so the rows stop pointing back at
    // the popup.
    view2131624614.setOnClickListener(null);
    view2131624614 = null;
    view2131624617.setOnClickListener(null);
    view2131624617 = null;

    this.target = null;
  }
}
