/*
 * Binds the device dialog's RecyclerView and finding text into its fields and routes clicks on the
 * close view to close(). unbind nulls those fields, detaches the click listener and drops the
 * target. A second call throws.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BluetoothDeviceDialog_ViewBinding<T extends BluetoothDeviceDialog> implements Unbinder {
  protected T target;

  private View view2131624415;

  @UiThread
  public BluetoothDeviceDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'rvDevice'", RecyclerView.class);
    target.tvFinding = Utils.findRequiredViewAsType(source, R.id.tv_finding, "field 'tvFinding'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    // Kept only so unbind can remove this listener.
    view2131624415 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvDevice = null;
    target.tvFinding = null;

    // Detaching releases the listener that holds the dialog, so the view no longer keeps it
    // reachable.
    view2131624415.setOnClickListener(null);
    view2131624415 = null;

    this.target = null;
  }
}
