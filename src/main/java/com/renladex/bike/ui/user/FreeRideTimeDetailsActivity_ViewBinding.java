/*
 * Binds FreeRideTimeDetailsActivity's list and empty view from the source view on the UI thread
 * and releases them in unbind. Unbind works once and throws on any later call.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * Binder for FreeRideTimeDetailsActivity (missing from the first commit, written in the generated
 * form): binds the list and its empty view.
 */
public class FreeRideTimeDetailsActivity_ViewBinding<T extends FreeRideTimeDetailsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FreeRideTimeDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.x_recycler_view, "field 'recyclerView'", XRecyclerView.class);
    // Stored as a plain View with no type check, so any view with this id is accepted.
    target.tvEmpty = Utils.findRequiredView(source, R.id.empty, "field 'tvEmpty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.tvEmpty = null;

    this.target = null;
  }
}
