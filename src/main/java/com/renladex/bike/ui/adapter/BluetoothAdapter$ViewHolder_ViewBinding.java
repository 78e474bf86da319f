/*
 * Binds the three row views of a BluetoothAdapter.ViewHolder by id. The constructor looks each one
 * up in source with Butter Knife, which throws if a view is missing or of the wrong type, and
 * unbind() clears them.
 */
package com.renladex.bike.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BluetoothAdapter$ViewHolder_ViewBinding<T extends BluetoothAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BluetoothAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvBikeNo = Utils.findRequiredViewAsType(source, R.id.tv_bikeno, "field 'tvBikeNo'", TextView.class);
    target.unlock = Utils.findRequiredViewAsType(source, R.id.tv_unlock, "field 'unlock'", TextView.class);
    target.ivSignal = Utils.findRequiredViewAsType(source, R.id.iv_signal, "field 'ivSignal'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBikeNo = null;
    target.unlock = null;
    target.ivSignal = null;

    this.target = null;
  }
}
