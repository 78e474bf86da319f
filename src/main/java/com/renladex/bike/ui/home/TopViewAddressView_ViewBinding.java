/*
 * A ButterKnife binding that links TopViewAddressView's fields and handlers to the views in its
 * inflated layout. The constructor finds each required view by id, casts it, and stores it in the
 * target's package-visible field. Clickable views get listeners that forward to the target's
 * annotated methods. The three views that carry listeners are kept so that unbind can detach them.
 * unbind then nulls every field, and it may run only once.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.BatteryView;

public class TopViewAddressView_ViewBinding<T extends TopViewAddressView> implements Unbinder {
  protected T target;

  /**
   * These references exist only so that unbind can remove the listeners from the same views later.
   */
  private View view2131624633;

  private View view2131624630;

  private View view2131624635;

  @UiThread
  public TopViewAddressView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_edit, "field 'editAddress' and method 'editAddress'");
    target.editAddress = Utils.castView(view, R.id.iv_edit, "field 'editAddress'", ImageView.class);
    view2131624633 = view;
    // DebouncingOnClickListener collapses rapid repeated clicks into one call to the target
    // method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_start, "field 'etStart' and method 'startEditClick'");
    target.etStart = Utils.castView(view, R.id.et_start, "field 'etStart'", EditText.class);
    view2131624630 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startEditClick();
      }
    });
    // One view serves a field and two methods; the description string appears only in the
    // exception thrown when the id is absent.
    view = Utils.findRequiredView(source, R.id.et_end, "field 'etEnd', method 'endEditClick', and method 'endEditTouch'");
    target.etEnd = Utils.castView(view, R.id.et_end, "field 'etEnd'", EditText.class);
    view2131624635 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endEditClick();
      }
    });
    // endEditTouch's return value is passed through unchanged, so its false keeps the event
    // flowing to the click listener.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.endEditTouch(p0, p1);
      }
    });
    // These views carry no listeners, so they are fetched and cast in one step and not kept in
    // this class.
    target.batteryViewSwitcher = Utils.findRequiredViewAsType(source, R.id.vs_battery_edit, "field 'batteryViewSwitcher'", ViewSwitcher.class);
    target.batteryView = Utils.findRequiredViewAsType(source, R.id.batteryView, "field 'batteryView'", BatteryView.class);
    target.ivBikeType = Utils.findRequiredViewAsType(source, R.id.iv_bike_type, "field 'ivBikeType'", ImageView.class);
    target.tvBikeType = Utils.findRequiredViewAsType(source, R.id.tv_bike_type, "field 'tvBikeType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editAddress = null;
    target.etStart = null;
    target.etEnd = null;
    target.batteryViewSwitcher = null;
    target.batteryView = null;
    target.ivBikeType = null;
    target.tvBikeType = null;

    // Clearing the listeners drops the anonymous classes that hold the final target, so the bound
    // view is no longer reachable through its children.
    view2131624633.setOnClickListener(null);
    view2131624633 = null;
    view2131624630.setOnClickListener(null);
    view2131624630 = null;
    view2131624635.setOnClickListener(null);
    view2131624635.setOnTouchListener(null);
    view2131624635 = null;

    this.target = null;
  }
}
